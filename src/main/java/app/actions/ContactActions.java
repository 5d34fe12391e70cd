/*
 * Puts three screen callbacks behind one Function1 implementation, and kind, fixed by the constructor
 * used, selects the branch that b runs. Kinds 0 and 1 chain for a reminder: kind 0 receives a
 * picked day and opens a time picker whose callback is a new kind 1 instance carrying that day.
 * Kind 1 receives minutes since midnight, rewrites the stored reminder list and reschedules
 * alarms. Kind 2 receives an edited phone number and writes the name and number changes to the
 * system contacts provider in one batch.
 */
package app.actions;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import com.belnovio.launcher.MainActivity;

import app.Strings;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.ScheduledMessage;
import app.launcher.SceneRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public final class ContactActions implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object context;
    public final Object value;
    public final String text;
    public final Object extra;

    // one class for many screens: kind gates each variant's callback
    public ContactActions(SpeedDialScreen self, Calendar reminderTime, ScheduledMessage editingReminder, String reminderText) {
        this.kind = 0;
        this.context = self;
        this.value = reminderTime;
        this.extra = editingReminder;
        this.text = reminderText;
    }
    /**
     * Kind 1: dt is the day chosen in kind 0 and is changed in place when the time arrives. The
     * argument order differs from the kind 0 constructor.
     */
    public ContactActions(Calendar dt, ScheduledMessage customProfile, String reminderText, SpeedDialScreen self) {
        this.kind = 1;
        this.value = dt;
        this.extra = customProfile;
        this.text = reminderText;
        this.context = self;
    }
    /**
     * Kind 2: text is the edited name and extra is the contact's previous phone, which may be
     * null.
     */
    public ContactActions(MainActivity mainActivity, ContactItem contact, String name, String phone) {
        this.kind = 2;
        this.context = mainActivity;
        this.value = contact;
        this.text = name;
        this.extra = phone;
    }

    // case 0 opens a time picker for the picked day, case 1 saves the reminder, otherwise the edited contact is saved
    @Override
    public Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object extra = this.extra;
        String text = this.text;
        Object value = this.value;
        Object context = this.context;
        switch (this.kind) {
        case 0:
            Calendar day = (Calendar) obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(day, "day");
            final SpeedDialScreen speedDialScreen = (SpeedDialScreen) context;
            // Calendar fields 11 and 12 are hour of day and minute, so the picker starts at
            // minutes since midnight; 14:30 gives 870. The callback carries the picked day rather
            // than value, so the chosen date is kept and only its time is set later.
            speedDialScreen.host.replaceTopScreen(new TimePickerPage(speedDialScreen.host, "Время", ((Calendar) value).get(12) + (((Calendar) value).get(11) * 60), false, new ContactActions(day, (ScheduledMessage) extra, text, speedDialScreen)));
            return unit;
        case 1:
            // obj is minutes since midnight: 545 sets hour 9, minute 5 and second 0 on the chosen
            // day.
            int intValue = ((Integer) obj).intValue();
            int i = intValue / 60;
            Calendar dt = (Calendar) value;
            dt.set(11, i);
            dt.set(12, intValue % 60);
            dt.set(13, 0);
            Iterable reminders = SceneRenderer.loadReminders();
            Iterator it = reminders.iterator();
            ArrayList arrayList = new ArrayList();
            ScheduledMessage editing = (ScheduledMessage) extra;
            // Every stored reminder is copied except the one whose id matches the edited reminder,
            // so an edit replaces its entry instead of duplicating it. With no edited reminder,
            // all entries are kept.
            while (it.hasNext()) {
                Object next = it.next();
                ScheduledMessage reminder = (ScheduledMessage) next;
                if (editing == null || reminder.id != editing.id) {
                    arrayList.add(next);
                }
            }
            ArrayList updated = (ArrayList) kotlin.collections.CollectionsKt.toMutableList(arrayList);
            // An edited reminder keeps its id, and a new one takes the current time in
            // milliseconds as its id.
            long id = editing != null ? editing.id : System.currentTimeMillis();
            long timeInMillis = dt.getTimeInMillis();
            String trimmedText = kotlin.text.StringsKt.trim(text).toString();
            updated.add(new ScheduledMessage(id, timeInMillis, trimmedText, false));
            // The list is saved before scheduleAlarms runs, so alarms are set from the updated
            // reminders.
            SceneRenderer.saveReminders(updated);
            SpeedDialScreen screen = (SpeedDialScreen) context;
            SceneRenderer.scheduleAlarms(screen.host);
            MainActivity mainActivity = screen.host;
            mainActivity.popScreen();
            // A time already in the past is still saved; only the toast text differs.
            MainActivity.showToast(mainActivity, dt.getTimeInMillis() < System.currentTimeMillis() ? "Время уже прошло" : Strings.concat("Напомню ", DateUtils.formatRelativeDate(dt.getTimeInMillis())), 1400L, 4);
            screen.onResume();
            return unit;
        default:
            String num = (String) obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(num, "num");
            MainActivity activity = (MainActivity) context;
            // The editor is popped before the write, whatever the write's outcome.
            activity.popScreen();
            HashMap nameCache = ContactsProvider.nameCache;
            long contactId = ((ContactItem) value).contactId;
            String name = kotlin.text.StringsKt.trim(text).toString();
            String phone = kotlin.text.StringsKt.trim(num).toString();
            String oldPhone = (String) extra;
            // An empty number after trim keeps the old phone, or an empty string when no old
            // phone was known.
            if (phone.length() == 0) {
                phone = oldPhone == null ? "" : oldPhone;
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
            // Updates the contact's structured-name row: data1 gets the new name, and data2
            // through data6 are set to null so no earlier name parts remain beside it.
            ArrayList operations = kotlin.collections.CollectionsKt.arrayListOf(new ContentProviderOperation[]{ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("contact_id=? AND mimetype=?", new String[]{String.valueOf(contactId), "vnd.android.cursor.item/name"}).withValue("data1", name).withValue("data2", null).withValue("data3", null).withValue("data5", null).withValue("data4", null).withValue("data6", null).build()});
            // The number row is updated only when an old number exists and differs from the new
            // one. The selection must match that old number exactly in data1; otherwise no row
            // changes.
            if (oldPhone != null && !oldPhone.equals(phone)) {
                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("contact_id=? AND mimetype=? AND data1=?", new String[]{String.valueOf(contactId), "vnd.android.cursor.item/phone_v2", oldPhone}).withValue("data1", phone).build());
            }
            String message = "Ошибка сохранения";
            try {
                // Both operations go in one applyBatch. Any exception leaves the error message in
                // place and skips clearing the caches.
                activity.getContentResolver().applyBatch("com.android.contacts", operations);
                // Both ContactsProvider caches are emptied only after a successful batch.
                ContactsProvider.nameCache.clear();
                ContactsProvider.cachedContacts = null;
                message = "Сохранено";
            } catch (Exception e) {
            }
            MainActivity.showToast(activity, message, 0L, 6);
            // The card underneath was resumed by the pop, before the write: show the saved contact.
            activity.currentScreen().onResume();
            return unit;
        }
    }
}
