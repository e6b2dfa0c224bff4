/*
 * Runs a workout as a foreground service, with a repeating MSG_COMMON_ACTION_CHECK_STATUS tick
 * that updateWorkoutState sends to one of four checkers. The checker is picked from the high bits
 * of session.mode, and each one speaks cues, vibrates, refreshes the ongoing notification and
 * decides whether ticking continues. Fixes arrive from both the fused provider
 * (WeakLocationCallback) and the platform GPS listener (this class). LocationHistory decides which
 * source reaches processLocation, which feeds the TrackRecorder singleton and derives the signal
 * level behind spoken GPS notices. Pauses are bit flags in pauseReason (call, no steps, external
 * broadcast) applied through togglePauseResume. During ticks the workout is snapshotted at most
 * every 5 s and stored on workThread, and log lines are buffered and flushed to CrashLogger.
 * setSession must run before ticks do anything; finishWorkout clears the session and stops the
 * service.
 */
package evveto.runningapp.runningtracker.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;

import unnamed.AbstractTimer;
import unnamed.SampledEventLogger;
import android.support.v4.content.ContextCompat;
import unnamed.DateHelper;
import unnamed.CrashLogger;
import unnamed.LocaleUtils;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationHistory;
import unnamed.PolylineUtils;
import unnamed.StepUtils;
import unnamed.ServiceBinder;
import unnamed.WeakHandler;
import unnamed.SessionTracker;
import unnamed.StepTracker;
import unnamed.TipProvider;
import unnamed.TimedCounter;
import unnamed.TtsManager;
import unnamed.WalkTimer;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRecord;
import unnamed.TrackRecorder;
import unnamed.WorkoutRepository;
import unnamed.RouteRecord;

public class WorkOutService extends Service implements LocationListener, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback
{
	static final String TAG="WorkOutService";
	/**
	 * Global actions matched in onBroadcastAction; the notify action adds PREF_PAUSE_NOTIFY_APP to
	 * pauseReason, and the bring-up action reopens WorkoutActivity.
	 */
	private static final String ACTION_BROADCAST_NOTIFY_WORKOUT = "evveto.runningapp.runningtracker" + ".ACTION_BROADCAST_NOTIFY_WORKOUT";
	private static final String ACTION_BROADCAST_BRING_UP_WORKOUT = "evveto.runningapp.runningtracker" + ".ACTION_BROADCAST_BRING_UP_WORKOUT";
	private static final String ACTION_BROADCAST_TEST_GPS = "evveto.runningapp.runningtracker" + ".ACTION_BROADCAST_TEST_GPS";
	private static final String LOCAL_BROADCAST_UPDATE_GPS_STATUS = "evveto.runningapp.runningtracker" + ".ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO";
	/**
	 * Sent as a global broadcast by the MSG_COMMON_SCREEN_OFF_CHECK case, which the step-check
	 * loop schedules while the screen is off.
	 */
	private static final String ACTION_BROADCAST_REQ_SCREEN_OFF_STEP = "evveto.runningapp.runningtracker" + ".ACTION_BROADCAST_REQ_SCREEN_OFF_STEP";
	/**
	 * Local broadcasts for in-app listeners: a location update when TrackRecorder reports a
	 * change, try-load-full when the session enters its last state, notify-workout after a pause,
	 * resume or mode change, and update-info after every tick.
	 */
	private static final String MSG_LOCAL_BROADCAST_LOCATION_UPDATE = "evveto.runningapp.runningtracker" + ".ACTION_LOCAL_BROADCAST_LOCATION_UPDATE";
	private static final String MSG_LOCAL_BROADCAST_TRY_LOAD_FULL = "evveto.runningapp.runningtracker" + ".ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL";
	private static final String MSG_LOCAL_BROADCAST_NOTIFY_WORKOUT = "evveto.runningapp.runningtracker" + ".ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT";
	private static final String MSG_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO = "evveto.runningapp.runningtracker" + ".ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO";

	/**
	 * What-codes handled in onMessage. Only MSG_COMMON_ACTION_STORE_HISTORY is posted to
	 * backgroundHandler, so the history save runs on workThread; all the others go through
	 * handler.
	 */
	private static final int MSG_COMMON_ACTION_CHECK_STATUS = 0;
	private static final int MSG_COMMON_START_CHECK_SPLIT = 1;
	private static final int MSG_COMMON_LOAD_SESSION_DATA = 2;
	private static final int MSG_COMMON_CHECK_LOCATION = 3;
	private static final int MSG_COMMON_FIX_GPS = 4;
	private static final int MSG_COMMON_CHECK_CALL_STATE = 5;
	private static final int MSG_COMMON_TICK_STEPS = 7;
	private static final int MSG_COMMON_SCREEN_OFF_CHECK = 8;
	private static final int MSG_COMMON_ANNOUNCE_ASYNC = 9;
	private static final int MSG_COMMON_ACTION_STORE_HISTORY = 50;
	private static final int MSG_COMMON_FLUSH_LOG = 100;
	private static final int MSG_COMMON_POST_LOG = 101;

	/**
	 * Id of the ongoing workout notification, replaced on every step tick; the reminder id is used
	 * only by the completion notification in finishWorkout.
	 */
	private static final int NOTIFICATION_ID_WORKOUT = 10;
	private static final int NOTIFICATION_ID_REMINDER = 12;

	// pause reason flags
	private static final int PREF_PAUSE_CALL = 2;
	/**
	 * Each pause reason is a single bit, so several can be held at once in pauseReason and cleared
	 * one by one with &= ~flag.
	 */
	private static final int PREF_PAUSE_WITHOUT_STEP = 4;
	private static final int PREF_PAUSE_NOTIFY_APP = 8;
	/**
	 * Upper bound for the bit scan in applyPauseFlags; since it equals 1 << 4, only bits 0 to 3
	 * are visited.
	 */
	private static final int PREF_PAUSE_FLAG_MAX = 16;

	/**
	 * Created lazily in requestGoogleLocation. locationCallback is compared by identity in
	 * WeakLocationCallback, so results for a callback that was nulled in onDestroy are ignored.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	private LocationCallback locationCallback;
	private LocationManager locationManager;
	/**
	 * Returned from onBind.
	 */
	ServiceBinder<WorkOutService> binder = null;
	/**
	 * Carries every message except the history save; WeakHandler delivers each message to
	 * onMessage.
	 */
	WeakHandler<WorkOutService> handler = null;
	HandlerThread workThread = null;
	/**
	 * Built on workThread's looper, so it can only be created after workThread.start() in
	 * onCreate.
	 */
	WeakHandler<WorkOutService> backgroundHandler = null;
	ActBroadCastReceiver<WorkOutService> broadcastReceiver = null;
	NotificationChannel notificationChannel = null;
	String channelId = "workout_notification";

	/**
	 * Most code paths dereference session only after a null check; finishWorkout sets it back to
	 * null, and a null session ends the tick loop.
	 */
	public StepTracker session = null; // main session
	private StepTracker pairedSession = null; // copy of the main session from the previous tick
	private SessionTracker intervalSession = null; // session to interval sound
	private WalkTimer countdownSession = null; // session to countdown check
	private TimedCounter timeSession = null; // session to time interval check
	/**
	 * Record being run. Its summary is refreshed from TrackRecorder on every snapshot and again
	 * when the workout is finished.
	 */
	private WorkoutRecord currentWorkout = null;
	private NotificationManager notificationManager = null;
	private AudioManager audioManager = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Newline-separated log lines waiting for flushLog; appendLog arranges a flush within 5 s, and
	 * onDestroy flushes whatever is left.
	 */
	private StringBuilder logBuffer = new StringBuilder(4096);
	/**
	 * The -1 starting values never equal real settings, so the first refreshUnitSettings call
	 * always treats them as changed and computes the interval counters.
	 */
	private int timeIntervalMinutes = -1;
	private int distanceInterval = -1;
	private int unitType = -1;
	/**
	 * Meters per distance unit for spoken distance intervals: 1000 for kilometers, 1609.347 for
	 * miles, set in refreshUnitSettings.
	 */
	private float unitMeters = 1000;
	private boolean playServicesAvailable = false;
	/**
	 * Ensures finishWorkout calls stopSelf only once, even if it is reached again before the
	 * service is destroyed.
	 */
	boolean stopping = false;
	/**
	 * Set once a location request is issued, so repeated checkLocationUpdates calls don't register
	 * duplicate listeners; cleared when updates are removed.
	 */
	boolean googleLocationActive = false;
	boolean gpsLocationActive = false;
	/**
	 * -1 means the provider is disabled or updates were removed, 0 means no usable fix, and 1 to 3
	 * come from fix accuracy in processLocation.
	 */
	public int signalLevel = -1;
	/**
	 * Level last acted on by updateGpsNotice, used to detect lost and regained transitions;
	 * setSignalLevel writes it directly, so forced levels produce no transition.
	 */
	private int lastSpokenSignal = -1;
	/**
	 * Throttle times for the spoken lost and regained notices, each limited to one per 60 s.
	 * signalLostTime starts the 10 s grace period after the first good fix.
	 */
	private long lastSignalNoticeTime = 0;
	private long lastGpsNoticeTime = 0;
	private long signalLostTime = 0;
	/**
	 * Set when a request starts with level 0, so the next good fix starts the grace period instead
	 * of announcing a regained signal.
	 */
	private boolean lostPending = false;
	/**
	 * How many time and distance intervals have already been announced; refreshUnitSettings
	 * recomputes them whenever the settings change.
	 */
	int timeIntervalsDone = 0;
	int distanceIntervalsDone = 0;
	long lastAnnounceTime = 0;
	/**
	 * elapsedRealtime of the last snapshot; starting at 0 makes the first tick snapshot right
	 * away.
	 */
	private long lastSnapshotTime = 0;
	private Vibrator vibrator = null;
	private String[] phaseNames = null;

