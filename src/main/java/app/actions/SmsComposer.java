/*
 * A text-entry panel for writing one SMS, which may already have a recipient. The CALL key and the
 * options menu lead to sendMessage and deliver, which pass the text to SmsSender and remove the
 * panel. The END key instead stores the text as a draft. The sent flag is shared by both paths, so
 * once the text has been sent or saved, END stops saving it again.
 */
package app.actions;

import app.calls.SmsRepository;
import app.calls.SmsSender;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.T9Input;
import com.belnovio.launcher.MainActivity;
import java.util.ArrayList;
import java.util.List;
import kotlin.text.StringsKt;

public final class SmsComposer extends TextEntryPanel {
    /**
     * Set by deliver and by the END draft save. Once it is true, END falls through to the base
     * handler.
     */
    public boolean sent;
    /**
     * An empty string means there is no recipient. That hides the arrow hint, disables
     * CALL-to-send and drops the first send entry from the menu.
     */
    public final String address;

    public SmsComposer(MainActivity host, String draft, String address) {
        super(host, null, draft, /*deleteToNothing*/ false, /*showDirectionInHint*/ true, "Опции", null, 72);
        this.address = address;
    }

    @Override
    public final String getHeaderTitle() {
        // The recipient is shown as resolved by PhoneUtils.getContactName, after an arrow.
        return address.length() > 0
                ? "→ ".concat(PhoneUtils.getContactName(host, address)) : null;
    }

    @Override
    public final boolean onKey(KeyCode keyCode, boolean isLongPress) {
        T9Input t9 = textState;
        // A short CALL press sends only when there is a recipient. commitComposing runs first, so
        // sendMessage reads the text after composing has ended.
        if (keyCode == KeyCode.CALL && !isLongPress && address.length() > 0) {
            t9.commitComposing();
            sendMessage();
            return true;
        }
        // END — сохранить черновик
        if (keyCode == KeyCode.END && !StringsKt.isBlank(t9.getText()) && !sent) {
            final String dialogText = t9.getText();
            SmsRepository.saveDraft(host, address, dialogText);
            sent = true;
            host.resetToIdle();
            MainActivity.showToast(host, "Сохранено в черновики", 1200L, 4);
            return true;
        }
        return super.onKey(keyCode, isLongPress);
    }

    @Override
    public final void onAction() {
        T9Input t9 = textState;
        t9.commitComposing();
        // The options are rebuilt on each call, so the language and T9 entries name the state they
        // switch to. Each entry carries a EditorActions whose index, from 0 to 9, selects the
        // action.
        List<OptionItem> items = new ArrayList<>();
        String address = this.address;
        if (address.length() > 0) {
            String contactName = PhoneUtils.getContactName(host, address);
            items.add(new OptionItem("Отправить", contactName, null, null
                    , new EditorActions(this, 0), 12));
        }
        items.add(new OptionItem(
                address.length() > 0 ? "Отправить другому" : "Отправить", null, null, null
                , new EditorActions(this, 1), 14));
        items.add(new OptionItem("Вставить шаблон", null, null, null
                , new EditorActions(this, 2), 14));
        items.add(new OptionItem("Смайлики", "также * затем #", null, null
                , new EditorActions(this, 3), 12));
        items.add(new OptionItem("Вставить номер", null, null, null
                , new EditorActions(this, 4), 14));
        items.add(new OptionItem("Сохранить в черновики", null, null, null
                , new EditorActions(this, 5), 14));
        String langLabel = "ru".equals(t9.language) ? "Язык: English" : "Язык: Русский";
        items.add(new OptionItem(langLabel, null, null, null
                , new EditorActions(this, 6), 14));
        items.add(new OptionItem(t9.t9Enabled ? "Словарь T9: выкл." : "Словарь T9: вкл.", null, null, null
                , new EditorActions(this, 7), 14));
        items.add(new OptionItem("Сохранить как шаблон", null, null, null
                , new EditorActions(this, 8), 14));
        items.add(new OptionItem("Очистить текст", null, null, null
                , new EditorActions(this, 9), 14));
        host.openScreen(new OptionList(host, "Опции", items, false, 8));
    }

    /**
     * Text that is empty or only whitespace stops here with a toast, and the panel stays open.
     */
    public final void sendMessage() {
        String message = textState.getText();
        if (StringsKt.isBlank(message)) {
            MainActivity.showToast(host, "Сообщение пустое", 0L, 6);
            return;
        }
        deliver(address, message, false);
    }

    /**
     * closeFirst closes the screen on top before this panel is removed. The listener is installed
     * before sendText, so the result of this send reaches a SendResultListener for this panel.
     */
    public final void deliver(String dest, String message, boolean closeFirst) {
        sent = true;
        MainActivity host = this.host;
        if (closeFirst) {
            host.popScreen();
        }
        host.removeScreen(this);
        SmsSender.listener = new ConsumerCallback(this, 0);
        if (SmsSender.sendText(host, dest, message))
            MainActivity.showToast(host, "Отправка сообщения…", 30000L, 4);
        else
            MainActivity.showToast(host, "Не удалось отправить", 0L, 6);
        // An open conversation is refreshed so the new message shows up.
        BaseKeyHandler current = host.currentScreen();
        MessagesScreen conversation = current instanceof MessagesScreen ? (MessagesScreen) current : null;
        if (conversation != null) {
            conversation.onResume();
        }
    }
}
