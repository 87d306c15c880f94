/*
 * Collection helpers.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
   /**
    * A set of the items, in their order.
    */
   public static Set toSet(Iterable items) {
      return CollectionsKt.toSet(items);
   }

   public static Set unmodifiableSet(Set set) {
      return Collections.unmodifiableSet(set);
   }
}
