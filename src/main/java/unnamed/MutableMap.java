/*
 * A map that refuses writes until it is made mutable; copy() gives a mutable copy. Entries keep
 * their insertion order.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MutableMap extends AbstractMap {
   public boolean mutable;
   /**
    * The entries kept in insertion order, which entrySet and copy both preserve.
    */
   public final LinkedHashMap entries = new LinkedHashMap();

   public MutableMap(boolean mutable) {
      this.mutable = mutable;
   }

   /**
    * The copy is always mutable, whatever this map's flag; keys and values are shared, not cloned.
    */
   public final MutableMap copy() {
      MutableMap copy = new MutableMap(true);
      copy.entries.putAll(this.entries);
      return copy;
   }

   public final void makeMutable() {
      this.mutable = true;
   }

   @Override
   public final Set<Map.Entry> entrySet() {
      // Without the flag, the view refuses changes, so remove and clear inherited from AbstractMap
      // also throw.
      return this.mutable ? this.entries.entrySet() : Collections.unmodifiableSet(this.entries.entrySet());
   }

   @Override
   public final Object put(Object key, Object value) {
      // Writes fail until makeMutable runs; putAll inherited from AbstractMap goes through put, so
      // it fails too.
      if (!this.mutable) {
         throw new UnsupportedOperationException("The map is not mutable");
      }

      return this.entries.put(key, value);
   }
}
