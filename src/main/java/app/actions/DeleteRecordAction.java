/*
 * Deferred action for one voice recording file, where mode 0 plays it, mode 1 asks for
 * confirmation and mode 2 deletes it. Mode 1 builds a mode-2 instance as the prompt's confirm
 * callback, so the file is deleted only after the prompt is accepted.
 */
package app.actions;

import app.launcher.YesNoPrompt;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.File;

public final class DeleteRecordAction implements Function0 {
    public final int mode;
    public final VoiceRecorderPanel owner;
    public final File file;

    public DeleteRecordAction(VoiceRecorderPanel panel, File file, int mode) {
        this.mode = mode;
        this.owner = panel;
        this.file = file;
    }
    public DeleteRecordAction(File file, VoiceRecorderPanel owner) {
        this.mode = 2;
        this.file = file;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                VoiceRecorderPanel panel = this.owner;
                // Pops the current screen before acting, so playback and the prompt run from the
                // recorder panel.
                panel.host.popScreen();
                panel.playFile(this.file);
                return Unit.INSTANCE;
            }
            case 1: {
                VoiceRecorderPanel panel = this.owner;
                panel.host.popScreen();
                File file = this.file;
                DeleteRecordAction onConfirm = new DeleteRecordAction(file, panel);
                MainActivity activity = panel.host;
                activity.openScreen(new YesNoPrompt(activity, "Удалить запись?", onConfirm));
                return Unit.INSTANCE;
            }
        }
        // The result of delete is not checked, and onResume reloads the panel either way.
        this.file.delete();
        this.owner.onResume();
        return Unit.INSTANCE;
    }
}
