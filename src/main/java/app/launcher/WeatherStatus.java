/*
 * Four named weather states with no logic of their own.
 */
package app.launcher;

public enum WeatherStatus {
    OK,
    NO_PLACE,
    LOADING,
    NO_DATA;

    WeatherStatus() {
    }
}
