/*
 * Shows one day's workout plan, chosen from the stored workout list by an argument index, and lets
 * the user pick treadmill or outdoor training before launching WorkoutActivity. Every way of
 * starting leads into startWorkout: the start and warm-up buttons, permission results, local
 * broadcasts from dialogs, handler messages and onResume. It returns early at each unmet
 * requirement (premium check, location permission, GPS provider, music player) after opening a
 * request or dialog that can later re-enter it. Ad and timeout callbacks post MSG_START_WORKOUT to
 * the WeakHandler, and onMessage ignores such messages once onDestroy has set stopped or the
 * activity is gone. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;

public final class TrainingInfoFragment extends TitledFragment implements View.OnClickListener,
        WeakHandler.MessageCallback, PremiumDialog.PremiumDialogListener, ActBroadCastReceiver.Callback {

  /**
   * Passed to requestPermissions in startWorkout and matched again in onRequestPermissionsResult.
   */
  private static final int REQUEST_LOCATION_PERMISSION = 1;
  /**
   * Matched in onActivityResult, where a result code of 102 reopens the ad flow.
   */
  private static final int REQUEST_VIDEO_AD = 100;

  /**
   * Message codes posted to handler and dispatched in onMessage.
   */
  private static final int MSG_START_WORKOUT = 10;
  private static final int MSG_GPS_ENABLE = 11;

  /**
   * Each action is handed to a dialog as its button action, registered in onCreate's filter, and
   * mapped to a branch in onBroadcastAction.
   */
  private static final String ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO =
      "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO";
  private static final String ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO =
      "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO";
  private static final String ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE =
      "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE";
  private static final String ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE =
      "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE";

  TextView descriptionView;
  RadioGroup trainingTypeGroup;
  RecyclerView trainingList;
  ImageView startButton;
  FloatingActionButton settingsButton;
  FloatingActionButton fabMusic;
  TextView warmUpView;

  /**
   * The adapter holds this same list object, and onCreate fills it before onCreateView builds the
   * adapter.
   */
  ArrayList<IndexRange> trainingItems = new ArrayList<>();

  WorkoutRecord workout;
  /**
   * Stays -1 unless the argument index falls inside the workout list; it is passed unchanged to
   * WorkoutActivity.startAt.
   */
  int workoutPos = -1;

  int weekIndex;
  int dayIndex;

  /**
   * Created in onCreate and emptied of pending messages in onDestroy.
   */
  WeakHandler<TrainingInfoFragment> handler = null;
  private ActBroadCastReceiver<TrainingInfoFragment> receiver = null;

  /**
   * Set in onDestroy so onMessage drops any message still queued.
   */
  private boolean stopped = false;

  /**
   * Only created when no video ad is ready; onAdDismissed checks it to decide whether to continue.
   */
  private UnlockAdLoadingDialog iapWaitDialog;

  @Override public void onWatchVideoClicked() {
    showIapAdDialog();
  }

  /**
   * Installs ad callbacks, then shows a waiting dialog if no ad is ready yet. Three paths post a
   * start: ad completion, dismissal of the waiting dialog with no ad ready, and the wait timeout.
   * Each posts only if no start message is already queued, so at most one start is pending at a
   * time.
   */
  private void showIapAdDialog() {
    VideoAdManager2 debug = VideoAdManager2.getInstance();
    // The listener is stored on the shared VideoAdManager2 singleton and replaced on every call.
    debug.listener = new AdCallback() {
      @Override public void onAdShown() {
        FragmentActivity act = getActivity();
        if (act != null) {
          TrialState.setWatchedVideoAd(act, true);
        }
      }

      @Override public void onAdCompleted() {
        // The hasMessages guard keeps this path from queueing a second start when another path
        // already posted one.
        if (!handler.hasMessages(MSG_START_WORKOUT)) handler.sendEmptyMessage(MSG_START_WORKOUT);
      }

      @Override public void onAdDismissed() {
        // Does nothing unless the waiting dialog is still on screen.
        if (iapWaitDialog != null && iapWaitDialog.isShowing()) {
          UnlockAdLoadingDialog dialog = iapWaitDialog;
          dialog.listener = null;
          // A failed dismiss is swallowed so the flow still reaches the start logic below.
          try {
            dialog.dismiss();
          } catch (Exception e) {
            // ignore failures while dismissing
          }

          FirebaseEventLogger.logSelectContent(dialog.context, "IAP等待广告弹窗", "广告来了");

          // With still no ad available, the video counts as watched and the workout proceeds.
          if (!VideoAdManager2.getInstance().isReady()) {
            FragmentActivity activity = getActivity();

            if (activity != null) {
              TrialState.setWatchedVideoAd(activity, true);

              if (!handler.hasMessages(MSG_START_WORKOUT)) {
                handler.sendEmptyMessage(MSG_START_WORKOUT);
              }
            }
          }
        }
      }
    };

    FragmentActivity activity = getActivity();
    debug = VideoAdManager2.getInstance();
    // The waiting dialog is shown only when no ad is ready and the fragment is attached.
    if (!debug.isReady() && activity != null) {
      iapWaitDialog = new UnlockAdLoadingDialog(activity, new UnlockAdLoadingDialog.Listener() {
        @Override public void onTimeout() {
          FragmentActivity activity = getActivity();

          if (activity != null) {
            TrialState.setWatchedVideoAd(activity, true);

            if (!handler.hasMessages(MSG_START_WORKOUT)) handler.sendEmptyMessage(MSG_START_WORKOUT);
          }
        }
      });

      iapWaitDialog.show();
    }
  }

  /**
   * Binds the views and the adapter. It syncs the radio group to the stored type before attaching
   * the change listener, so that initial check does not persist or log a switch.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_training_info, container, false);
    descriptionView = (TextView) view.findViewById(R.id.tv_description);
    trainingTypeGroup = (RadioGroup) view.findViewById(R.id.rg_training_type);
    trainingList = (RecyclerView) view.findViewById(R.id.rv_training_list);
    startButton = (ImageView) view.findViewById(R.id.fab_start);
    settingsButton = (FloatingActionButton) view.findViewById(R.id.fab_settings);
    fabMusic = (FloatingActionButton) view.findViewById(R.id.fab_music);
    warmUpView = (TextView) view.findViewById(R.id.iv_warm_up);

    Context context = getContext();
    TrainingInfoAdapter adapter = new TrainingInfoAdapter(context, trainingItems);

    trainingList.setAdapter(adapter);

    RecyclerView.LayoutManager manager =
        new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    trainingList.setLayoutManager(manager);

    refreshTrainingType(context);
    trainingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Persists the new type and updates the description; the next startWorkout reads the saved
        // value.
        final boolean isTreadmill = checkedId == R.id.rb_training_treadmill;
        final Context context = group.getContext();

        WorkOutUtils.setTreadmill(context, isTreadmill);
        descriptionView.setText(getString(isTreadmill ? R.string.training_type_treadmill_desc
            : R.string.training_type_outdoor_desc));

        final String openAction = "切换到" + (isTreadmill ? "室内" : "室外");
        SampledEventLogger.logEventSample1(context, "用户统计", openAction, "", null);
      }
    });
    startButton.setOnClickListener(this);
    settingsButton.setOnClickListener(this);
    fabMusic.setOnClickListener(this);

    // onCreate has already run, so warmUpEnabled reflects WorkOutUtils.isEnabled(). The dotted
    // icon stays until the first tap on the button.
    if (warmUpEnabled) {
      final boolean warmUpClicked =
          StepUtils.getBooleanSafe(context, "key_warm_up_clicked", false);

      settingsButton.setImageResource(warmUpClicked ? R.drawable.vector_ic_warm_no_dot
          : R.drawable.vector_ic_warm_with_dot);
      warmUpView.setVisibility(View.VISIBLE);
    }

    return view;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_VIDEO_AD:
        if (resultCode == 102) {
          showIapAdDialog();
        }
        break;
      // This request code goes to WorkOutUtils.mediaButtonState instead of the base class.
      case 12289:
        WorkOutUtils.mediaButtonState(requestCode, resultCode);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCATION_PERMISSION: {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        // A grant re-enters startWorkout. A denial opens PermissionDialog, whose first flag is
        // true when the system will not show a rationale, for example after the user chose not to
        // be asked again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startWorkout(activity);
        } else {
          PermissionDialog permissionDialog =
              !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) ?
                  new PermissionDialog(activity, true, ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO,
                      true, ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO)
                  : new PermissionDialog(activity, false, ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO,
                      true, ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO);
          permissionDialog.show();
        }

        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * If the permission dialog is cancelled, the type switches to treadmill, so the next start needs
   * no location. Allow/start actions retry. Cancelling GPS enable sets WorkOutUtils.debugFlag
   * before posting a start, so startWorkout skips the GPS provider check.
   */
  @Override public void onBroadcastAction(Context context, String action, Intent intent) {
    if (ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO.equals(action)) {
      WorkOutUtils.setTreadmill(context, true);
      refreshTrainingType(context);
    } else if (ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO.equals(action)
        || ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE.equals(action)) {
      startWorkout(getActivity());
    } else if (ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE.equals(action)) {
      WorkOutUtils.debugFlag = true;
      handler.sendEmptyMessage(MSG_START_WORKOUT);
    }
  }

  /**
   * warmUpEnabled gates the options menu and the warm-up role of the settings button.
   * warmUpSelected is forwarded to WorkoutActivity.
   */
  boolean warmUpEnabled = false;
  boolean warmUpSelected = false;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new WeakHandler<>(this);
    stopped = false;

    Context context = getContext();
    Bundle bundle = getArguments();
    List<WorkoutRecord> list = WorkOutUtils.getWorkouts(context);

    trainingItems.clear();

    // An empty list, missing arguments or an out-of-range index leave workout null, the rows empty
    // and workoutPos at -1.
    if (list.size() > 0 && bundle != null) {
      int dataPos = bundle.getInt("workout_data_pos", -1);
      if (dataPos >= 0 && dataPos < list.size()) {
        workout = list.get(dataPos);
        weekIndex = workout.week;
        dayIndex = workout.dayOfWeek;

        trainingItems.clear();
        // Builds five rows, with the third and fourth totals merged into one run row; for example
        // third 3 and fourth 2 give a run row with count 5.
        final int[] values = new int[]{
            workout.firstTypeTotal, workout.secondTypeTotal,
            workout.thirdTypeTotal + workout.fourthTypeTotal,
            workout.fifthTypeTotal, workout.sixthTypeTotal
        };

        if (warmUpEnabled) values[0] = 4;

        for (int i = 0, size = 5; i < size; ++i) {
          // Zero-count rows are omitted, so a sprint total of 0 produces no sprint row.
          if (values[i] == 0) continue;

          // IndexRange is reused here: start holds a drawable id, end a string id, and only the
          // cool-down row is marked disabled.
          IndexRange setting = new IndexRange();
          setting.count = values[i];
          setting.enabled = true;
          switch (i) {
            case 0:
              setting.start = R.drawable.ic_wp_warm_up;
              setting.end = R.string.warm_up;
              break;
            case 1:
              setting.start = R.drawable.ic_wp_walk_normal;
              setting.end = R.string.walk_normal;
              break;
            case 2:
              setting.start = R.drawable.ic_rp_run_normal;
              setting.end = R.string.run_normal;
              break;
            case 3:
              setting.start = R.drawable.ic_rp_sprint;
              setting.end = R.string.sprint;
              break;
            case 4:
              setting.start = R.drawable.ic_wp_cool_down;
              setting.end = R.string.cool_down;
              setting.enabled = false;
              break;
          }
          trainingItems.add(setting);
        }

        this.workoutPos = dataPos;
      }
    }

    warmUpEnabled = WorkOutUtils.isEnabled();
    setHasOptionsMenu(warmUpEnabled);

    // Registered with the app-local broadcast manager; onDestroy unregisters it with the same
    // context source.
    receiver = new ActBroadCastReceiver<>(this);
    IntentFilter filter =
        new IntentFilter(ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO);
    filter.addAction(ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO);
    filter.addAction(ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE);
    filter.addAction(ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE);

    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
  }

  /**
   * Returns before any work if the fragment is detached or destroyed, so late ad or dialog
   * callbacks cannot start a workout.
   */
  @Override public void onMessage(Message msg) {
    FragmentActivity activity = getActivity();
    if (activity == null) return;
    if (stopped) return;

    switch (msg.what) {
      case MSG_START_WORKOUT:
        startWorkout(activity);
        break;
      case MSG_GPS_ENABLE:
        // Both confirming and cancelling the GPS dialog set the flag and repost a start, so either
        // choice continues without the provider check.
        WorkOutUtils.showGpsDialog(getActivity(), new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                WorkOutUtils.debugFlag = true;
                handler.sendEmptyMessage(MSG_START_WORKOUT);
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override public void onCancel(DialogInterface dialog) {
                WorkOutUtils.debugFlag = true;
                handler.sendEmptyMessage(MSG_START_WORKOUT);
              }
            });
        break;
    }
  }

  /**
   * Called only when setHasOptionsMenu(true) was set, that is when warm-up is enabled.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_training_settings, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case R.id.menu_train_config:
        FragmentActivity activity = getActivity();
        if (activity != null) {
          // Opens the same target the settings button uses when warm-up is off.
          ContainerActivity.start(activity, 2, false);
          SampledEventLogger.logEventSample1(activity, "点击", "训练信息页",
              "锻炼设置-Menu", null);
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * For weekIndex 3 and dayIndex 2, this formats the week string for "3" and the day string for
   * "2" joined by " - ", using WorkOutUtils' locale.
   */
  @Override public CharSequence getTitle(Context context) {
    final CharSequence weekTitle = getString(R.string.week_index,
        new Object[]{String.valueOf(weekIndex)}),
        dayTitle = getString(R.string.day_index, new Object[]{String.valueOf(dayIndex)});
    return String.format(WorkOutUtils.getLocale(), "%s - %s", weekTitle, dayTitle);
  }

  @Override public boolean hidesAdOnSmallScreen() {
    return true;
  }

  /**
   * When warm-up is enabled, the settings button starts the workout with warm-up. Its first tap
   * also stores key_warm_up_clicked and drops the dot icon. warmUpSelected must be set before
   * startWorkout reads it. Unknown ids return before logging.
   */
  @Override public void onClick(View v) {
    FragmentActivity activity = getActivity();
    String action = null;
    switch (v.getId()) {
      case R.id.fab_settings:
        if (warmUpEnabled) {
          if (!StepUtils.getBooleanSafe(activity, "key_warm_up_clicked", false)) {
            StepUtils.putBooleanSafe(activity, "key_warm_up_clicked", true);
            settingsButton.setImageResource(R.drawable.vector_ic_warm_no_dot);
          }

          action = "开始锻炼热身";
          warmUpSelected = true;

          startWorkout(activity);
        } else {
          action = "锻炼设置";
          ContainerActivity.start(activity, 2, false);
        }
        break;
      case R.id.fab_start:
        action = "开始锻炼";
        warmUpSelected = false;
        startWorkout(activity);
        break;
      case R.id.fab_music:
        action = "音乐播放器";
        WorkOutUtils.openMusicPlayer(activity);
        break;
      default:
        return;
    }
    SampledEventLogger.logEventSample1(activity, "点击", "训练信息页", action, null);
  }

  /**
   * Set when the GPS prompt is issued. onResume then retries once while it is still true, so if
   * GPS is still off, startWorkout shows ContinuePermissionDialog instead of prompting again;
   * onResume clears it afterwards.
   */
  private boolean pendingGpsEnable = false;

  @Override public void onResume() {
    super.onResume();
    Context context = getContext();

    refreshTrainingType(context);

    // The shared video ad follows this fragment's resume and pause.
    VideoAdManager2 debug = VideoAdManager2.getInstance();
    if (debug.videoAd != null) {
      debug.videoAd.resume(context);
    }

    if (pendingGpsEnable) {
      FragmentActivity activity = getActivity();
      if (activity != null) startWorkout(activity);
      pendingGpsEnable = false;
    }
  }

  @Override public void onPause() {
    super.onPause();
    Context context = getContext();
    VideoAdManager2 debug = VideoAdManager2.getInstance();
    if (debug.videoAd != null) {
      debug.videoAd.pause(context);
    }
  }

  @Override public void onDestroy() {
    // Set before anything else so messages handled during teardown are ignored.
    stopped = true;
    super.onDestroy();
    Context context = getContext();
    handler.removeCallbacksAndMessages(null);

    // Nulling the receiver keeps a repeated call from unregistering twice.
    if (receiver != null) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
      receiver = null;
    }
  }

  /**
   * Checks run in a fixed order (premium, then for outdoor the location permission and GPS
   * provider, then music player), and each failed check returns after opening its own prompt.
   */
  private void startWorkout(FragmentActivity activity) {
    TrialState.getInstance(activity);
    if (!TrialState.checkPremiumBeforeExercise(this, this)) {
      return;
    }

    // Treadmill mode skips every location and GPS step.
    boolean treadmill = WorkOutUtils.isTreadmill(activity);
    if (!treadmill) {
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        return;
      }

      if (!WorkOutUtils.debugFlag) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager is treated as GPS being available.
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          if (!pendingGpsEnable) {
            WorkOutUtils.requestLocationPermission(getActivity(), handler, MSG_GPS_ENABLE);
            pendingGpsEnable = true;
          } else {
            ContinuePermissionDialog dialog =
                new ContinuePermissionDialog(getActivity(), ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE,
                    true, ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE);
            dialog.show();
          }
          return;
        }
      }
    }

    String assignedPlayer = WorkOutUtils.getMusicPlayer(activity);
    // An empty player name skips the check; a configured player that is not installed opens the
    // selection dialog instead of starting.
    if (assignedPlayer.length() > 0 && !WorkOutUtils.hasMusicPlayers(activity, assignedPlayer)) {
      WorkOutUtils.showMusicSelectDialog(activity);
      return;
    }

    // The recorder is reset before launch, and the host activity is finished so going back does
    // not return to this screen.
    TrackRecorder.reset();
    WorkoutActivity.startAt(activity, workoutPos, treadmill, warmUpSelected);
    activity.finish();
  }

  /**
   * Called from onCreateView, onResume and after a cancelled permission dialog to match the radio
   * group and description to the stored type.
   */
  private void refreshTrainingType(Context context) {
    final boolean isTreadmill = WorkOutUtils.isTreadmill(context);
    trainingTypeGroup.check(isTreadmill ? R.id.rb_training_treadmill : R.id.rb_training_outdoor);
    descriptionView.setText(getString(
        isTreadmill ? R.string.training_type_treadmill_desc : R.string.training_type_outdoor_desc));
  }
}
