/*
 * Shared text constants.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextConstants {
   /**
    * UTF-8, which every Java platform must support.
    */
   public static final Charset CHARSET = StandardCharsets.UTF_8;
}
