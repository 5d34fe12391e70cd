/*
 * Names the sky categories a WeatherReading can carry, clear through storm.
 */
package app.launcher;

public enum SkyCondition {
    CLEAR,
    FEW,
    PARTLY,
    OVERCAST,
    FOG,
    DRIZZLE,
    RAIN,
    SLEET,
    SNOW,
    STORM;

    SkyCondition() {
    }
}
