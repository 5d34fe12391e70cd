/*
 * Maps each note in a list to itself, except the note sharing this startTime. That note becomes a
 * new one with the trimmed text and the current time, keeping its startTime so later matches still
 * find it.
 */
package app.actions;

import app.launcher.TimedText;
import kotlin.text.StringsKt;

import java.util.function.UnaryOperator;

public final class NoteUpdater implements UnaryOperator {
   public final TimedText note;
   public final String text;

   public NoteUpdater(TimedText note, String text) {
      this.note = note;
      this.text = text;
   }

   @Override
   public final Object apply(Object item) {
      TimedText current = (TimedText)item;
      long startTime = this.note.startTime;
      if(current.startTime == startTime) {
         String trimmed = StringsKt.trim(this.text).toString();
         current = new TimedText(startTime, trimmed, System.currentTimeMillis());
      }

      return current;
   }
}
