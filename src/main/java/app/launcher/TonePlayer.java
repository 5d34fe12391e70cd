/*
 * Turns melodies stored as RTTTL text into 16-bit mono square-wave audio at 22050 Hz and either
 * plays it through an AudioTrack or saves it as a WAV file in the shared media store and sets it
 * as the phone's ringtone or notification sound. applyStoredTunes reads the chosen tune indexes
 * from AppPrefs and calls saveTuneAsRingtone only when the system setting no longer points at the
 * URI saved last time. saveTuneAsRingtone and playMelody both go through renderMelody; the WAV
 * path adds toWavBytes. Melody playback and stopTrack lock the same INSTANCE monitor and share
 * currentTrack. Key clicks reuse one ToneGenerator kept in static fields.
 */
package app.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import format.PhoneUtilsKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

// Кастомные мелодии (звонок + SMS) -> файл в медиатеке, который затем ставится как
// системная мелодия телефона. Формат RTTTL; воспроизводим через AudioTrack без доступа к внешним файлам.
public final class TonePlayer {

    public static final TonePlayer INSTANCE = new TonePlayer();

    /**
     * Each entry pairs a display title (first) with an RTTTL string (second); a pair with an empty
     * second part is treated as having nothing to render or save.
     */
    public static final List<StringPair> ringtoneTunes;
    public static final List<StringPair> smsTunes;
    public static final List<String> systemToneKeys;

    /**
     * Track started by the last playMelody call, kept so the next play or stopTrack can stop and
     * release it; only read or written while holding the INSTANCE lock.
     */
    public static AudioTrack currentTrack;
    public static ToneGenerator toneGen;
    /**
     * Volume toneGen was built with; -1 never equals 35 or 80, so the first key press always
     * builds a generator.
     */
    public static int toneVolume;

    static {
        ringtoneTunes = CollectionsKt.listOf(new StringPair[]{
            new StringPair("", ""),
            new StringPair("Nokia tune", ""),
            new StringPair("", ""),
            new StringPair("К Элизе", ""),
            new StringPair("Турецкий марш", ""),
            new StringPair("Ода к радости", ""),
            new StringPair("", ""),
            new StringPair("", ""),
            new StringPair("", ""),
            new StringPair("", ""),
            new StringPair("", ""),
            new StringPair("Чижик-пыжик", ""),
            new StringPair("Горный король", ""),
            new StringPair("", ""),
            new StringPair("Свадебный марш", ""),
            new StringPair("", ""),
            new StringPair("Старый телефон", ""),
            new StringPair("", ""),
            new StringPair("", "")});
        smsTunes = CollectionsKt.listOf(new StringPair[]{
            new StringPair("", ""),
            new StringPair("", ""),
            new StringPair("Два сигнала", ""),
            new StringPair("", ""),
            new StringPair("", "short:d=8,o=7,b=200:c"),
            new StringPair("Nokia SMS", ""),
            new StringPair("", ""),
            new StringPair("", ""),
            new StringPair("", "")
        });
        systemToneKeys = CollectionsKt.listOf(new String[]{"ringtone1", "ringtone2"});
        TonePlayer.toneVolume = -1;
    }

    public static void applyStoredTunes(Context ctx) {
        // getOrNull turns an out-of-range stored index into null, so a bad preference skips the
        // tune instead of throwing; 5 is the default SMS index.
        StringPair smsTune = (StringPair) CollectionsKt.getOrNull(smsTunes, AppPrefs.getInt2(5, "sms_tune"));
        if (smsTune != null && smsTune.second.length() > 0) {
            // Regenerates the SMS sound when no URI was saved yet or the system notification
            // sound, with any user-id prefix removed from both sides, points elsewhere.
            if (AppPrefs.getStringOr("sms_tone_uri", "").length() == 0
                    || !readSystemSetting(ctx, "notification_sound").equals(stripUserId(AppPrefs.getStringOr("sms_tone_uri", "")))) {
                saveTuneAsRingtone(ctx, smsTune, true);
            }
        }
        StringPair ringTune = (StringPair) CollectionsKt.getOrNull(ringtoneTunes, AppPrefs.getInt2(0, "ring_tune"));
        if (ringTune != null) {
            if (ringTune.second.length() > 0) {
                // The ringtone is left alone only when a saved URI exists, the system ringtone
                // matches it, and the ringtone1 setting is either empty or also matches; every
                // other case falls through to a new save.
                if (AppPrefs.getStringOr("ring_tone_uri", "").length() != 0) {
                    if (readSystemSetting(ctx, "ringtone").equals(stripUserId(AppPrefs.getStringOr("ring_tone_uri", "")))) {
                        String ringtone1 = readSystemSetting(ctx, "ringtone1");
                        if (ringtone1.length() <= 0) {
                            return;
                        }
                        String stripUserId = stripUserId(AppPrefs.getStringOr("ring_tone_uri", ""));
                        if (ringtone1.equals(stripUserId)) {
                            return;
                        }
                    }
                }
                saveTuneAsRingtone(ctx, ringTune, false);
            }
        }
    }

