/*
 * Builds Play Billing requests through reflection so the code still loads when the library lacks
 * these classes or methods. Variant 0 asks the client for billing program reporting details, and
 * variant 1 asks for billing choice info. In both, the answer reaches the ResultPromise passed to
 * invoke through a dynamic proxy implementing the listener interface. Which constructor runs fixes
 * the variant and the types held in extra and handler. Variant 0 reports failures by throwing,
 * while variant 1 rejects the promise and returns normally.
 */
package unnamed;

import com.android.billingclient.api.BillingChoiceInfoResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.GetBillingChoiceInfoParams;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BillingProgramRequest implements Function1 {
   /**
    * 0 for reporting details and 1 for choice info; the switch treats every value other than 0 as
    * choice info.
    */
   public final int variant;
   public final int billingProgram;
   /**
    * A nullable Integer developer billing type in variant 0, and a ChoiceLayoutResolver in variant
    * 1.
    */
   public final Object extra;
   /**
    * A ReportingCallback in variant 0, and a ChoiceRequest in variant 1.
    */
   public final Object handler;
   public final BillingClient client;

   public BillingProgramRequest(int billingProgram, ChoiceLayoutResolver resolver, ChoiceRequest request, BillingClient client) {
      this.variant = 1;
      this.billingProgram = billingProgram;
      this.extra = resolver;
      this.handler = request;
      this.client = client;
   }

   public BillingProgramRequest(int billingProgram, Integer developerBillingType, BillingClient client, ReportingCallback callback) {
      this.variant = 0;
      this.billingProgram = billingProgram;
      this.extra = developerBillingType;
      this.client = client;
      this.handler = callback;
   }

   @Override
   public final Object invoke(Object promise) {
      try {
         // getMethod matches parameter types exactly, so int-taking setters must be looked up with
         // int.class; invoke then unboxes the Integer argument.
         Class<Integer> intType = int.class;
         ResultStatus level = ResultStatus.Error;
         switch (this.variant) {
            case 0: {
               Integer developerBillingType = (Integer)this.extra;
               ReportingCallback callback = (ReportingCallback)this.handler;
               ResultPromise result = (ResultPromise)promise;
               try {
                  Object listener = Proxy.newProxyInstance(BillingProgramReportingDetailsListener.class.getClassLoader(), new Class[]{BillingProgramReportingDetailsListener.class}, new ReportingProxyHandler(result, 1, callback));
                  Object builder = BillingProgramReportingDetailsParams.class.getMethod("newBuilder").invoke(null);
                  BillingProgramReportingDetailsParams.Builder.class.getMethod("setBillingProgram", intType).invoke(builder, this.billingProgram);
                  // A null developerBillingType skips the setter entirely, so older libraries
                  // without setDeveloperBillingType still work in that case.
                  if (developerBillingType != null) {
                     try {
                        BillingProgramReportingDetailsParams.Builder.class.getMethod("setDeveloperBillingType", intType).invoke(builder, developerBillingType);
                     } catch (NoSuchMethodException e) {
                        BillingLogger.log(level, "setDeveloperBillingType not found. Requires Billing Library 9.1.0+", e, "OpenIapModule");
                        throw new BillingError(null);
                     }
                  }
                  Object params = BillingProgramReportingDetailsParams.Builder.class.getMethod("build").invoke(builder);
                  // The async method is also looked up on the client's runtime class, so an absent
                  // method raises NoSuchMethodException here instead of failing at class load. That
                  // class (the library's BillingClientImpl) is not public, so the method is made
                  // accessible before it is invoked.
                  Method create = this.client.getClass().getMethod("createBillingProgramReportingDetailsAsync", BillingProgramReportingDetailsParams.class, BillingProgramReportingDetailsListener.class);
                  create.setAccessible(true);
                  create.invoke(this.client, params, listener);
               } catch (NoSuchMethodException e) {
                  BillingLogger.log(level, "createBillingProgramReportingDetailsAsync not found. Requires Billing Library 8.2.0+ (8.2.1+ for External Offer)", e, "OpenIapModule");
                  throw new BillingError("Billing program reporting details require Play Billing 8.2.0+ (8.2.1+ for External Offer)");
               } catch (NoClassDefFoundError e) {
                  BillingLogger.log(level, "BillingProgramReportingDetailsParams not found. Requires Billing Library 8.2.0+ (8.2.1+ for External Offer)", e, "OpenIapModule");
                  throw new BillingError("Billing program reporting details require Play Billing 8.2.0+ (8.2.1+ for External Offer)");
               } catch (BillingPassthroughException e) {
                  throw e;
               } catch (Exception e) {
                  // When a reflectively called method throws, Method.invoke wraps it in
                  // InvocationTargetException, whose message is null. The error text then becomes
                  // "InvocationTargetException".
                  BillingLogger.log(level, "Failed to create billing program reporting details: " + e.getMessage(), e, "OpenIapModule");
                  String message = e.getMessage();
                  throw new BillingOperationException(message == null ? e.getClass().getSimpleName() : message);
               }
               return Unit.INSTANCE;
            }
            default: {
               ChoiceLayoutResolver resolver = (ChoiceLayoutResolver)this.extra;
               ChoiceRequest request = (ChoiceRequest)this.handler;
               ResultPromise result = (ResultPromise)promise;
               try {
                  Object builder = GetBillingChoiceInfoParams.class.getMethod("newBuilder").invoke(null);
                  GetBillingChoiceInfoParams.Builder.class.getMethod("setBillingProgram", intType).invoke(builder, this.billingProgram);
                  Method layoutSetter = GetBillingChoiceInfoParams.Builder.class.getMethod("setPlayBillingChoiceImageLayout", String.class);
                  // The resolver turns request.imageLayout into the string the layout setter
                  // expects.
                  layoutSetter.invoke(builder, ChoiceLayoutResolver.layoutName(resolver, request.imageLayout));
                  String userLocale = request.userLocale;
                  if (userLocale != null) {
                     // A locale string that TextChecks.isBlank accepts is treated as absent, so
                     // setUserLocale is not called. A value such as "en-US" is passed through
                     // Locale.forLanguageTag.
                     if (TextChecks.isBlank(userLocale)) {
                        userLocale = null;
                     }
                     if (userLocale != null) {
                        GetBillingChoiceInfoParams.Builder.class.getMethod("setUserLocale", Locale.class).invoke(builder, Locale.forLanguageTag(userLocale));
                     }
                  }

                  Object params = GetBillingChoiceInfoParams.Builder.class.getMethod("build").invoke(builder);
                  Object listener = Proxy.newProxyInstance(BillingChoiceInfoResponseListener.class.getClassLoader(), new Class[]{BillingChoiceInfoResponseListener.class}, new ChoiceInfoProxyHandler(result));
                  // The response arrives later through ChoiceInfoProxyHandler; invoke itself
                  // returns Unit as soon as the request is issued.
                  Method getInfo = this.client.getClass().getMethod("getBillingChoiceInfoAsync", GetBillingChoiceInfoParams.class, BillingChoiceInfoResponseListener.class);
                  getInfo.setAccessible(true);
                  getInfo.invoke(this.client, params, listener);
               } catch (NoSuchMethodException e) {
                  BillingLogger.log(level, "getBillingChoiceInfoAsync not found. Requires Billing Library 9.1.0+", e, "OpenIapModule");
                  // Here the promise is rejected instead of throwing, so the caller sees a normal
                  // return.
                  ResultPromise.reject(result, new BillingError(null));
               } catch (NoClassDefFoundError e) {
                  BillingLogger.log(level, "GetBillingChoiceInfoParams not found. Requires Billing Library 9.1.0+", e, "OpenIapModule");
                  ResultPromise.reject(result, new BillingError(null));
               } catch (Exception e) {
                  BillingLogger.log(level, "Failed to get Billing Choice info: " + e.getMessage(), e, "OpenIapModule");
                  String message = e.getMessage();
                  ResultPromise.reject(result, new BillingOperationException(message == null ? e.getClass().getSimpleName() : message));
               }
               return Unit.INSTANCE;
            }
         }
      } catch (Throwable thrown) {
         // Checked exceptions from reflection reach this point and leave the method unchanged,
         // without being wrapped.
         throw sneakyThrow(thrown);
      }
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as is. The
      // RuntimeException return type only lets callers write throw; the method never returns.
      throw (T)thrown;
   }
}
