/*
 * Lists the names for the music skin and art choices. Each getter reads the saved index, skin
 * defaulting to 0 and art to 2, and passes it through c.a_2.j with bounds 0 and the list size
 * minus one.
 */
package app.actions;

import java.util.List;

import app.launcher.AppPrefs;

public abstract class MusicPrefs {
    public static final List skinNames = g.k_2.R(new String[]{"Карточка", "Кассета", "Пластинка", "Классика (Nokia)"});
    public static final List artNames = g.k_2.R(new String[]{"Обложка альбома", "Значок радио", "Без обложки (анимация)"});
    public static int getSkinIndex() {
        int stored = AppPrefs.getPrefs().getInt("music_skin", 0);
        return c.a_2.j(stored, 0, skinNames.size() - 1);
    }
    public static int getArtIndex() {
        int stored = AppPrefs.getPrefs().getInt("music_art", 2);
        return c.a_2.j(stored, 0, artNames.size() - 1);
    }
}
