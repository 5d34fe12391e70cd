/*
 * Callback whose invoke() runs one of several UI or setup actions chosen by the action code, on the
 * target cast to the type that code expects. A target of the wrong type makes the cast throw; only
 * case 0 does its work inside a try. Every branch returns Unit.INSTANCE, so callers get the same value
 * whichever action ran.
 */
package app.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.ime.QinIme;

import app.actions.EnableMenu;
import app.actions.MaintenanceAction;
import app.actions.MediaGalleryPage;
import app.actions.MenuScreen;
import app.actions.MusicPlayerPage;
import app.actions.PhoneListScreen;
import app.actions.PhotoViewer;
import app.actions.SettingsPage;
import app.actions.SpeedDialScreen;
import app.actions.SymbolPicker;
import app.actions.TelephonyMediaUtils;
import app.actions.TextEntryPanel;
import app.actions.UninstallAppPage;
import app.actions.UpdateScreen;
import app.actions.UpdateState;
import app.actions.WordSubmitHandler;

import java.util.List;

public final class DeferredAction implements kotlin.jvm.functions.Function0 {
    /**
     * Negative codes and codes 13 and above take the default branch, which expects an
     * UpdateScreen.
     */
    public final int action;
    public final Object target;

    public DeferredAction(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        Object obj = kotlin.Unit.INSTANCE;
        Object obj2 = this.target;
        switch (this.action) {
            case 0:
                // Draws the boot splash and sets it as the lock screen and home wallpaper.
                Context context = (Context) obj2;
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    Bitmap createBitmap = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
                    Canvas canvas = new Canvas(createBitmap);
                    List list = ThemePalette.themes;
                    canvas.drawColor(ThemePalette.backgroundColor);
                    canvas.drawText("Кирпич", 320.0f, 960.0f * 0.47f, ThemePalette.createTextPaint(48.0f, ThemePalette.textColor, Paint.Align.CENTER));
                    canvas.drawText("включение…", 320.0f, (960.0f * 0.47f) + 48.0f, ThemePalette.createTextPaint(16.0f, ThemePalette.textColor, Paint.Align.CENTER));
                    Paint paint = new Paint();
                    paint.setColor(ThemePalette.textColor);
                    // A block 64 px wide (x 288 to 352) starting at 28% of the height (268.8 px)
                    // and 112 px tall, with a 48 px wide cutout running from 8 to 40 px below its
                    // top.
                    float f = ((float) 640) / 2.0f;
                    float f2 = f + 32.0f;
                    float f3 = ((float) 960) * 0.28f;
                    canvas.drawRect(f - 32.0f, f3, f2, (f3 + (8.0f * 14.0f)), paint);
                    paint.setColor(ThemePalette.backgroundColor);
                    float f4 = f + 24.0f;
                    float f5 = f - 24.0f;
                    canvas.drawRect(f5, f3 + 8.0f, f4, (5.0f * 8.0f) + f3, paint);
                    // Three by three grid of 8 px squares, 17.6 px apart, starting 52 px below the
                    // block top at x 296.
                    for (int i = 0; i < 3; i++) {
                        for (int i2 = 0; i2 < 3; i2++) {
                            float f6 = i2 * 2.2f * 8.0f + f5;
                            float f7 = i * 2.2f * 8.0f;
                            canvas.drawRect(f6, 52.0f + f3 + f7, f6 + 8.0f, 60.0f + f3 + f7, paint);
                        }
                    }
                    // Flag 3 is FLAG_SYSTEM | FLAG_LOCK, so both home and lock wallpapers change;
                    // the theme index is saved only after setBitmap returns without throwing.
                    wallpaperManager.setBitmap(createBitmap, null, true, 3);
                    AppPrefs.getPrefs().edit().putInt("splash_theme", ThemePalette.selectedIndex).apply();
                } catch (Exception unused) {
                }
                break;
            case 1:
                // Loads the word dictionary for the stored language, with ru passed as the
                // fallback.
                WordDictionaryCache.instance.getDictionary((ContextWrapper) obj2, AppPrefs.getStringOr("lang", "ru"));
                break;
            case 2:
                ((QinIme) obj2).selectedIndex = 0;
                break;
            case 3:
                MainActivity mainActivity = ((MenuScreen) obj2).host;
                mainActivity.openScreen(new UninstallAppPage(mainActivity));
                break;
            case 4:
                long currentTimeMillis = System.currentTimeMillis();
                AppPrefs.getPrefs().edit().putLong("counters_from", currentTimeMillis).apply();
                ((MaintenanceAction) obj2).onResume();
                break;
            case 5:
                ((MenuScreen) obj2).onResume();
                break;
            case 6:
                TelephonyMediaUtils.runCodeRequest(((SettingsPage) obj2).host, "##002#");
                break;
            case 7:
                MediaGalleryPage mediaGalleryPage = (MediaGalleryPage) obj2;
                mediaGalleryPage.host.popScreen();
                List list2 = mediaGalleryPage.items;
                int i3 = mediaGalleryPage.selectedIndex;
                MainActivity mainActivity2 = mediaGalleryPage.host;
                mainActivity2.openScreen(new PhotoViewer(mainActivity2, list2, i3, true));
                break;
            case 8:
                TextEntryPanel textEntryPanel = (TextEntryPanel) obj2;
                MainActivity mainActivity3 = textEntryPanel.host;
                mainActivity3.openScreen(new SymbolPicker(mainActivity3, false, new WordSubmitHandler(textEntryPanel, 1)));
                break;
            case 9:
                SpeedDialScreen speedDialScreen = (SpeedDialScreen) obj2;
                speedDialScreen.host.popScreen();
                speedDialScreen.editNote(null);
                break;
            case 10:
                MusicPlayerPage musicPlayerPage = (MusicPlayerPage) obj2;
                // Clearing artwork and setting lastArtKey to -1 means the following refresh starts
                // with no cached art.
                musicPlayerPage.artwork = null;
                musicPlayerPage.lastArtKey = -1L;
                musicPlayerPage.refresh();
                break;
            case 11:
                List list3 = RingerProfiles.PROFILES;
                EnableMenu enableMenu = (EnableMenu) obj2;
                MainActivity mainActivity4 = enableMenu.host;
                int i4 = enableMenu.index;
                // Two screens are popped before the toast; when applyProfile returns null, the
                // toast shows the profile label instead.
                String applyProfile = RingerProfiles.applyProfile(mainActivity4, i4);
                MainActivity mainActivity5 = enableMenu.host;
                mainActivity5.popScreen();
                mainActivity5.popScreen();
                if (applyProfile == null) {
                    applyProfile = "Профиль: ".concat(((RingerProfile) RingerProfiles.PROFILES.get(i4)).label);
                }
                MainActivity.showToast(mainActivity5, applyProfile, 0L, 6);
                break;
            case 12:
                PhoneListScreen phoneListScreen = (PhoneListScreen) obj2;
                phoneListScreen.host.popScreen();
                // The list is popped first, then a template text panel opens whose callback is
                // SettingsAction code 16 over this screen.
                SettingsAction settingsAction = new SettingsAction(16, phoneListScreen);
                MainActivity mainActivity6 = phoneListScreen.host;
                mainActivity6.openScreen(new TextEntryPanel(mainActivity6, "Новый шаблон", null, false, false, null, settingsAction, 60));
                break;
            default:
                // Any code not listed marks the target UpdateScreen as INSTALLING.
                UpdateState updateState = UpdateState.INSTALLING;
                ((UpdateScreen) obj2).state = updateState;
                break;
        }
        return obj;
    }
}
