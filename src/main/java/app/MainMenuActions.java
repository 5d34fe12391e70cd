/*
 * Supplies the no-argument actions behind menu items and callbacks; kind picks the action and
 * every kind returns Unit.INSTANCE. Most kinds act on the activity's screen stack or post a
 * MainActivityTask through the activity handler. Others open option dialogs whose choice is
 * handled by ActionHandler or ActionCallback, and kind 5 starts a music scan on a new thread.
 */
package app;

import android.content.Context;

import app.actions.ActionHandler;
import app.actions.EqualizerItem;
import app.actions.MusicPlayerPage;
import app.actions.MusicPrefs;
import app.actions.SettingsPage;
import app.actions.TelephonyMediaUtils;
import app.actions.TracksScreen;
import app.calls.CallHelper;
import app.launcher.ActionCallback;
import app.launcher.BaseKeyHandler;
import app.launcher.MusicScanner;
import app.launcher.PlaybackManager;

import com.belnovio.launcher.MainActivity;

import java.util.List;

public final class MainMenuActions implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainMenuActions(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Only a leaf screen is resumed and redrawn, and only once a view exists and the
                // stack is not empty.
                if (mainActivity.view != null && !mainActivity.screenStack.isEmpty()) {
                    BaseKeyHandler currentScreen = mainActivity.currentScreen();
                    if (currentScreen.isLeafScreen()) {
                        currentScreen.onResume();
                        mainActivity.refreshView();
                    }
                }
                return unit;
            case 1:
                // The call-status check (MainActivityTask kind 8) is posted only while calls are
                // enabled and none is ringing.
                if (CallHelper.enabled && CallHelper.ringingCalls.isEmpty()) {
                    mainActivity.handler.post(new MainActivityTask(mainActivity, 8));
                }
                return unit;
            case 2:
                mainActivity.refreshView();
                return unit;
            case 3:
                mainActivity.handler.post(new MainActivityTask(mainActivity, 6));
                return unit;
            case 4:
                mainActivity.popScreen();
                // The current screen is replaced rather than stacked on: it is popped first, then
                // TracksScreen is opened.
                mainActivity.openScreen(new TracksScreen(mainActivity));
                return unit;
            case 5:
                {
                    mainActivity.popScreen();
                    MainActivity.showToast(mainActivity, "Поиск музыки…", 15000L, 4);
                    // CodeInputCallback kind 2 receives the track count from MusicScanner and
                    // shows it as a toast.
                    CodeInputCallback codeInputCallback = new CodeInputCallback(mainActivity, 2);
                    Context applicationContext = mainActivity.getApplicationContext();
                    new Thread(new MusicScanner(applicationContext, codeInputCallback, 1)).start();
                    return unit;
                }
            case 6:
                mainActivity.openScreen(new EqualizerItem(mainActivity));
                return unit;
            case 7:
                // The stored skin index preselects the option and the choice goes to ActionHandler
                // 12; the art dialog below works the same way with ActionHandler 13.
                TelephonyMediaUtils.showOptionDialog(mainActivity, "Вид плеера", MusicPrefs.skinNames, MusicPrefs.getSkinIndex(), new ActionHandler(12));
                return unit;
            case 8:
                TelephonyMediaUtils.showOptionDialog(mainActivity, "Картинка", MusicPrefs.artNames, MusicPrefs.getArtIndex(), new ActionHandler(13));
                return unit;
            case 9:
                {
                    // Index 0 is off, and indexes 1 to 5 are 15, 30, 45, 60 and 90 minutes. The
                    // dialog always opens on index 0, and ActionCallback kind 9 is given the same
                    // list.
                    List listOf = kotlin.collections.CollectionsKt.listOf(new String[]{"Выкл.", "15 минут", "30 минут", "45 минут", "60 минут", "90 минут"});
                    TelephonyMediaUtils.showOptionDialog(mainActivity, "Таймер сна", listOf, 0, new ActionCallback(mainActivity, listOf, 9));
                    return unit;
                }
            case 10:
                PlaybackManager.release();
                mainActivity.popScreen();
                // After playback is released and one pop is done, every MusicPlayerPage or
                // TracksScreen left on top is popped as well, until the top screen is neither.
                while (mainActivity.currentScreen() instanceof MusicPlayerPage || mainActivity.currentScreen() instanceof TracksScreen) {
                    mainActivity.popScreen();
                }
                MainActivity.showToast(mainActivity, "Плеер закрыт", 1000L, 4);
                return unit;
            case 11:
                mainActivity.openScreen(new SettingsPage(mainActivity, 3));
                return unit;
            default:
                // Kinds above 11 behave exactly like kind 2.
                mainActivity.refreshView();
                return unit;
        }
    }
}
