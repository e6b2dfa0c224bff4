/*
 * Runs the warm-up screen of a workout: it shows the current round's hint, icon, countdown,
 * progress ring and remaining time, and sends user actions as numbered events through the base
 * fragment's `sendEvent`. Its state comes from a SessionTracker, which is either handed over by a
 * StepTracker in `setWorkoutSession` or built from the loaded exercises when the view is created.
 * Redraws are driven by WeakHandler messages: message 0 draws once, and message 1 is re-posted by
 * `updateViews` while `ticking` is set, which makes a self-scheduling loop. A local broadcast
 * stops that loop and forces a single redraw.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.BgProgressView;

public final class WarmUpFragment extends BaseFragment implements View.OnClickListener, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {

    Group readyGroup;
    TextView readyText;
    TextView timeText;
    TextView titleText;
    TextView progressText;
    TextView skipText;
    TextView countdownText;
    ImageView nextWarmView;
    ImageView pauseView;
    ImageView preWarmView;
    ImageView iconView;
    ImageView closeView;
    BgProgressView progressView;

    /**
     * Supplies everything `updateViews` draws; it stays null until `setWorkoutSession` gets a
     * session or `onCreateView` builds one.
     */
    SessionTracker workoutState = null;
    StepTracker workoutSession = null;
    /**
     * Set only by `setWorkoutSession`; `onCreateView` starts the redraw loop only when this is
     * true.
     */
    boolean initialized = false;
    /**
     * While true, each redraw advances the tracker's clock and schedules the next tick; once
     * cleared, nothing here sets it again except `setWorkoutSession`.
     */
    boolean ticking = false;
    /**
     * Starts at -1, which no state matches, so the first redraw always resizes the title and ready
     * texts.
     */
    int lastRoundIndex = -1;

    WeakHandler<WarmUpFragment> messageHandler = null;

    private ActBroadCastReceiver<WarmUpFragment> broadcastReceiver = null;

    /**
     * Returns the vertical centre of the pause button, using its top plus half its integer height,
     * or 0.75f before the view exists.
     */
    public float getPauseCenterY() {
        if (pauseView != null) {
            return pauseView.getY() + pauseView.getHeight() / 2;
        }
        return 0.75f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in `onCreate` so it already exists when `onCreateView` posts the first message.
        messageHandler = new WeakHandler<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        View v = inflater.inflate(R.layout.fragment_workout_warm_up, container, false);

        closeView = v.findViewById(R.id.iv_finish_close);
        progressText = v.findViewById(R.id.tv_common_progress);
        readyText = v.findViewById(R.id.tv_common_ready);
        titleText = v.findViewById(R.id.tv_common_title);
        timeText = v.findViewById(R.id.tv_common_time);
        skipText = v.findViewById(R.id.tv_common_skip);
        countdownText = v.findViewById(R.id.tv_common_ct_time);
        nextWarmView = v.findViewById(R.id.iv_common_nxt_warm);
        preWarmView = v.findViewById(R.id.iv_common_pre_warm);
        iconView = v.findViewById(R.id.iv_common_icon);
        progressView = v.findViewById(R.id.bpv_common_ct_time);
        pauseView = v.findViewById(R.id.iv_common_pause);
        readyGroup = v.findViewById(R.id.cg_common_ready);

        closeView.setOnClickListener(this);
        skipText.setOnClickListener(this);
        nextWarmView.setOnClickListener(this);
        preWarmView.setOnClickListener(this);
        pauseView.setOnClickListener(this);

        String skipString = getString(R.string.skip);
        skipText.setTextSize(16f);
        ViewUtils.fitText(skipText, skipString, 4, 80);

        WorkOutUtils.applyTypeface(readyText, true);
        WorkOutUtils.applyTypeface(titleText, true);
        WorkOutUtils.applyTypeface(timeText, false);

        // Happens when no session has supplied a tracker. The new tracker is handed to the
        // session, if one exists, so both share the same state.
        if (workoutState == null) {
            workoutState = new SessionTracker(WorkOutUtils.loadExercises(ctx));

            if (workoutSession != null) {
                workoutSession.setTimers(workoutState);
            }
        }
        //  preload all cues for the workout
        ArrayList<RouteSegment> segments = workoutState.segments;
        if (segments != null) {
            // The capacity is only an initial size; the list grows if the segments hold more cues.
            ArrayList<String> allCues = new ArrayList<>(segments.size() * 4);

            for (RouteSegment workoutSegment : segments) {
                allCues.addAll(workoutSegment.voiceCues);
            }
            BitmapCache.preloadBitmaps(ctx, allCues);
        }

        //  start ticking now
        if (initialized) {
            // Message 0 draws once; the loop continues only because `updateViews` posts message 1
            // while ticking.
            messageHandler.sendEmptyMessage(0);
        }

        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter filter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(broadcastReceiver, filter);
        return v;
    }

    @Override
    public void onBroadcastAction(Context context, String action, Intent intent) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            onWorkoutInfoUpdated(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so no redraw runs after the fragment is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        skipText.setOnClickListener(null);
        nextWarmView.setOnClickListener(null);
        preWarmView.setOnClickListener(null);
        // Pairs with the registration in `onCreateView`, so each created view registers exactly
        // once.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish_close: {
                sendFinishCommand();
                break;
            }
            case R.id.tv_common_skip: {
                sendSkipCommand(true);
                break;
            }
            case R.id.iv_common_nxt_warm: {
                sendSkipCommand(true);
                break;
            }
            case R.id.iv_common_pre_warm: {
                sendSkipCommand(false);
                break;
            }
            case R.id.iv_common_pause: {
                // The payload is always TRUE; the log fires only when the tracker already reports
                // a paused state.
                boolean doPause = !workoutState.isPaused();
                if (doPause != true) {
                    Log.e("WarmUpFragment", "want pause true when should false");
                }
                sendEvent(4097, Boolean.TRUE);
                break;
            }
        }
    }

    private void sendFinishCommand() {
        sendEvent(4104, null);
    }

    /**
     * Reuses the shared event with type 3 and no payload. It does nothing without a listener.
     */
    private void sendEndRequest() {
        if (listener != null) {
            ensureEvent();
            event.type = 3;
            event.data = null;
            listener.onEvent(event);
        }
    }

    /**
     * `isNext` is true for the skip and next controls and false for the previous control.
     */
    private void sendSkipCommand(boolean isNext) {
        sendEvent(4103, isNext);
    }

    @Override
    public void onMessage(Message msg) {
        Context ctx = getContext();
        // A detached fragment has no context, so a late message is ignored.
        if (ctx == null) {
            return;
        }
        switch (msg.what) {
            case 0: {
                if (workoutState != null) {
                    updateViews(ctx, workoutState);
                }
                break;
            }
            case 1: {
                // Clears any other queued tick before redrawing, so only the tick that
                // `updateViews` re-posts stays pending.
                messageHandler.removeMessages(1);
                updateViews(ctx, workoutState);
                break;
            }
        }
    }

    private void updateViews(Context context, SessionTracker info) {

        long timeToEnd = info.remainingTime();
        // Once time runs out, the end request replaces drawing, and no tick is re-posted, so the
        // loop ends here.
        if (timeToEnd <= 0) {
            sendEndRequest();
            return;
        }
        if (ticking) {
            //  update ticks
            info.updateState(SystemClock.elapsedRealtime());
        }

        int roundIndex = info.getState();
        // Rounds come in pairs. With roundIndex 3 and maxRoundIndex 5 (maxState - 1) the label reads "2/3".
        boolean isResting = (roundIndex % 2 == 0);

        String progressStr = String.format(WorkOutUtils.getLocale(),
                "%s %d/%d", context.getString(R.string.warm_up), (roundIndex / 2) + 1, (info.maxState - 1) / 2 + 1);
        progressText.setText(progressStr);
        // The next control is hidden while resting. The previous control is also hidden unless the
        // tracker is past its first segment, and its visibility is recorded so `setButtonsVisible`
        // can check it later.
        int prevAlpha = isResting ? View.INVISIBLE : View.VISIBLE;
        nextWarmView.setVisibility(prevAlpha);
        if (!info.isInLaterSegment()) {
            prevAlpha = View.INVISIBLE;
        }
        preWarmView.setVisibility(prevAlpha);
        ViewUtils.setVisibilityTagged(preWarmView, prevAlpha, true);

        //  visible when resting
        prevAlpha = isResting ? View.VISIBLE : View.GONE;
        int goAlpha = isResting ? View.GONE : View.VISIBLE;
        readyGroup.setVisibility(prevAlpha);
        timeText.setVisibility(goAlpha);
        pauseView.setVisibility(goAlpha);
        if (!isResting) {
            // Passing true hides the controls, so a paused tracker hides pause, next and previous
            // during the active phase.
            setButtonsVisible(workoutState.isPaused());
        }

        // The integer part is the countdown number and the fractional part fills the ring. For
        // example, 2.4 shows "2" with the ring at 0.4, while 0.995 hides the number and clamps the
        // ring to 1.0.
        float progressVal = info.fraction;
        int exIdx = (int) progressVal;
        float prg = progressVal - exIdx;
        if (prg > 0.99f) {
            prg = 1.f;
        }
        String title = info.currentHint;
        titleText.setText(title);
        // Resetting the size and refitting happens only when the state changes, not on every tick.
        if (lastRoundIndex != info.getState()) {
            titleText.setTextSize(30f);
            ViewUtils.fitText(titleText, title, 3, 280);
        }
        Bitmap bm = BitmapCache.loadBitmapAsset(context, info.currentCue);
        if (bm != null) {
            iconView.setImageBitmap(bm);
        }

        int countDownTime = info.msToNextSecond;

        // A countdown of zero hides the number rather than showing "0".
        if (exIdx > 0) {
            countdownText.setText(String.valueOf(exIdx));
            countdownText.setVisibility(View.VISIBLE);
            if (lastRoundIndex != info.getState()) {
                readyText.setTextSize(26f);
                String readyStr = readyText.getText().toString();
                ViewUtils.fitText(readyText, readyStr, 3, 280);
            }
        } else {
            countdownText.setVisibility(View.INVISIBLE);
        }

        progressView.setProgress(prg);
        int timeLeft = info.secondsLeft;
        timeText.setText(WorkOutUtils.formatDuration(timeLeft));
        // The delay is `msToNextSecond`, so the next redraw is timed by the tracker rather than a
        // fixed period.
        if (ticking) {
            messageHandler.sendEmptyMessageDelayed(1, countDownTime);
        }
        // Recorded after drawing so the next call can detect a state change.
        lastRoundIndex = info.getState();
    }

    /**
     * Takes the session's tracker with argument 0L and enables ticking. It posts nothing itself;
     * the first tick is sent from `onCreateView` once `initialized` is set.
     */
    public void setWorkoutSession(StepTracker session) {
        workoutSession = session;
        if (workoutSession != null) {
            workoutState = workoutSession.getWalkTimer(0L);
        }
        initialized = true;
        ticking = true;
    }

    public void setButtonsVisible(boolean isVisible) {
        int visibility = (isVisible) ? View.INVISIBLE : View.VISIBLE;
        pauseView.setVisibility(visibility);
        // The previous control changes only when the tagged check returns true, which keeps it
        // hidden in the first segment.
        if (ViewUtils.setVisibilityTagged(preWarmView, View.VISIBLE, false)) {
            preWarmView.setVisibility(visibility);
        }
        nextWarmView.setVisibility(visibility);
    }

    @Override
    public boolean handlesBack() {
        // Back is consumed only while the active timer is an unpaused SessionTracker, and it then
        // requests finish. In every other case it returns false so the default back handling runs.
        if (workoutSession != null &&
                workoutSession.getActiveTimer() instanceof SessionTracker &&
                !workoutSession.getActiveTimer().isPaused()) {
            sendFinishCommand();
            return true;
        }
        return false;
    }


    public void onWorkoutInfoUpdated(Context context) {
        // Stops the tick loop for good and removes the pending tick, then redraws once with the
        // tracker as it stands.
        if (ticking) {
            ticking = false;
            messageHandler.removeMessages(1);
        }
        updateViews(context, workoutState);
    }
}
