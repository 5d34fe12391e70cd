/*
 * Shows one list screen in one of four modes fixed at construction: speed dial keys 1 to 9, a list
 * of blocked numbers with a hidden-number setting, reminders split into upcoming and past, and
 * notes. Every mode rebuilds its rows in onResume from AppPrefs and SceneRenderer, so an action that
 * changes stored data must lead back to onResume, as blockNumber does, before the list shows the
 * change. Clicks and the cancel key open OptionList menus whose entries carry task objects built
 * with this screen and a numeric code. Editing goes through TextEntryPanel with a listener that
 * gets this same screen back.
 */
package app.actions

import android.telephony.TelephonyManager
import app.calls.ContactsProvider
import app.launcher.ActionCallback
import app.launcher.AppController
import app.launcher.AppPrefs
import app.launcher.SceneRenderer
import app.launcher.DeferredAction
import app.launcher.DeferredTask2
import app.launcher.ValueMapper
import app.launcher.KeyCode
import app.launcher.OptionItem
import app.launcher.OptionList
import app.launcher.ScheduledMessage
import app.launcher.ScrollingTextElement
import app.launcher.SettingsAction
import app.launcher.TimedText
import com.belnovio.launcher.MainActivity
import format.PhoneUtilsKt.normalizePhoneNumber

class SpeedDialScreen : ListScreen {
    /**
     * Holds one of the MODE_ constants; any other value gets speed dial rows in onResume but no
     * click handling.
     */
    val mode: Int

    /** Speed dial. */
    constructor(activity: MainActivity) : this(activity, "Быстрый набор", MODE_SPEED_DIAL)
    /**
     * This is the only place mode is set; the one-argument constructor always passes
     * MODE_SPEED_DIAL.
     */
    constructor(activity: MainActivity, title: String, mode: Int): super(activity, title) {
        this.mode = mode
    }

    /**
     * Options, notes and reminders modes share one subtitle, while speed dial keeps the ListScreen
     * one.
     */
    override fun getActionLabel(): String {
        return when (mode) {
            MODE_OPTIONS -> "Опции"
            MODE_NOTES -> "Опции"
            MODE_REMINDERS -> "Опции"
            else -> super.getActionLabel()
        }
    }

    override fun getSelectLabel(): String {
        return when (mode) {
            MODE_NOTES -> "Опции"
            else -> super.getSelectLabel()
        }
    }

    /**
     * In options mode the status shows the count stored under blocked_count, and no status when
     * the count is zero or missing; a count of 3 gives a status that starts with 3.
     */
    override fun getStatus(): String? {
        return when (mode) {
            MODE_OPTIONS -> {
                if (AppPrefs.getPrefs().getInt("blocked_count", 0) > 0)
                    "${AppPrefs.getPrefs().getInt("blocked_count", 0)} забл."
                else null
            }
            else -> super.getStatus()
        }
    }

    /**
     * Opens the editor for the pressed speed dial key
     * @param item the menu item that was clicked
     */
    override fun onItemClick(item: ListItem) {
        // Only speed dial rows react to a click; in other modes no branch matches and the click
        // does nothing here.
        when (mode) {
            MODE_SPEED_DIAL -> {
                // The payload is the key number that onResume put on the row, 1 to 9.
                val key = item.payload as Int
                // Key 1 stands for voicemail, so it gets a number entry prefilled with the saved
                // value instead of the contact menu.
                if (key == 1) {
                    // Voicemail number edit
                    val current = AppPrefs.getStringOr("voicemail", "")
                    host.openScreen(TextEntryPanel(
                        host, "Голосовая почта:", current, true, false, null,
                        SettingsAction(
                            15, this
                        ), 48
                    ))
                    return
                }
                val label = "Клавиша $key"
                // Keys 2 to 9 get three choices, each a PhoneAction with the key and code 0, 1 or
                // 2 telling which choice ran.
                host.openScreen(OptionList(host, label, listOf(
                    OptionItem("Выбрать контакт", null, null, null, PhoneAction(key, 0, this), 0),
                    OptionItem("Ввести номер", null, null, null, PhoneAction(key, 1, this), 0),
                    OptionItem("Очистить", null, null, null, PhoneAction(key, 2, this), 0)
                ), false))
            }
        }
    }

