/*
 * Forwards signal-strength changes, reduced to their level, to the owning SettingsAction through
 * the TelephonyCallback interface; it mirrors PhoneSignalListener.
 */
package app.launcher;

import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import kotlin.jvm.internal.Intrinsics;

public final class TelephonySignalCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
	public final SettingsAction owner;
	public TelephonySignalCallback(SettingsAction owner) {

		this.owner = owner;
	}

	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {

		Intrinsics.checkNotNullParameter(signalStrength, "signalStrength");
		// Passes the same boxed level as PhoneSignalListener, so the owner sees identical values
		// from either listener.
		this.owner.invoke(Integer.valueOf(signalStrength.getLevel()));
	}

}
