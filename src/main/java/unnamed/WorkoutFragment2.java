/*
 * Drives the live workout screen. It shows a progress frame with a segment bar and time left, plus
 * pace, distance, calories and elapsed time, and it can show a map panel that is inflated later
 * from a ViewStub. Refreshes come from a local workout-info broadcast and from WeakHandler
 * messages; message 0 re-posts itself every second until the first broadcast arrives.
 * setWorkoutData supplies the StepTracker that every refresh reads, and the lock and map flags are
 * stored in onPause and read back in onCreateView. Taps, pauses, skips and map toggles go to the
 * host through numbered sendEvent codes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.LocationLiveTrackerView;
import evveto.runningapp.runningtracker.view.ProgressRectFrameLayout;
import evveto.runningapp.runningtracker.view.ProgressSegmentView;

/**
 * Receives view clicks, handler messages and local broadcasts, and sends all three into the same
 * refresh and visibility methods below.
 */
public final class WorkoutFragment2 extends BaseFragment implements View.OnClickListener, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback
{
	/**
	 * Created in onCreate. It carries message 0 (refresh views), 1 (inflate the map or no-GPS
	 * stub) and 2 (restore pause or lock state), and onDestroy clears it.
	 */
	private WeakHandler<WorkoutFragment2> handler;

	/**
	 * Set only by setWorkoutData. updateWorkoutViews, setPausedState and the message 2 handler
	 * call methods on it, so it must be set before those run.
	 */
	private StepTracker workout;
	/**
	 * Lock flag, read from workoutScreenLocked in onCreateView and written back in onPause;
	 * setPausedState changes it only when forced. Passed to updateProgressColor on each refresh.
	 */
	private boolean paused;
	/**
	 * True while the map panel is shown; only applyMapMode with its force argument set changes it.
	 */
	private boolean mapMode;

	/**
	 * Last non-negative signal level passed to updateGpsSignal, reused when a later call passes a
	 * negative level.
	 */
	int gpsLevel;
	int lastGpsLevel = -1;
	/**
	 * Pace-hold timer: -1 until the first nonzero speed, 0 after one, and an elapsedRealtime stamp
	 * from the first zero-speed refresh after that.
	 */
	private long gpsFixTime = -1L;
	public boolean mapOpened;
	private long lastTickTime;
	private boolean satelliteMode;
	private Bundle savedState;
	private boolean darkMode;
	private boolean hasWorkoutData;
	/**
	 * True from setWorkoutData until the first update broadcast; while true, each refresh posts
	 * message 0 again one second later.
	 */
	private boolean pendingUpdate;
	/**
	 * Timer state recorded at the end of each refresh.
	 */
	int lastSegment = -1;

	ProgressSegmentView progressSegments;
	ImageView ivGpsSignal;
	TextView tvGps;
	TextView tvTimeLeft;
	ImageView ivSettings;
	Group noMapGroup;
	ProgressRectFrameLayout progressFrame;
	TextView tvWorkoutStatus;
	TextView tvTimeLeftValue;
	TextView tvTotalProgress;
	TextView tvFakeTotalProgress;
	ImageView ivPreWorkout;
	ImageView ivNextWorkout;
	/**
	 * Parallel with workoutDrawables, indexed by the segment value 0 to 5 that the timer returns.
	 */
	String[] workoutNames;
	int[] workoutDrawables;

	int colorWhite50;
	int colorWhite;
	int colorWarmCool;
	int colorWalk;
	int colorRunSlow;
	int colorRed;
	int colorRed1;
	int colorWhite20;

	TextView tvSpeed;
	TextView tvSpeedLabel;
	TextView tvDistance;
	TextView tvDistanceLabel;
	TextView tvCalorie;
	TextView tvCalorieLabel;
	TextView tvTime;
	TextView tvTimeLabel;
	View separator1;
	View separator2;
	View separator3;

	ImageView ivPause;
	ImageView ivLock;
	ImageView ivMapRipple;
	ImageView ivMap;
	TextView tvSkip;

	ImageView ivMapLocate;
	ImageView ivMapClose;
	ImageView ivMapPause;
	ImageView ivMapLock;
	ImageView ivMapSatellite;
	ViewStub mapStub;
	/**
	 * Created only while the map button has never been tapped; stopped on the first tap.
	 */
	public PulseDrawable rippleDrawable = null;
	/**
	 * At most one of locationTracker and noGpsView is inflated from mapStub, by message 1,
	 * depending on the treadmill setting.
	 */
	LocationLiveTrackerView locationTracker = null;
	View noGpsView = null;
	private IntentFilter broadcastFilter;
	private ActBroadCastReceiver<WorkoutFragment2> broadcastReceiver = null;