	/**
	 * True only while a call caused the pause and the first call-state poll has not yet run; that
	 * poll uses it to stop speech once.
	 */
	private boolean inCall = false;
	/**
	 * OR of the PREF_PAUSE_* flags currently holding the workout paused. Resuming through
	 * updatePauseResume clears all of them.
	 */
	private int pauseReason = 0;

	/**
	 * Kept up to date from the screen on and off broadcasts; read by the step-check loop.
	 */
	boolean screenOff = false;
	private SoundPool soundPool = null;
	/**
	 * Playback volume for the whistle, recomputed before each play as current music volume divided
	 * by its maximum. soundId stays 0 until the first load completes.
	 */
	float soundVolume = 0.7f;
	int soundId = 0;
	/**
	 * Delay before the next tick; each checker sets it, from 1000 ms for step mode down to a
	 * fraction of a second for the countdown.
	 */
	private int nextTickDelay = 1000;
	/**
	 * Last session snapshot, used by the history save when session has already been cleared.
	 */
	long[] lastStats = null;
	/**
	 * Audio mode seen by the previous call-state poll, used to log only when the mode changes.
	 */
	private int lastCallMode = 0;
	/**
	 * Step counter baseline for auto-pause. lastStepCount is the count already acted on, so a
	 * stall pauses only once.
	 */
	int stepCount = 0;
	boolean stepCheckScheduled = false;
	int lastStepCount = 0;

