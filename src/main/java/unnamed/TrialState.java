/*
 * Caches a user's trial and subscription state from WalkPlanPrefs in static fields and decides
 * when premium prompts appear. getInstance must run first to load those fields; each setter then
 * updates a field and, except setSubscribeType, also saves it. Before an exercise,
 * checkPremiumBeforeExercise combines shouldShowPremium, which weighs install age against the
 * remote trial length and subscription, with the watched-ad flag. After an exercise,
 * onExerciseFinished clears that flag and raises the count, and showPremiumPromptIfDue picks a
 * screen from the count.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import evveto.runningapp.runningtracker.iap.ui.Premium15DayActivity;
import evveto.runningapp.runningtracker.iap.ui.Premium7DayActivity;
import evveto.runningapp.runningtracker.iap.ui.PremiumCasePersuadeActivity;

/**
 * Stands for trial state of a user
 */
public final class TrialState {

  private static int finishExerciseCount;
  private static boolean watchedVideoAd;

  private static int subscribeType;
  private static boolean premiumDialogShown;

  private static TrialState instance;

  /**
   * The fields are static, so this load from prefs happens only once per process, when getInstance
   * first creates the instance.
   */
  private TrialState(Context context) {
    finishExerciseCount = WalkPlanPrefs.getInstance(context).getInt("pref_key_finish_exercise_count");
    subscribeType = WalkPlanPrefs.getInstance(context).getInt("pref_key_subscribe_type");
    premiumDialogShown = WalkPlanPrefs.getInstance(context).getBoolean("pref_key_is_show_exercise_premium_dialog");
    watchedVideoAd = WalkPlanPrefs.getInstance(context).getBoolean("pref_key_is_watched_video_ad");
  }

  public static TrialState getInstance(Context context) {
    if (null == instance) {
      instance = new TrialState(context);
    }
    return instance;
  }

  /**
   * Changes memory only; unlike resetSubscribeType, nothing is saved.
   */
  public static void setSubscribeType(int type) {
    subscribeType = type;
  }

  public static void setFinishExerciseCount(Context context, int count) {
    finishExerciseCount = count;
    WalkPlanPrefs.getInstance(context).putInt("pref_key_finish_exercise_count", finishExerciseCount);
  }

  public static void setAppInstallTime(Context context, long time) {
    WalkPlanPrefs.getInstance(context).putLong("pref_key_app_install_time", time);
  }

  public static void setWatchedVideoAd(Context context, boolean yes) {
    watchedVideoAd = yes;
    WalkPlanPrefs.getInstance(context).putBoolean("pref_key_is_watched_video_ad", watchedVideoAd);
  }

  /**
   * Any nonzero type counts as subscribed, and 0 is the value resetSubscribeType stores.
   */
  public static boolean isSubscribed() {
    return 0 != subscribeType;
  }

  /**
   * 检查showExercisePayDialog
   * @param fragment 需要检查premium的fragment
   * @param premiumDialogListener 激励广告的回调
   * @return true if it can exercise, false if it have dialog to show
   */
  public static boolean checkPremiumBeforeExercise(Fragment fragment, PremiumDialog.PremiumDialogListener premiumDialogListener) {

    new StringBuilder("onDoExercise ").append(finishExerciseCount + 1);
    new StringBuilder("onDoExercise mIsWatchedVideoAd = ").append(watchedVideoAd);

    // 判断是否显示支付弹框
    if (TrialState.shouldShowPremium(fragment.getActivity()) && !watchedVideoAd) {

      // 如果从未显示过训练类支付弹框，则显示Premium7DayActivity
      // 如果之前显示过，则显示PremiumDialog
      if (!premiumDialogShown) {
        // The first blocked exercise opens the 7-day screen and saves that it was shown, so later
        // blocked exercises open PremiumDialog instead.
        Premium7DayActivity.start(fragment);
        premiumDialogShown = true;
        WalkPlanPrefs.getInstance(fragment.getActivity()).putBoolean(
            "pref_key_is_show_exercise_premium_dialog", premiumDialogShown);
      } else {
        PremiumDialog dialog = new PremiumDialog(fragment.getActivity(), premiumDialogListener);
        dialog.show();
      }
      // False tells the caller not to start the exercise, because a prompt is now showing.
      return false;
    }

    return true;
  }

  public static void initAppInstallTime(Context context) {
    long startTime = WalkPlanPrefs.getInstance(context).getLong("pref_key_app_install_time");
    // Writes only when nothing is stored yet (0), so the first recorded install time is kept.
    if (0 == startTime) {
      WalkPlanPrefs.getInstance(context).putLong("pref_key_app_install_time", System.currentTimeMillis());
    }
  }

  /**
   * 判断是否应该训练类是否应该弹support弹框
   * @param context
   * @return true for shouldShowPremium, false for not
   */
  public static boolean shouldShowPremium(Context context) {

    long startTime = WalkPlanPrefs.getInstance(context).getLong("pref_key_app_install_time");
    // 还未存储安装时间时，直接返回true
    if (0 == startTime) {
      // With no install time stored, the trial counts as already over.
      return true;
    } else {
      // Integer division gives whole days: 50 hours elapsed gives 2, which meets the 2-day
      // threshold but not the 7-day one.
      int installDays = (int) ((System.currentTimeMillis() - startTime) / (24 * 3600 * 1000));
      new StringBuilder("installDays = ").append(installDays).append("  isSubscribeEnable = ").append(isSubscribed());
      if (installDays >= (RemoteConfig.getTrialDays2(context) ? 2 : 7)
          && !isSubscribed()) {
        return true;
      }
    }
    return false;
  }

  /**
   * 完成训练统计
   * @param context 上下文
   */
  public static void onExerciseFinished(Context context) {
    // Clearing the ad flag means the next exercise needs a new ad or premium.
    TrialState.setWatchedVideoAd(context, false);
    TrialState.setFinishExerciseCount(context, finishExerciseCount + 1);
  }

  /**
   * 统计完成训练次数，判断显示激励或Premium弹框
   * @param context 上下文
   */
  public static void showPremiumPromptIfDue(Context context) {
    if (!TrialState.isSubscribed()) {
      // Multiples of 4, including 0, open the persuade screen; other even counts such as 2, 6 or
      // 10 open the 15-day screen; odd counts show nothing.
      if (finishExerciseCount % 4 == 0) {
        PremiumCasePersuadeActivity.startWithType(context, 0);
      } else if (TrialState.finishExerciseCount % 2 == 0) {
        Premium15DayActivity.start(context);
      }
    }
  }

  public static void resetSubscribeType(Context context) {
    subscribeType = 0;
    WalkPlanPrefs.getInstance(context).putInt("pref_key_subscribe_type", subscribeType);
  }
}