	/**
	 * Once the first broadcast arrives, pendingUpdate is cleared and queued message 0 is removed,
	 * so broadcasts alone drive refreshes from then on.
	 */
	@Override
	public void onBroadcastAction(Context context, String action, Intent intent)
	{
		if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action))
		{
			if (pendingUpdate)
			{
				pendingUpdate = false;
				handler.removeMessages(0);
			}
			updateWorkoutViews();
		}
	}

	/**
	 * Reads the active timer at the current elapsedRealtime and fills every data view. It returns
	 * early when detached, when the timer is not initialized, or when a non-looping workout has no
	 * steps left. A StepTracker timer gives a workout segment; a TimedCounter gives the warm-up
	 * countdown with a fixed 60-second length. grade holds the current segment length in seconds
	 * and feeds both the time left and the progress fraction.
	 */
	private void updateWorkoutViews()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}

		AbstractTimer timer = workout.getActiveTimer();
		if (!timer.isInitialized())
		{
			return;
		}

		long time = SystemClock.elapsedRealtime();
		lastTickTime = time;

		timer.updateState(time);

		int state = timer.getState();
		TrackRecorder recorder = TrackRecorder.getInstance();

		long calorie = 0;
		int totalTime = 0;
		float distance = 0;
		float speed = 0;
		int grade = 0;
		boolean warmUp;

		if (timer instanceof StepTracker)
		{
			StepTracker sweatTimer = (StepTracker) timer;

			int secondLeft = sweatTimer.getRemainingSteps();
			// No steps left on a non-looping workout sends event 4099 and draws nothing more.
			if (secondLeft <= 0 && !workout.loop)
			{
				sendEvent(4099, null);
				return;
			}

			warmUp = false;
			calorie = sweatTimer.getTotalValue();
			grade = sweatTimer.getSegmentDuration(state);
			totalTime = sweatTimer.getElapsedSeconds2();
			// Divided by 1000 to match the km label set below; converted further for miles.
			distance = recorder.getDistanceSplit(-1) / 1000f;
			// In auto-split mode the recorder's maxSpeed is shown instead of its current speed.
			speed = !recorder.autoSplit ? recorder.speed : recorder.maxSpeed;
			// A negative segment value leaves the status text and drawable unchanged.
			int segment = sweatTimer.getSegmentValue(state, false);
			if (segment >= 0)
			{
				tvWorkoutStatus.setText(workoutNames[segment]);
				sendEvent(4096, workoutDrawables[segment]);
			}

			String timeLeft = String.format(WorkOutUtils.getLocale(),
					"%s - %s", context.getString(R.string.time_left), WorkOutUtils.formatDuration(secondLeft));
			tvTimeLeft.setText(timeLeft);
			// The previous-workout arrow is hidden while the timer is at its first state.
			int visibility = state == 0 ? View.INVISIBLE : View.VISIBLE;
			if (!ViewUtils.setVisibilityTagged(ivPreWorkout, visibility, false))
			{
				ViewUtils.setVisibilityTagged(ivPreWorkout, visibility, true);
			}
			if (!ViewUtils.setVisibilityTagged(ivGpsSignal, View.VISIBLE, false))
			{
				ViewUtils.setVisibilityTagged(ivGpsSignal, View.VISIBLE, true);
			}
			if (!ViewUtils.setVisibilityTagged(tvGps, View.VISIBLE, false))
			{
				ViewUtils.setVisibilityTagged(tvGps, View.VISIBLE, true);
			}
		}
		else if (timer instanceof TimedCounter)
		{
			// The warm-up text always shows the fixed count 4/4, and the GPS indicator is hidden
			// during warm-up.
			warmUp = true;
			grade = 60;
			tvWorkoutStatus.setText(R.string.td_ready);
			String warmText = String.format(WorkOutUtils.getLocale(),
					"%s %d/%d", context.getString(R.string.warm_up), 4, 4);
			tvTimeLeft.setText(warmText);

			if (!ViewUtils.setVisibilityTagged(ivGpsSignal, View.INVISIBLE, false))
			{
				ViewUtils.setVisibilityTagged(ivGpsSignal, View.INVISIBLE, true);
			}
			if (!ViewUtils.setVisibilityTagged(tvGps, View.INVISIBLE, false))
			{
				ViewUtils.setVisibilityTagged(tvGps, View.INVISIBLE, true);
			}
		}
		else
		{
			return;
		}

		updateProgressColor(paused);

		//second for current state
		float duration = timer.getElapsedTime() * 0.001f;
		float durationLeft = grade - duration;
		tvTimeLeftValue.setText(WorkOutUtils.formatDuration((int) durationLeft));

		int textShowStatus;
		int buttonHideStatus;
		if (warmUp)
		{
			progressSegments.setVisibility(View.INVISIBLE);
			String fullText = context.getString(R.string.next_start_walking);
			// Text may use 80 percent of the frame width. The width is 0 before layout, and the
			// label then stays blank until a later refresh.
			final int availableWidth = progressFrame.getWidth() * 4 / 5;
			// The text is re-fitted only when it differs from the current text, so later refreshes
			// skip the fitting work.
			if (!fullText.equals(tvTotalProgress.getText().toString())
				&& availableWidth != 0)
			{
				tvTotalProgress.setTextSize(20);
				ViewUtils.fitTextWithUnit(tvTotalProgress, fullText, 4, availableWidth, 0);
			}

			if(availableWidth != 0)
			{
				tvTotalProgress.setText(R.string.next_start_walking);
			}
			else
			{
				tvTotalProgress.setText("");
			}
			tvTotalProgress.setAllCaps(false);

			textShowStatus = View.GONE;
			buttonHideStatus = View.VISIBLE;

		}
		else
		{
			// Shows the state as one-based and capped at the workout's maxState; with maxState 8,
			// state 2 shows 3/8 and state 8 shows 8/8.
			int displayState = (state + 1) > workout.maxState
				? workout.maxState
				: state + 1;
			progressSegments.selectedIndex = state;
			// The bar offset is whole seconds into the selected segment.
			progressSegments.selectedOffset = (int) duration;
			progressSegments.updateSegments();
			progressSegments.setVisibility(View.VISIBLE);

			String workoutProgress = String.format(WorkOutUtils.getLocale(),
				"%d/%d", displayState, timer.maxState);
			tvTotalProgress.setAllCaps(true);
			tvTotalProgress.setText(workoutProgress);

			textShowStatus = View.VISIBLE;
			buttonHideStatus = View.GONE;
		}

		// The skip button shows only during warm-up; its text is re-fitted to width 80 each time
		// it becomes visible.
		if(!ViewUtils.setVisibilityTagged(tvSkip, buttonHideStatus, false))
		{
			ViewUtils.setVisibilityTagged(tvSkip, buttonHideStatus, true);
			if(buttonHideStatus == View.VISIBLE)
			{
				String skipText = getString(R.string.skip);
				tvSkip.setTextSize(16);
				ViewUtils.fitText(tvSkip, skipText, 4, 80);
			}
		}

		if (!ViewUtils.setVisibilityTagged(ivLock, textShowStatus, false))
		{
			ViewUtils.setVisibilityTagged(ivLock, textShowStatus, true);
		}

		// On a treadmill the map buttons stay as onCreateView left them.
		if (!WorkOutUtils.isTreadmill(context))
		{
			if(!ViewUtils.setVisibilityTagged(ivMap, textShowStatus, false))
			{
				ViewUtils.setVisibilityTagged(ivMap, textShowStatus, true);
			}

			if(!ViewUtils.setVisibilityTagged(ivMapRipple, textShowStatus, false))
			{
				ViewUtils.setVisibilityTagged(ivMapRipple, textShowStatus, true);
			}

		}

		// Progress fraction is elapsed over segment length, so 30 s into a 120 s segment gives
		// 0.25; a zero length shows a full frame.
		if(grade != 0)
		{
			progressFrame.setProgressPercent(duration * 1f / grade);
		}
		else
		{
			progressFrame.setProgressPercent(1f);
		}

		int unitType = StepUtils.getUnitType(context);

		// keep the last pace for up to two seconds while the speed reads zero
		if (speed != 0 || (gpsFixTime > 0 && time > gpsFixTime + 2000) || gpsFixTime < 0)
		{
			if (speed != 0)
			{
				gpsFixTime = 0;
			}

			int speedValue = (int) WorkOutUtils.paceFor(speed, unitType);
			String speedText = WorkOutUtils.formatDuration(speedValue);
			tvSpeed.setText(speedText);
		}
		else if (gpsFixTime == 0)
		{
			gpsFixTime = SystemClock.elapsedRealtime();
		}

		String distanceUnitText;
		String distanceMinUnitText;
		float weight = StepUtils.getWeight(context);
		// Any non-zero unit type means imperial: distance goes from km to miles by 0.62137, and
		// weight is divided by 2.2046 (pounds to kilograms) before the calorie calculation.
		if (unitType != 0)
		{
			distance *= 0.62137f;
			weight /= 2.2046f;
			distanceUnitText = context.getString(R.string.unit_miles);
			distanceMinUnitText = context.getString(R.string.unit_min_miles);
		}
		else
		{
			distanceUnitText = context.getString(R.string.unit_km);
			distanceMinUnitText = context.getString(R.string.unit_min_km);
		}

		tvSpeedLabel.setText(distanceMinUnitText);
		tvDistanceLabel.setText(distanceUnitText);
		String distanceText = WorkOutUtils.formatDistance(distance);
		tvDistance.setText(distanceText);

		// Warm-up dims distance, pace and calories; treadmill dims distance and pace; otherwise
		// all stay white.
		if (warmUp)
		{
			applyTextColors(2);
		}
		else if (WorkOutUtils.isTreadmill(context))
		{
			applyTextColors(1);
		}
		else
		{
			applyTextColors(0);
		}

		// Rounded half-up to one decimal before formatting, so a value of 3.26 shows as 3.3.
		float calorieValue = WorkOutUtils.calcSpeed(calorie, weight);
		BigDecimal bd = new BigDecimal(calorieValue).setScale(1, RoundingMode.HALF_UP);
		String caloryText = String.format(WorkOutUtils.getLocale(), "%.1f", bd.floatValue());
		tvCalorie.setText(caloryText);

		String timeText = WorkOutUtils.formatDuration(totalTime);
		tvTime.setText(timeText);
		lastSegment = state;

		// Keeps the one-second fallback loop going until a broadcast clears pendingUpdate.
		if (pendingUpdate)
		{
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Always sends event 4097 with TRUE; it only logs an error if the active timer already reports
	 * paused.
	 */
	private void requestPause()
	{
		boolean wantPause = !workout.getActiveTimer().isPaused();
		if (true != wantPause)
		{
			Log.e("ContentFragment", "want pause true when should false");
		}

		sendEvent(4097, Boolean.TRUE);
	}

	/**
	 * Page name used in click logging; the activity's own name is used when it provides one.
	 */
	private String getContentName()
	{
		FragmentActivity activity = getActivity();
		if (activity instanceof PageNameProvider)
		{
			return ((PageNameProvider) activity).getPageName();
		}
		return "WorkoutContent";
	}

	/**
	 * Binds views and colors, reads the stored lock and map flags, builds the segment tables and
	 * listeners, and lays out non-map mode. It then queues the first refresh (only if workout data
	 * is already set), the stub inflation at 50 ms and the pause check at 100 ms.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = getContext();

		View view = inflater.inflate(R.layout.fragment_workout_normal, container, false);
		darkMode = WorkOutUtils.isEnabled();
		context = getContext();
		progressSegments = (ProgressSegmentView) view.findViewById(R.id.ps_progress);
		ivGpsSignal = (ImageView) view.findViewById(R.id.iv_gps_signal);
		tvGps = (TextView) view.findViewById(R.id.tv_gps);

		tvTimeLeft = (TextView) view.findViewById(R.id.tv_time_left);
		ivSettings = (ImageView) view.findViewById(R.id.iv_settings);
		progressFrame = (ProgressRectFrameLayout) view.findViewById(R.id.prl_progress);
		tvWorkoutStatus = (TextView) view.findViewById(R.id.tv_workout_status);
		tvTimeLeftValue = (TextView) view.findViewById(R.id.tv_time);

		tvTotalProgress = (TextView) progressFrame.findViewById(R.id.tv_total_progress);
		ivPreWorkout = (ImageView) progressFrame.findViewById(R.id.iv_pre_workout);
		ivNextWorkout = (ImageView) progressFrame.findViewById(R.id.iv_nxt_workout);

		tvSpeed = (TextView) view.findViewById(R.id.data_speed);
		tvSpeedLabel = (TextView) view.findViewById(R.id.tv_label_speed);
		tvDistance = (TextView) view.findViewById(R.id.data_distance);
		tvDistanceLabel = (TextView) view.findViewById(R.id.tv_label_distance);
		tvCalorie = (TextView) view.findViewById(R.id.data_calorie);
		tvCalorieLabel = (TextView) view.findViewById(R.id.tv_label_kcal);
		tvTime = (TextView) view.findViewById(R.id.data_time);
		tvTimeLabel = (TextView) view.findViewById(R.id.tv_label_time);

		separator1 = view.findViewById(R.id.separator_1);
		separator2 = view.findViewById(R.id.separator_2);
		separator3 = view.findViewById(R.id.separator_3);

		ivPause = (ImageView) view.findViewById(R.id.iv_pause);
		ivLock = (ImageView) view.findViewById(R.id.iv_lock);
		ivMapRipple = (ImageView) view.findViewById(R.id.iv_map_ripple);
		ivMap = (ImageView) view.findViewById(R.id.iv_map);
		// On a treadmill the map buttons are hidden and tagged GONE, and the lock button grows to
		// 86 dp to take their place.
		if (WorkOutUtils.isTreadmill(context))
		{
			ivMapRipple.setVisibility(View.GONE);
			ivMap.setVisibility(View.GONE);
			ivLock.getLayoutParams().width = DisplayUtils.dpToPx(86, context);
			ivLock.getLayoutParams().height = DisplayUtils.dpToPx(86, context);
			ViewUtils.setVisibilityTagged(ivMapRipple, View.GONE, true);
			ViewUtils.setVisibilityTagged(ivMap, View.GONE, true);
		}

		tvSkip = (TextView) view.findViewById(R.id.tv_skip);

		ivMapLocate = (ImageView) view.findViewById(R.id.iv_map_locate);
		ivMapClose = (ImageView) view.findViewById(R.id.iv_map_close);
		ivMapPause = (ImageView) view.findViewById(R.id.iv_map_pause);
		ivMapLock = (ImageView) view.findViewById(R.id.iv_map_lock);
		ivMapSatellite = (ImageView) view.findViewById(R.id.iv_map_satellite);

		tvFakeTotalProgress = (TextView) view.findViewById(R.id.tv_fake_total_progress);

		noMapGroup = (Group) view.findViewById(R.id.cg_no_map);
		mapStub = (ViewStub) view.findViewById(R.id.lt_map);

		colorWhite50 = ContextCompat.getColor(context, R.color.white_50);
		colorWhite = ContextCompat.getColor(context, R.color.white);
		colorWarmCool = ContextCompat.getColor(context, R.color.wp_lock_progress_warm_cool);
		colorWalk = ContextCompat.getColor(context, R.color.wp_lock_progress_walk);
		colorRunSlow = ContextCompat.getColor(context, R.color.wp_lock_progress_run_slow);
		colorRed = ContextCompat.getColor(context, R.color.red_ff5e62);
		colorRed1 = ContextCompat.getColor(context, R.color.wp_red_1);
		colorWhite20 = ContextCompat.getColor(context, R.color.white_20);

		// The lock and map-showing flags persisted in onPause() are restored here. These reads pass
		// null, while onPause() passes the values to store.
		mapOpened = WorkOutUtils.keyMapClicked(context, null);
		paused = DateHelper.workoutScreenLocked(context, null);
		mapMode = DateHelper.keyMapShowing(context, null);

		workoutNames = new String[]{
			getString(R.string.warm_up),
			getString(R.string.walk_normal),
			getString(R.string.run_slow),
			getString(R.string.run_normal),
			getString(R.string.sprint),
			getString(R.string.cool_down)
		};

		// Indexes match workoutNames and the color switch in updateProgressColor: 0 and 5 warm-up
		// or cool-down, 1 walk, 2 slow run, 3 and 4 fast run or sprint.
		workoutDrawables = new int[]{
			R.drawable.shape_workout_warmup_walk_cooldown,
			R.drawable.shape_workout_warmup_walk_cooldown,
			R.drawable.shape_workout_run_slow,
			R.drawable.shape_workout_run_fast_and_sprint,
			R.drawable.shape_workout_run_fast_and_sprint,
			R.drawable.shape_workout_warmup_walk_cooldown
		};

		ivSettings.setOnClickListener(this);
		ivPreWorkout.setOnClickListener(this);
		ivNextWorkout.setOnClickListener(this);
		ivPause.setOnClickListener(this);
		ivLock.setOnClickListener(this);
		ivMap.setOnClickListener(this);

		ivMapLocate.setOnClickListener(this);
		ivMapClose.setOnClickListener(this);
		ivMapPause.setOnClickListener(this);
		ivMapLock.setOnClickListener(this);
		ivMapSatellite.setOnClickListener(this);

		tvSkip.setOnClickListener(this);

		// The pulse is drawn behind the map button only until the map has been tapped once, which
		// the stored map-clicked flag records.
		if (ivMapRipple != null && !WorkOutUtils.keyMapClicked(context, null))
		{
			float width = DisplayUtils.dpToPx(50, context);
			float height = DisplayUtils.dpToPx(30, context);
			rippleDrawable = new PulseDrawable(width, height);
			ivMapRipple.setBackground(rippleDrawable);
		}

		// Lays out non-map mode without changing the stored mapMode; the map stub is not inflated
		// yet at this point.
		applyMapMode(false, false, false);
		WorkOutUtils.applyTypeface(tvWorkoutStatus, true);
		WorkOutUtils.applyTypeface(tvTimeLeftValue, false);
		WorkOutUtils.applyTypeface(tvTotalProgress, false);
		WorkOutUtils.applyTypeface(tvDistance, false);
		WorkOutUtils.applyTypeface(tvSpeed, false);
		WorkOutUtils.applyTypeface(tvCalorie, false);
		WorkOutUtils.applyTypeface(tvTime, false);

		// The segment bar gets its lengths here only if setWorkoutData ran before the view was
		// created.
		if (workout != null)
		{
			progressSegments.setSegments(workout.segmentLengths);
		}

		if(tvSkip != null)
		{
			tvSkip.setText(context.getString(R.string.skip));
		}

		// Placeholder zeros until the first refresh fills real values.
		String defaultDistance = String.format(WorkOutUtils.getLocale(), "%d", 0);
		tvDistance.setText(defaultDistance);
		tvSpeed.setText(defaultDistance);
		tvCalorie.setText(defaultDistance);
		tvTime.setText(WorkOutUtils.formatDuration(0));

		ivGpsSignal.setImageResource(R.drawable.gps_signal_0);
		tvGps.setTextColor(ContextCompat.getColor(context, R.color.white_20));

		// Created here, registered in onStart() and unregistered in onStop().
		broadcastReceiver = new ActBroadCastReceiver<>(this);
		broadcastFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");

		// refresh the views now, inflate the map stub and check the pause state shortly after
		if (hasWorkoutData)
		{
			handler.sendEmptyMessage(0);
		}
		handler.sendEmptyMessageDelayed(1, 50);
		handler.sendEmptyMessageDelayed(2, 100);
		return view;
	}

	/**
	 * Index 2 dims distance, pace and calories; index 1 dims distance and pace. Dimmed pace is
	 * also replaced by the zero-duration text.
	 */
	private void applyTextColors(int statusIndex)
	{
		int distanceColor = colorWhite;
		int burnedColor = colorWhite;

		switch (statusIndex)
		{
		case 1:
			distanceColor = colorWhite50;
			break;
		case 2:
			distanceColor = colorWhite50;
			burnedColor = colorWhite50;
			break;
		default:
			break;
		}

		tvDistance.setTextColor(distanceColor);
		if (distanceColor == colorWhite50)
		{
			String dash = WorkOutUtils.formatDuration(0);
			tvSpeed.setText(dash);
		}
		tvSpeed.setTextColor(distanceColor);
		tvDistanceLabel.setTextColor(distanceColor);
		tvSpeedLabel.setTextColor(distanceColor);
		tvCalorie.setTextColor(burnedColor);
		tvCalorieLabel.setTextColor(burnedColor);
	}

	/**
	 * Sends event 4102 with the direction, then refreshes at once so the new segment shows without
	 * waiting for a broadcast.
	 */
	private void skipWorkout(boolean forwards)
	{
		sendEvent(4102, forwards);
		updateWorkoutViews();
	}

	/**
	 * While the lock flag is set, the progress color follows the current segment's type. Otherwise
	 * it is -1, the ARGB int for opaque white, which is also kept for segment values outside 0 to
	 * 5.
	 */
	private void updateProgressColor(boolean paused)
	{
		int progressColor = -1;
		if (paused && workout != null)
		{
			int state = workout.getState();
			int segmentIndex = workout.getSegmentValue(state, false);
			switch (segmentIndex)
			{
				case 0:
				case 5:
					progressColor = colorWarmCool;
					break;
				case 1:
					progressColor = colorWalk;
					break;
				case 2:
					progressColor = colorRunSlow;
					break;
				case 3:
				case 4:
					progressColor = colorRed;
					break;
			}
		}

		if(progressFrame != null)
		{
			progressFrame.setProgressColor(progressColor);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new WeakHandler<>(this);
	}

	/**
	 * Ignores messages once the fragment has no context.
	 */
	@Override
	public void onMessage(Message msg)
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}

		switch (msg.what)
		{
			case 0:
			{
				updateWorkoutViews();
				break;
			}
			case 1:
			{
				// Inflates only once: the stub must be present and neither view already made.
				if (mapStub != null && locationTracker == null && noGpsView == null)
				{
					if (!WorkOutUtils.isTreadmill(context))
					{
						mapStub.setLayoutResource(R.layout.common_gps_live);
						locationTracker = (LocationLiveTrackerView) mapStub.inflate();
						if (locationTracker != null)
						{
							locationTracker.setVisibility(View.GONE);
							// Restores the map camera from the bundle passed to setWorkoutData,
							// then resumes the map view while it is still hidden.
							MapViewStateHelper.restoreMapView(locationTracker, savedState, -1);
							locationTracker.onResume();

							final LocationLiveTrackerView map = locationTracker;
							final Context mapContext = map.getContext();

							map.routeOverlay = new TrackRouteView(mapContext);
							// Translucent black route overlay with alpha 0x66, filling the map
							// view.
							map.routeOverlay.setBackgroundColor(0x66000000);
							map.addView(map.routeOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

							// Points already recorded are replayed into the polyline, and
							// drawnPointCount records how many, before the map's handler is asked
							// to draw.
							List<GeoPoint> points = TrackRecorder.getInstance().points;
							if (points != null && points.size() > 0)
							{
								for (GeoPoint track : points)
								{
									map.polylineOptions.add(new LatLng(track.lat, track.lng));
								}
								map.drawnPointCount = points.size();

								map.handler.sendEmptyMessage(1);
								map.handler.sendEmptyMessage(2);
							}
						}

					}
					else
					{
						mapStub.setLayoutResource(R.layout.common_no_gps);
						noGpsView = mapStub.inflate();
						if (noGpsView != null)
						{
							noGpsView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case 2:
			{
				// If the timer is already paused, the pause event is sent again. Otherwise, if the
				// lock flag is set, the lock layout is reapplied without changing the flag.
				if (workout != null && workout.getActiveTimer().isPaused())
				{
					requestPause();
				}
				else if (paused)
				{
					setPausedState(true, false);
				}
				break;
			}
		}
	}

	/**
	 * Starts the one-second refresh loop through pendingUpdate and keeps the bundle for restoring
	 * the map when it is inflated.
	 */
	public void setWorkoutData(StepTracker workout, Bundle savedInstanceState)
	{
		this.workout = workout;
		hasWorkoutData = true;
		pendingUpdate = true;
		this.savedState = savedInstanceState;
	}

	/**
	 * Shows or hides the control buttons. Map mode forces them invisible, and map controls are
	 * shown only when hide is false.
	 */
	public void setControlsHidden(boolean hide)
	{
		int hideStatus = hide ? View.INVISIBLE : View.VISIBLE;
		applyMapMode(mapMode, !hide, false);
		int textShowStatus = mapMode ? View.INVISIBLE : hideStatus;
		ivPause.setVisibility(textShowStatus);
		if (ViewUtils.setVisibilityTagged(ivLock, View.VISIBLE, false))
		{
			ivLock.setVisibility(textShowStatus);
		}

		if (ViewUtils.setVisibilityTagged(ivMap, View.VISIBLE, false))
		{
			ivMap.setVisibility(textShowStatus);
		}

		if(ViewUtils.setVisibilityTagged(ivMapRipple, View.VISIBLE, false))
		{
			ivMapRipple.setVisibility(textShowStatus);
		}

		if(ViewUtils.setVisibilityTagged(tvSkip, View.VISIBLE, false))
		{
			tvSkip.setVisibility(textShowStatus);
		}

		updateWorkoutViews();
	}

	/**
	 * A negative level means no new reading: a previous level above 0 shows as level 1, otherwise
	 * level 0. Levels 2 and 3 use white text, lower levels red. When the signal is unavailable,
	 * the empty icon with faint text always shows.
	 */
	public void updateGpsSignal(boolean available, int signalLevel)
	{
		if (signalLevel >= 0)
		{
			gpsLevel = signalLevel;
		}
		else if (gpsLevel > 0)
		{
			signalLevel = 1;
		}
		else
		{
			signalLevel = gpsLevel;
		}

		int drawable = R.drawable.gps_signal_0;
		int textColor = colorRed1;

		switch (signalLevel)
		{
			case 1:
				drawable = R.drawable.gps_signal_1;
				break;
			case 2:
				drawable = R.drawable.gps_signal_2;
				textColor = colorWhite;
				break;
			case 3:
				drawable = R.drawable.gps_signal_3;
				textColor = colorWhite;
				break;
			default:
				break;
		}

		lastGpsLevel = gpsLevel;

		if (available)
		{
			ivGpsSignal.setImageResource(drawable);
			tvGps.setTextColor(textColor);
		}
		else
		{
			ivGpsSignal.setImageResource(R.drawable.gps_signal_0);
			tvGps.setTextColor(colorWhite20);
		}
	}

	/**
	 * Locking hides the segment arrows and the controls; the lock flag is stored only when
	 * updateViableForce is set. If the timer is paused, every control is hidden regardless.
	 * Locking also sends event 4100.
	 */
	public void setPausedState(boolean pause, boolean updateViableForce)
	{
		if (updateViableForce)
		{
			this.paused = pause;
		}

		int visibility = pause ? View.INVISIBLE : View.VISIBLE;

		applyMapMode(mapMode, !pause, false);
		if (ViewUtils.setVisibilityTagged(ivPreWorkout, View.VISIBLE, false))
		{
			ivPreWorkout.setVisibility(visibility);
		}
		ivNextWorkout.setVisibility(visibility);
		if (mapMode)
		{
			visibility = View.INVISIBLE;
		}
		ivSettings.setVisibility(visibility);

		if (!workout.getActiveTimer().isPaused())
		{
			ivPause.setVisibility(visibility);
			if (ViewUtils.setVisibilityTagged(ivLock, View.VISIBLE, false))
			{
				ivLock.setVisibility(visibility);
			}

			if(ViewUtils.setVisibilityTagged(ivMap, View.VISIBLE, false))
			{
				ivMap.setVisibility(visibility);
			}

			if(ViewUtils.setVisibilityTagged(ivMapRipple, View.VISIBLE, false))
			{
				ivMapRipple.setVisibility(visibility);
			}

			if(ViewUtils.setVisibilityTagged(ivMapClose, View.VISIBLE, false))
			{
				ivMapClose.setVisibility(visibility);
			}

			if(ViewUtils.setVisibilityTagged(ivMapLock, View.VISIBLE, false))
			{
				ivMapLock.setVisibility(visibility);
			}
		}
		else
		{
			ivPause.setVisibility(View.INVISIBLE);
			if (ViewUtils.setVisibilityTagged(ivLock, View.VISIBLE, false))
			{
				ivLock.setVisibility(View.INVISIBLE);
			}

			if(ViewUtils.setVisibilityTagged(ivMap, View.VISIBLE, false))
			{
				ivMap.setVisibility(View.INVISIBLE);
			}

			if(ViewUtils.setVisibilityTagged(ivMapRipple, View.VISIBLE, false))
			{
				ivMapRipple.setVisibility(View.INVISIBLE);
			}

			if(ViewUtils.setVisibilityTagged(ivMapClose, View.VISIBLE, false))
			{
				ivMapClose.setVisibility(View.INVISIBLE);
			}

			if(ViewUtils.setVisibilityTagged(ivMapLock, View.VISIBLE, false))
			{
				ivMapLock.setVisibility(View.INVISIBLE);
			}
		}
		updateProgressColor(pause);

		if (pause)
		{
			sendEvent(4100, Boolean.TRUE);
		}
	}

	/**
	 * Returns the vertical center of the pause button in pixels, or 40 percent down the map pause
	 * button in map mode. It falls back to 0.8 when the map view has zero height, and to 0.75 when
	 * the needed button is missing.
	 */
	public float getPauseButtonY()
	{
		float pos = 0.75f;
		if (ivPause != null && !mapMode)
		{
			pos = ivPause.getY() + ivPause.getHeight() / 2;
		}
		else if (ivMapPause != null && mapMode)
		{
			int y = locationTracker != null ? locationTracker.getHeight() : 0;
			if (y != 0)
			{
				pos = ivMapPause.getY() + ivMapPause.getHeight() * 0.4f;
			}
			else
			{
				pos = 0.8f;
			}
		}
		return pos;
	}

	/**
	 * Despite its name, paused here means map controls may show: they get mapHideStatus when it is
	 * true and stay invisible otherwise. The map view is VISIBLE in map mode, otherwise INVISIBLE
	 * once inflated or GONE before. Text sizes and separator heights switch between map and normal
	 * dimensions, and event 4101 reports the mode.
	 */
	private void applyMapMode(boolean map, boolean paused, boolean updateViableForce)
	{
		if (updateViableForce)
		{
			this.mapMode = map;
		}

		int mapHideStatus = map ? View.VISIBLE : (locationTracker == null ? View.GONE : View.INVISIBLE);
		int textShowStatus = paused ? mapHideStatus : View.INVISIBLE;
		int textVisibility = map ? View.VISIBLE : View.GONE;
		int progressVisibility = map ? View.GONE : View.VISIBLE;

		Resources resources = getResources();
		float timeSize = resources.getDimension(map
			? R.dimen.tv_time_text_size_small : R.dimen.tv_time_text_size);
		float dataSize = resources.getDimension(map
			? R.dimen.data_distance_text_size_big : R.dimen.data_distance_text_size);
		int dataHeight = resources.getDimensionPixelSize(map
			? R.dimen.data_separator_height_small : R.dimen.data_separator_height);

		ivMapLocate.setVisibility(textShowStatus);
		ivMapSatellite.setVisibility(textShowStatus);
		ivMapClose.setVisibility(textShowStatus);
		ivMapPause.setVisibility(textShowStatus);
		ivMapLock.setVisibility(textShowStatus);
		// With a live map, the pace and calorie rows are hidden in map mode; with the no-GPS view,
		// the distance and pace rows and the locate and satellite buttons are hidden instead.
		if (locationTracker != null)
		{
			locationTracker.setVisibility(mapHideStatus);
			separator1.setVisibility(progressVisibility);
			tvSpeed.setVisibility(progressVisibility);
			tvSpeedLabel.setVisibility(progressVisibility);
			separator2.setVisibility(progressVisibility);
			tvCalorie.setVisibility(progressVisibility);
			tvCalorieLabel.setVisibility(progressVisibility);

			// The route overlay is hidden while the controls are shown and shown when they are
			// hidden.
			if (paused)
			{
				locationTracker.hideRouteOverlay();
			}
			else
			{
				locationTracker.showRouteOverlay();
			}
		}
		else if (noGpsView != null)
		{
			noGpsView.setVisibility(mapHideStatus);
			ivMapLocate.setVisibility(View.GONE);
			ivMapSatellite.setVisibility(View.GONE);

			tvDistance.setVisibility(progressVisibility);
			tvDistanceLabel.setVisibility(progressVisibility);
			separator1.setVisibility(progressVisibility);
			tvSpeed.setVisibility(progressVisibility);
			tvSpeedLabel.setVisibility(progressVisibility);
			separator2.setVisibility(progressVisibility);
		}
		separator3.setVisibility(mapHideStatus);

		tvTime.setVisibility(textVisibility);
		tvTimeLabel.setVisibility(textVisibility);

		tvTimeLeftValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
		tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataSize);
		tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataSize);
		tvCalorie.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataSize);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataSize);
		separator1.getLayoutParams().height = dataHeight;
		separator2.getLayoutParams().height = dataHeight;
		separator3.getLayoutParams().height = dataHeight;

		tvFakeTotalProgress.setVisibility(map ? View.GONE : View.INVISIBLE);

		if(ViewUtils.setVisibilityTagged(ivGpsSignal, View.VISIBLE, false))
		{
			ivGpsSignal.setVisibility(progressVisibility);
		}

		if(ViewUtils.setVisibilityTagged(tvGps, View.VISIBLE, false))
		{
			tvGps.setVisibility(progressVisibility);
		}

		tvTimeLeft.setVisibility(progressVisibility);
		ivSettings.setVisibility(progressVisibility);
		noMapGroup.setVisibility(progressVisibility);
		progressFrame.setVisibility(progressVisibility);

		if(ViewUtils.setVisibilityTagged(ivLock, View.VISIBLE, false))
		{
			ivLock.setVisibility(progressVisibility);
		}

		ivPause.setVisibility(progressVisibility);
		if(ViewUtils.setVisibilityTagged(ivMap, View.VISIBLE, false))
		{
			ivMap.setVisibility(progressVisibility);
		}

		if(ViewUtils.setVisibilityTagged(ivMapRipple, View.VISIBLE, false))
		{
			ivMapRipple.setVisibility(progressVisibility);
		}
		sendEvent(4101, map);
	}

	/**
	 * Saves the map camera into the same bundle that setWorkoutData later passes back for
	 * restoring.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (locationTracker != null)
		{
			MapViewStateHelper.saveMapView(locationTracker, savedInstanceState, -1);
		}
	}

	/**
	 * Registers for workout-info broadcasts while started. It redraws the visible route overlay
	 * directly when the map is ready; otherwise it asks the map's handler to draw.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Context context = getContext();
		if (broadcastReceiver != null && broadcastFilter != null && context != null)
		{
			LocalBroadcastManager.getInstance(context)
				.registerReceiver(broadcastReceiver, broadcastFilter);
		}

		if (locationTracker != null)
		{
			locationTracker.setShouldSkipDraw(false);
			LocationLiveTrackerView map = locationTracker;
			if (map.googleMap != null && map.lastLatLng != null && map.routeOverlay != null
				&& map.routeOverlay.getVisibility() == View.VISIBLE)
			{
				map.routeOverlay.invalidate();
			}
			else
			{
				map.handler.sendEmptyMessage(1);
			}

			map.handler.sendEmptyMessage(2);
			locationTracker.onStart();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Context context = getContext();
		if (broadcastReceiver != null && context != null)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
		}

		if (locationTracker != null)
		{
			// Drawing is skipped while stopped and turned back on in onStart().
			locationTracker.setShouldSkipDraw(true);
			locationTracker.onStop();
		}
	}

	/**
	 * The receiver is unregistered here as well as in onStop.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Each tap does its action and logs a sampled click event under the page name.
	 */
	@Override
	public void onClick(View view)
	{
		Context context = view.getContext();

		switch (view.getId())
		{
			case R.id.iv_pause:
			case R.id.iv_map_pause:
			{
				requestPause();
				SampledEventLogger.logEvent(context, "点击", getContentName(), "暂停", null);
				break;
			}
			case R.id.iv_lock:
			case R.id.iv_map_lock:
			{
				setPausedState(true, true);
				SampledEventLogger.logEvent(context, "点击", getContentName(), "Lock", null);
				break;
			}

			// Opens the map and stores mapMode. It records the tap persistently so later screens
			// skip the pulse, and stops the current pulse.
			case R.id.iv_map:
			{
				// mapMode is stored here and persisted in onPause().
				applyMapMode(true, true, true);
				mapOpened = true;
				WorkOutUtils.keyMapClicked(context, Boolean.TRUE);
				if(rippleDrawable != null)
				{
					rippleDrawable.stop();
				}
				SampledEventLogger.logEvent(context, "点击", getContentName(), "地图", null);
				break;
			}
			case R.id.iv_map_close:
			{
				applyMapMode(false, false, true);
				SampledEventLogger.logEvent(context, "点击", getContentName(), "关闭地图", null);
				break;
			}
			case R.id.iv_map_locate:
			{
				if (locationTracker != null)
				{
					locationTracker.enableCameraFollow();
				}
				SampledEventLogger.logEvent(context, "点击", getContentName(), "定位", null);
				break;
			}
			// Toggles between hybrid and normal map types; the button icon shows the type a tap
			// will switch to.
			case R.id.iv_map_satellite:
			{
				if (locationTracker != null)
				{
					satelliteMode = !satelliteMode;
					LocationLiveTrackerView map = this.locationTracker;
					map.mapType = satelliteMode
						? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
					if (map.googleMap != null)
					{
						map.googleMap.setMapType(map.mapType);
					}
					int drawable = satelliteMode ?
						R.drawable.ic_workout_map_normal : R.drawable.ic_workout_map_satellite;
					ivMapSatellite.setImageResource(drawable);
				}
				break;
			}
			case R.id.iv_nxt_workout:
			{
				skipWorkout(true);
				SampledEventLogger.logEvent(context, "点击", getContentName(), "下一训练", null);
				break;
			}
			case R.id.iv_pre_workout:
			{
				skipWorkout(false);
				SampledEventLogger.logEvent(context, "点击", getContentName(), "上一训练", null);
				break;
			}
			case R.id.iv_settings:
			{
				ContainerActivity.start(context, 2, Boolean.TRUE);
				SampledEventLogger.logEvent(context, "点击", getContentName(), "设置", null);
				break;
			}
			// Skipping the warm-up uses the same forward skip as the next-workout arrow.
			case R.id.tv_skip:
			{
				skipWorkout(true);
				SampledEventLogger.logEvent(context, "点击", getContentName(), "跳过Ready", null);
				break;
			}
		}
	}

	/**
	 * Lock and map flags are stored only while the workout is unfinished, so a finished workout
	 * does not leave them set for the next screen.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		Context context = getContext();
		if (context != null && workout != null && !workout.isFinished())
		{
			DateHelper.workoutScreenLocked(context, paused);
			DateHelper.keyMapShowing(context, mapMode);
		}

		if(locationTracker != null)
		{
			locationTracker.onPause();
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		if(locationTracker != null)
		{
			locationTracker.onLowMemory();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(locationTracker != null)
		{
			locationTracker.onResume();
		}

		updateWorkoutViews();
	}

	/**
	 * A visible map close button means the map is open, so back closes the map instead of leaving
	 * the screen.
	 */
	@Override
	public boolean handlesBack()
	{
		if (ivMapClose != null && ivMapClose.getVisibility() == View.VISIBLE)
		{
			applyMapMode(false, false, true);
			return true;
		}
		return super.handlesBack();
	}

	/**
	 * Destroys the map view and drops queued handler messages, so no delayed refresh or stub
	 * inflation runs after destruction.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(locationTracker != null)
		{
			locationTracker.onDestroy();
			locationTracker = null;
		}

		handler.removeCallbacksAndMessages(null);
	}

}
