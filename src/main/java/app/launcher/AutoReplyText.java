/*
 * Supplies the auto-reply message from preferences with a built-in default, plus a fixed list of
 * tip strings.
 */
package app.launcher;

import java.util.List;

public abstract class AutoReplyText {
    public static final List TIPS = kotlin.collections.CollectionsKt.listOf(new String[]{"В профиле «Встреча»", "«Встреча» и «Без звука»", "Профили и ночной режим"});

    public static String getAutoReplyText() {
        String str = "";
        String string = AppPrefs.getPrefs().getString("autoreply_text", "Не могу ответить, перезвоню позже.");
        return string == null ? str : string;

    }
}
