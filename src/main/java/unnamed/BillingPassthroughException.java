/*
 * A billing error that a request hands to its caller as it is.
 */
package unnamed;

public class BillingPassthroughException extends RuntimeException {
   public BillingPassthroughException(String message) {
      super(message);
   }
}
