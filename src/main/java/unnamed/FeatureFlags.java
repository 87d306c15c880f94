/*
 * Switches for behaviour that is being rolled out; each is off until its caller turns it on.
 */
package unnamed;

public final class FeatureFlags {
   public static final FeatureFlags current = new FeatureFlags();
   public boolean syncAndroidClipBoundsWithOverflow;

   public final boolean syncAndroidClipBoundsWithOverflow() {
      return this.syncAndroidClipBoundsWithOverflow;
   }
}
