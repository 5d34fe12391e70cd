package app.actions;

/**
 * Subclass of ArithmeticException, so handlers that catch ArithmeticException also catch it.
 */
public final class CalcOverflowException extends ArithmeticException {

   public CalcOverflowException(String message) {
      super(message);
   }
}
