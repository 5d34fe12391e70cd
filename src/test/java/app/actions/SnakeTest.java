/*
 * Snake (71): the menu's settings and record, a game steered and paused by keys, and its end
 * against the wall with the record kept.
 */
package app.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import app.launcher.*;
import com.belnovio.launcher.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Snake with virtual time on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SnakeTest {

    /**
     * Moves the main looper's clock ahead and runs every task due, such as game ticks.
     */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void snakeMenuSetsLevelAndWallsThenAGameRunsToItsEnd() throws Exception {
        MainActivity a = MusicTest.start();
        new ActionHandler(9).invoke(a);
        MenuScreen menu = (MenuScreen) Host.top(a);
        assertEquals("Змейка", menu.title);
        // The defaults are level 5 and walls off.
        assertEquals("5", menu.items.get(1).subtitle);
        assertEquals("выкл.", menu.items.get(2).subtitle);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof OptionList);
        // One DOWN in the level list moves from 5 to 6. Choosing it stores snake_level and returns
        // to the menu.
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(6, AppPrefs.getInt2(5, "snake_level"));
        assertEquals(menu, Host.top(a));
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("вкл.", menu.items.get(2).subtitle);
        // Two UP presses from row 2 reach row 0, which starts a game with the chosen level and
        // walls.
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        SnakeGame game = (SnakeGame) Host.top(a);
        assertEquals(6, game.startLevel);
        assertTrue(game.wallsEnabled);
        assertEquals(368, (int) game.snake.first());
        advance(400);
        // One step sideways adds 1 to the head's cell index.
        assertEquals(369, (int) game.snake.first());
        Host.press(a, KeyEvent.KEYCODE_2);
        advance(170);
        // Key 2 turns the snake up: one row is 24 cells, so the index drops from 369 to 345.
        assertEquals(369 - 24, (int) game.snake.first());
        Host.press(a, KeyEvent.KEYCODE_8);
        // Key 8, the reverse of the move just made, leaves nextDirection at 0.
        assertEquals(0, game.nextDirection);
        Host.press(a, KeyEvent.KEYCODE_5);
        assertTrue(game.paused);
        int head = (int) game.snake.first();
        // While paused, 2 s of ticks leave the head where it was.
        advance(2000);
        assertEquals(head, (int) game.snake.first());
        Host.press(a, KeyEvent.KEYCODE_5);
        // Resumed with walls on, 20 s is enough to hit a wall. The record equals the final score.
        advance(20000);
        assertTrue(game.gameOver);
        assertEquals(game.score, AppPrefs.getInt2(0, "snake_high"));
        // After 3 s, center starts a fresh SnakeGame in place of the ended one.
        advance(3000);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof SnakeGame);
        assertNotSame(game, Host.top(a));
        assertFalse(((SnakeGame) Host.top(a)).gameOver);
    }
}
