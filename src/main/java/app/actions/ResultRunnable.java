/*
 * Opens text or media screens once a result is ready. Kind 0 shows a success or error toast and
 * then opens a scrolling text screen with the given title and text. Kind 1 resolves a uri to a
 * media id, loads the media list, picks the matching entry and narrows the list to entries sharing
 * its folder. It then posts a kind 2 instance to activity.handler, which opens a viewer on that
 * entry, or a gallery when nothing matched. In kinds 1 and 2, flag selects video rather than
 * photos.
 */
package app.actions;

import android.content.ContentUris;
import android.net.Uri;

import com.belnovio.launcher.MainActivity;

import app.launcher.ScrollingTextElement;

import java.util.ArrayList;
import java.util.Iterator;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object extra;
    public final Object data;
    public final MainActivity activity;
    public final boolean flag;

    public ResultRunnable(MainActivity mainActivity, Uri uri, String str, boolean videoFilter) {
        this.kind = 1;
        this.activity = mainActivity;
        this.data = uri;
        this.extra = str;
        this.flag = videoFilter;
    }
    public ResultRunnable(CallRecord selected, MainActivity mainActivity, boolean videoFilter, ArrayList items) {
        this.kind = 2;
        this.extra = selected;
        this.activity = mainActivity;
        this.flag = videoFilter;
        this.data = items;
    }
    public ResultRunnable(MainActivity mainActivity, String title, String text, boolean success) {
        this.kind = 0;
        this.activity = mainActivity;
        this.flag = success;
        this.extra = title;
        this.data = text;
    }

    @Override 
    public void run() {
        switch (kind) {
            case 0:
                String message = "Ошибка";
                // flag picks the success or the error toast; the text screen opens in both cases.
                if (flag) {
                    message = "Ответ получен";
                }
                MainActivity.showToast(activity, message, 600L, 4);
                activity.openScreen(new ScrollingTextElement(activity, (String) extra, (String) data, true));
                break;
            case 1:
                Uri uri = (Uri) data;
                kotlin.jvm.internal.Intrinsics.checkNotNull(uri);
                // A null id from findMediaId means no entry can match, so selected stays null.
                Long mediaId = TelephonyMediaUtils.findMediaId(activity, uri, (String) extra);
                boolean videoFilter = flag;
                ArrayList items = TelephonyMediaUtils.queryMediaList(activity, videoFilter);
                Object found = null;
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    CallRecord record = (CallRecord) next;
                    // Entries are compared by the numeric id that ContentUris.parseId reads from
                    // the last segment of their uri.
                    if (mediaId != null && ContentUris.parseId(record.uri) == mediaId.longValue()) {
                        found = next;
                        break;
                    }
                }
                CallRecord selected = (CallRecord) found;
                if (selected != null) {
                    // When a match exists, the list is cut to the entries in its folder, and the
                    // match itself is among them.
                    ArrayList sameName = new ArrayList();
                    for (Object item : items) {
                        if (((CallRecord) item).folder.equals(selected.folder)) {
                            sameName.add(item);
                        }
                    }
                    items = sameName;
                }
                // The screen is opened by a new kind 2 task posted to the handler, not from this
                // run.
                activity.handler.post(new ResultRunnable(selected, activity, videoFilter, items));
                break;
            default:
                CallRecord callRecord = (CallRecord) extra;
                // Without a match the gallery opens instead, in mode 1 for video and mode 0 for
                // photos.
                if (callRecord == null) {
                    if (flag) {
                        activity.openScreen(new MediaGalleryPage(activity, 1));
                    } else {
                        activity.openScreen(new MediaGalleryPage(activity, 0));
                    }
                } else {
                    ArrayList list = (ArrayList) this.data;
                    if (flag) {
                        int videoIndex = list.indexOf(callRecord);
                        // If indexOf finds nothing, the player starts at the first item.
                        if (videoIndex < 0) {
                            videoIndex = 0;
                        }
                        activity.openScreen(new VideoPlayer(videoIndex, activity, list));
                    } else {
                        int photoIndex = list.indexOf(callRecord);
                        if (photoIndex < 0) {
                            photoIndex = 0;
                        }
                        activity.openScreen(new PhotoViewer(activity, list, photoIndex, false));
                    }
                }
                break;
        }
    }
}
