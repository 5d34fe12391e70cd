/*
 * Picks one tune from a list of (name, RTTTL) pairs. Moving the selection plays the tune as a
 * preview: as an alarm when alarm is set, as a ringtone when ring is set, else as an SMS signal.
 * Choosing a row stops the preview, closes the list and hands its index to onPick; leaving the
 * list stops the preview. The last argument is the original's default-argument mask (16 alarm,
 * 32 ring); the callers already pass false for each flag it defaults.
 */
package app.actions;

import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.StringPair;
import app.launcher.TonePlayer;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class TunePickerPage extends OptionList {
    public final List<StringPair> tunes;
    public final boolean alarm;
    public final boolean ring;
    public final Function1 onPick;

    public TunePickerPage(MainActivity host, String title, List<StringPair> tunes, int selected, boolean alarm, boolean ring, Function1 onPick, int mask) {
        super(host, title, rows(tunes), false);
        this.tunes = tunes;
        this.alarm = alarm;
        this.ring = ring;
        this.onPick = onPick;
        this.selectedIndex = Math.max(0, Math.min(selected, tunes.size() - 1));
    }

    private static List<OptionItem> rows(List<StringPair> tunes) {
        ArrayList<OptionItem> list = new ArrayList<>(tunes.size());
        for (StringPair tune : tunes) {
            list.add(new OptionItem(tune.first, null, null, null, null, 0));
        }
        return list;
    }

    private void preview() {
        if (selectedIndex < 0 || selectedIndex >= tunes.size()) {
            return;
        }
        TonePlayer.playMelody(tunes.get(selectedIndex).second, false, alarm, 0.6f, ring, false, 0);
    }

    @Override
    public boolean onKey(KeyCode code, boolean longPress) {
        int before = selectedIndex;
        boolean handled = super.onKey(code, longPress);
        if (selectedIndex != before) {
            preview();
        }
        return handled;
    }

    @Override
    public void onItemClicked(OptionItem item) {
        int index = selectedIndex;
        TonePlayer.INSTANCE.stopTrack();
        host.popScreen();
        onPick.invoke(index);
    }

    @Override
    public void onClose() {
        TonePlayer.INSTANCE.stopTrack();
    }

    @Override
    public void onHide() {
        TonePlayer.INSTANCE.stopTrack();
    }
}
