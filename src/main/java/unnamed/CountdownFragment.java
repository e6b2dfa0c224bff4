/*
 * Shows a seconds countdown overlay that ticks through WeakHandler message 1. Each tick decrements
 * remainingSeconds, updates the text, replays a fade-and-slide animation and reports the count to
 * the host as event 256. The count either starts at 4 from the auto-start argument or is derived
 * from the WalkTimer's remaining time. A local workout broadcast restarts it when the timer runs
 * and no tick is pending. The handler is made in onCreate before onCreateView uses it, and the
 * receiver lives from onCreateView to onDestroyView.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;

/**
 * Shows a seconds countdown overlay driven by the workout timer.
 */
public final class CountdownFragment extends BaseFragment implements WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {
    FrameLayout countdownContainer = null;
    TextView countdownText = null;
    AnimatorSet animator = null;
    /**
     * Seconds still to show. It is -1 after stopCountdown, and any value above zero makes
     * handlesBack consume the back press.
     */
    int remainingSeconds = 0;
    WeakHandler<CountdownFragment> handler = null;
    ActBroadCastReceiver<CountdownFragment> broadcastReceiver = null;
    boolean autoStart = false;
    WalkTimer timer = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        View root = inflater.inflate(R.layout.fragment_counting_down_cover, container, false);
        countdownContainer = root.findViewById(R.id.fl_count_down);
        countdownText = root.findViewById(R.id.tv_count_down);

        // The text starts half a screen above its laid-out spot and ends one text height below it;
        // with a 1920 px screen and 100 px text, translationY goes from -910 to 100.
        int y = ctx.getResources().getDisplayMetrics().heightPixels / 2;
        float height = countdownText.getTextSize();

        final TextView target = countdownText;
        ObjectAnimator appearAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        appearAnim.setDuration(700);
        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        disappearAnim.setDuration(300);
        Interpolator interpolator = new FastOutSlowInInterpolator();
        ObjectAnimator posAnim = ObjectAnimator.ofFloat(target, "translationY",
                new float[]{height / 2 - y, height});
        posAnim.setDuration(1000);
        posAnim.setInterpolator(interpolator);
        AnimatorSet set = new AnimatorSet();
        // The text fades in for 700 ms and then out for 300 ms, so the pair spans the same 1000 ms
        // as the slide and one tick.
        set.playSequentially(appearAnim, disappearAnim);
        set.setInterpolator(new LinearInterpolator());
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(set, posAnim);

        animator = set2;

        WorkOutUtils.applyTypeface(countdownText, false);
        if (autoStart) {
            // The immediate tick decrements this first, so the overlay shows 3. The argument is
            // then cleared so a recreated fragment computes the count from the timer instead.
            remainingSeconds = 4;
            handler.sendEmptyMessage(1);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("key_auto_start", false);
            setArguments(args);
        } else {
            startCountdown();
        }
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter filter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(broadcastReceiver, filter);
        return root;
    }

    @Override
    public final void onBroadcastAction(Context context, String action, Intent data) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            // Restarts only for an initialized, unpaused timer with more than a second left and
            // no tick already pending.
            if (!timer.isPaused() && timer.isInitialized() && timer.getRemainingTime() > 1000 &&
                    !handler.hasMessages(1)) {
                startCountdown();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // setTimer clears autoStart, but this line reads the argument again, so a timer set
            // before onCreate leaves auto-start in force.
            autoStart = arguments.getBoolean("key_auto_start", false);
        }
        handler = new WeakHandler<>(this);
    }

    private void stopCountdown() {
        remainingSeconds = -1;
        if (animator != null) {
            animator.cancel();
            // The animator is built only in onCreateView, so after a stop no tick animates until
            // the view is recreated.
            animator.removeAllListeners();
            animator = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onMessage(Message msg) {
        // Ticks arriving after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        if (msg.what == 1) {
            remainingSeconds--;
            if (animator != null && animator.isStarted()) {
                // Finish the previous second's animation so a restart begins from its start
                // values.
                animator.end();
            }
            if (remainingSeconds == 0) {
                countdownContainer.setVisibility(View.GONE);
            } else if (remainingSeconds <= 0) {
            } else if (timer.isPaused()) {
            } else {
                countdownContainer.setVisibility(View.VISIBLE);
                // While the timer is paused no next tick is queued, so the count freezes until a
                // workout broadcast calls startCountdown again.
                handler.sendEmptyMessageDelayed(1, 1000);
                if (animator != null) {
                    animator.start();
                }
            }
            String text = String.valueOf(remainingSeconds);
            countdownText.setText(text);
            // The host gets every value, including 0, at which the overlay is hidden.
            sendEvent(256, remainingSeconds);
        }
    }

    public final void setTimer(WalkTimer timer) {
        this.timer = timer;
        autoStart = false;
    }

    @Override
    public final boolean handlesBack() {
        boolean timerRunning = remainingSeconds > 0;
        if (timerRunning) {
            stopCountdown();
            return true;
        }
        return super.handlesBack();
    }

    public final void startCountdown() {
        if (timer != null) {
            timer.alignToSecond();
            timer.updateState(SystemClock.elapsedRealtime());
            long remaining = timer.getRemainingTime();
            // Example: 3400 ms left gives 3 whole seconds, a first tick after 400 ms and
            // remainingSeconds 4, which that tick turns into 3.
            int actualRemaining = (int) (remaining / 1000);
            // First tick fires at the next whole-second boundary
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, remaining - actualRemaining * 1000);
            remainingSeconds = actualRemaining + 1;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The receiver is unregistered here while the handler is still alive, since
        // onBroadcastAction uses the handler and onDestroy nulls it.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        stopCountdown();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
