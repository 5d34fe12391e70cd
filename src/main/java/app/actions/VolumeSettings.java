/*
 * Fixed list of five volume entries, each pairing an integer code with a long and a short label,
 * kept in display order.
 */
package app.actions;

import app.launcher.ItemInfo;
import kotlin.collections.CollectionsKt;

import java.util.List;

// Volume options
public abstract class VolumeSettings {
    public static final List<ItemInfo> options = CollectionsKt.listOf(new ItemInfo[]{
        new ItemInfo(2, "Громкость звонка", "Звонок"),
        new ItemInfo(5, "Громкость SMS", "Сообщения"),
        new ItemInfo(4, "Будильник", "Будильник"),
        new ItemInfo(0, "Громкость разговора", "Разговор"),
        new ItemInfo(3, "Игры и музыка", "Игры")
    });
}
