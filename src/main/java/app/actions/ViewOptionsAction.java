/*
 * Carries out a PhotoViewer options-menu entry by kind: rotate, start a slide show, or pick the
 * slide pause. Each branch first pops the top screen, so it expects the options menu to sit above
 * the viewer and acts on the viewer revealed underneath.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.SettingsAction;
import kotlin.jvm.functions.Function0;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class ViewOptionsAction implements Function0 {
    public final int kind;
    public final PhotoViewer owner;

    public /* synthetic */ ViewOptionsAction(PhotoViewer photoViewer, int i) {
        this.kind = i;
        this.owner = photoViewer;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        BaseKeyHandler baseKeyHandler = this.owner;
        switch (this.kind) {
            case 0:
                baseKeyHandler.host.popScreen();
                PhotoViewer photoViewer = (PhotoViewer) baseKeyHandler;
                // Steps by 90 and wraps at 360, so 270 becomes 0.
                photoViewer.rotation = (photoViewer.rotation + 90) % 360;
                photoViewer.refresh();
                break;
            case 1:
                baseKeyHandler.host.popScreen();
                PhotoViewer photoViewer2 = (PhotoViewer) baseKeyHandler;
                photoViewer2.slideShow = true;
                // onResume is called again so the viewer runs with the slideShow flag just set.
                photoViewer2.onResume();
                MainActivity.showToast(photoViewer2.host, "Слайд-шоу", 800L, 4);
                break;
            default:
                baseKeyHandler.host.popScreen();
                // The offered pauses, in seconds; the same list is passed to SettingsAction along
                // with the dialog.
                List listOf = CollectionsKt.listOf(new Integer[]{2, 3, 5, 10});
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(listOf, 10));
                Iterator it = listOf.iterator();
                while (it.hasNext()) {
                    arrayList.add(((Number) it.next()).intValue() + " с");
                }
                // The saved pause, 3 by default, picks the initial option; a stored value not in
                // the list, such as 7, falls back to index 0, the 2-second entry.
                int indexOf = listOf.indexOf(AppPrefs.getPrefs().getInt("slide_sec", 3));
                if (indexOf < 0) {
                    indexOf = 0;
                }
                TelephonyMediaUtils.showOptionDialog(baseKeyHandler.host, "\u041F\u0430\u0443\u0437\u0430", arrayList, indexOf, new SettingsAction(6, listOf));
                break;
        }
        return unit;
    }
}
