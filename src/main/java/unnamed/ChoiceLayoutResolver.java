/*
 * Turns an image layout's JavaScript name ("four-by-one", "two-by-two", "three-by-one") into the
 * GetBillingChoiceInfoParams.ImageLayout string that setPlayBillingChoiceImageLayout takes. No name
 * gives the resolver's default layout.
 */
package unnamed;

import com.android.billingclient.api.GetBillingChoiceInfoParams;

public final class ChoiceLayoutResolver {
   public final String defaultLayout;

   public ChoiceLayoutResolver(String defaultLayout) {
      this.defaultLayout = defaultLayout;
   }

   public static String layoutName(ChoiceLayoutResolver resolver, String imageLayout) {
      if (imageLayout == null) {
         return resolver.defaultLayout;
      }

      switch (imageLayout) {
         case "four-by-one":
            return GetBillingChoiceInfoParams.ImageLayout.RECTANGULAR_FOUR_BY_ONE;
         case "two-by-two":
            return GetBillingChoiceInfoParams.ImageLayout.RECTANGULAR_TWO_BY_TWO;
         case "three-by-one":
            return GetBillingChoiceInfoParams.ImageLayout.RECTANGULAR_THREE_BY_ONE;
         default:
            throw new IllegalArgumentException("Unknown image layout: " + imageLayout);
      }
   }
}
