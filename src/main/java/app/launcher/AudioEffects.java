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

import y.j_2;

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
    public static final Object PRESET_NAMES = g.u_2.P(new f.b_2("normal", "Обычный"), new f.b_2("classical", "Классика"), new f.b_2("dance", "Танцевальный"), new f.b_2("flat", "Ровный"), new f.b_2("folk", "Фолк"), new f.b_2("heavy metal", "Хеви-метал"), new f.b_2("hip hop", "Хип-хоп"), new f.b_2("jazz", "Джаз"), new f.b_2("pop", "Поп"), new f.b_2("rock", "Рок"), new f.b_2("latin", "Латино"), new f.b_2("bass", "Бас"), new f.b_2("vocal", "Голос"), new f.b_2("electronic", "Электроника"));

    /**
     * False until music_eq_on has been written, so effects start disabled.
     */
    public static boolean isEqEnabled() {
        return Prefs.getPrefs().getBoolean("music_eq_on", false);
    }

    /**
     * Yields one int per stored part that parses; parts whose parse gives null are dropped, so a
     * damaged entry gives a shorter array. With nothing stored the result is empty, and buildState
     * treats that as a length mismatch and replaces it with zeros.
     */
    public static int[] loadBandLevels() {
        String string = Prefs.getPrefs().getString("music_eq_levels", null);
        int[] toIntArray;
        if (string != null) {
            Iterable parts = j_2.p0(string, new char[]{','});
            ArrayList arrayList = new ArrayList();
            for (String part : (Iterable<String>) parts) {
                Integer level = y.q_2.P(part);
                if (level != null) {
                    arrayList.add(level);
                }
            }
            toIntArray = g.j_2.r0(arrayList);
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
        q.d_2.e(ctx, "ctx");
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
        v.a_2 intRange = new v.c_2(0, numberOfPresets - 1, 1);
        ArrayList arrayList = new ArrayList(g.l_2.W(intRange, 10));
        Iterator it = intRange.iterator();
        while (((v.b_2) it).c) {
            String presetName = eq.getPresetName((short) ((v.b_2) it).a());
            q.d_2.b(presetName);
            String toLowerCase = presetName.toLowerCase(Locale.ROOT);
            q.d_2.d(toLowerCase, "toLowerCase(...)");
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
            Prefs.getPrefs().edit().putString("music_eq_levels", g.i_2.R(new int[numberOfBands])).apply();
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
            if (!Prefs.getPrefs().contains(stringBuilder2)) {
                try {
                    // Applying the preset changes the levels of eq itself; on the live equalizer
                    // this lasts until applyEffects runs again.
                    eq.usePreset((short) i2);
                    SharedPreferences.Editor edit = Prefs.getPrefs().edit();
                    int[] iArr2 = new int[numberOfBands];
                    for (int i3 = 0; i3 < numberOfBands; i3++) {
                        iArr2[i3] = eq.getBandLevel((short) i3);
                    }
                    edit.putString(stringBuilder2, g.i_2.R(iArr2)).apply();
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
                int i2 = Prefs.getPrefs().getInt("music_eq_preset", -1);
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
                int strength = Prefs.getPrefs().getInt("music_bass", 0);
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
        Prefs.getPrefs().edit().putBoolean("music_eq_on", enabled).apply();
        applyEffects();
    }

    public static final void setBandLevels(int[] levels) {
        Prefs.getPrefs().edit().putString("music_eq_levels", g.i_2.R(levels)).apply();
        applyEffects();
    }

    /**
     * A negative index means custom levels, and applyEffects then uses music_eq_levels. For a
     * preset, its remembered levels are copied into music_eq_levels, so switching back to custom
     * starts from that preset's curve.
     */
    public static final void setPreset(int preset) {
        Prefs.getPrefs().edit().putInt("music_eq_preset", preset).apply();
        if (preset >= 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("music_eq_p");
            stringBuilder.append(preset);
            String string = Prefs.getPrefs().getString(stringBuilder.toString(), null);
            if (string != null) {
                Prefs.getPrefs().edit().putString("music_eq_levels", string).apply();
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
        q.d_2.e(ctx, "ctx");
        if (!isEqEnabled()) {
            return "Выкл.";
        }
        int i = Prefs.getPrefs().getInt("music_eq_preset", -1);
        String str = "Свой";
        if (i >= 0) {
            EqualizerState initEffects = initEffects(ctx);
            if (initEffects != null) {
                String str2 = (String) g.j_2.d0(initEffects.presetNames, i);
                if (str2 != null) {
                    str = str2;
                }
            }
        }
        return str;
    }
}
