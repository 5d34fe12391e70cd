/*
 * Deferred task that closes the current screen and then acts on text according to kind: 0 passes
 * it to handleDialCode, 1 opens an SmsComposer with it, and any other value opens an input dialog
 * asking for a name for that number. Closing first means the new dialog replaces the calling
 * screen instead of stacking on it.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class AddressAction implements Function0 {

   public final int kind;

   public final MainActivity activity;

   public final String text;

   public AddressAction(MainActivity activity, String text, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.text = text;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      switch (this.kind) {
         case 0:
            activity.popScreen();
            TelephonyMediaUtils.handleDialCode(activity, this.text);
            return Unit.INSTANCE;
         case 1:
            activity.popScreen();
            activity.openScreen(new SmsComposer(activity, "", this.text));
            return Unit.INSTANCE;
         default:
            activity.popScreen();
            String number = this.text;
            Intrinsics.checkNotNullParameter(number, "number");
            activity.openScreen(new TextEntryPanel(activity, "Имя:", "", false, false, null, new ContactInputCallback(activity, number, 1), 56));
            return Unit.INSTANCE;
      }
   }
}
