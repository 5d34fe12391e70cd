/*
 * Immutable weather sample holding sky category, temperature, a numeric code and a timestamp, each
 * set once in the constructor.
 */
package app.launcher;

public final class WeatherReading {
    public final int code;
    public final SkyCondition sky;
    public final long timestamp;
    public final float temperature;

    public WeatherReading(SkyCondition sky, float temperature, int code, long timestamp) {
        this.sky = sky;
        this.temperature = temperature;
        this.code = code;
        this.timestamp = timestamp;
    }
}
