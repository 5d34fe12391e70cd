/*
 * Callback that receives entered text and stores it in AppPrefs, chosen by mode. Modes 0 and 1
 * come from a SpeedDialScreen and save a SIM label at index; mode 2 comes from a PhoneListScreen
 * and replaces a template. The target screen supplies the host used to close screens and show
 * toasts.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class PrefSaveAction implements Function1 {

   /**
    * Mode 0 or 1 is given by the SpeedDialScreen constructor; the PhoneListScreen constructor
    * always uses 2.
    */
   public final int mode;

   public final int index;

   public final BaseKeyHandler target;

   public PrefSaveAction(int index, int mode, SpeedDialScreen screen) {
      this.mode = mode;
      this.index = index;
      this.target = screen;
   }

   public PrefSaveAction(PhoneListScreen screen, int index) {
      this.mode = 2;
      this.target = screen;
      this.index = index;
   }

   @Override
   public final Object invoke(Object value) {
      String text = (String) value;
      switch (this.mode) {
         case 0: {
            Intrinsics.checkNotNullParameter(text, "it");
            // Mode 0 saves the trimmed text, closes the input screen and shows a toast.
            AppPrefs.setSimLabel(this.index, StringsKt.trim(text).toString());
            BaseKeyHandler screen = (SpeedDialScreen) this.target;
            screen.host.popScreen();
            MainActivity.showToast(screen.host, "Назначено", 0L, 6);
            return Unit.INSTANCE;
         }
         case 1: {
            Intrinsics.checkNotNullParameter(text, "num");
            // Mode 1 saves the text untrimmed and shows the toast without closing any screen.
            AppPrefs.setSimLabel(this.index, text);
            MainActivity.showToast(((SpeedDialScreen) this.target).host, "Назначено", 0L, 6);
            return Unit.INSTANCE;
         }
         default: {
            Intrinsics.checkNotNullParameter(text, "nt");
            ((PhoneListScreen) this.target).host.popScreen();
            ArrayList templates = (ArrayList) CollectionsKt.toMutableList(AppPrefs.getTemplates());
            if (this.index < templates.size() && !StringsKt.isBlank(text)) {
               templates.set(this.index, StringsKt.trim(text).toString());
               AppPrefs.setTemplates(templates);
            }

            return Unit.INSTANCE;
         }
      }
   }
}
