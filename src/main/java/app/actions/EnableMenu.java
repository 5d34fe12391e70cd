/*
 * A menu for one ringer profile, titled with the label at the given index of
 * RingerProfiles.PROFILES. Every resume rebuilds a single Включить item whose action is
 * DeferredAction(11, this).
 */
package app.actions;

import app.launcher.DeferredAction;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.RingerProfile;
import app.launcher.RingerProfiles;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.CollectionsKt;

public final class EnableMenu extends OptionList {
    public final int index;

    public EnableMenu(MainActivity host, int i) {
        super(host, ((RingerProfile) RingerProfiles.PROFILES.get(i)).label, null, false, 12);
        this.index = i;
    }

    @Override // app.launcher.OptionList
    public final void onResume() {
        setItems(CollectionsKt.listOf(new OptionItem("Включить", null, null, null, new DeferredAction(11, this), 14)));
    }
}
