/*
 * Provides a list screen that hands the clicked item's tag to a callback, as a String number or as
 * an Int index depending on which constructor ran; mode records that choice, and callback stays
 * untyped until click time.
 */
package app.actions

import app.launcher.OptionItem
import app.launcher.OptionList
import com.belnovio.launcher.MainActivity

class NumberMenu : OptionList {
    val mode: Int
    val callback: Function1<*, *>

    constructor(selectedIndex: Int, values: List<*>, activity: MainActivity, title: String, callback: (Int) -> Unit,
                defaultItems: ArrayList<OptionItem>) : super(activity, title, defaultItems, false) {
        mode = MODE_INDEX
        this.callback = callback
        // Clamps the start selection into the values range, and an empty list gives 0.
        this.selectedIndex = selectedIndex.coerceIn(0, Math.max(0, values.size - 1))
    }

    constructor(number: (String) -> Unit, activity: MainActivity, defaultItems: ArrayList<OptionItem>) : super(activity, "Номер", defaultItems, false) {
        mode = MODE_NUMBER
        callback = number
    }

    @Suppress("UNCHECKED_CAST")
    override fun onItemClicked(message: OptionItem) {
        // Both branches pop this screen first, and item tags must be String in number mode and Int
        // otherwise, or the cast throws.
        when (mode) {
            MODE_NUMBER -> {
                host.popScreen()
                (callback as (String) -> Unit)(message.tag as String)
            }
            else -> {
                host.popScreen()
                (callback as (Int) -> Unit)(message.tag as Int)
            }
        }
    }

    companion object {
        private const val MODE_NUMBER = 0
        private const val MODE_INDEX = 1
    }
}