	/**
	 * Without fine location permission it returns early. If no fix is passed it falls back to the
	 * last known GPS fix, then the network fix, and gives the result to TrackRecorder even if it
	 * is still null. Only a non-null fix triggers the local location broadcast.
	 */
	public static void updateLastLocation(Context context, LocationManager locationManager,
										  Location location) {
		try {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				return;
			}
			if (locationManager != null) {
				if (location == null)
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null)
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			TrackRecorder.getInstance().updateLatest(location);
			if (location != null) LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MSG_LOCAL_BROADCAST_LOCATION_UPDATE));
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fixes count toward splits only while a session is initialized and not paused. A positive
	 * code from TrackRecorder.onLocation restarts the 3 s MSG_COMMON_CHECK_LOCATION timer; any
	 * other code only arms it when none is pending, so a check always follows within 3 s.
	 */
	private void processLocation(Location loc) {
		Locale locale = Locale.getDefault();
		StringBuilder logLine =  WorkOutUtils.debugLogBuilder(String.format(locale, "service %s: (%f, %f, %.0f, %.0f, %.2f)",
				loc.getProvider(), WorkOutUtils.percentFraction(loc.getLatitude()), WorkOutUtils.percentFraction(loc.getLongitude()),
				loc.getAccuracy(), loc.getAltitude(), loc.getSpeed()));
		boolean doSplit = session != null && session.isInitialized() && !session.isPaused();
		int code = TrackRecorder.getInstance().onLocation(loc, doSplit, logLine);
		if (code > 0) {
			handler.removeMessages(MSG_COMMON_CHECK_LOCATION);
			handler.sendEmptyMessageDelayed(MSG_COMMON_CHECK_LOCATION, 3000);
		} else if (!handler.hasMessages(MSG_COMMON_CHECK_LOCATION)) {
			handler.sendEmptyMessageDelayed(MSG_COMMON_CHECK_LOCATION, 3000);
		}
		appendLog(logLine.toString());

		// Signal level comes only from fixes that carry altitude: accuracy up to 30 m gives 3,
		// under 100 m gives 2, else 1. For example, 45 m gives level 2.
		if (loc.hasAltitude()) {
			float accu = loc.getAccuracy();
			if (accu <= 30) {
				onSignalChanged(3);
			} else if (accu < 100) {
				onSignalChanged(2);
			} else {
				onSignalChanged(1);
			}
		}
	}

	/**
	 * Hands the line to handler so that onMessage appends it. The history save on workThread
	 * reports through here instead of calling appendLog itself.
	 */
	private void postLog(String log) {
		handler.obtainMessage(MSG_COMMON_POST_LOG, log).sendToTarget();
	}

	// @param clear: true to remove all pending messages before append this
	private void announce(String text, boolean clear, boolean noVoice) {
		if (clear) handler.removeMessages(MSG_COMMON_ANNOUNCE_ASYNC);
		Message msg = Message.obtain();
		msg.what = MSG_COMMON_ANNOUNCE_ASYNC;
		msg.arg1 = clear ? 1 : 0;
		msg.arg2 = noVoice ? 1 : 0;
		msg.obj = text;
		handler.sendMessageDelayed(msg, 10);
	}

	/**
	 * A negative state adds nothing. Otherwise sp1 is added to that state's altitude split
	 * (updateSplit returns the new defaultValue), and calcSpeed(t, weight) is added to its time
	 * split.
	 */
	private static void addSegmentStats(TrackRecorder cache, int state, float sp1, float t, float weight) {
		if (state >= 0) {
			float dis = cache.getAltitudeSplit(state) + sp1;
			cache.defaultValue = TrackRecorder.updateSplit(cache.altitudeSplits, state, cache.defaultValue, dis);

			dis = cache.getTimeSplit(state);
			float burnRate = WorkOutUtils.calcSpeed((long) t, weight);
			cache.addTimeSplit(state, dis + burnRate);
		}
	}

	/**
	 * Returns at once unless the session is initialized. The loop visits flags other than reason
	 * itself. While paused it re-arms the monitor for each other reason (call-state poll, step
	 * check) so a resume condition can still be seen. While running after a change, it cancels
	 * those monitors.
	 */
	private void applyPauseFlags(boolean changed, int reason) {
		if (session == null || !session.isInitialized()) {
			return;
		}
		boolean paused = session.isPaused();
		int otherFlags = ~reason;

		for (int bit = 0; bit < 31; bit++) {
			int flag = 1 << bit;
			if (flag >= PREF_PAUSE_FLAG_MAX) return;
			if ((flag & otherFlags) != 0) {
				if (paused) {
					if (flag == PREF_PAUSE_CALL) {
						checkPhoneCallState();
					} else if (flag == PREF_PAUSE_WITHOUT_STEP) {
						scheduleStepCheck();
					}
				} else if (changed) {
					if (flag == PREF_PAUSE_CALL) {
						handler.removeMessages(MSG_COMMON_CHECK_CALL_STATE);
					} else if (flag == PREF_PAUSE_WITHOUT_STEP && stepCheckScheduled) {
						handler.removeMessages(MSG_COMMON_TICK_STEPS);
						handler.removeMessages(MSG_COMMON_TICK_STEPS, Integer.valueOf(6000));
						stepCheckScheduled = false;
					}
				}
			}
		}
	}

	/**
	 * Default-mode tick. It advances session, compares it with pairedSession (last tick's copy) to
	 * spot state changes and threshold crossings, credits segment stats, refreshes the
	 * notification and picks one spoken announcement. It finishes the workout when no steps
	 * remain, and returns false when the session is paused.
	 */
	private boolean updateStepNotification(long elapsed, boolean ended) {
		if (pairedSession == null) {
			pairedSession = session.copy();
		}
		int state = session.updateState(elapsed);
		int pairedState = pairedSession.getState();
		// While pairedSession is still a fresh copy its state counts as one lower, so if the state
		// has not moved the first tick after copying sees a change and announces the current
		// phase.
		int previousState = pairedSession.isCopy() ? pairedState - 1 : pairedState;

		int remaining = session.getRemainingSeconds();
		int duration = session.getElapsedSeconds();
		float progress;
		// Progress is elapsed / (elapsed + remaining); with both zero or less it is 0, which
		// avoids dividing by zero. For example, 300 s elapsed and 900 s remaining gives 0.25.
		if (remaining <= 0 && duration <= 0) {
			progress = 0.0F;
		} else {
			progress = (1.0F * duration) / (duration + remaining);
		}
		int speed = session.getSegmentValue(state, false);
		String remainingText = "- " + WorkOutUtils.formatDuration(remaining);
		// Total distance in meters becomes km. A non-zero unit type converts it to miles
		// (×0.62137) and divides weight by 2.2046, the pounds-to-kilograms factor. For example,
		// 5000 m becomes 5.0 km, or about 3.11 miles.
		float distance = TrackRecorder.getInstance().getDistanceSplit(-1) / 1000.0F;
		int unit = StepUtils.getUnitType(this);
		float weight = StepUtils.getWeight(this);
		int unitLabelId;
		if (unit != 0) {
			distance = distance * 0.62137F; // miles
			weight = weight / 2.2046F;
			unitLabelId = R.string.unit_miles;
		} else {
			unitLabelId = R.string.unit_km;
		}
		String unitLabel = getString(unitLabelId);
		StepTracker current = session;
		StepTracker recorded = pairedSession;

		// A 2-element diff is one distance and time delta for the current segment. A 4-element
		// diff holds two distance values then two times, credited separately; both calls pass
		// current.getState(), the second reading its segment value from recorded. Other lengths
		// add nothing.
		float[] points = current.getDiff(recorded);
		TrackRecorder wc = TrackRecorder.getInstance();
		if (points.length == 2) {
			addSegmentStats(wc, current.getSegmentValue(current.getState(), true), points[0], points[1], weight);
		} else if (points.length == 4) {
			addSegmentStats(wc, current.getSegmentValue(current.getState(), true), points[0], points[2], weight);
			addSegmentStats(wc, recorded.getSegmentValue(current.getState(), true), points[1], points[3], weight);
		}

		String formatted = WorkOutUtils.formatDistance(distance);

		// Run every tick; the returned channel is stored so later calls can reuse it.
		notificationChannel = WorkOutUtils.ensureStepNotifyChannel(this, notificationChannel, channelId);

		if (phaseNames == null) {
			phaseNames = new String[]{getString(R.string.warm_up), getString(R.string.walk_normal), getString(R.string.run_slow), getString(R.string.run_normal), getString(R.string.sprint), getString(R.string.cool_down)};
		}

		// An out-of-range phase value falls back to the last name; for example, 7 with six names
		// shows the sixth.
		String stepText;
		if (speed >= 0 && speed < phaseNames.length) {
			stepText = phaseNames[speed];
		} else {
			stepText = phaseNames[phaseNames.length - 1];
		}
		Notification notification = WorkOutUtils.buildOngoingNotification(this, channelId, stepText, remainingText, formatted, unitLabel, progress);
		// startForeground runs on every tick with the same id, which keeps the service in the
		// foreground and replaces the notification content.
		startForeground(NOTIFICATION_ID_WORKOUT, notification);
		if (notificationManager != null) notificationManager.notify(NOTIFICATION_ID_WORKOUT, notification);

		// On a state change the phone vibrates for 500 ms, using VibrationEffect on API 26 and
		// above. Then the tip for the old-to-new phase is spoken unless the new phase value is 0.
		if (state != previousState) {
			if (vibrator == null) {
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			}
			if (vibrator != null) {
				if (Build.VERSION.SDK_INT >= 26) {
					vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					vibrator.vibrate(500);
				}
			}

			int oldValue = session.getSegmentValue(previousState, false);
			int newValue = session.getSegmentValue(state, false);
			int nextDur = session.getSegmentDuration(state);
			String tip = TipProvider.getTip(this, oldValue, newValue);
			if (newValue != 0) {
				// If setLocked(null) returns true, the lock is cleared and the tip is spoken
				// unformatted. Otherwise phase 4 gets the next segment's duration in seconds, and
				// other phases use the tip 18 template with whole minutes (180 s gives "3").
				if (session.setLocked((Boolean) null)) {
					session.setLocked(Boolean.FALSE);
				} else {
					String withMinutes = String.format(Locale.getDefault(), TipProvider.getTip(this, -1, 18),
							tip, String.valueOf(nextDur / 60));
					if (newValue == 4) {
						tip = String.format(Locale.getDefault(), tip, String.valueOf(nextDur));
					} else {
						tip = withMinutes;
					}
				}
				StringBuilder speakLog = WorkOutUtils.debugLogBuilder("");
				// The first state (0) passes false to speak, and later states pass true.
				if (state > 0) {
					WorkOutUtils.speak(this, tip, true, speakLog);
				} else {
					WorkOutUtils.speak(this, tip, false, speakLog);
				}
				appendLog(speakLog.toString());
			}
		}

		// Broadcast once, on the tick where the state first becomes maxState - 1.
		if (previousState != state && state == session.maxState - 1) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
					MSG_LOCAL_BROADCAST_TRY_LOAD_FULL));
		}

		StepTracker core = session;
		StepTracker side = pairedSession;
		int remainingDist = core.getRemainingSteps();
		int remainingTime = core.getRemainingSeconds();
		int pauseTimeSec = core.getPauseSeconds();
		int twoRemainingDist = side.getRemainingSteps();
		int twoRemainingTime = side.getRemainingSeconds();
		refreshUnitSettings();
		TrackRecorder holder = TrackRecorder.getInstance();
		int halfway = core.totalLength / 2;
		boolean lastButOne = core.getState() == core.maxState - 2;
		// 4 announces the workout summary
		int announceType = 4;
		if (remainingDist <= halfway && twoRemainingDist > halfway) {
			announceType = remainingTime > 15 ? 1 : 0;
		} else if (lastButOne && remainingTime <= 40 && twoRemainingTime > 40) {
			announceType = 2;
		} else if (remainingDist <= 0 && twoRemainingDist > 0) {
			announceType = 3;
		} else if (timeIntervalMinutes <= 0 || pauseTimeSec < ((timeIntervalsDone + 1) * 60 * timeIntervalMinutes)) {
			if (distanceInterval > 0 &&
					holder.getDistanceSplit(-1) >= (distanceIntervalsDone + 1) * unitMeters * distanceInterval) {
				// An interval is used up only when nothing is being spoken and more than 15 s
				// remain; otherwise the counter stays put and the next tick tries again. The
				// summary (4) is then skipped if one was spoken within the window.
				if (!TtsManager.isSpeaking() && remainingTime > 15) {
					float totalDis = holder.getDistanceSplit(-1);
					// Recomputed from the total rather than incremented, so skipped intervals
					// don't queue up; for example, 4100 m with 2 km intervals gives 2.
					distanceIntervalsDone = (int) (totalDis / (unitMeters * distanceInterval));
					if (isWithinAnnounceWindow()) announceType = 0;
				} else {
					announceType = 0;
				}
			} else if (remainingTime <= 5 && remainingTime > 0 && remainingTime != twoRemainingTime) {
				announceType = 5;
			} else {
				announceType = 0;
			}
		} else {
			if (!TtsManager.isSpeaking() && remainingTime > 15) {
				// For example, 930 s with 5-min intervals sets timeIntervalsDone to 3.
				timeIntervalsDone = pauseTimeSec / (timeIntervalMinutes * 60);
				if (isWithinAnnounceWindow()) announceType = 0;
			} else {
				announceType = 0;
			}
		}

		// Type 0 speaks nothing, though the empty log line still goes through appendLog.
		announceSignalLevel(announceType);
		// Copied only after every comparison above, so next tick compares against this tick's
		// values; copying earlier would hide every crossing.
		pairedSession.copyFrom(session);
		boolean keepTicking = true;
		// While running, the step check is armed once the global step count passes the baseline;
		// while paused, this checker stops the tick loop.
		if (!session.isPaused()) {
			if (stepCount < StepUtils.steps) scheduleStepCheck();
		} else {
			keepTicking = false;
		}

		// Finishes when no steps remain, unless the session loops; a call from a stop request
		// (ended) finishes even a looping session.
		if (session.getRemainingSteps() <= 0 && (!session.loop || ended)) {
			finishWorkout(false);
		}
		nextTickDelay = 1000;
		return keepTicking;
	}

	/**
	 * Rest-timer countdown. A second is spoken when the rounded remaining seconds differ from the
	 * last spoken value, are below 4 and not 0, and the remainder is under 200 ms. For example,
	 * 2950 ms rounds to 3 with remainder -50, so "3" is spoken.
	 */
	private boolean checkCountdown(WalkTimer timer, long accumulated) {
		if (countdownSession == null) {
			countdownSession = timer.duplicate();
		}
		int savedSeconds = Math.round(countdownSession.getRemainingTime() * 0.001F);
		int previousSeconds = countdownSession.isCopy() ? savedSeconds + 1 : savedSeconds;
		timer.updateState(accumulated);
		int remainingMs = (int) timer.getRemainingTime();
		int seconds = Math.round(remainingMs * 0.001F);
		int remainder = remainingMs - seconds * 1000;
		if (previousSeconds != seconds && seconds != 0 && remainder < 200 && seconds < 4) {
			String countdown = String.valueOf(seconds);
			StringBuilder announceLog = WorkOutUtils.debugLogBuilder("");
			WorkOutUtils.speakAndNotify(this, countdown, true, seconds > 0, announceLog);
			appendLog(announceLog.toString());
			// Updated only after speaking, so previousSeconds always refers to the last number
			// actually spoken.
			countdownSession.copyFrom(timer);
		}
		// The next tick is aimed at the next whole second. A remainder of 120 waits 120 ms, and
		// -50 waits 950 ms; Math.round keeps the remainder in [-500, 500), so the 500 default is
		// not used for finite times.
		nextTickDelay = 500;
		if (remainder > 0) {
			nextTickDelay = remainder;
		} else if (remainder > -1000) {
			nextTickDelay = remainder + 1000;
		}
		boolean running = !timer.isFinished();
		// When the countdown ends, a locked, initialized and paused session is resumed; otherwise
		// the session is reset to the current time. Location updates are then re-evaluated for the
		// new mode.
		if (!running) {
			if (session.setLocked((Boolean) null) && session.isInitialized() && session.isPaused()) {
				session.resume();
			} else {
				session.resetTo(accumulated);
			}
			checkLocationUpdates();
		}
		return timer.isPaused() ? false : running;
	}

	/**
	 * Run-timer tick. Speaks the tip 19 summary when the timer enters state 0; a fresh copy counts
	 * one state lower, so entering at 0 also triggers it. Ticks every 1000 ms and returns false
	 * while paused or once finished.
	 */
	private boolean checkTimeAnnounce(TimedCounter timer, long elapsed) {
		if (timeSession == null) timeSession = timer.copy();
		int savedState = timeSession.getState();
		savedState = timeSession.isCopy() ? (savedState - 1) : savedState;
		int currentState = timer.updateState(elapsed);
		if (savedState != currentState && currentState == 0) {
			String summary = TipProvider.getTip(this, -1, 19);
			announce(summary, true, false);
		}
		nextTickDelay = 1000;
		boolean running = !timer.isFinished();
		timeSession.copyFrom(timer);
		if (!running) session.getRestTimer(elapsed);
		return timer.isPaused() ? false : running;
	}

	/**
	 * Walk-timer interval tick. Entering state 0 speaks the start tip, odd states play the
	 * whistle, and other even states speak a status. Within a state, cues fire as elapsed time
	 * crosses 1.5 s, 3 s or 8.5 s, and the last five seconds are counted aloud. It ends once
	 * remaining time reaches 0.
	 */
	private boolean checkIntervalSound(SessionTracker intervalTracker, long elapsed) {
		if (intervalSession == null) {
			intervalSession = intervalTracker.duplicate();
		}
		int previous = intervalSession.getState();
		if (intervalSession.isCopy()) {
			previous = previous - 1;
		}
		int fraction = intervalTracker.updateState(elapsed);
		long updatedElapsed = intervalTracker.elapsedInSegment;
		long prevElapsed = intervalSession.elapsedInSegment;
		long remainingMs = intervalTracker.remainingTime();
		boolean active = true;
		if (remainingMs > 0L) {
			if (previous != fraction) {
				if (fraction == 0) {
					String startTip = TipProvider.getTip(this, -1, 0);
					// Within the first 3 s of the segment, the start tip is wrapped in the tip 18
					// template with "4".
					announce(updatedElapsed < 3000L ? String.format(Locale.getDefault(),
							TipProvider.getTip(this, -1, 18), startTip, "4") : startTip, true, false);
				} else if (fraction % 2 == 1) {
					TtsManager.getInstance();
					// Speech is stopped before the whistle plays; the volume follows the music
					// stream, for example 10 of 15 gives 0.667.
					TtsManager.stopSpeech(this);
					AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					if (audioManager != null) {
						soundVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
								/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					}
					if (soundPool == null) {
						if (Build.VERSION.SDK_INT >= 21) {
							AudioAttributes attributes = new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_MEDIA)
									.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
									.build();
							soundPool = new SoundPool.Builder()
									.setMaxStreams(7)
									.setAudioAttributes(attributes)
									.build();
						} else {
							// Legacy constructor before API 21: 7 streams, stream type 3
							// (AudioManager.STREAM_MUSIC), default quality.
							soundPool = new SoundPool(7, 3, 0);
						}
					}
					if (soundId == 0) {
						// The first play happens in the load callback, because SoundPool can only
						// play a sample after loading completes; storing sampleId lets later odd
						// states play directly.
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								soundId = sampleId;
								int streamId = soundPool.play(sampleId, soundVolume, soundVolume,
										1, 0, 1.0F);
								Log.d("ResultActivity", "sound play return " + streamId);
							}
						});
						soundPool.load(this, R.raw.td_whistle, 1);
					} else {
						int streamId = soundPool.play(soundId, soundVolume, soundVolume, 1, 0,
								1.0F);
						Log.d("ResultActivity", "sound play again return " + streamId);
					}
				} else {
					String activeTip = WorkOutUtils.buildSpokenStatus(this, fraction,
							intervalTracker.currentHint);
					announce(activeTip, true, false);
				}
			} else {
				if (fraction == 0) {
					if (updatedElapsed > 3000L && prevElapsed < 3000L) {
						String startTip = WorkOutUtils.buildSpokenStatus(this, fraction, intervalTracker.currentHint);
						announce(startTip, false, false);
					}
				} else if (fraction % 2 == 1) {
					if (updatedElapsed > 1500L && prevElapsed < 1500L) {
						String activeTip = WorkOutUtils.buildSpokenStatus(this, fraction, intervalTracker.currentHint);
						announce(activeTip, true, false);
					} else if (updatedElapsed > 8500L && prevElapsed < 8500L) {
						String hint = intervalTracker.pickTip();
						announce(hint, false, false);
					}
				}
				int countdownSec;
				int prevCountdownSec;
				// Odd states count down secondsLeft; even states use the fraction field truncated
				// to int. Values 1 to 5 are announced without voice and clear queued speech.
				if (fraction % 2 == 1) {
					countdownSec = intervalTracker.secondsLeft;
					prevCountdownSec = intervalSession.secondsLeft;
				} else {
					countdownSec = (int) intervalTracker.fraction;
					prevCountdownSec = (int) intervalSession.fraction;
				}
				if (countdownSec != prevCountdownSec) {
					switch (countdownSec) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							announce(String.valueOf(countdownSec), true, true);
							break;
						default:
							break;
					}
				}
			}
		} else {
			active = false;
		}
		// msToNextSecond lines the next tick up with the tracker's next second boundary.
		nextTickDelay = intervalTracker.msToNextSecond;
		intervalSession.copyFrom(intervalTracker);
		// Once the segment time is used up, session.getRunTimer is called with the current time
		// before this checker reports inactive.
		if (!active) {
			session.getRunTimer(elapsed);
		}
		return intervalTracker.isPaused() ? false : active;
	}

	// region lifecycle

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// Counter update and locale are applied before super.onCreate, so resources read during
		// creation use the chosen locale.
		SampledEventLogger.updateForegroundCount(false, true);
		LocaleUtils.applyLocale(this);
		super.onCreate();
		GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
		int code = checker.isGooglePlayServicesAvailable(this);
		// 0 is ConnectionResult.SUCCESS; without Play services only the platform GPS provider is
		// requested.
		if (code == 0) {
			playServicesAvailable = true;
		}
		// handler has to exist before cancelStepCheck below, which removes its messages.
		binder = new ServiceBinder<>(this);
		handler = new WeakHandler<>(this);
		broadcastReceiver = new ActBroadCastReceiver<>(this);
		workThread = new HandlerThread("bg-thread", Process.THREAD_PRIORITY_BACKGROUND);
		workThread.start();
		IntentFilter filter = new IntentFilter(ACTION_BROADCAST_NOTIFY_WORKOUT);
		filter.addAction(ACTION_BROADCAST_BRING_UP_WORKOUT);
		// Volume changes are mirrored onto the music stream, and provider changes trigger a new
		// location check.
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(broadcastReceiver, filter);
		initSystemServices();
		cancelStepCheck();
		// Created after the thread has started, since getLooper needs a running HandlerThread.
		backgroundHandler = new WeakHandler<>(this, workThread.getLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the wake lock, removes the foreground notification and flushes logs before the
		// handlers are cleared, so no later tick can recreate state.
		setWakeLockHeld(false);
		stopForeground(true);
		flushLog();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Clearing both queues stops the tick loop and drops any pending history save before the
		// worker thread quits.
		handler.removeCallbacksAndMessages((Object) null);
		backgroundHandler.removeCallbacksAndMessages((Object) null);
		if (Build.VERSION.SDK_INT >= 18) {
			workThread.quitSafely();
		} else {
			workThread.quit();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		// locationCallback is nulled so a WeakLocationCallback result arriving late fails the
		// identity check.
		if (fusedLocationClient != null && locationCallback != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
			locationCallback = null;
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		SampledEventLogger.updateForegroundCount(false, false);
		cancelStepCheck();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		setWakeLockHeld(true);
		if (intent == null) {
			handler.sendEmptyMessage(MSG_COMMON_LOAD_SESSION_DATA);
			appendLog(WorkOutUtils.debugLogBuilder("service restart from system").toString());
		}
		return START_STICKY;
	}

	// endregion

	// region handler callbacks

	@Override
	public final void onMessage(Message msg) {
		switch (msg.what) {
			case MSG_COMMON_ACTION_CHECK_STATUS:
				updateWorkoutState(false);
				break;
			case MSG_COMMON_START_CHECK_SPLIT:
				updateGpsNotice(signalLevel);
				break;
			case MSG_COMMON_LOAD_SESSION_DATA: {
				StringBuilder debugLine = WorkOutUtils.debugLogBuilder("");
				debugLine.append("service load data:");
				// data[0] identifies the stored workout, and data[0..3] restore the tracker. The
				// year's plan is searched for the entry with the same week and day, and only the
				// first match is used. Its copy takes the stored start time and summary,
				// TrackRecorder is rebuilt from the summary, and setSession starts ticking.
				long[] data = DateHelper.loadWorkoutSession(this);
				debugLine.append(Arrays.toString(data));
				if (data != null) {
					WorkoutRecord workout = WorkoutRepository.findWorkout(this, data[0]);
					if (workout != null) {
						debugLine.append(", found workout");
						SessionTracker tracker = new SessionTracker(WorkOutUtils.loadExercises(this));
						for (WorkoutRecord w : WorkOutUtils.loadWorkouts(this, workout.year)) {
							if (w.week == workout.week && w.dayOfWeek == workout.dayOfWeek) {
								WorkoutRecord w1 = w.copy();
								w1.startTime = workout.startTime;
								w1.summary = workout.summary;
								StepTracker tracker1 = StepTracker.create(data[0], data[1], data[2],
										data[3], w1, tracker);
								tracker1.loop = WorkOutUtils.keepTrackDone((Context) this, (Boolean) null);
								TrackRecorder.fromState(w1.summary);
								tracker1.resume();
								setSession(w1, tracker1);
								debugLine.append(", found session");
								break;
							}
						}
					}
				}
				appendLog(debugLine.toString());
				break;
			}
			// Runs 3 s after fix activity. With no fix history, autoSplit is turned off. Otherwise
			// the fixes are scanned from the head up to the entry equal to lastFix (same latitude,
			// longitude and time), counting the newer ones and keeping the smallest accuracy
			// value.
			case MSG_COMMON_CHECK_LOCATION: {
				StringBuilder checkDebug = WorkOutUtils.debugLogBuilder("checkLocation");
				TrackRecorder holder = TrackRecorder.getInstance();
				if (holder.lastFix == null || holder.recentFixes.size() == 0) {
					holder.autoSplit = false;
				} else {
					holder.autoSplit = true;
					Location best = holder.recentFixes.peek();
					// number of fixes received after the last used one
					int newerCount = 0;
					for (Location fix : holder.recentFixes) {
						if (fix.getLatitude() == holder.lastFix.getLatitude() &&
								fix.getLongitude() == holder.lastFix.getLongitude() &&
								fix.getTime() == holder.lastFix.getTime()) {
							break;
						}
						newerCount ++;
						if (best.getAccuracy() > fix.getAccuracy()) {
							best = fix;
						}
					}
					// A newer best fix gives a speed over the time since lastFix and becomes
					// lastFix. Otherwise speed gets ±0.5% jitter (3.0 gives 2.985 to 3.015), and
					// after more than 3 such rounds speed is taken from the fix and the history is
					// cleared.
					if (best.getLatitude() != holder.lastFix.getLatitude() ||
							best.getLongitude() != holder.lastFix.getLongitude() ||
							best.getTime() != holder.lastFix.getTime()) {
						long interval = best.getTime() - holder.lastFix.getTime();
						Location best2 = new Location(best);
						holder.computeSpeed(best2, interval, checkDebug);
						holder.maxSpeed = best2.getSpeed();
						holder.lastFix = best;
						checkDebug.append(", ").append(newerCount).append(" as last, dummy speed ").append(holder.maxSpeed);
					} else {
						Random rand = new Random();
						holder.maxSpeed = holder.speed + holder.speed * 0.01F * (rand.nextFloat() - 0.5F);
						holder.splitIndex = holder.splitIndex + 1;
						checkDebug.append(",random ").append(holder.splitIndex).append(", dummy speed ").append(holder.maxSpeed);
						if (holder.splitIndex > 3) {
							holder.speed = best.getSpeed();
							holder.recentFixes.clear();
						}
					}
				}
				appendLog(checkDebug.toString());
				break;
			}
			case MSG_COMMON_FIX_GPS:
				checkLocationUpdates();
				break;
			case MSG_COMMON_CHECK_CALL_STATE: {
				// While a call holds the pause, this polls every 500 ms. The first poll after the
				// pause stops any ongoing speech, and inCall is then cleared so that happens only
				// once.
				boolean changed = checkPhoneCallState();
				if ((pauseReason & PREF_PAUSE_CALL) != 0) {
					if (inCall && TtsManager.isSpeaking()) {
						TtsManager.getInstance();
						TtsManager.stopSpeech(this);
					}
					inCall = false;
					handler.sendEmptyMessageDelayed(MSG_COMMON_CHECK_CALL_STATE, 500);
				}
				applyPauseFlags(changed, PREF_PAUSE_CALL);
				break;
			}
			// Auto-pause loop, rerun every 3 s while enabled with an initialized session. If the
			// count has not moved and has not been acted on, the no-step flag is set and the
			// workout paused. If it rose, the flag is cleared and a resume is tried, which happens
			// only when no other reason remains.
			case MSG_COMMON_TICK_STEPS: {
				boolean changed = false;
				if (WorkOutUtils.isAutoPause(this) && session != null && session.isInitialized()) {
					// Screen-off request is debounced: each step tick pushes it 2 s further out.
					if (screenOff) {
						handler.removeMessages(MSG_COMMON_SCREEN_OFF_CHECK);
						handler.sendEmptyMessageDelayed(MSG_COMMON_SCREEN_OFF_CHECK, 2000);
					}
					handler.sendEmptyMessageDelayed(MSG_COMMON_TICK_STEPS, 3000);
					if (stepCount == StepUtils.steps) {
						if (stepCount != lastStepCount) {
							pauseReason |= PREF_PAUSE_WITHOUT_STEP;
							if (!session.isPaused()) {
								appendLog("switch when no step");
								togglePauseResume();
								changed = true;
							}
							// Recording the stalled count means, for example, that a count stuck
							// at 120 pauses once and not on every tick.
							lastStepCount = StepUtils.steps;
						}
					} else if (stepCount < StepUtils.steps) {
						pauseReason &= ~PREF_PAUSE_WITHOUT_STEP;
						if (session.isPaused()) {
							appendLog("switch when new step");
							togglePauseResume();
							changed = true;
						}
					}
					stepCount = StepUtils.steps;

				} else {
					// The loop ends here: no reschedule, and the flag lets scheduleStepCheck start
					// it again later.
					stepCheckScheduled = false;
				}
				applyPauseFlags(changed, PREF_PAUSE_WITHOUT_STEP);
				break;
			}
			case MSG_COMMON_SCREEN_OFF_CHECK:
				sendBroadcast(new Intent(ACTION_BROADCAST_REQ_SCREEN_OFF_STEP));
				break;
			case MSG_COMMON_POST_LOG:
				if (msg.obj instanceof String) appendLog((String) msg.obj);
				break;
			case MSG_COMMON_ANNOUNCE_ASYNC: {
				Object obj = msg.obj;
				int flag1 = msg.arg1;
				int flag2 = msg.arg2;
				if (obj instanceof String) {
					String text = (String) obj;
					StringBuilder speakLog = WorkOutUtils.debugLogBuilder("");
					WorkOutUtils.speakAndNotify(this, text, flag1 == 1, flag2 == 1, speakLog);
					appendLog(speakLog.toString());
				}
				break;
			}
			// Runs on workThread. The log uses the live session snapshot, else lastStats, else
			// four zeros, plus the save time in ms; it is posted back through postLog.
			case MSG_COMMON_ACTION_STORE_HISTORY:
				if (msg.obj instanceof WorkoutRecord) {
					WorkoutRecord workout = (WorkoutRecord) msg.obj;
					long start = SystemClock.elapsedRealtime();
					StringBuilder storeLog = WorkOutUtils.debugLogBuilder("");
					WorkoutRepository.save(this, workout.year, workout.week, workout.dayOfWeek,
							workout.startTime, workout.toJsonString());
					long[] stats = session != null ? session.getSnapshot()
							: (lastStats == null ? new long[4] : lastStats);
					String statsStr = String.format(Locale.getDefault(), "C ST(%d,%d,%d,%d), I(%f,%d,%f), C %d",
							stats[0], stats[1], stats[2], stats[3], currentWorkout.getDistance(),
							(int) currentWorkout.getDuration(), currentWorkout.getCalories(),
							(int) (SystemClock.elapsedRealtime() - start));
					storeLog.append(statsStr);
					postLog(storeLog.toString());
				}
				break;
			case MSG_COMMON_FLUSH_LOG:
				flushLog();
				break;
		}
	}

	@Override
	public final void onBroadcastAction(Context context, String action, Intent intent) {
		// The flag is set before toggling, so this broadcast can only pause; a paused workout with
		// a reason set is left alone.
		if (ACTION_BROADCAST_NOTIFY_WORKOUT.equals(action)) {
			pauseReason |= PREF_PAUSE_NOTIFY_APP;
			togglePauseResume();
		} else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
			// Ring or alarm volume changes are scaled onto the music stream. For example, ring 5→6
			// of 7 with music 8 of 15 gives a delta of 2.14, so music becomes 10. The result is
			// clamped to 0..max. The missing-extra default 3 (STREAM_MUSIC) is ignored.
			int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3);
			if(stream == AudioManager.STREAM_RING || stream == AudioManager.STREAM_ALARM) {
				int oldValue = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
				int newValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
				if(oldValue >= 0 && newValue >= 0) {
					int maxOld = audioManager.getStreamMaxVolume(stream);
					int maxNew = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					float delta = 1.0F * (newValue - oldValue) / maxOld * maxNew;
					int next = (int) (current + delta);
					if(next > maxNew) {
						next = maxNew;
					} else if(next < 0) {
						next = 0;
					}

					try {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, next, 0);
					} catch (Exception e) {
						SampledEventLogger.logException(context, "processVolumeChange", e);
					}
				}
			}
		} else if (ACTION_BROADCAST_BRING_UP_WORKOUT.equals(action)) {
			try {
				WorkoutActivity.startContinue(this, 2);
			} catch (Exception e) {
				SampledEventLogger.logException(this, "startWorkOut", e);
			}
		} else if (ACTION_BROADCAST_TEST_GPS.equals(action)) {
			// GPS test broadcasts need no handling here
		} else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
			// Provider toggles go through the handler to checkLocationUpdates, which requests or
			// drops updates to match.
			handler.sendEmptyMessage(MSG_COMMON_FIX_GPS);
		} else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
			screenOff = true;
		} else if(Intent.ACTION_SCREEN_ON.equals(action)) {
			screenOff = false;
		}
	}

	// endregion

	// region location updates

	@Override
	public void onLocationChanged(Location location) {
		// Platform GPS listener. The time of each fix is stored in lastUpdate. While GPS is the
		// chosen source the buffer is cleared; otherwise fixes are buffered and, after 3, a fused
		// silence of more than 5 s switches status. Only the chosen source's fixes reach
		// processLocation.
		LocationHistory history = LocationHistory.getInstance();
		if (location != null) {
			history.lastUpdate = SystemClock.elapsedRealtime();
			if (history.isGpsSource()) {
				history.locations.clear();
			} else {
				history.locations.add(location);
				// switch to the GPS provider when the other source stopped delivering
				if (history.locations.size() >= 3 && history.lastUpdate - history.lastTime > 5000L) {
					history.locations.clear();
					history.status = 2;
				}
			}
		}
		if (history.isGpsSource()) {
			processLocation(location);
		}
		broadcastLocationIfNeeded();
	}

	private void broadcastLocationIfNeeded() {
		TrackRecorder holder = TrackRecorder.getInstance();
		// consumeDirty lets the broadcast go out only when TrackRecorder has changed, at most once
		// per callback.
		if (holder.consumeDirty()) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
					MSG_LOCAL_BROADCAST_LOCATION_UPDATE));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Ignored unless GPS is the chosen source. OUT_OF_SERVICE (0) and TEMPORARILY_UNAVAILABLE
		// (1) mean no fix; AVAILABLE (2) gives only level 1 until fixes refine it.
		LocationHistory history = LocationHistory.getInstance();
		if (!history.isGpsSource()) {
			return;
		}
		appendLog(WorkOutUtils.debugLogBuilder(provider).append(" status ").append(status).toString());
		if ("gps".equals(provider)) {
			switch (status) {
				case 0:
					onSignalChanged(0);
					break;
				case 1:
					onSignalChanged(0);
					break;
				case 2:
					onSignalChanged(1);
					break;
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		LocationHistory history = LocationHistory.getInstance();
		if (!history.isGpsSource()) {
			return;
		}
		appendLog(WorkOutUtils.debugLogBuilder(provider).append(" enabled").toString());
		if ("gps".equals(provider)) {
			// Enabling goes through setSignalLevel, which sets lostPending so the first good fix
			// starts a grace period instead of a regained notice.
			setSignalLevel(0);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		LocationHistory history = LocationHistory.getInstance();
		if (!history.isGpsSource()) {
			return;
		}
		appendLog(WorkOutUtils.debugLogBuilder(provider).append(" disabled").toString());
		if ("gps".equals(provider)) {
			setSignalLevel(-1);
		}
	}

	/**
	 * Holds the service weakly so pending fused callbacks don't keep a destroyed service alive.
	 * Results are dropped unless this is still the service's current callback.
	 */
	static final class WeakLocationCallback extends LocationCallback {
		final WeakReference<WorkOutService> serviceRef;

		public WeakLocationCallback(WorkOutService service) {
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public final void onLocationResult(LocationResult result) {
			if(result == null) return;
			WorkOutService service = serviceRef.get();
			if (service == null || service.locationCallback != this) return;
			for (Location loc : result.getLocations()) {
				LocationHistory history = LocationHistory.getInstance();
				if (loc != null) {
					// Mirrors onLocationChanged with the roles swapped: lastTime stamps fused
					// fixes, and buffered fixes switch status to the fused source after 3 arrive
					// while GPS has been silent for more than 5 s.
					history.lastTime = SystemClock.elapsedRealtime();
					if (history.isGoogleSource()) {
						history.locations.clear();
					} else {
						history.locations.add(loc);
						// switch to the fused provider when the other source stopped delivering
						if (history.locations.size() >= 3 && history.lastTime - history.lastUpdate > 5000L) {
							history.locations.clear();
							history.status = 1;
						}
					}
				}
				if (history.isGoogleSource()) {
					service.processLocation(loc);
				}
			}
			service.broadcastLocationIfNeeded();
		}

		@Override
		public final void onLocationAvailability(LocationAvailability availability) {
			WorkOutService service = serviceRef.get();
			if(service == null || service.locationCallback != this) return;
			Log.i(TAG, "isLocationAvailable = " + availability.isLocationAvailable());
			// Only drops the level to 0 while fused is the chosen source; availability of the
			// other source is not checked here.
			if (!availability.isLocationAvailable() && LocationHistory.getInstance().isGoogleSource()) {
				service.onSignalChanged(0);
			}
		}
	}

	// endregion

	// region helpers

	private void onSignalChanged(int level) {
		Log.d(TAG, "old signal " + signalLevel + ", to " + level + ", last say " + lastSpokenSignal);
		signalLevel = level;
		// Negative levels are passed on as 0 so updateGpsNotice treats a disabled provider like a
		// lost fix; the raw level stays in signalLevel for listeners.
		updateGpsNotice(level < 0 ? 0 : level);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LOCAL_BROADCAST_UPDATE_GPS_STATUS));
	}

	private void setSignalLevel(int level) {
		// Writing lastSpokenSignal first means updateGpsNotice sees no transition from the old
		// level, so forced levels never produce a spoken notice on their own.
		lastSpokenSignal = level;
		if (level == 0) {
			lostPending = true;
		}
		onSignalChanged(level);
	}

	/**
	 * The flag keeps a single step-check loop running; the baseline is taken now and the first
	 * check runs 1 s later.
	 */
	private void scheduleStepCheck() {
		if (stepCheckScheduled) {
			return;
		}
		stepCheckScheduled = true;
		stepCount = StepUtils.steps;
		handler.removeMessages(MSG_COMMON_TICK_STEPS);
		handler.sendEmptyMessageDelayed(MSG_COMMON_TICK_STEPS, 1000);
	}

	private void cancelStepCheck() {
		stepCheckScheduled = false;
		// Both baselines are reset to the current count so steps taken before this point never
		// trigger a pause or resume.
		stepCount = lastStepCount = StepUtils.steps;
		handler.removeMessages(MSG_COMMON_TICK_STEPS);
	}

	private void initSystemServices() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		if (powerManager == null) {
			powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		}
	}

	/**
	 * Lines starting with LOG_AT: count only when longer than 21 characters; other lines only when
	 * non-empty. Either way a flush is scheduled 5 s after the first unflushed call.
	 */
	private void appendLog(String line) {
		boolean valid = false;
		if (line.startsWith("LOG_AT:")) {
			if (line.length() > 21) {
				valid = true;
			}
		} else if (line.length() > 0) {
			valid = true;
		}
		if (valid) {
			if (logBuffer.length() > 0) {
				logBuffer.append("\n");
			}
			logBuffer.append(line);
		}
		if (!handler.hasMessages(MSG_COMMON_FLUSH_LOG)) {
			handler.sendEmptyMessageDelayed(MSG_COMMON_FLUSH_LOG, 5000);
		}
	}

	private void flushLog() {
		if (logBuffer.length() > 0) {
			CrashLogger logger = CrashLogger.getInstance();
			logger.appendCrashLog(this, logBuffer.toString());
			logBuffer.setLength(0);
		}
	}

	private void setWakeLockHeld(boolean acquire) {
		initSystemServices();
		if (acquire) {
			if (wakeLock == null || !wakeLock.isHeld()) {
				// A partial wake lock keeps the CPU running with the screen off. A new lock is
				// made only when none is held, so repeated starts don't stack locks; release
				// happens only if one is held.
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WalkPlan:WorkOutService");
				wakeLock.acquire();
			}
		} else {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * On any settings change the counters are rebuilt from current totals so intervals already
	 * passed are not announced. For example, 1260 s with 5-min intervals gives 4; 3500 m with 1 km
	 * gives 3. A zero interval leaves its counter at Integer.MAX_VALUE. session must be set
	 * whenever the time interval is non-zero.
	 */
	private void refreshUnitSettings() {
		int timeInt = WorkOutUtils.getVoiceTimeInterval(this);
		int distInt = WorkOutUtils.getVoiceDistanceInterval(this);
		int unit = StepUtils.getUnitType(this);
		if(timeInt != timeIntervalMinutes || distInt != distanceInterval || unit != unitType)
		{
			timeIntervalMinutes = timeInt;
			distanceInterval = distInt;
			unitType = unit;
			timeIntervalsDone = Integer.MAX_VALUE;
			distanceIntervalsDone = Integer.MAX_VALUE;
			if (timeIntervalMinutes != 0) {
				timeIntervalsDone = session.getPauseSeconds() / (timeIntervalMinutes * 60);
			}
			if (distanceInterval != 0) {
				unitMeters = (unitType == 0 ? 1000.0F : 1609.347F);
				float totalDis = TrackRecorder.getInstance().getDistanceSplit(-1);
				distanceIntervalsDone = (int) (totalDis / (unitMeters * distanceInterval));
			}
		}
	}

	private void requestGoogleLocation() {
		Log.d(TAG, "setGoogleLocation");
		if (googleLocationActive) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
			if (locationCallback == null) {
				locationCallback = new WeakLocationCallback(this);
			}
			if (fusedLocationClient == null) {
				fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			}
			// High-accuracy fused updates every 500 ms. A cancelled task clears the active flag so
			// a later check can request again.
			LocationRequest request = LocationRequest.create();
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			request.setInterval(500L);
			request.setFastestInterval(500L);
			fusedLocationClient.requestLocationUpdates(request, locationCallback, null).addOnCanceledListener(new OnCanceledListener() {
				@Override
				public final void onCanceled() {
					googleLocationActive = false;
				}
			});
		}
		if (fusedLocationClient != null) {
			// The last fused location seeds TrackRecorder through updateLastLocation; level 0 with
			// lostPending marks the start of the request.
			fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Object>() {
				@Override
				public final void onSuccess(Object result) {
					Location loc = (Location) result;
					updateLastLocation(WorkOutService.this, locationManager, loc);
				}
			});
			setSignalLevel(0);
			googleLocationActive = true;
			appendLog(WorkOutUtils.debugLogBuilder("service request google location update").toString());
		}
	}

	private void requestGpsLocation() {
		Log.d(TAG, "setDefaultLocation");
		if (gpsLocationActive) {
			return;
		}
		if (locationManager != null) {
			try {
				// Seeds TrackRecorder with the last known fix, then asks for 1 s / 1 m GPS updates
				// only if the provider is on; otherwise the flag stays false so the next check
				// retries.
				if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
					updateLastLocation(this, locationManager, null);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0F, this);
						setSignalLevel(0);
						gpsLocationActive = true;
						appendLog(WorkOutUtils.debugLogBuilder("service request gps location update").toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void togglePauseResume() {
		if (session == null) return;
		// the upper bits of the mode select the active timer
		int maskedMode = session.mode & ~0xFFF;
		AbstractTimer timer = null;
		if(maskedMode == 8192 || maskedMode == 16384) {
			timer = session.getRunTimer(0L);
		}else if(maskedMode == 32768) {
			timer = session.getWalkTimer(0L);
		}else if(session.isInitialized()) {
			timer = session;
		}

		if(timer != null) {
			boolean paused = timer.isPaused();
			appendLog("switchPauseResumeStatus when:" + paused + ", now reason " + pauseReason);
			// A toggle happens only when the timer disagrees with pauseReason: paused with no
			// reason resumes, running with any reason pauses. A resume through here can therefore
			// happen only after every reason has been cleared.
			if ((paused && pauseReason == 0) || (!paused && pauseReason != 0)) {
				updatePauseResume(timer, !paused);
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
						MSG_LOCAL_BROADCAST_NOTIFY_WORKOUT));
			}
		}
	}

	/**
	 * Polls the audio mode only when pause-on-call is enabled and the active timer is initialized.
	 * Ringing or call modes set the call flag and pause a running timer; normal mode clears the
	 * flag and tries a resume. Returns true only when a toggle was made.
	 */
	private boolean checkPhoneCallState() {
		boolean pauseWhenCall = WorkOutUtils.isPauseWhenCall(this);
		boolean hasChange = false;
		if(pauseWhenCall && session != null && session.getActiveTimer().isInitialized()) {
			int mode = audioManager.getMode();
			Log.d("WorkoutActivity", "checkCallState " + mode);
			int paused = session.getActiveTimer().isPaused() ? 1 : 0;
			int oldReason = pauseReason;
			boolean shouldLog = true;
			boolean modeChanged;
			if (lastCallMode != mode) {
				lastCallMode = mode;
				modeChanged = true;
			} else {
				modeChanged = false;
			}
			switch (mode) {
				case AudioManager.MODE_NORMAL:
					if ((pauseReason & PREF_PAUSE_CALL) != 0) {
						pauseReason &= ~PREF_PAUSE_CALL;
						if (paused != 0) {
							appendLog("switch when call stop");
							togglePauseResume();
							hasChange = true;
							break;
						}
					}
					// Without a toggle, the poll is logged only when the mode differs from the
					// last poll; toggles and other modes are always logged.
					shouldLog = modeChanged;
					break;
				case AudioManager.MODE_RINGTONE:
				case AudioManager.MODE_IN_CALL:
				case AudioManager.MODE_IN_COMMUNICATION:
					pauseReason |= PREF_PAUSE_CALL;
					if (paused == 0) {
						inCall = true;
						appendLog("switch when call in");
						togglePauseResume();
						hasChange = true;
						break;
					}
					shouldLog = modeChanged;
					break;
				default:
					break;
			}
			if (shouldLog) {
				StringBuilder logMsg = WorkOutUtils.debugLogBuilder("checkCallState mode: ");
				logMsg.append(mode).append(", Paused from:").append(paused)
						.append(",to:").append(session.isPaused() ? 1 : 0)
						.append(", Mark from:").append(oldReason).append(", to:")
						.append(pauseReason);
				appendLog(logMsg.toString());
			}
		}
		return hasChange;
	}

	/**
	 * The pending tick is cancelled and restarted 20 ms later, so the new paused state is shown
	 * right away. A pause speaks tip 9 unless a call caused it, and a resume speaks tip 10 and
	 * clears every pause reason. Location updates are re-evaluated, dropping them while paused.
	 */
	public final void updatePauseResume(AbstractTimer timer, boolean pause) {
		if (timer == null) return;
		handler.removeMessages(MSG_COMMON_ACTION_CHECK_STATUS);
		String announceText = null;
		appendLog("updatePauseResumeStatus from:" + timer.isPaused() + ",to:"+ pause + ", with reason " + pauseReason);
		if (pause) {
			timer.pause();
			if((pauseReason & PREF_PAUSE_CALL) == 0) {
				announceText = TipProvider.getTip(this, -1, 9);
			}
		} else {
			WorkOutUtils.debugFlag = false;
			timer.resume();
			pauseReason = 0;
			announceText = TipProvider.getTip(this, -1, 10);
		}
		checkLocationUpdates();
		if (announceText != null) {
			// Queued announcements are dropped first so an older cue cannot play after the pause
			// or resume notice.
			handler.removeMessages(MSG_COMMON_ANNOUNCE_ASYNC);
			announce(announceText, false, false);
		}
		handler.sendEmptyMessageDelayed(MSG_COMMON_ACTION_CHECK_STATUS, 20);
	}

	/**
	 * True when a summary was spoken within the last 60 s, or 30 s when the time interval is 1
	 * minute; for example, 45 s after the last summary with 5-min intervals still returns true.
	 */
	private boolean isWithinAnnounceWindow() {
		long currentTime = SystemClock.elapsedRealtime();
		int thresholdSec = 60;
		if (timeIntervalMinutes == 1) {
			thresholdSec = 30;
		}
		return currentTime < (lastAnnounceTime + thresholdSec * 1000);
	}

	/**
	 * Types 1 to 3 speak fixed tips, 4 speaks the summary and records lastAnnounceTime, 5 speaks
	 * the remaining seconds, and other types only log.
	 */
	public final void announceSignalLevel(int type) {
		StringBuilder announceLog = WorkOutUtils.debugLogBuilder("");
		switch (type) {
			case 1:
				WorkOutUtils.speak(this, TipProvider.getTip(this, -1, 6), false, announceLog);
				break;
			case 2:
				WorkOutUtils.speak(this, TipProvider.getTip(this, -1, 7), false, announceLog);
				break;
			case 3:
				WorkOutUtils.speak(this, TipProvider.getTip(this, -1, 8), true, announceLog);
				break;
			case 4:
				if (session != null) {
					int seconds = session.getElapsedSeconds2();
					TrackRecorder cache = TrackRecorder.getInstance();
					int unit = StepUtils.getUnitType(this);
					long totalValue = session.getTotalValue();
					float weight = StepUtils.getWeight(this);
					// Calories use weight in kg, converting when the unit is imperial, and are
					// rounded half-up to one decimal: 123.45 gives 123.5.
					float calories = WorkOutUtils.calcSpeed(totalValue, unit != 0 ? weight / 2.2046F : weight);
					BigDecimal bigDecimal = new BigDecimal(calories).setScale(1,
							RoundingMode.HALF_UP);
					WorkOutUtils.appendWorkoutSummary(this, unit, seconds, cache.getDistanceSplit(-1),
							bigDecimal.floatValue(), announceLog);
					lastAnnounceTime = SystemClock.elapsedRealtime();
				}
				break;
			case 5:
				if (session != null) {
					int remaining = session.getRemainingSeconds();
					WorkOutUtils.speakAndNotify(this, String.valueOf(remaining), true, remaining > 0, announceLog);
				}
				break;
			default:
				break;
		}
		appendLog(announceLog.toString());
	}

	/**
	 * Acts only in default mode. Losing the signal within 10 s of the first good fix is deferred
	 * by a recheck message. Spoken notices need a running session with steps left and are limited
	 * to one per 60 s each; a regained notice also waits 10 s after the last lost notice.
	 */
	private void updateGpsNotice(int level) {
		if ((session != null) && session.getActiveTimer() != session) {
			return;
		}
		long currentTime = SystemClock.elapsedRealtime();
		int event;
		if (level > 0 && lastSpokenSignal <= 0) {
			// With lostPending set, this first good fix after a request opens the 10 s grace
			// period silently instead of announcing a regained signal.
			if (!lostPending) {
				event = 1;
			} else {
				signalLostTime = currentTime;
				lostPending = false;
				event = -1;
			}
		} else if (level == 0 && lastSpokenSignal > 0) {
			long delay = signalLostTime + 10000L - currentTime;
			if (delay > 0) {
				// The deferred recheck calls updateGpsNotice again with the then-current
				// signalLevel; only one is kept pending.
				if (!handler.hasMessages(MSG_COMMON_START_CHECK_SPLIT)) {
					handler.sendEmptyMessageDelayed(MSG_COMMON_START_CHECK_SPLIT, delay);
				}
				return;
			}
			event = 0;
		} else {
			event = -1;
		}
		if (session != null && session.isInitialized() && session.getRemainingSteps() > 0 && !session.isPaused()) {
			int noticeType;
			if (event == 0) {
				// Throttled paths still record the level, so the same transition is not
				// reconsidered; deferred paths return without recording it so the recheck sees it
				// again.
				if (lastSignalNoticeTime != 0L && currentTime <= lastSignalNoticeTime + 60000L) {
					lastSpokenSignal = level;
					return;
				}
				lastSignalNoticeTime = currentTime;
				noticeType = 11;
			} else {
				if (event != 1 || (lastGpsNoticeTime != 0L && currentTime <= lastGpsNoticeTime + 60000L)) {
					lastSpokenSignal = level;
					return;
				}
				long delay = lastSignalNoticeTime + 10000L - currentTime;
				if (delay > 0) {
					if (!handler.hasMessages(MSG_COMMON_START_CHECK_SPLIT)) {
						handler.sendEmptyMessageDelayed(MSG_COMMON_START_CHECK_SPLIT, delay);
					}
					return;
				}
				lastGpsNoticeTime = currentTime;
				noticeType = 12;
			}
			String notice = TipProvider.getTip(this, -1, noticeType);
			StringBuilder speakLog = WorkOutUtils.debugLogBuilder("");
			WorkOutUtils.speak(this, notice, false, speakLog);
			appendLog(speakLog.toString());
		} else if (handler.hasMessages(MSG_COMMON_START_CHECK_SPLIT)) {
			handler.removeMessages(MSG_COMMON_START_CHECK_SPLIT);
		}
		lastSpokenSignal = level;
	}

	/**
	 * Does nothing when there is no session or a sub-timer is active. Updates are requested while
	 * an outdoor session runs, trying fused first and then GPS; if neither started and GPS is off
	 * (debug flag clear), the level becomes -1. Otherwise every active request is removed and the
	 * level is set to -1.
	 */
	public final void checkLocationUpdates() {
		Log.d(TAG, "checkLocation");
		boolean treadmill = WorkOutUtils.isTreadmill(this);
		// bit 0: gps updates removed, bit 1: fused updates removed
		int removed = 1;
		boolean needGps = !treadmill;
		if (session != null) {
			if (session.getActiveTimer() != session) {
				return;
			}
			if (needGps & (session.isInitialized() && !session.isPaused())) {
				if (locationManager == null) {
					locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				}
				if (playServicesAvailable) {
					requestGoogleLocation();
				}
				requestGpsLocation();
				if (!googleLocationActive && !gpsLocationActive && !WorkOutUtils.debugFlag
						&& locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					setSignalLevel(-1);
					return;
				}
			} else {
				if (gpsLocationActive) {
					if (locationManager != null) {
						locationManager.removeUpdates(this);
					} else {
						removed = 0;
					}
					gpsLocationActive = false;
				} else {
					removed = 0;
				}
				if (googleLocationActive) {
					if (fusedLocationClient != null && locationCallback != null) {
						fusedLocationClient.removeLocationUpdates(locationCallback);
						removed |= 2;
					}
					googleLocationActive = false;
				}
				appendLog(WorkOutUtils.debugLogBuilder("service remove location updates ").append(removed).toString());
				setSignalLevel(-1);
			}
		}
	}

	private void sendWorkoutSnapshot() {
		long start = SystemClock.elapsedRealtime();
		StringBuilder snapshotLog = WorkOutUtils.debugLogBuilder("");
		// Saves the tracker snapshot, refreshes the summary and queues a copy of the record on
		// workThread 100 ms later. A still-pending save is replaced, so rapid snapshots store only
		// the latest copy.
		DateHelper.saveWorkoutSession(this, this.session.getSnapshot(), snapshotLog);
		TrackRecorder cache = TrackRecorder.getInstance();
		currentWorkout.summary = cache.toState();
		WorkoutRecord workoutCopy = currentWorkout.copy();
		if (backgroundHandler.hasMessages(MSG_COMMON_ACTION_STORE_HISTORY)) {
			backgroundHandler.removeMessages(MSG_COMMON_ACTION_STORE_HISTORY);
		}
		if (session != null) {
			// Kept so the background save can still log stats after finishWorkout has cleared
			// session.
			lastStats = session.getSnapshot();
		}
		Message msg = backgroundHandler.obtainMessage(MSG_COMMON_ACTION_STORE_HISTORY, workoutCopy);
		backgroundHandler.sendMessageDelayed(msg, 100L);
		WorkOutUtils.clearLevelSkipEnd(this, workoutCopy.year);
		long dataTime = SystemClock.elapsedRealtime();
		snapshotLog.append("C ST-U C ").append((int) (dataTime - start));
		postLog(snapshotLog.toString());
	}

	/**
	 * Central tick: picks the checker from the mode group (8192 rest countdown, 16384 run timer,
	 * 32768 walk intervals, else steps). It snapshots at most every 5 s, broadcasts the info
	 * update and reschedules itself with nextTickDelay while a checker asks to continue.
	 */
	public final void updateWorkoutState(boolean fromStop) {
		handler.removeMessages(MSG_COMMON_ACTION_CHECK_STATUS);
		boolean keepTicking;
		if (session != null) {
			long elapsed = SystemClock.elapsedRealtime();
			int mode = session.mode;
			int maskedMode = mode & ~0xFFF;
			if(maskedMode == 8192) {
				keepTicking = checkCountdown(session.getRestTimer(0L), elapsed);
			}else if(maskedMode == 16384) {
				keepTicking = checkTimeAnnounce(session.getRunTimer(0L), elapsed);
			}else if(maskedMode == 32768) {
				keepTicking = checkIntervalSound(session.getWalkTimer(0L), elapsed);
			}else {
				keepTicking = updateStepNotification(elapsed, fromStop);
			}
			if(session != null && (elapsed >= lastSnapshotTime +
					5000L))
			{
				sendWorkoutSnapshot();
				lastSnapshotTime = elapsed;
			}
			// A checker that stopped because the mode changed hands over to the new timer:
			// listeners are told, and ticking continues under the new mode.
			if (!keepTicking && session != null && mode != session.mode) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
						MSG_LOCAL_BROADCAST_NOTIFY_WORKOUT));
				keepTicking = true;
			}
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
					MSG_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO));
		} else {
			keepTicking = false;
		}
		// Cleared to null together with the session, so TrackRecorder stops using a finished
		// tracker.
		TrackRecorder.getInstance().splitter = session;
		checkPhoneCallState();
		if (keepTicking) {
			handler.sendEmptyMessageDelayed(MSG_COMMON_ACTION_CHECK_STATUS, nextTickDelay);
			return;
		}
		// When ticks stop while a call holds the pause, 500 ms call-state polling takes over so
		// the end of the call can still resume the workout.
		if ((pauseReason & PREF_PAUSE_CALL) != 0) {
			handler.sendEmptyMessageDelayed(MSG_COMMON_CHECK_CALL_STATE, 500);
		}
	}

	public final void setSession(WorkoutRecord workout, StepTracker tracker) {
		appendLog(WorkOutUtils.debugLogBuilder(String.format(Locale.getDefault(), "service setSession workout(%d, %d, %d) status(%d,%d,%d,%d), info(%d,%f,%d,%f)",
				workout.year, workout.week, workout.dayOfWeek, tracker.getStartMillis(),
				tracker.getState(), tracker.getElapsedSeconds(), tracker.getTotalValue(),
				workout.startTime, workout.getDistance(), (int) workout.getDuration(),
				workout.getCalories())).toString());
		currentWorkout = workout;
		session = tracker;
		// A fresh copy makes the first tick detect the current phase as a change. session must be
		// set before refreshUnitSettings, which reads its pause seconds, and before the immediate
		// tick that starts the loop.
		pairedSession = session.copy();
		currentWorkout.startTime = session.getStartMillis();
		TrackRecorder.getInstance().config = currentWorkout;
		refreshUnitSettings();
		updateWorkoutState(false);
	}

	/**
	 * The done marker and workout notification are cleared first. A completed session is marked
	 * done, optionally announced with a reminder notification, and saved; an incomplete one is
	 * saved only when cancelled. Either way the session is dropped and stopSelf is called once.
	 */
	public final void finishWorkout(boolean isCancelled) {
		long start = SystemClock.elapsedRealtime();
		DateHelper.clearWorkoutDone(this);
		WorkOutUtils.cancelWorkoutNotification(this);
		if (session != null && session.getActiveTimer().isInitialized()) {
			boolean shouldSave;
			if (session.isInitialized() && session.getRemainingSteps() <= 0) {
				DateHelper.saveWorkoutDone(this, currentWorkout.year, currentWorkout.week,
						currentWorkout.dayOfWeek, currentWorkout.startTime);
				WorkOutUtils.logWorkout(this, currentWorkout, "完成");
				if (!TrackRecorder.isTestMode()) {
					initSystemServices();
					if (notificationManager != null) {
						WorkOutUtils.stepNotifyChannel = WorkOutUtils.ensureStepRecordChannel(this, WorkOutUtils.stepNotifyChannel, "workout_reminder", WorkOutUtils.vibrationLong);
						Notification notification = WorkOutUtils.buildDoneNotification(this, "workout_reminder", WorkOutUtils.vibrationLong);
						notificationManager.notify(NOTIFICATION_ID_REMINDER, notification);
					}
				}
				shouldSave = true;
			} else {
				WorkOutUtils.logWorkout(this, currentWorkout, "跳出");
				shouldSave = isCancelled;
			}
			if (shouldSave) {
				// Any pending background save is cancelled first so it cannot overwrite the final
				// record.
				if (backgroundHandler.hasMessages(MSG_COMMON_ACTION_STORE_HISTORY)) {
					backgroundHandler.removeMessages(MSG_COMMON_ACTION_STORE_HISTORY);
				}
				RouteRecord summary = TrackRecorder.getInstance().toState();
				if (summary.points != null) {
					// The stored route is simplified with tolerance 1.0 within its bounds before
					// saving; a summary with zero seconds is saved as an empty workout instead.
					summary.points = PolylineUtils.simplifyPath(summary.points, 1.0, summary.bounds);
				}
				currentWorkout.summary = summary;
				if (summary.timeSeconds == 0) {
					WorkoutRepository.saveEmptyWorkout(this, this.currentWorkout.year, this.currentWorkout.week, this.currentWorkout.dayOfWeek, this.currentWorkout.startTime);
				} else {
					WorkOutUtils.saveWorkout(this, currentWorkout);
				}
				stopForeground(true);
				appendLog(WorkOutUtils.debugLogBuilder(String.format(Locale.getDefault(),
						"service finish workout(%d,%d,%d) ts: %d, info(%f,%d,%f), cost %d",
						currentWorkout.year, currentWorkout.week, currentWorkout.dayOfWeek, currentWorkout.startTime,
						currentWorkout.getDistance(), (int) currentWorkout.getDuration(), currentWorkout.getCalories(),
						(int) (SystemClock.elapsedRealtime() - start))).toString());
			}
		}
		// With session null, any later tick returns without rescheduling, so the tick loop ends
		// here.
		session = null;
		pairedSession = null;
		if (!stopping) {
			stopping = true;
			stopSelf();
		}
	}

	// endregion
}