    /**
     * Never returns null: a missing setting and any exception both yield an empty string, so
     * callers can compare with equals directly.
     */
    public static final String readSystemSetting(Context context, String str) {
        String stripUserId = "";
        try {
            String string = Settings.System.getString(context.getContentResolver(), str);
            if (string == null) {
                string = "";
            }
            stripUserId = stripUserId(string);
        } catch (Exception unused) {
        }
        return stripUserId;
    }

    public static final String stripUserId(String str) {
        Pattern pnUserId = Pattern.compile("^content://\\d+@");
        String replaceAll = pnUserId.matcher(str).replaceAll("content://");
        return replaceAll;
    }

    /**
     * Returns null on success or when the tune has no RTTTL text, and otherwise a user-facing
     * error message; all exceptions are caught and turned into an "Ошибка:" message.
     */
    public static String saveTuneAsRingtone(Context ctx, StringPair tune, boolean isSms) {
        String title = tune.first;
        String rtttl = tune.second;
        if (rtttl.length() == 0) {
            return null;
        }
        if (!Settings.System.canWrite(ctx)) {
            return "Нет доступа к системным настройкам";
        }
        try {
            ContentResolver cr = ctx.getContentResolver();
            String kind = isSms ? "sms" : "ring";
            StringBuilder sb = new StringBuilder();
            // Keeps only letters and digits of the title for the file name, e.g. "К Элизе" becomes
            // "КЭлизе".
            int length = title.length();
            for (int i = 0; i < length; i++) {
                char charAt = title.charAt(i);
                if (Character.isLetterOrDigit(charAt)) {
                    sb.append(charAt);
                }
            }
            String cleanTitle = sb.toString();
            String displayName = "belnovio_" + kind + "_" + cleanTitle + ".wav";
            String relativePath = isSms ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            Uri collection = MediaStore.Audio.Media.getContentUri("external_primary");
            try {
                // Removes an earlier file with the same display name so repeated saves replace the
                // tune rather than pile up copies; failure here is ignored and the insert still
                // runs.
                cr.delete(collection, "_display_name=?", new String[]{displayName});
            } catch (Exception e) {
            }
            ContentValues content = new ContentValues();
            content.put("_display_name", displayName);
            content.put("title", title);
            content.put("mime_type", "audio/wav");
            content.put("relative_path", relativePath + "/Belnovio");
            content.put("is_ringtone", Integer.valueOf(isSms ? 0 : 1));
            content.put("is_notification", Integer.valueOf(isSms ? 1 : 0));
            content.put("is_alarm", 0);
            content.put("is_music", 0);
            // The entry stays pending (hidden from other apps) until the WAV bytes are written; it
            // is cleared after the stream is closed.
            content.put("is_pending", 1);
            Uri uriE = cr.insert(collection, content);
            if (uriE == null) {
                return "Не удалось сохранить мелодию";
            }
            short[] samples = renderMelody(rtttl, 0.7f);
            OutputStream stream = cr.openOutputStream(uriE);
            if (stream == null) {
                return "Не удалось записать файл";
            }
            try {
                // On a write failure the stream is closed with the error attached and the error
                // rethrown, landing in the outer catch as an error message.
                stream.write(toWavBytes(samples));
            } catch (Throwable throwable) {
                PhoneUtilsKt.closeFinally(stream, throwable);
                throw throwable;
            }
            PhoneUtilsKt.closeFinally(stream, null);
            ContentValues pending = new ContentValues();
            pending.put("is_pending", 0);
            cr.update(uriE, pending, null, null);
            // Type 1 is the ringtone slot and 2 the notification slot of RingtoneManager, matching
            // the is_ringtone and is_notification flags set above.
            RingtoneManager.setActualDefaultRingtoneUri(ctx, isSms ? 2 : 1, uriE);
            if (!isSms) {
                // For ringtones the same URI is also written to each extra key in systemToneKeys;
                // a failure on one key does not stop the others.
                for (String key : systemToneKeys) {
                    try {
                        Settings.System.putString(cr, key, uriE.toString());
                    } catch (Exception e) {
                    }
                }
            }
            // The saved URI is what applyStoredTunes later compares against the system setting to
            // decide whether to regenerate.
            if (isSms) {
                AppPrefs.putString2("sms_tone_uri", uriE.toString());
                return null;
            }
            AppPrefs.putString2("ring_tone_uri", uriE.toString());
            return null;
        } catch (Exception e) {
            String message = e.getMessage();
            return "Ошибка: " + (message == null ? e.getClass().getSimpleName() : message);
        }
    }

