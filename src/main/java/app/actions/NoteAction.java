/*
 * Carries out a choice from a note's menu on SpeedDialScreen, picked by id: view, edit, send as
 * SMS, ask to delete, or delete. Every branch except the final delete pops the menu screen before
 * doing its work. Id 3 deletes nothing: it opens a yes/no prompt whose confirm action is a new
 * NoteAction with id 4 for the same note. The deletion therefore runs only from that prompt.
 */
package app.actions;

import app.launcher.BaseKeyHandler;
import app.launcher.ScrollingTextElement;
import app.launcher.SceneRenderer;
import app.launcher.TimedText;
import app.launcher.ValueMapper;
import app.launcher.YesNoPrompt;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class NoteAction implements Function0 {
   public final int id;
   public final SpeedDialScreen screen;
   public final TimedText note;

   public NoteAction(SpeedDialScreen screen, TimedText note, int id) {
      this.id = id;
      this.screen = screen;
      this.note = note;
   }

   @Override
   public final Object invoke() {
      switch(this.id) {
      case 0:
         BaseKeyHandler viewer = (BaseKeyHandler)this.screen;
         viewer.host.popScreen();
         String viewText = ((TimedText)this.note).text;
         MainActivity viewHost = viewer.host;
         viewHost.openScreen(new ScrollingTextElement(viewHost, "Заметка", viewText, false));
         return Unit.INSTANCE;
      case 1:
         BaseKeyHandler editor = (BaseKeyHandler)this.screen;
         editor.host.popScreen();
         SpeedDialScreen editScreen = (SpeedDialScreen)editor;
         editScreen.editNote((TimedText)this.note);
         return Unit.INSTANCE;
      case 2:
         SpeedDialScreen sender = (SpeedDialScreen)this.screen;
         sender.host.popScreen();
         String smsText = ((TimedText)this.note).text;
         MainActivity smsHost = sender.host;
         smsHost.openScreen(new SmsComposer(smsHost, smsText, ""));
         return Unit.INSTANCE;
      case 3:
         BaseKeyHandler deleter = (BaseKeyHandler)this.screen;
         deleter.host.popScreen();
         SpeedDialScreen deleteScreen = (SpeedDialScreen)deleter;
         TimedText target = (TimedText)this.note;
         NoteAction confirm = new NoteAction(deleteScreen, target, 4);
         MainActivity promptHost = deleteScreen.host;
         promptHost.openScreen(new YesNoPrompt(promptHost, "Удалить заметку?", confirm));
         return Unit.INSTANCE;
      default:
         SpeedDialScreen owner = (SpeedDialScreen)this.screen;
         // Notes are matched by startTime alone. Every stored note sharing this note's startTime
         // is dropped, and the rest are saved back in their original order.
         Iterable stored = SceneRenderer.loadStoredList("notes", new ValueMapper(10));
         Collection kept = (Collection)(new ArrayList());
         Iterator iterator = stored.iterator();

         while(iterator.hasNext()) {
            Object next = iterator.next();
            if(((TimedText)next).startTime != ((TimedText)this.note).startTime) {
               kept.add(next);
            }
         }

         SceneRenderer.saveNotes((List)kept);
         // The owning screen is refreshed only after the shortened list has been saved.
         owner.onResume();
         return Unit.INSTANCE;
      }
   }
}
