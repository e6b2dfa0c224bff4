/*
 * Shows the premium subscription screen: a three-page feature carousel, monthly and yearly price
 * labels, and two subscribe views. Tapping a subscribe view passes a code to raiseMaxLevel (5 for
 * monthly, 6 for yearly) and starts the purchase through the inherited purchaseHelper. The
 * purchase callbacks turn 5 or 6 into failure codes (15, 16) or success codes (25, 26) in the
 * inherited maxLevel field. onDestroy then logs an analytics label chosen from that final value.
 */
package evveto.runningapp.runningtracker.iap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.view.IndicatorView;

import unnamed.BaseIapActivity;
import unnamed.BillingManager;
import unnamed.CrashLogger;
import unnamed.FirebaseEventLogger;
import unnamed.SampledEventLogger;
import unnamed.StepUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;

public class PremiumRegularActivity extends BaseIapActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private ViewPager viewPager;

    private IndicatorView indicatorView;

    private View monthSubscribeView, yearSubscribeView;

    private TextView moneyPerMonthTv, moneyPerYearTv, moneyPerYearSaveTv, daysFreeTrialTv;

    /**
     * Starts this screen with an int extra under the key "type"; no code here reads that extra
     * back.
     */
    public static void launch(final Context context, int type) {
        Intent intent = new Intent(context, PremiumRegularActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public final String getScreenName() {
        return "PremiumRegularActivity";
    }

    @Override
    public final void onInventoryReady() {
        // Uses the same price formatting as onCreate, so both labels are refreshed whenever the
        // billing side reports its inventory ready.
        moneyPerMonthTv.setText(BillingManager.getMonthlyPrice(this) + " / " + getResources().getString(R.string.month));
        moneyPerYearTv.setText(BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code before handing off, and always forwards to the base class so its
        // own result handling still runs.
        CrashLogger.getInstance().appendCrashLog(this,
                "PremiumRegularActivity onActivityResult requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The code given to raiseMaxLevel before each purchase is what onPurchaseFailed and
        // onPurchaseSucceeded check later; changing 5 or 6 here means changing those methods and
        // the onDestroy switch together.
        switch (view.getId()) {
            case R.id.premium_subscribe_month_view:
                raiseMaxLevel(5);
                purchaseHelper.startPurchase(this, "runningplan.premium.monthly");
                FirebaseEventLogger.logSelectContent(this, "IAP固定入口页面", "点击订阅一月");
                break;
            case R.id.premium_subscribe_year_view:
                raiseMaxLevel(6);
                purchaseHelper.startPurchase(this, "runningplan.premium.yearly.free_3");
                FirebaseEventLogger.logSelectContent(this, "IAP固定入口页面", "点击订阅一年免费7天");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_regular);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        monthSubscribeView = findViewById(R.id.premium_subscribe_month_view);
        yearSubscribeView = findViewById(R.id.premium_subscribe_year_view);
        moneyPerMonthTv = (TextView) findViewById(R.id.money_per_month_tv);
        moneyPerYearTv = (TextView) findViewById(R.id.money_per_year_tv);
        moneyPerYearSaveTv = (TextView) findViewById(R.id.money_per_year_save_tv);
        daysFreeTrialTv = (TextView) findViewById(R.id.days_free_trial_tv);
        // Each label is the price text, a slash and a localized unit; a monthly price of "$4.99"
        // gives "$4.99 / " followed by the month string.
        moneyPerMonthTv.setText(BillingManager.getMonthlyPrice(this) + " / " + getResources().getString(R.string.month));
        moneyPerYearTv.setText(BillingManager.getYearlyPrice((Context) this) + " / " + getResources().getString(R.string.year));
        // The yearly saving percent is the format argument of save_money, and the whole formatted
        // string is upper-cased.
        moneyPerYearSaveTv.setText(getResources().
                getString(R.string.save_money, BillingManager.getYearlySavePercent((this))).toUpperCase());
        // The trial length is passed to the string resource as the literal "3".
        daysFreeTrialTv.setText(getResources().getString(R.string.premium_days_free_trial, "3"));
        monthSubscribeView.setOnClickListener(this);
        yearSubscribeView.setOnClickListener(this);
        // setSupportActionBar has to run before getSupportActionBar for the title and up arrow to
        // land on this toolbar; the null check skips styling if no action bar comes back.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StepUtils.buildTypefaceSpan(getString(R.string.go_premium).toUpperCase(), getString(R.string.roboto_medium)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // All three carousel pages are built here up front and then kept for the activity's
        // lifetime; inflating with a null parent means the item layout's root layout params are
        // not applied.
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) {
            View itemView = inflater.inflate(R.layout.item_premium_vp, null);
            AppCompatImageView imageView = itemView.findViewById(R.id.item_premium_bg_iv);
            TextView topTv = itemView.findViewById(R.id.item_premium_top_tv);
            TextView bottomTv = itemView.findViewById(R.id.item_premium_bottom_tv);
            // Index 0 and 1 get their own image and texts, and every other index (only 2 in this
            // loop) takes the third set.
            if (i == 0) {
                imageView.setImageResource(R.drawable.pic_premium_vp_item_1);
                topTv.setText(getResources().getString(R.string.premium_des_1));
                bottomTv.setText(getResources().getString(R.string.access_all_features_des));
            } else if (i == 1) {
                imageView.setImageResource(R.drawable.pic_premium_vp_item_2);
                topTv.setText(getResources().getString(R.string.premium_des_2));
                bottomTv.setText(getResources().getString(R.string.remove_ads_des));
            } else {
                imageView.setImageResource(R.drawable.pic_premium_vp_item_3);
                topTv.setText(getResources().getString(R.string.premium_des_4));
                bottomTv.setText(getResources().getString(R.string.reach_goal));
            }
            views.add(itemView);
        }
        // The indicator is bound only after the adapter is set, so it attaches to a pager whose
        // page count is already known.
        viewPager.setAdapter(new PremiumPageAdapter(views));
        indicatorView.setViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String des;
        // Anything other than the six codes set by onClick and the purchase callbacks falls to the
        // default label. For example, if the user leaves without tapping a subscribe view, or with
        // a code these methods never set, the default label is logged.
        switch (maxLevel) {
            case 15:
                des = "月付费失败";
                break;
            case 5:
                des = "点击月付费";
                break;
            case 25:
                des = "月付费成功";
                break;
            case 16:
                des = "年付费失败";
                break;
            case 6:
                des = "点击年付费";
                break;
            case 26:
                des = "年付费成功";
                break;
            default:
                des = "不付费";
                break;
        }
        // A purchaseType of 1 selects one entry-point label, and any other value selects the
        // other.
        SampledEventLogger.logEventDefaultRate(this,
                purchaseType == 1 ? "完成运动七天后 Go P" : "Me 页面 Go P", des, "");
        FirebaseEventLogger.logSelectContent(this, "IAP固定入口页面", "关闭");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and other menu items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPurchaseFailed() {
        // Only the two in-progress codes are promoted (5 to 15, 6 to 16); any other maxLevel is
        // left as is.
        if (maxLevel == 5) {
            maxLevel = 15;
        } else if (maxLevel == 6) {
            maxLevel = 16;
        }
    }

    @Override
    public final void onPurchaseSucceeded() {
        // Success adds 20 to an in-progress code, so 5 becomes 25 and 6 becomes 26.
        if (maxLevel == 5) {
            maxLevel = 25;
        } else if (maxLevel == 6) {
            maxLevel = 26;
        }
        // The local broadcast goes out before finish(), and the onDestroy that follows logs the
        // success label set just above.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
        finish();
    }

    // Pager adapter over the pre-inflated feature pages.
    final class PremiumPageAdapter extends PagerAdapter {

        private List<View> views;

        public PremiumPageAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The pre-built view is itself returned as the page key, which is why isViewFromObject
            // can compare by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the pager and stays in the list, so a later
            // instantiateItem can add the same instance again.
            container.removeView(views.get(position));
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final int getCount() {
            // The page count is the size of the list passed in, which is three from onCreate.
            return views.size();
        }
    }
}
