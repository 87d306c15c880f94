/*
 * A dotted path such as "a.b.c", equal to another by its text.
 */
package unnamed;

public final class RelativePath {
   /**
    * A shared empty path, equal to any RelativePath built from "".
    */
   public static final RelativePath EMPTY = new RelativePath("");
   public final PathSegment segment;

   public RelativePath(String path) {
      this.segment = new PathSegment(path);
   }

   @Override
   public final boolean equals(Object other) {
      // The text must match exactly, so "a.b" and "a.b." differ and case counts.
      return other instanceof RelativePath && this.segment.value.equals(((RelativePath)other).segment.value);
   }

   @Override
   public final int hashCode() {
      // Hashes the same text equals compares, so equal paths hash alike as map keys.
      return this.segment.value.hashCode();
   }

   @Override
   public final String toString() {
      return this.segment.value;
   }
}
