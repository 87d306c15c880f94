/*
 * The expanded text of a notification; NotificationBuilder turns it into the platform's big text
 * style.
 */
package unnamed;

public final class BigTextStyle {
   public CharSequence bigText;
}
