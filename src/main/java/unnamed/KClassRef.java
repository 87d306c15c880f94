/*
 * A type token: the Kotlin class of a state.
 */
package unnamed;

import kotlin.reflect.KClass;

public final class KClassRef {
   public final KClass kClass;

   public KClassRef(KClass kClass) {
      this.kClass = kClass;
   }
}
