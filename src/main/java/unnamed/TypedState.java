/*
 * A state that reports its type.
 */
package unnamed;

public interface TypedState {
   KClassRef getType();
}
