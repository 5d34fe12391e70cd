package app.launcher;

import app.Strings;
import app.actions.SimSwitchHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Колбек смены SIM для интернета: передаёт итог в виде текста. */
public final class SimSwitchCallback implements Function2 {
    /**
     * simIndex is zero-based; simName may be empty.
     */
    public final SimSwitchHandler notifier; public final int simIndex; public final String simName;

    public SimSwitchCallback(SimSwitchHandler notifier, int simIndex, String simName) {
        this.notifier = notifier; this.simIndex = simIndex; this.simName = simName;
    }

    @Override public Object invoke(Object result, Object b) {
        // true gives a message with the 1-based SIM number, so simIndex 0 shows "SIM 1", followed
        // by the name in parentheses when it is not empty; false gives instructions to switch by
        // hand.
        String text = (Boolean) result
                ? Strings.wrapInt(simIndex + 1, "Интернет — SIM ",
                  simName.length() > 0 ? " (" + simName + ")" : "")
                : "Не удалось переключить. Выберите вручную: Сеть → SIM-карты";
        notifier.invoke(text);
        // Returns Unit.INSTANCE in both cases, after passing the text to the notifier.
        return Unit.INSTANCE;
    }
}
