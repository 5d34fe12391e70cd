/*
 * Shows a list screen in one of two modes, chosen by the constructor: a call log read from the
 * system call-log provider, or message conversations grouped per source. In call-log mode,
 * onResume reads up to 300 newest entries and can filter them by an allow list of numbers. It then
 * works out each entry's SIM slot, merges runs of similar entries into groups and inserts day
 * headers; tapping a group opens an option list. In conversation mode, onResume rebuilds the
 * source list from preferences, summarises unread counts of other sources and lists SMS threads;
 * tapping one opens the messages screen for that number. The fields kind, selected, sources and
 * showSimNumbers mean different things per mode, so every method branches on kind first.
 */
package app.actions

import android.content.ContentValues
import android.provider.CallLog
import android.provider.Telephony
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.calls.CallRecord
import app.calls.ContactsProvider
import app.calls.Sms
import app.calls.SmsRepository
import app.calls.SortComparator
import app.calls.ThreadSummary
import app.launcher.AppPrefs
import app.launcher.DeferredTask2
import app.launcher.KeyCode
import app.launcher.OptionItem
import app.launcher.OptionList
import app.launcher.Translator
import com.belnovio.launcher.MainActivity
import format.PhoneUtilsKt.normalizePhoneNumber
import format.PhoneUtilsKt.phoneNumbersMatch
import java.util.Date

/**
 * Страница журнала вызовов или переписок.
 */
class CallLogPage : ListScreen {

    /**
     * Conversation-mode constructor. The fixed source list is replaced on every onResume, and
     * showSimNumbers starts true so that onResume treats the next display as the first one.
     */
    constructor(host: MainActivity) :
        super(host, "\u041f\u0435\u0440\u0435\u043f\u0438\u0441\u043a\u0438") {
        kind = 1
        sources = listOf("SMS", "MAX", "Telegram", "WhatsApp")
        showSimNumbers = true
    }

    /**
     * Call-log constructor. type is stored in selected and used as the filter. In onResume, 3
     * means missed plus rejected and 0 means everything. Any other value is passed as the provider
     * TYPE value, so 1 and 2 match INCOMING_TYPE and OUTGOING_TYPE. A null allowedNumbers disables
     * the number filter.
     */
    constructor(type: Int, host: MainActivity, allowedNumbers: List<String>?) : super(
        host,
        when (type) {
            1 -> "\u041f\u0440\u0438\u043d\u044f\u0442\u044b\u0435"
            2 -> "\u041d\u0430\u0431\u0440\u0430\u043d\u043d\u044b\u0435"
            3 -> "\u041f\u0440\u043e\u043f\u0443\u0449\u0435\u043d\u043d\u044b\u0435"
            else -> "\u0412\u044b\u0437\u043e\u0432\u044b"
        }
    ) {
        kind = 0
        selected = type
        sources = allowedNumbers
    }

    // 0 — журнал вызовов, 1 — переписки.
    private val kind: Int
    /**
     * In call-log mode this holds the filter type. In conversation mode it is an index into
     * sources, wrapped by moveSourceSelection and clamped by onResume.
     */
    private var selected: Int = 0
    // В журнале — разрешённые номера (null — без фильтра), в переписках — список источников.
    private var sources: List<String>?

    // В журнале — показывать ли номер SIM у записей; в переписках — признак первого показа.
    private var showSimNumbers = false

    // Входящие → 0, исходящие → 1, остальные (пропущенные, отклонённые) → 2.
    fun mapKind(callType: Int) = when (callType) {
        // Grouping and the status text use this mapping, so missed and rejected calls both map to
        // 2 and can merge into one group.
        CallLog.Calls.INCOMING_TYPE -> 0
        CallLog.Calls.OUTGOING_TYPE -> 1
        else -> 2
    }

    /**
     * Call-log rows open an option menu, while conversation rows open a thread directly, hence the
     * two labels.
     */
    override fun getSelectLabel(): String? = if (kind == 0) "\u041e\u043f\u0446\u0438\u0438" else "\u041e\u0442\u043a\u0440\u044b\u0442\u044c"

