/*
 * Behind the BillingProgramReportingDetailsListener proxy (variant 1): a response code OK hands
 * the details to the callback and resolves the promise with them as a map; any other code rejects
 * it with the code and the client's debug message. Object's own methods are answered as well.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingProgramReportingDetails;
import com.android.billingclient.api.BillingResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReportingProxyHandler implements InvocationHandler {
   public final ResultPromise result;
   public final int variant;
   public final ReportingCallback callback;

   public ReportingProxyHandler(ResultPromise result, int variant, ReportingCallback callback) {
      this.result = result;
      this.variant = variant;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object proxy, Method method, Object[] args) {
      switch (method.getName()) {
         case "toString":
            return "BillingProgramReportingDetailsListener proxy";
         case "hashCode":
            return System.identityHashCode(proxy);
         case "equals":
            return proxy == args[0];
         default:
            BillingResult billingResult = (BillingResult)args[0];
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
               ResultPromise.reject(this.result, new BillingOperationException(billingResult.getResponseCode() + ": " + billingResult.getDebugMessage()));
               return null;
            }

            BillingProgramReportingDetails details = (BillingProgramReportingDetails)args[1];
            this.callback.onReportingDetails(details);
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("externalTransactionToken", details.getExternalTransactionToken());
            value.put("billingProgram", details.getBillingProgram());
            this.result.resolve(value);
            return null;
      }
   }
}
