/*
 * Stores a picked hour as one end of the night-mode window. An id of 0 writes "night_from" and any
 * other id writes "night_to".
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.SceneRenderer;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class NightHourSetter implements Function1 {
   public final int id;
   public final MenuScreen screen;

   public NightHourSetter(MenuScreen screen, int id) {
      this.id = id;
      this.screen = screen;
   }

   @Override
   public final Object invoke(Object value) {
      int id = this.id;
      int hour = (Integer)value;
      switch(id) {
      case 0:
         AppPrefs.getPrefs().edit().putInt("night_from", hour).apply();
         // Both branches then reschedule night mode on the host before popping the picker, so the
         // new hour applies at once.
         BaseKeyHandler fromHandler = (BaseKeyHandler)this.screen;
         SceneRenderer.scheduleNightMode(fromHandler.host);
         fromHandler.host.popScreen();
         return Unit.INSTANCE;
      default:
         AppPrefs.getPrefs().edit().putInt("night_to", hour).apply();
         BaseKeyHandler toHandler = (BaseKeyHandler)this.screen;
         SceneRenderer.scheduleNightMode(toHandler.host);
         toHandler.host.popScreen();
         return Unit.INSTANCE;
      }
   }
}