    /**
     * The payload type depends on the mode: call-log rows must carry a CallGroup and conversation
     * rows a String number, otherwise the unchecked casts throw. Each click scans all contacts for
     * a number match.
     */
    override fun onItemClick(item: ListItem) {
        if (kind == 0) {
            val group = item.payload as CallGroup
            val rec = group.source
            val number = rec.number

            val contacts = ContactsProvider.getContacts(host) as List<app.calls.ContactItem>
            val contact = contacts.find { contact ->
                contact.numbers.any { phoneNumbersMatch(it, number) }
            }

            val options = ArrayList<OptionItem>()
            // An empty number, as with a hidden caller, gets only the details and delete options.
            if (number.isNotEmpty()) {
                options.add(
                    OptionItem(
                        "\u0412\u044b\u0437\u0432\u0430\u0442\u044c",
                        null, null, null, ActionTask(this, rec, 0), 0
                    )
                )

                options.add(
                    OptionItem(
                        "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435",
                        null, null, null, ActionTask(this, rec, 1), 0
                    )
                )

                // Exactly one of the contact-card and save-number options is added, depending on
                // whether a contact matched.
                if (contact != null) {
                    options.add(
                        OptionItem(
                            "\u041a\u0430\u0440\u0442\u043e\u0447\u043a\u0430 \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u0430",
                            null, null, null, DeferredTask2(this, contact, 7), 0
                        )
                    )
                } else {
                    options.add(
                        OptionItem(
                            "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043d\u043e\u043c\u0435\u0440",
                            null, null, null, ActionTask(this, rec, 2), 0
                        )
                    )
                }

                options.add(
                    OptionItem(
                        "В чёрный список",
                        null, null, null, ActionTask(this, rec, 3), 0
                    )
                )
            }
            options.add(
                OptionItem(
                    "\u041f\u043e\u0434\u0440\u043e\u0431\u043d\u043e",
                    null, null, null, DetailsAction(this, rec, item, group), 0
                )
            )

            // The delete action receives the whole group, so every merged log id is covered; the
            // label shows the count only when more than one entry was merged.
            val deleteLabel = if (group.index > 1) "\u0423\u0434\u0430\u043b\u0438\u0442\u044c (${group.index})" else "\u0423\u0434\u0430\u043b\u0438\u0442\u044c"
            options.add(OptionItem(deleteLabel, null, null, null, DeferredTask2(this, group, 8), 0))

            host.openScreen(OptionList(host, "\u041e\u043f\u0446\u0438\u0438", options, false))
            // Returning here keeps call-log clicks out of the conversation branch below.
            return
        }

        val number = item.payload as String
        host.openScreen(MessagesScreen(host, number))
    }

    override fun isLeafScreen() = true

    override fun getHeaderTitle(): String? {
        // The hint is the current source name. sources is non-null in this mode because the
        // conversation constructor and onResume always set it.
        return if (kind == 1) sources!![selected] else super.getHeaderTitle()
    }

    override fun onKey(code: KeyCode, isLong: Boolean): Boolean {
        if (kind == 0) {
            // CALL dials the selected group's number only when it is non-empty, but the key is
            // consumed either way.
            if (code == KeyCode.CALL && !isLong) {
                val payload = selectedItem?.payload as? CallGroup
                val rec = payload?.source
                if (rec?.number?.isNotEmpty() == true) {
                    TelephonyMediaUtils.checkCallPermission(host, rec.number)
                }
                return true
            }
            // In call-log mode OK runs onAction, which opens the options of the selected group.
            if (code == KeyCode.OK && !isLong) {
                onAction()
                return true
            }
            return super.onKey(code, isLong)
        }

        val selectedItem = selectedItem
        // Rows whose payload is not a String, such as the summary headers, give null here, so CALL
        // on them falls through to the base handler.
        val number = selectedItem?.payload as? String

        if (code == KeyCode.CALL && number != null && !isLong) {
            TelephonyMediaUtils.checkCallPermission(host, number)
            return true
        }

        if (code == KeyCode.OK && !isLong) {
            val item = selectedItem
            if (item != null) {
                onItemClick(item)
            }
            return true
        }

        // STAR/LEFT and POUND/RIGHT step through the sources one by one, wrapping around at both
        // ends.
        if ((code == KeyCode.STAR || code == KeyCode.LEFT) && !isLong) {
            moveSourceSelection(-1)
            return true
        }

        if ((code == KeyCode.POUND || code == KeyCode.RIGHT) && !isLong) {
            moveSourceSelection(1)
            return true
        }

        return super.onKey(code, isLong)
    }

