/*
 * Deletes a recording in two steps. Mode 0 replaces the top screen with a yes/no prompt, and mode
 * 1 deletes the file, shows a toast with the result and reloads the records menu through onResume.
 */
package app.actions;

import java.io.File;

import com.belnovio.launcher.MainActivity;

import app.launcher.YesNoPrompt;

public final class DeleteRecordingAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final RecordsMenu screen;
    public final File file;
    public DeleteRecordingAction(RecordsMenu screen, File file, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.file = file;
    }

    @Override
    public final Object invoke() {
        RecordsMenu menu;
        switch (mode) {
            case 0:
                menu = this.screen;
                menu.host.popScreen();
                // The prompt's confirm action is a new mode-1 instance for the same file, so
                // nothing is deleted until the user confirms.
                YesNoPrompt yesNoElement = new YesNoPrompt(menu.host, "Удалить запись?", new DeleteRecordingAction(menu, this.file, 1));
                menu.host.openScreen(yesNoElement);
                break;
            default:
            {
                menu = this.screen;
                // File.delete reports failure as false rather than throwing, and that result picks
                // the toast text.
                MainActivity.showToast(menu.host, this.file.delete() ? "Удалено" : "Не удалось удалить", 0L, 6);
                menu.onResume();
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
