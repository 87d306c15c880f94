/*
 * Checks BillingProgramRequest in its two forms, each a Function1 invoked with the ResultPromise
 * it settles. One form asks for reporting details and is built with an Integer billing type and a
 * callback; the other asks for billing-choice info and is built with a ChoiceLayoutResolver and a
 * ChoiceRequest. Both run against a real client under Robolectric with no Play Store, and against
 * OkClient, which answers OK at once and keeps the params it was sent. A class loader that hides
 * the library's program classes tests the form each takes without them. Outcomes are read from the
 * promise's value and error fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingProgramRequestTest {
   /**
    * The fallback layout given to ChoiceLayoutResolver; the second choice test expects it when the
    * request names no layout.
    */
   private static final String FOUR_BY_ONE = GetBillingChoiceInfoParams.ImageLayout.RECTANGULAR_FOUR_BY_ONE;

   @Test
   public void realClientWithoutPlayStoreRejectsBothRequestsWithItsCode() throws Exception {
      // A client that is never connected, with no Play Store behind it, so each request should
      // come back with a library error code instead of data.
      BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((result, purchases) -> { })
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
      ResultPromise details = new ResultPromise();
      // The callback calls fail(), so the test breaks if details are ever reported on this error
      // path.
      new BillingProgramRequest(BillingClient.BillingProgram.EXTERNAL_OFFER, null, client, reported -> fail()).invoke(details);
      ResultPromise choice = new ResultPromise();
      // ChoiceRequest(null, null) asks for no layout and no locale.
      new BillingProgramRequest(BillingClient.BillingProgram.BILLING_CHOICE, new ChoiceLayoutResolver(FOUR_BY_ONE), new ChoiceRequest(null, null), client).invoke(choice);

      for (ResultPromise promise : new ResultPromise[]{details, choice}) {
         // Idling inside the loop runs whatever was posted to the main looper before each await,
         // for the second promise as well as the first.
         shadowOf(Looper.getMainLooper()).idle();
         // await returns false when the promise has not settled within 5 seconds.
         assertTrue(promise.await(5000L));
         assertTrue(promise.error instanceof BillingOperationException);
         // The message is built as code, colon, debug text; the pattern asks for a nonzero whole
         // number, so "-1: x" passes and "0: x" fails.
         assertTrue(promise.error.getMessage(), promise.error.getMessage().matches("-?[1-9][0-9]*: .*"));
      }
   }

   @Test
   public void okClientResolvesReportingDetails() {
      // OkClient calls its listeners before returning, so each promise here is settled when invoke
      // returns and no looper idling is needed.
      OkClient client = new OkClient();
      List<BillingProgramReportingDetails> reported = new ArrayList<>();
      ResultPromise promise = new ResultPromise();
      // Billing type 2 should reach the params, which the assertion after next reads back.
      new BillingProgramRequest(BillingClient.BillingProgram.EXTERNAL_OFFER, 2, client, reported::add).invoke(promise);
      // OkClient echoes the program from the params, so billingProgram shows which program the
      // request sent.
      assertEquals(Map.of("externalTransactionToken", "token-1", "billingProgram", 3), promise.value);
      // The callback got the details exactly once.
      assertEquals(1, reported.size());
      assertEquals(2, ((BillingProgramReportingDetailsParams)client.params).getDeveloperBillingType());

      new BillingProgramRequest(BillingClient.BillingProgram.EXTERNAL_OFFER, null, client, reported::add).invoke(new ResultPromise());
      // With a null billing type, the params read 0.
      assertEquals(0, ((BillingProgramReportingDetailsParams)client.params).getDeveloperBillingType());
   }

   @Test
   public void okClientResolvesChoiceInfoWithLayoutAndLocale() {
      OkClient client = new OkClient();
      ResultPromise promise = new ResultPromise();
      // "two-by-two" should become RECTANGULAR_TWO_BY_TWO, and "en-US" a locale parsed as a
      // language tag.
      new BillingProgramRequest(BillingClient.BillingProgram.BILLING_CHOICE, new ChoiceLayoutResolver(FOUR_BY_ONE), new ChoiceRequest("two-by-two", "en-US"), client).invoke(promise);
      // Both values come from the BillingChoiceInfo that OkClient builds.
      assertEquals(Map.of("playBillingChoiceImageUrl", "https://img", "playBillingLoyaltyInfo", "gold"), promise.value);
      GetBillingChoiceInfoParams params = (GetBillingChoiceInfoParams)client.params;
      assertEquals(GetBillingChoiceInfoParams.ImageLayout.RECTANGULAR_TWO_BY_TWO, params.getPlayBillingChoiceImageLayout());
      assertEquals(Locale.forLanguageTag("en-US"), params.getUserLocale());

      // No layout falls back to FOUR_BY_ONE, and a blank locale string leaves the params with no
      // locale.
      new BillingProgramRequest(BillingClient.BillingProgram.BILLING_CHOICE, new ChoiceLayoutResolver(FOUR_BY_ONE), new ChoiceRequest(null, "  "), client).invoke(new ResultPromise());
      params = (GetBillingChoiceInfoParams)client.params;
      assertEquals(FOUR_BY_ONE, params.getPlayBillingChoiceImageLayout());
      assertNull(params.getUserLocale());

      ResultPromise unknown = new ResultPromise();
      // "round" names no layout, so the promise is already rejected when invoke returns.
      new BillingProgramRequest(BillingClient.BillingProgram.BILLING_CHOICE, new ChoiceLayoutResolver(FOUR_BY_ONE), new ChoiceRequest("round", null), client).invoke(unknown);
      assertTrue(unknown.error instanceof BillingOperationException);
   }

   @Test
   public void libraryWithoutTheProgramClassesRejectsChoiceInfoAndThrowsForDetails() throws Exception {
      // Every class in this package is defined again by this loader, so the copy of
      // BillingProgramRequest below links against a library without the program classes.
      ClassLoader older = new WithoutBillingPrograms(getClass().getClassLoader());
      // The promise must come from the same loader; this test's own ResultPromise is a different
      // class there, so it is built and read by reflection.
      Class<?> promiseType = older.loadClass("unnamed.ResultPromise");
      Function1 details = null;
      Function1 choice = null;
      // The two constructors are told apart by their second parameter: Integer marks the details
      // form. Every argument but the program is null, since linking fails before they are used.
      for (Constructor<?> constructor : older.loadClass("unnamed.BillingProgramRequest").getConstructors()) {
         Function1 request = (Function1)constructor.newInstance(BillingClient.BillingProgram.BILLING_CHOICE, null, null, null);
         if (constructor.getParameterTypes()[1] == Integer.class) {
            details = request;
         } else {
            choice = request;
         }
      }
      Object promise = promiseType.getConstructor().newInstance();
      // Without the classes, the choice form rejects its promise with BillingError. The class is
      // compared by name, as each loader has its own copy.
      choice.invoke(promise);
      assertEquals("unnamed.BillingError", promiseType.getField("error").get(promise).getClass().getName());
      // The details form throws BillingError from invoke instead of settling the promise.
      try {
         details.invoke(promiseType.getConstructor().newInstance());
         fail();
      } catch (RuntimeException e) {
         assertEquals("unnamed.BillingError", e.getClass().getName());
      }
   }

   // Loads this package afresh without the billing program classes, as a library before 8.2 would
   // run it; tests only.
   static final class WithoutBillingPrograms extends ClassLoader {
      WithoutBillingPrograms(ClassLoader parent) {
         super(parent);
      }

      @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
         // Matching by name fragment also hides the nested classes of both families, such as
         // GetBillingChoiceInfoParams and BillingProgramReportingDetailsListener.
         if (name.startsWith("com.android.billingclient.") && (name.contains("BillingProgramReportingDetails") || name.contains("BillingChoiceInfo"))) {
            throw new ClassNotFoundException(name);
         }
         // Classes outside the package, such as the billing library and Kotlin, come from the
         // parent. They are shared with the test, so the Function1 cast works.
         if (!name.startsWith("unnamed.")) {
            return super.loadClass(name, resolve);
         }
         // The per-name lock and the findLoadedClass check define each class once; defining the
         // same name twice in one loader throws LinkageError.
         synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
               // The bytes come from the parent's resources but are defined here, so the classes
               // these refer to are also looked up through this loader.
               try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                  byte[] bytes = in.readAllBytes();
                  type = defineClass(name, bytes, 0, bytes.length);
               } catch (IOException e) {
                  throw new ClassNotFoundException(name, e);
               }
            }
            return type;
         }
      }
   }

   // A client that answers OK at once, as the Play Store would; tests only.
   static final class OkClient extends BillingClient {
      /**
       * The params of the last async call, for the tests to inspect.
       */
      Object params;

      /**
       * Library types such as BillingProgramReportingDetails are built through their first
       * declared constructor, made accessible, with args passed in order.
       */
      private static <T> T make(Class<T> type, Object... args) {
         try {
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(args));
         } catch (ReflectiveOperationException e) {
            // A reflective failure fails the test with its cause attached.
            throw new AssertionError(e);
         }
      }

      private static BillingResult ok() {
         return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
      }

      @Override public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams p, BillingProgramReportingDetailsListener l) {
         params = p;
         // The program is echoed from the params into the details.
         l.onCreateBillingProgramReportingDetailsResponse(ok(), make(BillingProgramReportingDetails.class, "token-1", p.getBillingProgram()));
      }

      @Override public void getBillingChoiceInfoAsync(GetBillingChoiceInfoParams p, BillingChoiceInfoResponseListener l) {
         params = p;
         l.onBillingChoiceInfoResponse(ok(), make(BillingChoiceInfo.class, "https://img", "gold"));
      }

      /**
       * The remaining members are stubs: the client reports itself connected and ready, and the
       * checks and flows return OK.
       */
      @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
      @Override public BillingResult isFeatureSupported(String f) { return ok(); }
      @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return ok(); }
      @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok(); }
      @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok(); }
      @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok(); }
      /**
       * These async calls never call their listener, so a request that relied on one would never
       * settle.
       */
      @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
      @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
      @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
      @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
      @Override public void endConnection() { }
      @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
      @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
      @Override public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) { }
      @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
      @Override public void launchExternalLink(Activity a, LaunchExternalLinkParams p, LaunchExternalLinkResponseListener l) { }
      @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
      @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
      @Override public void showBillingProgramInformationDialog(Activity a, BillingProgramInformationDialogParams p, BillingProgramInformationDialogListener l) { }
      @Override public void startConnection(BillingClientStateListener l) { }
      @Override public boolean isReady() { return true; }
   }
}
