package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * In-app billing over Google Play's billing service: setup, the inventory of listings and owned
 * purchases, and the purchase flow. Each answer reaches its listener later on the main thread.
 * One inventory query or purchase runs at a time (asyncInProgress); dispose() during one throws,
 * and disposeAfterAsync defers it to the end of that operation.
 */
public final class BillingHelper {
    private static final String TAG = "BillingHelper";
    /** Response code of dispose() while an operation is still running. */
    private static final int ERROR_ASYNC_IN_PROGRESS = -1008;

    final Object asyncInProgressLock = new Object();
    boolean asyncInProgress;
    boolean disposeAfterAsync;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void startSetup(final SetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                int response = InAppBillingService.isBillingSupported(context, "subs");
                listener.onIabSetupFinished(response == InAppBillingService.RESULT_OK
                        ? new BillingResult(response, "Setup successful.")
                        : new BillingResult(response, "Error checking for billing support."));
            }
        });
    }

    public void queryInventoryAsync(final List<String> skus, final InventoryListener listener) {
        startAsync("query inventory");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                for (String json : InAppBillingService.getSkuDetails(context, "subs", skus)) {
                    try {
                        inventory.addSkuDetails(new SkuDetails("subs", json));
                    } catch (JSONException e) {
                        logDebug("Bad sku details: " + json);
                    }
                }
                for (String sku : InAppBillingService.getOwnedSkus(context, "subs")) {
                    Purchase purchase = new Purchase();
                    purchase.sku = sku;
                    purchase.valid = true;
                    inventory.addPurchase(purchase);
                }
                endAsync();
                listener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, String itemType, final PurchaseFinishedListener listener, String extraData) {
        startAsync("launch purchase flow");
        final int response = InAppBillingService.buy(context, sku, itemType);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                if (response != InAppBillingService.RESULT_OK) {
                    listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                    return;
                }
                Purchase purchase = new Purchase();
                purchase.sku = sku;
                purchase.valid = true;
                listener.onIabPurchaseFinished(new BillingResult(response, "Success"), purchase);
            }
        });
    }

    /**
     * A purchase here ends without a purchase screen, so no activity result belongs to this
     * helper; false hands it back to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws AppException {
        synchronized (asyncInProgressLock) {
            if (asyncInProgress) {
                throw new AppException(ERROR_ASYNC_IN_PROGRESS, "Can't dispose because an async operation is in progress.");
            }
        }
        disposed = true;
    }

    private void startAsync(String operation) {
        synchronized (asyncInProgressLock) {
            asyncInProgress = true;
        }
        logDebug("Starting async operation: " + operation);
    }

    private void endAsync() {
        synchronized (asyncInProgressLock) {
            asyncInProgress = false;
            if (disposeAfterAsync) {
                disposed = true;
            }
        }
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase info);
    }
}
