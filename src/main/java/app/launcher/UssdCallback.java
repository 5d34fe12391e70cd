/*
 * Adapts the telephony USSD callback to a ContactInputCallback. A response is passed on as TRUE
 * with its text, and a failure as FALSE with a fixed message built around the failure code.
 */
package app.launcher;

import android.telephony.TelephonyManager;

import app.Strings;
import app.actions.ContactInputCallback;

import kotlin.jvm.internal.Intrinsics;

public final class UssdCallback extends TelephonyManager.UssdResponseCallback {
    public final ContactInputCallback callback;

    public UssdCallback(ContactInputCallback contactInputCallback) {
        this.callback = contactInputCallback;
    }

    @Override
    public final void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
        Intrinsics.checkNotNullParameter(telephonyManager, "t");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(response, "response");
        this.callback.invoke(Boolean.TRUE, response.toString());
    }

    @Override
    public final void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
        Intrinsics.checkNotNullParameter(telephonyManager, "t");
        Intrinsics.checkNotNullParameter(request, "request");
        // For failure code -1 the text is the fixed prefix, then -1, then a closing parenthesis.
        this.callback.invoke(Boolean.FALSE, Strings.wrapInt(failureCode,
                "\u0417\u0430\u043f\u0440\u043e\u0441 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d (\u043a\u043e\u0434 ",
                ")"));
    }
}
