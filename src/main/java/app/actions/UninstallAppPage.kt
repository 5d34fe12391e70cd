/*
 * Fills an option list in one of two ways, chosen by the constructor: kind 0 lists ringer profiles
 * with the current one checked, and kind 1 lists removable user apps. onResume rebuilds the
 * options every time it runs. onItemClicked either opens the chosen profile's page, or asks for
 * confirmation and uninstalls the package through AppStore. The busy flag means something
 * different for each kind.
 */
package app.actions

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.launcher.AppPrefs
import app.launcher.OptionItem
import app.launcher.OptionList
import app.launcher.RingerProfiles
import app.launcher.YesNoPrompt
import com.belnovio.launcher.MainActivity

/**
 * Общая основа двух списков: kind 0 — профили с отметкой текущего,
 * kind 1 — удаление приложений, поставленных пользователем.
 */
internal class UninstallAppPage : OptionList {

    /**
     * Set only by the constructor: the one that takes a title gives 0, and the host-only one gives
     * 1.
     */
    private val kind: Int

    // kind 0: начальный выбор уже выставлен; kind 1: удаление уже запущено.
    @JvmField var busy = false

    constructor(host: MainActivity, title: String) : super(host, title, null, false, 12) {
        kind = 0
    }

    constructor(host: MainActivity) : super(host, "Удалить приложение", null, false, 12) {
        kind = 1
    }

    override fun onResume() {
        when (kind) {
            0 -> {
                // Each profile's tag is its index, which onItemClicked reads back as an Int.
                val list = RingerProfiles.PROFILES.mapIndexed { index, profile ->
                    OptionItem(profile.label, null, index == AppPrefs.getProfile(), index, null, 0)
                }
                setItems(list)
                // The cursor jumps to the current profile only on the first resume; later resumes
                // keep wherever the user moved it.
                if (!busy) {
                    selectedIndex = AppPrefs.getProfile()
                    busy = true
                }
            }
            else -> {
                // The cursor is kept across rebuilds, for example after returning from an
                // uninstall, and is clamped when the list shrinks; an empty list gives 0.
                val previous = selectedIndex
                val pm = host.packageManager
                val extra = AppPrefs.getHiddenPkgs()
                // Только не системные: установленные или запомненные в настройках,
                // без самого лаунчера; служебные пакеты Google/Android — лишь с иконкой запуска.
                val apps = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES).filter { info ->
                    val flags = info.flags
                    (flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0 &&
                        ((flags and ApplicationInfo.FLAG_INSTALLED) != 0 || extra.contains(info.packageName)) &&
                        info.packageName != host.packageName &&
                        !info.packageName.startsWith("com.belnovio.launcher") &&
                        (!info.packageName.startsWith("com.google.android.") &&
                            !info.packageName.startsWith("com.android.") ||
                            pm.getLaunchIntentForPackage(info.packageName) != null)
                }
                // If the version lookup fails, details are just the package name; otherwise they
                // read "version · package". Entries are sorted by label, ignoring case.
                val entries = apps.map { info ->
                    var version: String? = null
                    try {
                        version = pm.getPackageInfo(info.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES).versionName
                    } catch (e: Exception) {
                    }
                    MenuItem(info.packageName, info.loadLabel(pm).toString(),
                        listOfNotNull(version, info.packageName).joinToString(" · "))
                }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
                // The package name is stored as the tag, which onItemClicked reads back as a String.
                setItems(entries.map { OptionItem(it.label, it.hint, null, it.key, null, 0) })
                selectedIndex = previous.coerceIn(0, maxOf(0, items.size - 1))
            }
        }
    }

    override fun getEmptyText(): String = when (kind) {
        1 -> "Нет приложений для удаления"
        else -> super.getEmptyText()
    }

    override fun getSelectText(): String = when (kind) {
        1 -> "Удалить"
        else -> super.getSelectText()
    }

    override fun onItemClicked(item: OptionItem) {
        when (kind) {
            0 -> {
                val index = item.tag as Int
                host.openScreen(EnableMenu(host, index))
            }
            else -> if (!busy) {
                // busy is set once the user confirms (DialogAction2 uninstalls through AppStore),
                // and while it is set further selections on this page do nothing; the uninstall's
                // status resets it.
                val pkg = item.tag as String
                val question = "Удалить «${item.text}»? Его данные сотрутся"
                host.openScreen(YesNoPrompt(host, question, DialogAction2(this, pkg, item, 3)))
            }
        }
    }
}
