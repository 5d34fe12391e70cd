/*
 * Option list that rebuilds its three entries on every onResume and attaches their actions. One
 * entry runs CalcMemoryClear(1), and the 112 call and launcher removal entries hand off to
 * DialogAction kinds 0 and 1 on this menu. The END key is consumed before OptionList sees it.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import java.util.List;

public final class HelpMenu extends OptionList {
    public HelpMenu(MainActivity mainActivity, String title, List items, boolean flag, int mode) {
        super(mainActivity, title, items, flag, mode);
    }

    @Override
    public String getBackLabel() {
        return null;
    }

    @Override 
    public boolean onKey(KeyCode keyCode, boolean isLong) {
        // END returns true here and never reaches OptionList; all other keys do.
        if (keyCode == KeyCode.END) {
            return true;
        }
        return super.onKey(keyCode, isLong);
    }

    @Override 
    public void onResume() {
        setItems(kotlin.collections.CollectionsKt.listOf(new OptionItem[]{new OptionItem("Скачайте оригинал", "download.example", null, null, new CalcMemoryClear(1), 12), new OptionItem("Вызов 112", null, null, null, new DialogAction(this, 0), 14), new OptionItem("Удалить лаунчер", "с телефона совсем", null, null, new DialogAction(this, 1), 12)}));
    }

    @Override 
    public void onBack() {
    }
}
