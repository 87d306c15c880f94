/*
 * The promise a billing request answers through: it settles once, resolved with a value or
 * rejected with an error, and later settlements are ignored. The caller reads how it settled from
 * its fields, or waits for it with await.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ResultPromise {
   public boolean settled;
   public Object value;
   public Throwable error;
   private final CountDownLatch done = new CountDownLatch(1);

   public static void reject(ResultPromise promise, Throwable error) {
      promise.settle(null, error);
   }

   public final void resolve(Object value) {
      this.settle(value, null);
   }

   public final boolean await(long millis) throws InterruptedException {
      return this.done.await(millis, TimeUnit.MILLISECONDS);
   }

   private synchronized void settle(Object value, Throwable error) {
      if (!this.settled) {
         this.settled = true;
         this.value = value;
         this.error = error;
         this.done.countDown();
      }
   }
}
