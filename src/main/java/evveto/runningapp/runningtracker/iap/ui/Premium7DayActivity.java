/*
 * Subscription offer page for a yearly plan with a shorter free trial, opened from a fragment for
 * a result. Buttons pass levels to raiseMaxLevel and the purchase callbacks set maxLevel outright,
 * so onDestroy can log the outcome. The watch-video button instead returns result code 102 to the
 * calling fragment and closes the page.
 */
package evveto.runningapp.runningtracker.iap.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseIapActivity;
import unnamed.BillingManager;
import unnamed.FirebaseEventLogger;
import unnamed.ImageTextFormatter;
import unnamed.SampledEventLogger;
import unnamed.ViewUtils;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

public class Premium7DayActivity extends BaseIapActivity implements View.OnClickListener {
    /** The debug menu's subscription page number for this screen (its button btn_subs_page_3). */
    public static final int PAGE_TYPE = 3;
    private TextView daysFreeText;
    private TextView yearSaveText;
    private TextView yearPriceText;
    private TextView trialDaysText;
    private TextView freeHintText;
    private TextView freeText;

    private View closeView;
    private View watchVideoView;
    private View subscribeView;


    /**
     * Request code 100 lets the host fragment's onActivityResult recognise this page. In this
     * class only the watch-video path sets a result, 102.
     */
    public static void start(Fragment host) {
        Intent intent = new Intent(host.getActivity(), Premium7DayActivity.class);
        host.startActivityForResult(intent, 100);
    }

    @Override
    public final String getScreenName() {
        return "Premium7DayActivity";
    }

    @Override
    public final void updatePrices() {
        yearPriceText.setText(BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year));
        yearSaveText.setText(getResources().getString(R.string.save_money, BillingManager.getYearlySavePercent(this)).toUpperCase());
    }

    @Override
    public void onClick(View v) {
        // Close and watch-video finish right away. Subscribe returns before finish, so the page
        // waits for the purchase callbacks.
        switch (v.getId()) {
            case R.id.close_view:
                raiseMaxLevel(1);
                break;
            case R.id.watch_video_view:
                raiseMaxLevel(4);
                FirebaseEventLogger.logSelectContent(this, "IAP随机免费7天页面", "点击看视频解锁");
                // Set before finish so the result reaches the fragment that started this page.
                setResult(102);
                break;
            case R.id.premium_subscribe_view:
                raiseMaxLevel(6);
                FirebaseEventLogger.logSelectContent(this, "IAP随机免费7天页面", "点击订阅一年免费7天");
                purchaseHelper.startPurchase(this, "runningplan.premium.yearly.free_3");
                return;
            default:
                return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_random_7day);

        closeView = findViewById(R.id.close_view);
        daysFreeText = (TextView) findViewById(R.id.premium_days_free_tv);
        yearSaveText = (TextView) findViewById(R.id.money_per_year_save_tv);
        yearPriceText = (TextView) findViewById(R.id.money_per_year_tv);
        trialDaysText =  (TextView) findViewById(R.id.days_free_trial_tv);
        freeText = (TextView) findViewById(R.id.tv_free);
        watchVideoView = findViewById(R.id.watch_video_view);
        subscribeView = findViewById(R.id.premium_subscribe_view);
        freeHintText = (TextView) findViewById(R.id.premium_days_free_hint_tv);

        closeView.setOnClickListener(this);
        watchVideoView.setOnClickListener(this);
        subscribeView.setOnClickListener(this);

        String free = getString(R.string.free);
        // The free label may take a quarter of the screen width, which is 270 px on a 1080 px
        // screen. When fitTextWithUnit returns true, the view width is pinned to that value; a
        // view with no layout params is left as it is.
        int maxWidth = (int)(getResources().getDisplayMetrics().widthPixels * 0.25f);
        if(ViewUtils.fitTextWithUnit(freeText, free, 2, maxWidth, 0)) {
            ViewGroup.LayoutParams lp = freeText.getLayoutParams();
            if(lp != null) {
                lp.width = maxWidth;
                freeText.setLayoutParams(lp);
            }
        }

        yearPriceText.setText(BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year));
        yearSaveText.setText(getResources().getString(R.string.save_money, BillingManager.getYearlySavePercent(this)).toUpperCase());
        // The trial-length texts here use the literal "3".
        daysFreeText.setText(getResources().getString(R.string.days_for_free, "3").toUpperCase());
        trialDaysText.setText(getResources().getString(R.string.premium_days_free_trial, "3"));
        freeHintText.setText(ImageTextFormatter.formatWithIcons(this, R.string.invest_fitness_health, new Drawable[]{
                getResources().getDrawable(R.drawable.emoji_strong),
                getResources().getDrawable(R.drawable.emoji_coffee),}, 19));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String youType = "";
        // Only purchase-related levels get their own labels. Levels 1 and 4 from close and
        // watch-video, like 0, fall to the default label.
        switch (maxLevel){
            case 26:
                youType = "年付费成功";
                break;
            case 16:
                youType = "年付费失败";
                break;
            case 6:
                youType = "点击年付费";
                break;
            default:
                youType = "不付费";
                break;
        }
        // The event name differs from the 15-day page's, so the two pages' outcomes are logged
        // apart.
        SampledEventLogger.logEventDefaultRate(this, "完成运动七天后，直接", youType, "");
        FirebaseEventLogger.logSelectContent(this, "IAP随机免费7天页面", "关闭");
    }

    /**
     * Posts the new-record action through LocalBroadcastManager, then closes the page.
     */
    @Override
    public final void onPurchaseSuccess() {
        // Recorded before finish so onDestroy logs the success label.
        maxLevel = 26;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
        finish();
    }

    @Override
    public final void onPurchaseFailed() {
        // The page stays open after a failed purchase.
        maxLevel = 16;
    }
}
