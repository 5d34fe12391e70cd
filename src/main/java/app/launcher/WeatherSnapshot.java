/*
 * Holds one weather reading for Scene as final fields set once by the constructor: condition,
 * season, night flag, day progress, sun strength, wind speed, wind direction, timestamp, chimney
 * smoke flag, an optional temperature and the animation speed. The getters simply return these
 * fields.
 */
package app.launcher;

public final class WeatherSnapshot {
    public final int windDirection;
    public final SkyCondition condition;
    /**
     * This field is boxed, so a snapshot may carry no temperature, and any caller that unboxes it
     * must handle null.
     */
    public final Integer temperature;
    public final boolean smoke;
    public final boolean isNight;
    public final float sunStrength;
    public final Season season;
    public final float dayProgress;
    public final float animationSpeed;
    public final long timestamp;
    public final float windSpeed;

    public WeatherSnapshot(SkyCondition condition, Season season, boolean isNight, float dayProgress, float sunStrength, float windSpeed, int windDirection, long timestamp, boolean smoke, Integer temperature, float animationSpeed) {
        this.condition = condition;
        this.season = season;
        this.isNight = isNight;
        this.dayProgress = dayProgress;
        this.sunStrength = sunStrength;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.timestamp = timestamp;
        this.smoke = smoke;
        this.temperature = temperature;
        this.animationSpeed = animationSpeed;
    }

    public final int getWindDirection() {
        return this.windDirection;
    }

    public final float getSunStrength() {
        return this.sunStrength;
    }

    public final Season getSeason() {
        return this.season;
    }

    public final SkyCondition getCondition() {
        return this.condition;
    }

    public final boolean hasSmoke() {
        return this.smoke;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final float getWindSpeed() {
        return this.windSpeed;
    }
}
