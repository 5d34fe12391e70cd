/*
 * Global stopwatch state kept in static fields: startTime above zero means running, and elapsed
 * adds the current run to accumulated time, so accumulated 5000 with a start 2000 ms ago gives
 * 7000.
 */
package app.actions;

import java.util.ArrayList;

public abstract class StopWatch {

   public static long startTime;

   public static long accumulated;

   public static final ArrayList records = new ArrayList<>();

   public static long elapsed() {
      long base = isRunning() ? System.currentTimeMillis() - startTime : 0L;
      return accumulated + base;
   }

   public static boolean isRunning() {
      return startTime > 0L;
   }
}
