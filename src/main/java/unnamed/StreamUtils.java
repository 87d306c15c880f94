/*
 * Stream helpers.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class StreamUtils {
   /**
    * All the text left in the reader; the reader stays open.
    */
   public static String readFully(Reader reader) throws IOException {
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[8192];
      for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
         text.append(buffer, 0, read);
      }

      return text.toString();
   }
}
