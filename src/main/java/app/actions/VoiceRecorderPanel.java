/*
 * Voice recorder screen that lists recordings from the app's rec folder and lets the user record,
 * play and manage them. Recording state lives in static fields of TelephonyMediaUtils (recorder,
 * outputFile, lastUpdateMillis). That state outlives this panel, and every method checks recorder
 * for null to tell recording from idle. onAction toggles recording, OK toggles playback of the
 * selected file through player and currentFile, and star opens a per-file options list. onResume
 * rescans the folder and posts refreshTask; onClose and onHide cancel that task along with any
 * playback.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.PlatformCompat;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import kotlin.ranges.RangesKt;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class VoiceRecorderPanel extends ListScreen {
    /**
     * Formats each file's last-modified time as day.month hours:minutes for the list title.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm", new Locale("ru"));
    public final TickRunnable refreshTask;
    /**
     * Non-null only between a successful start in playFile and stopPlayback; currentFile follows
     * it, and the rest of the class tests currentFile for playback.
     */
    public MediaPlayer player;
    public File currentFile;

    public VoiceRecorderPanel(MainActivity host) {
        super(host, "Диктофон");
        this.refreshTask = new TickRunnable(7, this, host);
    }

    @Override
    public final float getHeaderHeight(TextMetrics metrics) {
        // Tall enough for the timer row at 1.3 title sizes, the meter band from 2.0 to 2.6 and the
        // divider at the bottom.
        return metrics.titleTextSize * 3.2F;
    }

    @Override
    public final void drawHeader(Canvas canvas, RectF bounds, TextMetrics metrics) {
        List<?> themes = ThemePalette.themes;
        float textSize = metrics.smallTextSize * 1.6F;
        Paint textPaint = ThemePalette.createTextPaintDefaults(textSize, 0, Paint.Align.CENTER, 2);

        float spacing = metrics.spacing;
        float padding = metrics.padding;
        float titleSize = metrics.titleTextSize;

        MediaRecorder recorder = TelephonyMediaUtils.recorder;
        if (recorder != null) {
            // Elapsed whole seconds since the recording started, measured from the start time
            // stored in onAction.
            long elapsedSeconds = (System.currentTimeMillis() - TelephonyMediaUtils.lastUpdateMillis) / 1000;

            // The dot is drawn in alternating 500 ms windows, so it blinks once per second.
            if (System.currentTimeMillis() / 500 % 2 == 0L) {
                Paint fill = ThemePalette.fillPaint;
                fill.setColor(ThemePalette.textColor);
                canvas.drawCircle(bounds.left + padding * 2, bounds.top + titleSize, spacing * 2.5F, fill);
            }

            canvas.drawText(DateUtils.formatDuration(elapsedSeconds), bounds.centerX(), bounds.top + titleSize * 1.3F, textPaint);

            int amplitude = 0;
            try {
                // A failing amplitude read leaves the meter at zero instead of breaking the draw.
                amplitude = recorder.getMaxAmplitude();
            } catch (Exception ignored) {
            }

            int pixelStep = 16;
            // Amplitude is scaled to 16 cells with a 1.6 gain: 16384 gives 12.8, so 12 cells. Full
            // scale 32767 gives 25, and since only cells below the level are filled, any level of
            // 16 or more lights all of them.
            int visualLevel = (int) ((amplitude / 32767.0F) * (float) pixelStep * 1.6F);
            visualLevel = RangesKt.coerceIn(visualLevel, 0, pixelStep);

            float meterStartX = bounds.left + padding;
            float meterEndX = bounds.right - padding;
            // Each cell gets an equal share of the inner width, with a 1 px gap trimmed from each
            // side.
            float meterWidth = (meterEndX - meterStartX) / (float) pixelStep;
            float meterGap = 1.0F;

            for (int i = 0; i < pixelStep; ++i) {
                boolean shouldFill = i < visualLevel;
                Paint paint = ThemePalette.fillPaint;
                paint.setColor(shouldFill ? ThemePalette.textColor : ThemePalette.accentColor);

                float pixelLeft = meterStartX + i * meterWidth;

                canvas.drawRect(
                        pixelLeft + meterGap,
                        bounds.top + titleSize * 2.0F,
                        pixelLeft + meterWidth - meterGap,
                        bounds.top + titleSize * 2.6F,
                        paint
                );
            }
        } else {
            Paint subPaint = metrics.subPaint;
            subPaint.setTextAlign(Paint.Align.CENTER);

            // When not recording, the hint depends on playback, because currentFile is set only
            // while a file plays.
            String hint = (currentFile != null)
                    ? "Воспроизведение…  ОК — стоп"
                    : "ОК — слушать,  * — действия";

            SceneRenderer.drawText(
                    canvas,
                    hint,
                    bounds.centerX(),
                    bounds.top + titleSize * 1.2F,
                    subPaint
            );

            SceneRenderer.drawText(
                    canvas,
                    "Левая софт — новая запись",
                    bounds.centerX(),
                    bounds.top + titleSize * 1.9F,
                    subPaint
            );

            subPaint.setTextAlign(Paint.Align.LEFT);
        }

        // The divider is drawn in both states, half a spacing thick, just above the bottom edge.
        Paint linePaint = ThemePalette.fillPaint;
        linePaint.setColor(ThemePalette.accentColor);

        float lineStartX = bounds.left + padding;
        float lineEndX = bounds.right - padding;
        float lineTop = bounds.bottom - spacing * 1.5F;
        float lineBottom = bounds.bottom - spacing;

        canvas.drawRect(lineStartX, lineTop, lineEndX, lineBottom, linePaint);
    }

    @Override
    public final void onClose() {
        host.handler.removeCallbacks(refreshTask);
        // Closing the screen stops any playback, so no file keeps playing after it.
        stopPlayback();
    }

    @Override
    public final void onHide() {
        host.handler.removeCallbacks(refreshTask);
        stopPlayback();
    }

    @Override
    public final boolean onKey(KeyCode code, boolean longPress) {
        ListItem selected = getSelectedItem();
        Object payload = (selected != null) ? selected.payload : null;
        // Only items whose payload is a File, as built in onResume, enable play and options.
        File recordingFile = (payload instanceof File) ? (File) payload : null;

        // Воспроизведение / пауза
        if (code == KeyCode.OK && !longPress && TelephonyMediaUtils.recorder == null) {
            // This branch runs only when no recording is in progress. If a file is playing, OK
            // stops it; otherwise it plays the selected recording. The key is consumed even when
            // there is nothing to do.
            if (currentFile != null) {
                stopPlayback();
                refresh();
            } else if (recordingFile != null) {
                playFile(recordingFile);
            }
            return true;
        }

        // Доп. действия
        if (code == KeyCode.STAR && !longPress && recordingFile != null &&
            TelephonyMediaUtils.recorder == null) {

            // Both options wrap the same file in DeleteRecordAction, told apart by the last
            // argument: 0 for the listen entry and 1 for the delete entry.
            DeleteRecordAction listenAction = new DeleteRecordAction(this, recordingFile, 0);
            OptionItem listenItem = new OptionItem("Слушать", null, null, null, listenAction, 14);

            DeleteRecordAction deleteAction = new DeleteRecordAction(this, recordingFile, 1);

            List<OptionItem> items = CollectionsKt.listOf(new OptionItem[]{
                    listenItem,
                    new OptionItem("Удалить", null, null, null, deleteAction, 14)
            });

            OptionList optionList = new OptionList(host, "Запись", items, false, 8);
            host.openScreen(optionList);
            return true;
        }

        // Keys not handled above, including OK while recording, go to the list's default handling.
        return super.onKey(code, longPress);
    }

    @Override
    public final void onResume() {
        host.handler.removeCallbacks(refreshTask);
        // Removing before posting keeps a single refreshTask queued however often onResume runs.
        host.handler.post(refreshTask);

        File recDir = new File(host.getFilesDir(), "rec");
        // mkdirs makes sure the folder exists; listFiles returns null on failure, which is treated
        // as no files.
        recDir.mkdirs();

        File[] files = recDir.listFiles();
        if (files == null) {
            files = new File[0];
        }

        Iterable<File> sortedFiles = ArraysKt.sortedWith(files, new SortOrder(3));

        List<ListItem> menuItems = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(sortedFiles, 10)
        );

        for (File file : sortedFiles) {
            long durationSeconds = 0L;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                // The duration is read in milliseconds; an unreadable file or a missing value leaves
                // 0 seconds.
                String durationMetadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                long durationMs = (durationMetadata != null) ? Long.parseLong(durationMetadata) : 0L;
                retriever.release();
                durationSeconds = durationMs / 1000L;
            } catch (Exception ignored) {
                try {
                    retriever.release();
                } catch (Exception ignoredRelease) {
                }
            }

            String date = dateFormat.format(new Date(file.lastModified()));
            // Size uses integer division, so 2560 bytes shows 2 КБ and anything under 1024 bytes
            // shows 0 КБ.
            String info = DateUtils.formatDuration(durationSeconds) + "  " + (file.length() / 1024L) + " КБ";

            // The File is stored as the payload that onKey reads back for the selected item.
            menuItems.add(new ListItem(
                    date,
                    info,
                    null, null, null,
                    false, false,
                    file,
                    false, 0, null,
                    1916
            ));
        }

        setItems(menuItems);
    }

    @Override
    public final String getEmptyText() {
        return "Записей нет";
    }

    @Override
    public final String getOkLabel() {
        // Non-null only while a file is playing.
        return (currentFile != null) ? "Пауза" : null;
    }

    @Override
    public final String getActionLabel() {
        // These labels mirror what onAction will do next: stop a running recording or start a new
        // one.
        return (TelephonyMediaUtils.recorder != null) ? "Стоп" : "Записать";
    }

    @Override
    public final String getHeaderTitle() {
        return (TelephonyMediaUtils.recorder != null) ? "Запись…" : "Диктофон";
    }

    @Override
    public final void onAction() {
        MediaRecorder recorder = TelephonyMediaUtils.recorder;

        if (recorder != null) {
            // Остановка записи
            boolean saved = true;
            try {
                // If stop throws, the recording is treated as unusable and its file is deleted;
                // release and the rest of the cleanup still run.
                recorder.stop();
            } catch (Exception ignored) {
                saved = false;
                File outputFile = TelephonyMediaUtils.outputFile;
                if (outputFile != null) {
                    outputFile.delete();
                }
            }

            try {
                MediaRecorder r = TelephonyMediaUtils.recorder;
                if (r != null) r.release();
            } catch (Exception ignored) {
            }

            // Clearing the shared recorder is what switches every recorder check back to the idle
            // state.
            TelephonyMediaUtils.recorder = null;
            host.getView().setKeepScreenOn(false);

            if (saved) {
                MainActivity.showToast(host, "Запись сохранена", 900L, 4);
            } else {
                MainActivity.showToast(host, "Запись не сохранена", 0L, 6);
            }
            // Rescans the folder so the new file appears in the list.
            onResume(); // UI refresh
            return;
        }

        // Иначе — начать новую запись
        stopPlayback();

        File recDir = new File(host.getFilesDir(), "rec");
        recDir.mkdirs();

        String fileName = "rec_" + System.currentTimeMillis() + ".m4a";
        File newFile = new File(recDir, fileName);

        MediaRecorder newRecorder = null;
        try {
            // From API level 31 the recorder comes from PlatformCompat.createMediaRecorder with
            // the activity; older levels use the no-argument constructor.
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                newRecorder = PlatformCompat.createMediaRecorder(host);
            } else {
                newRecorder = new MediaRecorder();
            }

            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            newRecorder.setAudioEncodingBitRate(64000);
            newRecorder.setAudioSamplingRate(22050);
            newRecorder.setOutputFile(newFile.getAbsolutePath());
            newRecorder.prepare();
            newRecorder.start();

            // Shared state is set only after start succeeds, so a failed setup never leaves a
            // recorder marked as running.
            TelephonyMediaUtils.recorder = newRecorder;
            TelephonyMediaUtils.outputFile = newFile;
            TelephonyMediaUtils.lastUpdateMillis = System.currentTimeMillis();

            // Keeps the screen on while recording; it is switched off again when recording stops.
            host.getView().setKeepScreenOn(true);
        } catch (Exception e) {
            if (newRecorder != null) newRecorder.release();
            // The file created for this attempt is removed so a failed start leaves no entry in
            // the list.
            newFile.delete();
            MainActivity.showToast(host,
                    "Не удалось начать запись (нет доступа к микрофону?)",
                    0L, 6);
        }

        // Redraws so the labels and header reflect the new state.
        refresh();
    }
    public final void playFile(File file) {
        // Only one player exists at a time: any previous one is stopped and released first.
        stopPlayback();

        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(file.getAbsolutePath());
            mp.prepare();
            mp.start();

            // SceneRenderer.mediaActive is true while this panel plays a file and is reset in
            // stopPlayback.
            SceneRenderer.mediaActive = true;
            mp.setOnCompletionListener(new PlaybackCompletionListener(this, 0));

            // player and currentFile are assigned only after playback has started, so after a
            // failure the panel stays idle.
            player = mp;
            currentFile = file;
        } catch (Exception e) {
            if (mp != null) mp.release();
            MainActivity.showToast(host, "Не удалось воспроизвести", 0L, 6);
        }
    }

    public final void stopPlayback() {
        // stop and release each sit in their own try, so release still happens when stop throws;
        // with no player the method just clears the fields.
        try {
            if (player != null) player.stop();
        } catch (Exception ignored) {
        }

        try {
            if (player != null) player.release();
        } catch (Exception ignored) {
        }

        player = null;
        currentFile = null;
        SceneRenderer.mediaActive = false;
    }
}
