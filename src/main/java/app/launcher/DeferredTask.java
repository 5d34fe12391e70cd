/*
 * Runnable with two jobs chosen by kind, each reading the four Object fields as different types.
 * Kind 0 cancels a CancellationSignal and hands a Ref.BooleanRef (deliver-once flag), Location and ActionCallback to
 * AppController.deliverLocation. Any other kind handles a downloaded currency-rates JSON: if it
 * parses, it is stored and shown; otherwise a cached JSON is shown with a toast, or only a toast
 * appears when there is no cache.
 */
package app.launcher;

import android.location.Location;
import android.os.CancellationSignal;

import app.actions.CalcResultSetter;
import app.actions.CurrencyRates;

import com.belnovio.launcher.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object cancelSignal;
    public final Object payload;
    public final Object callback;
    public final Object cachedJson;

    public DeferredTask(Object cancelSignal, Object payload, Object callback, Object cachedJson, int kind) {
        this.kind = kind;
        this.cancelSignal = cancelSignal;
        this.payload = payload;
        this.callback = callback;
        this.cachedJson = cachedJson;
    }

    @Override
    public final void run() {
        Object cachedJson = this.cachedJson;
        Object payload = this.payload;
        Object cancelSignal = this.cancelSignal;
        Object callback = this.callback;
        switch (this.kind) {
            case 0:
                ((CancellationSignal) cancelSignal).cancel();
                AppController.deliverLocation((Ref.BooleanRef) payload, (Location) callback, (ActionCallback) cachedJson, null);
                return;
            default:
                List currencies = CurrencyRates.CURRENCY_CODES;
                CalcResultSetter calcResultSetter = (CalcResultSetter) callback;
                // Here cancelSignal carries the fresh JSON (may be null), payload the activity and
                // callback the result setter.
                String json = (String) cancelSignal;
                MainActivity mainActivity = (MainActivity) payload;
                if (json != null && CurrencyRates.parse(json) != null) {
                    // Stores the new JSON with its download time in milliseconds, and only after
                    // CurrencyRates.parse accepted it.
                    AppPrefs.getPrefs().edit().putString("cbr_json", json).putLong("cbr_at", System.currentTimeMillis()).apply();
                    CurrencyRates.show(mainActivity, calcResultSetter, json);
                    return;
                } else if (cachedJson != null) {
                    CurrencyRates.show(mainActivity, calcResultSetter, (String) cachedJson);
                    MainActivity.showToast(mainActivity, "Нет сети — курсы на дату ЦБ", 1800L, 4);
                    return;
                } else {
                    MainActivity.showToast(mainActivity, "Не удалось загрузить курсы: нет сети", 2000L, 4);
                    return;
                }
        }
    }
}
