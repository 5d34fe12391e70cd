/*
 * Consent prompt built on ScrollingTextElement, showing an agree subtitle and a "no" back label.
 * Whichever of onAction or onBack runs records the answer through
 * ReportManager.setReportConsent and then pops the screen.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.launcher.KeyCode;
import app.launcher.ReportManager;
import app.launcher.ScrollingTextElement;

import java.util.List;

public final class ConfirmDialog extends ScrollingTextElement {
    public ConfirmDialog(MainActivity mainActivity, String title, String text, boolean flag) {
        super(mainActivity, title, text, flag);
    }

    @Override
    public String getActionLabel() {
        return "Согласен";
    }

    @Override
    public String getBackLabel() {
        return "Нет";
    }

    @Override 
    public boolean onKey(KeyCode keyCode, boolean isLong) {
        // END and CLEAR are consumed here; every other key goes to ScrollingTextElement.
        if (keyCode == KeyCode.END || keyCode == KeyCode.CLEAR) {
            return true;
        }
        return super.onKey(keyCode, isLong);
    }

    @Override 
    public void onAction() {
        List ignoredLogTags = ReportManager.ignoredLogTags;
        // onAction records consent as TRUE, the opposite of onBack, and both pop this screen
        // after recording.
        ReportManager.setReportConsent(Boolean.TRUE);
        this.host.popScreen();
    }

    @Override 
    public void onBack() {
        List ignoredLogTags = ReportManager.ignoredLogTags;
        ReportManager.setReportConsent(Boolean.FALSE);
        this.host.popScreen();
    }
}
