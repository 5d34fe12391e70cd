/*
 * An update the background poll found and stored (poll_code, poll_name, poll_notes): the version
 * code to compare with the installed one, its version name and the release notes.
 */
package app.launcher;

public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String notes;

    public UpdateInfo(int versionCode, String versionName, String notes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.notes = notes;
    }
}
