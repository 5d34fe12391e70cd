/*
 * Holds one weather reading as final fields set once by the constructor: condition, a Season-typed
 * precipitation value, temperature, humidity, wind speed, cloud cover, timestamp and an optional
 * code. The getters simply return these fields. isDay and isNight are separate constructor
 * arguments and are stored independently, so neither is derived from the other.
 */
package app.launcher;

public final class WeatherSnapshot {
    public final int cloudCover;
    public final SkyCondition condition;
    /**
     * This field is boxed, so a snapshot may carry no code, and any caller that unboxes it must
     * handle null.
     */
    public final Integer code;
    public final boolean isDay;
    public final boolean isNight;
    public final float humidity;
    public final Season precipitation;
    public final float temperature;
    public final long timestamp;
    public final float windSpeed;

    public WeatherSnapshot(SkyCondition condition, Season precipitation, boolean isNight, float temperature, float humidity, float windSpeed, int cloudCover, long timestamp, boolean isDay, Integer code) {
        this.condition = condition;
        this.precipitation = precipitation;
        this.isNight = isNight;
        this.temperature = temperature;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.cloudCover = cloudCover;
        this.timestamp = timestamp;
        this.isDay = isDay;
        this.code = code;
    }

    public final int getCloudCover() {
        return this.cloudCover;
    }

    public final float getHumidity() {
        return this.humidity;
    }

    public final Season getPrecipitation() {
        return this.precipitation;
    }

    public final SkyCondition getCondition() {
        return this.condition;
    }

    public final boolean isDay() {
        return this.isDay;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final float getWindSpeed() {
        return this.windSpeed;
    }
}
