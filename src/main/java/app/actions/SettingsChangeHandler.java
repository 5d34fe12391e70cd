/*
 * Applies a value chosen in a settings dialog, picked by id: brightness level, screen-off timeout,
 * or theme. Brightness and timeout are written to Android system settings, which can be refused.
 * Both report failure with a toast instead of throwing.
 */
package app.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.launcher.AppPrefs;
import app.launcher.BrightnessLevels;
import app.launcher.DeferredAction;
import app.launcher.KioskManager;
import app.launcher.ThemePalette;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.List;

public final class SettingsChangeHandler implements Function1 {
   public final int id;
   public final SettingsPage page;

   public SettingsChangeHandler(SettingsPage page, int id) {
      this.id = id;
      this.page = page;
   }

   @Override
   public final Object invoke(Object value) {
      int id = this.id;
      Unit unit = Unit.INSTANCE;
      SettingsPage page = this.page;
      int choice;
      boolean saved;
      Context context;
      List timeouts;
      switch(id) {
      case 0:
         choice = (Integer)value;
         timeouts = BrightnessLevels.TIMEOUT_MILLIS;
         context = page.host;

         try {
            ContentResolver resolver = context.getContentResolver();
            // choice 0 means automatic brightness
            if(choice == 0) {
               Settings.System.putInt(resolver, "screen_brightness_mode", 1);
            } else {
               // Manual mode is used here, and choices 1 to 5 map to entries 0 to 4 of
               // BRIGHTNESS_LEVELS. coerceIn clamps anything larger to the last entry, so choice 7
               // uses entry 4.
               Settings.System.putInt(resolver, "screen_brightness_mode", 0);
               Settings.System.putInt(resolver, "screen_brightness", ((Number)BrightnessLevels.BRIGHTNESS_LEVELS.get(PhoneUtilsKt.coerceIn(choice - 1, 0, 4))).intValue());
            }
         } catch (Exception e) {
            MainActivity.showToast(page.host, "Нет доступа к системным настройкам", 0L, 6);
         }

         return unit;
      case 1:
         choice = (Integer)value;
         timeouts = BrightnessLevels.TIMEOUT_MILLIS;
         context = page.host;
         // choice is reused to hold the timeout in milliseconds from TIMEOUT_MILLIS at the picked
         // index. An index outside that list throws here, outside the try.
         choice = ((Number)BrightnessLevels.TIMEOUT_MILLIS.get(choice)).intValue();

         try {
            // Both a false return and an exception count as not saved.
            saved = Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", choice);
         } catch (Exception e) {
            saved = false;
         }

         if(!saved) {
            MainActivity.showToast(page.host, "Нет доступа к системным настройкам", 0L, 6);
         }

         return unit;
      default:
         choice = (Integer)value;
         AppPrefs.putInt2(choice, "theme_v2");
         MainActivity.applyTheme(page.host);
         context = page.host;
         // The splash thread starts only when launcher mode is on, the home role is held and the
         // saved "splash_theme" differs from the new selection. Picking the current theme again
         // starts nothing.
         if(!AppPrefs.isLauncherOff() && KioskManager.isHomeRoleHeld(context) && AppPrefs.getPrefs().getInt("splash_theme", -1) != ThemePalette.selectedIndex) {
            Context appContext = context.getApplicationContext();
            PhoneUtilsKt.startNamedThread(false, "splash", new DeferredAction(0, appContext), 23);
         }

         page.onResume();
         return unit;
      }
   }
}
