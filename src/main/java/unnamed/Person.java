/*
 * The caller a call-style notification shows.
 */
package unnamed;

public final class Person {
   public CharSequence name;
   public boolean isBot;
}
