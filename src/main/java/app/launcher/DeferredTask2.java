/*
 * Packs many small deferred actions into one Function0: the constructor stores two untyped
 * arguments and a kind number, and invoke() switches on that kind, casts the arguments to the
 * types that branch expects, and performs the action, mostly on launcher screens. Most screen
 * branches first call host.popScreen() on the owning screen, then change data or open a new screen
 * through MainActivity.openScreen. Kind 0 wraps another DeferredTask2 behind an AtomicBoolean so
 * it runs at most once, and MusicScanner chains kinds 0 and 1 that way. invoke() returns Unit,
 * except kind 1, which returns the Boolean from Handler.post.
 */
package app.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.belnovio.launcher.MainActivity;

import app.actions.CalculatorPage;
import app.actions.Calculation;
import app.actions.Calculator;
import app.actions.CallLogPage;
import app.actions.CallRecord;
import app.actions.ContactPage;
import app.actions.HistoryScreen;
import app.actions.KioskActions;
import app.actions.MediaGalleryPage;
import app.actions.MenuScreen;
import app.actions.MessagesScreen;
import app.actions.PhoneListScreen;
import app.actions.PhoneUtils;
import app.actions.PhotoViewer;
import app.actions.CallGroup;
import app.actions.SettingsPage;
import app.actions.SmsComposer;
import app.actions.SmsItem;
import app.actions.SpeedDialScreen;
import app.actions.TelephonyMediaUtils;
import app.actions.UpdateScreen;
import app.actions.UpdateState;
import app.calls.ContactItem;
import app.CodeInputCallback;
import app.MainMenuActions;
import app.ResultTask;
import format.PhoneUtilsKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredTask2 implements Function0 {
    /**
     * Selects the branch of invoke(); any value outside 0 to 19 runs the default weather-toggle
     * branch.
     */
    public final int kind;
    /**
     * Type and meaning depend on kind; a mismatched pairing fails with ClassCastException only
     * when invoke() casts it.
     */
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Argument order is (firstArg, secondArg, kind), unlike the field order; swapping the two
     * arguments breaks the casts in invoke().
     */
    public DeferredTask2(Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        switch (this.kind) {
            case 0:
                // Only the first caller to flip the flag from false to true runs the wrapped task;
                // later calls just return Unit, so one instance can be wired to several triggers.
                if (((AtomicBoolean) firstArg).compareAndSet(false, true)) {
                    ((DeferredTask2) secondArg).invoke();
                }
                return unit;
            case 1:
                // Runs the track reload on the main handler rather than on the calling thread; the
                // returned value is the Boolean Handler.post reports.
                return PlaybackManager.mainHandler.post(new MusicScanner((Context) firstArg, (CodeInputCallback) secondArg, 0));
            case 2:
                ((TelephonyManager) firstArg).listen((PhoneSignalListener) secondArg, 0);
                return unit;
            case 3:
                // Unregisters through the TelephonyCallback form returned by PlatformCompat, the
                // callback-based counterpart of the listen-based removal in kind 2.
                TelephonyCallback asTelephonyCallback = PlatformCompat.asTelephonyCallback((TelephonySignalCallback) secondArg);
                ((TelephonyManager) firstArg).unregisterTelephonyCallback(asTelephonyCallback);
                return unit;
            case 4:
                SpeedDialScreen speedDialScreen = (SpeedDialScreen) firstArg;
                speedDialScreen.host.popScreen();
                // Keeps every blocked entry not equal to secondArg, so all duplicates go at once:
                // blocked ["a","b","a"] with secondArg "a" saves ["b"].
                Iterable blocked = SceneRenderer.loadBlocked();
                ArrayList arrayList = new ArrayList();
                for (Object obj : blocked) {
                    if (!Intrinsics.areEqual((String) obj, (String) secondArg)) {
                        arrayList.add(obj);
                    }
                }
                SceneRenderer.saveBlocked(arrayList);
                // Called after saving so the screen reloads without the removed entry.
                speedDialScreen.onResume();
                return unit;
            case 5:
                HistoryScreen historyScreen = (HistoryScreen) firstArg;
                historyScreen.host.popScreen();
                MathContext mathContext = Calculator.MATH_CONTEXT;
                // The stored result string is parsed back into a number and set as the parent's
                // current value.
                historyScreen.parent.invoke(Calculator.parseNumber(((Calculation) secondArg).result));
                return unit;
            case 6:
                CalculatorPage calculatorPage = (CalculatorPage) firstArg;
                calculatorPage.host.popScreen();
                ((Function0) secondArg).invoke();
                calculatorPage.refresh();
                return unit;
            case 7:
                CallLogPage callLogPage = (CallLogPage) firstArg;
                callLogPage.host.popScreen();
                MainActivity mainActivity = callLogPage.host;
                mainActivity.openScreen(new ContactPage(mainActivity, (ContactItem) secondArg));
                return unit;
            case 8:
                CallLogPage callLogPage2 = (CallLogPage) firstArg;
                callLogPage2.host.popScreen();
                // Each item is a call log row id deleted by _id in its own try, so a failed delete
                // is skipped and the remaining ids are still deleted.
                for (Object obj2 : ((CallGroup) secondArg).items) {
                    long longValue = ((Number) obj2).longValue();
                    MainActivity context = callLogPage2.host;
                    Intrinsics.checkNotNullParameter(context, "ctx");
                    try {
                        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{String.valueOf(longValue)});
                    } catch (Exception unused) {
                    }
                }
                // Runs once after all deletions so the list reloads a single time.
                callLogPage2.onResume();
                return unit;
            case 9:
                MenuScreen menuScreen = (MenuScreen) firstArg;
                // The dialog's preselected index is the stored value plus one: a stored 0
                // preselects the option at index 1.
                int simCalls = AppPrefs.getSimCalls() + 1;
                ArrayList arrayList2 = (ArrayList) secondArg;
                TelephonyMediaUtils.showOptionDialog(menuScreen.host, "SIM для вызовов", arrayList2, simCalls, new ValueMapper(23));
                return unit;
            case 10:
                MessagesScreen messagesScreen = (MessagesScreen) firstArg;
                messagesScreen.host.popScreen();
                PhoneUtils.showContactActions(messagesScreen.host, (List) secondArg);
                return unit;
            case 11:
                ContactPage contactPage = (ContactPage) firstArg;
                TelephonyMediaUtils.checkCallPermission(contactPage.host, (String) secondArg);
                return unit;
            case 12:
                PhotoViewer photoViewer = (PhotoViewer) firstArg;
                photoViewer.host.popScreen();
                CallRecord callRecord = (CallRecord) secondArg;
                // Multi-line text of title, folder, formatted date, width×height and formatted
                // file size, shown in a ScrollingTextElement.
                String str = callRecord.title + "\n\nПапка: " + callRecord.folder + "\nДата: " + TelephonyMediaUtils.formatDateTime(callRecord.dateTaken) + "\nРазмер: " + callRecord.width + "×" + callRecord.height + "\nФайл: " + TelephonyMediaUtils.formatFileSize(callRecord.size);
                MainActivity mainActivity2 = photoViewer.host;
                mainActivity2.openScreen(new ScrollingTextElement(mainActivity2, "Сведения", str, true));
                return unit;
            case 13:
                SharedPreferences sharedPreferences = AppPrefs.prefs;
                String str2 = (String) firstArg;
                Intrinsics.checkNotNullParameter(str2, "v");
                // The language is saved before the dictionary loads and the host refreshes, so the
                // redraw uses the new language.
                AppPrefs.putString2("ui_lang", str2);
                MenuScreen menuScreen2 = (MenuScreen) secondArg;
                Translator.loadDictionary(menuScreen2.host, str2);
                menuScreen2.host.popScreen();
                return unit;
            case 14:
                MediaGalleryPage mediaGalleryPage = (MediaGalleryPage) firstArg;
                mediaGalleryPage.host.popScreen();
                List list = (List) mediaGalleryPage.allItems;
                // Entry 0 counts every item on the page, not the sum of album counts; each album
                // label is built as first (second) from its Pair.
                List singletonListOf = PhoneUtilsKt.singletonListOf("Все (" + list.size() + ")");
                List list2 = (List) secondArg;
                int sizeOrDefault = CollectionsKt.collectionSizeOrDefault(list2, 10);
                ArrayList arrayList3 = new ArrayList(sizeOrDefault);
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    Pair pair = (Pair) it.next();
                    arrayList3.add(pair.getFirst() + " (" + pair.getSecond() + ")");
                }
                ArrayList plus = (ArrayList) CollectionsKt.plus(singletonListOf, arrayList3);
                // Position 0 is the "all" entry, so a matching album sits one further down.
                int i = 0;
                // With no filter the index stays 0. Otherwise the filter is matched against each
                // Pair's first value: a match at list position 1 gives 2, and no match leaves i2
                // at -1 and i at 0, the all entry.
                String albumFilter = mediaGalleryPage.albumFilter;
                if (albumFilter != null) {
                    Iterator it3 = list2.iterator();
                    int i2 = 0;
                    while (true) {
                        if (!it3.hasNext()) {
                            i2 = -1;
                            break;
                        }
                        if (Intrinsics.areEqual(((Pair) it3.next()).getFirst(), albumFilter)) {
                            break;
                        }
                        i2++;
                    }
                    i = i2 + 1;
                }
                ActionCallback actionCallback = new ActionCallback(mediaGalleryPage, list2, 6);
                TelephonyMediaUtils.showOptionDialog(mediaGalleryPage.host, "Папка", plus, i, actionCallback);
                return unit;
            case 15:
                SmsItem smsItem = (SmsItem) firstArg;
                smsItem.host.popScreen();
                PhoneUtils.showContactActions(smsItem.host, (List) secondArg);
                return unit;
            case 16:
                PhoneListScreen phoneListScreen = (PhoneListScreen) firstArg;
                phoneListScreen.host.popScreen();
                MainActivity mainActivity3 = phoneListScreen.host;
                mainActivity3.openScreen(new SmsComposer(mainActivity3, (String) secondArg, ""));
                return unit;
            case 17:
                String str3 = (String) firstArg;
                UpdateScreen updateScreen = (UpdateScreen) secondArg;
                // A null message means success and only shows a toast; any other message becomes
                // the screen's error, wrapped in an IllegalStateException.
                if (str3 == null) {
                    MainActivity.showToast(updateScreen.host, "Обновлено", 0L, 6);
                } else {
                    updateScreen.setError(new IllegalStateException(str3));
                }
                return unit;
            case 18:
                SourceInfo sourceInfo = (SourceInfo) secondArg;
                UpdateScreen updateScreen2 = (UpdateScreen) firstArg;
                // Stored before the version comparison so the download step below reads it back
                // from updateInfo.
                updateScreen2.updateInfo = sourceInfo;
                Context hostContext = updateScreen2.host;
                Intrinsics.checkNotNullParameter(hostContext, "ctx");
                long versionCode;
                try {
                    // Compares against the installed package's long version code.
                    versionCode = hostContext.getPackageManager().getPackageInfo(hostContext.getPackageName(), 0).getLongVersionCode();
                } catch (PackageManager.NameNotFoundException e) {
                    // sneakyThrow never returns; the throw ends this path so versionCode counts as
                    // definitely assigned below, while the checked exception still escapes
                    // invoke().
                    throw sneakyThrow(e);
                }
                // Only a strictly greater id counts as newer: id 42 against installed 41 gives
                // FOUND, 41 against 41 gives LATEST.
                UpdateState updateState = sourceInfo.id > versionCode ? UpdateState.FOUND : UpdateState.LATEST;
                updateScreen2.state = updateState;
                if (updateScreen2.autoCheck && updateState == UpdateState.FOUND) {
                    SourceInfo sourceInfo2 = updateScreen2.updateInfo;
                    if (sourceInfo2 != null) {
                        // State and progress are set and the screen refreshed before the download
                        // thread starts, so it shows the downloading state from progress 0.
                        updateScreen2.state = UpdateState.DOWNLOADING;
                        updateScreen2.progress = 0;
                        updateScreen2.refresh();
                        new Thread(new ResultTask(updateScreen2, sourceInfo2, 9)).start();
                    }
                }
                return unit;
            case 19:
                SettingsPage settingsPage = (SettingsPage) firstArg;
                MainActivity mainActivity4 = settingsPage.host;
                ArrayList arrayList4 = (ArrayList) secondArg;
                // Labels are each CurrencyRate name in list order; -1 goes in as the preselected
                // index, unlike the list positions the other dialogs here receive.
                int sizeOrDefault2 = CollectionsKt.collectionSizeOrDefault(arrayList4, 10);
                ArrayList arrayList5 = new ArrayList(sizeOrDefault2);
                Iterator it4 = arrayList4.iterator();
                while (it4.hasNext()) {
                    arrayList5.add(((CurrencyRate) it4.next()).name);
                }
                TelephonyMediaUtils.showOptionDialog(mainActivity4, "Город", arrayList5, -1, new ActionCallback(arrayList4, settingsPage, 13));
                return unit;
            default:
                AppController appController = AppController.instance;
                // The new setting is the negation of the current one, written with apply(), which
                // commits asynchronously.
                boolean z = !AppController.isEnabled();
                AppPrefs.getPrefs().edit().putBoolean("wx_on", z).apply();
                MainActivity mainActivity5 = (MainActivity) firstArg;
                AppController.refreshWeather(mainActivity5);
                if (AppController.isEnabled()) {
                    // Location permission is requested only when turning weather on and
                    // AppController reports it needs location.
                    if (AppController.needsLocation()) {
                        TelephonyMediaUtils.requestLocationPermission(mainActivity5);
                    }
                    appController.requestWeather(mainActivity5, new MainMenuActions(mainActivity5, 12));
                    // The prompt to set a place appears only when no city is set and no location
                    // is available; otherwise the enabled message shows.
                    MainActivity.showToast(mainActivity5, AppController.getCity() == null && !AppController.hasLocation(mainActivity5) ? "Укажите место: Погода → Город" : "Погода включена", 1800L, 4);
                } else {
                    MainActivity.showToast(mainActivity5, "Погода выключена", 1200L, 4);
                }
                ((KioskActions) secondArg).invoke();
                return unit;
        }
    }

    // Lets a checked exception pass through invoke() unchanged.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // E is erased, so this cast performs no check at run time.
        throw (E) thrown;
    }
}
