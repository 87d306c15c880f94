/*
 * A sequence that may be iterated only once, as its source's iterator can't start again.
 */
package unnamed;

import java.util.Iterator;

public final class ItemSequence implements Iterable {
   public Iterable source;

   public ItemSequence(Iterable source) {
      this.source = source;
   }

   @Override
   public final synchronized Iterator iterator() {
      if (this.source == null) {
         throw new IllegalStateException("This sequence can be consumed only once.");
      }

      Iterator iterator = this.source.iterator();
      this.source = null;
      return iterator;
   }
}
