/*
 * Checks for a newer launcher build, shows the result, and downloads and installs it on request.
 * The state field drives everything: draw picks the text, getActionLabel labels the action, and
 * onKey, getBackLabel and onBack lock the screen while DOWNLOADING or INSTALLING. The check
 * runs on a thread started with ActionRunnable(11) and the download with ResultTask(9). runOnUi
 * posts follow-up work to the host handler, and setError turns exceptions into readable text.
 */
package app.actions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import app.ResultTask;
import app.Strings;
import app.launcher.ActionRunnable;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.SourceInfo;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public final class UpdateScreen extends BaseKeyHandler {
    /**
     * Changed by onAction and setError here, and read by every drawing and key method.
     */
    public UpdateState state;
    public SourceInfo updateInfo;
    /**
     * Download percent from 0 to 100 for the progress bar. It starts at -1, and the filled part
     * and percent label are drawn only when it is 0 or more.
     */
    public int progress;
    public final boolean autoCheck;
    public String statusText;
    /**
     * Volatile, so a value written on one thread is seen by the background threads. It is true
     * from construction and cleared in onClose.
     */
    public volatile boolean running;
    public UpdateScreen(MainActivity activity, boolean autoCheck) {
        super(activity);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "host");
        this.autoCheck = autoCheck;
        this.state = UpdateState.CHECKING;
        this.progress = -1;
        this.statusText = "";
        this.running = true;
        this.state = UpdateState.CHECKING;
        // The CHECKING text is drawn before the check thread starts, so the screen is never blank
        // while waiting.
        refresh();
        // Building the screen starts the check at once. No key press is needed.
        new Thread(new ActionRunnable(11, this)).start();
    }

    @Override
    public void draw(Canvas canvas, RectF r, TextMetrics m) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "area");
        Context context = this.host;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        String versionName;
        try {
            // The installed version is read again on every draw. NameNotFoundException is rethrown
            // unchecked through sneakyThrow.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw sneakyThrow(e);
        }
        if (versionName == null) {
            versionName = "?";
        }
        String text;
        switch (this.state) {
            case CHECKING:
                text = "Проверка…\n\nСейчас: " + versionName;
                break;
            case FOUND: {
                SourceInfo info = this.updateInfo;
                String newVersion = info != null ? info.title : null;
                String notes = "";
                // Release notes, when present, are set off by a blank line below the version
                // lines.
                if (info != null && !kotlin.text.StringsKt.isBlank(info.label)) {
                    notes = "\n\n".concat(info.label);
                }
                text = "Доступна версия " + newVersion + "\nСейчас: " + versionName + notes;
                break;
            }
            case LATEST:
                text = "Установлена последняя версия\n\n".concat(versionName);
                break;
            case ERROR:
                text = Strings.concat("Не удалось:\n", this.statusText);
                break;
            case DOWNLOADING: {
                SourceInfo info = this.updateInfo;
                text = "Загрузка " + (info != null ? info.title : null) + "…";
                break;
            }
            case INSTALLING:
                text = "Установка…\n\nЛаунчер перезапустится сам";
                break;
            default:
                // Reached only by a state not listed above.
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // Text is split on newlines and each piece is wrapped to the characters that fit the width
        // minus padding on both sides. An empty piece is added without wrapping, so blank
        // separator lines stay in place.
        Iterable<String> parts = kotlin.text.StringsKt.split(text, new char[]{'\n'}, false, 0);
        ArrayList<String> wrapped = new ArrayList<>();
        for (String part : parts) {
            wrapped.addAll(part.length() == 0 ? kotlin.collections.CollectionsKt.listOf("") : SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(r.width() - m.padding * 2, m.textPaint), part));
        }
        // Lines are one title height apart, and drawing stops when a baseline passes bottom minus
        // one line. With top 0, bottom 400 and size 40, baselines 40 through 360 are drawn, nine
        // lines.
        float y = r.top + m.titleTextSize;
        for (String line : wrapped) {
            if (y > r.bottom - m.titleTextSize) {
                break;
            }
            canvas.drawText(line, r.left + m.padding, y, m.textPaint);
            y += m.titleTextSize;
        }
        // The bar sits half a line below the text and is one line tall, with the accent color as
        // its background. The filled width is in proportion to progress: a 200-pixel bar at 35
        // fills 70 pixels.
        if (this.state == UpdateState.DOWNLOADING) {
            float barY = y + m.titleTextSize * 0.5f;
            float barX = r.left + m.padding;
            float barX2 = r.right - m.padding;
            Paint fill = ThemePalette.fillPaint;
            fill.setColor(ThemePalette.accentColor);
            canvas.drawRect(barX, barY, barX2, barY + m.titleTextSize, fill);
            if (this.progress >= 0) {
                fill.setColor(ThemePalette.textColor);
                canvas.drawRect(barX, barY, barX + (((barX2 - barX) * this.progress) / 100f), barY + m.titleTextSize, fill);
                // textPaint is shared with the body text, so its alignment is set back to LEFT
                // right after the centered percent label.
                m.textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(this.progress + "%", r.centerX(), barY + m.titleTextSize * 2.2f, m.textPaint);
                m.textPaint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    @Override
    public String getActionLabel() {
        // An action label appears only in FOUND and ERROR, the two states onAction acts
        // on.
        switch (this.state) {
            case CHECKING:
                return null;
            case FOUND:
                return "Обновить";
            case LATEST:
                return null;
            case ERROR:
                return "Повторить";
            case DOWNLOADING:
                return null;
            case INSTALLING:
                return null;
            default:
                return null;
        }
    }

    @Override
    public String getHeaderTitle() {
        return "Обновление";
    }

    @Override
    public String getBackLabel() {
        // No back label while downloading or installing, matching onKey and onBack, which
        // refuse to leave in those states.
        switch (this.state) {
            case DOWNLOADING:
            case INSTALLING:
                return null;
            default:
                return "Назад";
        }
    }

    @Override
    public void onClose() {
        this.running = false;
    }

    @Override
    public boolean onKey(KeyCode code, boolean isDown) {
        // Every key is swallowed during download and install, so the user cannot leave mid-update.
        switch (this.state) {
            case DOWNLOADING:
            case INSTALLING:
                return true;
            default:
                return super.onKey(code, isDown);
        }
    }

    @Override
    public void onAction() {
        // In ERROR the check is restarted on a new thread. In FOUND the download starts
        // with progress 0, so the empty bar shows at once, but only if updateInfo is set. Any
        // other state does nothing.
        switch (this.state) {
            case ERROR: {
                this.state = UpdateState.CHECKING;
                refresh();
                new Thread(new ActionRunnable(11, this)).start();
                return;
            }
            case FOUND: {
                SourceInfo info = this.updateInfo;
                if (info == null) return;
                this.state = UpdateState.DOWNLOADING;
                this.progress = 0;
                refresh();
                new Thread(new ResultTask(this, info, 9)).start();
                return;
            }
            default:
                break;
        }
    }

    @Override
    public void onBack() {
        // Dismissal is ignored while downloading or installing; otherwise the top screen is
        // popped.
        switch (this.state) {
            case DOWNLOADING:
            case INSTALLING: {
                return;
            }
            default:
                break;
        }
        this.host.popScreen();
    }

    public final void setError(Exception error) {
        this.state = UpdateState.ERROR;
        String message = error.getMessage();
        // Known network and parse failures get fixed messages: unknown host, socket timeout, and a
        // damaged update.json. Anything else shows its message, or its class name when the message
        // is null. It does not refresh the screen.
        this.statusText = error instanceof UnknownHostException ? "Нет интернета или неверный адрес" : (error instanceof SocketTimeoutException ? "Сервер не отвечает" : (error instanceof JSONException ? "Файл update.json испорчен" : (message == null ? error.getClass().getSimpleName() : message)));
    }

    public final void runOnUi(kotlin.jvm.functions.Function0 task) {
        // Wraps the task in ResultTask(11) and posts it to the host handler.
        this.host.handler.post(new ResultTask(this, task, 11));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
