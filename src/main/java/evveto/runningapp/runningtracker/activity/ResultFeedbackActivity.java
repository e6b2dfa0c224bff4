/*
 * Feedback screen that shows one of two fragments in frameLayout and logs one sampled event when
 * created. While it exists, a local broadcast of ACTION_CLOSE finishes it. A change of locale
 * finishes it too, rather than rebuilding it.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import unnamed.FeedbackBaseActivity;
import unnamed.FeedbackFragmentOne;
import unnamed.FeedbackFragmentTwo;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SampledEventLogger;
import unnamed.StringDecoder;

public class ResultFeedbackActivity extends FeedbackBaseActivity implements View.OnClickListener, ActBroadCastReceiver.Callback {

    public static final String KEY_MAIN = StringDecoder.decode("", "");
    public static final String TAG_FRAGMENT_ONE = StringDecoder.decode("", "");
    public static final String TAG_FRAGMENT_TWO = StringDecoder.decode("", "");
    public static final String EVENT_CATEGORY = StringDecoder.decode("", "");
    public static final String EVENT_NAME = StringDecoder.decode("", "");
    public static final String KEY_EXTRA;
    public static final String LOG_TAG;
    public static final String ACTION_CLOSE;

    public TextView mTvTitle;

    public ImageView mIvIcon;

    public FeedbackFragmentOne mFragmentOne;

    public FeedbackFragmentTwo mFragmentTwo;

    public ActBroadCastReceiver<ResultFeedbackActivity> receiver;

    public Locale mLocale;

    static {
        // These results are discarded; the calls run only for their effect.
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        KEY_EXTRA = StringDecoder.decode("", "");
        LOG_TAG = StringDecoder.decode("", "");
        ACTION_CLOSE = StringDecoder.decode("", "");
    }

    @Override
    public final void initScrollMode() {
        // Scrolling is locked when the resource flag is false.
        setScrollLocked(!getResources().getBoolean(R.bool.result_feedback_scroll_enabled));
    }

    @Override
    public void findContentViews(View view) {
        this.mTvTitle = (TextView) view.findViewById(R.id.title_tv);
        this.mIvIcon = (ImageView) view.findViewById(R.id.icon_iv);
    }

    @Override
    public void onClick(View view) {
        // Only a tap on space_one dismisses; other clicks do nothing.
        if (view.getId() == R.id.space_one) {
            dismiss();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Compared with the locale captured in onCreate.
        if (!newConfig.locale.equals(this.mLocale)) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // 16 is SOFT_INPUT_ADJUST_RESIZE and 32 is SOFT_INPUT_ADJUST_PAN. The mode is set before
        // super.onCreate.
        int softInputMode = getResources().getBoolean(R.bool.result_feedback_scroll_enabled) ? 16 : 32;
        getWindow().setSoftInputMode(softInputMode);
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT < 26) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT; portrait is forced only below API 26.
            setRequestedOrientation(1);
        }
        this.mLocale = getResources().getConfiguration().locale;
        String eventName = ResultFeedbackActivity.EVENT_NAME;
        SampledEventLogger.logEventDefault(this, EVENT_CATEGORY, eventName, "");
        this.receiver = new ActBroadCastReceiver<>(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter(ResultFeedbackActivity.ACTION_CLOSE));
        // Only on a fresh start; after recreation the fragment manager restores the fragments.
        if (bundle == null) {
            showFragment(0);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
    }

    @Override
    public final void onBroadcastAction(Context context, String str, Intent intent) {
        // Any other action is ignored.
        if (ResultFeedbackActivity.ACTION_CLOSE.equals(str)) {
            String message = StringDecoder.decode("", "");
            Log.i(LOG_TAG, message);
            finish();
        }
    }

    public final void showFragment(int mode) {
        // Every fragment is hidden first. Mode 0 then adds or shows the first fragment with the
        // icon and title visible. Mode 1 does the same for the second fragment with both hidden.
        // Any other mode leaves everything hidden.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
            }
        }
        if (mode != 0) {
            if (mode == 1) {
                if (this.mFragmentTwo == null) {
                    FeedbackFragmentTwo fragmentTwo = new FeedbackFragmentTwo();
                    this.mFragmentTwo = fragmentTwo;
                    transaction.add(R.id.frameLayout, fragmentTwo, ResultFeedbackActivity.TAG_FRAGMENT_TWO);
                } else {
                    transaction.show(this.mFragmentTwo);
                }
                // 8 is View.GONE.
                this.mIvIcon.setVisibility(8);
                this.mTvTitle.setVisibility(8);
            }
        } else {
            if (this.mFragmentOne == null) {
                FeedbackFragmentOne fragmentOne = new FeedbackFragmentOne();
                this.mFragmentOne = fragmentOne;
                transaction.add(R.id.frameLayout, fragmentOne, ResultFeedbackActivity.TAG_FRAGMENT_ONE);
            } else {
                transaction.show(this.mFragmentOne);
            }
            // 0 is View.VISIBLE.
            this.mIvIcon.setVisibility(0);
            this.mTvTitle.setVisibility(0);
            this.mTvTitle.setText(R.string.came_from);
        }
        try {
            // The commit is skipped while finishing, allows state loss, and a thrown commit is
            // only logged.
            if (!isFinishing()) {
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
