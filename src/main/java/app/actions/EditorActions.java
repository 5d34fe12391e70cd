/*
 * Carries out one option of the message composer's menu, selected by actionId, against the
 * SmsComposer it was built with. Some options hand off to another screen with a callback bound to
 * the composer. Others change the composer's T9Input and its saved settings directly. Every branch
 * pops the top screen before anything else, so follow-up screens open after the menu is gone and
 * setting changes are in place on return to the editor.
 */
package app.actions;

import app.calls.SmsRepository;
import app.launcher.ActionCallback;
import app.launcher.AppPrefs;
import app.launcher.T9Input;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;

/** Menu actions of the message composer, chosen by {@code actionId}. */
public final class EditorActions implements kotlin.jvm.functions.Function0 {
    public final int actionId;
    public final SmsComposer composer;

    public EditorActions(SmsComposer smsComposer, int i) {
        this.actionId = i;
        this.composer = smsComposer;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SmsComposer smsComposer = this.composer;
        switch (this.actionId) {
            case 0:
                smsComposer.host.popScreen();
                smsComposer.sendMessage();
                return unit;
            case 1:
                smsComposer.host.popScreen();
                // The text is read once here and captured by the ActionCallback, so later edits in
                // the composer do not change what the number dialog acts on.
                String text = smsComposer.textState.getText();
                if (kotlin.text.StringsKt.isBlank(text)) {
                    MainActivity.showToast(smsComposer.host, "Сообщение пустое", 0L, 6);
                } else {
                    // The number dialog receives the composer's current address together with the
                    // callback.
                    smsComposer.host.openScreen(new NumberInputDialog(smsComposer.host, smsComposer.address, new ActionCallback(smsComposer, text, 2)));
                }
                return unit;
            case 2:
                smsComposer.host.popScreen();
                smsComposer.host.openScreen(new PhoneListScreen(smsComposer.host, new ConsumerCallback(smsComposer, 2)));
                return unit;
            case 3:
                smsComposer.host.popScreen();
                smsComposer.host.openScreen(new SymbolPicker(smsComposer.host, true, new ConsumerCallback(smsComposer, 3)));
                return unit;
            case 4:
                smsComposer.host.popScreen();
                smsComposer.host.openScreen(new ContactsScreen(smsComposer.host, new ConsumerCallback(smsComposer, 1)));
                return unit;
            case 5:
                smsComposer.host.popScreen();
                T9Input t9Input = smsComposer.textState;
                // When the g0 check fails, the draft is stored for the address and the composer
                // leaves the stack; when it holds, nothing is saved and the composer stays open.
                if (!kotlin.text.StringsKt.isBlank(t9Input.getText())) {
                    SmsRepository.saveDraft(smsComposer.host, smsComposer.address, t9Input.getText());
                    // Set before removeScreen, so the flag is already true when the composer is
                    // removed.
                    smsComposer.sent = true;
                    smsComposer.host.removeScreen(smsComposer);
                    MainActivity.showToast(smsComposer.host, "Сохранено", 0L, 6);
                }
                return unit;
            case 6:
                smsComposer.host.popScreen();
                T9Input t9Input2 = smsComposer.textState;
                // Flips between "ru" and "en"; any value other than "ru", null included, becomes
                // "ru". The new value is saved under "lang" so it persists.
                t9Input2.language = kotlin.jvm.internal.Intrinsics.areEqual(t9Input2.language, "ru") ? "en" : "ru";
                AppPrefs.putString2("lang", t9Input2.language);
                return unit;
            case 7:
                smsComposer.host.popScreen();
                T9Input t9Input3 = smsComposer.textState;
                t9Input3.t9Enabled = !t9Input3.t9Enabled;
                // Stored under "t9" right after the toggle, so the saved flag matches the input's
                // state.
                AppPrefs.putBoolean2("t9", t9Input3.t9Enabled);
                return unit;
            case 8:
                smsComposer.host.popScreen();
                T9Input t9Input4 = smsComposer.textState;
                if (!kotlin.text.StringsKt.isBlank(t9Input4.getText())) {
                    // The current templates and the text go through plus, and the result replaces
                    // the stored template list.
                    AppPrefs.setTemplates((java.util.ArrayList) kotlin.collections.CollectionsKt.plus(AppPrefs.getTemplates(), t9Input4.getText()));
                    MainActivity.showToast(smsComposer.host, "Шаблон сохранён", 0L, 6);
                }
                return unit;
            default:
                smsComposer.host.popScreen();
                T9Input t9Input5 = smsComposer.textState;
                // Resets every piece of input state together: the text and cursor, the composing
                // buffer and its length, the candidates back to kotlin.collections.EmptyList.INSTANCE, the no-match flag, and
                // lastKey to -1. This way no half-typed key sequence survives the clear.
                t9Input5.text.setLength(0);
                t9Input5.cursor = 0;
                t9Input5.composing.setLength(0);
                t9Input5.composingLength = 0;
                t9Input5.candidates = kotlin.collections.EmptyList.INSTANCE;
                t9Input5.noMatch = false;
                t9Input5.lastKey = -1;
                return unit;
        }
    }
}
