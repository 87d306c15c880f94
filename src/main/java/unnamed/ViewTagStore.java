/*
 * Values kept per view without holding the view alive.
 */
package unnamed;

import java.util.WeakHashMap;

public final class ViewTagStore {
   public static final WeakHashMap INSTANCE = new WeakHashMap();
}