    /**
     * Refresh the menu list depending on current mode
     */
    override fun onResume() {
        when (mode) {
            // Rows are the hidden-number toggle first, then a header and one row per blocked
            // number only when the block list is not empty.
            MODE_OPTIONS -> {
                val context = host
                val footItems = mutableListOf<ListItem>()
                // Hidden numbers filter mode option
                val hiddenMode = if (AppPrefs.getPrefs().getBoolean("block_hidden", false))
                    "блокируются"
                else
                    "пропускаются"
                val hideTask = MenuActions(this, 3)
                // The payload string hidden marks this row: OK runs hideTask (onOk), and
                // onAction does not offer to remove it from the block list.
                footItems.add(ListItem("Скрытые номера", hiddenMode, null, null, null, false, false, "hidden", false, 0, hideTask, 892))
                if (SceneRenderer.loadBlocked().isNotEmpty()) {
                    footItems.add(ListItem("Номера", null, null, null, null, false, true, null, false, 0, null, 1982))
                }
                // Blocked list
                for (num in SceneRenderer.loadBlocked()) {
                    // A matched contact name becomes the row text with the formatted number below
                    // it; an unknown number is shown formatted and has no detail.
                    val name = ContactsProvider.lookupNameByNumber(context, num)
                    val displayName = name ?: normalizePhoneNumber(num)
                    val detail = if (name != null)
                        normalizePhoneNumber(num)
                    else null
                    // The payload is the number exactly as stored, which onAction passes on for
                    // removal.
                    footItems.add(ListItem(displayName, detail, null, null, null, false, false, num, false, 0, null, 1916))
                }
                setItems(footItems)
            }
            MODE_REMINDERS -> {
                // Both filters use this one timestamp, so each reminder lands in exactly one of
                // the two groups.
                val remindTime = System.currentTimeMillis()
                // Sorted newest first, so upcoming reminders appear with the latest due time at
                // the top.
                val reminders = SceneRenderer.loadReminders().sortedWith(
                    Comparator { p0, p1 -> p1.timestamp.compareTo(p0.timestamp) })
                val reminderItems = mutableListOf<ListItem>()
                // An unread reminder due later than now is upcoming; a read one, or one due at or
                // before now, is past, so an unread reminder set for an hour ago counts as past.
                val future = reminders.filter { !it.read && it.timestamp > remindTime }
                val past = reminders.filter { it.read || it.timestamp <= remindTime }

                if (future.isNotEmpty()) {
                    reminderItems.add(ListItem("Предстоящие", null, null, null, null, false, true, null, false, 0, null, 1982))
                }
                // Only upcoming rows carry the AppController.itemNames labels.
                future.forEach { note ->
                    reminderItems.add(ListItem(
                        note.text,
                        DateUtils.formatRelativeDate(note.timestamp), null,
                        AppController.itemNames, null, false, false,
                        note, true,
                        0, null, 1652
                    ))
                }
                if (past.isNotEmpty()) {
                    reminderItems.add(ListItem("Прошедшие", null, null, null, null, false, true, null, false, 0, null, 1982))
                }
                past.sortedByDescending { it.timestamp }.forEach { note ->
                    reminderItems.add(ListItem(
                        note.text,
                        DateUtils.formatRelativeDate(note.timestamp), null, null, null, false, false,
                        note,
                        true, 0, null, 1660
                    ))
                }
                setItems(reminderItems)
            }
            MODE_NOTES -> {
                // Notes are listed with the most recently modified first.
                val notes = SceneRenderer.loadStoredList<TimedText>("notes", ValueMapper(10)).sortedByDescending { it.endTime }
                val noteItems = notes.map { note ->
                    // First line of the note, at most 60 characters
                    val title = note.text.lineSequence().first().take(60)
                    ListItem(
                        title,
                        DateUtils.formatRelativeDate(note.endTime), null, null, null, false, false,
                        note,
                        true, 0, null, 1660
                    )
                }
                setItems(noteItems)
            }
            else -> {
                val activity = host
                val speedItems = mutableListOf<ListItem>()
                // Key 1 is the voicemail: the saved number, else the one from the SIM
                val voicemail: String? = if (!AppPrefs.getStringOr("voicemail", "").isBlank()) {
                    AppPrefs.getStringOr("voicemail", "")
                } else {
                    // Reading the SIM number can throw, for example without phone permission; any
                    // exception is treated as no number.
                    try {
                        val simNumber = activity.getSystemService(TelephonyManager::class.java)?.voiceMailNumber
                        if (simNumber == null || simNumber.isBlank()) null else simNumber
                    } catch (e: Exception) {
                        null
                    }
                }
                // Without either number the row shows fixed placeholder text.
                val voicemailText = if (voicemail != null) normalizePhoneNumber(voicemail) else "не задан"
                speedItems.add(ListItem("1  Голосовая почта", voicemailText, null, null, null, false, false, 1, false, 0, null, 1916))
                // Keys 2..9 with the assigned contact or number
                for (key in 2..9) {
                    val number = AppPrefs.getSpeedDialNumber(key)
                    // Each number from AppPrefs is matched to a contact; a key with no number
                    // shows placeholder text.
                    val contactName = if (number != null) ContactsProvider.lookupNameByNumber(activity, number) else null
                    val name = contactName ?: (number?.let { normalizePhoneNumber(it) } ?: "пусто")
                    val detail = if (contactName != null)
                        // The !! holds because contactName is only non-null when number was
                        // non-null.
                        normalizePhoneNumber(number!!)
                    else null
                    // The key itself is the payload that onItemClick reads.
                    speedItems.add(ListItem("$key  $name", detail, null, null, null, false, false, key, false, 0, null, 1916))
                }
                setItems(speedItems)
            }
        }
    }

