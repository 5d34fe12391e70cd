/*
 * Dispatches menu commands for SMS screens by a numeric action code, each run as a Function0 tied
 * to one MenuScreen. Most codes push another screen on the host. The delete commands form a
 * three-step chain: code 13 offers a list, codes 14, 1 and 2 close it and ask for confirmation,
 * and codes 3, 5 and 4 delete and show a toast.
 */
package app.actions;

import app.calls.SmsRepository;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.YesNoPrompt;

import com.belnovio.launcher.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SmsMenuActions implements Function0 {
    public final MenuScreen screen;
    public final int action;

    public SmsMenuActions(MenuScreen menuScreen, int i) {
        this.action = i;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        MenuScreen menuScreen = this.screen;
        switch (this.action) {
            case 0:
                // Screen-opening codes push the new screen over the menu without popping anything
                // first.
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new SmsComposer(mainActivity, "", ""));
                return Unit.INSTANCE;
            case 1:
                // The option list is popped before the prompt is pushed, so the prompt takes its
                // place instead of stacking over it.
                menuScreen.host.popScreen();
                SmsMenuActions menuActions2 = new SmsMenuActions(menuScreen, 5);
                MainActivity mainActivity2 = menuScreen.host;
                // Confirming runs code 5, which deletes type 2.
                mainActivity2.openScreen(new YesNoPrompt(mainActivity2, "Удалить все отправленные?", menuActions2));
                return Unit.INSTANCE;
            case 2:
                menuScreen.host.popScreen();
                SmsMenuActions menuActions22 = new SmsMenuActions(menuScreen, 4);
                MainActivity mainActivity3 = menuScreen.host;
                // Confirming runs code 4, which deletes type 3.
                mainActivity3.openScreen(new YesNoPrompt(mainActivity3, "Удалить черновики?", menuActions22));
                return Unit.INSTANCE;
            case 3:
                // The deletion codes ask nothing themselves. They are reached from the
                // confirmations built by codes 1 and 2 and by the default branch.
                SmsRepository.INSTANCE.deleteByType(menuScreen.host, 1);
                MainActivity mainActivity4 = menuScreen.host;
                MainActivity.showToast(mainActivity4, "Удалено", 0L, 6);
                return Unit.INSTANCE;
            case 4:
                SmsRepository.INSTANCE.deleteByType(menuScreen.host, 3);
                MainActivity mainActivity5 = menuScreen.host;
                MainActivity.showToast(mainActivity5, "Удалено", 0L, 6);
                return Unit.INSTANCE;
            case 5:
                SmsRepository.INSTANCE.deleteByType(menuScreen.host, 2);
                MainActivity mainActivity6 = menuScreen.host;
                MainActivity.showToast(mainActivity6, "Удалено", 0L, 6);
                return Unit.INSTANCE;
            case 6:
                MainActivity mainActivity7 = menuScreen.host;
                mainActivity7.openScreen(new CallLogPage(mainActivity7));
                return Unit.INSTANCE;
            case 7:
                MainActivity mainActivity8 = menuScreen.host;
                mainActivity8.openScreen(new SmsFolderList(mainActivity8, 1));
                return Unit.INSTANCE;
            case 8:
                MainActivity mainActivity9 = menuScreen.host;
                mainActivity9.openScreen(new SmsFolderList(mainActivity9, 2));
                return Unit.INSTANCE;
            case 9:
                MainActivity mainActivity10 = menuScreen.host;
                mainActivity10.openScreen(new SmsFolderList(mainActivity10, 3));
                return Unit.INSTANCE;
            case 10:
                MainActivity mainActivity11 = menuScreen.host;
                mainActivity11.openScreen(new PhoneListScreen(mainActivity11, (ConsumerCallback) null));
                return Unit.INSTANCE;
            case 11:
                MainActivity mainActivity12 = menuScreen.host;
                mainActivity12.openScreen(new RecordsMenu(mainActivity12, 1));
                return Unit.INSTANCE;
            case 12:
                MainActivity ctx = menuScreen.host;
                Intrinsics.checkNotNullParameter(ctx, "host");
                ctx.openScreen(new MenuScreen(ctx, "Настройки SMS", null, false, 12, 21));
                return Unit.INSTANCE;
            case 13:
                MainActivity mainActivity13 = menuScreen.host;
                SmsMenuActions menuActions24 = new SmsMenuActions(menuScreen, 14);
                // The three options map in order to codes 14, 1 and 2, each of which pops this
                // list and asks for confirmation.
                OptionItem[] messageArray = {new OptionItem("Все входящие", null, null, null, menuActions24, 14), new OptionItem("Все отправленные", null, null, null, new SmsMenuActions(menuScreen, 1), 14), new OptionItem("Все черновики", null, null, null, new SmsMenuActions(menuScreen, 2), 14)};
                List list = kotlin.collections.CollectionsKt.listOf(messageArray);
                mainActivity13.openScreen(new OptionList(mainActivity13, "Удалить", list, false, 8));
                return Unit.INSTANCE;
            // Any code not listed above, including 14 from the option list, asks to confirm code
            // 3, which deletes type 1.
            default:
                menuScreen.host.popScreen();
                SmsMenuActions menuActions23 = new SmsMenuActions(menuScreen, 3);
                MainActivity mainActivity14 = menuScreen.host;
                mainActivity14.openScreen(new YesNoPrompt(mainActivity14, "Удалить все входящие?", menuActions23));
                return Unit.INSTANCE;
        }
    }
}
