/*
 * Shows yesterday's step total and an average over the current week, all filled in once in the
 * constructor from stored day records and the running step count. Each link opens a screen, logs
 * an analytics event with its own label, marks the dialog as clicked and dismisses it. The dismiss
 * listener logs a separate event only when no click came first, which records the dialog being
 * closed without using any link.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.Calendar;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ReminderActivity;
import evveto.runningapp.runningtracker.activity.ShareReportActivity;
import evveto.runningapp.runningtracker.activity.ThemedContainerActivity;

public final class DailyReportDialog extends AlertDialog
        implements DialogInterface.OnDismissListener, View.OnClickListener {
    View mainLayout;
    /**
     * Set by onClick before dismiss, so onDismiss can tell a tap inside the dialog from any other
     * way of closing it.
     */
    boolean clicked = false;

    TextView yesterdayDateText;

    TextView yesterdayStepText;

    TextView stepsText;

    TextView weeklyAverageText;

    TextView historyText;

    TextView shareText;

    TextView reminderSettingsText;

    ImageView closeIcon;

    public DailyReportDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_daily_report, null);
        mainLayout = contentView.findViewById(R.id.cl_main);
        yesterdayDateText = (TextView) mainLayout.findViewById(R.id.tv_yesterday_date);
        yesterdayStepText = (TextView) mainLayout.findViewById(R.id.tv_yesterday_step);
        stepsText = (TextView) mainLayout.findViewById(R.id.tv_steps);
        weeklyAverageText = (TextView) mainLayout.findViewById(R.id.tv_weekly_average);
        historyText = (TextView) mainLayout.findViewById(R.id.tv_history);
        shareText = (TextView) mainLayout.findViewById(R.id.tv_share);
        reminderSettingsText = (TextView) mainLayout.findViewById(R.id.tv_reminder_settings);
        closeIcon = (ImageView) contentView.findViewById(R.id.iv_close);
        final Context realContext = getContext();
        // Outline clipping needs API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            mainLayout.setClipToOutline(true);
        }
        historyText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        reminderSettingsText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        historyText.setText(StepUtils.buildImageSpan(realContext,
                realContext.getString(R.string.history), R.drawable.vector_ic_history_12));
        shareText.setText(StepUtils.buildImageSpan(realContext,
                realContext.getString(R.string.share), R.drawable.vector_ic_share_12));
        reminderSettingsText.setText(StepUtils.formatUnderlineSpan(realContext.getString(R.string.reminder_settings)));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Day keys from DateUtils.toDayKey both bound the record query and match a record to
        // yesterday.
        long yesterdayDay = DateUtils.toDayKey(yesterday);
        yesterdayDateText.setText(DateUtils.getDateFormat(realContext).format(yesterday.getTime()));
        Log.i("devlog", "yesterday = " + yesterdayDay);

        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_YEAR, 0);
        long todayDay = DateUtils.toDayKey(today);
        Log.i("devlog", "today = " + todayDay);

        Calendar weekCalendar = Calendar.getInstance();
        // Steps back from today by yesterday's offset within the week plus one day, which lands on
        // the first day of the week that holds yesterday. For example, if yesterday has offset 2,
        // then today minus 3 days is that week's first day.
        weekCalendar.add(Calendar.DAY_OF_YEAR, -DateUtils.weekdayFromFirstDay(realContext, yesterdayDay) - 1);
        long weekDay = DateUtils.toDayKey(weekCalendar);

        Log.i("devlog", "DateUtils.weekdayFromFirstDay(context, yesterday) = " + DateUtils.weekdayFromFirstDay(realContext, yesterdayDay));
        Log.i("devlog", "weekStart = " + weekDay);
        // Today's steps are not taken from this query; they come from StepUtils.steps below.
        ActivityLog[] records = LogStore.getRecordsBetween(realContext, weekDay, yesterdayDay);

        Log.i("devlog", "today = " + todayDay);
        Log.i("devlog", "DateUtils.weekdayFromFirstDay(context, today) = " + DateUtils.weekdayFromFirstDay(realContext, todayDay));

        int yesterdaySteps = 0;
        int totalSteps = 0;
        int days = 0;

        // Today counts toward the weekly average unless the week starts today
        if (DateUtils.weekdayFromFirstDay(realContext, todayDay) != 0) {
            // When today is the first day of a week, the queried week is the previous one, so
            // today's steps are left out of it entirely.
            days = 1;
            totalSteps = StepUtils.steps;
        }

        if (records != null) {
            for (ActivityLog record : records) {
                Log.i("devlog", record.dayKey + " " + record.totalSteps);
                // Yesterday's total is taken whatever its value, including zero.
                if (record.dayKey == yesterdayDay) {
                    yesterdaySteps = record.totalSteps;
                }
                // Only days with steps count toward the divisor, so empty days do not pull the
                // average down. For example, records of 5000, 0 and 7000 plus 3000 today give
                // 15000 over 3 days, an average of 5000.
                if (record.totalSteps != 0) {
                    ++days;
                    totalSteps += record.totalSteps;
                }
            }
        }
        // Guards the division when no day has any steps, which gives an average of 0.
        if (days == 0) {
            days = 1;
        }
        yesterdayStepText.setText(String.valueOf(yesterdaySteps));
        stepsText.setText(LocaleUtils.formatSteps(realContext, yesterdaySteps));
        // The sum is converted to double before dividing, so the average keeps its fraction.
        String weeklyAverages = String.format(WorkOutUtils.getLocale(), "%s %s",
                realContext.getString(R.string.weekly_average),
                StepUtils.formatCount(realContext, (double) totalSteps * 1.0 / (double) days));
        weeklyAverageText.setText(weeklyAverages);
        setView(contentView);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Stays null for any unknown view id; then no event is logged, but the dialog still
        // closes.
        String clickId = null;
        final Context context = getContext();
        int id = view.getId();
        if (id == R.id.iv_close) {
            clickId = "关闭";
        } else if (id == R.id.tv_history) {
            ThemedContainerActivity.launch(context);
            clickId = "点击历史";
        } else if (id == R.id.tv_reminder_settings) {
            ReminderActivity.start(context, 1);
            clickId = "点击提醒设置";
        } else if (id == R.id.tv_share) {
            ShareReportActivity.launch(context);
            clickId = "点击分享";
        }
        if (clickId != null) {
            SampledEventLogger.logEventSample1(context, "用户统计", "每日报告", clickId, null);
        }
        // Set before dismiss, so the dismiss listener sees it and skips its own event.
        clicked = true;
        dismiss();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Reached when the dialog closes by any means other than onClick, such as being cancelled.
        if(!clicked){
            SampledEventLogger.logEventSample1(getContext(), "用户统计", "每日报告",
                    "直接返回", null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        Window window = this.getWindow();
        if (window != null) {
            // Both -2 values are WRAP_CONTENT, so the window takes the size of the layout. The
            // no_color resource replaces the default dialog background.
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
