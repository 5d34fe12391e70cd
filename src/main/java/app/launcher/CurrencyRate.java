/*
 * Immutable record of a currency name, its rate and the rate's change.
 */
package app.launcher;

public final class CurrencyRate {
    public final double delta;
    public final String name;
    public final double rate;

    public CurrencyRate(String name, double rate, double delta) {
        this.name = name;
        this.rate = rate;
        this.delta = delta;
    }
}
