/*
 * Runs the screen for one workout session. initData either restores a session from a cached start
 * record or from the live one held by TrackRecorder, or builds a new one from a list position, and
 * then posts a handler message. That message starts and binds WorkOutService, which is then handed
 * the session. After that, three sources drive the screen: fragment events in onEvent, local
 * broadcasts in onBroadcastAction and WeakHandler messages in onMessage. All three share the
 * session, the service reference, the fragment fields, dialogRef and gpsPromptState, and each of
 * them calls refreshFragments, which swaps fragments to match the session mode.
 */
package evveto.runningapp.runningtracker.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.service.WorkOutService;

import unnamed.AppConfig;
import unnamed.BaseActivity;
import android.support.v7.app.AlertDialog;
import unnamed.BaseFragment;
import unnamed.ConfirmDialog;
import unnamed.ContinuePermissionDialog;
import unnamed.CountdownFragment;
import unnamed.CrashLogger;
import unnamed.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.FragmentUtils;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LockScreenFragment;
import unnamed.MusicPlayerFragment;
import unnamed.PauseFragment;
import unnamed.PostWorkoutAdManager;
import unnamed.PulseDrawable;
import unnamed.SampledEventLogger;
import unnamed.ServiceBinder;
import unnamed.SessionTracker;
import unnamed.SkipWarmUpDialog;
import unnamed.StepTracker;
import unnamed.StepUtils;
import unnamed.TimedCounter;
import unnamed.TipProvider;
import unnamed.TrackRecorder;
import unnamed.TrialState;
import unnamed.WalkTimer;
import unnamed.WarmUpFragment;
import unnamed.WeakHandler;
import unnamed.WorkOutUtils;
import unnamed.WorkoutFragment2;
import unnamed.DateHelper;
import unnamed.WorkoutRecord;
import unnamed.WorkoutRepository;
import unnamed.AbstractTimer;

