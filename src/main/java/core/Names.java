/*
 * Display names for media files: the file name shown without its extension.
 */
package core;

public final class Names {
    private Names() {}

    /** "clip.mp4" gives "clip"; a name without a dot comes back unchanged. */
    public static String displayName(String fileName) {
        return kotlin.text.StringsKt.substringBeforeLast(fileName, '.', fileName);
    }
}
