/*
 * Opens a text entry titled "Шаблон" prefilled with a template's text, after the host pops its menu.
 * The entered result goes to a PrefSaveAction built with the same position, which ties the edit to
 * that slot.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TemplateTask implements Function0 {
    public final PhoneListScreen owner;
    public final String text;
    public final int position;

    public TemplateTask(PhoneListScreen owner, String text, int position) {
        this.owner = owner;
        this.text = text;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        PhoneListScreen pls = this.owner;
        pls.host.popScreen();
        int pos = this.position;
        PrefSaveAction listener = new PrefSaveAction(pls, pos);
        MainActivity mainActivity2 = pls.host;
        String text = this.text;
        mainActivity2.openScreen(new TextEntryPanel(mainActivity2, "Шаблон", text, false, false, null, listener, 56));
        return Unit.INSTANCE;
    }
}