    /**
     * OK on the hidden-number row runs that row's action, as ListScreen.onAction does; elsewhere OK
     * opens the options menu like the left soft key.
     */
    override fun onOk() {
        if (mode == MODE_OPTIONS && selectedItem?.payload == "hidden") super.onAction() else onAction()
    }

    /**
     * Show the options menu for the current mode
     */
    override fun onAction() {
        when (mode) {
            MODE_OPTIONS -> {
                // The selected row's payload decides whether removal is offered: a stored number
                // yes, while the hidden row or no selection gives no removal entry.
                val item = selectedItem
                val filterMode = item?.payload as? String
                val menu = OptionList(host, "Опции", mutableListOf<OptionItem>().apply {
                    // Each add entry is a MenuActions with this screen and its own code, 0 to 2;
                    // code 3 belongs to the hidden-number row built in onResume.
                    add(OptionItem("Добавить номер", null, null, null, MenuActions(this@SpeedDialScreen, 0), 0))
                    add(OptionItem("Из контактов", null, null, null, MenuActions(this@SpeedDialScreen, 1), 0))
                    add(OptionItem("Из журнала", null, null, null, MenuActions(this@SpeedDialScreen, 2), 0))
                    if (filterMode != null && filterMode != "hidden") {
                        // Removal goes through DeferredTask2 with the number as stored and code 4.
                        add(OptionItem("Убрать из списка", null, null, null, DeferredTask2(this@SpeedDialScreen, filterMode, 4), 0))
                    }
                }, false)
                host.openScreen(menu)
            }
            MODE_REMINDERS -> {
                val item = selectedItem
                // Edit and delete appear only when a reminder row is selected; new and delete-past
                // are always offered.
                val reminder = item?.payload as? ScheduledMessage
                val menu = OptionList(host, "Опции", mutableListOf<OptionItem>().apply {
                    add(OptionItem("Новое напоминание", null, null, null, ClearAction(this@SpeedDialScreen, 0), 0))
                    if (reminder != null) {
                        add(OptionItem("Изменить", null, null, null, ClearEntriesTask(this@SpeedDialScreen, reminder, 0), 0))
                        add(OptionItem("Удалить", null, null, null, ClearEntriesTask(this@SpeedDialScreen, reminder, 1), 0))
                    }
                    add(OptionItem("Удалить прошедшие", null, null, null, ClearAction(this@SpeedDialScreen, 1), 0))
                }, false)
                host.openScreen(menu)
            }
            MODE_NOTES -> {
                val item = selectedItem
                val note = item?.payload as? TimedText
                // New note is always offered; with a note selected, read goes to the top and edit,
                // SMS and delete follow after new note.
                val opts = mutableListOf<OptionItem>(
                    OptionItem("Новая заметка", null, null, null, DeferredAction(9, this), 0)
                )
                if (note != null) {
                    opts.add(0, OptionItem("Читать", null, null, null, NoteAction(this, note, 0), 0))
                    opts.add(OptionItem("Изменить", null, null, null, NoteAction(this, note, 1), 0))
                    opts.add(OptionItem("Отправить SMS", null, null, null, NoteAction(this, note, 2), 0))
                    opts.add(OptionItem("Удалить", null, null, null, NoteAction(this, note, 3), 0))
                }
                host.openScreen(OptionList(host, "Опции", opts, false))
            }
            else -> super.onAction()
        }
    }

