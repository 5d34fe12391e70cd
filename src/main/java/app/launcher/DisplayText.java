/*
 * Text shown as-is from media tags (artist, title), passed through the UI translation first so
 * that placeholders such as "Неизвестный исполнитель" follow the chosen language.
 */
package app.launcher;

public abstract class DisplayText {

    public static String format(String text) {
        return Translator.translate(text == null ? "" : text);
    }
}
