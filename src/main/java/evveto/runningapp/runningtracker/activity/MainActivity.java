/*
 * Hosts three tab fragments in a ViewPager with custom tab views, and queues start-up work as
 * messages on a weak handler: TTS setup, ad loading, reminder scheduling and a polled
 * device-exclusion check. showNextDialog shows one prompt at a time (daily report after a
 * reminder, permission guide, privacy consent, rating), with activeDialog holding the bit of the
 * prompt on screen. Page changes and local broadcasts clear that mask and can rerun the chain. On
 * resume it reopens an unfinished workout session, and after resumes and page changes it queues a
 * post-workout ad check for the first two tabs.
 */
package evveto.runningapp.runningtracker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.service.WorkOutService;

import unnamed.AdConfig;
import unnamed.AdConfigHelper;
import unnamed.SampledEventLogger;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.Callbacks;
import unnamed.ConsentManager;
import unnamed.DailyReportDialog;
import unnamed.DateHelper;
import unnamed.ExcludedDeviceChecker;
import unnamed.GuideInfo;
import unnamed.ImageFileUtils;
import unnamed.LocaleUtils;
import unnamed.PermissionGuideManager;
import unnamed.FirstGuideDialog;
import unnamed.PostWorkoutAdManager;
import unnamed.ProfileFragment;
import unnamed.ProgressFragment;
import unnamed.RatePrompter;
import unnamed.ReminderScheduler;
import unnamed.ReportFragment;
import unnamed.StepDataStore;
import unnamed.StepUtils;
import unnamed.TabPagerAdapter;
import unnamed.TrialState;
import unnamed.TtsHelper;
import unnamed.TtsManager;
import unnamed.VideoAdManager2;
import unnamed.WeakHandler;
import unnamed.WorkoutFragment;
import unnamed.WorkoutRepository;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BaseFragment.Listener, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {
    /**
     * Handler message codes; onMessage dispatches each as a separate task, and MSG_UPDATE_TAB_LIST
     * is never queued twice.
     */
    private static final int MSG_UPDATE_TAB_LIST = 1, MSG_INIT_VOICE = 8, MSG_SET_SCHEDULE_3_DAYS = 3,
            MSG_LOAD_ADS2 = 4, MSG_SHOW_REMINDER = 6, MSG_INIT_TTS2 = 9, MSG_CHECK_EXCLUSION = 5, MSG_UPDATE_STATUS = 1000;

    public boolean isFromMapShare = false;
    ViewPager viewPager = null;
    TabLayout tabLayout = null;
    ArrayList<ProgressFragment> fragments = null;
    boolean needsTabUpdate = false;
    WeakHandler<MainActivity> messageHandler = null;
    ActBroadCastReceiver<MainActivity> receiver = null;
    /**
     * One-shot flags: each prompt is attempted at most once while its flag holds; rateCheckPending
     * is set only in onCreate, so rating is checked once per activity instance.
     */
    private boolean privacyPromptPending = true, guidePending = true, firstFragmentPending = true, rateCheckPending = false;
    /**
     * activeDialog holds the bit of the prompt now on screen, or 0 for none; startCount counts
     * page changes and destroyed-activity broadcasts since the last showNextDialog call.
     */
    private int activeDialog = ACTIVE_DIALOG_NONE, startCount = 0;

    private boolean fromReminder = false, actionPending = false;

    /**
     * Single-bit prompt ids. showNextDialog tries lower bits first, and FIRST_LAUNCH is the top
     * bit, so passing it scans every lower one. ACTIVE_DIALOG_NONE - 1 is -1, with all bits set,
     * and is used to clear the whole mask.
     */
    private static final int ACTIVE_DIALOG_REMINDER = 1, ACTIVE_DIALOG_GUIDE = 2,
            ACTIVE_DIALOG_PRIVACY = 8, ACTIVE_DIALOG_RATE = 16, ACTIVE_DIALOG_FIRST_LAUNCH = 1 << 30, ACTIVE_DIALOG_NONE = 0;

    @Override
    public final String getScreenName() {
        return "主界面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new WeakHandler<MainActivity>(this);
        rateCheckPending = true;
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.vp_tab_list);
        tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        fragments = new ArrayList<ProgressFragment>();
        fragments.add(new WorkoutFragment());
        fragments.add(new ReportFragment());
        fragments.add(new ProfileFragment());
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(pagerAdapter);
        // Each tab gets an inflated custom view whose holder carries the fragment's title and
        // icon; the adapter keeps the selected and unselected colors for restyling on selection.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
                ProgressFragment fragment = pagerAdapter.fragments.get(i);
                TabPagerAdapter.TabViewHolder holder = new TabPagerAdapter.TabViewHolder();
                holder.titleView = (TextView) tabView.findViewById(R.id.tab_title);
                holder.titleView.setText(fragment.getTabTitle());
                holder.iconView = (ImageView) tabView.findViewById(R.id.tab_icon);
                holder.iconView.setImageResource(fragment.getTabIcon());
                tabView.setTag(holder);
                pagerAdapter.selectedColor = ContextCompat.getColor(this, R.color.red_ff5e62);
                pagerAdapter.unselectedColor = ContextCompat.getColor(this, R.color.wp_grey_1);
                tab.setCustomView(tabView);
            }
        }

        // Applies the selected styling to the first tab at start-up.
        pagerAdapter.onTabSelected(tabLayout.getTabAt(0));

        Intent intent = getIntent();
        // Remembered so the daily report prompt can be shown once the dialog chain reaches the
        // reminder bit.
        if (intent != null)
            fromReminder = intent.getBooleanExtra("key_from_reminder", false);

        // privacy consent
        ConsentManager.PromoterParams params = new ConsentManager.PromoterParams();
        params.serverUrl = "https://ad.app-server.example/running_plan";
        params.imageSavePath = ImageFileUtils.getImageDirectory(this);
        params.writePermissionAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        params.debugMode = false;
        params.admobPubId = AdConfig.getPublisherId(this);
        ConsentManager.init(this, params);

        // Start-up tasks run from the handler after onCreate returns, staggered up to 150 ms, with
        // the exclusion check last.
        messageHandler.sendEmptyMessage(MSG_INIT_VOICE);
        messageHandler.sendEmptyMessageDelayed(MSG_INIT_TTS2, 100);
        messageHandler.sendEmptyMessage(MSG_LOAD_ADS2);
        messageHandler.sendEmptyMessageDelayed(MSG_SET_SCHEDULE_3_DAYS, 100);
        messageHandler.sendEmptyMessageDelayed(MSG_CHECK_EXCLUSION, 150);
        receiver = new ActBroadCastReceiver<MainActivity>(this);
        IntentFilter intentFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_RATE_CLOSED");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_PG_CLOSED");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_FIRST_FRAGMENT_STARTED");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_REFRESH_LIST");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // Makes the first scheduleUpdateCheck after creation skip the post-workout ad check.
        needsTabUpdate = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            boolean showWorkout = bundle.getBoolean("workout_show_workout", false);
            boolean fromReminder = bundle.getBoolean("key_from_reminder", false);
            // The workout flag consumes the done marker here, so the next onResume does not reopen
            // the session.
            if (showWorkout)
                DateHelper.checkAndConsumeDone(this);
            if (fromReminder) {
                this.fromReminder = true;
                // A reminder intent without the workout flag queues the reminder prompt after 500
                // ms, unless one is already queued.
                if (!showWorkout && !messageHandler.hasMessages(MSG_SHOW_REMINDER)) messageHandler.sendEmptyMessageDelayed(MSG_SHOW_REMINDER, 500);
            }
        }
        // As in onCreate, the next scheduleUpdateCheck only resets this flag.
        needsTabUpdate = true;
    }

    @Override
    public final boolean isHomeScreen() {
        if (viewPager != null)
            return viewPager.getCurrentItem() == 0;
        else return super.isHomeScreen();
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Passing -1 clears every bit, so any prompt recorded as shown is forgotten on a page
        // change.
        clearDialogFlag(ACTIVE_DIALOG_NONE - 1);
        // Every second page change reruns the dialog chain.
        incrementStartCount();

        applyHomeScreenState(isHomeScreen());
        String pageName;
        // The third tab logs and returns early, so only the first two tabs schedule the ad check.
        switch (position) {
            case 0:
                pageName = "主界面-首页";
                break;
            case 1:
                pageName = "主界面-Report页";
                break;
            case 2:
                SampledEventLogger.logPageSample10(MainActivity.this, "主界面-Me页");
                return;
            default:
                return;
        }
        SampledEventLogger.logPageSample10(MainActivity.this, pageName);
        scheduleUpdateCheck();
    }

    @Override
    public final void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_TAB_LIST:
                // Drops any duplicate still queued before acting.
                messageHandler.removeMessages(MSG_UPDATE_TAB_LIST);
                // The ad is shown only while the activity is not stopped, only on the first two
                // tabs, and only when ads are enabled and one is ready.
                if (viewPager != null && !stopped) {
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                        case 1:
                            PostWorkoutAdManager manager = PostWorkoutAdManager.getInstance(this);
                            if (PostWorkoutAdManager.isAdEnabled())
                                manager.showIfReady(this);
                            break;
                    }
                }
                break;
            case MSG_SHOW_REMINDER:
                showNextDialog(ACTIVE_DIALOG_REMINDER);
                break;
            case MSG_SET_SCHEDULE_3_DAYS:
                ReminderScheduler.scheduleAll(this);
                break;
            case MSG_CHECK_EXCLUSION:
                // State 0 starts step counting when it is enabled, loading stored data if no
                // records are held yet. A negative state re-checks every 150 ms until it changes,
                // and a positive one does nothing.
                int state = ExcludedDeviceChecker.getExcludedState(this);
                if (state == 0) {
                    if (StepUtils.isAliveEnabled(this)) {
                        StepUtils.startCounter(this);
                        if (StepDataStore.getRecords().size() == 0)
                            StepDataStore.getInstance().init(this, messageHandler);
                    }
                } else if (state < 0)
                    messageHandler.sendEmptyMessageDelayed(MSG_CHECK_EXCLUSION, 150);
                break;
            case MSG_LOAD_ADS2:
                TrialState.getInstance(this);
                if (TrialState.shouldShowPremium(MainActivity.this))
                    VideoAdManager2.getInstance().loadAd(MainActivity.this);
                break;
            case MSG_INIT_VOICE:
                TtsManager.getInstance();
                TtsManager.stopAll(this);
                TtsManager.getInstance().init(MainActivity.this, LocaleUtils.getLocale(this), TTSConfigActivity.class);
                TtsManager.enableAudioFocusRequest(this);
                break;
            case MSG_INIT_TTS2:
                TtsHelper ttsManager2 = TtsHelper.getInstance(this);
                ttsManager2.checkDataNotInstalled(this);
                ttsManager2.checkVoiceConfig(this);
                break;
            case MSG_UPDATE_STATUS:
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request codes 1002 and 1003 go to TtsHelper and never reach the base class.
            case 1002:
            case 1003:
                TtsHelper.getInstance(this).onActivityResult(MainActivity.this, requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unless a done marker is consumed, a saved session whose workout still exists is resumed.
        // If the workout service is not running, key_killed_status moves from 0 to 1 and
        // ContinueWorkoutActivity opens; otherwise WorkoutActivity continues it. A session whose
        // workout is missing is cleared.
        if (!DateHelper.checkAndConsumeDone(this)) {
            final long[] workoutTime = DateHelper.loadWorkoutSession(this);
            if (workoutTime != null) {
                if (WorkoutRepository.findWorkout(MainActivity.this, workoutTime[0]) != null) {
                    if (!StepUtils.isServiceRunning(MainActivity.this, WorkOutService.class.getName())) {
                        if (StepUtils.getIntSafe(this, "key_killed_status") == 0)
                            StepUtils.putIntSafe(this, "key_killed_status", 1);
                        Intent intent = new Intent(MainActivity.this, ContinueWorkoutActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        StepUtils.startActivitySafely(MainActivity.this, intent);
                    } else WorkoutActivity.startContinue(MainActivity.this, 2);
                } else DateHelper.clearWorkoutDone(MainActivity.this);
            }
        }
        scheduleUpdateCheck();
    }

    private void showNextDialog(int current) {
        // Upper bound of bits to scan: current with every lower bit set. REMINDER (1) gives 1, so
        // only the reminder is tried, while FIRST_LAUNCH (1<<30) gives 0x7FFFFFFF and scans all; a
        // non-positive current gives -1, which ends the loop at once.
        int lastIsSet = current > 0 ? (current | (current - 1)) : -1;
        startCount = 0;
        // Only one prompt at a time: nothing new is tried while a bit is recorded.
        if (activeDialog > ACTIVE_DIALOG_NONE) return;
        // Bits are tried from the lowest up, so the order is reminder, guide, privacy, rate. A
        // case that breaks out of the switch records its bit and stops; one that continues moves
        // to the next bit.
        for (int i = 0; i < 31; i++) {
            int currentBit = 1 << i;
            if (currentBit > lastIsSet) {
                // 当前位大于置位 -> 不显示
                break;
            }

            switch (currentBit) {
                case ACTIVE_DIALOG_PRIVACY:
                    if(privacyPromptPending) {
                        String message = "\"" + getString(R.string.profile) + "\" - \"" + getString(R.string.ad_privacy_policy) + "\"";
                        // Consent stays pending until a state other than -1 is stored; the privacy
                        // bit becomes active only when a dialog was actually shown.
                        boolean consentShown = ConsentManager.showConsentDialog(this, message);
                        // stop prompting once a consent state has been stored
                        if(AdConfigHelper.getConsentState(this) != -1)
                            privacyPromptPending = false;
                        if(consentShown) {
                            break;
                        }
                    }
                    continue;
                case ACTIVE_DIALOG_REMINDER:
                    if (!stopped && fromReminder) {
                        fromReminder = false;
                        new DailyReportDialog(MainActivity.this).show();
                        break;
                    } else continue;
                case ACTIVE_DIALOG_GUIDE:
                    // The flag is cleared before the checks and set again only when the profile is
                    // not yet set, so the guide can be retried. It is shown once: no permission
                    // dialog up, not shown before, guide status 1 and a brand outside the two
                    // excluded ones. Then the shown flag and status 2 are stored.
                    if (guidePending) {
                        guidePending = false;
                        if (stopped) {
                            continue;
                        }
                        PermissionGuideManager pm = PermissionGuideManager.getInstance(this);
                        if (!pm.isDialogShowing() &&
                                !StepUtils.getBooleanFlag(MainActivity.this, "key_web_guide_showed")
                                && StepUtils.getIntSafe(this, "key_guide_status") == 1) {
                            if (!StepUtils.isProfileNotSet(this)) {
                                guidePending = false;
                                if (pm.needsGuide(MainActivity.this)) {
                                    GuideInfo guideInfo = pm.sdk.protectGuide;
                                    if (guideInfo == null || (!"battery_common".equals(guideInfo.brand) && !"battery_sony".equals(guideInfo.brand))) {
                                        pm.showGuide(MainActivity.this,
                                                new FirstGuideDialog(MainActivity.this, true));
                                        StepUtils.putBooleanSafe(MainActivity.this, "key_web_guide_showed", true);
                                        StepUtils.putIntSafe(this, "key_guide_status", 2);
                                        break;
                                    }
                                }
                            } else guidePending = true;
                        }
                        // A permission dialog already on screen still counts as the active prompt.
                        if (!pm.isDialogShowing())
                            continue;
                    } else continue;
                    break;
                case ACTIVE_DIALOG_RATE:
                    // Checked once per activity. Opens below 8 are counted, and the prompt appears
                    // when the count reaches 3 or 7, e.g. a stored 2 becomes 3 and prompts. A set
                    // language-changed flag is cleared instead of counting and suppresses the
                    // prompt. Without a prompt the case falls through to continue.
                    if (rateCheckPending) {
                        rateCheckPending = false;
                        if (StepUtils.shouldShowRate(this)) {
                            // open times
                            int openTimes = StepUtils.getOpenTimes(this);
                            boolean shown = false;
                            if (openTimes < 8) {
                                if (StepUtils.isLanguageChanged(this)) {
                                    shown = true;
                                    StepUtils.clearLanguageChanged(this);
                                } else {
                                    openTimes++;
                                    StepUtils.setOpenTimes(this, openTimes);
                                }
                            }
                            if (!shown && (openTimes == 3 || openTimes == 7)) {
                                new RatePrompter().show(this, new Callbacks.RateCallback(this), new Callbacks.LogCallback(this));
                                break;
                            }
                        }
                    }
                default:
                    continue;
            }
            // Reached only through a break: records the shown prompt so later calls return early
            // until its bit is cleared.
            activeDialog = currentBit;
            return;
        }
    }

    private void clearDialogFlag(int bit) {
        activeDialog &= ~bit;
    }

    private void scheduleUpdateCheck() {
        // The first call after onCreate or onNewIntent only consumes the flag; later calls queue
        // one tab update after 100 ms.
        if (needsTabUpdate) {
            needsTabUpdate = false;
        } else {
            if (!messageHandler.hasMessages(MSG_UPDATE_TAB_LIST))
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_TAB_LIST, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the first tab instead of leaving.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        } else super.onBackPressed();
    }

    private void incrementStartCount() {
        // showNextDialog resets startCount, so the chain runs on every second call.
        if (++startCount >= 2)
            showNextDialog(ACTIVE_DIALOG_FIRST_LAUNCH);
    }

    @Override
    public final void onBroadcastAction(Context context, String action, Intent intent) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE".equals(action)) {
            // A map-share broadcast switches to the second tab without animation.
            if (viewPager != null)
                viewPager.setCurrentItem(1, false);
        } else {
            if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_RATE_CLOSED".equals(action)) {
                // Closing the rate or permission-guide prompt frees its bit so a later chain can
                // show another prompt.
                clearDialogFlag(ACTIVE_DIALOG_RATE);
            } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_PG_CLOSED".equals(action)) {
                clearDialogFlag(ACTIVE_DIALOG_GUIDE);
            } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_FIRST_FRAGMENT_STARTED".equals(action)) {
                // Only the first such broadcast starts the full chain.
                if (firstFragmentPending) {
                    firstFragmentPending = false;
                    showNextDialog(ACTIVE_DIALOG_FIRST_LAUNCH);
                }
            } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED".equals(action)) {
                // Treated like a page change: clears the mask and counts towards the next chain
                // run.
                clearDialogFlag(ACTIVE_DIALOG_NONE - 1);
                incrementStartCount();
            } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY".equals(action)) {
            } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_REFRESH_LIST".equals(action)) {
                // Re-initialises the step data store with this handler.
                StepDataStore notifier = StepDataStore.getInstance();
                notifier.init(getApplicationContext(), messageHandler);
            }
        }
    }

    @Override
    public final void onEvent(BaseFragment.Event event) {

    }

    @Override
    public void onPause() {
        // Drops a pending ad check so it cannot fire while paused.
        messageHandler.removeMessages(MSG_UPDATE_TAB_LIST);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling viewPager makes isHomeScreen fall back to the base class and makes any late tab
        // update skip the ad.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        // Removes every queued task, including the 150 ms exclusion polling.
        messageHandler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(receiver);
            receiver = null;
        }
        // full destroy, clear up ad
        PostWorkoutAdManager admanager = PostWorkoutAdManager.getInstance(this);
        // Destroys any held ad and releases the manager, but only when it is enabled.
        if (admanager.isEnabled()) {
            if (admanager.adHolder != null) {
                Log.e("Ads", "Full destroy");
                admanager.adHolder.destroy(this);
                admanager.adHolder = null;
            }
            admanager.release();
        }
    }
}
