/*
 * Handles two results for a SettingsPage. Kind 0 takes a typed name and closes the input screen,
 * and it starts a background TaskRunnable search unless StringsKt.isBlank holds for the name. The other
 * kind stores the chosen option under "wx_phone", zeroes the last fetch time, asks for location
 * permission when needed, and then calls update and refreshes the owner page.
 */
package app.actions;

import android.content.Context;

import com.belnovio.launcher.MainActivity;

import app.TaskRunnable;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;

public final class SearchAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final SettingsPage owner;

    public SearchAction(SettingsPage ownerPage, int kind) {
        this.kind = kind;
        this.owner = ownerPage;
    }

    @Override 
    public Object invoke(Object value) {
        switch (kind) {
            case 0:
                String nameToSearch = (String) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(nameToSearch, "name");
                BaseKeyHandler page = this.owner;
                page.host.popScreen();
                if (!kotlin.text.StringsKt.isBlank(nameToSearch)) {
                    MainActivity activity = page.host;
                    // The 20-second toast covers the time the search thread runs with the
                    // application context.
                    MainActivity.showToast(activity, "Поиск\u2026", 20000L, 4);
                    Context applicationContext = activity.getApplicationContext();
                    new Thread(new TaskRunnable(applicationContext, nameToSearch, page, 10)).start();
                }
                return kotlin.Unit.INSTANCE;
            default:
                int choice = ((Integer) value).intValue();
                AppController appController = AppController.INSTANCE;
                // Choice 0 stores true and any other index stores false.
                AppPrefs.getPrefs().edit().putBoolean("wx_phone", choice == 0).apply();
                
                AppController.setLastFetch(0L);
                if (AppController.usesLocation()) {
                    TelephonyMediaUtils.requestLocationPermission(this.owner.host);
                }
                // MenuAction(owner, 2) is passed to update as its callback, and onResume redraws
                // the page right after the call.
                appController.update(this.owner.host, new MenuAction(this.owner, 2));
                this.owner.onResume();
                return kotlin.Unit.INSTANCE;
        }
    }
}
