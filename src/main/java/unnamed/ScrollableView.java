/*
 * A scroll view whose scrolling can be turned off.
 */
package unnamed;

public interface ScrollableView {
   boolean getScrollEnabled();
}
