/*
 * Set arithmetic that leaves its arguments unchanged.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetOperations {
   /**
    * A new set in the same order, with element added at the end when absent.
    */
   public static Set plusElement(Set set, Object element) {
      return SetsKt.plus(set, element);
   }
}
