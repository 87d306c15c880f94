/*
 * An Iterable over an iterator that already exists (variant 3: JSON object keys).
 */
package unnamed;

import java.util.Iterator;

public final class ItemIterable implements Iterable {
   public final int variant;
   public final Iterator iterator;

   public ItemIterable(int variant, Iterator iterator) {
      this.variant = variant;
      this.iterator = iterator;
   }

   @Override
   public final Iterator iterator() {
      return this.iterator;
   }
}
