/*
 * Shows one contact as a list screen: a drawn header with avatar, name, star and a call-log
 * summary, then one row per phone number and a fixed set of action rows. onResume rebuilds
 * everything: it reloads the contact by id, queries the call log for each number to fill lastCall,
 * and replaces the row list. Starring or other changes to the contact therefore appear only after
 * onResume runs. loadItems and the CALL key both resolve a single number and prefer the selected
 * number row. drawHeader reads contact and lastCall, so it shows the old state until onResume has
 * run.
 */
package app.actions;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.CallLog;

import app.calls.CallRecord;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.OptionItem;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.AppController;
import app.launcher.DeferredTask2;
import app.launcher.KeyCode;
import app.launcher.ThemePalette;
import app.launcher.Translator;
import format.PhoneUtilsKt;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ContactPage extends ListScreen {
    public ContactItem contact;
    /**
     * Pair of the total call count over all numbers and the newest CallRecord, or null. It starts
     * as (0, null) so drawHeader can draw before onResume has filled it.
     */
    public Pair lastCall;

    public ContactPage(MainActivity host, ContactItem contact) {
        super(host, "");
        this.contact = contact;
        lastCall = new Pair(0, null);
    }

    @Override
    public final String getSelectLabel() {
        return "Выбрать";
    }

    @Override
    public final float getHeaderHeight(TextMetrics textMetrics) {
        // The height holds the avatar (2.1 title sizes) and the summary lines drawn 0.9 and 1.55
        // title sizes below it. For example, titleTextSize 20 gives a header of 92.
        return textMetrics.titleTextSize * 4.6f;
    }

    /**
     * Hands a single phone number to action. It passes the number directly when the contact has
     * exactly one, otherwise the selected row's number, otherwise it shows a NumberMenu listing
     * every number. A contact with no numbers reaches the menu branch with an empty list.
     */
    public final void loadItems(Function1 action) {
        Object obj;
        if (contact.numbers.size() == 1) {
            action.invoke(contact.numbers.get(0));
        } else {
            ListItem m = getSelectedItem();
            String s = null;

            if(m != null) {
                obj= m.payload;
            } else {
                obj=null;
            }

            // A payload that is not a String, including no selection at all, leaves s null and
            // falls through to the menu.
            if (obj instanceof String) s=(String)obj;

            if (s != null) {
                action.invoke(s);
            } else {
                List<String> list = contact.numbers;

                Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                int indexVal = 0;
                for (Object obj2 : list) {
                    int index = indexVal + 1;
                    // Guards the running index against int overflow before it is used as the
                    // zero-based label position.
                    if (indexVal < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String str = (String) obj2;
                    // Each menu entry is built from the formatted number, the label for position
                    // indexVal and the raw string str.
                    arrayList.add(
                            new OptionItem(
                                    PhoneUtilsKt.normalizePhoneNumber(str),
                                    contact.getTypeLabel(indexVal),
                                    null,
                                    str,
                                    null,
                                    20
                            )
                    );
                    indexVal = index;
                }

                ArrayList list2 = (ArrayList) arrayList;
                MainActivity mainActivity = host;
                mainActivity.openScreen(
                        new NumberMenu(
                            action,
                            host,
                            list2
                        )
                );
            }
        }
    }

    @Override
    public final String getHeaderTitle() {
        return contact.starred ? "Избранный" : "Контакт";
    }

    @Override
    public final boolean onKey(KeyCode keyCode, boolean z) {
        // Acts only when z is false. The selected number row wins; otherwise the contact's first
        // number is dialed.
        if (keyCode == KeyCode.CALL && !z) {
            ListItem m = getSelectedItem();
            Object payload = m != null ? m.payload : null;
            String s = payload instanceof String ? (String) payload : null;
            TelephonyMediaUtils.checkCallPermission(
                host,
                s == null ? (String) CollectionsKt.first(contact.numbers) : s
            );
            return true;
        }
        // Toggles the stored star flag, then calls onResume, which reloads the contact and
        // rebuilds the rows. This keeps the header star and the favourite row label in step with
        // the new state.
        if (keyCode == KeyCode.STAR && !z) {
            HashMap hashMap = ContactsProvider.nameCache;
            ContactsProvider.setStarred(host, contact.contactId, !contact.starred);
            onResume();
            return true;
        }
        return super.onKey(keyCode, z);
    }

    @Override
    public final void onResume() {
        HashMap hashMap = ContactsProvider.nameCache;
        MainActivity context = host;

        // Reload the contact so that changes made elsewhere are shown
        Object o = null;
        Iterator it = ContactsProvider.getContacts(context).iterator();
        while (true) {
            if (!it.hasNext()) break;
            Object next = it.next();
            ContactItem item = (ContactItem) next;

            if (item.contactId == contact.contactId) {
                o = next;
                break;
            }
        }

        // If the contact is no longer found, the previous object is kept, so the screen still has
        // data to show.
        ContactItem obj = (ContactItem) o;
        if (obj != null) contact = obj;

        // For every number: how many calls the call log holds and the newest of them
        Iterable digits = contact.numbers;
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(digits, 10));
        Iterator it2 = digits.iterator();

        while (it2.hasNext()) {
            String str = (String) it2.next();
            // Keeps only the digits, then the tail returned by takeLast(10, ...), so formatting
            // and country prefixes do not block the match. For example, "+7 (912) 345-67-89" gives
            // 9123456789, and the query matches any logged number ending in it.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char digit = str.charAt(i);
                if (Character.isDigit(digit)) sb.append(digit);
            }
            String str2 = StringsKt.takeLast(sb.toString(), 10);

            Pair pair;
            // Numbers with fewer than five digits skip the query and count as (0, null). A short
            // suffix such as 12 would match every logged number ending in 12.
            if (str2.length() < 5) {
                pair = new Pair(0, null);
            } else {
                int i2 = 0;
                CallRecord callRecord = null;
                // Read errors are ignored; whatever was read until then is kept
                try {
                    // Rows come newest first (date DESC), so the first row read becomes callRecord
                    // and every later row only adds to the count i2.
                    Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"_id", "number", "name", "type", "date", "duration"}, "number LIKE ?", new String[]{"%".concat(str2)}, "date DESC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                if (callRecord == null) {
                                    String str3 = cursor.getString(1);
                                    String string = str3 != null ? str3 : "";

                                    callRecord = new CallRecord(
                                            cursor.getLong(0),
                                            string,
                                            cursor.getString(2),
                                            cursor.getInt(3),
                                            cursor.getLong(4),
                                            cursor.getLong(5),
                                            null
                                    );
                                }
                                i2++;
                            }
                        } catch (Throwable th) {
                            // closeFinally runs on both the failure path and the normal path, so
                            // the cursor is closed before an exception reaches the outer catch.
                            PhoneUtilsKt.closeFinally(cursor, th);
                            throw th;
                        }
                        PhoneUtilsKt.closeFinally(cursor, null);
                    }
                } catch (Exception e) {
                }

                pair = new Pair(i2, callRecord);
            }
            arrayList.add(pair);
        }

        // total adds up the per-number counts; for example, counts 3 and 2 give 5.
        int total = 0;
        Iterator totalIncoming = ((ArrayList) arrayList).iterator();
        while (totalIncoming.hasNext()) {
            total += ((Number) ((Pair)totalIncoming.next()).getFirst()).intValue();
        }

        // Collects the newest record of each number that has one, then keeps the one with the
        // largest startTime. On a tie the earlier number wins because the comparison is strict.
        // startTime holds the cursor's date column (index 4).
        Collection arrayList2 = new ArrayList();
        Iterator latestIt = ((ArrayList) arrayList).iterator();
        CallRecord latest;
        while (latestIt.hasNext()) {
            CallRecord call = (CallRecord)((Pair)latestIt.next()).getSecond();
            if (call != null) {
                arrayList2.add(call);
            }
        }

        Iterator latestIt2 = arrayList2.iterator();
        if (!latestIt2.hasNext()) {
            latest = null;
        } else {
            Object element = latestIt2.next();
            while(latestIt2.hasNext()) {
                CallRecord first = (CallRecord)element;
                long l = first.startTime;
                Object element2 = latestIt2.next();
                CallRecord second = (CallRecord)element2;
                long l2 = second.startTime;
                if(l < l2) {
                    element = element2;
                }
            }
            latest = (CallRecord)element;
        }

        // drawHeader reads this pair: first is the total count, second the newest record or null.
        lastCall = new Pair(total, latest);

        // The selection is saved before setItems replaces the rows, so the check after setItems
        // can restore it.
        int selected = selectedIndex;
        List arrayList3 = new ArrayList();

        int i3 = 0;
        Iterator indexedIt = contact.numbers.iterator();
        while(indexedIt.hasNext()) {
            Object item = indexedIt.next();
            int index = i3 + 1;
            if(i3 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String str = (String)item;
            // Number rows come first, in contact order. The index i3 is zero-based and guarded
            // against overflow as in loadItems.
            arrayList3.add(new ListItem(PhoneUtilsKt.normalizePhoneNumber(str), contact.getTypeLabel(i3), null, TelephonyMediaUtils.glyphMap7RowsE, null, false, false, str, false, 0, new DeferredTask2(this, str, 11), 884));
            i3 = index;
        }

        // A header row, then fixed action rows, each bound to a ContactCardActions with its own kind.
        arrayList3.add(new ListItem("Действия", null, null, null, null, false, true, null, false, 0, null, 1982));
        arrayList3.add(new ListItem("Написать SMS", null, null, null, null, false, false, null, false, 0, new ContactCardActions(this, 0), 1022));
        ListItem listItem;
        // The star row's label depends on contact.starred, while its action kind stays 1 either
        // way.
        if (contact.starred) {
            listItem = new ListItem(
                    "Убрать из избранных",
                    null,
                    null,
                    null,
                    null,
                    true,
                    false,
                    null,
                    false,
                    0,
                    new ContactCardActions(this, 1),
                    990
            );
        } else {
            listItem = new ListItem(
                    "Добавить в избранные",
                    null,
                    null,
                    null,
                    null,
                    true,
                    false,
                    null,
                    false,
                    0,
                    new ContactCardActions(this, 1),
                    990
            );
        }
        arrayList3.add(listItem);
        arrayList3.add(new ListItem("Быстрый набор", null, null, null, null, false, false, null, false, 0, new ContactCardActions(this, 2), 1022));
        arrayList3.add(new ListItem("Отправить контакт", null, null, null, null, false, false, null, false, 0, new ContactCardActions(this, 3), 1022));
        arrayList3.add(new ListItem("Журнал вызовов", null, null, null, null, false, false, null, false, 0, new ContactCardActions(this, 4), 1022));
        arrayList3.add(new ListItem("Изменить", null, null, null, null, false, false, null, false, 0, new ContactCardActions(this, 5), 1022));
        arrayList3.add(new ListItem("Удалить", null, null, null, null, false, false, null, false, 0, new ContactCardActions(this, 6), 1022));

        setItems(arrayList3);
        // The old index survives only if it still lies inside the new list and does not point at a
        // header row.
        if(selected >= 0 && selected < ((List) items).size() && !((ListItem) ((List) items).get(selected)).checked) selectedIndex = selected;
    }

    @Override
    public final void drawHeader(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        // The avatar is a square 2.1 title sizes wide, centred padding plus half a side in from
        // the top-left corner. For example, title 20 and padding 8 give size 42, centred 29 right
        // of left and 29 below top.
        float avatarSize = textMetrics.titleTextSize * 2.1f;

        Paint paint = AvatarDrawer.fillPaint;
        String sectionKey = contact.sectionKey;
        float left = rectF.left + textMetrics.padding + (avatarSize / 2);
        float top = rectF.top + textMetrics.padding + (avatarSize / 2);
        AvatarDrawer.drawAvatar(canvas, textMetrics, sectionKey, left, top, avatarSize, false);

        // The name starts right of the avatar, with one padding on each side of it, and may use
        // the width up to one padding before the right edge.
        float infoOffset = rectF.left + 2 * textMetrics.padding + avatarSize;

        float maxTextWidth = rectF.right - infoOffset - textMetrics.padding;

        // Name, at most two lines next to the avatar
        float lineY = rectF.top + textMetrics.padding + textMetrics.smallTextSize;
        // The name is wrapped to that width and cut to the first two lines; each line moves 0.9
        // title sizes down.
        List lines = (List) CollectionsKt.take(SceneRenderer.wrap(TextMetrics.getCharsPerWidth(maxTextWidth, textMetrics.textPaint), contact.name), 2);

        Iterator it = lines.iterator();
        while(it.hasNext()) {
            canvas.drawText((String)it.next(), infoOffset, lineY, textMetrics.textPaint);
            lineY += 0.9f * textMetrics.titleTextSize;
        }

        // After the loop, lineY sits one line below the last name line, so the star is drawn under
        // the name.
        if(contact.starred) {
            AppController.drawIcon(canvas, TelephonyMediaUtils.glyphMap7RowsD, infoOffset, lineY - (textMetrics.smallTextSize * 0.6f), 1.1f * textMetrics.spacing);
        }

        Paint subPaint = textMetrics.subPaint;
        int totalIncoming = ((Number) lastCall.getFirst()).intValue();
        CallRecord last = (CallRecord) lastCall.getSecond();
        String str3;
        if(last == null) {
            str3 = "Звонков не было";
        } else {
            String str4;
            // Types 1 and 2 are the CallLog incoming and outgoing types; every other type gets the
            // third label.
            switch(last.type) {
                case 1: {
                    str4 = "вход.";
                    break;
                }
                case 2: {
                    str4 = "исх.";
                    break;
                }
                default: {
                    str4 = "пропущ.";
                }
            }
            String str5 = DateUtils.formatRelativeDate(last.startTime);
            str3 = "Посл.: " + str5 + ", " + str4;
        }

        float maxWidth = rectF.width() - 2 * textMetrics.padding;
        String string = Translator.translate(str3);

        // Shorten with an ellipsis when the line is too wide
        if (!(subPaint.measureText(string) <= maxWidth)) {
            // breakText counts the characters that fit in the width left after reserving room for
            // the ellipsis; the count is clamped at 0.
            int maxChars = Math.max(0, subPaint.breakText(string, true, maxWidth - subPaint.measureText("…"), null));
            string = string.substring(0, maxChars) + "…";
        }
        float xVal = rectF.left + textMetrics.padding;
        float yVal = textMetrics.titleTextSize * 0.9f + (rectF.top + textMetrics.padding + avatarSize);
        Paint paint2 = subPaint;
        canvas.drawText(string, xVal, yVal, paint2);
        if(totalIncoming > 0) {
            SceneRenderer.drawText(canvas, "Всего звонков: " + totalIncoming, rectF.left + textMetrics.padding, textMetrics.titleTextSize * 1.55f + (rectF.top + textMetrics.padding + avatarSize), paint2);
        }
        Paint dividerPaint = ThemePalette.fillPaint;
        dividerPaint.setColor(ThemePalette.accentColor);
        // The divider is a strip half a spacing tall, from 1.5 to 1 spacing above the bottom edge,
        // inset by padding on both sides.
        canvas.drawRect(rectF.left + textMetrics.padding, rectF.bottom - 1.5f * textMetrics.spacing, rectF.right - textMetrics.padding, rectF.bottom - textMetrics.spacing, dividerPaint);
    }
}
