/*
 * Draws and drives an equalizer screen: one column per band, an optional bass column, a preset
 * line on top and a reset hint below. The constructor gets an EqualizerState from
 * AudioEffects.initEffects; when it is null, every method falls back to an unavailable message or
 * to the base handler. draw reads the band levels and the stored music_bass value on each call.
 * onKey moves selectedBand or writes levels, bass or preset through AudioEffects and preferences,
 * then calls refresh so the next draw shows the change.
 */
package app.actions;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.audiofx.Equalizer;

import app.launcher.AppPrefs;
import app.launcher.AudioEffects;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.EqualizerState;
import app.launcher.SceneRenderer;
import app.launcher.SettingsAction;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import com.belnovio.launcher.MainActivity;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.List;
import java.util.Locale;

public final class EqualizerItem extends BaseKeyHandler {
    /**
     * Null when effects could not be set up. bandCount columns, plus a bass column when hasBass is
     * set; each band is labelled by its frequency.
     */
    public final EqualizerState state;
    /**
     * Index of the highlighted column, where indices from bandCount upward address the bass column;
     * it starts at 0 and onKey changes it only by wrapping within the column count.
     */
    public int selectedBand;

    public EqualizerItem(MainActivity host) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
        Equalizer equalizer2 = AudioEffects.equalizer;
        this.state = AudioEffects.initEffects(host);
    }

    @Override
    public final String getOkLabel() {
        // The title names the action a toggle would perform, so an enabled equalizer shows the
        // label for turning it off.
        if (state == null) {
            return null;
        }
        Equalizer equalizer2 = AudioEffects.equalizer;
        return AudioEffects.isEqEnabled() ? "Выкл." : "Вкл.";
    }

    @Override
    public final String getActionLabel() {
        if (state == null) {
            return null;
        }
        return "Настр.";
    }

    @Override
    public final String getStatus() {
        // Unlike the title, the status reports the current state and does not check whether
        // effects are available.
        Equalizer equalizer2 = AudioEffects.equalizer;
        return AudioEffects.isEqEnabled() ? "Вкл" : "Выкл";
    }

    @Override
    public final String getHeaderTitle() {
        return "Эквалайзер";
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        float sp2;
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(m, "m");
        Intrinsics.checkNotNullParameter(area, "area");
        sp2 = m.titleTextSize;

        EqualizerState s = state;
        // Without effects only a two-line unavailable message is drawn, centred half a title
        // height above and below the middle.
        if (s == null) {
            Paint p = ThemePalette.createTextPaintDefaults(m.smallTextSize, 0, Paint.Align.CENTER, 2);
            SceneRenderer.drawText(c, "Эквалайзер", area.centerX(), area.centerY() - sp2 / 2, p);
            SceneRenderer.drawText(c, "недоступен", area.centerX(), area.centerY() + sp2 / 2, p);
            return;
        }

        EqualizerState layoutSpec = s;
        Equalizer equalizer2 = AudioEffects.equalizer;
        boolean enabled = AudioEffects.isEqEnabled();

        // цвет уровня: при включённом зависит от темы, при выключенном — акцентный
        int color;
        if (enabled) {
            color = ThemePalette.nightMode ? 0xFF2F6FD6 : ThemePalette.textColor;
        } else {
            color = ThemePalette.accentColor;
        }

        Paint p;
        p = ThemePalette.createTextPaintDefaults(m.mediumTextSize, 0, Paint.Align.CENTER, 2);

        // строка пресета сверху
        String presetLabel = enabled ? AudioEffects.getPresetLabel(host) : "Выключен — ОК включить";
        SceneRenderer.drawText(c, presetLabel, area.centerX(), area.top + sp2 * 0.8f, p);

        // параметры графика с учётом нижней строки значений
        float graphTop = area.top + 1.8f * sp2;
        float graphBottom = area.bottom - 2.8f * sp2;
        EqualizerState layout = layoutSpec;
        // One column per band plus one for bass when hasBass is set; colWidth splits the width
        // inside the padding evenly, and x below is each column's centre.
        int bandCount = (layout != null ? layout.bandCount : 0) + (layout != null && layout.hasBass ? 1 : 0);
        float colWidth = (area.width() - 2 * m.padding) / bandCount;

        // Levels are read once per frame; a band index past the array's end is drawn as level 0.
        int[] bandLevels = AudioEffects.loadBandLevels();

        for (int i = 0; i < bandCount; i++) {
            float x = area.left + m.padding + (i + 0.5f) * colWidth;
            // Columns at or past the band count form the bass column, which has no band level.
            boolean isBass = i >= layoutSpec.bandCount;

            int level = 0;
            if (!isBass) {
                level = (i >= 0 && i < bandLevels.length) ? bandLevels[i] : 0;
            }

            int minLevel = layoutSpec.minLevel;
            int maxLevel = layoutSpec.maxLevel;
            float fraction;
            if (isBass) {
                Equalizer equalizer = AudioEffects.equalizer;
                // Bass is stored from 0 to 1000, so dividing by 1000 gives the fill fraction
                // directly; 400 fills 40% of the height.
                fraction = AppPrefs.getPrefs().getInt("music_bass", 0) / 1000f;
            } else {
                // Band levels map linearly from minimum to maximum: with bounds -1500 and 1500, a
                // level of 900 gives (900+1500)/3000 = 0.8. The range is floored at 1 so equal
                // bounds do not divide by zero.
                int range = Math.max(maxLevel - minLevel, 1);
                fraction = (float)(level - minLevel) / range;
            }

            // приглушённое выделение выбранной полосы
            if (i == selectedBand) {
                // A translucent accent box (alpha 60 of 255) spans 90% of the column width, from
                // just above the graph to below the label row.
                Paint sel = new Paint(Paint.ANTI_ALIAS_FLAG);
                sel.setColor(ThemePalette.accentColor);
                sel.setAlpha(60);
                float halfCol = colWidth * 0.45f;
                float mTop = area.top + 1.8f * sp2;
                float mBot = area.bottom - 2.8f * sp2;
                c.drawRoundRect(x - halfCol, mTop - 4 * m.spacing, x + halfCol,
                        mBot + 1.6f * sp2, 3 * m.spacing, 3 * m.spacing, sel);
            }

            // направляющая полоса
            Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackPaint.setColor(ThemePalette.accentColor);
            trackPaint.setStrokeWidth(1.2f * m.spacing);
            trackPaint.setStrokeCap(Paint.Cap.ROUND);
            c.drawLine(x, graphTop, x, graphBottom, trackPaint);

            // нулевая отметка — только для обычных полос
            if (!isBass) {
                float graphHeight = graphBottom - graphTop;
                int span = Math.max(maxLevel - minLevel, 1);
                // The zero mark sits where level 0 falls in the range; with bounds -1500 and 1500
                // that is halfway up the graph.
                float zeroFraction = (float)(0 - minLevel) / span;
                float zeroY = graphBottom - zeroFraction * graphHeight;
                c.drawLine(x - 3 * m.spacing, zeroY, x + 3 * m.spacing, zeroY, trackPaint);
            }

            // заполнение до уровня
            float graphHeightFill = graphBottom - graphTop;
            // The thumb position is clamped to the graph even when a level or the bass value lies
            // outside the range.
            float fillY = graphBottom - PhoneUtilsKt.coerceIn(fraction, 0.0f, 1.0f) * graphHeightFill;
            // The track paint is reused for the fill, so it is given the level colour and a
            // thicker stroke.
            trackPaint.setColor(color);
            trackPaint.setStrokeWidth(2f * m.spacing);
            // Band fills grow from the zero line, upward for boosts and downward for cuts; the
            // bass fill grows from the bottom because bass has no negative side.
            float fillFromY = isBass ? graphBottom
                    : graphBottom - (float)(0 - minLevel) / Math.max(maxLevel - minLevel, 1)
                    * (graphBottom - graphTop);
            c.drawLine(x, fillFromY, x, fillY, trackPaint);

            // скруглённый ползунок уровня у конца заполнения
            float thumbR = 4.5f * m.spacing;
            float thumbH = 2.2f * m.spacing;
            Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thumbPaint.setColor(color);
            c.drawRoundRect(x - thumbR, fillY - thumbH, x + thumbR,
                    fillY + thumbH, 2 * m.spacing, 2 * m.spacing, thumbPaint);

            // подпись полосы под графиком
            p.setColor(ThemePalette.textColor);
            String label;
            if (isBass) {
                label = "Бас";
            } else {
                EqualizerState currentLayout = layoutSpec;
                int frequency = currentLayout.frequencies[i];
                // Frequencies of 10000 Hz or more show whole thousands, so 14000 gives 14к. Those
                // from 1000 to 9999 keep one decimal, and a trailing .0к is cut to к. Smaller ones
                // print unchanged.
                if (frequency >= 1000) {
                    if (frequency >= 10000) {
                        label = (frequency / 1000) + "к";
                    } else {
                        String decimal = String.format(Locale.ROOT, "%.1fк", Float.valueOf(frequency / 1000f));
                        label = StringsKt.replaceFirst(decimal, ".0к", "к", false);
                    }
                } else {
                    label = String.valueOf(frequency);
                }
            }
            float labelY = area.bottom - 2.8f * sp2 + sp2 * 0.8f;
            SceneRenderer.drawText(c, label, x, labelY, p);

            // текущее значение — под подписью выбранной полосы
            if (i == selectedBand) {
                String valueText;
                if (isBass) {
                    Equalizer equalizer = AudioEffects.equalizer;
                    int bass = AppPrefs.getPrefs().getInt("music_bass", 0);
                    // Stored bass becomes a percentage by dividing by 10, so 700 shows 70%.
                    valueText = (bass / 10) + "%";
                } else {
                    int db = (i >= 0 && i < bandLevels.length) ? bandLevels[i] : 0;
                    // The level is divided by 100 and shown with an explicit sign, so -600 becomes
                    // -6дБ; integer division drops any remainder.
                    String dbText = String.format("%+d", Integer.valueOf(db / 100)) + "дБ";
                    valueText = dbText;
                }
                // This text is drawn directly on the Canvas, one row below the band label.
                c.drawText(valueText, x, area.bottom - 2.8f * sp2 + 1.4f * sp2, p);
            }
        }

        // подсказка сброса внизу по центру
        p.setColor(ThemePalette.textColor);
        SceneRenderer.drawText(c, "0 — сбросить", area.centerX(), area.bottom - m.spacing * 2, p);
    }

    @Override
    public final boolean onKey(KeyCode key, boolean repeat) {
        int index;
        // Without effects every key goes to the base handler.
        if (state == null) return super.onKey(key, repeat);
        EqualizerState layout = state;
        int count = layout != null ? layout.bandCount : 0;
        // total includes the bass column when present and is the modulus used to wrap the
        // selection.
        int total = count + (layout != null && layout.hasBass ? 1 : 0);

        switch (key.ordinal()) {
            case 2: {
                // The toggle ignores auto-repeat, so a held key does not flip the state back and
                // forth.
                if (!repeat) {
                    Equalizer equalizer = AudioEffects.equalizer;
                    AudioEffects.setEqEnabled(!AudioEffects.isEqEnabled());
                }
                break;
            }
            case 3:
            case 4:
            case 12:
            case 18: {
                // UP and D2 raise the value; every other key in this group lowers it.
                boolean up = key == KeyCode.UP || key == KeyCode.D2;
                Equalizer equalizer = AudioEffects.equalizer;
                // Any adjustment switches the equalizer on first, so the change is audible at
                // once.
                if (!AudioEffects.isEqEnabled()) {
                    AudioEffects.setEqEnabled(true);
                }
                if (this.selectedBand >= count) {
                    // Бас
                    int bass = AppPrefs.getPrefs().getInt("music_bass", 0) + (up ? 100 : -100);
                    SharedPreferences prefs2 = AppPrefs.getPrefs();
                    prefs2.edit().putInt("music_bass", PhoneUtilsKt.coerceIn(bass, 0, 1000)).apply();
                    AudioEffects.applyEffects();
                } else {
                    EqualizerState eqState = this.state;
                    int bandCount = eqState.bandCount;
                    int maxLevel = eqState.maxLevel;
                    int minLevel = eqState.minLevel;
                    // The step is a twentieth of the level range, rounded down to a multiple of
                    // 100 and never below 100; a range of 3000 gives 150, which rounds to 100.
                    int step = Math.max(100, (maxLevel - minLevel) / 20 / 100 * 100);
                    int[] levels = AudioEffects.loadBandLevels();
                    // A stored array of the wrong length is replaced by zeros, so idx, which is
                    // below the band count in this branch, stays in bounds.
                    if (levels.length != bandCount) {
                        levels = new int[bandCount];
                    }
                    int idx = this.selectedBand;
                    levels[idx] = PhoneUtilsKt.coerceIn(levels[idx] + (up ? step : -step), minLevel, maxLevel);
                    // A manual band edit leaves any stored preset, so the preset is set to -1
                    // before the levels are written.
                    if (AppPrefs.getPrefs().getInt("music_eq_preset", -1) >= 0) {
                        AudioEffects.setPreset(-1);
                    }
                    AudioEffects.setBandLevels(levels);
                }
                break;
            }
            case 5:
            case 14:
                index = this.selectedBand - 1;
                // Adding total before the modulus keeps the index non-negative: moving back from
                // column 0 with 6 columns lands on 5.
                this.selectedBand = (index + total) % total;
                break;
            case 6:
            case 16:
                // Moving forward wraps from the last column back to 0.
                this.selectedBand = (this.selectedBand + 1) % total;
                break;
            case 10: { // сброс
                // The reset clears the preset, zeroes every band and the bass, applies the effects
                // and confirms with a toast; like the toggle, it ignores repeats.
                if (!repeat) {
                    Equalizer equalizer = AudioEffects.equalizer;
                    AudioEffects.setPreset(-1);
                    AudioEffects.setBandLevels(new int[count]);
                    SharedPreferences prefs3 = AppPrefs.getPrefs();
                    prefs3.edit().putInt("music_bass", PhoneUtilsKt.coerceIn(0, 0, 1000)).apply();
                    AudioEffects.applyEffects();
                    MainActivity.showToast(host, "Сброшено", 800L, 4);
                }
                break;
            }
            default:
                // Unhandled keys return the base result without a refresh.
                return super.onKey(key, repeat);
        }

        // Every handled key triggers a redraw and is reported as consumed.
        refresh();
        return true;
    }

    @Override
    public final void onAction() {
        EqualizerState layout = state;
        if (layout == null) {
            return;
        }
        // A custom entry is added after the preset names. When no preset is stored (a negative
        // value), that last entry is preselected; otherwise the stored index is.
        List eqPresets = CollectionsKt.plus(layout.presets, "Свой");
        Equalizer equalizer = AudioEffects.equalizer;
        int selected = AppPrefs.getPrefs().getInt("music_eq_preset", -1);
        final EqualizerState localState = layout;
        SettingsAction eqListener = new SettingsAction(5, localState);
        TelephonyMediaUtils.showOptionDialog(host, "Настройка", eqPresets, selected < 0 ? eqPresets.size() - 1 : selected, eqListener);
    }
}
