/*
 * Stand-in for the Play Store's billing service: it answers unpaid. No purchase is owned, and a
 * purchase started through its buy intent ends unpaid (the user cancelled).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingStandInService extends Service {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$0.99\"}");
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent purchase = new Intent(BillingStandInService.this, PurchaseActivity.class).putExtra("sku", sku);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, purchase, 0));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            // These lists are always empty, where the Play Store lists the purchases the user
            // owns.
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The purchase screen: nothing can be paid here, so it ends as cancelled. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
            finish();
        }
    }
}
