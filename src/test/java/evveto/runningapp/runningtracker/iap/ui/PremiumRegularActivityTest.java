/*
 * Covers PremiumRegularActivity in two ways: reached from PremiumDialog, and running its check of
 * owned purchases when it starts. InAppBillingService.setOwnedForTest sets which items the billing
 * layer reports as owned. The @After clears that list and the static subscribe type, so no owned
 * item or subscription carries over between tests.
 */
package evveto.runningapp.runningtracker.iap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.FreshProcess;
import unnamed.PremiumDialog;
import unnamed.TrialState;
import unnamed.WalkPlanPrefs;

@RunWith(RobolectricTestRunner.class)
public class PremiumRegularActivityTest {

    private Application app;

    @Before
    public void freshUser() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void nothingOwned() {
        // Called with no arguments, so the billing layer reports nothing owned.
        InAppBillingService.setOwnedForTest();
        TrialState.setSubscribeType(0);
    }

    @Test
    public void thePremiumDialogOpensItAndTheMonthlyPurchaseEndsUnpaid() {
        Premium7DayActivity host = Robolectric.buildActivity(Premium7DayActivity.class).setup().get();
        // The dialog is shown over a set-up Premium7DayActivity, so its launch can be read from
        // that activity's shadow.
        PremiumDialog dialog = new PremiumDialog(host, null);
        dialog.show();
        dialog.findViewById(R.id.premium_dialog_go_premium_bt).performClick();
        // Go-premium must dismiss the dialog and start PremiumRegularActivity with type extra 1.
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(PremiumRegularActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(1, sent.getIntExtra("type", -1));

        PremiumRegularActivity page = Robolectric.buildActivity(PremiumRegularActivity.class, sent).setup().get();
        ShadowLooper.idleMainLooper();
        // The monthly price text is the price, " / ", then the month string.
        assertEquals("$9.99 / " + app.getString(R.string.month),
                ((TextView) page.findViewById(R.id.money_per_month_tv)).getText().toString());
        // Buying monthly must end in the no-Google-Play dialog, with the page still open and no
        // subscription.
        page.findViewById(R.id.premium_subscribe_month_view).performClick();
        ShadowLooper.idleMainLooper();

        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_google_play_tip), shown.getContentView().getText().toString());
        assertFalse(page.isFinishing());
        assertFalse(TrialState.isSubscribed());
    }

    @Test
    public void onlyAVerifiedStorePurchaseKeepsTheSubscription() {
        // Both the stored pref and the static type start at 101, so the test can see the startup
        // check clear each one.
        WalkPlanPrefs.getInstance(app).putInt("pref_key_subscribe_type", 101);
        TrialState.setSubscribeType(101);
        ActivityController<PremiumRegularActivity> page = Robolectric.buildActivity(PremiumRegularActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse("nothing owned: the stored subscription goes", TrialState.isSubscribed());
        assertEquals(0, WalkPlanPrefs.getInstance(app).getInt("pref_key_subscribe_type"));
        // The first page is destroyed before the second is built, so only one page runs the check
        // at a time.
        page.destroy();

        // This time one owned item is reported. It must still fail verification, which resets both
        // stored values to 0.
        InAppBillingService.setOwnedForTest("runningplan.premium.yearly.free_7");
        Robolectric.buildActivity(PremiumRegularActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse("an owned purchase that fails the public-key check is dropped", TrialState.isSubscribed());
        assertEquals(0, WalkPlanPrefs.getInstance(app).getInt("pref_key_subscribe_type"));
    }
}
