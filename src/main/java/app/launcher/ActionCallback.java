/*
 * Packs many small callbacks into one class that dispatches on kind. first and second hold the
 * captured objects, and their types depend on kind. invoke(Object) casts its argument and these
 * fields to match the case. invoke(Object, Object) ignores kind and always treats first as a Ref.BooleanRef
 * and second as an ArrayList. A mismatch between kind and the captured types fails with a
 * ClassCastException when the callback runs.
 */
package app.launcher;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.TaskRunnable;
import app.actions.ContactActions;
import app.actions.ContactPage;
import app.actions.DatePickerScreen;
import app.actions.MediaGalleryPage;
import app.actions.MenuAction;
import app.actions.MenuScreen;
import app.actions.NoteUpdater;
import app.actions.PinCallback;
import app.actions.PinInputPanel;
import app.actions.SettingsAction;
import app.actions.SettingsPage;
import app.actions.SmsComposer;
import app.actions.SpeedDialScreen;
import app.actions.TelephonyMediaUtils;
import app.actions.UninstallAppPage;
import app.actions.DialCode;

import com.belnovio.launcher.MainActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class ActionCallback implements Function1, Function2 {

	public final int kind;
	public final Object first, second;

	/**
	 * Used only for the PIN step: second is the menu screen and first is the action run once the
	 * PIN is confirmed.
	 */
	public ActionCallback(MenuScreen menuScreen, Function0 onConfirmed) {
		this.kind = 8;
		this.second = menuScreen;
		this.first = onConfirmed;
	}

	public ActionCallback(Object first, Object second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	// The work done depends on kind; kinds without their own case fall to the city choice
	@Override
	public final Object invoke(Object o) {
		switch (this.kind) {
			case 0:
				Function0 fail = (Function0) this.first;
				Context ctx = (Context) this.second;
				// On true weather is requested at once. On false with no known location, an error
				// text is set and fail runs. requestLocation is then called in every case.
				boolean ok = ((Boolean) o).booleanValue();
				AppController appController = AppController.INSTANCE;
				if (ok) {
					AppController.requestWeather(0L);
				} else if (AppController.getLocation() == null) {
					AppController.locationError = "Место не определено";
					fail.invoke();
				}
				appController.requestLocation(ctx, fail);
				return Unit.INSTANCE;
			case 2:
				String number = (String) o;
				Intrinsics.checkNotNullParameter(number, "number");
				((SmsComposer) this.first).deliver(number, (String) this.second, true);
				return Unit.INSTANCE;
			case 3:
				int position = ((Number) o).intValue();
				SharedPreferences prefs = AppPrefs.prefs;
				// The chosen position is offset by 2, so position 0 stores the number in slot 2,
				// and the toast shows that slot and the contact's name.
				AppPrefs.setSpeedDialSlot(position + 2, (String) this.first);
				ContactPage contactPage = (ContactPage) this.second;
				MainActivity.showToast(contactPage.host, "Удерж. " + (position + 2) + " — " + contactPage.contact.name, 0L, 6);
				return Unit.INSTANCE;
			case 4:
				int option = ((Number) o).intValue();
				// The option index selects minutes from remindOptions.
				int minutes = ((Number) MissedRemindScheduler.remindOptions.get(option)).intValue();
				AppPrefs.getPrefs().edit().putInt("missed_remind", minutes).apply();
				// When reminders end up off, the pending count is zeroed and the alarm is
				// cancelled. The PendingIntent must use the same request code 30 and action as
				// when it was scheduled, or the cancel matches nothing.
				if (MissedRemindScheduler.getMissedRemindMinutes() == 0) {
					MainActivity activity = (MainActivity) this.first;
					Intrinsics.checkNotNullParameter(activity, "ctx");
					MissedRemindScheduler.saveMissedLeft(0);
					activity.getSystemService(AlarmManager.class).cancel(SceneRenderer.createFeaturePendingIntent(30, activity, "belnovio.MISSED_REMIND"));
				}
				((SettingsAction) this.second).invoke();
				return Unit.INSTANCE;
			case 5:
				String input = (String) o;
				Intrinsics.checkNotNullParameter(input, "n");
				SettingsPage settingsPage = (SettingsPage) this.first;
				// The input screen is popped before the request is built.
				settingsPage.host.popScreen();
				String code = ((DialCode) this.second).code;
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < input.length(); i++) {
					char c = input.charAt(i);
					if (Character.isDigit(c)) {
						((StringBuilder)b).append(c);
					}
				}
				String digits = b.toString();
				Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
				// Only digits are kept, with a plus prepended when StringsKt.startsWith(input, "+", false) is true.
				// Example: code 21 and input "8 900-123" give **21*8900123#.
				String request = "**" + code + "*" + (StringsKt.startsWith(input, "+", false) ? "+" + digits : digits) + "#";
				TelephonyMediaUtils.runCodeRequest(settingsPage.host, request);
				return Unit.INSTANCE;
			case 6:
				int selection = ((Number) o).intValue();
				// Selection 0 clears the filter; selection n takes the album name from pair n-1 of
				// second.
				String album = selection == 0 ? null : (String) ((Pair) ((List) this.second).get(selection - 1)).getFirst();
				MediaGalleryPage gp = (MediaGalleryPage) this.first;
				gp.albumFilter = album;
				// The filter is applied, then items are reloaded, then thumbnails load for the
				// visible items.
				gp.applyFilter();
				gp.refresh();
				gp.loadVisibleThumbs();
				return Unit.INSTANCE;
			case 7:
				String t = (String) o;
				Intrinsics.checkNotNullParameter(t, "t");
				SpeedDialScreen eventsPage = (SpeedDialScreen) this.first;
				eventsPage.host.popScreen();
				if (!StringsKt.isBlank(t)) {
					ArrayList notes = (ArrayList) CollectionsKt.toMutableList(SceneRenderer.loadStoredList("notes", new ValueMapper(10)));
					TimedText note = (TimedText) this.second;
					// A null second creates a new note stamped with the current time twice.
					// Otherwise the matching stored note is replaced through NoteUpdater.
					if (note == null) {
						((ArrayList)notes).add(new TimedText(System.currentTimeMillis(), StringsKt.trim(t).toString(), System.currentTimeMillis()));
					} else {
						((ArrayList)notes).replaceAll(new NoteUpdater(note, t));
					}
					SceneRenderer.saveNotes(notes);
					MainActivity.showToast(eventsPage.host, "Сохранено", 700L, 4);
				}
				return Unit.INSTANCE;
			case 8:
				String pin = (String) o;
				Intrinsics.checkNotNullParameter(pin, "first");
				MenuScreen menuScreen = (MenuScreen) this.second;
				// The first PIN is carried into a second prompt, and PinCallback receives it with
				// the menu screen and the confirm action.
				menuScreen.host.replaceTopScreen(new PinInputPanel(menuScreen.host, "Повторите PIN:", new PinCallback(pin, menuScreen, (Function0) this.first)));
				return Unit.INSTANCE;
			case 9:
				int index = ((Number) o).intValue();
				Object tracks = PlaybackManager.tracks;
				// Index 0 to 5 selects 0, 15, 30, 45, 60 or 90 minutes. second must list labels in
				// that same order, since its entry at the same index is shown in the toast.
				PlaybackManager.scheduleSleep(((Number) CollectionsKt.listOf(new Integer[]{0, 15, 30, 45, 60, 90}).get(index)).intValue());
				String message = index == 0 ? "Таймер выключен" : "Музыка выключится через " + ((List)this.second).get(index);
				MainActivity.showToast((MainActivity) this.first, message, 1500L, 4);
				return Unit.INSTANCE;
			case 10:
				String text = (String) o;
				Intrinsics.checkNotNullParameter(text, "text");
				if (StringsKt.isBlank(text)) {
					MainActivity.showToast(((SpeedDialScreen) this.first).host, "Введите текст", 0L, 6);
				} else {
					Calendar cal = Calendar.getInstance();
					// The date picker starts at the existing message's time, or one hour (3600000
					// ms) from now for a new one.
					cal.setTimeInMillis(((ScheduledMessage)this.second) != null ? ((ScheduledMessage)this.second).timestamp : System.currentTimeMillis() + 3600000);
					SpeedDialScreen page = (SpeedDialScreen) this.first;
					page.host.replaceTopScreen(new DatePickerScreen(page.host, cal, new ContactActions(page, cal, (ScheduledMessage) this.second, text)));
				}
				return Unit.INSTANCE;
			case 11:
				String pkg = (String) o;
				UninstallAppPage appPage = (UninstallAppPage) this.first;
				// The task is posted to the host's handler rather than run inline.
				appPage.host.handler.post(new TaskRunnable(appPage, pkg, (String) this.second, 8));
				return Unit.INSTANCE;
			case 12:
				int tuneIndex = ((Number)o).intValue();
				TonePlayer tonePlayer = TonePlayer.INSTANCE;
				String msg = TonePlayer.saveTuneAsRingtone((MainActivity) this.first, (StringPair) TonePlayer.ringtoneTunes.get(tuneIndex), false);
				// A null message means the tune was saved, so only then is its index stored;
				// either way the settings screen is refreshed.
				if (msg == null) {
					AppPrefs.putInt2(tuneIndex, "ring_tune");
					MainActivity.showToast((MainActivity) this.first, "Мелодия: " + ((StringPair) TonePlayer.ringtoneTunes.get(tuneIndex)).first, 0L, 6);
				} else {
					MainActivity.showToast((MainActivity) this.first, msg, 0L, 6);
				}
				((SettingsAction) this.second).invoke();
				return Unit.INSTANCE;
			default:
				// Kind 1 and any kind above 12 arrive here. The chosen list entry may be null,
				// which removes the stored city and coordinates.
				int cityIndex = ((Number)o).intValue();
				AppController appController2 = AppController.INSTANCE;
				CurrencyRate cityPreset = (CurrencyRate) ((List)this.first).get(cityIndex);
				SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
				if (cityPreset == null) {
					editor.remove("wx_city").remove("wx_lat").remove("wx_lon");
				} else {
					// name, rate and delta are stored as strings under wx_city, wx_lat and wx_lon.
					editor.putString("wx_city", cityPreset.name).putString("wx_lat", String.valueOf(cityPreset.rate)).putString("wx_lon", String.valueOf(cityPreset.delta));
				}
				editor.apply();
				// Weather is requested only after apply, so the request can read the new location.
				AppController.requestWeather(0L);
				SettingsPage weatherPage = (SettingsPage) this.second;
				appController2.showMenu(weatherPage.host, new MenuAction(weatherPage, 3));
				weatherPage.onResume();
				return Unit.INSTANCE;
		}
	}

	// Adds the point unless the flag is still set and points already exist
	@Override
	public final Object invoke(Object x, Object y) {
		Ref.BooleanRef state = (Ref.BooleanRef) this.first;
		boolean wasStarted = state.element;
		ArrayList list = (ArrayList) this.second;
		if (!wasStarted || list.isEmpty()) {
			// Each point is stored as a two-element array of x and y.
			list.add(new int[]{((Number) x).intValue(), ((Number) y).intValue()});
		}
		// The flag is cleared on every call, so at most one call is skipped per time it is set.
		state.element = false;
		return Unit.INSTANCE;
	}
}
