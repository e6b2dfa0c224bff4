/*
 * Runs first-launch setup and, when no profile is stored yet, walks the user through four guide
 * pages (gender, profile, training plan, completion) before handing over to MainActivity. When a
 * profile already exists it forwards to MainActivity at once. The step index is shared by the Next
 * button (forward) and the Back key (backward). showPage maps that index to a fragment and quits
 * the guide when it drops below zero. Next stays hidden until a gender is stored or a local
 * broadcast reports one, and reaching the last page disables Back and opens the main screen after
 * a short delay.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.LinkedList;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.iap.ui.PremiumCasePersuadeActivity;

import unnamed.SampledEventLogger;
import unnamed.BaseActivity;
import unnamed.BillingManager;
import unnamed.DebugConfig;
import unnamed.ExcludedDeviceChecker;
import unnamed.ExcludedDeviceCheckTask;
import unnamed.FragmentUtils;
import unnamed.GuideDoneFragment;
import unnamed.GenderFragment;
import unnamed.GuideMyProfileFragment;
import unnamed.RemoteConfig;
import unnamed.StepUtils;
import unnamed.TrainingPlanFragment;
import unnamed.TrialState;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 新用户引导页面逻辑
 */
public class GuideActivity extends BaseActivity implements ActBroadCastReceiver.Callback {

    /**
     * Pairs a page's fragment with the tag used when replacing it and with the label the Next
     * button shows while that page is current; the last page's empty label is never applied
     * because that page hides the button.
     */
    static final class GuidePage {
        final Fragment fragment;
        final String fragmentTag;
        final String buttonText;

        private GuidePage(Fragment fragment, String fragmentTag, String buttonText) {
            this.fragmentTag = fragmentTag;
            this.fragment = fragment;
            this.buttonText = buttonText;
        }
    }
    /**
     * Pages in display order, indexed by step; showPage treats the last entry as the completion
     * page.
     */
    private List<GuidePage> pages = new LinkedList<GuidePage>();
    private Button nextButton;
    /**
     * Current page index, pre-incremented by Next and pre-decremented by Back, so it can reach -1,
     * which ends the guide.
     */
    int step = 0;
    /**
     * Cleared once the completion page shows, so Back can neither step back nor quit while the
     * delayed hand-over is pending.
     */
    private boolean backEnabled = true;
    /**
     * Created only in the guide branch of onCreate, hence the null check in onDestroy.
     */
    ActBroadCastReceiver<GuideActivity> receiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init general stuff
        StepUtils.getOrInitFirstDate(this);
        RemoteConfig.loadAbTests(this);
        TrialState.getInstance(this);
        TrialState.initAppInstallTime(this);
        new BillingManager(this);
        DebugConfig.loadDebugFlag(this);
        ExcludedDeviceChecker checker = ExcludedDeviceChecker.getInstance();
        Context applicationContext = getApplicationContext();
        AssetManager assets = applicationContext.getAssets();
        SharedPreferences preferences = ExcludedDeviceChecker.getPreferences(applicationContext);
        SharedPreferences.Editor editor = preferences.edit();
        // run the device check on a background thread only when no stored result exists yet
        if (!checker.checked && !preferences.contains("excluded_device_checker_is_excluded")) {
            new Thread(new ExcludedDeviceCheckTask(checker, assets, editor)).start();
        } else if (!checker.checked) {
            // A result stored by an earlier run is restored synchronously and handed to any
            // waiting listener before checked is set, so later launches take neither branch.
            checker.excluded = preferences.getBoolean("excluded_device_checker_is_excluded", false);
            if (checker.listener != null) {
                checker.listener.onResult(checker.excluded);
            }
            checker.checked = true;
        }
        // now determine what to be displayed
        if (StepUtils.isProfileNotSet(this)) {
            setContentView(R.layout.activity_guide);
            nextButton = (Button) findViewById(R.id.btn_next);
            pages.add(new GuidePage(GenderFragment.newInstance(), "SelectGenderFragment", getResources().getString(R.string.next)));
            pages.add(new GuidePage(GuideMyProfileFragment.newInstance(), "MyProfileFragment", getResources().getString(R.string.next)));
            pages.add(new GuidePage(TrainingPlanFragment.newInstance(false), "SelectTrainingPlanFragment", getResources().getString(R.string.done)));
            pages.add(new GuidePage(GuideDoneFragment.newInstance(), "GuideDoneFragment", ""));

            showPage(step);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(++step);
                }
            });
            // Next stays hidden until a gender is stored; the SELECT_GENDER broadcast makes it
            // visible again in onBroadcastAction.
            if (!StepUtils.hasKey(this, "key_gender")) {
                nextButton.setVisibility(View.INVISIBLE);
            }
            receiver = new ActBroadCastReceiver<GuideActivity>(this);
            IntentFilter intentFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SELECT_GENDER");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        } else {
            // Users with a profile skip the guide, and finishing keeps this activity off the back
            // stack.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Highest page index reached, kept across Back presses so the abort event records how far the
     * user got.
     */
    int furthestPage = 0;
    private void showPage(int target) {
        if (target > furthestPage) furthestPage = target;
        // Indices past the last page are ignored; only -1, reached by pressing Back on the first
        // page, quits the guide.
        if (target >= 0 && target < pages.size()) {
            GuidePage guidePage = pages.get(target);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), guidePage.fragment, guidePage.fragmentTag);
            if (target < pages.size() - 1) {
                nextButton.setText(guidePage.buttonText);
            } else {
                // On the completion page the button is removed and, after 1600 ms, the main screen
                // starts, the profile flag is cleared, this activity finishes and, without a
                // subscription, a premium offer opens.
                backEnabled = false;
                SampledEventLogger.logEventDefaultRate(this, "新用户", "打开", "");
                nextButton.setVisibility(View.GONE);
                nextButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        StepUtils.clearSetProfileFlag(GuideActivity.this);
                        finish();
                        TrialState.getInstance(GuideActivity.this);
                        if (!TrialState.isSubscribed()) {
                            PremiumCasePersuadeActivity.startWithType(GuideActivity.this, 1);
                        }
                    }
                }, 1600);
            }
        } else {
            if (target < 0) {
                // clear guide status, quit guide activity
                StepUtils.clearFirstDate(this);
                // Logs the 1-based furthest page: a user who reached the profile page (index 1)
                // and then backed out records 2.
                SampledEventLogger.logEventDefaultRate(this, "引导通过率", "中止引导" + (furthestPage + 1), "");
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while enabled, moving one page back each press; from the first page it
        // drives step to -1 and quits.
        if (keyCode == KeyEvent.KEYCODE_BACK && backEnabled) {
            showPage(--step);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean needsDefaultSetup() {
        return false;
    }

    @Override
    public final String getScreenName() {
        return "新用户引导界面";
    }

    @Override
    public final void onBroadcastAction(Context context, String action, Intent intent) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SELECT_GENDER".equals(action)) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
