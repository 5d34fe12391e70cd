/*
 * Forwards each signal-strength change, reduced to its level, to the owning SettingsAction; this
 * is the PhoneStateListener counterpart of TelephonySignalCallback.
 */
package app.launcher;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import kotlin.jvm.internal.Intrinsics;

public final class PhoneSignalListener extends PhoneStateListener {
	public final SettingsAction owner;
	public PhoneSignalListener(SettingsAction owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {

		Intrinsics.checkNotNullParameter(signalStrength, "");
		// getLevel gives a coarse bar level, boxed before it is passed to invoke.
		this.owner.invoke(Integer.valueOf(signalStrength.getLevel()));
	}

}