    public static void playKeyTone(Context ctx, KeyCode key) {
        // Mode 0 turns key tones off, 1 is quiet (35) and any other value loud (80).
        int mode = AppPrefs.getInt2(1, "key_tones");
        if (mode == 0) {
            return;
        }
        // Ringer mode 2 is normal mode, so silent and vibrate both suppress key tones.
        if (ctx.getSystemService(AudioManager.class).getRingerMode() != 2) {
            return;
        }
        int volume = mode == 1 ? 35 : 80;
        try {
            ToneGenerator current = toneGen;
            // A generator is rebuilt only when none exists or the volume changed, and the old one
            // is released first.
            if (current == null || toneVolume != volume) {
                if (current != null) {
                    current.release();
                }
                toneGen = new ToneGenerator(1, volume);
                toneVolume = volume;
            }
            // Digits map to ToneGenerator's DTMF tones 0–9, star to 10, pound to 11, and any other
            // key to 24; each tone lasts 70 ms.
            int tone = key.isDigit() ? key.digit() : key == KeyCode.STAR ? 10 : key == KeyCode.POUND ? 11 : 24;
            ToneGenerator generator = toneGen;
            if (generator != null) {
                generator.startTone(tone, 70);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Each set bit in i replaces an argument with its default: 2 turns off looping, 4 clears
     * isSms, 8 sets volume to 0.6, 16 clears isRingtone, 32 clears isNotification.
     */
    public static void playMelody(String rtttl, boolean loop, boolean isSms, float volume, boolean isRingtone, boolean isNotification, int i) {
        TonePlayer self = TonePlayer.INSTANCE;
        boolean loop2 = (i & 2) != 0 ? false : loop;
        boolean isSms2 = (i & 4) != 0 ? false : isSms;
        float volume2 = (i & 8) != 0 ? 0.6f : volume;
        boolean isRingtone2 = (i & 16) != 0 ? false : isRingtone;
        boolean isNotification2 = (i & 32) != 0 ? false : isNotification;
        synchronized (self) {
            // Any previous melody is stopped even when the new one turns out to be empty, so
            // passing an empty string just silences playback.
            self.stopTrack();
            if (rtttl.length() == 0) {
                return;
            }
            short[] samples = renderMelody(rtttl, volume2);
            if (samples.length == 0) {
                return;
            }
            try {
                // Usage is chosen by priority: isSms first, then isRingtone, then isNotification,
                // else the fallback value; content type 4 is sonification.
                AudioAttributes audioAttributesBuild = new AudioAttributes.Builder().setUsage(isSms2 ? 4 : isRingtone2 ? 6 : isNotification2 ? 14 : 10).setContentType(4).build();
                // Encoding 2 is 16-bit PCM and channel mask 4 is mono out, matching what
                // renderMelody produces.
                AudioFormat audioFormat = new AudioFormat.Builder().setSampleRate(22050).setEncoding(2).setChannelMask(4).build();
                // Transfer mode 0 is static: the buffer is sized to the whole melody (two bytes
                // per sample) and filled once before play.
                AudioTrack audioTrackBuild = new AudioTrack.Builder().setAudioAttributes(audioAttributesBuild).setAudioFormat(audioFormat).setBufferSizeInBytes(samples.length * 2).setTransferMode(0).build();
                audioTrackBuild.write(samples, 0, samples.length);
                if (loop2) {
                    // Loop count -1 repeats the whole buffer until stopTrack is called.
                    audioTrackBuild.setLoopPoints(0, samples.length, -1);
                }
                audioTrackBuild.play();
                TonePlayer.currentTrack = audioTrackBuild;
            } catch (Exception unused) {
            }
        }
    }

    // Разбор мелодии RTTTL и синтез прямоугольного сигнала: 22050 Гц, 16 бит, моно
    public static short[] renderMelody(String rtttl, float volume) {
        // Expects "name:settings:notes"; with fewer than three sections there are no notes and the
        // result is a zero-length array.
        List sections = StringsKt.split(rtttl, new char[]{':'}, false, 0);
        List notes;
        if (sections.size() < 3) {
            notes = EmptyList.INSTANCE;
        } else {
            // Defaults used when the settings section does not override them: octave 6, 63 beats
            // per minute, quarter notes (4).
            int defaultOctave = 6;
            int bpm = 63;
            int defaultDuration = 4;
            for (String setting : (List<String>) StringsKt.split((CharSequence) sections.get(1), new char[]{','}, false, 0)) {
                List keyValue = StringsKt.split(StringsKt.trim(setting).toString(), new char[]{'='}, false, 0);
                Pair entry;
                // Settings without exactly one "=" are skipped; a value that is not an integer
                // leaves the default in place.
                if (keyValue.size() == 2) {
                    entry = new Pair(keyValue.get(0), keyValue.get(1));
                } else {
                    entry = null;
                }
                if (entry == null) {
                    continue;
                }
                String key = (String) entry.getFirst();
                String value = (String) entry.getSecond();
                switch (key.hashCode()) {
                    case 98:
                        if (key.equals("")) {
                            Integer parsed = StringsKt.toIntOrNull(value);
                            if (parsed != null) {
                                bpm = parsed;
                            }
                        }
                        break;
                    case 100:
                        if (key.equals("")) {
                            Integer parsed = StringsKt.toIntOrNull(value);
                            if (parsed != null) {
                                defaultDuration = parsed;
                            }
                        }
                        break;
                    case 111:
                        if (key.equals("")) {
                            Integer parsed = StringsKt.toIntOrNull(value);
                            if (parsed != null) {
                                defaultOctave = parsed;
                            }
                        }
                        break;
                }
            }
            // At the default 63 bpm a whole note lasts 240000 / 63 = 3809 ms; a bpm of 0 would
            // make this division throw.
            int wholeNoteMs = 240000 / bpm;
            ArrayList parsedNotes = new ArrayList<>();
            for (String token : (List<String>) StringsKt.split((CharSequence) sections.get(2), new char[]{','}, false, 0)) {
                String note = StringsKt.trim(token).toString().toLowerCase(Locale.ROOT);
                if (note.length() == 0) {
                    continue;
                }
                int pos = 0;
                int divider = 0;
                // Leading digits give the note's divider; a missing or zero divider falls back to
                // the default duration.
                while (pos < note.length() && Character.isDigit(note.charAt(pos))) {
                    divider = (divider * 10) + (note.charAt(pos) - '0');
                    pos++;
                }
                if (divider <= 0) {
                    divider = defaultDuration;
                }
                if (pos < note.length()) {
                    char letter = note.charAt(pos);
                    int next = pos + 1;
                    int semitone;
                    switch (letter) {
                        case 'a':
                            semitone = 9;
                            break;
                        case 'b':
                        case 'h':
                            semitone = 11;
                            break;
                        case 'c':
                            semitone = 0;
                            break;
                        case 'd':
                            semitone = 2;
                            break;
                        case 'e':
                            semitone = 4;
                            break;
                        case 'f':
                            semitone = 5;
                            break;
                        case 'g':
                            semitone = 7;
                            break;
                        // Any other letter, such as "p", gives -1, which later becomes frequency 0
                        // and is rendered as silence of the same length.
                        default:
                            semitone = -1;
                            break;
                    }
                    if (next < note.length() && note.charAt(next) == '#') {
                        if (semitone >= 0) {
                            semitone++;
                        }
                        next = pos + 2;
                    }
                    boolean isDotted;
                    if (next < note.length() && note.charAt(next) == '.') {
                        next++;
                        isDotted = true;
                    } else {
                        isDotted = false;
                    }
                    int octave;
                    // Only one digit is read as the octave, and a dot is accepted either before or
                    // after it.
                    if (next < note.length() && Character.isDigit(note.charAt(next))) {
                        octave = note.charAt(next) - '0';
                        next++;
                    } else {
                        octave = defaultOctave;
                    }
                    if (next < note.length() && note.charAt(next) == '.') {
                        isDotted = true;
                    }
                    // Worked example at 63 bpm: "8c#.5" gives 3809 / 8 = 476 ms, plus half for the
                    // dot = 714 ms.
                    int durationMs = wholeNoteMs / divider;
                    if (isDotted) {
                        durationMs += durationMs / 2;
                    }
                    // Equal temperament relative to A4 = 440 Hz: for C#5 the exponent is (1 - 9) /
                    // 12 + 1 = 1/3, giving about 554.4 Hz.
                    Float frequency = semitone < 0 ? 0.0f : (float) (Math.pow(2.0d, ((semitone - 9) / 12.0d) + (octave - 4)) * 440.0d);
                    parsedNotes.add(new Pair(frequency, Integer.valueOf(durationMs)));
                }
            }
            notes = parsedNotes;
        }
        int totalMs = 0;
        for (Pair note : (List<Pair>) notes) {
            totalMs += ((Number) note.getSecond()).intValue();
        }
        // Buffer length is the sum of all note lengths in samples, e.g. 714 ms becomes 714 * 22050
        // / 1000 = 15743 samples.
        int sampleCount = totalMs * 22050 / 1000;
        short[] sArr = new short[sampleCount];
        // Volume is clamped to 0..1 before scaling, so 0.7 gives amplitude 22936 and out-of-range
        // values cannot overflow a short.
        int amplitude = (int) (PhoneUtilsKt.coerceIn(volume, 0.0f, 1.0f) * 32767);
        int offset = 0;
        for (Pair note : (List<Pair>) notes) {
            float frequency = ((Number) note.getFirst()).floatValue();
            int noteSamples = ((Number) note.getSecond()).intValue() * 22050 / 1000;
            if (frequency > 0.0f) {
                // Samples per cycle, e.g. 22050 / 440 ≈ 50.1 for A4; the first half of each cycle
                // is high and the second half low.
                float period = 22050 / frequency;
                // Only the first 85% of a note sounds; the rest stays zero as a gap between notes,
                // so repeated notes are heard separately.
                int soundSamples = (int) (noteSamples * 0.85f);
                for (int n = 0; n < soundSamples; n++) {
                    int index = offset + n;
                    if (index >= sampleCount) {
                        break;
                    }
                    float phase = (n % period) / period;
                    int level = -amplitude;
                    if (phase < 0.5f) {
                        level = amplitude;
                    }
                    // Плавное нарастание и затухание, чтобы не было щелчков
                    float envelope = 1.0f;
                    // A 40-sample ramp up and an 80-sample ramp down at the start and end of each
                    // sounded note.
                    if (n < 40) {
                        envelope = n / 40.0f;
                    } else if (n > soundSamples - 80) {
                        envelope = Math.max(0.0f, (soundSamples - n) / 80.0f);
                    }
                    sArr[index] = (short) (int) (level * envelope);
                }
            }
            // Rests and sounded notes both advance the offset by the full note length, keeping
            // later notes on time.
            offset += noteSamples;
        }
        return sArr;
    }

    /**
     * Builds a 44-byte little-endian RIFF/WAVE header followed by the raw samples, two bytes each.
     */
    public static byte[] toWavBytes(short[] samples) throws IOException {
        ByteBuffer byteBufferOrder = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            byteBufferOrder.putShort(s);
        }
        ByteBuffer byteBufferOrder2 = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        Charset charsetUTF_8 = Charsets.UTF_8;
        byte[] bytes = "RIFF".getBytes(charsetUTF_8);
        byteBufferOrder2.put(bytes);
        // The RIFF size counts everything after this field: the data bytes plus the remaining 36
        // header bytes.
        byteBufferOrder2.putInt((samples.length * 2) + 36);
        byte[] bytes2 = "WAVE".getBytes(charsetUTF_8);
        byteBufferOrder2.put(bytes2);
        byteBufferOrder2.put("".getBytes(charsetUTF_8));
        byteBufferOrder2.putInt(16);
        byteBufferOrder2.putShort((short) 1);
        byteBufferOrder2.putShort((short) 1);
        byteBufferOrder2.putInt(22050);
        // Byte rate is 22050 samples per second times 2 bytes per frame, followed by block align 2
        // and 16 bits per sample.
        byteBufferOrder2.putInt(44100);
        byteBufferOrder2.putShort((short) 2);
        byteBufferOrder2.putShort((short) 16);
        byte[] bytes3 = "data".getBytes(charsetUTF_8);
        byteBufferOrder2.put(bytes3);
        byteBufferOrder2.putInt(samples.length * 2);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(byteBufferOrder2.array());
        byteArrayOutputStream.write(byteBufferOrder.array());
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    /**
     * stop and release are tried separately so release still runs if stop throws; the field is
     * cleared either way.
     */
    public final synchronized void stopTrack() {
        try {
            AudioTrack track = TonePlayer.currentTrack;
            if (track != null) {
                track.stop();
            }
        } catch (Exception e) {
        }
        try {
            AudioTrack track = TonePlayer.currentTrack;
            if (track != null) {
                track.release();
            }
        } catch (Exception e) {
        }
        TonePlayer.currentTrack = null;
    }
}
