/*
 * Fixed list of five volume entries, each pairing an integer code with a long and a short label,
 * kept in display order.
 */
package app.actions;

import app.launcher.VolumeOption;
import kotlin.collections.CollectionsKt;

import java.util.List;

// Volume options
public abstract class VolumeSettings {
    public static final List<VolumeOption> options = CollectionsKt.listOf(new VolumeOption[]{
        new VolumeOption(2, "Громкость звонка", "Звонок"),
        new VolumeOption(5, "Громкость SMS", "Сообщения"),
        new VolumeOption(4, "Будильник", "Будильник"),
        new VolumeOption(0, "Громкость разговора", "Разговор"),
        new VolumeOption(3, "Игры и музыка", "Игры")
    });
}
