/*
 * Lists the tracks held by PlaybackManager, marks the one now playing, and starts playback from
 * the chosen row. onResume loads tracks when the list is empty and audio permission is granted. It
 * then builds one row per track, tagged with its position, and moves the selection to the playing
 * track. onItemClick reads that tag back, hands the whole list to PlaybackManager as the queue and
 * switches to the music player page.
 */
package app.actions;

import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.MediaTrack;
import app.launcher.PlaybackManager;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TracksScreen extends ListScreen {
   public TracksScreen(MainActivity host) {
      super(host, "Треки");
   }

   @Override
   public final String getSelectLabel() {
      return "Играть";
   }

   @Override
   public final void onItemClick(ListItem item) {
      Object tag = item.payload;
      Integer index;
      // Only rows whose tag is an Integer start playback; any other tag makes the click do
      // nothing.
      if(tag instanceof Integer) {
         index = (Integer)tag;
      } else {
         index = null;
      }

      if(index != null) {
         int trackIndex = index.intValue();
         // the whole track list becomes the play queue, starting at the chosen track
         PlaybackManager.appContext = this.host.getApplicationContext();
         PlaybackManager.queue = (List)PlaybackManager.tracks;
         PlaybackManager.queueIndex = trackIndex;
         PlaybackManager.savedPosition = 0L;
         PlaybackManager.rebuildPlayOrder();
         PlaybackManager.startTrack(this.host, 0L);
         // This screen is popped first. The player page is opened only if it is not already the
         // screen underneath, so repeated plays don't stack player pages.
         this.host.popScreen();
         BaseKeyHandler current = this.host.currentScreen();
         boolean notPlayer;
         if(!(current instanceof MusicPlayerPage)) {
            notPlayer = true;
         } else {
            notPlayer = false;
         }

         if(notPlayer) {
            this.host.openScreen(new MusicPlayerPage(this.host));
         }
      }

   }

   @Override
   public final boolean onKey(KeyCode key, boolean longPress) {
      // Only a short press of star is handled here; a long press and every other key go to the
      // base screen.
      if(key == KeyCode.STAR && !longPress) {
         TelephonyMediaUtils.showRemainingTime(this.host);
         return true;
      } else {
         return super.onKey(key, longPress);
      }
   }

   @Override
   public final void onResume() {
      if(((List)PlaybackManager.tracks).isEmpty() && TelephonyMediaUtils.hasAudioPermission(this.host)) {
         PlaybackManager.loadTracks(this.host);
      }

      // The current track's id, or null when nothing is current, drives both the marker and the
      // selection below; a null id matches no row.
      MediaTrack currentTrack = PlaybackManager.currentTrack();
      Long currentId;
      if(currentTrack != null) {
         currentId = Long.valueOf(currentTrack.id);
      } else {
         currentId = null;
      }

      Iterable tracks = (Iterable)PlaybackManager.tracks;
      ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      int position = 0;

      for(Iterator iterator = tracks.iterator(); iterator.hasNext(); ++position) {
         Object next = iterator.next();
         if(position < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         MediaTrack track = (MediaTrack)next;
         boolean playing;
         // For example, if the track with id 42 is current, only its row title gets the "▶ "
         // prefix and all other rows keep the plain title.
         if(currentId != null && track.id == currentId.longValue()) {
            playing = true;
         } else {
            playing = false;
         }

         StringBuilder titleBuilder = new StringBuilder();
         String marker;
         if(playing) {
            marker = "▶ ";
         } else {
            marker = "";
         }

         String title = titleBuilder.append(marker).append(track.title).toString();
         String duration = TelephonyMediaUtils.formatDuration(track.duration);
         String subtitle = track.artist + " · " + duration;
         // The tag is the track's position in PlaybackManager.tracks, which onItemClick later uses
         // as the queue index.
         items.add(new ListItem(title, subtitle, (String)null, TelephonyMediaUtils.glyphMap10RowsWide, (String)null, false, false, Integer.valueOf(position), false, 0, (Function0)null, 1908));
      }

      this.setItems((List)items);
      // A second pass finds the position of the current track. If none matches, playingIndex stays
      // -1 and the earlier selection is kept.
      Iterator trackIterator = ((Iterable)PlaybackManager.tracks).iterator();
      int counter = 0;

      int playingIndex;
      while(true) {
         if(!trackIterator.hasNext()) {
            playingIndex = -1;
            break;
         }

         MediaTrack candidate = (MediaTrack)trackIterator.next();
         if(currentId != null && candidate.id == currentId.longValue()) {
            playingIndex = counter;
            break;
         }

         ++counter;
      }

      if(playingIndex >= 0) {
         this.selectedIndex = playingIndex;
      }

   }

   @Override
   public final String getEmptyText() {
      return "Нет музыки.\nСкопируйте MP3 в папку Music,\nзатем * → Обновить список";
   }
}
