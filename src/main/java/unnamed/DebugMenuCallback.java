/*
 * Handles a pick from the debug list dialog by comparing the item's text with fixed labels and
 * running the matching action. The actions open debug and premium screens, generate demo data,
 * flip the TTS debug switch, force a test crash, or override the A/B flags in FeatureFlags. Every
 * branch returns at once, so one pick runs at most one action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.DebugActivity;
import evveto.runningapp.runningtracker.iap.debug.IapDebugActivity;
import evveto.runningapp.runningtracker.iap.ui.Premium15DayActivity;
import evveto.runningapp.runningtracker.iap.ui.Premium7DayActivity;
import evveto.runningapp.runningtracker.iap.ui.PremiumCasePersuadeActivity;

/**
 * Debug menu handler. It dispatches on the exact text of the selected item, and any text not
 * listed here is ignored.
 */
public final class DebugMenuCallback implements MaterialDialog.ListCallback {
    @Override
    public final void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence charSequence) {
        Context context = dialog.getContext();
        // Matching is on the item's text rather than its position, so reordering the list does not
        // change which action runs.
        String item = charSequence.toString();
        if ("广告开关".equals(item)) {
            // The ad-switch dialog shows the button view from CacheOptions as its custom content,
            // wrapped in a scroll view.
            MaterialDialog.Builder mAdConfigBuilder = FeedbackHelper.createDialogBuilder(context);
            mAdConfigBuilder.customView(CacheOptions.createButtonsView(context), true);
            mAdConfigBuilder.show();
            return;
        } else if ("生成随机数据".equals(item)) {
            // Demo workouts are generated first, then step test data, both on the dialog's
            // context.
            WorkOutUtils.generateDemoWorkouts(context);
            StepUtils.generateTestData(context);
            return;
        } else if ("测试:功能测试入口".equals(item)) {
            Intent intent = new Intent(context, DebugActivity.class);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed when the dialog context
            // is not an activity.
            intent.addFlags(268435456);
            StepUtils.startActivitySafely(context, intent);
            return;
        } else if ("测试:TTSDebug".equals(item)) {
            // Flips the shared TTS debug switch; the toast then shows the new value as true or
            // false.
            AppConfig.getInstance().ttsDebug = !AppConfig.getInstance().ttsDebug;
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, String.valueOf(AppConfig.getInstance().ttsDebug), 0).show();
            return;
        } else if ("测试:IAP".equals(item)) {
            // This entry calls startActivity directly, rather than going through
            // StepUtils.startActivitySafely like the other entries.
            context.startActivity(new Intent(context, IapDebugActivity.class));
            return;
        } else if ("显示daily report".equals(item)) {
            WorkOutUtils.showDailyReport(context);
            return;
        } else if ("测试: show premium 7".equals(item)) {
            // The three premium entries open their screens through startActivitySafely, with no
            // extra flags.
            StepUtils.startActivitySafely(context, new Intent(context, Premium7DayActivity.class));
            return;
        } else if ("测试: show premium 15".equals(item)) {
            StepUtils.startActivitySafely(context, new Intent(context, Premium15DayActivity.class));
            return;
        } else if ("测试: show premium case".equals(item)) {
            StepUtils.startActivitySafely(context, new Intent(context, PremiumCasePersuadeActivity.class));
            return;
        } else if ("测试:触发crash".equals(item)) {
            // The crash is thrown only after the user confirms, from the positive button's click
            // handler.
            FeedbackHelper.createDialogBuilder(context).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public final void onClick(MaterialDialog dialog, DialogAction which) {
                    // The message names the device and the current time, so a crash report shows
                    // which run triggered it.
                    throw new RuntimeException("Test Crash by " + Build.DEVICE + " at " + Calendar.getInstance().getTime().toString());
                }
            }).show();
            return;
        } else if ("测试:AB切换:无免费入口".equals(item)) {
            // Each toggle entry sets the override to the opposite of the current RemoteConfig
            // value.
            FeatureFlags.noFreeFirst = !RemoteConfig.getNoFreeFirst(context);
            Toast.makeText(context, String.valueOf(FeatureFlags.noFreeFirst), 0).show();
            return;
        } else if ("测试:AB状态:无免费入口".equals(item)) {
            // Each status entry clears the override before reading, so the value shown comes from
            // a read with no override set. That value then becomes the new override.
            FeatureFlags.noFreeFirst = null;
            FeatureFlags.noFreeFirst = RemoteConfig.getNoFreeFirst(context);
            Toast.makeText(context, String.valueOf(FeatureFlags.noFreeFirst), 0).show();
            return;
        } else if ("测试:AB切换:免费2天".equals(item)) {
            // Same toggle pattern as the entry above, for the two-day trial flag.
            FeatureFlags.trialDays2 = !RemoteConfig.getTrialDays2(context);
            Toast.makeText(context, String.valueOf(FeatureFlags.trialDays2), 0).show();
            return;
        } else if ("测试:AB状态:免费2天".equals(item)) {
            // Same clear-then-read pattern for the two-day trial flag; the value read stays as the
            // override.
            FeatureFlags.trialDays2 = null;
            FeatureFlags.trialDays2 = RemoteConfig.getTrialDays2(context);
            Toast.makeText(context, String.valueOf(FeatureFlags.trialDays2), 0).show();
            return;
        } else if ("测试:AB切换:GET CONTENT".equals(item)) {
            // Same toggle pattern for the GET CONTENT flag.
            FeatureFlags.getContent = !RemoteConfig.getContentAb(context);
            Toast.makeText(context, String.valueOf(FeatureFlags.getContent), 0).show();
            return;
        } else if ("测试:AB状态:GET CONTENT".equals(item)) {
            // Same clear-then-read pattern for the GET CONTENT flag.
            FeatureFlags.getContent = null;
            FeatureFlags.getContent = RemoteConfig.getContentAb(context);
            Toast.makeText(context, String.valueOf(FeatureFlags.getContent), 0).show();
            return;
        } else {
            return;
        }
    }
}