    private fun moveSourceSelection(delta: Int) {
        // mod keeps the index in range even for negative values, e.g. selected 0, delta -1 with 4
        // sources gives 3. The list is cleared and the index reset before the reload, so rows from
        // the previous source never show under the new one.
        selected = (selected + delta).mod(sources!!.size)
        setItems(emptyList())
        selectedIndex = 0
        onResume()
    }

    /**
     * Only the SMS source is counted, by querying inbox rows with read=0 and taking the cursor's
     * row count. Any other source, a null cursor or a failing query (for example, without
     * permission) gives 0.
     */
    private fun countUnread(type: String): Int {
        val ctx = host
        if (type == "SMS") {
            return try {
                val cursor = ctx.contentResolver.query(
                    Telephony.Sms.Inbox.CONTENT_URI,
                    arrayOf("_id"),
                    "read=0",
                    null,
                    null
                )
                val count = if (cursor != null) {
                    cursor.use { it.count }
                } else 0
                count
            } catch (_: Exception) {
                0
            }
        }
        return 0
    }

    /**
     * Rebuilds the entire list from scratch on each call; nothing from the previous list is reused
     * except the selected number in conversation mode.
     */
    override fun onResume() {
        val ctx = host
        if (kind == 0) {
            // Для фильтров «Пропущенные» и «Все» отмечаем пропущенные вызовы как просмотренные.
            if (selected == 3 || selected == 0) {
                // Runs before the query so that the rows read below already carry the cleared NEW
                // flag. Only missed entries still flagged NEW are updated.
                try {
                    val values = ContentValues().apply {
                        put(android.provider.CallLog.Calls.NEW, 0)
                        put(android.provider.CallLog.Calls.IS_READ, 1)
                    }
                    ctx.contentResolver.update(
                        android.provider.CallLog.Calls.CONTENT_URI, values,
                        "${android.provider.CallLog.Calls.TYPE}=? AND ${android.provider.CallLog.Calls.NEW}=1",
                        arrayOf(android.provider.CallLog.Calls.MISSED_TYPE.toString())
                    )
                } catch (_: Exception) {}
                // Также убираем системное уведомление о пропущенном.
                try {
                    val tm = ctx.getSystemService(android.telecom.TelecomManager::class.java)
                    tm?.cancelMissedCallsNotification()
                } catch (_: Exception) {}
            }
            val recs = ArrayList<CallRecord>()
            // Фильтр «Пропущенные» включает и отклонённые вызовы (REJECTED_TYPE).
            try {
                val rejectedInt = android.provider.CallLog.Calls.REJECTED_TYPE
                // Builds the WHERE clause from selected: filter 3 matches two types, filter 0 has
                // no clause, and other values match one type.
                val sel: String?
                val selArgs: Array<String>?
                if (selected == 3) {
                    sel = "${android.provider.CallLog.Calls.TYPE} IN (?,?)"
                    selArgs = arrayOf(
                        android.provider.CallLog.Calls.MISSED_TYPE.toString(),
                        rejectedInt.toString()
                    )
                } else if (selected != 0) {
                    sel = "${android.provider.CallLog.Calls.TYPE}=?"
                    selArgs = arrayOf(selected.toString())
                } else {
                    sel = null
                    selArgs = null
                }
                val cursor = ctx.contentResolver.query(
                    android.provider.CallLog.Calls.CONTENT_URI,
                    arrayOf(
                        android.provider.CallLog.Calls._ID,
                        android.provider.CallLog.Calls.NUMBER,
                        android.provider.CallLog.Calls.CACHED_NAME,
                        android.provider.CallLog.Calls.TYPE,
                        android.provider.CallLog.Calls.DATE,
                        android.provider.CallLog.Calls.DURATION,
                        android.provider.CallLog.Calls.PHONE_ACCOUNT_ID
                    ),
                    sel,
                    selArgs,
                    "${android.provider.CallLog.Calls.DATE} DESC"
                )
                cursor?.use {
                    // Rows arrive newest first because of the DATE DESC order, so the 300 cap
                    // keeps the most recent entries.
                    while (it.moveToNext() && recs.size < 300) {
                        recs.add(
                            CallRecord(
                                it.getLong(0),
                                it.getString(1) ?: "",
                                it.getString(2),
                                it.getInt(3),
                                it.getLong(4),
                                it.getLong(5),
                                it.getString(6)
                            )
                        )
                    }
                }
            } catch (_: Exception) {}
            // Оставляем только записи с разрешёнными номерами, если список задан.
            val srcs = sources
            // A null list keeps every entry, while an empty non-null list removes them all.
            val callsWithAllowList = if (srcs != null) recs.filter { rec: CallRecord -> srcs.any { numNorm -> phoneNumbersMatch(numNorm, rec.number) } } else recs
            // Сопоставление идентификатора аккаунта из журнала со слотом SIM:
            // по аккаунтам Telecom, по subId и по ICCID активных подписок.
            val accountToSlot = HashMap<String, Int>()
            var allSubsList: List<SubscriptionInfo> = emptyList()
            try {
                val sm = ctx.getSystemService(SubscriptionManager::class.java)
                allSubsList = sm?.activeSubscriptionInfoList?.sortedWith(SortComparator(2)) ?: emptyList()
            } catch (_: Exception) {}
            try {
                val tm = ctx.getSystemService(TelecomManager::class.java)
                val telephony = ctx.getSystemService(TelephonyManager::class.java)
                if (tm != null && telephony != null) {
                    for (acct in tm.callCapablePhoneAccounts) {
                        val info = allSubsList.firstOrNull { s -> s.subscriptionId == telephony.getSubscriptionId(acct) }
                        // simSlotIndex is 0-based, so slot index 0 is stored as 1 and later shown
                        // as "SIM 1".
                        if (info != null) accountToSlot[acct.id] = info.simSlotIndex + 1
                    }
                }
            } catch (_: Exception) {}
            for (s in allSubsList) {
                val slot = s.simSlotIndex + 1
                val sid = s.subscriptionId.toString()
                if (!accountToSlot.containsKey(sid)) accountToSlot[sid] = slot
                try {
                    val iccId = s.iccId
                    if (!iccId.isNullOrEmpty()) accountToSlot.putIfAbsent(iccId, slot)
                } catch (_: Exception) {}
            }
            // Слот SIM для каждой записи; длинные идентификаторы (ICCID) сравниваются по префиксу.
            val recSlot = HashMap<Long, Int?>()
            for (recFind in callsWithAllowList) {
                val rid = recFind.timestamp
                val acct = recFind.accountId
                // An exact key match is tried first. Otherwise a key of at least 15 characters
                // matches if the log id starts with it, or if it starts with the log id after
                // trailing F or f characters are trimmed. A missing account id or no match gives
                // null.
                val slot: Int? = if (acct.isNullOrEmpty()) null else {
                    accountToSlot[acct] ?: accountToSlot.entries.find {
                        (it.key.length >= 15 &&
                            (acct.startsWith(it.key) ||
                            it.key.startsWith(acct.trimEnd('F', 'f'))))
                    }?.value
                }
                recSlot[rid] = slot
            }
            var activeSubs: List<SubscriptionInfo> = emptyList()
            try {
                val sm = ctx.getSystemService(SubscriptionManager::class.java)
                activeSubs = sm?.activeSubscriptionInfoList?.sortedWith(SortComparator(2)) ?: emptyList()
            } catch (_: Exception) {}
            // Номер SIM показываем, если активных SIM больше одной
            // или записи журнала относятся к разным слотам.
            showSimNumbers = activeSubs.size > 1 ||
                callsWithAllowList.mapTo(HashSet()) { recSlot[it.timestamp] }.filterNotNull().size > 1
            // Группируем подряд идущие записи с одинаковым номером, видом вызова, днём и SIM.
            val groups = ArrayList<CallGroup>()
            // Only adjacent entries merge, and the first entry of a run becomes the group's
            // record, i.e. the newest. Three missed calls from one number today on slot 1 form one
            // group with count 3. An outgoing call between them splits them into separate groups.
            for (rec in callsWithAllowList) {
                val last = groups.lastOrNull()
                if (last != null
                    && mapKind(last.source.type) == mapKind(rec.type)
                    && phoneNumbersMatch(last.source.number, rec.number)
                    && DateUtils.startOfDay(last.source.startTime) == DateUtils.startOfDay(rec.startTime)
                    && last.position == recSlot[rec.timestamp]
                ) {
                    last.index++
                    last.items.add(rec.timestamp)
                } else {
                    groups.add(CallGroup(
                        rec,
                        arrayListOf(rec.timestamp),
                        recSlot[rec.timestamp]
                    ))
                }
            }

            val items = ArrayList<ListItem>()
            // Groups are in date order, so a header row is inserted only when the formatted day
            // changes.
            var lastDay = ""
            for (group in groups) {
                val rec = group.source
                val date = rec.startTime

                val day = DateUtils.formatDay(date)
                if (day != lastDay) {
                    items.add(ListItem(day, null, null, null, null, false, true, null, false, 0, null, 1982))
                    lastDay = day
                }
                // Имя берём из контактов, затем из журнала, иначе показываем номер.
                val num = rec.number
                val fallback = if (num.isEmpty()) "Скрытый номер" else num
                // The contact name comes first, then the name cached in the log, then the
                // normalised number or the hidden-number text.
                val name = ContactsProvider.lookupNameByNumber(ctx, num)
                    ?: rec.name
                    ?: normalizePhoneNumber(fallback)
                val time = DateUtils.timeFormat.format(Date(date))
                // The checks run in order: missed or rejected wins regardless of duration, then
                // any positive duration, then an unanswered outgoing call. Incoming calls with
                // zero duration get no status.
                val status = when {
                    mapKind(rec.type) == 2 -> "  \u043f\u0440\u043e\u043f\u0443\u0449\u0435\u043d"
                    rec.endTime > 0 -> "  " + DateUtils.formatDuration(rec.endTime)
                    mapKind(rec.type) == 1 -> "  \u043d\u0435\u0442 \u043e\u0442\u0432\u0435\u0442\u0430"
                    else -> ""
                }
                val simTag = if (showSimNumbers && group.position != null) "  SIM ${group.position}" else ""
                val subtitle = time + status + simTag
                val title = name + if (group.index > 1) " (${group.index})" else ""
                // The icon uses the raw type, not mapKind, so missed, rejected and every other
                // type share the third glyph.
                val icon = when (rec.type) {
                    CallLog.Calls.INCOMING_TYPE -> TelephonyMediaUtils.glyphMap7RowsA
                    CallLog.Calls.OUTGOING_TYPE -> TelephonyMediaUtils.glyphMap7RowsB
                    else -> TelephonyMediaUtils.glyphMap7RowsC
                }

                items.add(ListItem(title, subtitle, null, icon, null, false, false, group, true, 0, null, 1652))
            }
            setItems(items)
            return
        }

        // The selected number is remembered so the cursor can be placed on the same conversation
        // after the rebuild.
        val selectedItem = selectedItem
        val selectedNumber = selectedItem?.payload as? String

        val hidden = AppPrefs.getHiddenMessages()
        val providers = listOf("SMS", "MAX", "Telegram", "WhatsApp")
        // SMS is never hidden, so allSources has at least one element and lastIndex is never
        // negative for coerceIn.
        val allSources = providers.filter { name -> name == "SMS" || name !in hidden }
        sources = allSources
        selected = selected.coerceIn(0, allSources.lastIndex)
        // При первом показе переходим к первому источнику с непрочитанными,
        // если в выбранном их нет.
        if (showSimNumbers) {
            showSimNumbers = false
            if (countUnread(allSources[selected]) == 0) {
                allSources.indexOfFirst { countUnread(it) > 0 }.takeIf { it >= 0 }
                    ?.let { selected = it }
            }
        }
        val type = allSources[selected]

        val entries = ArrayList<ListItem>()
        // Сводка непрочитанных в остальных источниках, строки не длиннее 30 символов.
        val heavy = allSources.filter { it != type }.mapNotNull { source ->
            val count = countUnread(source)
            if (count > 0) "$source $count" else null
        }
        if (heavy.isNotEmpty()) {
            var line = "\u041d\u043e\u0432\u044b\u0435: "
            for (source in heavy) {
                // Wrapping rule: the first source is appended to the prefix without a comma, and
                // later ones with ", ". When a line of 25 characters meets a 6-character entry,
                // 25+6+2=33 exceeds 30, so the line is emitted as a header row and a new line
                // starts with that entry alone.
                val last = line.endsWith(": ")
                if (!last && line.length + source.length + 2 > 30) {
                    entries.add(ListItem(line, null, null, null, null, false, true, null, false, 0, null, 1982))
                    line = source
                    continue
                }
                line = line + (if (last) "" else ", ") + source
            }
            entries.add(ListItem(line, null, null, null, null, false, true, null, false, 0, null, 1982))
        }
        if (type == "SMS") {
            // Переписки группируются по последним 10 цифрам адреса.
            val byAddress = (SmsRepository.INSTANCE.getByType(ctx, 0) as ArrayList<Sms>).groupBy { msg ->
                msg.address.filter { it.isDigit() }.takeLast(10).ifEmpty { msg.address }
            }
            // The first message of each group, in the order the repository returned them, supplies
            // the thread's address and preview. The unread count covers only inbox messages not
            // yet read.
            val threads = byAddress.values.map { msgs ->
                ThreadSummary(
                    msgs.first().address,
                    msgs.first(),
                    msgs.count { it.isInbox && !it.read }
                )
            }
            for (thread in threads.sortedWith(SortOrder(6))) {
                val number = thread.address
                val preview = thread.last
                // Outgoing previews get a translated prefix, and line breaks are flattened so the
                // preview stays on one row.
                val body = if (preview.isInbox) "" else Translator.translate("\u0412\u044b: ")
                val text = "$body${preview.body.replace('\n', ' ')}"
                // The day label from formatDay is compared with a fixed label; on a match only the
                // time is shown, otherwise the date format is used.
                val dateFormat = if (DateUtils.formatDay(preview.date) == "\u0421\u0435\u0433\u043e\u0434\u043d\u044f") {
                    PhoneUtils.TIME_FORMAT
                } else {
                    PhoneUtils.DATE_FORMAT
                }
                entries.add(
                    ListItem(
                        PhoneUtils.getContactName(ctx, number),
                        text,
                        PhoneUtils.getDisplayName(ctx, number), null,
                        dateFormat.format(Date(preview.date)), false, false,
                        number, false,
                        thread.count, null, 1384
                    )
                )
            }
        }
        setItems(entries)

        if (selectedNumber != null) {
            // If the remembered number is no longer listed, the method returns and leaves the
            // selection as setItems left it.
            selectedIndex = items.indexOfFirst { it.payload == selectedNumber }.takeIf { it >= 0 } ?: return
        }
    }

    /**
     * Each mode has its own text for an empty list.
     */
    override fun getEmptyText() = if (kind == 0) "\u0416\u0443\u0440\u043d\u0430\u043b \u043f\u0443\u0441\u0442" else "\u041d\u0435\u0442 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439"

}
