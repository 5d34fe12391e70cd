/*
 * A callback run from an ActionMenu; both kinds read settings through AppPrefs. The toggle kind
 * redraws the owner afterwards so that its label shows the new value.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.SettingsAction;
import com.belnovio.launcher.MainActivity;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Kind 0 opens the auto-lock choice; the other kind flips "lock_screen_off".
public final class AutoLockToggle implements Function0 {
    public final int kind;
    public final ActionMenu owner;

    public AutoLockToggle(ActionMenu owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                ActionMenu owner = this.owner;
                MainActivity host = owner.host;
                Integer current = AppPrefs.getAutolock();
                // target holds the step values and data holds the matching labels in the same
                // order. indexOf gives -1 when the stored value is not one of the steps.
                List<Integer> steps = (List<Integer>) owner.getTarget();
                int index = steps.indexOf(current);
                SettingsAction onSelected = new SettingsAction(9, owner);
                TelephonyMediaUtils.showOptionDialog(host, "Автоблокировка", (List) owner.getData(), index, onSelected);
                return Unit.INSTANCE;
            default:
                // Because the default is true, an unset flag becomes false on the first toggle.
                AppPrefs.putBoolean2("lock_screen_off", !AppPrefs.getBoolean2("lock_screen_off", true));
                this.owner.onResume();
                return Unit.INSTANCE;
        }
    }
}
