/*
 * Provides one options-list screen that behaves in four ways, chosen by which constructor runs: an
 * SMS reply picker for an incoming call, an auto-lock settings page, an integer picker and the
 * player's main options menu. Each constructor fills target and data with objects for its kind,
 * and onResume and onItemClicked later cast them back, so each kind must pair with the types its
 * constructor stored. The settings and main-menu kinds rebuild their items from AppPrefs,
 * PlaybackManager and MusicPrefs on every resume. The SMS and picker kinds keep the items handed
 * to the superclass and act only on click.
 */
package app.actions

import android.telecom.Call
import app.MainMenuActions
import app.calls.CallHelper
import app.calls.SmsSender
import app.launcher.AppPrefs
import app.launcher.AudioEffects
import app.launcher.OptionItem
import app.launcher.OptionList
import app.launcher.PlaybackManager
import com.belnovio.launcher.MainActivity

class ActionMenu : OptionList {

    /**
     * Only the SMS kind replaces the select label; every other kind keeps the superclass text.
     */
    override fun getSelectText(): String {
        if (kind == KIND_SMS) return "Отправить"
        return super.getSelectText()
    }

    /**
     * Set once per constructor to one of the companion KIND_ constants, and decides how target and
     * data are cast later.
     */
    val kind: Int

    // Call, activity or the list of timeout values, depending on kind
    val target: Any?

    // Sender number, callback, sleep timer text or timeout labels, depending on kind
    val data: Any?

    constructor(selectedIndex: Int, values: List<*>, activity: MainActivity, title: String, callback: (Int) -> Unit,
                defaultItems: ArrayList<OptionItem>) : super(activity, title, defaultItems, false) {
        kind = KIND_INT_PICKER
        target = activity
        data = callback
        // Clamps the initial selection into the value range, e.g. 7 with three values becomes 2,
        // and an empty list gives 0.
        this.selectedIndex = selectedIndex.coerceIn(0, Math.max(0, values.size - 1))
    }

    constructor(call: Call, number: String, activity: MainActivity, screen: ArrayList<OptionItem>) : super(activity, "Ответить SMS", screen, false) {
        kind = KIND_SMS
        target = call
        data = number
    }

    constructor(host: MainActivity) : super(host, "Блокировка", null, false) {
        kind = KIND_AUTOLOCK
        target = listOf(0, 10, 30, 60, 300)
        data = listOf("Выкл.", "10 с", "30 с", "1 мин", "5 мин")
    }

    constructor(activity: MainActivity, sleepTimer: String) : super(activity, "Опции", null, true) {
        kind = KIND_MAIN
        target = activity
        data = sleepTimer
    }

    override fun onResume() {
        when (kind) {
            KIND_AUTOLOCK -> {
                @Suppress("UNCHECKED_CAST")
                val values = target as List<Int>
                // Looks up the current setting among the stored seconds, e.g. 30 is at index 2 and
                // shows the label at that index, while a value not in the list, such as 45, shows
                // as the raw number with a seconds suffix.
                val index = values.indexOf(AppPrefs.getAutolock())
                val labels = data as List<*>
                val value = if (index >= 0 && index < labels.size) labels[index] as String else AppPrefs.getAutolock().toString() + " с"
                val autoLock = OptionItem("Автоблокировка", value, null, null, AutoLockToggle(this, 0), 0)
                // Screen-off locking shows as on when the preference was never saved.
                val subtitle = TelephonyMediaUtils.emptyForFlag(AppPrefs.getBoolean("lock_screen_off", true))
                setItems(listOf(
                        autoLock,
                        OptionItem("Блок. при гашении", subtitle, null, null, AutoLockToggle(this, 1), 0)))
                return
            }
            KIND_MAIN -> {
                val activity = target as MainActivity
                // Every subtitle except the sleep timer, which was fixed at construction, is read
                // fresh on each resume, so returning from a sub-screen shows the current track
                // count, preset, skin, art and modes.
                val tracks = OptionItem("Треки", PlaybackManager.tracks.size.toString() + " в памяти телефона", null, null,
                        MainMenuActions(activity, 4), 0)
                val rescan = OptionItem("Обновить список", "найти новые песни", null, null, MainMenuActions(activity, 5), 0)
                val equalizer = OptionItem("Эквалайзер", AudioEffects.getPresetLabel(activity), null, null,
                        MainMenuActions(activity, 6), 0)
                val skin = OptionItem("Вид плеера", MusicPrefs.skinNames[MusicPrefs.getSkinIndex()] as String, null, null,
                        MainMenuActions(activity, 7), 0)
                val art = OptionItem("Картинка", MusicPrefs.artNames[MusicPrefs.getArtIndex()] as String, null, null,
                        MainMenuActions(activity, 8), 0)
                val sleepTimer = OptionItem("Таймер сна", data as String, null, null, MainMenuActions(activity, 9), 0)
                val shuffle = OptionItem("Перемешать",
                        if (PlaybackManager.isShuffle())
                            "вкл. (клавиша 1)"
                        else
                            "выкл. (клавиша 1)",
                        null, null, MusicModeAction(this, 0), 0)
                // Repeat mode 1 shows the whole-list text, 2 the single-track text, and any other
                // value the off text.
                val repeatText = when (PlaybackManager.repeatMode()) {
                    1 -> "весь список"
                    2 -> "трек"
                    else -> "выкл."
                } + " (клавиша 3)"
                val repeat = OptionItem("Повтор", repeatText, null, null, MusicModeAction(this, 1), 0)
                val exit = OptionItem("Выйти из плеера", "остановить и выгрузить", null, null, MainMenuActions(activity, 10), 0)
                setItems(listOf(tracks, rescan, equalizer, skin, art, sleepTimer, shuffle, repeat, exit))
                return
            }
            else -> return
        }
    }

    override fun onItemClicked(message: OptionItem) {
        when (kind) {
            KIND_SMS -> {
                // The reply screen is popped and the call rejected before the chosen item's title
                // is sent as the message text to the stored number, and the toast reports whether
                // sending succeeded.
                val state2 = host
                state2.popScreen()
                CallHelper.endCall(target as Call)
                val sent = SmsSender.sendText(state2, data as String, message.text)
                MainActivity.showToast(state2, if (sent) "Отклонён, SMS отправлено" else "Не удалось отправить", 1500L, 4)
                return
            }
            // The picker leaves the screen stack before the callback gets the value, and every
            // picker item's tag must be an Int or the cast throws before the callback runs.
            KIND_INT_PICKER -> {
                (target as MainActivity).popScreen()
                @Suppress("UNCHECKED_CAST")
                val callback = data as (Int) -> Unit
                callback(message.tag as Int)
                return
            }
            else -> return
        }
    }

    companion object {
        private const val KIND_SMS = 0
        private const val KIND_AUTOLOCK = 1
        private const val KIND_INT_PICKER = 2
        private const val KIND_MAIN = 3
    }
}