public class WorkoutActivity extends BaseActivity implements View.OnClickListener,
        BaseFragment.Listener, WeakHandler.MessageCallback,
        ActBroadCastReceiver.Callback {
    /**
     * Message codes handled in onMessage; initData posts either MSG_NOTIFY_WORKOUT or
     * MSG_TOGGLE_PAUSE, and bind retries use MSG_BIND_SERVICE.
     */
    private static final int MSG_BIND_SERVICE = 3;
    private static final int MSG_NOTIFY_WORKOUT = 4;
    private static final int MSG_TOGGLE_PAUSE = 6;

    private static final int MSG_SHOW_GPS = 9;
    private static final int MSG_SHOW_PAUSE_COVER = 10;
    private static final int MSG_LOAD_AD = 11;
    private static final int MSG_AUTO_RESUME = 12;

    /**
     * Delay in milliseconds before MSG_LOAD_AD reveals the ad layout, which onCreate hides first.
     */
    private static final long SHOW_ADS_TIME = 3000;

    private WorkoutRecord workOut = null;
    /**
     * Set once finishWorkout has run; it blocks a second finish, and onResume closes the screen
     * when it is true.
     */
    private boolean finished = false;
    private boolean started = false;
    /**
     * Bits set around the service binding steps; onPause logs them when the service is still
     * unbound after the timer has run more than 500 ms, and lastSavedState stops the same value
     * from being logged twice.
     */
    private int stateFlags;
    private int lastSavedState = -1;
    ActBroadCastReceiver<WorkoutActivity> broadcastReceiver = null;
    IntentFilter broadcastFilter;
    private void setStateBit(int i, boolean b) {
        if (stateFlags >= 0) {
            if (b) {
                stateFlags = (1 << i);
            } else {
                stateFlags |= (1 << i);
            }
        }
    }

    /**
     * A mark of 1 makes a restored session take the MSG_TOGGLE_PAUSE path in initData.
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because Android
     * requires it to start an activity from such a context.
     */
    public static void startContinue(Context ctx, int mark) {
        Intent intent = new Intent(ctx, WorkoutActivity.class);
        intent.putExtra("key_continue", mark);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        StepUtils.startActivitySafely(ctx, intent);
    }

    /**
     * pos indexes the list from WorkOutUtils.getWorkouts; when quickPlan is true, initData skips
     * copying the third timer's flags into the session mode.
     */
    public static void startAt(Context ctx, int pos, boolean isTreadmill, boolean quickPlan) {
        Intent intent = new Intent(ctx, WorkoutActivity.class);
        intent.putExtra("key_pos", pos);
        intent.putExtra("key_treadmill", isTreadmill);
        intent.putExtra("key_from_warm_up", quickPlan);
        StepUtils.startActivitySafely(ctx, intent);
    }

    /**
     * Delivers posted messages to onMessage; onDestroy clears it so that no message arrives after
     * teardown.
     */
    WeakHandler<WorkoutActivity> handler;

    TextView ttsButton;

    /**
     * Each fragment created here gets the argument in_workout = "1", so initData can find and
     * remove stale copies that the fragment manager restores after recreation.
     */
    MusicPlayerFragment musicFragment;
    CountdownFragment coverFragment;
    WarmUpFragment statusFragment;
    WorkoutFragment2 workoutFragment;
    LockScreenFragment overlayFragment;
    PauseFragment resultCoverFragment;
    ViewGroup rootView;
    View lockBgView;

    /**
     * Stays null until onServiceConnected sets it, and is cleared on disconnect, binding death or
     * a failed setSession, so every use checks it first.
     */
    WorkOutService workOutService = null;
    ServiceConnection serviceConnection = null;
    /**
     * True between bindService and a connection callback, so bindOrUpdateService does not bind a
     * second time while a bind is pending.
     */
    boolean binding = false;
    StepTracker session = null;
    /**
     * Weak reference to the dialog currently shown (GPS, permission or skip warm-up);
     * refreshFragments checks it so the pause cover does not go over an open dialog.
     */
    WeakReference<AlertDialog> dialogRef = null;
    /**
     * Set by finishWorkout. onDestroy then tells the service to finish; otherwise it writes
     * key_continue = 2 into the intent.
     */
    boolean workoutEnded = false;
    int counter = 0;
    int counter2 = -1;
    private long lastAutoPauseTime = -1;
    /**
     * Copy of the saved instance state, passed to WorkoutFragment2.setWorkoutData when that
     * fragment is first added.
     */
    private Bundle savedState = null;
    /**
     * Set by event 4101. It hides the music area, and while the screen is locked it also sets the
     * ad layout to GONE instead of INVISIBLE.
     */
    private boolean compactMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A copy is kept because refreshFragments uses it later, when the workout fragment is
            // first added.
            savedState = new Bundle(savedInstanceState);
        }

        handler = new WeakHandler<>(this);
        // initData has already called finish() when it returns false, so the layout and views are
        // not set up.
        if (!initData()) {
            return;
        }
        TipProvider.clearShown();
        setContentView(R.layout.activity_workout);
        lockBgView = findViewById(R.id.v_lock_bg);
        rootView = (ViewGroup) lockBgView.getParent();
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        ttsButton = (TextView) findViewById(R.id.iv_test_tts);
        ttsButton.setOnClickListener(this);
        adLayout.setVisibility(View.GONE);
        // The ad layout starts hidden and MSG_LOAD_AD shows it after SHOW_ADS_TIME, unless the
        // lock overlay is added by then.
        handler.sendEmptyMessageDelayed(MSG_LOAD_AD, SHOW_ADS_TIME);

        // The receiver is only built here; onStart registers it with these eight actions, each of
        // which onBroadcastAction handles, and onStop unregisters it.
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        broadcastFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP");
        broadcastFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_START_EXERCISE");
    }

    @Override
    public void onBackPressed() {
        // While the lock overlay is visible, back is ignored. Otherwise the workout fragment and
        // then the status fragment can consume it. Next, a running timer opens the exit screen and
        // a paused one is resumed.
        boolean overlayShowing = overlayFragment != null && overlayFragment.isVisible();
        if (!overlayShowing) {
            if (workoutFragment != null && workoutFragment.isAdded()
                    && workoutFragment.handlesBack()) {
                return;
            }
            if (statusFragment != null && statusFragment.isAdded()
                    && statusFragment.handlesBack()) {
                return;
            }

            if (!isPaused()) {
                showExitConfirm();
            } else {
                postPauseState(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Test mode stays on only while the screen is started; onStop turns it off.
        TrackRecorder.setTestMode(true);
        if (broadcastReceiver != null && broadcastFilter != null) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(broadcastReceiver, broadcastFilter);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackRecorder.setTestMode(false);
        // When the active timer is a sub-timer rather than the session itself,
        // syncServiceState(true) sends a pause only if that timer is running.
        if (session != null && session.getActiveTimer() != session) {
            syncServiceState(true);
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once finishWorkout has run, returning to the screen closes it.
        if (finished) {
            finish();
            return;
        }
        // The TTS test button shows only when both ttsDebug and ttsEnabled are set; INVISIBLE
        // keeps its layout space.
        boolean showTtsButton = true;
        showTtsButton = showTtsButton && AppConfig.getInstance().ttsDebug;
        showTtsButton = showTtsButton && AppConfig.getInstance().ttsEnabled;
        ttsButton.setVisibility(showTtsButton ? View.VISIBLE : View.INVISIBLE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        notifyService();
        if (session != null) {
            // The loop setting is read again on each resume.
            session.loop = WorkOutUtils.keepTrackDone(this, null);
            refreshFragments();
            scheduleRefresh();
            // If the countdown cover is still on screen, its countdown restarts and the service
            // gets updateWorkoutState(false).
            if (coverFragment != null && coverFragment.isAdded()) {
                coverFragment.startCountdown();
                if (workOutService != null)
                    workOutService.updateWorkoutState(false);
            }
        }
    }

    @Override
    public void onPause() {
        // Logs only when the service is still not bound, the session is initialized and its active
        // timer has more than 500 ms elapsed.
        if (workOutService == null && session != null && session.isInitialized()
                && session.getActiveTimer() != null && session.getActiveTimer().getElapsedTime() > 500) {
            if (stateFlags != lastSavedState) {
                lastSavedState = stateFlags;
                SampledEventLogger.logEventDefaultRate(this,
                        "异常统计", "service状态", String.valueOf(stateFlags));
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        // An ended workout is also finished in the service. Otherwise key_continue = 2 is put on
        // the intent, so a later initData reads mark 2.
        if (workoutEnded) {
            if (workOutService != null) workOutService.finishWorkout(true);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("key_continue", 2);
                setIntent(intent);
            }
        }
        // The connection is cleared after unbinding, so onServiceDisconnected does not queue a
        // rebind.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        musicFragment = null;
        coverFragment = null;
        statusFragment = null;
        workoutFragment = null;

        // Drops pending bind retries, cover toggles and ad reveals, so none of them runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Picks the session to run and returns false, after calling finish(), when there is none. A
     * cached record from DateHelper.loadWorkoutSession (index 0 is the start millis; indexes 1 to
     * 3 go to StepTracker.create) or the live TrackRecorder session is restored first. Only when
     * neither yields a matching workout is a new one built from pos. The StringBuilder collects a
     * trace for the crash log.
     */
    private boolean initData() {
        Intent intent = getIntent();
        StringBuilder sb = new StringBuilder();
        sb.append("WorkOut initData ");
        long[] cursor = DateHelper.loadWorkoutSession(this);
        sb.append(", found cache:").append(cursor != null);
        StepTracker target = TrackRecorder.getInstance().splitter;
        sb.append(", exist session:").append(target != null);
        // Restoring is tried only when a cached record or a live session exists.
        boolean isQuit = cursor == null && target == null;
        boolean restored = false;
        int pos = -1, mark = 0;
        boolean quickPlan = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pos = bundle.getInt("key_pos", -1);
                mark = bundle.getInt("key_continue", 0);
                quickPlan = bundle.getBoolean("key_from_warm_up", false);
                sb.append(", pos:").append(pos).append(", mark:").append(mark).append(", fromWarmUp:").append(quickPlan);
            }
        }

        // Continue the stored session if a cache or a live session exists
        if (!isQuit) {
            // The cached start time is preferred; the live session's start is used only when there
            // is no cache.
            long sessionStart = cursor != null ? cursor[0] : target.getStartMillis();

            // When both exist but their start times differ, the live session is dropped and the
            // cache wins. For example, cache start 1000 and session start 2000 set target to null,
            // so the session is rebuilt from the cache.
            if (target != null && cursor != null) {
                sb.append(", cache match session:");
                if (target.getStartMillis() != cursor[0]) {
                    target = null;
                }
                sb.append(target != null);
            }

            // The record found for the start time is matched to that year's workout with the same
            // week and dayOfWeek. The workout is copied so the stored list is not changed, and its
            // startTime is replaced by the session start.
            WorkoutRecord tmp = WorkoutRepository.findWorkout(this, sessionStart);
            sb.append(", found workOut:").append(tmp != null);
            if (tmp != null) {
                isQuit = true;
                for (WorkoutRecord w : WorkOutUtils.loadWorkouts(this, tmp.year)) {
                    if (w.week == tmp.week && w.dayOfWeek == tmp.dayOfWeek) {
                        isQuit = false;
                        restored = true;
                        workOut = w.copy();
                        workOut.startTime = sessionStart;
                        break;
                    }
                }
                sb.append(", match workOut:").append(!isQuit);
                if (workOut != null && !isQuit) {
                    // A matching live session is reused with its summary taken from TrackRecorder.
                    // Otherwise the session is rebuilt from the cached values and locked, and
                    // TrackRecorder is restored from the stored summary.
                    if (target != null) {
                        workOut.summary = TrackRecorder.getInstance().toState();
                        session = target;
                    } else {
                        workOut.summary = tmp.summary;
                        SessionTracker mgr = new SessionTracker(WorkOutUtils.loadExercises(this));
                        session = StepTracker.create(cursor[0], cursor[1], cursor[2], cursor[3], workOut, mgr);
                        session.loop = WorkOutUtils.keepTrackDone(this, null);
                        session.setLocked(true);
                        AbstractTimer timer = session.getActiveTimer();
                        // When the session itself is the active timer, getRunTimer is called with
                        // the current elapsed clock, the same call the START_EXERCISE broadcast
                        // makes.
                        if (timer == session) session.getRunTimer(SystemClock.elapsedRealtime());
                        TrackRecorder.fromState(workOut.summary);
                    }
                }
            } else {
                // No record exists for the cached start, so the cached completion is cleared and
                // the code falls through to the pos path.
                DateHelper.clearWorkoutDone(this);
                isQuit = true;
            }
        }

        // Otherwise start the workout at the requested position
        if (isQuit && pos >= 0) {
            List<WorkoutRecord> list = WorkOutUtils.getWorkouts(this);
            if (pos < list.size()) {
                isQuit = false;
                workOut = list.get(pos).copy();
                session = new StepTracker(workOut);
                // A new workout starts with the screen-locked and key-map flags cleared.
                DateHelper.workoutScreenLocked(this, false);
                DateHelper.keyMapShowing(this, false);
                SessionTracker mgr = new SessionTracker(WorkOutUtils.loadExercises(this));
                session.loop = WorkOutUtils.keepTrackDone(this, null);
                session.setTimers(mgr);
                // With exactly three timers and not started from warm-up, the session mode is
                // taken from the third timer's flags, and refreshFragments then uses it to choose
                // the fragments.
                if (!quickPlan && session.timers.size() == 3) {
                    session.mode = ((WalkTimer) session.timers.get(2)).getStateFlags();
                }
                WorkOutUtils.logWorkout(this, workOut, "开始");
            }
        }

        CrashLogger.getInstance().appendCrashLog(this, sb.append(", quitMark:").append(isQuit).toString());
        if (isQuit) {
            finish();
            return false;
        }

        if (DateHelper.isFirstWorkout(this)) {
            SampledEventLogger.logEventDefaultRate(this, "新用户", "运动", WorkOutUtils.workoutKey(workOut));
        }
        // Publishing the session lets a recreated activity find it as the live session.
        TrackRecorder.getInstance().splitter = session;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> list = fm.getFragments();
        // Removes fragments the fragment manager restored with in_workout = "1", because the
        // fragment fields are null in the new instance and refreshFragments creates fresh ones.
        for (Fragment fragment : list) {
            if (fragment instanceof BaseFragment) {
                Bundle args = ((BaseFragment) fragment).getArguments();
                if ("1".equals(args == null ? null : args.getString("in_workout"))) {
                    ft.remove(fragment);
                }
            }
        }

        // A restored session with any mark other than 1 only starts the service. A new session, or
        // a restored one started with mark 1, takes the toggle path, which resumes a paused timer,
        // starts one that is not initialized, and then starts the service.
        handler.sendEmptyMessage(restored && mark != 1 ? MSG_NOTIFY_WORKOUT : MSG_TOGGLE_PAUSE);
        // Committed before refreshFragments queues its own transactions, so the stale fragments
        // are removed first.
        ft.commit();
        refreshFragments();
        WorkOutUtils.cancelWorkoutNotification(this);
        DateHelper.saveLastWalkDate(this, DateUtils.today());
        return true;
    }

    /**
     * Earlier pending MSG_AUTO_RESUME messages are dropped, so calls that come close together lead
     * to one check 100 ms after the last call.
     */
    private void scheduleRefresh() {
        handler.removeMessages(MSG_AUTO_RESUME);
        handler.sendEmptyMessageDelayed(MSG_AUTO_RESUME, 100);
    }

    final void notifyService() {
        if (workOutService != null) {
            workOutService.checkLocationUpdates();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        CrashLogger.getInstance().appendCrashLog(this, "WorkOut onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Counts as running when there is no session or no active timer.
     */
    private boolean isPaused() {
        AbstractTimer timer = this.session != null ? session.getActiveTimer() : null;
        return timer != null && timer.isPaused();
    }

    private void syncServiceState(boolean leaveResumed) {
        // The service is told only when the timer's running state equals the argument, and it
        // toggles that state: true pauses a running timer, false resumes a paused one. Otherwise
        // nothing is sent.
        boolean actualResumed = !isPaused();
        if (workOutService != null) {
            AbstractTimer timer = this.session != null ? session.getActiveTimer() : null;
            if (actualResumed == leaveResumed) workOutService.updatePauseResume(timer, actualResumed);
        }
    }

    /**
     * share asks for the result screen; cancelOperation means the user quit from the exit screen.
     * dismissShare is true when the activity is not paused or the user quit. For example, event
     * 4099 (share true, cancel false) while paused launches nothing and does not finish, but it
     * still sets finished and workoutEnded.
     */
    private void finishWorkout(boolean share, boolean cancelOperation) {
        new StringBuilder("finishWorkout mFinished=").append(finished)
                .append(" isPause=").append(paused).append(" showResult=")
                .append(share);
        // Prevents the service updates and the launch from running twice.
        if (finished) return;

        boolean dismissShare = !paused;
        if (cancelOperation) {
            // Quitting turns test mode back on and tells the service to finish the workout at
            // once.
            TrackRecorder.setTestMode(true);
            dismissShare = true;
        }
        if (workOutService != null) {
            workOutService.updateWorkoutState(share && cancelOperation);
            if (cancelOperation)
                workOutService.finishWorkout(true);
        }

        DateHelper.workoutScreenLocked(this, false);
        DateHelper.keyMapShowing(this, false);
        // The share screen opens only when the record has a summary with some time (not an empty workout).
        if (!share || dismissShare) {
            TrialState.getInstance(this);
            TrialState.onExerciseFinished(this);
            if (this.workOut.summary != null && this.workOut.summary.timeSeconds != 0) {
                WorkOutUtils.initGuideStatus(this);
                ShareActivity.launch(this, workOut.year, workOut.week, workOut.dayOfWeek, workOut.startTime, share, true);
            }
        }

        // Lets onDestroy finish the workout in the service too.
        workoutEnded = true;
        if (dismissShare) finish();
        finished = true;
    }

    /**
     * The service is synced at once, but the cover change is posted as a message, so it runs after
     * the current event finishes.
     */
    private void postPauseState(boolean paused) {
        syncServiceState(paused);
        handler.obtainMessage(MSG_SHOW_PAUSE_COVER, paused).sendToTarget();
    }

    /**
     * Returns when state is already saved, because a commit then would throw. Pending cover
     * messages are removed so that an older queued toggle cannot undo this one.
     */
    private void showCover(boolean paused) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) return;
        handler.removeMessages(MSG_SHOW_PAUSE_COVER);
        if (resultCoverFragment == null) {
            resultCoverFragment = new PauseFragment();
            resultCoverFragment.putStringArg("in_workout", "1");
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // The pause cover is placed at the pause button's Y position; when both fragments are
        // added, the status fragment's value is set last and is the one used.
        if (workoutFragment != null && workoutFragment.isAdded()) {
            workoutFragment.setControlsHidden(paused);
            if (paused) {
                float y = workoutFragment.getPauseButtonY();
                resultCoverFragment.setPauseY(y);
            }
        }
        if (statusFragment != null && statusFragment.isAdded()) {
            statusFragment.setButtonsVisible(paused);
            if (paused) {
                float y = statusFragment.getPauseCenterY();
                resultCoverFragment.setPauseY(y);
            }
        }
        // Resuming also restarts a countdown cover that is on screen.
        if (!paused && coverFragment != null && coverFragment.isAdded()) {
            coverFragment.startCountdown();
        }
        if (paused) {
            transaction.replace(R.id.fl_cover, resultCoverFragment);
        } else {
            // The cover container goes to FragmentUtils.getTransactionWithFragment instead of
            // having a fragment added.
            FragmentUtils.getTransactionWithFragment(fm, transaction, R.id.fl_cover);
        }
        transaction.commit();
    }

    private void showExitConfirm() {
        // State is brought up to date before the exit screen opens, in case the user quits there.
        session.updateState(SystemClock.elapsedRealtime());
        Intent intent;
        // Both branches open the exit screen; key_type 1 marks a workout with no steps left.
        // onActivityResult handles request code 100.
        if (session.getRemainingSteps() > 0) {
            intent = new Intent(WorkoutActivity.this, ExitWorkoutActivity.class);
        } else {
            intent = new Intent(WorkoutActivity.this, ExitWorkoutActivity.class);
            intent.putExtra("key_type", 1);
        }
        startActivityForResult(intent, 100);
    }

    private void startWorkOutService() {
        // The service is started before it is bound, then given a location check and the last
        // known location.
        startService(new Intent(this, WorkOutService.class));
        bindOrUpdateService();
        notifyService();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        WorkOutService.updateLastLocation(this, locationManager, null);
    }

    /**
     * Binds unless the session is initialized and has no steps left. While the service is null, it
     * re-posts MSG_BIND_SERVICE every 500 ms. Each retry skips bindService while binding is true,
     * and once connected it hands the session to the service when the two differ.
     */
    private void bindOrUpdateService() {
        boolean finishedWorkout = session.isInitialized() && session.getRemainingSteps() <= 0;
        boolean initialized1 = session.isInitialized();
        if (!initialized1 || initialized1 && !finishedWorkout) {
            if (workOutService == null && !binding) {
                setStateBit(1, false);
                binding = true;
                serviceConnection = new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName arg1, IBinder arg2) {
                        setStateBit(2, true);
                        binding = false;
                        // The binder exposes the service object directly through its service
                        // field.
                        ServiceBinder binder = (ServiceBinder) arg2;
                        workOutService = (WorkOutService) binder.service;
                        notifyService();
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName arg1) {
                        setStateBit(3, false);
                        binding = false;
                        workOutService = null;
                        // A rebind is queued only while the connection is still held and no retry
                        // is pending.
                        if (serviceConnection != null && !handler.hasMessages(MSG_BIND_SERVICE)) {
                            handler.sendEmptyMessage(MSG_BIND_SERVICE);
                        }
                    }

                    @Override
                    public final void onBindingDied(ComponentName arg2) {
                        // The dead connection is unbound before the rebind, which creates a new
                        // connection object.
                        setStateBit(4, false);
                        binding = false;
                        workOutService = null;
                        if (serviceConnection != null) {
                            unbindService(serviceConnection);
                            if (!handler.hasMessages(MSG_BIND_SERVICE)) {
                                handler.sendEmptyMessage(MSG_BIND_SERVICE);
                            }
                        }
                    }
                };
                bindService(new Intent(this, WorkOutService.class), serviceConnection, BIND_AUTO_CREATE);
            }
            if (workOutService != null) {
                try {
                    // The session is handed over only when the service holds a different one; if
                    // that fails, the service is treated as gone and the retry below starts.
                    if (workOutService.session != this.session) {
                        workOutService.setSession(workOut, this.session);
                    }
                } catch (Exception ignored) {
                    CrashLogger.getInstance().appendCrashLog(this, "service remote failed");
                    setStateBit(5, false);
                    workOutService = null;
                }
            }
            if (workOutService == null) {
                handler.removeMessages(MSG_BIND_SERVICE);
                handler.sendEmptyMessageDelayed(MSG_BIND_SERVICE, 500);
            }
        }
    }

    /**
     * Step in the GPS prompt: 0 is idle, 1 means a permission request was sent, 2 is set by
     * request code 12289 with a negative state, and 3 means the GPS dialog is shown. The GPS
     * branch of onBroadcastAction moves it forward.
     */
    private int gpsPromptState = 0;

    @Override
    public final void onMessage(Message msg) {
        final int what = msg.what;
        final Object obj = msg.obj;
        switch (what) {
            case MSG_AUTO_RESUME:
                // Removes a leftover pause cover when the timer is running again, for example
                // after a resume made elsewhere.
                if (session != null
                        && !session.getActiveTimer().isPaused()
                        && resultCoverFragment != null
                        && resultCoverFragment.isAdded()) {
                    showCover(false);
                }
                break;
            case MSG_TOGGLE_PAUSE: {
                AbstractTimer timer = this.session != null ? session.getActiveTimer() : null;
                if (timer != null) {
                    // A paused timer resumes, loses its cover and speaks a tip. A timer that is
                    // not initialized starts: through session.start for a warm-up SessionTracker,
                    // otherwise through time base, timer sync and reset plus an update broadcast.
                    // A running timer is left as it is.
                    if (timer.isPaused()) {
                        timer.resume();
                        showCover(false);
                        WorkOutUtils.speak(this,
                                TipProvider.getTip(this, -1, 10), false, null);
                    } else if (!timer.isInitialized()) {
                        if (timer instanceof SessionTracker) {
                            session.start(SystemClock.elapsedRealtime(),
                                    System.currentTimeMillis());
                        } else {
                            session.setTimeBase(System.currentTimeMillis());
                            session.syncTimers();
                            timer.resetTo(SystemClock.elapsedRealtime());
                            LocalBroadcastManager.getInstance(this).sendBroadcast(
                                    new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"));
                        }
                    }
                }
                // The service is started whichever branch ran.
                startWorkOutService();
                break;
            }
            case MSG_NOTIFY_WORKOUT: {
                startWorkOutService();
                break;
            }
            case MSG_LOAD_AD:
                // The ads stay hidden while the lock overlay is added.
                if (adLayout != null && (overlayFragment == null || !overlayFragment.isAdded())) {
                    adLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_BIND_SERVICE:
                bindOrUpdateService();
                break;
            case MSG_SHOW_GPS: {
                gpsPromptState = 3;
                ConfirmDialog dialog = WorkOutUtils.showGpsDialog(WorkoutActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int cb) {
                                // Both closing the dialog and cancelling it set debugFlag, and
                                // after that the GPS broadcast branch returns early without
                                // prompting.
                                WorkOutUtils.debugFlag = true;
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                WorkOutUtils.debugFlag = true;
                            }
                        });
                dialogRef = new WeakReference<>(dialog);
                break;
            }
            case MSG_SHOW_PAUSE_COVER:
                // obj carries the paused value posted by postPauseState.
                if (obj instanceof Boolean) {
                    showCover((Boolean) obj);
                }
                break;
        }
    }

    /**
     * Shows the fragments that match the current mode of the session.
     */
    private void refreshFragments() {
        if (session == null) return;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) return;

        AbstractTimer timer = session.getActiveTimer();
        // The low 12 bits are masked off, so for example mode 0x2005 gives 8192 (countdown cover),
        // 32768 gives the warm-up status screen, and anything else gives the workout and music
        // fragments.
        int mode = session.mode & ~0xfff;
        if (mode == 8192) {
            FragmentTransaction transaction;
            if (coverFragment == null) {
                coverFragment = new CountdownFragment();
                // In countdown mode the active timer must be a WalkTimer, or this cast throws.
                coverFragment.setTimer((WalkTimer) timer);
                coverFragment.putStringArg("in_workout", "1");
            }
            if (!coverFragment.isAdded()) {
                transaction = fm.beginTransaction();
                transaction.replace(R.id.fl_cover, coverFragment);
                FragmentUtils.getTransactionWithFragment(fm, transaction, R.id.fl_container);
                // The other screens' fields are cleared so a later mode change creates fresh
                // fragments.
                if (statusFragment != null) {
                    statusFragment = null;
                }
                if (workoutFragment != null) {
                    workoutFragment = null;
                }
                transaction.commit();
            }
        } else if (mode == 32768) {
            if (statusFragment == null) {
                statusFragment = new WarmUpFragment();
                statusFragment.putStringArg("in_workout", "1");
            }
            if (!statusFragment.isAdded()) {
                FragmentTransaction transaction = fm.beginTransaction();
                // The session is passed in before the first add; once the fragment is added, it is
                // only refreshed.
                statusFragment.setWorkoutSession(session);
                transaction.replace(R.id.fl_container, statusFragment);
                transaction.commit();
            } else {
                statusFragment.onWorkoutInfoUpdated(this);
            }
        } else {
            FragmentTransaction transaction;
            if (workoutFragment == null) {
                workoutFragment = new WorkoutFragment2();
                workoutFragment.putStringArg("in_workout", "1");
            }
            if (musicFragment == null) {
                musicFragment = new MusicPlayerFragment();
                musicFragment.putStringArg("in_workout", "1");
            }

            // Only mode 0 shows the music player; other modes pass the music area to
            // FragmentUtils. transaction stays null when there is nothing to change, which is why
            // the commit is guarded.
            if (mode == 0) {
                transaction = null;
                if (!musicFragment.isAdded()) {
                    transaction = FragmentUtils.getTransaction(fm, null);
                    transaction.replace(R.id.fl_music_area, musicFragment);
                }
            } else {
                transaction = FragmentUtils.getTransactionWithFragment(
                        fm, null, R.id.fl_music_area);
            }

            if (!workoutFragment.isAdded()) {
                // The saved state reaches the workout fragment only here, when it is first added.
                workoutFragment.setWorkoutData(session, savedState);
                transaction = FragmentUtils.getTransaction(fm, transaction);
                transaction.replace(R.id.fl_container, workoutFragment);
                transaction = FragmentUtils.getTransactionWithFragment(
                        fm, transaction, R.id.fl_cover);
                if (coverFragment != null) {
                    coverFragment = null;
                }
                // The screen is kept on in every mode other than 0 and released in mode 0.
                if (mode != 0) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            if (transaction != null) {
                transaction.commit();
            }
        }

        // Show the pause cover unless a dialog is showing
        boolean settingsOpened = false;
        if (dialogRef != null) {
            AlertDialog dialog = dialogRef.get();
            if (dialog != null) settingsOpened = dialog.isShowing();
        }
        // Also requires that the activity's paused flag is false and that no countdown cover
        // exists.
        if (!settingsOpened && timer.isPaused() && !paused && coverFragment == null) {
            showCover(true);
        }
    }

    @Override
    public final String getScreenName() {
        return "训练界面";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ad_native_banner_workout;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_test_tts:
                // The debug TTS button asks the service to announce signal level 4.
                if (workOutService != null) workOutService.announceSignalLevel(4);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onEvent(BaseFragment.Event event) {
        switch (event.type) {
            // Lock toggle, with data true for locked. When locked and not compact, the overlay
            // becomes VISIBLE and the music and ads INVISIBLE. When unlocked, the overlay becomes
            // INVISIBLE and the ads VISIBLE, and music is GONE in compact mode, otherwise VISIBLE.
            case 4100: {
                boolean locked = (Boolean) event.data;
                int overlayState = locked ? View.VISIBLE : View.INVISIBLE;
                int musicState = compactMode ? View.GONE : (locked ? View.INVISIBLE : View.VISIBLE);
                int adState = locked ? (compactMode ? View.GONE : View.INVISIBLE) : View.VISIBLE;
                if (musicFragment != null) {
                    musicFragment.setMusicAreaVisibility(musicState);
                }
                if (adLayout != null) {
                    adLayout.setVisibility(adState);
                }
                if (overlayFragment == null) {
                    overlayFragment = new LockScreenFragment();
                    overlayFragment.putStringArg("in_workout", "1");
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (locked) {
                    if (workoutFragment != null) {
                        float y = workoutFragment.getPauseButtonY();
                        overlayFragment.setPauseY(y);
                    }
                    ft.replace(R.id.fl_cover, overlayFragment);
                } else {
                    if (workoutFragment != null) {
                        workoutFragment.setPausedState(false, true);
                    }
                    FragmentUtils.getTransactionWithFragment(fm, ft, R.id.fl_cover);
                }
                // Allows state loss, so the lock overlay changes even after the state has been
                // saved.
                ft.commitAllowingStateLoss();
                lockBgView.setVisibility(overlayState);
                break;
            }
            case 4101: {
                // Compact mode hides the music area entirely.
                compactMode = (Boolean) event.data;
                int musicState = compactMode ? View.GONE : View.VISIBLE;
                if (musicFragment != null) {
                    musicFragment.setMusicAreaVisibility(musicState);
                }
                break;
            }
            // Pause toggle from a fragment; data true means pause.
            case 4097:
                postPauseState((Boolean) event.data);
                break;
            case 4103: {
                // Skips a warm-up segment forward or back. When no warm-up time remains, the
                // session switches to its run timer and the fragments are refreshed.
                boolean next = (Boolean) event.data;
                if (session == null) break;

                SessionTracker mgr = session.getWalkTimer(0);
                if (mgr != null) {
                    mgr.skipSegment(next);
                    if (mgr.remainingTime() <= 0) {
                        session.getRunTimer(SystemClock.elapsedRealtime());
                        refreshFragments();
                    }
                }
                break;
            }
            case 256:
                // The data must be an Integer step total; a total of zero or less makes the
                // service refresh its state.
                long totalSteps = (Integer) event.data;
                if (totalSteps <= 0 && workOutService != null) {
                    workOutService.updateWorkoutState(false);
                }
                break;
            // Finishes with the result screen, and without the quit path.
            case 4099:
                finishWorkout(true, false);
                break;
            case 4098:
                showExitConfirm();
                break;
            case 4102: {
                // For a TimedCounter, true advances it. false pauses it and calls getWalkTimer
                // with the time moved back by the warm-up boundary second from last; for example,
                // boundaries {0, 60000, 120000, 180000} use 120000. Other timers step only when
                // canStep allows.
                boolean isStep = (Boolean) event.data;
                if (session == null) break;

                AbstractTimer timer = session.getActiveTimer();
                if (timer instanceof TimedCounter) {
                    TimedCounter tc = (TimedCounter) timer;
                    if (isStep) {
                        tc.advance();
                    } else {
                        tc.pause();
                        long now = SystemClock.elapsedRealtime();
                        long lastSegmentDuration = 0;
                        SessionTracker warmUpTimer = session.getWalkTimer(0);
                        int[] result = warmUpTimer.boundaries;
                        if (result != null && result.length > 2) {
                            lastSegmentDuration = result[result.length - 2];
                        }
                        session.getWalkTimer(now - lastSegmentDuration);
                    }
                } else if (session != null) {
                    if (session.canStep(isStep)) {
                        session.step(isStep);
                    }
                }
                if (workOutService != null) {
                    workOutService.updateWorkoutState(false);
                }
                break;
            }
            case 4104:
                // Only during warm-up: the timer is paused through the service, any open dialog is
                // closed, and a skip dialog is shown carrying the START_EXERCISE and
                // CONTINUE_WARM_UP actions, which come back through onBroadcastAction.
                if (session != null && session.getActiveTimer() instanceof SessionTracker) {
                    syncServiceState(true);
                    if (dialogRef != null) {
                        AlertDialog dialog = dialogRef.get();
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialogRef = null;
                        }
                    }
                    AlertDialog dialog = new SkipWarmUpDialog(this,
                            "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_START_EXERCISE",
                            "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP");
                    dialog.show();
                    dialogRef = new WeakReference<>(dialog);
                }
                break;
            case 4096: {
                // The data is a drawable resource id for the root background.
                rootView.setBackgroundResource((Integer) event.data);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onBroadcastAction(Context context, String action, Intent intent) {
        // Workout updates refresh the fragments; a notify also schedules the check that removes
        // the cover.
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            refreshFragments();
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT".equals(action)) {
            refreshFragments();
            scheduleRefresh();
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO".equals(action) ||
                "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE".equals(action)) {
            // GPS counts as available only off the treadmill and while the session is not paused.
            boolean gpsAvailable = (!WorkOutUtils.isTreadmill(this));
            if (session != null) {
                gpsAvailable = gpsAvailable && !session.isPaused();
            }
            int signal;
            if (workOutService != null && gpsAvailable) {
                signal = workOutService.signalLevel;
                // A negative signal while not paused starts the prompt. With debugFlag set it
                // resets the state and returns before the UI update. Otherwise, if the GPS
                // provider is off, state 0 requests permission, whose result arrives as
                // MSG_SHOW_GPS, and state 2 shows the continue dialog and resets to 0.
                if (signal < 0 && !paused) {
                    if (WorkOutUtils.debugFlag) {
                        gpsPromptState = 0;
                        return;
                    }
                    if (dialogRef != null) {
                        AlertDialog dialog = dialogRef.get();
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialogRef = null;
                        }
                    }
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (gpsPromptState == 0) {
                            gpsPromptState = 1;
                            WorkOutUtils.requestLocationPermission(this, handler, MSG_SHOW_GPS);
                        } else if (gpsPromptState == 2) {
                            gpsPromptState = 0;
                            AlertDialog dialog = new ContinuePermissionDialog(this,
                                    "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE",
                                    true,
                                    "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
                            dialog.show();
                            dialogRef = new WeakReference<>(dialog);
                        }
                    }
                } else {
                    gpsPromptState = 0;
                }
            } else {
                signal = 0;
            }
            // Updates the workout fragment only while it is visible. A positive signal with the
            // map closed starts the ripple; any other case asks it to stop. When GPS is
            // unavailable, signal 0 is shown.
            if (workoutFragment != null) {
                WorkoutFragment2 fragment = workoutFragment;
                if (fragment.isVisible()) {
                    if (gpsAvailable) {
                        if (signal >= 0) {
                            fragment.updateGpsSignal(gpsAvailable, signal);
                        }
                        if (signal > 0 && !fragment.mapOpened) {
                            if (fragment.rippleDrawable != null) {
                                fragment.rippleDrawable.start();
                            }
                        } else if (fragment.rippleDrawable != null) {
                            PulseDrawable animator = fragment.rippleDrawable;
                            animator.restartRequested = false;
                            if (animator.isRunning()) {
                                animator.stopRequested = true;
                            }
                        }
                        return;
                    }
                    fragment.updateGpsSignal(gpsAvailable, 0);
                }
            }
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL".equals(action)) {
            // The post-workout ad loads only when PostWorkoutAdManager reports it is enabled.
            PostWorkoutAdManager adManager = PostWorkoutAdManager.getInstance(this);
            if (PostWorkoutAdManager.isEnabled()) {
                adManager.loadAd(this);
            }
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE".equals(action)) {
            // Cancelling the GPS prompt stops later broadcasts from prompting again.
            WorkOutUtils.debugFlag = true;
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP".equals(action)) {
            if (session != null && session.getActiveTimer() instanceof SessionTracker) {
                // Continuing warm-up sends a resume only if the timer is paused.
                syncServiceState(false);
            }
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_START_EXERCISE".equals(action)) {
            if (session != null && session.getActiveTimer() instanceof SessionTracker) {
                // Starting the exercise moves the session from warm-up to its run timer and
                // refreshes the service.
                session.getRunTimer(SystemClock.elapsedRealtime());
                if (workOutService != null) {
                    workOutService.updateWorkoutState(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        switch (arg0) {
            // Result from the exit screen. A quit shares only when the session is initialized with
            // no steps left, and otherwise it just ends. When the user does not quit, a paused
            // timer is resumed.
            case 100: {
                if (arg2 != null) {
                    boolean quit = arg2.getBooleanExtra("workout_quit_workout", false);
                    if (quit) {
                        if (session.isInitialized() && session.getRemainingSteps() <= 0) {
                            finishWorkout(true, true);
                        } else {
                            finishWorkout(false, true);
                        }
                        return;
                    }
                }
                if (isPaused()) {
                    postPauseState(false);
                }
                break;
            }
            case 12289: {
                // A negative state sets gpsPromptState to 2, so the next GPS broadcast shows the
                // continue dialog.
                int state = WorkOutUtils.mediaButtonState(arg0, arg1);
                if (state < 0) {
                    gpsPromptState = 2;
                }
                break;
            }
            default:
                super.onActivityResult(arg0, arg1, arg2);
                break;
        }
    }
}
