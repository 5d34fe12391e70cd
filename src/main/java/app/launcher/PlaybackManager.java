/*
 * Keeps one process-wide music player in static state. loadTracks reads audio from MediaStore into
 * tracks. The queue and queueIndex pick the current track, and playOrder lists queue indices in
 * the order playNext and playPrevious walk them. startTrack builds a fresh MediaPlayer for the
 * current track and attaches equalizer and bass boost effects, then calls requestFocus, which is
 * what actually starts playback. pause and stop undo that work and persist the track id and
 * position, and each state change ends in updateSession. appContext must be set by loadTracks or
 * togglePlayback before playNext, playPrevious or requestFocus do anything.
 */
package app.launcher;

import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;

import app.calls.CallRecorder;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PlaybackManager {
    /**
     * Library from the last loadTracks; it starts as the empty list and release resets it to that.
     */
    public static List tracks;
    /**
     * Tracks being played; after a restore in loadTracks this is the same list object as tracks.
     */
    public static List queue;
    /**
     * Index into queue of the current track, or -1 when nothing is selected; currentTrack yields
     * null for any index outside the queue.
     */
    public static int queueIndex;
    /**
     * Player for the current track; null before startTrack succeeds and after stop or release.
     */
    public static MediaPlayer player;
    public static Context appContext;
    public static MediaSession session;
    /**
     * Indices into queue in playing order; navigation looks up the position of queueIndex in this
     * list and moves from there.
     */
    public static List playOrder;
    public static boolean playing;
    /**
     * Set only after prepare succeeded; while false, positions are read from and written to
     * savedPosition instead of the player.
     */
    public static boolean usingPlayer;
    /**
     * Cleared each time focus is granted in requestFocus.
     */
    public static boolean resumeOnFocus;
    /**
     * Position in ms used while no prepared player exists; loadTracks restores it and
     * togglePlayback passes it to startTrack.
     */
    public static long savedPosition;
    /**
     * Uptime in ms at which the sleep timer fires, or 0 when no timer is set.
     */
    public static long sleepDeadline;
    public static AudioFocusRequest focusRequest;
    /**
     * Mirrors whether noisyReceiver is registered, so setNoisyReceiver never registers or
     * unregisters it twice.
     */
    public static boolean noisyRegistered;

    static {
        // An empty queue with index -1 means nothing is queued, which is the condition loadTracks
        // checks before restoring the last track.
        EmptyList emptyList = EmptyList.INSTANCE;
        tracks = emptyList;
        queue = emptyList;
        queueIndex = -1;
        playOrder = emptyList;
    }

    public static final PlaybackManager INSTANCE = new PlaybackManager();
    public static final ArrayList scannedTracks = new ArrayList();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so scheduleSleep can cancel a pending run with removeCallbacks
     * before posting a new one.
     */
    public static final TaskRunnable sleepTimerTask = new TaskRunnable(0);
    public static final AudioFocusListener focusListener = new AudioFocusListener();
    public static final NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver();

    /**
     * Always posts a main-thread task first, even when no session exists. If a session exists, it
     * pushes the playback state with the current position and, when there is a current track, its
     * title, artist and duration. Exceptions from the session are swallowed.
     */
    public static final void updateSession() {
        mainHandler.post(new TaskRunnable(1));
        MediaSession mediaSession = session;
        if (mediaSession == null) {
            return;
        }
        MediaTrack currentTrack = currentTrack();
        try {
            mediaSession.setPlaybackState(new PlaybackState.Builder().setActions(567L).setState(playing ? 3 : 2, currentPosition(), 1.0f).build());
            if (currentTrack != null) {
                mediaSession.setMetadata(new MediaMetadata.Builder().putString("android.media.metadata.TITLE", currentTrack.title).putString("android.media.metadata.ARTIST", currentTrack.artist).putLong("android.media.metadata.DURATION", currentTrack.duration).build());
            }
            // A paused but loaded player keeps the session active; the session goes inactive only
            // when nothing is playing and no player exists.
            mediaSession.setActive(playing || player != null);
        } catch (Exception unused) {
        }
    }

    public static final MediaTrack currentTrack() {
        // getOrNull returns null both for -1 and for an index past the end, for example after
        // release empties the queue.
        return (MediaTrack) CollectionsKt.getOrNull(queue, queueIndex);
    }

    public static final long currentPosition() {
        try {
            // The player is queried only once prepare has succeeded; any exception it throws is
            // reported as position 0.
            if (usingPlayer) {
                MediaPlayer mp = player;
                return mp != null ? mp.getCurrentPosition() : 0L;
            }
            return savedPosition;
        } catch (Exception unused) {
            return 0L;
        }
    }

    public static final int repeatMode() {
        // Defaults to 1 when unset; in playNext, mode 1 means wrapping to the start of the order
        // instead of stopping.
        return AppPrefs.getPrefs().getInt("music_repeat", 1);
    }

    public static final boolean isShuffle() {
        return AppPrefs.getPrefs().getBoolean("music_shuffle", false);
    }

    /**
     * Returns audio of at least 20 seconds that is not a ringtone, notification or alarm, sorted
     * by title without regard to case. The returned list always replaces tracks, even when the
     * query fails. Rows read before a failure are kept, and a failed query leaves the list empty.
     */
    public static final ArrayList loadTracks(Context ctx) {
        // Stored so later static calls such as playNext, requestFocus and stop have a context to
        // work with.
        appContext = ctx.getApplicationContext();
        ArrayList arrayList = new ArrayList();
        try {
            String[] proj = {"_id", "title", "artist", "album", "album_id", "duration", "relative_path", "_display_name"};
            Cursor cursorQuery = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, "duration >= 20000 AND is_ringtone = 0 AND is_notification = 0 AND is_alarm = 0", null, "title COLLATE NOCASE");
            if (cursorQuery != null) {
                try {
                    // The cursor is closed through closeFinally on both the normal path and the
                    // throwing path.
                    while (cursorQuery.moveToNext()) {
                        HashSet knownCalls = CallRecorder.startedCalls;
                        String name = cursorQuery.getString(7);
                        if (name == null) {
                            name = "";
                        }
                        // Rows whose display name passes CallRecorder.isValidNumber are left out
                        // of the library.
                        if (!CallRecorder.isValidNumber(name)) {
                            String artist = cursorQuery.getString(2);
                            String albumArtist = artist == null ? "" : artist;
                            // A blank artist or the literal "<unknown>" is replaced by a fixed
                            // fallback artist label.
                            if (StringsKt.isBlank(albumArtist) || albumArtist.equals("<unknown>")) {
                                albumArtist = null;
                            }
                            if (albumArtist == null) {
                                albumArtist = "Неизвестный исполнитель";
                            }
                            long id = cursorQuery.getLong(0);
                            String string = cursorQuery.getString(1);
                            String title = string == null ? "" : string;
                            String album = cursorQuery.getString(3);
                            if (album == null) {
                                album = "";
                            }
                            cursorQuery.getLong(4);
                            long duration = cursorQuery.getLong(5);
                            String path = cursorQuery.getString(6);
                            if (path == null) {
                                path = "";
                            }
                            // The folder is the last segment of the relative path.
                            String parent = StringsKt.substringBeforeLast(path, '/', path);
                            // For example, the relative path "Music/Rock/" gives parent
                            // "Music/Rock" and folder "Rock". When the result is empty, a fixed
                            // fallback folder label is used.
                            String folder = StringsKt.substringAfterLast(parent, '/', parent);
                            if (folder.length() == 0) {
                                folder = "Память";
                            }
                            arrayList.add(new MediaTrack(id, title, albumArtist, album, duration, folder));
                        }
                    }
                } catch (Throwable t) {
                    // Closes the cursor and rethrows; the outer catch then swallows an Exception,
                    // so tracks still receives the rows gathered so far.
                    CloseableKt.closeFinally(cursorQuery, t);
                    throw t;
                }
                CloseableKt.closeFinally(cursorQuery, null);
            }
        } catch (Exception unused2) {
        }
        tracks = arrayList;
        List queueList = queue;
        // Restore the last played track when nothing is queued yet.
        if (queueList.isEmpty()) {
            // Looks up the id saved under "music_track"; for example, if that id belongs to the
            // third track, idx ends as 2. The player is not started here; togglePlayback does that
            // later from savedPosition.
            long lastTrackId = AppPrefs.getPrefs().getLong("music_track", -1L);
            Iterator iterator = tracks.iterator();
            int idx = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    idx = -1;
                    break;
                }
                if (((MediaTrack) iterator.next()).id == lastTrackId) {
                    break;
                }
                idx++;
            }
            // A saved id that is no longer in the library leaves the queue empty and queueIndex at
            // -1.
            if (idx < 0) {
                return arrayList;
            }
            queue = tracks;
            queueIndex = idx;
            savedPosition = AppPrefs.getPrefs().getLong("music_pos", 0L);
            rebuildPlayOrder();
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Moves one step forward in playOrder. For example, with order [2,0,1] and queueIndex 1, the
     * position is 2 and position 3 is past the end, so it wraps to 2 if repeat mode is 1 or
     * autoEvent is true, and stops otherwise. If queueIndex is not in playOrder, indexOf gives -1,
     * so the first entry is played.
     */
    public static final void playNext(boolean autoEvent) {
        Context ctx = appContext;
        if (ctx == null) {
            return;
        }
        List q = queue;
        if (q.isEmpty()) {
            return;
        }
        int currentPos = playOrder.indexOf(queueIndex);
        int nextPos = currentPos + 1;
        int nextIdx;
        if (nextPos < playOrder.size()) {
            nextIdx = ((Number) playOrder.get(nextPos)).intValue();
        } else {
            int repMode = repeatMode();
            if (repMode == 1 || autoEvent) {
                boolean shuf = isShuffle();
                // With shuffle on, a wrap reshuffles into a new random order that starts with the
                // current track, so the next round plays from the entry after it.
                if (shuf) {
                    rebuildPlayOrder();
                }
                Integer i2 = (Integer) CollectionsKt.getOrNull(playOrder, shuf && playOrder.size() > 1 ? 1 : 0);
                // Falls back to index 0 when playOrder is empty.
                nextIdx = i2 != null ? i2.intValue() : 0;
            } else {
                stop();
                return;
            }
        }
        queueIndex = nextIdx;
        startTrack(ctx, 0L);
    }

    /**
     * Does nothing when the receiver is already in the requested state. The flag changes only if
     * registering or unregistering did not throw, so a failed attempt is retried on the next call.
     */
    public static final void setNoisyReceiver(Context ctx, boolean on) {
        if (on == noisyRegistered) {
            return;
        }
        NoisyAudioReceiver r = noisyReceiver;
        try {
            if (on) {
                Context applicationContext = ctx.getApplicationContext();
                IntentFilter intentFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
                applicationContext.registerReceiver(r, intentFilter);
            } else {
                ctx.getApplicationContext().unregisterReceiver(r);
            }
            noisyRegistered = on;
        } catch (Exception unused) {
        }
    }

    /**
     * Pauses the player but keeps it and its effects, so that requestFocus can later resume it
     * with start instead of rebuilding it. It also drops the noisy receiver, refreshes launcher
     * state and persists the position.
     */
    public static final void pause() {
        try {
            MediaPlayer mp = player;
            if (mp != null) {
                mp.pause();
            }
        } catch (Exception unused) {
        }
        playing = false;
        SceneRenderer.mediaActive = false;
        Context ctx = appContext;
        if (ctx != null) {
            setNoisyReceiver(ctx, false);
            DelayedRunner.scheduleUpdate();
        }
        savePosition();
        updateSession();
    }

    /**
     * More than 3000 ms into a track, it restarts the track through seekTo(0) instead of moving.
     * Otherwise it steps back one place in playOrder, wrapping from the first entry to the last
     * whatever the repeat mode. For example, with order [2,0,1] and queueIndex 2, getOrNull(-1) is
     * null, so it picks 1.
     */
    public static final void playPrevious() {
        Context ctx = appContext;
        if (ctx == null) {
            return;
        }
        List q = queue;
        if (q.isEmpty()) {
            return;
        }
        long pos = currentPosition();
        if (pos > 3000) {
            seekTo(0L);
            return;
        }
        int currentPos = playOrder.indexOf(queueIndex);
        Integer i = (Integer) CollectionsKt.getOrNull(playOrder, currentPos - 1);
        Integer i2 = i != null ? i : (Integer) CollectionsKt.lastOrNull(playOrder);
        queueIndex = i2 != null ? i2.intValue() : 0;
        startTrack(ctx, 0L);
    }

    // Recursively collects files with the given extensions, skipping hidden entries and "Android" folders.
    public static final void scanFolder(ArrayList out, Set ext, File dir, int depth) {
        // Stops descending below depth 4 and once more than 3000 paths are collected; the size
        // limit is checked when a folder is entered, not for each file.
        if (depth <= 4 && out.size() <= 3000) {
            File[] entries = null;
            try {
                // An unreadable directory gives null or throws, and either way it is skipped.
                entries = dir.listFiles();
            } catch (Exception unused) {
            }
            if (entries == null) {
                return;
            }
            int length = entries.length;
            for (int i = 0; i < length; i++) {
                File entry = entries[i];
                String name = entry.getName();
                if (!StringsKt.startsWith(name, ".", false)) {
                    if (entry.isDirectory()) {
                        if (!Intrinsics.areEqual(entry.getName(), "Android")) {
                            scanFolder(out, ext, entry, depth + 1);
                        }
                    } else {
                        String fileName = entry.getName();
                        // The extension after the last dot is lowercased with Locale.ROOT, so
                        // "Song.MP3" matches "mp3". A name without a dot gives "", so ext must
                        // hold lowercase extensions without the dot.
                        String substringAfterLast = StringsKt.substringAfterLast(fileName, '.', "");
                        String ext2 = substringAfterLast.toLowerCase(Locale.ROOT);
                        if (ext.contains(ext2)) {
                            out.add(entry.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Without shuffle the order is 0 to size-1. With shuffle it is a random permutation with the
     * current index moved to the front. For example, with four tracks, queueIndex 2 and a shuffle
     * of [3,2,0,1], the result is [2,3,0,1], so playNext continues from the current track. It must
     * be called again after queue or shuffle changes.
     */
    public static final void rebuildPlayOrder() {
        List newPlayOrder;
        List q = queue;
        if (isShuffle()) {
            List target = CollectionsKt.toMutableList(CollectionsKt.getIndices((Collection) q));
            Collections.shuffle(target);
            int curIdx = queueIndex;
            // A shuffled order starts with the current track.
            if (curIdx >= 0) {
                List first = CollectionsKt.listOf(curIdx);
                ArrayList rest = new ArrayList();
                for (Object element : target) {
                    if (((Number) element).intValue() != queueIndex) {
                        rest.add(element);
                    }
                }
                newPlayOrder = CollectionsKt.plus(first, rest);
            } else {
                newPlayOrder = target;
            }
        } else {
            newPlayOrder = CollectionsKt.toList(CollectionsKt.getIndices((Collection) q));
        }
        playOrder = newPlayOrder;
    }

    /**
     * The focus request is built once and reused, so that stop abandons the same object. Focus
     * changes arrive on the main handler. Only a nonzero result from requestAudioFocus starts the
     * player and sets the playing flags, registers the noisy receiver and refreshes the session; a
     * result of 0 changes nothing.
     */
    public static final void requestFocus() {
        Context ctx = appContext;
        if (ctx == null) {
            return;
        }
        AudioManager am = (AudioManager) ctx.getSystemService(AudioManager.class);
        AudioFocusRequest focusRequest = PlaybackManager.focusRequest;
        if (focusRequest == null) {
            AudioFocusRequest audioFocusRequestBuild = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setOnAudioFocusChangeListener(focusListener, mainHandler).build();
            focusRequest = audioFocusRequestBuild;
            PlaybackManager.focusRequest = audioFocusRequestBuild;
        }

        if (am.requestAudioFocus(focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            MediaPlayer mp = player;
            if (mp != null) {
                mp.start();
            }
            playing = true;
            resumeOnFocus = false;
            SceneRenderer.mediaActive = true;
            setNoisyReceiver(ctx, true);
            DelayedRunner.scheduleUpdate();
            updateSession();
        }
    }

    /**
     * Writes the keys that loadTracks reads back to restore playback; without a current track
     * nothing is written.
     */
    public static final void savePosition() {
        MediaTrack track = currentTrack();
        if (track == null) {
            return;
        }
        AppPrefs.getPrefs().edit().putLong("music_track", track.id).putLong("music_pos", currentPosition()).apply();
    }

    /**
     * Clamps the target to 500 ms before the end, so a duration of 180000 with ms of 200000 lands
     * at 179500. Without a prepared player, the value goes to savedPosition, which the next
     * startTrack through togglePlayback uses.
     */
    public static final void seekTo(long ms) {
        MediaTrack track = currentTrack();
        if (track == null) {
            return;
        }
        long coerced = RangesKt.coerceAtMost(ms, track.duration - 500);
        if (usingPlayer) {
            try {
                MediaPlayer mp = player;
                if (mp != null) {
                    mp.seekTo((int) coerced);
                }
            } catch (Exception unused) {
            }
        } else {
            savedPosition = coerced;
        }
        updateSession();
    }

    /**
     * Creates the session once; later calls return that same session whatever ctx is passed.
     */
    public static final MediaSession getSession(Context ctx) {
        MediaSession existing = session;
        if (existing != null) {
            return existing;
        }
        MediaSession newSession = new MediaSession(ctx.getApplicationContext(), "belnovio-music");
        newSession.setCallback(new MediaSessionCallback(ctx));
        session = newSession;
        return newSession;
    }

    /**
     * Stops playback, cancels the sleep timer, releases the session and puts tracks, queue,
     * queueIndex and playOrder back to their initial values. Because session is already null, the
     * final updateSession only posts its task.
     */
    public static final void release() {
        stop();
        scheduleSleep(0);
        try {
            MediaSession mediaSession = session;
            if (mediaSession != null) {
                mediaSession.setActive(false);
            }
            MediaSession mediaSession2 = session;
            if (mediaSession2 != null) {
                mediaSession2.release();
            }
        } catch (Exception unused) {
        }
        session = null;
        List emptyList = EmptyList.INSTANCE;
        playOrder = emptyList;
        tracks = emptyList;
        queueIndex = -1;
        queue = emptyList;
        updateSession();
    }

    /**
     * Any earlier timer is cancelled first, and minutes of 0 or less only cancel. For example, 15
     * minutes gives a delay of 900000 ms and a deadline of uptime plus 900000, which is the same
     * clock that Handler.postDelayed uses.
     */
    public static final void scheduleSleep(int minutes) {
        Handler handler = mainHandler;

        handler.removeCallbacks(sleepTimerTask);
        if (minutes > 0) {
            sleepDeadline = minutes * 60000L + SystemClock.uptimeMillis();
        } else {
            sleepDeadline = 0;
        }

        if (minutes > 0) {
            handler.postDelayed(sleepTimerTask, minutes * 60000L);
        }
        updateSession();
    }

    /**
     * Releases the previous effects and player, then creates and synchronously prepares a player
     * for the current track's MediaStore URI. It attaches a new Equalizer and BassBoost to the
     * player's audio session, applies the settings, seeks to startMs, stores the player, saves the
     * position and calls requestFocus, which starts playback. If any step throws, TaskRunnable(2)
     * is posted after 300 ms.
     */
    public static final void startTrack(Context ctx, long startMs) {
        MediaTrack track = currentTrack();
        if (track == null) {
            return;
        }
        try {
            AudioEffect audioEffect = AudioEffects.equalizer;
            if (audioEffect != null) {
                audioEffect.release();
            }
        } catch (Exception unused) {
        }
        try {
            AudioEffect audioEffect2 = AudioEffects.bassBoost;
            if (audioEffect2 != null) {
                audioEffect2.release();
            }
        } catch (Exception unused2) {
        }
        // The old effects and player are cleared before the new ones are built, so a failed
        // prepare leaves no stale player or effects behind.
        AudioEffects.equalizer = null;
        AudioEffects.bassBoost = null;
        try {
            MediaPlayer oldPlayer = player;
            if (oldPlayer != null) {
                oldPlayer.release();
            }
        } catch (Exception unused3) {
        }
        player = null;
        usingPlayer = false;
        MediaPlayer newPlayer = null;
        try {
            newPlayer = new MediaPlayer();
            newPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            newPlayer.setWakeMode(ctx.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            Context applicationContext = ctx.getApplicationContext();
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.id);

            newPlayer.setDataSource(applicationContext, uri);
            newPlayer.setOnCompletionListener(new TrackCompletionListener());
            newPlayer.setOnErrorListener(new PlayerErrorHandler());
            newPlayer.prepare();
            usingPlayer = true;
            int sessionId = newPlayer.getAudioSessionId();
            try {
                AudioEffect audioEffect3 = AudioEffects.equalizer;
                if (audioEffect3 != null) {
                    audioEffect3.release();
                }
            } catch (Exception unused4) {
            }
            try {
                AudioEffect audioEffect4 = AudioEffects.bassBoost;
                if (audioEffect4 != null) {
                    audioEffect4.release();
                }
            } catch (Exception unused5) {
            }
            AudioEffects.equalizer = null;
            AudioEffects.bassBoost = null;
            try {
                AudioEffects.equalizer = new Equalizer(0, sessionId);
            } catch (Exception unused6) {
                AudioEffects.equalizer = null;
            }
            try {
                BassBoost bb = new BassBoost(0, sessionId);
                // Bass boost is kept only when it supports strength, and buildState is told
                // whether it exists.
                AudioEffects.bassBoost = !bb.getStrengthSupported() ? null : bb;
                if (AudioEffects.bassBoost == null) {
                    bb.release();
                }
            } catch (Exception unused7) {
                AudioEffects.bassBoost = null;
            }
            Equalizer eq = AudioEffects.equalizer;
            if (eq != null) {
                AudioEffects.buildState(eq, AudioEffects.bassBoost != null);
            }
            AudioEffects.applyEffects();
            // The seek happens before start, so playback begins at startMs; 0 or less starts at
            // the beginning.
            if (startMs > 0) {
                newPlayer.seekTo((int) startMs);
            }
            // player is assigned only after setup is complete, so the requestFocus call below
            // starts this new player.
            player = newPlayer;
            savePosition();
            requestFocus();
        } catch (Exception unused8) {
            usingPlayer = false;
            if (newPlayer != null && newPlayer != player) {
                try {
                    newPlayer.release();
                } catch (Exception unused9) {
                }
            }
            mainHandler.postDelayed(new TaskRunnable(2), 300L);
        }
    }

    /**
     * Releases the effects and the player, clears the playing flags and the sleep deadline,
     * unregisters the noisy receiver, abandons focus and refreshes both the launcher and the
     * session.
     */
    public static final void stop() {
        // This must run before the player is released; afterwards usingPlayer is false and
        // currentPosition would return savedPosition instead of the real position.
        savePosition();
        try {
            AudioEffect audioEffect = AudioEffects.equalizer;
            if (audioEffect != null) {
                audioEffect.release();
            }
        } catch (Exception unused) {
        }
        try {
            AudioEffect audioEffect2 = AudioEffects.bassBoost;
            if (audioEffect2 != null) {
                audioEffect2.release();
            }
        } catch (Exception unused2) {
        }
        AudioEffects.equalizer = null;
        AudioEffects.bassBoost = null;
        try {
            MediaPlayer oldPlayer = player;
            if (oldPlayer != null) {
                oldPlayer.release();
            }
        } catch (Exception unused3) {
        }
        player = null;
        usingPlayer = false;
        playing = false;
        sleepDeadline = 0L;
        SceneRenderer.mediaActive = false;
        Context ctx = appContext;
        if (ctx != null) {
            setNoisyReceiver(ctx, false);
            AudioFocusRequest it = focusRequest;
            if (it != null) {
                ((AudioManager) ctx.getSystemService(AudioManager.class)).abandonAudioFocusRequest(it);
            }
            DelayedRunner.scheduleUpdate();
        }
        updateSession();
    }

    /**
     * Pauses if playing. Otherwise, with no player it rebuilds one from savedPosition, which
     * loadTracks restores, and with a paused player it resumes through requestFocus.
     */
    public static final void togglePlayback(Context ctx) {
        if (playing) {
            pause();
            return;
        }
        PlaybackManager.appContext = ctx.getApplicationContext();
        if (player == null) {
            startTrack(ctx, savedPosition);
        } else {
            requestFocus();
        }
    }
}
