/*
 * Subscription offer page for a yearly plan with a free trial. onCreate binds the views, fills the
 * trial and price texts and routes the three buttons to onClick. Buttons pass a level to
 * raiseMaxLevel and the purchase callbacks set maxLevel outright, so onDestroy can log how far the
 * user got. Only the year button starts a purchase; the other two close the page at once.
 */
package evveto.runningapp.runningtracker.iap.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseIapActivity;
import unnamed.BillingManager;
import unnamed.FirebaseEventLogger;
import unnamed.ImageTextFormatter;
import unnamed.SampledEventLogger;
import android.support.v4.content.LocalBroadcastManager;

public class Premium15DayActivity extends BaseIapActivity implements View.OnClickListener {
    /** The debug menu's subscription page number for this screen (its button btn_subs_page_4). */
    public static final int PAGE_TYPE = 4;
    private TextView daysFreeText;
    private TextView yearSaveText;
    private TextView yearPriceText;
    private TextView trialDaysText;
    private TextView freeSuspendText;
    private TextView freeHintText;

    private View closeView;
    private View subscribeMonthView;
    private View subscribeYearView;

    /**
     * Launches with a plain startActivity, so no result is returned to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, Premium15DayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public final String getScreenName() {
        return "Premium15DayActivity";
    }

    @Override
    public final void updatePrices() {
        yearPriceText.setText(BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year));
        yearSaveText.setText(getResources().getString(R.string.save_money, BillingManager.getYearlySavePercent(this)).toUpperCase());

    }

    @Override
    public void onClick(View v) {
        // Close and the month view record a level and reach finish. The year view returns before
        // finish, so the page stays open while the purchase runs and onPurchaseSuccess or
        // onPurchaseFailed decides what follows. Unknown ids do nothing.
        switch (v.getId()) {
            case R.id.close_view:
                // Levels 1, 2 and 6 passed here are among the codes onDestroy turns into log
                // labels.
                raiseMaxLevel(1);
                break;
            case R.id.premium_subscribe_month_view:
                raiseMaxLevel(2);
                FirebaseEventLogger.logSelectContent(this, "IAP随机免费15天页面", "点击继续免费");
                break;
            case R.id.premium_subscribe_year_view:
                raiseMaxLevel(6);
                FirebaseEventLogger.logSelectContent(this, "IAP随机免费15天页面", "点击订阅一年免费15天");
                purchaseHelper.startPurchase(this, "runningplan.premium.yearly.free_7");
                return;
            default:
                return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_random_15day);

        closeView = findViewById(R.id.close_view);
        subscribeMonthView = findViewById(R.id.premium_subscribe_month_view);
        subscribeYearView = findViewById(R.id.premium_subscribe_year_view);
        daysFreeText = (TextView) findViewById(R.id.premium_days_free_tv);
        yearSaveText = (TextView) findViewById(R.id.money_per_year_save_tv);
        yearPriceText = (TextView) findViewById(R.id.money_per_year_tv);
        trialDaysText = (TextView) findViewById(R.id.days_free_trial_tv);
        freeSuspendText = (TextView) findViewById(R.id.premium_days_free_suspend_tv);
        freeHintText = (TextView) findViewById(R.id.premium_days_free_hint_tv);

        closeView.setOnClickListener(this);
        subscribeMonthView.setOnClickListener(this);
        subscribeYearView.setOnClickListener(this);

        // Every trial-length text on this page is filled with the literal "7".
        daysFreeText.setText(getResources().getString(R.string.days_for_free, "7").toUpperCase());

        trialDaysText.setText(getResources().getString(R.string.premium_days_free_trial, "7"));
        yearPriceText.setText(BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year));
        yearSaveText.setText(getResources().getString(R.string.save_money, BillingManager.getYearlySavePercent(this)).toUpperCase());
        freeSuspendText.setText(getResources().getString(R.string.days_free, "7"));
        freeHintText.setText(ImageTextFormatter.formatWithIcons(this, R.string.invest_fitness_health, new Drawable[]{
                getResources().getDrawable(R.drawable.emoji_strong),
                getResources().getDrawable(R.drawable.emoji_coffee),}, 19));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Maps maxLevel to a log label. 1, 2 and 6 come from onClick, 26 and 16 come from the
        // purchase callbacks, 0 has its own label, and any other value gets the default label.
        String youType = "";
        switch (maxLevel){
            case 0:
                youType = "直接关闭付费页";
                break;
            case 1:
                youType = "点击关闭付费页";
                break;
            case 2:
                youType = "点击继续免费";
                break;
            case 6:
                youType = "点击年付费";
                break;
            case 26:
                youType = "年付费成功";
                break;
            case 16:
                youType = "年付费失败";
                break;
            default:
                youType = "不付费";
                break;
        }
        // Logged after super.onDestroy with an empty last argument. The Firebase close event is
        // sent whatever the level.
        SampledEventLogger.logEventDefaultRate(this, "每完成两次运动弹窗", youType, "");
        FirebaseEventLogger.logSelectContent(this, "IAP随机免费15天页面", "关闭");
    }

    /**
     * Posts the new-record action through LocalBroadcastManager, the same intent the debug screen sends, then closes
     * the page.
     */
    @Override
    public final void onPurchaseSuccess() {
        // Set before finish so the onDestroy that follows logs the success label.
        maxLevel = 26;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
        finish();
    }

    @Override
    public final void onPurchaseFailed() {
        // Failure only records the level; the page stays open so the user can retry or close it.
        maxLevel = 16;
    }
}
