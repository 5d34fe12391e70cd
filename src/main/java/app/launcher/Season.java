/*
 * The four seasons of the year, declared in calendar order from winter.
 */
package app.launcher;

public enum Season {
    WINTER, SPRING, SUMMER, AUTUMN
}
