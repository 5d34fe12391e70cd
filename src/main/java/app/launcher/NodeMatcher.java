/*
 * Predicate on one accessibility node's text for SwitchTask's walk through the Settings
 * app, chosen by kind: 3 finds the SIM page (the "preferred SIM for" section), 4 the mobile-data
 * row on that page, 5 an entry that leads to the SIM page. The node text is trimmed and compared
 * without case, in Russian and English; the wording differs between devices.
 */
package app.launcher;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

public final class NodeMatcher implements Function1 {
    public final int kind;

    public NodeMatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object node) {
        CharSequence raw = ((AccessibilityNodeInfo) node).getText();
        if (raw == null) {
            return Boolean.FALSE;
        }
        String text = raw.toString().trim().toLowerCase(Locale.ROOT);
        boolean match;
        switch (this.kind) {
            case 3:
                match = text.startsWith("предпочтительная sim") || text.startsWith("sim-карта для") || text.startsWith("preferred sim")
                        || text.startsWith("sim card for");
                break;
            case 4:
                match = text.equals("мобильные данные") || text.equals("мобильный интернет")
                        || text.equals("передача данных") || text.equals("mobile data")
                        || text.equals("cellular data") || text.equals("data");
                break;
            default:
                match = text.equals("sim-карты") || text.equals("sim-карты и мобильные сети")
                        || text.equals("управление sim-картами") || text.equals("две sim")
                        || text.equals("sim cards") || text.equals("sim card manager")
                        || text.equals("dual sim") || text.equals("sims");
                break;
        }
        return Boolean.valueOf(match);
    }
}
