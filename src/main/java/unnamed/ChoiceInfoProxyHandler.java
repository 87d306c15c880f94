/*
 * Behind the BillingChoiceInfoResponseListener proxy: a response code OK resolves the promise
 * with the choice info (image URL and loyalty info) as a map; any other code rejects it with the
 * code and the client's debug message. Object's own methods are answered as well.
 */
package unnamed;

import com.android.billingclient.api.BillingChoiceInfo;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ChoiceInfoProxyHandler implements InvocationHandler {
   public final ResultPromise result;

   public ChoiceInfoProxyHandler(ResultPromise result) {
      this.result = result;
   }

   @Override
   public final Object invoke(Object proxy, Method method, Object[] args) {
      switch (method.getName()) {
         case "toString":
            return "BillingChoiceInfoResponseListener proxy";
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

            BillingChoiceInfo info = (BillingChoiceInfo)args[1];
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("playBillingChoiceImageUrl", info.getPlayBillingChoiceImageUrl());
            value.put("playBillingLoyaltyInfo", info.getPlayBillingLoyaltyInfo());
            this.result.resolve(value);
            return null;
      }
   }
}
