/*
 * Items indexed by ascending int keys; keys may be longer than items, and only the first
 * items.length keys count.
 */
package unnamed;

public final class SortedIntArray {
   public final int[] keys;
   public final Object[] items;

   public SortedIntArray(int[] keys, Object[] items) {
      this.keys = keys;
      this.items = items;
   }
}
