/*
 * Lists the SMS messages of one folder, with mode 1 for inbox, 3 for drafts and anything else for
 * sent, matching the Telephony message-type codes passed to SmsRepository.getByType. onResume
 * rebuilds the list with day headers. A click opens a message for reading or reopens a draft for
 * editing, and the call and OK keys act on the selected row.
 */
package app.actions

import android.content.ContentUris
import android.provider.Telephony
import app.calls.Sms
import app.calls.SmsRepository
import app.launcher.KeyCode
import com.belnovio.launcher.MainActivity
import java.util.Date

class SmsFolderList(host: MainActivity, val mode: Int) : ListScreen(host, if (mode == 1) "Входящие" else if (mode == 3) "Черновики" else "Отправленные") {

    override fun getEmptyText(): String {
        return "Нет сообщений"
    }

    override fun isLeafScreen(): Boolean {
        return true
    }

    override fun getSelectLabel(): String {
        return if (mode == 3) "Изменить" else "Читать"
    }

    override fun onItemClick(item: ListItem) {
        val payload = item.payload as Sms
        val mode2 = mode
        val activity = host
        // If the delete throws, the failure is ignored and the composer still opens with the
        // draft's body and address.
        if (mode2 == 3) {
            // A draft is removed from the provider and reopened in the composer
            try {
                activity.contentResolver.delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, payload.id), null, null)
            } catch (e: Exception) {
            }
            activity.openScreen(SmsComposer(activity, payload.body, payload.address))
        } else activity.openScreen(SmsItem(activity, payload))
    }

    override fun onKey(c: KeyCode?, longPress: Boolean): Boolean {
        val payload = getSelectedItem()?.payload as? Sms
        if (c === KeyCode.CALL && payload != null) {
            val number = payload.address
            // A long press or an empty address falls through to the superclass key handling.
            if (number.length > 0 && !longPress) {
                TelephonyMediaUtils.checkCallPermission(host, number)
                return true
            }
        }
        // A short OK press is consumed even when no row is selected.
        if (c === KeyCode.OK && !longPress) {
            val selected = getSelectedItem()
            if (selected != null) {
                onItemClick(selected)
            }
            return true
        }
        return super.onKey(c, longPress)
    }

    override fun onResume() {
        val items = ArrayList<ListItem>()
        val activity = host
        var day = ""
        for (sms in SmsRepository.INSTANCE.getByType(activity, mode) as ArrayList<Sms>) {
            val ddd = DateUtils.formatDay(sms.date)
            // A header is added whenever the formatted day differs from the previous message's, so
            // each day gets a single header only if messages arrive sorted by date.
            if (ddd != day) {
                items.add(ListItem(ddd, null, null, null, null, false, true, null, false, 0, null, 1982))
                day = ddd
            }
            // Unread inbox messages get a bullet that takes priority over the markers for failed,
            // outbox or queued messages.
            val prefix = if (mode == 1 && !sms.read) "• " else when (sms.type) {
                Telephony.TextBasedSmsColumns.MESSAGE_TYPE_FAILED -> "! "
                Telephony.TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX, Telephony.TextBasedSmsColumns.MESSAGE_TYPE_QUEUED -> "… "
                else -> ""
            }
            val address = sms.address
            val contactName = if (mode == 3 && address.length == 0) "Без адресата" else PhoneUtils.getContactName(activity, address)
            // Newlines in the body become spaces so the preview stays on one line, and the raw Sms
            // goes in the payload for clicks and key handling.
            items.add(ListItem(
                    prefix + contactName,
                    sms.body.replace('\n', ' '),
                    PhoneUtils.getDisplayName(activity, address), null,
                    PhoneUtils.TIME_FORMAT.format(Date(sms.date)), false, false,
                    sms, false, 0, null, 1896
            ))
        }
        setItems(items)
    }
}
