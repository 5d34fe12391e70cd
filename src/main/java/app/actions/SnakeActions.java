/*
 * Runs one snake menu command when invoked as a Function0, chosen by the kind given at
 * construction. The commands are: start a new SnakeGame, pick a level, toggle walls, show the high
 * score, or show instructions. Level, walls and high score live in AppPrefs under snake_level,
 * snake_walls and snake_high. SnakeGame reads these keys when it is built, so changes here apply
 * to the next game.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.Strings;
import app.launcher.AppPrefs;
import app.launcher.ScrollingTextElement;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

public final class SnakeActions implements Function0 {
    public final int kind;
    public final MenuScreen owner;

    public SnakeActions(MenuScreen menu, int i) {
        this.kind = i;
        this.owner = menu;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MenuScreen menu = this.owner;
                MainActivity host = menu.host;
                host.openScreen(new SnakeGame(host));
                return Unit.INSTANCE;
            }
            case 1: {
                MenuScreen menu = this.owner;
                MainActivity host = menu.host;
                // Builds the option strings "1" to "9" from the range 1..9, which includes both
                // ends.
                IntProgression levelRange = new IntRange(1, 9);
                ArrayList levels = new ArrayList(CollectionsKt.collectionSizeOrDefault(levelRange, 10));
                Iterator it = levelRange.iterator();
                while (((IntProgressionIterator) it).hasNext()) {
                    levels.add(String.valueOf(((IntProgressionIterator) it).nextInt()));
                }
                // The stored level is 1-based and the picker index is 0-based, so the default
                // level 5 preselects index 4. The choice is handled by ActionHandler(15).
                OptionPicker.showOptionDialog(host, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c", levels, AppPrefs.getInt2(5, "snake_level") - 1, new ActionHandler(15));
                return Unit.INSTANCE;
            }
            case 2:
                // Flips the stored walls flag; onResume then redraws the menu so it shows the new
                // state.
                AppPrefs.putBoolean2("snake_walls", !AppPrefs.getBoolean2("snake_walls", false));
                this.owner.onResume();
                return Unit.INSTANCE;
            case 3:
                // With no game recorded, the high score defaults to 0.
                MainActivity.showToast(this.owner.host, Strings.concatInt(AppPrefs.getInt2(0, "snake_high"), "\u0420\u0435\u043a\u043e\u0440\u0434: "), 0L, 6);
                return Unit.INSTANCE;
            default: {
                MenuScreen menu = this.owner;
                // The instructions gain an extra clause only while the walls flag is on, so the
                // text matches the current setting.
                String snakeInstructions = "\u0423\u043f\u0440\u0430\u0432\u043b\u044f\u0439\u0442\u0435 \u0437\u043c\u0435\u0439\u043a\u043e\u0439 \u043a\u043b\u0430\u0432\u0438\u0448\u0430\u043c\u0438 2, 4, 6, 8 \u0438\u043b\u0438 \u0434\u0436\u043e\u0439\u0441\u0442\u0438\u043a\u043e\u043c. \u0415\u0448\u044c\u0442\u0435 \u0442\u043e\u0447\u043a\u0438 \u2014 \u0437\u043c\u0435\u0439\u043a\u0430 \u0440\u0430\u0441\u0442\u0451\u0442. \u041d\u0435 \u0432\u0440\u0435\u0437\u0430\u0439\u0442\u0435\u0441\u044c \u0432 \u0441\u0435\u0431\u044f" + (AppPrefs.getBoolean2("snake_walls", false) ? " \u0438 \u0432 \u0441\u0442\u0435\u043d\u044b" : "") + ".\n\n5 \u0438\u043b\u0438 \u041e\u041a \u2014 \u043f\u0430\u0443\u0437\u0430.\n\u0427\u0435\u043c \u0432\u044b\u0448\u0435 \u0443\u0440\u043e\u0432\u0435\u043d\u044c, \u0442\u0435\u043c \u0431\u044b\u0441\u0442\u0440\u0435\u0435 \u0437\u043c\u0435\u0439\u043a\u0430 \u0438 \u0431\u043e\u043b\u044c\u0448\u0435 \u043e\u0447\u043a\u043e\u0432.";
                MainActivity host = menu.host;
                host.openScreen(new ScrollingTextElement(host, "\u0418\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u0438", snakeInstructions, true));
                return Unit.INSTANCE;
            }
        }
    }
}
