/*
 * The installed Play Billing library lacks what a request needs.
 */
package unnamed;

public final class BillingError extends BillingPassthroughException {
   public BillingError(String message) {
      super(message != null ? message : "This feature is not supported by the installed Play Billing library");
   }
}
