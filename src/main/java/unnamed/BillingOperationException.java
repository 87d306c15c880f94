/*
 * A billing request failed: the client refused it or could not be called.
 */
package unnamed;

public final class BillingOperationException extends RuntimeException {
   public BillingOperationException(String message) {
      super(message);
   }
}
