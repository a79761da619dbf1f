/* Stand-in for the app store's in-app billing client: it always answers unpaid (nothing owned, a purchase does not complete); only tests set testPaid. */
package billing;

import android.app.Activity;

public class StoreBilling {
    /** Only test code sets this; the app never writes it. While false every answer is unpaid. */
    public static volatile boolean testPaid = false;

    /** Told how a purchase attempt ended. */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    /** Whether the product is owned. */
    public boolean queryPurchased(String sku) {
        return testPaid;
    }

    /** Tries to buy the product; the store does not complete it, so the listener hears "not purchased". */
    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, testPaid);
    }
}
