/*
 * Implements a one-argument function whose behaviour is chosen by kind, so one class serves as
 * many callbacks. Kinds 0 to 9 take the MainActivity and open a screen on it, and 10 and 14 turn a
 * string into an uppercase label. Kinds 12, 13, 15 and 16 store an Int preference, and 17 and
 * above do BigDecimal arithmetic under MATH_CONTEXT. Kinds that only have side effects return
 * Unit, so callers use the result only of the string and number kinds.
 */
package app.actions

import app.actions.Calculator.MATH_CONTEXT
import app.launcher.AppPrefs
import com.belnovio.launcher.MainActivity
import java.math.BigDecimal
import java.util.Locale

class ActionHandler(val kind: Int) : (Any?) -> Any? {

    /**
     * Builds a kind 0 handler, and the given target is not stored.
     */
    constructor(state: Any?) : this(0)

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val screen = arg as MainActivity
                screen.openScreen(GridMenuPage(screen, null))
                return Unit
            }
            1 -> {
                val screen = arg as MainActivity
                screen.openScreen(MediaGalleryPage(screen, 1))
                return Unit
            }
            2 -> {
                val screen = arg as MainActivity
                screen.openScreen(MediaGalleryPage(screen, 0))
                return Unit
            }
            3 -> {
                val screen = arg as MainActivity
                screen.openScreen(ContactsScreen(screen, null))
                return Unit
            }
            4 -> {
                val screen = arg as MainActivity
                screen.openScreen(CallLogMenu(screen, "Журнал", null, true))
                return Unit
            }
            5 -> {
                val screen = arg as MainActivity
                screen.openScreen(UninstallAppPage(screen, "Профили"))
                return Unit
            }
            6 -> {
                val screen = arg as MainActivity
                screen.openScreen(MenuScreen(screen, "Настройки", null, true, 4, 19))
                return Unit
            }
            7 -> {
                val screen = arg as MainActivity
                screen.openScreen(MenuScreen(screen))
                return Unit
            }
            8 -> {
                val screen = arg as MainActivity
                screen.openScreen(MenuScreen(screen, "Органайзер", null, true, 4, 16))
                return Unit
            }
            9 -> {
                val screen = arg as MainActivity
                screen.openScreen(MenuScreen(screen, "Змейка", null, false, 12, 22))
                return Unit
            }
            10 -> {
                val value = arg as String
                // Returns the first character uppercased, e.g. "abc" gives "A", and an empty
                // string makes first() throw.
                return value.first().toString().uppercase(Locale.ROOT)
            }
            11 -> {
                // Only checks the argument type
                arg as String
                return Unit
            }
            12 -> {
                AppPrefs.prefs.edit().putInt("music_skin", arg as Int).apply()
                return Unit
            }
            13 -> {
                AppPrefs.prefs.edit().putInt("music_art", arg as Int).apply()
                return Unit
            }
            14 -> {
                // Keeps only the text after the first space of the pair's first element, e.g. "ab
                // cd" gives "CD", and without a space the whole string is uppercased.
                var substring = (arg as Pair<*, *>).first as String
                val space = substring.indexOf(' ')
                if (space != -1) {
                    substring = substring.substring(space + 1, substring.length)
                }
                return substring.uppercase(Locale.ROOT)
            }
            15 -> {
                // Stores the value one higher, so an argument of 0 is saved as 1.
                AppPrefs.putInt2((arg as Int) + 1, "snake_level")
                return Unit
            }
            16 -> {
                AppPrefs.putInt2(arg as Int, "key_tones")
                return Unit
            }
            17 -> {
                // Fahrenheit to Celsius
                val th = arg as BigDecimal
                // Example: 212 minus 32 is 180, times 5 is 900, and divided by 9 is 100.
                return th.subtract(BigDecimal(32), MATH_CONTEXT).multiply(BigDecimal(5), MATH_CONTEXT).divide(BigDecimal(9), MATH_CONTEXT)
            }
            18 -> {
                // Celsius to Fahrenheit
                val th = arg as BigDecimal
                // Example: 100 times 9 is 900, divided by 5 is 180, and plus 32 is 212.
                return th.multiply(BigDecimal(9), MATH_CONTEXT).divide(BigDecimal(5), MATH_CONTEXT).add(BigDecimal(32), MATH_CONTEXT)
            }
            19 -> {
                var th = arg as BigDecimal
                // Returns 100 divided by the argument, e.g. 4 gives 25, while zero is returned
                // unchanged so there is no division by zero.
                if (th.signum() != 0) th = BigDecimal(100).divide(th, MATH_CONTEXT)
                return th
            }
            else -> {
                var th = arg as BigDecimal
                // Every unlisted kind uses the same reciprocal rule as kind 19.
                if (th.signum() != 0) th = BigDecimal(100).divide(th, MATH_CONTEXT)
                return th
            }
        }
    }
}
