/*
 * Connects the subscription screens to an in-app billing helper for one monthly and three yearly
 * products. The constructor starts helper setup with this object as listener; a successful setup
 * queries inventory, and the inventory callback stores prices in WalkPlanPrefs and records which
 * subscription is owned. startPurchase replaces the helper with a fresh one and launches the
 * purchase flow only after that setup succeeds, and the result comes back to
 * onIabPurchaseFinished. Failures offer a retry dialog that replays startPurchase with the
 * remembered sku, and the activity used for flows and dialogs is held weakly through swapActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;

/**
 * Wraps the in-app billing helper for the premium subscriptions.
 */
public final class BillingManager
        implements BillingHelper.PurchaseFinishedListener,
        BillingHelper.SetupFinishedListener,
        BillingHelper.InventoryListener {

    /**
     * The owning screen gets results through this callback; every call site checks listener for
     * null first, so leaving it unset only silences UI updates.
     */
    public interface PurchaseCallback {

        /**
         * Purchase Failed, should handle UI
         */
        void onPurchaseFailed();

        /**
         * Purchase Succeed should handle UI
         */
        void onPurchaseSucceeded();

        /**
         * Inventory queried, should handle UI
         */
        void onInventoryReady();
    }

    /**
     * The four subscription product ids. startPurchase and onIabPurchaseFinished both map them to
     * the type codes 101, 202, 203 and 204, and the inventory query asks for exactly these four,
     * so a new product must be added in all three places.
     */
    private static final String PRODUCT_ID = "runningplan.premium.monthly";
    private static final String PRODUCT_ID_YEARLY_FREE_3 = "runningplan.premium.yearly.free_3";
    private static final String PRODUCT_ID_YEARLY_FREE_7 = "runningplan.premium.yearly.free_7";
    private static final String PRODUCT_ID_YEARLY_FREE_15 = "runningplan.premium.yearly.free_15";

    /**
     * Public so BaseIapActivity can forward activity results to it. dispose sets it to null, and
     * the callbacks treat null as a signal to stop.
     */
    public BillingHelper helper;
    /**
     * The application context rather than the activity, so this object does not hold on to the
     * screen that created it.
     */
    public Context context;
    public PurchaseCallback listener;
    /**
     * Weak, so a pending billing callback does not keep a finished activity alive; it is read and
     * replaced only through swapActivity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The last sku passed to startPurchase; the retry dialog replays the purchase with it.
     */
    String sku;

    /**
     * Returns the localized price string saved by onInventoryQueried, or "$9.99" when none has
     * been stored yet or an empty one was stored.
     */
    public static String getMonthlyPrice(Context context) {
        String price = WalkPlanPrefs.getInstance(context).getString("pref_key_price_monthly", "");
        if (TextUtils.isEmpty(price)) {
            price = "$9.99";
        }
        return price;
    }

    /**
     * Persists the type code under pref_key_subscribe_type and also hands it to TrialState; both
     * the inventory query and a successful purchase go through here.
     */
    private static void saveSubscribeType(Context context, int type) {
        WalkPlanPrefs.getInstance(context).putInt("pref_key_subscribe_type", type);
        TrialState.getInstance(context);
        TrialState.setSubscribeType(type);
    }

    /**
     * Works like getMonthlyPrice, but for the yearly price, which onInventoryQueried takes from
     * the free_3 yearly product; falls back to "$29.99".
     */
    public static String getYearlyPrice(Context context) {
        String price = WalkPlanPrefs.getInstance(context).getString("pref_key_price_yearly", "");
        if (TextUtils.isEmpty(price)) {
            price = "$29.99";
        }
        return price;
    }

    /**
     * Returns how much cheaper a year is than twelve monthly payments, as a whole percent with a
     * trailing % sign, from the micro-unit prices stored by onInventoryQueried.
     */
    public static String getYearlySavePercent(Context context) {
        long yearPriceMicro = WalkPlanPrefs.getInstance(context).getLong("pref_key_price_micro_yearly");
        // A stored 0 means no price is known, which SkuDetails also yields when a listing lacks
        // the field. The defaults then match the fallback price strings, and the divisor below
        // can't be zero.
        if (yearPriceMicro == 0) {
            yearPriceMicro = 29990000;
        }
        long monthPriceMicro = WalkPlanPrefs.getInstance(context).getLong("pref_key_price_micro_monthly");
        if (monthPriceMicro == 0) {
            monthPriceMicro = 9990000;
        }

        // Worked example with the defaults: 12 × 9990000 = 119880000, minus 29990000 gives
        // 89890000, times 100 over 119880000 is about 74.98, which rounds to 75%. A yearly price
        // above twelve months' worth gives a negative percent.
        long monthPrice12Micro = monthPriceMicro * 12;
        double save = monthPrice12Micro - yearPriceMicro;
        // The division happens in double arithmetic because save is a double; BigDecimal only does
        // the rounding.
        BigDecimal bg = new BigDecimal(save * 100 / monthPrice12Micro);
        // Scale 0 with HALF_UP rounds to a whole percent: 74.5 becomes 75 and 74.49 becomes 74.
        bg = bg.setScale(0, BigDecimal.ROUND_HALF_UP);
        new StringBuilder().append("getYearlySave ").append(bg.toPlainString());
        String precent = bg.toPlainString() + "%";
        return precent;
    }

    /**
     * Constructor
     */
    public BillingManager(Activity activity) {
        context = activity.getApplicationContext();
        // Remembers the creating activity for later purchase flows and dialogs.
        swapActivity(activity);

        // Public key of the application from the Play Console.
        FirebaseEventLogger.logSelectContent(context, "IabHelper", "init");
        // Setup starts at once with this object as listener, so every new manager runs
        // onIabSetupFinished and then onInventoryQueried, refreshing the stored prices and
        // subscription type.
        helper = new BillingHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(this);
    }

    /**
     * Returns the remembered activity, first replacing it with bak when bak is non-null and
     * differs. Passing null only reads it, which is how the callbacks fetch it. The result is null
     * if nothing was stored or the activity has been collected, and callers check for that.
     */
    final Activity swapActivity(Activity bak) {
        Activity cur = null;
        if (activityRef != null) {
            cur = activityRef.get();
        }
        if (bak != null && cur != bak) {
            cur = bak;
            activityRef = new WeakReference<>(cur);
        }
        return cur;
    }

    /**
     * Releases the helper and clears the field, so late callbacks see null and return early; a
     * second call does nothing.
     */
    public final void dispose() {
        if (helper != null) {
            BillingHelper current = helper;
            // The check and the flag change are made while holding the helper's
            // asyncInProgressLock, as one step with respect to other code holding that lock.
            synchronized (current.asyncInProgressLock) {
                if (current.asyncInProgress) {
                    current.logDebug("Will dispose after async operation finishes.");
                    // While an operation is still running, the helper is only marked to dispose
                    // itself afterwards; this manager drops its reference either way.
                    current.disposeAfterAsync = true;
                } else {
                    try {
                        current.dispose();
                    } catch (AppException e) {
                        // ignored
                    }
                }
            }
            helper = null;
        }
    }

    /**
     * Begins a subscription purchase for sku from activity. Nothing is launched until setup of a
     * freshly created helper succeeds, and the outcome arrives in onIabPurchaseFinished.
     */
    public final void startPurchase(Activity activity, final String sku) {
        swapActivity(activity);
        FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "startPurchase");
        if (DebugConfig.debugEnabled) {
            // In debug mode the sku is kept in DebugConfig.debugTag, from which
            // onIabPurchaseFinished builds a purchase.
            DebugConfig.debugTag = sku;
        }
        this.sku = sku;
        // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) when services are
        // usable. Any other value shows an OK-only notice on the passed activity and returns
        // without touching the helper.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "no GooglePlayService");
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper GooglePlayServicesAvailable false");
            try {
                // Any exception while building the notice is only printed, and the method still
                // returns.
                final MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(activity);
                builder.content(activity.getResources().getString(R.string.no_google_play_tip))
                        .positiveText(activity.getResources().getString(R.string.btn_confirm_ok));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } catch (Exception e) {
                new StringBuilder().append("Exception = ").append(e.toString());
                e.printStackTrace();
            }
            return;
        }

        try {
            // The previous helper is disposed and replaced, so each purchase starts on a freshly
            // set-up helper.
            if (helper != null) {
                helper.dispose();
                helper = null;
            }

            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            helper = new BillingHelper(context, base64EncodedPublicKey);
            // This anonymous listener, not the manager, receives the setup result, so a purchase's
            // setup does not trigger an inventory query.
            helper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public final void onIabSetupFinished(BillingResult result) {
                    FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "startPurchase onIabSetupFinished");
                    // Reads the remembered activity again, because it may have been replaced or
                    // collected while setup was running.
                    Activity activity = swapActivity(null);
                    // A failed setup notifies the listener and, if an activity is still available,
                    // offers a retry.
                    if (result.isFailure()) {
                        FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "startPurchase onIabSetupFinished result isFailure");
                        CrashLogger.getInstance().appendCrashLog(context, "MyIabHelperstartPurchase onIabSetupFinished result isFailure");

                        // Oh noes, there was a problem.
                        if (listener != null) {
                            listener.onPurchaseFailed();
                        }

                        if (activity != null) {
                            showPurchaseRetryDialog(activity);
                        }
                        return;
                    }

                    FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "startPurchase onIabSetupFinished result success");
                    // Setup completed!
                    if (activity != null) {
                        // Without an activity nothing is launched and the listener is not called.
                        int type = -1;
                        if (TextUtils.isEmpty(sku)) {
                            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "purchase sku empty");
                            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper purchase Empty(mSku)");
                            return;
                        }

                        // Maps the sku to its type code. Any other sku leaves type at -1 and is
                        // only logged, so the flow launches only for the four known subscriptions.
                        if (sku.equals(PRODUCT_ID)) {
                            type = 101;
                        } else if (sku.equals(PRODUCT_ID_YEARLY_FREE_3)) {
                            type = 202;
                        } else if (sku.equals(PRODUCT_ID_YEARLY_FREE_7)) {
                            type = 203;
                        } else if (sku.equals(PRODUCT_ID_YEARLY_FREE_15)) {
                            type = 204;
                        }

                        boolean isSubscribeSku = type != -1;
                        if (!isSubscribeSku) {
                            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "purchase sku incorrect");
                            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper purchase !isSubscribeSku(mSku)");
                            return;
                        }

                        // helper can be null here if dispose ran while setup was pending.
                        if (helper == null) {
                            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "purchase mHelper is null");
                            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper purchase mHelper == null");
                            return;
                        }

                        try {
                            // Launched with the "subs" item type and empty extra data; the manager
                            // itself receives the result.
                            helper.launchPurchaseFlow(activity, sku, "subs", BillingManager.this, "");
                        } catch (Exception e) {
                            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "purchase Exception = "+e.toString());
                            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper Exception = " + e.toString());
                            new StringBuilder().append("Exception = ").append(e.toString());
                            e.printStackTrace();
                            showPurchaseRetryDialog(activity);
                        }
                    }
                }
            });
        } catch (Exception e) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "startPurchase Exception "+e.toString());
            new StringBuilder().append("Exception ").append(e.toString());
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelperstartPurchase Exception " + e.toString());
            e.printStackTrace();
            // Exceptions while creating or setting up the helper also end in the retry dialog,
            // shown on the activity that was passed in.
            showPurchaseRetryDialog(activity);
        }
    }

    /**
     * BillingHelper.SetupFinishedListener
     */
    @Override
    public final void onIabSetupFinished(BillingResult result) {
        // Oh noes, there was a problem.
        if (!result.isSuccess()) {
            // Setup callback for the helper created in the constructor. A failure is only logged,
            // and the stored prices and subscription type stay as they were.
            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "onIabSetupFinished result false");
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper Problem setting up in-app billing: " + result);
            return;
        }

        // dispose may have run before setup finished.
        if (helper == null) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "onIabSetupFinished mHelper == null");
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabSetupFinished mHelper == null");
            return;
        }

        try {
            // Asks for listing details and ownership of all four products; the answer goes to
            // onInventoryQueried.
            final List<String> skuList = new ArrayList<>(4);
            skuList.add(PRODUCT_ID);
            skuList.add(PRODUCT_ID_YEARLY_FREE_3);
            skuList.add(PRODUCT_ID_YEARLY_FREE_7);
            skuList.add(PRODUCT_ID_YEARLY_FREE_15);
            // IAB is fully set up. Now, let's get an inventory of purchased items.
            helper.queryInventoryAsync(skuList, this);
        } catch (Exception e) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper购买", "onIabSetupFinished Exception "+e.toString());
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabSetupFinished Exception " + e.toString());
        }
    }

    /**
     * InventoryListener
     */
    @Override
    public final void onInventoryQueried(BillingResult result, Inventory inventory) {
        // The inventory callback stores prices for the paywall, derives the owned subscription
        // type and then tells the listener.
        CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onQueryInventoryFinished");
        FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "onQueryInventoryFinished");
        // Have we been disposed of in the meantime? If so, quit.
        if (helper == null) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "mHelper == null");
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onQueryInventoryFinished mHelper == null");
            return;
        }

        // Is it a failure?
        if (result.isFailure()) {
            // A failed query returns before anything is stored, so the earlier prices and type
            // remain and the listener is not called.
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "result failure");
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper Failed to query inventory: " + result);
            return;
        }

        // Prices are stored only for the monthly and free_3 yearly products. The price strings
        // feed getMonthlyPrice and getYearlyPrice, and the micros feed getYearlySavePercent; a
        // missing listing is logged and the earlier values are kept.
        if (inventory == null) {
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper savePrice Inventory = null");
        } else {
            SkuDetails monthlySkuDetails = inventory.getSkuDetails(PRODUCT_ID);
            SkuDetails yearlySkuDetails = inventory.getSkuDetails(PRODUCT_ID_YEARLY_FREE_3);
            if (monthlySkuDetails != null) {
                String monthlyPrice = monthlySkuDetails.price;
                long monthlyPriceMicros = monthlySkuDetails.priceAmountMicros;
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper monthlyPrice=" + monthlyPrice + "  monthlyPriceMicros=" + monthlyPriceMicros);
                new StringBuilder().append("monthlyPrice=").append(monthlyPrice)
                        .append("  monthlyPriceMicros=").append(monthlyPriceMicros);
                WalkPlanPrefs.getInstance(context).putString("pref_key_price_monthly", monthlyPrice);
                WalkPlanPrefs.getInstance(context).putLong("pref_key_price_micro_monthly", monthlyPriceMicros);
            } else {
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper monthlySkuDetails == null");
            }

            if (yearlySkuDetails != null) {
                String year3Price = yearlySkuDetails.price;
                long year3PriceMicros = yearlySkuDetails.priceAmountMicros;
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper yearFree7Price=" + year3Price + "  yearFree7PriceMicros=" + year3PriceMicros);
                new StringBuilder().append("yearFree7Price=").append(year3Price)
                        .append("  yearFree7PriceMicros=").append(year3PriceMicros);
                WalkPlanPrefs.getInstance(context).putString("pref_key_price_yearly", year3Price);
                WalkPlanPrefs.getInstance(context).putLong("pref_key_price_micro_yearly", year3PriceMicros);
            } else {
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper yearlySkuDetails == null");
            }
        }

        Purchase monthlyPurchase = inventory.getPurchase(PRODUCT_ID);
        Purchase yearlyFreePurchase = inventory.getPurchase(PRODUCT_ID_YEARLY_FREE_3);
        Purchase yearlyFree7Purchase = inventory.getPurchase(PRODUCT_ID_YEARLY_FREE_7);
        Purchase yearlyFree15Purchase = inventory.getPurchase(PRODUCT_ID_YEARLY_FREE_15);
        // In debug mode no type is saved and the listener is not called, so a type set by a debug
        // purchase stays in place.
        if (DebugConfig.debugEnabled) {
            return;
        }
        // The first owned product, in the order monthly, free_3, free_7, free_15, decides the
        // saved type. Owning none saves 0, overwriting any type stored earlier.
        if (monthlyPurchase != null) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "setSubscribeType SUBSCRIBE_TYPE_MONTHLY");
            saveSubscribeType(context, 101);
            CrashLogger.getInstance().appendCrashLog(context, "setSubscribeType SUBSCRIBE_TYPE_MONTHLY");
        } else if (yearlyFreePurchase != null) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_7");
            saveSubscribeType(context, 202);
            CrashLogger.getInstance().appendCrashLog(context, "setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_7");
        } else if (yearlyFree7Purchase != null) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_15");
            saveSubscribeType(context, 203);
            CrashLogger.getInstance().appendCrashLog(context, "setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_15");
        } else if (yearlyFree15Purchase != null) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_30");
            saveSubscribeType(context, 204);
            CrashLogger.getInstance().appendCrashLog(context, "setSubscribeType SUBSCRIBE_TYPE_YEARLY_FREE_30");
        } else {
            FirebaseEventLogger.logSelectContent(context, "IabHelper查询", "setSubscribeType SUBSCRIBE_TYPE_NONE");
            saveSubscribeType(context, 0);
            CrashLogger.getInstance().appendCrashLog(context, "setSubscribeType SUBSCRIBE_TYPE_NONE");
        }

        // The listener runs last, so one that reads the static price getters sees the values just
        // stored.
        if (listener != null) {
            listener.onInventoryReady();
        }
    }

    /**
     * BillingHelper.PurchaseFinishedListener
     */
    @Override
    public final void onIabPurchaseFinished(BillingResult result, Purchase info) {
        // Purchase-flow callback. With no purchase, -1005 is only logged and any other code shows
        // the retry dialog. With a purchase, a success notifies the listener and saves the type of
        // the bought sku, while a failure is handled like a missing purchase.
        FirebaseEventLogger.logSelectContent(context, "IabHelper购买结束", "购买结束");
        // Debug mode replaces whatever came back with response code 0 and a purchase built from
        // debugTag.
        if (DebugConfig.debugEnabled) {
            result = new BillingResult(0, "");
            info = DebugConfig.newItem(DebugConfig.debugTag);
        }

        // Fetched up front because both failure paths pass it to the retry dialog. If it is null,
        // showPurchaseRetryDialog fails inside its try block and shows nothing.
        Activity activity = swapActivity(null);
        CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabPurchaseFinished " + result.responseCode + " " + result.message);
        new StringBuilder().append("MyIabHelper onIabPurchaseFinished ").append(result.responseCode).append(" ").append(result.message);

        if (info == null) {
            // -1005: the user cancelled the purchase
            if (result.responseCode == -1005) {
                FirebaseEventLogger.logSelectContent(context, "IabHelper购买结束", "用户取消");
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabPurchaseFinished 用户取消");
                return;
            } else {
                FirebaseEventLogger.logSelectContent(context,  "IabHelper购买结束", "info == null");
                showPurchaseRetryDialog(activity);
            }
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabPurchaseFinished info == null");
            return;
        }

        if (result.isSuccess()) {
            FirebaseEventLogger.logSelectContent(context, "IabHelper购买结束", "result success");
            CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabPurchaseFinished result isSuccess");
            // 成功回调
            if (listener != null) {
                // The listener is called before the type is saved, so code in onPurchaseSucceeded
                // that reads the subscription type still sees the previous value.
                listener.onPurchaseSucceeded();
            }
            // 保存订阅状态
            String pid = info.sku;
            // Uses the same mapping as startPurchase; an unknown sku is logged and nothing is
            // saved.
            int purchaseType = -1;
            if (PRODUCT_ID.equals(pid)) {
                purchaseType = 101;
            } else if (PRODUCT_ID_YEARLY_FREE_3.equals(pid)) {
                purchaseType = 202;
            } else if (PRODUCT_ID_YEARLY_FREE_7.equals(pid)) {
                purchaseType = 203;
            } else if (PRODUCT_ID_YEARLY_FREE_15.equals(pid)) {
                purchaseType = 204;
            }

            FirebaseEventLogger.logSelectContent(context, "IabHelper购买结束", "purchaseType = "+purchaseType);
            if (purchaseType != -1) {
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper result isSuccess purchaseType = " + purchaseType);
                saveSubscribeType(context, purchaseType);
            } else {
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper purchaseType == -1");
            }
        } else {
            // Like a missing purchase, -1005 is only logged and any other failure gets the retry
            // dialog.
            if (result.responseCode == -1005) {
                FirebaseEventLogger.logSelectContent(context, "IabHelper购买结束", "用户取消");
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabPurchaseFinished 用户取消");
            } else {
                // 需要提醒再来一次提示框
                showPurchaseRetryDialog(activity);

                FirebaseEventLogger.logSelectContent(context, "IabHelper购买结束", "result false "+result.message);
                new StringBuilder().append("onIabPurchaseFinished result false ").append(result.message);
                CrashLogger.getInstance().appendCrashLog(context, "MyIabHelper onIabPurchaseFinished result false " + result.message);
            }
        }
    }

    /**
     * Offers a retry after a failed purchase. Retry replays startPurchase with the stored sku, so
     * a new helper is set up again. Any exception while building the dialog is swallowed and
     * nothing is shown.
     */
    public final void showPurchaseRetryDialog(final Activity activity) {
        try {
            final MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(activity);
            builder.content(activity.getResources().getString(R.string.remove_ad_failed))
                    .positiveText(activity.getResources().getString(R.string.retry))
                    .negativeText(activity.getResources().getString(R.string.btn_cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public final void onClick(MaterialDialog dialog, DialogAction which) {
                    FirebaseEventLogger.logSelectContent(context, "IabHelper retry弹窗", "点击retry");
                    // The activity is read at click time, because the one passed in may have been
                    // replaced since the dialog opened.
                    Activity activity = swapActivity(null);
                    if (activity != null) {
                        startPurchase(activity, sku);
                    }
                    dialog.dismiss();
                }
            });

            // Cancel only closes the dialog; the listener is not told.
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public final void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            FirebaseEventLogger.logSelectContent(context, "IabHelper retry弹窗", "展示");
        } catch (Exception e) {
            new StringBuilder().append("Exception = ").append(e.toString());
            e.printStackTrace();
        }
    }

}
