/*
 * Equality that accepts nulls.
 */
package unnamed;

import java.util.Objects;

public final class NullSafe {
   /**
    * True when both are null, or when first.equals(second).
    */
   public static boolean equalsNullSafe(Object first, Object second) {
      return Objects.equals(first, second);
   }
}
