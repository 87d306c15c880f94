/*
 * Handed in by the caller of a reporting-details request: gets the details the Play Billing
 * client returned, before the promise resolves.
 */
package unnamed;

import com.android.billingclient.api.BillingProgramReportingDetails;

public interface ReportingCallback {
   void onReportingDetails(BillingProgramReportingDetails details);
}
