/*
 * Maps for status snapshots, from kotlin-stdlib.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapFactory {
   /**
    * A map of the pairs, in their order.
    */
   public static Map mapOf(Pair[] pairs) {
      return MapsKt.mapOf(pairs);
   }
}
