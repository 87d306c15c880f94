/*
 * What a billing choice info request asks for: the image layout by its JavaScript name (see
 * ChoiceLayoutResolver) and the user's locale as a language tag such as "en-US"; either may be
 * null.
 */
package unnamed;

public final class ChoiceRequest {
   public final String imageLayout;
   public final String userLocale;

   public ChoiceRequest(String imageLayout, String userLocale) {
      this.imageLayout = imageLayout;
      this.userLocale = userLocale;
   }
}
