/*
 * Each public operation posts its work to a main-thread Handler, so every listener runs after the
 * calling method has returned. queryInventoryAsync and launchPurchaseFlow raise asyncInProgress
 * before posting, then clear it inside the posted task before calling the listener, so the
 * listener may start the next operation. The billing service returns owned purchases as parallel
 * lists of data strings and signatures. verifiedPurchases pairs them by index and turns only
 * verified entries into Purchase objects.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing over Google Play's billing service: setup, the inventory of listings and owned
 * purchases, and the purchase flow. Each answer reaches its listener later on the main thread.
 * One inventory query or purchase runs at a time (asyncInProgress); dispose() during one throws,
 * and disposeAfterAsync defers it to the end of that operation. A purchase counts only when its
 * signed data verifies against the app's public key (SHA1withRSA, as Google Play signs it); any
 * other is dropped.
 */
public final class BillingHelper {
    private static final String TAG = "BillingHelper";
    /** Response code of dispose() while an operation is still running. */
    private static final int ERROR_ASYNC_IN_PROGRESS = -1008;
    /** Response code of a purchase whose signature does not verify. */
    private static final int ERROR_VERIFICATION_FAILED = -1003;

    /**
     * startAsync runs on the caller's thread and endAsync on the main thread, so both flags are
     * changed under this lock.
     */
    final Object asyncInProgressLock = new Object();
    boolean asyncInProgress;
    boolean disposeAfterAsync;

    private final Context context;
    private final String base64PublicKey;
    /**
     * Tied to the main looper, so posted work runs on the main thread whichever thread calls in.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked by startSetup's task, which then does nothing, so its listener is not called after
     * dispose.
     */
    private boolean disposed;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context outlives any one screen, so the helper holds no activity.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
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
                // Checks support for subscriptions; any code other than RESULT_OK is passed on
                // with the error message.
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
                        // Details that fail to parse are logged and left out; the inventory still
                        // reports success with code 0.
                        inventory.addSkuDetails(new SkuDetails("subs", json));
                    } catch (JSONException e) {
                        logDebug("Bad sku details: " + json);
                    }
                }
                for (Purchase purchase : verifiedPurchases("subs")) {
                    inventory.addPurchase(purchase);
                }
                endAsync();
                listener.onInventoryQueried(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, final String itemType, final PurchaseFinishedListener listener, String extraData) {
        startAsync("launch purchase flow");
        // The buy call runs at once on the caller's thread; only the result handling is posted.
        final int response = InAppBillingService.buy(context, sku, itemType);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                if (response != InAppBillingService.RESULT_OK) {
                    listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                    return;
                }
                // A successful buy still ends in ERROR_VERIFICATION_FAILED unless a verified
                // purchase with the same sku is owned. For example, a purchase whose signature
                // doesn't check out is dropped by verifiedPurchases, and this loop finds nothing.
                for (Purchase purchase : verifiedPurchases(itemType)) {
                    if (sku.equals(purchase.sku)) {
                        listener.onIabPurchaseFinished(new BillingResult(response, "Success"), purchase);
                        return;
                    }
                }
                listener.onIabPurchaseFinished(new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed for sku " + sku), null);
            }
        });
    }

    /** The owned purchases of the given type whose signed data verifies; the rest are dropped. */
    private List<Purchase> verifiedPurchases(String itemType) {
        List<String> data = InAppBillingService.getPurchaseData(context, itemType);
        List<String> signatures = InAppBillingService.getDataSignatures(context, itemType);
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String json = data.get(i);
            // Data and signatures are paired by index: with 3 data strings and 2 signatures, the
            // third gets null and is dropped.
            if (!verifyPurchase(json, i < signatures.size() ? signatures.get(i) : null)) {
                logDebug("Purchase signature verification FAILED: " + json);
                continue;
            }
            try {
                Purchase purchase = new Purchase();
                // A purchase without productId gets an empty sku.
                purchase.sku = new JSONObject(json).optString("productId");
                purchase.valid = true;
                purchases.add(purchase);
            } catch (JSONException e) {
                logDebug("Bad purchase data: " + json);
            }
        }
        return purchases;
    }

    /** Whether signature (base64) is the signature of signedData by the key base64PublicKey (base64 X.509). */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Decoded on every call; a malformed key throws a GeneralSecurityException and counts
            // as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON exactly as received, so the string
            // must not be reformatted before this check.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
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
            // Throws only while a query or purchase is between startAsync and endAsync; otherwise
            // the helper is marked disposed at once.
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
            // disposeAfterAsync turns into disposal as soon as the running operation ends.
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
