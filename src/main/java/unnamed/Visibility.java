/*
 * Whether a view's content shows outside its bounds.
 */
package unnamed;

public enum Visibility {
   VISIBLE,
   HIDDEN,
   SCROLL
}