    /**
     * Adds a number to the stored block list; a number already listed only shows a toast and
     * nothing is saved. The duplicate check and the saved value both use the argument unchanged,
     * and the toast shows the contact name or the formatted number.
     */
    fun blockNumber(normalized: String) {
        val context = host
        if (SceneRenderer.isBlockedNumber(normalized)) {
            MainActivity.showToast(context, "Уже в списке", 0L, 6)
            return
        }
        // Saves a new list with the number appended at the end.
        SceneRenderer.saveBlocked(SceneRenderer.loadBlocked() + normalized)
        val name = ContactsProvider.lookupNameByNumber(context, normalized)
        MainActivity.showToast(context, "Заблокирован: " + (name ?: normalizePhoneNumber(normalized)), 1200L, 4)
        // Rebuilds the rows so the new number, and the header if it was missing, appear at once.
        onResume()
    }

    /**
     * These values are the mode argument of the constructors and are compared in every override.
     */
    companion object {
        const val MODE_SPEED_DIAL = 3
        const val MODE_OPTIONS = 0
        const val MODE_NOTES = 1
        const val MODE_REMINDERS = 2
    }

    /**
     * Opens text entry for a reminder, empty when note is null; the text comes back through
     * ActionCallback with this screen, the original reminder and code 10.
     */
    fun editReminder(note: ScheduledMessage?) {
        val existing = note?.text ?: ""
        host.openScreen(TextEntryPanel(host, "Текст напоминания", existing, false, false, null, ActionCallback(this, note, 10), 56))
    }

    /**
     * A null note means a new one, with its own title and empty text; the result returns through
     * ActionCallback with code 7.
     */
    fun editNote(note: TimedText?) {
        val title = if (note == null) "Новая заметка" else "Заметка"
        val existing = note?.text ?: ""
        host.openScreen(TextEntryPanel(host, title, existing, false, false, null, ActionCallback(this, note, 7), 56))
    }

    /**
     * In notes mode, read the current one
     */
    override fun onKey(key: KeyCode, reverse: Boolean): Boolean {
        // OK in notes mode opens the full text of the selected note; the key is consumed even when
        // no note is selected, so ListScreen never handles it in this mode.
        if (mode == MODE_NOTES && key == KeyCode.OK && !reverse) {
            val note = selectedItem?.payload as? TimedText
            if (note != null) host.openScreen(ScrollingTextElement(host, "Заметка", note.text, false))
            return true
        }
        return super.onKey(key, reverse)
    }

    /**
     * Each mode's empty text points to the options menu entry that adds the first item.
     */
    override fun getEmptyText(): String {
        return when (mode) {
            MODE_OPTIONS -> "Список пуст. Опции → Добавить"
            MODE_NOTES -> "Нет заметок. Опции → Новая"
            MODE_REMINDERS -> "Нет напоминаний. Опции → Новое"
            else -> super.getEmptyText()
        }
    }
}
