/*
 * Keeps the equalizer and bass boost settings in preferences and pushes them onto the shared
 * static Equalizer and BassBoost whenever those are set. initEffects returns the cached
 * EqualizerState, or builds one from the live equalizer, or probes a temporary pair of effects on
 * a newly generated audio session and then releases them. buildState also records each preset's
 * band levels under music_eq_p<index> keys, which setPreset later copies into music_eq_levels.
 * Every setter writes its preference first and then calls applyEffects, so the effects are always
 * rebuilt from what is stored.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class AudioEffects {
    /**
     * Not assigned in this class; while it is null, applyEffects skips the equalizer part and
     * initEffects falls back to a temporary probe.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    /**
     * Result of the last buildState; once non-null, initEffects returns it without touching any
     * effect.
     */
    public static EqualizerState currentState;
    // Localized display names for the device's built-in presets, keyed by lower-case preset name.
    public static final Object PRESET_NAMES = kotlin.collections.MapsKt.mapOf(new Pair("normal", "Обычный"), new Pair("classical", "Классика"), new Pair("dance", "Танцевальный"), new Pair("flat", "Ровный"), new Pair("folk", "Фолк"), new Pair("heavy metal", "Хеви-метал"), new Pair("hip hop", "Хип-хоп"), new Pair("jazz", "Джаз"), new Pair("pop", "Поп"), new Pair("rock", "Рок"), new Pair("latin", "Латино"), new Pair("bass", "Бас"), new Pair("vocal", "Голос"), new Pair("electronic", "Электроника"));

    /**
     * False until music_eq_on has been written, so effects start disabled.
     */
    public static boolean isEqEnabled() {
        return AppPrefs.getPrefs().getBoolean("music_eq_on", false);
    }

    /**
     * Yields one int per stored part that parses; parts whose parse gives null are dropped, so a
     * damaged entry gives a shorter array. With nothing stored the result is empty, and buildState
     * treats that as a length mismatch and replaces it with zeros.
     */
    public static int[] loadBandLevels() {
        String string = AppPrefs.getPrefs().getString("music_eq_levels", null);
        int[] toIntArray;
        if (string != null) {
            Iterable parts = StringsKt.split(string, new char[]{','}, false, 0);
            ArrayList arrayList = new ArrayList();
            for (String part : (Iterable<String>) parts) {
                Integer level = StringsKt.toIntOrNull(part);
                if (level != null) {
                    arrayList.add(level);
                }
            }
            toIntArray = CollectionsKt.toIntArray(arrayList);
        } else {
            toIntArray = new int[0];
        }
        return toIntArray;
    }

    /**
     * A cached state comes first, then the live equalizer, then a throwaway probe. Returns null
     * when creating the probe equalizer throws, because the exception is swallowed and
     * equalizerState2 stays null. buildState sets currentState itself, so after one successful
     * call every later call returns the cache.
     */
    public static final EqualizerState initEffects(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        EqualizerState equalizerState = currentState;
        if (equalizerState != null) {
            return equalizerState;
        }
        EqualizerState equalizerState2 = null;
        if (equalizer != null) {
            // Bass counts as available just because a BassBoost object exists, without asking
            // getStrengthSupported; applyEffects right after restores the stored settings that
            // buildState's preset capture overwrote.
            equalizerState2 = buildState(equalizer, bassBoost != null);
            applyEffects();
            return equalizerState2;
        }
        // Temporary effects on a fresh session, only used to read what the device supports.
        Equalizer tempEqualizer = null;
        BassBoost tempBassBoost = null;
        try {
            int generateAudioSessionId = ctx.getSystemService(AudioManager.class).generateAudioSessionId();
            tempEqualizer = new Equalizer(0, generateAudioSessionId);
            // Stays false if BassBoost cannot be created or the query throws, so the state then
            // reports no bass.
            boolean strengthSupported = false;
            try {
                tempBassBoost = new BassBoost(0, generateAudioSessionId);
                try {
                    strengthSupported = tempBassBoost.getStrengthSupported();
                } catch (Exception unused) {
                }
            } catch (Exception unused) {
            }
            equalizerState2 = buildState(tempEqualizer, strengthSupported);
        } catch (Exception unused) {
        } finally {
            // Both probes are released even when buildState throws, so no effect stays attached to
            // the generated session.
            if (tempEqualizer != null) {
                try {
                    tempEqualizer.release();
                } catch (Exception unused) {
                }
            }
            if (tempBassBoost != null) {
                try {
                    tempBassBoost.release();
                } catch (Exception unused) {
                }
            }
        }
        return equalizerState2;
    }

    /**
     * Preset names are looked up in PRESET_NAMES by their lower-case form, so "Heavy Metal"
     * matches the "heavy metal" key; names with no entry keep the device's text.
     */
    public static EqualizerState buildState(Equalizer eq, boolean hasBass) {
        short numberOfBands = eq.getNumberOfBands();
        short[] bandLevelRange = eq.getBandLevelRange();
        short numberOfPresets = eq.getNumberOfPresets();
        IntProgression intRange = new IntRange(0, numberOfPresets - 1);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        Iterator it = intRange.iterator();
        while (it.hasNext()) {
            String presetName = eq.getPresetName((short) ((IntProgressionIterator) it).nextInt());
            Intrinsics.checkNotNull(presetName);
            String toLowerCase = presetName.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(toLowerCase, "toLowerCase(...)");
            String localizedName = (String) ((Map) PRESET_NAMES).get(toLowerCase);
            if (localizedName != null) {
                presetName = localizedName;
            }
            arrayList.add(presetName);
        }
        int[] iArr = new int[numberOfBands];
        for (int i = 0; i < numberOfBands; i++) {
            // getCenterFreq reports milliHertz, so integer division turns 60000 into 60 Hz.
            iArr[i] = eq.getCenterFreq((short) i) / 1000;
        }
        // Index 0 holds the minimum and index 1 the maximum band level, in millibels as the
        // platform reports them.
        short minLevel = bandLevelRange[0];
        short maxLevel = bandLevelRange[1];
        EqualizerState equalizerState = new EqualizerState(numberOfBands, iArr, minLevel, maxLevel, arrayList, hasBass);
        currentState = equalizerState;
        // Stored levels are reset to zeros when their count differs from the device, e.g. 5 stored
        // values on a 6-band device become six zeros; this also fills in the empty array on first
        // run.
        if (loadBandLevels().length != numberOfBands) {
            AppPrefs.getPrefs().edit().putString("music_eq_levels", ArraysKt.joinToString(new int[numberOfBands], ",", "", "", -1, "...", null)).apply();
        }
        // Remember the band levels of every built-in preset once.
        int size = arrayList.size();
        int i2 = 0;
        while (i2 < size) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("music_eq_p");
            stringBuilder.append(i2);
            String stringBuilder2 = stringBuilder.toString();
            // Existing keys are never rewritten, so each preset is captured only once.
            if (!AppPrefs.getPrefs().contains(stringBuilder2)) {
                try {
                    // Applying the preset changes the levels of eq itself; on the live equalizer
                    // this lasts until applyEffects runs again.
                    eq.usePreset((short) i2);
                    SharedPreferences.Editor edit = AppPrefs.getPrefs().edit();
                    int[] iArr2 = new int[numberOfBands];
                    for (int i3 = 0; i3 < numberOfBands; i3++) {
                        iArr2[i3] = eq.getBandLevel((short) i3);
                    }
                    edit.putString(stringBuilder2, ArraysKt.joinToString(iArr2, ",", "", "", -1, "...", null)).apply();
                } catch (Exception unused) {
                }
            }
            i2++;
        }
        return equalizerState;
    }

    /**
     * An in-range stored preset index wins over the custom levels; otherwise the stored levels are
     * written band by band. With the effect off, the only change is disabling it. An exception
     * from one effect is swallowed and does not stop the other from being updated.
     */
    public static final void applyEffects() {
        boolean isEqEnabled = isEqEnabled();
        Equalizer equalizer = AudioEffects.equalizer;
        if (equalizer != null) {
            try {
                int i2 = AppPrefs.getPrefs().getInt("music_eq_preset", -1);
                if (isEqEnabled && i2 >= 0 && i2 < equalizer.getNumberOfPresets()) {
                    equalizer.usePreset((short) i2);
                } else if (isEqEnabled) {
                    int[] loadBandLevels = loadBandLevels();
                    int length2 = loadBandLevels.length;
                    int i3 = 0;
                    int i4 = 0;
                    while (i3 < length2) {
                        int i5 = loadBandLevels[i3];
                        int length = i4 + 1;
                        // Stored values beyond the device's band count are skipped rather than
                        // written.
                        if (i4 < equalizer.getNumberOfBands()) {
                            equalizer.setBandLevel((short) i4, (short) i5);
                        }
                        i3++;
                        i4 = length;
                    }
                }
                equalizer.setEnabled(isEqEnabled);
            } catch (Exception unused) {
            }
        }
        BassBoost bassBoost = AudioEffects.bassBoost;
        if (bassBoost != null) {
            try {
                int strength = AppPrefs.getPrefs().getInt("music_bass", 0);
                // A stored 0 leaves the effect's previous strength in place, but the effect is
                // disabled below.
                if (strength > 0 && isEqEnabled) {
                    bassBoost.setStrength((short) strength);
                }
                bassBoost.setEnabled(isEqEnabled && strength > 0);
            } catch (Exception unused2) {
            }
        }
    }

    public static final void setEqEnabled(boolean enabled) {
        AppPrefs.getPrefs().edit().putBoolean("music_eq_on", enabled).apply();
        applyEffects();
    }

    public static final void setBandLevels(int[] levels) {
        AppPrefs.getPrefs().edit().putString("music_eq_levels", ArraysKt.joinToString(levels, ",", "", "", -1, "...", null)).apply();
        applyEffects();
    }

    /**
     * A negative index means custom levels, and applyEffects then uses music_eq_levels. For a
     * preset, its remembered levels are copied into music_eq_levels, so switching back to custom
     * starts from that preset's curve.
     */
    public static final void setPreset(int preset) {
        AppPrefs.getPrefs().edit().putInt("music_eq_preset", preset).apply();
        if (preset >= 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("music_eq_p");
            stringBuilder.append(preset);
            String string = AppPrefs.getPrefs().getString(stringBuilder.toString(), null);
            if (string != null) {
                AppPrefs.getPrefs().edit().putString("music_eq_levels", string).apply();
            }
        }
        applyEffects();
    }

    /**
     * Returns the off label while disabled; otherwise the custom label when the index is negative,
     * no state is available or the name lookup gives null, else the localized preset name. When
     * nothing is cached, the call may create and release probe effects through initEffects.
     */
    public static final String getPresetLabel(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        if (!isEqEnabled()) {
            return "Выкл.";
        }
        int i = AppPrefs.getPrefs().getInt("music_eq_preset", -1);
        String str = "Свой";
        if (i >= 0) {
            EqualizerState initEffects = initEffects(ctx);
            if (initEffects != null) {
                String str2 = (String) CollectionsKt.getOrNull(initEffects.presets, i);
                if (str2 != null) {
                    str = str2;
                }
            }
        }
        return str;
    }
}
