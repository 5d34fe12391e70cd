/*
 * Reports the outcome of a send or request to the screen that started it, chosen by kind. The
 * target must be a MessagesScreen for kind 0, an SmsComposer for kind 1 and a LicenseScreen
 * otherwise, or the cast throws.
 */
package app.actions;

import app.launcher.BaseKeyHandler;

import com.belnovio.launcher.MainActivity;

public final class ToastRunnable implements Runnable {
    private final int kind;
    private final BaseKeyHandler target;
    private final boolean success;

    public ToastRunnable(BaseKeyHandler target, boolean success, int kind) {
        this.kind = kind;
        this.target = target;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MessagesScreen messages = (MessagesScreen) target;
                // Kind 0 reloads the messages screen itself after the toast.
                MainActivity.showToast(messages.host, success ? "Отправлено" : "Не отправлено", 0L, 6);
                messages.onResume();
                break;
            case 1:
                SmsComposer composer = (SmsComposer) target;
                String text = success ? "Сообщение отправлено" : "Сообщение не отправлено";
                MainActivity.showToast(composer.host, text, 0L, 6);

                // The composer may no longer be on top, so only a MessagesScreen that is currently
                // shown gets refreshed.
                BaseKeyHandler current = composer.host.currentScreen();
                MessagesScreen messagesScreen = current instanceof MessagesScreen ? (MessagesScreen) current : null;
                if (messagesScreen != null) {
                    messagesScreen.onResume();
                }
                break;
            default:
                LicenseScreen licenseScreen = (LicenseScreen) target;
                licenseScreen.checking = false;
                licenseScreen.onResume();
                // The license result is shown with a 2500L duration argument instead of the 0L
                // used for send results.
                String infoMsg = success ? "Запрос отправлен. Проверьте связь позже" : "Нет связи с сервером";
                MainActivity.showToast(licenseScreen.host, infoMsg, 2500L, 4);
                break;
        }
    }
}
