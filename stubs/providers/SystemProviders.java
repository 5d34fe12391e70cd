/*
 * Registers the stand-ins for the Android system providers that Robolectric lacks, each for its
 * system authority: contacts (com.android.contacts), SMS (sms), call log (call_log) and media
 * (media). One call from the start command or a test, after Robolectric's application exists;
 * each call starts them empty.
 */
package providers;

import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import org.robolectric.Robolectric;

public final class SystemProviders {
    private SystemProviders() {
    }

    public static void register() {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SmsStandIn.class, "sms");
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
    }
}
