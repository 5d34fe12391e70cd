/*
 * Serves as a one- and two-argument callback whose behaviour is picked by kind. invoke(x) either reports
 * a music scan count or validates and stores a new service code. invoke(x, y) forwards a message result to
 * the UI thread as a DeliveryNotifyTask or a TaskRunnable.
 */
package app;

import app.launcher.AppPrefs;

import com.belnovio.launcher.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CodeInputCallback implements Function2, Function1 {
    public final int kind;
    public final MainActivity activity;

    public CodeInputCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public Object invoke(Object obj) {
        // Kind 2 receives an Integer track count; every other kind treats obj as the entered code
        // String.
        switch (this.kind) {
            case 2:
                {
                    String str = Strings.concatInt((Integer) obj, "Найдено треков: ");
                    MainActivity.showToast(this.activity, str, 1600L, 4);
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    String code = (String) obj;
                    int length = code.length();
                    MainActivity mainActivity = this.activity;
                    // Only the length and the literal "0000" are checked: "123" is refused for
                    // length, "0000" is refused as the well-known code, and "4821" is saved.
                    if (length < 4) {
                        MainActivity.showToast(mainActivity, "Минимум 4 цифры", 0L, 6);
                    } else if (code.equals("0000")) {
                        MainActivity.showToast(mainActivity, "0000 знают все — выберите другой", 0L, 6);
                    } else {
                        AppPrefs.putString2("service_code", code);
                        mainActivity.popScreen();
                        MainActivity.showToast(mainActivity, "Код изменён", 0L, 6);
                    }
                    return kotlin.Unit.INSTANCE;
                }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        int kind = this.kind;
        // obj is cast to String before the switch, so both kinds expect the phone number first.
        // obj2 is a Boolean for kind 0 and a String for all other kinds.
        String number = (String) obj;
        switch (kind) {
            case 0:
                {
                    boolean delivered = (Boolean) obj2;
                    mainActivity.runOnUiThread(new DeliveryNotifyTask(mainActivity, number, delivered));
                    return unit;
                }
            default:
                {
                    String text = (String) obj2;
                    mainActivity.runOnUiThread(new TaskRunnable(mainActivity, number, text, 0));
                    return unit;
                }
        }
    }
}
