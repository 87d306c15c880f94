/*
 * A map being built, which may be attached to the map it will become part of.
 */
package unnamed;

public final class MapBuilder extends MutableMap {
   public MutableMap parent;

   public MapBuilder(boolean mutable) {
      super(mutable);
   }

   public final void attachParent(MutableMap parent) {
      this.parent = parent;
   }
}
