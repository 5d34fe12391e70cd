/*
 * One forecast point: time, temperature, wind, precipitation and a symbol code that getCondition
 * maps to a SkyCondition.
 */
package app.launcher;

import kotlin.text.StringsKt;

public final class WeatherSample {
    public final long timestamp;
    public final double temperature;
    public final double windSpeed;
    public final double precipitation;
    public final String symbol;

    public WeatherSample(long timestamp, double temperature, double windSpeed, double precipitation, String symbol) {
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.windSpeed = windSpeed;
        this.precipitation = precipitation;
        this.symbol = symbol;
    }

    public final SkyCondition getCondition() {
        // Only the part of the symbol before the first '_' is matched.
        String code = StringsKt.substringBefore(this.symbol, '_', this.symbol);
        // Order decides overlaps: "rainandthunder" is STORM, and "lightrainshowers" is DRIZZLE
        // because it is tested before the general rain match; any unmatched code becomes CLEAR.
        return StringsKt.contains(code, "thunder", false) ? SkyCondition.STORM
                : StringsKt.contains(code, "sleet", false) ? SkyCondition.SLEET
                : StringsKt.contains(code, "snow", false) ? SkyCondition.SNOW
                : code.equals("lightrain") || code.equals("lightrainshowers") ? SkyCondition.DRIZZLE
                : StringsKt.contains(code, "rain", false) ? SkyCondition.RAIN
                : code.equals("fog") ? SkyCondition.FOG
                : code.equals("cloudy") ? SkyCondition.OVERCAST
                : code.equals("partlycloudy") ? SkyCondition.PARTLY
                : code.equals("fair") ? SkyCondition.FEW
                : SkyCondition.CLEAR;
    }
}
