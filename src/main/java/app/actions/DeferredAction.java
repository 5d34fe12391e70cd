/*
 * Runnable that hands a stored Result to LicenseScreen.onResult when run. Both mode branches do
 * the same thing, so mode does not change the outcome.
 */
package app.actions;

import app.launcher.Result;

public final class DeferredAction implements Runnable {
    public final int mode;
    public final LicenseScreen owner;
    public final Result action;

    public DeferredAction(LicenseScreen licenseScreen, Result result, int mode) {
        this.mode = mode;
        this.owner = licenseScreen;
        this.action = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.onResult(action);
                return;
            default:
                owner.onResult(action);
                return;
        }
    }
}
