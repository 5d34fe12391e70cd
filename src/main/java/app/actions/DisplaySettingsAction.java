/*
 * Handles one display row of SettingsPage, chosen by id. It either opens the theme or brightness
 * dialog, whose answer goes to SettingsChangeHandler, or flips a stored flag. Each toggle branch
 * then calls page.onResume so the rows redraw with the new state.
 */
package app.actions;

import app.launcher.AnimationScales;
import app.launcher.AppPrefs;
import app.launcher.BrightnessLevels;
import app.launcher.CallScreenView;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.util.List;

public final class DisplaySettingsAction implements Function0 {
   public final int id;
   public final SettingsPage page;

   public DisplaySettingsAction(SettingsPage page, int id) {
      this.id = id;
      this.page = page;
   }

   @Override
   public final Object invoke() {
      switch(this.id) {
      case 0:
         TelephonyMediaUtils.showOptionDialog(this.page.host, "Тема", ThemePalette.themeNames, AppPrefs.getInt2(0, "theme_v2"), new SettingsChangeHandler(this.page, 2));
         break;
      case 1:
         // XOR with true flips the stored flag. The default given to the read (true here, false
         // for big_font and battery_pct) is the value assumed for a flag never saved.
         AppPrefs.putBoolean2("lcd_effect", AppPrefs.getBoolean2("lcd_effect", true) ^ true);
         this.page.onResume();
         break;
      case 2:
         List scaleKeys = AnimationScales.animationScaleKeys;
         // Transitions are switched to the opposite of the current AppPrefs state.
         AnimationScales.setAnimationScales(this.page.host, AppPrefs.isTransitions() ^ true);
         this.page.onResume();
         break;
      case 3:
         AppPrefs.putBoolean2("big_font", AppPrefs.getBoolean2("big_font", false) ^ true);
         CallScreenView view = this.page.host.getView();
         TextMetrics metrics = view.metrics;
         int width = metrics.width;
         int height = metrics.height;
         // a fresh metrics object makes the view pick up the new font size
         view.metrics = new TextMetrics(width, height);
         // Buffers are rebuilt and the view invalidated only after the metrics swap, so the next
         // frame is drawn with the new metrics.
         view.rebuildBuffers();
         view.invalidate();
         this.page.onResume();
         break;
      case 4:
         MainActivity host = this.page.host;
         int level = BrightnessLevels.getBrightnessLevel(host);
         SettingsChangeHandler handler = new SettingsChangeHandler(this.page, 0);
         TelephonyMediaUtils.showOptionDialog(host, "Яркость", this.page.items2, level, handler);
         break;
      default:
         AppPrefs.putBoolean2("battery_pct", AppPrefs.getBoolean2("battery_pct", false) ^ true);
         this.page.onResume();
      }

      return Unit.INSTANCE;
   }
}
