/*
 * String helpers.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class StringUtils {
   /**
    * An empty prefix always matches; with ignoreCase, characters are compared without case.
    */
   public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
      return StringsKt.startsWith(text, prefix, ignoreCase);
   }
}
