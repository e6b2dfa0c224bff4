/*
 * Case-study page that shows user stories and offers a yearly plan with a free trial. onCreate
 * reads a remote-config flag that hides or shows the standard-mode header and picks the log
 * prefix, then binds the clickable views to onClick. Buttons and the purchase callbacks record
 * maxLevel, and onDestroy turns it into a label logged under events chosen by purchaseType and the
 * layout flag.
 */
package evveto.runningapp.runningtracker.iap.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.View;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseIapActivity;
import unnamed.BillingManager;
import unnamed.FirebaseEventLogger;
import unnamed.ImageTextFormatter;
import unnamed.RemoteConfig;
import unnamed.SampledEventLogger;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 内购引导页
 */
public class PremiumCasePersuadeActivity extends BaseIapActivity implements View.OnClickListener {

    private View closeView;
    private View standardChooseView;

    private TextView yearViewTop;
    private TextView yearViewBottom;

    private TextView monthPriceText;
    private TextView monthPriceText2;

    private TextView case2ContentText;
    private TextView case3ContentText;
    private TextView part3Text;

    /**
     * Read once in onCreate from RemoteConfig. True hides the header group and adds a prefix to
     * the events logged in onDestroy.
     */
    private boolean useNewLayout;
//    以下为新案例页面元素
    private Group headerGroup;
    /**
     * Root passed to Group.updatePreLayout after the header group's visibility changes.
     */
    private ConstraintLayout rootLayout;

    /**
     * Stores the type under the extra key "type"; this class does not read it itself.
     */
    public static void startWithType(Context context, int type) {
        Intent intent = new Intent(context, PremiumCasePersuadeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Does nothing when the layout has no header group. Otherwise it acts only on an actual
     * visibility change, calling headerGroup.updatePreLayout with the root after each change.
     */
    private void updateHeaderVisibility(boolean isVisibility) {
        if(headerGroup != null){
            int visibility = isVisibility? View.VISIBLE:View.GONE;
            if(headerGroup.getVisibility() != visibility) {
                headerGroup.setVisibility(visibility);
                headerGroup.updatePreLayout(rootLayout);
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "PremiumCasePersuadeActivity";
    }

    @Override
    public final void updatePrices() {
        String yearPrice = BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year);

        monthPriceText.setText(yearPrice);
        monthPriceText2.setText(yearPrice);
    }

    @Override
    public boolean shouldShowAd(){
        return false;
    }

    @Override
    public void onClick(View v) {
        // Close and the standard choice finish at once. Both year buttons share one case and leave
        // the page open for the purchase result. There is no default branch, so other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.close_view:
                raiseMaxLevel(1);
                finish();
                break;
            case R.id.premium_standard_choose_tv:
                FirebaseEventLogger.logSelectContent(this, "IAP随机案例说明页面", "点击选择Standard模式");
                raiseMaxLevel(2);
                finish();
                break;
            case R.id.premium_subscribe_year_view_top:
            case R.id.premium_subscribe_year_view_bottom:
                // Level 3 maps to the yearly-click label in onDestroy; the purchase callbacks
                // later overwrite it with 10 or 11.
                raiseMaxLevel(3);
                FirebaseEventLogger.logSelectContent(this, "IAP随机案例说明页面", "点击订阅一年免费30天");
                purchaseHelper.startPurchase(this, "runningplan.premium.yearly.free_15");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_case_persuade);
        // Read before any view lookup so updateHeaderVisibility below and onDestroy use the same
        // value.
        useNewLayout = RemoteConfig.getNoFreeFirst(this);

        closeView = findViewById(R.id.close_view);
        standardChooseView = findViewById(R.id.premium_standard_choose_tv);
        monthPriceText = (TextView) findViewById(R.id.money_per_month_tv);
        yearViewTop = (TextView) findViewById(R.id.premium_subscribe_year_view_top);
        yearViewBottom = (TextView) findViewById(R.id.premium_subscribe_year_view_bottom);
        case2ContentText = (TextView) findViewById(R.id.case_2_content_tv);
        case3ContentText = (TextView) findViewById(R.id.case_3_content_tv);
        monthPriceText2 = (TextView) findViewById(R.id.money_per_month_tv2);
        part3Text = (TextView) findViewById(R.id.part_3_tv1);
        headerGroup = (Group) findViewById(R.id.g_standard_header);
        rootLayout = (ConstraintLayout) findViewById(R.id.root);

        if (useNewLayout){
            updateHeaderVisibility(false);
        } else {
            updateHeaderVisibility(true);
        }

        closeView.setOnClickListener(this);
        standardChooseView.setOnClickListener(this);
        yearViewTop.setOnClickListener(this);
        yearViewBottom.setOnClickListener(this);

        // Both year buttons and the third section use the literal "15" for the trial length.
        yearViewTop.setText(getString(R.string.start_free_trial, "15"));
        yearViewBottom.setText(getString(R.string.start_free_trial, "15"));
        part3Text.setText(getString(R.string.premium, "15"));
        String yearPrice = BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year);
        monthPriceText.setText(yearPrice);
        monthPriceText2.setText(yearPrice);

        case2ContentText.setText(ImageTextFormatter.formatWithIcons(this, R.string.premium_user_comment_content_2,
                new Drawable[]{
                        getResources().getDrawable(R.drawable.emoji_smail),
                        getResources().getDrawable(R.drawable.emoji_thumb_up)
                }, 18));
        case3ContentText.setText(ImageTextFormatter.formatWithIcons(this, R.string.premium_user_comment_content_3,
                new Drawable[]{
                        getResources().getDrawable(R.drawable.emoji_strong),
                        getResources().getDrawable(R.drawable.emoji_bra)
                }, 18));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        String youType = "";
        // Levels 0 and 1 are the two ways of closing, 2 is the standard choice and 3 a yearly
        // click. 10 and 11 come from the purchase callbacks, and any other value logs an empty
        // label.
        switch (maxLevel){
            case 0:
                youType = "直接关闭付费页";
                break;
            case 1:
                youType = "点击关闭付费页";
                break;
            case 2:
                youType = "Standard模式";
                break;
            case 3:
                youType = "点击年付费";
                break;
            case 10:
                youType = "年付费失败";
                break;
            case 11:
                youType = "年付费成功";
                break;
            default:
                youType = "";
                break;
        }

        String prefix = "";
        // The prefix is empty for the old layout, so its events stay unprefixed. With the new
        // layout it goes in front of the event names, and in front of the label in the pass-rate
        // event.
        if (useNewLayout){
            prefix = "新IAP页面-";
        }

        // purchaseType 1 logs both the first-guidance event and a pass-rate event; any other type
        // logs only the other event.
        if (purchaseType == 1){
            SampledEventLogger.logEventDefaultRate(this, prefix + "首次引导付费", youType, "");
            SampledEventLogger.logEventDefaultRate(this, "引导通过率", prefix + youType, "");
        } else {
            SampledEventLogger.logEventDefaultRate(this, prefix + "每完成四次运动弹窗", youType, "");
        }
        FirebaseEventLogger.logSelectContent(this, "IAP随机案例说明页面", "关闭");
    }

    @Override
    public final void onPurchaseSuccess() {
        // Posts the same new-record action as the other offer pages. maxLevel 11 is set before
        // finish, so onDestroy logs the success label.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
        maxLevel = 11;
        finish();
    }

    @Override
    public final void onPurchaseFailed() {
        // Only records the failure; the page stays open.
        maxLevel = 10;
    }
}
