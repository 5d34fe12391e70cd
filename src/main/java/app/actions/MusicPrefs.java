/*
 * Lists the names for the music skin and art choices. Each getter reads the saved index, skin
 * defaulting to 0 and art to 2, and passes it through RangesKt.coerceIn with bounds 0 and the list size
 * minus one.
 */
package app.actions;

import java.util.List;

import app.launcher.AppPrefs;

public abstract class MusicPrefs {
    public static final List skinNames = kotlin.collections.CollectionsKt.listOf(new String[]{"Карточка", "Кассета", "Пластинка", "Классика (Nokia)"});
    public static final List artNames = kotlin.collections.CollectionsKt.listOf(new String[]{"Обложка альбома", "Значок радио", "Без обложки (анимация)"});
    public static int getSkinIndex() {
        int stored = AppPrefs.getPrefs().getInt("music_skin", 0);
        return kotlin.ranges.RangesKt.coerceIn(stored, 0, skinNames.size() - 1);
    }
    public static int getArtIndex() {
        int stored = AppPrefs.getPrefs().getInt("music_art", 2);
        return kotlin.ranges.RangesKt.coerceIn(stored, 0, artNames.size() - 1);
    }
}
