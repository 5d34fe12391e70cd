/*
 * Builds the on-screen view of one SMS, with a heading of sender or recipient, number, relative
 * date, delivery state and body above the message text, and draws a contact avatar in the
 * top-right corner. Building the item also marks an unread message as read, so creating it has a
 * side effect on the SMS store. A short CALL key press dials the message's address, and onAction
 * opens an options list whose entries hand this item to SmsActionItem or DeferredTask2 to carry
 * out the chosen action.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.calls.ContactsProvider;
import app.calls.Sms;
import app.calls.SmsRepository;
import app.launcher.DeferredTask2;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.ScrollingTextElement;
import app.launcher.TextMetrics;
import app.launcher.Translator;

import com.belnovio.launcher.MainActivity;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class SmsItem extends ScrollingTextElement {

    public final Sms sms;
    public final String contactName;

    public SmsItem(MainActivity host, Sms sms) {
        super(host, null, "", false);
        this.sms = sms;
        // Looked up once here and served by getHeaderTitle, so later contact changes are not reflected
        // until a new item is built.
        this.contactName = PhoneUtils.getContactName(host, sms.address);
        Translator.languages.getClass();
        String prefix = Translator.translate(sms.isInbox() ? "От: " : "Кому: ");
        int type = sms.type;
        String status = "";
        // Type 4 or 6 gets the "Отправляется" line, type 5 gets "Не отправлено", and any other
        // type gets "Доставлено" only when status is 0; otherwise the status line stays empty.
        if (type != 4) {
            if (type == 5) {
                status = Translator.translate("\nНе отправлено");
            } else if (type != 6) {
                if (sms.status == 0) {
                    status = Translator.translate("\nДоставлено");
                }
            } else {
                status = Translator.translate("\nОтправляется");
            }
        } else {
            status = Translator.translate("\nОтправляется");
        }
        // Each status string already begins with its own newline, so an empty status leaves no
        // blank line between the date and the gap before the body.
        this.text = prefix + PhoneUtilsKt.normalizePhoneNumber(sms.address) + "\n" + DateUtils.formatRelativeDate(sms.date) + status + "\n\n" + sms.body;
        // Runs in the constructor, so just opening the item is enough to clear its unread flag.
        if (!sms.read) {
            SmsRepository.markAsRead(host, sms.id);
        }
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        float size = m.titleTextSize * 1.6f;
        // The avatar centre sits padding plus half the size in from the top-right corner; for
        // example, right 240, padding 8 and titleTextSize 20 give size 32 and cx 216, so the
        // square spans 200 to 232.
        AvatarDrawer.drawAvatar(c, m, PhoneUtils.getDisplayName(this.host, this.sms.address), (area.right - m.padding) - (size / 2), area.top + m.padding + (size / 2), size, false);
        super.draw(c, area, m);
    }

    @Override
    public final String getActionLabel() {
        return "Опции";
    }

    @Override
    public final String getHeaderTitle() {
        return this.contactName;
    }

    @Override
    public final boolean onKey(KeyCode kc, boolean isLong) {
        // Only a short press is consumed; a long CALL press falls through to the base handling.
        if (kc == KeyCode.CALL && !isLong) {
            TelephonyMediaUtils.checkCallPermission(this.host, this.sms.address);
            return true;
        }
        return super.onKey(kc, isLong);
    }

    @Override
    public final void onAction() {
        // Entries appear in this order, and each SmsActionItem index from 0 to 5 selects the
        // action that entry runs.
        ArrayList list = CollectionsKt.arrayListOf(new OptionItem("Ответить", null, null, null, new SmsActionItem(this, 0), 14), new OptionItem("Открыть переписку", null, null, null, new SmsActionItem(this, 1), 14), new OptionItem("Вызвать", null, null, null, new SmsActionItem(this, 2), 14), new OptionItem("Переслать", null, null, null, new SmsActionItem(this, 3), 14));
        List<String> numbers = PhoneUtils.extractPhoneNumbers(sms.body);
        // The number entry is added only when the body contains at least one phone number.
        if (!numbers.isEmpty()) {
            list.add(new OptionItem("Использовать номер", (String) CollectionsKt.firstOrNull(numbers), null, null, new DeferredTask2(this, numbers, 15), 12));
        }
        list.add(new OptionItem("Удалить", null, null, null, new SmsActionItem(this, 4), 14));
        // Saving the number is offered only when no contact name is found for the address.
        if (ContactsProvider.lookupNameByNumber(host, sms.address) == null) {
            list.add(new OptionItem("Сохранить номер", null, null, null, new SmsActionItem(this, 5), 14));
        }
        host.openScreen(new OptionList(host, "Опции", list, false, 8));
    }
}
