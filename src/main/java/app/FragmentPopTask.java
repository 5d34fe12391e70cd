/*
 * Applies a deferred pop or resume to a given screen only while that screen is still on top of
 * MainActivity.screenStack. A task queued for a screen that has since been replaced does nothing.
 * Unlike its sibling tasks, the constructor takes kind first and the activity last.
 */
package app;

import app.launcher.BaseKeyHandler;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;

public final class FragmentPopTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final BaseKeyHandler screen;

    public FragmentPopTask(int kind, BaseKeyHandler screen, MainActivity mainActivity) {
        this.kind = kind;
        this.activity = mainActivity;
        this.screen = screen;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        BaseKeyHandler screen = this.screen;
        switch (this.kind) {
            case 0:
                // Pop this screen only while it is still on top
                ArrayList arrayList = mainActivity.screenStack;
                // The size() > 1 test keeps the bottom screen in place. The removed screen gets
                // onClose, the new top gets onResume, and then the view refreshes.
                if (arrayList.size() > 1 && kotlin.collections.CollectionsKt.last(arrayList) == screen) {
                    ((BaseKeyHandler) arrayList.remove(arrayList.size() - 1)).onClose();
                    mainActivity.currentScreen().onResume();
                    mainActivity.refreshView();
                    return;
                }
                return;
            default:
                // Emptiness is checked before currentScreen() is called. Kinds other than 0 only
                // resume and redraw, and they never pop.
                if (!mainActivity.screenStack.isEmpty()) {
                    BaseKeyHandler currentScreen = mainActivity.currentScreen();
                    if (currentScreen == screen) {
                        screen.onResume();
                        mainActivity.refreshView();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
