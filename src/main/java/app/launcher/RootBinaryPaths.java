/*
 * Exposes one constant, defaultFlags, which the static initialiser sets to 0 when the class is
 * first loaded.
 */
package app.launcher;

import kotlin.collections.CollectionsKt;

/** Известные пути к su; список строится при загрузке класса, но не сохраняется. */
public final class RootBinaryPaths {
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
        CollectionsKt.listOf(new String[]{"/system/bin/su", "/system/xbin/su", "/system_ext/bin/su", "/sbin/su", "/debug_ramdisk/su", "/product/bin/su", "/vendor/bin/su"});
    }
}
