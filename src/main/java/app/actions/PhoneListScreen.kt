/*
 * Uses one OptionList subclass for two lists chosen by the constructor: phone numbers whose
 * selection opens the call menu, and the message templates stored in AppPrefs. The target field
 * holds the activity in phone mode and an optional ConsumerCallback in template mode. With a
 * callback, picking a template hands its text back and closes the list; without one, the templates
 * are managed through option menus. Template rows are rebuilt in onResume with their index as
 * payload, which the edit and delete tasks take.
 */
package app.actions

import app.launcher.AppPrefs
import app.launcher.DeferredAction
import app.launcher.DeferredTask2
import app.launcher.OptionItem
import app.launcher.OptionList
import app.launcher.SettingsAction
import com.belnovio.launcher.MainActivity

class PhoneListScreen : OptionList {
    val mode: Int
    /**
     * onItemClicked casts this to ConsumerCallback or MainActivity by mode, so it has to match the
     * mode its constructor set.
     */
    val target: Any?

    constructor(activity: MainActivity, items: ArrayList<OptionItem>) : super(activity, "Номера", items, false) {
        mode = PHONE
        target = activity
    }

    constructor(activity: MainActivity, listener: ConsumerCallback?) : super(activity, "Шаблоны", null, false, 12) {
        mode = TEMPLATES
        target = listener
    }

    override fun getActionLabel(): String {
        // Only an empty template list opened without a callback shows the add subtitle.
        return if (mode == TEMPLATES && items.isEmpty() && target == null)
            "Добавить" else super.getActionLabel()
    }

    override fun onResume() {
        if (mode == TEMPLATES) {
            // The payload is the template's position in the AppPrefs list, so it only matches the
            // stored list until that list changes and onResume runs again.
            setItems(AppPrefs.getTemplates().mapIndexed { index, t -> OptionItem(t, null, null, index, null, 0) })
        }
    }

    override fun onAction() {
        if (mode == TEMPLATES) {
            // On an empty list without a callback, cancel opens the new-template entry directly;
            // with a callback and no templates it does nothing.
            if (items.isEmpty()) {
                if (target == null) {
                    // Nothing here - add anyway
                    host.openScreen(TextEntryPanel(
                        host,
                        "Новый шаблон", null, false, false, null,
                        SettingsAction(
                            16, this
                        ), 60
                    ))
                }
            } else super.onAction()
        } else super.onAction()
    }

    override fun getSelectText(): String {
        return if (mode == TEMPLATES)
            if (target != null) "Вставить"
            else "Опции"
        else super.getSelectText()
    }

    override fun onItemClicked(item: OptionItem) {
        if (mode == TEMPLATES) {
            // Pick the template or show its options
            val index = item.tag as Int
            val settings: ConsumerCallback? = target as ConsumerCallback?
            val text = item.text
            if (settings != null) {
                // The list is popped before the callback runs, so the callback works with the
                // screen beneath.
                host.popScreen()
                settings.invoke(text)
            } else {
                val options = listOf(
                    OptionItem("Написать", null, null, null, DeferredTask2(this, text, 16), 0),
                    OptionItem("Изменить", null, null, null, TemplateTask(this, text, index), 0),
                    OptionItem("Удалить", null, null, null, CallAction3(this, index, 2), 0),
                    OptionItem("Добавить", null, null, null, DeferredAction(ACTION_ADD, this), 0)
                )
                host.openScreen(OptionList(host, "Опции", options, false))
            }
            return
        }
        (target as MainActivity).popScreen()
        // In phone mode the list closes first, then the call menu opens for the number string held
        // in the row's payload.
        PhoneUtils.showCallMenu(target as MainActivity, item.tag as String)
    }

    companion object {
        const val PHONE = 0
        /** Message templates. */
        const val TEMPLATES = 1
        const val ACTION_ADD = 12
    }
}
