/*
 * Edits one reminder's on/off switch, weekday repeat set and time of day, kept in preferences
 * under keys chosen by the launch type. onCreate reads the stored values or defaults and keeps a
 * copy as the baseline. The switch, the day dialog and the time picker then change only working
 * fields. Back and up compare the working fields with that baseline and ask before discarding.
 * Saving writes the three preferences, sends two local broadcasts, reschedules alarms through
 * ReminderScheduler.scheduleAll, finishes and logs. Times are encoded as hour*100+minute and days
 * as a 7-bit mask.
 */
package evveto.runningapp.runningtracker.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;

import evveto.runningapp.runningtracker.R;

import android.support.v7.app.ActionBar;
import unnamed.SampledEventLogger;
import unnamed.BaseActivity;
import unnamed.DayAdapter;
import unnamed.FeedbackHelper;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.StepUtils;
import unnamed.ReminderScheduler;
import unnamed.SyncEntry;

public class ReminderActivity extends BaseActivity
    implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, DayAdapter.OnDayClickListener {

  /**
   * One field holds whichever dialog was shown last, either the save/discard prompt or the day
   * picker; onDaySelected relies on it being the day picker while that list is visible.
   */
  private MaterialDialog dialog = null;
  private Toolbar toolbar;
  private ActionBar actionBar;
  private TextView reminderTimeTitle;
  private RelativeLayout reminderTimeArea;
  private RelativeLayout dayListArea;
  private TextView reminderTimeContent;
  private TextView saveButton;
  private SwitchCompat reminderSwitch;
  /**
   * The three preference keys are replaced in onCreate when the launch type is 1, so each reminder
   * kind is stored separately.
   */
  private String switchKey = "key_reminder_switch";
  private String dayKey = "key_reminder_day";
  private String timeKey = "key_reminder_time";
  /**
   * Encoded as hour*100+minute, so 1830 means 18:30 and 905 means 09:05.
   */
  private long reminderTime;
  /**
   * Used only when no time is stored; onCreate changes it to 900 for type 1, or to a time taken
   * from the launch date.
   */
  private int defaultTime = 1830;
  /**
   * Bit i selects weekNamesFull[i]; 127 (binary 1111111) selects all seven days.
   */
  long repeatDays;
  boolean switchEnabled;
  TextView dayListText;
  String[] weekNames;
  private String[] weekNamesFull;

  private ArrayList<SyncEntry> dayItems;
  private DayAdapter adapter;
  /**
   * Baseline for change detection, reset in onCreate after defaults are applied, so untouched
   * defaults do not count as edits.
   */
  private long savedTime;
  private long savedDays;
  private boolean savedSwitchEnabled;
  private boolean isStepReminder = false;
  private String reminderTitle = "";
  private String eventName = "设置提醒页";

  /**
   * A date of 0 means no date-derived default time.
   */
  public static void start(Context context, int type) {
    start(context, type, 0L);
  }

  public static void start(Context context, int type, long date) {
    Intent intent = new Intent(context, ReminderActivity.class);
    // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("key_type", type);
    intent.putExtra("key_date", date);
    StepUtils.startActivitySafely(context, intent);
  }

  /**
   * Rebuilds the list in place from the mask, e.g. days=5 (binary 101) checks items 0 and 2. The
   * adapter holds this same list, so clearing and re-adding is what it displays, and toggles left
   * in a cancelled dialog are dropped on the next load.
   */
  private void loadDayItems(ArrayList<SyncEntry> items, long days) {
    items.clear();
    for (int i = 0; i < 7; ++i) {
      // Bit i of the mask marks weekday i as selected
      SyncEntry item = new SyncEntry(weekNamesFull[i], 0 != ((1 << i) & days));
      // Drawables for the checked and unchecked states of each row.
      item.startIndex = R.drawable.vector_ic_checkbox_rect_checked;
      item.endIndex = R.drawable.vector_ic_checkbox_rect_uncheck;
      items.add(item);
    }
  }

  /**
   * Inverse of loadDayItems: sets bit i for each checked item, so it expects dayItems to hold
   * exactly seven entries.
   */
  final int buildDayMask() {
    int dayMask = 0;
    for (int i = 0; i < 7; ++i) {
      if (dayItems.get(i).flag) dayMask |= 1 << i;
    }
    return dayMask;
  }

  private void saveReminder() {
    // 0. Save via preference
    StepUtils.putBooleanSafe(this, switchKey, switchEnabled);
    StepUtils.putLongSafe(this, dayKey, repeatDays);
    StepUtils.putLongSafe(this, timeKey, reminderTime);

    // 1. Notify setting list
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));

    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_REMINDER_SAVED"));

    // 2. Set alarm here
    ReminderScheduler.scheduleAll(this);

    this.finish();

    // Pads the binary mask to seven digits for the log, e.g. 5 gives "101" and then "0000101";
    // finish only schedules teardown, so this still runs.
    String days = String.format("%7s", Long.toBinaryString(repeatDays)).replace(" ", "0");
    SampledEventLogger.logEventDefaultRate(this, eventName, "设置提醒" + days + "," + switchEnabled, String.valueOf(reminderTime));
  }

  /**
   * Returns false when time, days and switch all match the baseline, so the caller can leave.
   * Otherwise it shows the save/discard prompt, unless a dialog is already showing, and returns
   * true so the caller stays on screen.
   */
  private boolean confirmSaveOrDiscard() {
    if ((reminderTime == savedTime) && (repeatDays == savedDays) && (savedSwitchEnabled == switchEnabled)) {
      SampledEventLogger.logEventDefaultRate(this, eventName, "未修改返回", null);
      return false;
    }
    if (null == dialog || !dialog.isShowing()) {
      dialog = FeedbackHelper.createDialogBuilder(this)
          .content(R.string.save_changes)
          .positiveText(R.string.btn_confirm_save)
          .negativeText(R.string.btn_cancel)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
              saveReminder();
            }
          })
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
              SampledEventLogger.logEventDefaultRate(ReminderActivity.this, eventName, "放弃修改", null);
              finish();
            }
          })
          .build();
      dialog.show();
    }
    return true;
  }

  @Override
  public final String getScreenName() {
    return "设置提醒页面";
  }

  @Override
  public final void onDaySelected(DayAdapter dayAdapter, int pos) {
    // Negative positions are ignored.
    if (pos < 0) return;
    SyncEntry dayItem = dayItems.get(pos);
    // XOR with true flips the flag.
    dayItem.flag ^= true;
    dayAdapter.notifyItemChanged(pos);
    // With no day checked the mask is 0, and OK is disabled so an empty repeat set cannot be
    // confirmed.
    if (0 == buildDayMask()) {
      dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
    } else {
      dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
    }
  }

  @Override
  public final boolean isSwipeBackEnabled() {
    return false;
  }

  @Override
  public void onBackPressed() {
    // Only leaves directly when nothing changed; otherwise the prompt decides.
    if (!confirmSaveOrDiscard()) super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_day_list:
        // Resets the checkboxes to the committed mask before showing them.
        loadDayItems(dayItems, repeatDays);
        MaterialDialog.Builder builder =
            FeedbackHelper.createDialogBuilder(this).positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.repeat)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public final void onClick(MaterialDialog dialog, DialogAction which) {
                    // repeatDays changes only when OK is pressed; cancel leaves it untouched.
                    repeatDays = buildDayMask();
                    dayListText.setText(StepUtils.joinWeekdays(repeatDays, weekNames));
                  }
                })
                .adapter(adapter, new LinearLayoutManager(this));
        // The field is about to be reused, so any dialog it still shows is closed first.
        if (null != dialog && dialog.isShowing()) dialog.dismiss();
        dialog = builder.show();
        break;

      case R.id.rl_reminder_time_area:
        // Decodes the hhmm value, e.g. 1830 gives hour 18 and minute 30.
        int timeH = (int) ((reminderTime) / 100);
        int timeM = (int) ((reminderTime) % 100);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.timePicker,
            this, timeH, timeM, DateFormat.is24HourFormat(this));
        timePickerDialog.show();
        break;

      case R.id.tv_save_button:
        // Saves without comparing against the baseline.
        saveReminder();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reminder);

    // get views
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    reminderTimeTitle = (TextView) findViewById(R.id.iv_reminder_time_title);
    reminderSwitch = (SwitchCompat) findViewById(R.id.sc_button);
    reminderTimeArea = (RelativeLayout) findViewById(R.id.rl_reminder_time_area);
    dayListArea = (RelativeLayout) findViewById(R.id.rl_day_list);
    reminderTimeContent = (TextView) findViewById(R.id.iv_reminder_time_content);
    saveButton = (TextView) findViewById(R.id.tv_save_button);
    dayListText = (TextView) findViewById(R.id.tv_day_list);

    Intent intent = this.getIntent();
    if (intent != null) {
      int type = intent.getIntExtra("key_type", 0);
      long date = intent.getLongExtra("key_date", 0L);

      // Type 1 uses its own keys and defaults to 09:00. Because the switch default read later is
      // isStepReminder, this kind starts enabled when nothing is stored.
      if (type == 1) {
        isStepReminder = true;
        switchKey = "key_reminder_step_switch";
        dayKey = "key_reminder_step_day";
        timeKey = "key_reminder_step_time";
        reminderTitle = getString(R.string.daily_report_reminder);
        defaultTime = 900;
        eventName = "设置DailyReport提醒页";
      } else {
        reminderTitle = getString(R.string.walking_reminder_time);
      }
      // Applies to either type but only matters when no time is stored. For example, 14:47 gives
      // 47/30*30 = 30, so the default becomes 1430.
      if (date > 0) {
        // Use the given date's time, rounded down to the half hour
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE) / 30 * 30;
        defaultTime = hour * 100 + mins;
      }
    }

    // setup views
    // setup actionbar
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(StepUtils.buildTypefaceSpan(getString(R.string.reminder).toUpperCase(),
          getString(R.string.roboto_medium)));
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
    }

    reminderTimeTitle.setText(reminderTitle);
    reminderTimeArea.setOnClickListener(this);
    dayListArea.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    weekNames = this.getResources().getStringArray(R.array.week_name);
    weekNamesFull = this.getResources().getStringArray(R.array.week_name_full);

    savedSwitchEnabled = StepUtils.getBooleanSafe(this, switchKey, isStepReminder);
    // -1 marks a value that has never been stored.
    savedTime = StepUtils.getLongSafe(this, timeKey, -1L);
    savedDays = StepUtils.getLongSafe(this, dayKey, -1L);
    reminderTime = savedTime < 0 ? defaultTime : savedTime;
    repeatDays = savedDays < 0 ? 127L : savedDays;
    // Without saved repeat days the reminder starts switched on
    if (savedDays < 0 && !savedSwitchEnabled) savedSwitchEnabled = true;

    switchEnabled = savedSwitchEnabled;
    // Re-baselines to the values actually shown, so opening and leaving without edits skips the
    // save prompt.
    savedTime = reminderTime;
    savedDays = repeatDays;

    reminderSwitch.setChecked(switchEnabled);
    reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the working field changes; it is persisted on save.
        switchEnabled = isChecked;
      }
    });
    reminderTimeContent.setText(StepUtils.formatTime(this, (int) reminderTime));
    dayItems = new ArrayList<>();
    loadDayItems(dayItems, repeatDays);
    dayListText.setText(StepUtils.joinWeekdays(repeatDays, weekNames));
    adapter = new DayAdapter(this, dayItems);
    // Row taps reach onDaySelected through this listener.
    adapter.listener = this;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Detaches the switch listener so no callback writes to this activity after destruction.
    if (null != reminderSwitch) reminderSwitch.setOnCheckedChangeListener(null);
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      dialog = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      //返回键
      case android.R.id.home:
        // Up finishes directly only when nothing changed; otherwise the prompt handles leaving.
        if (!confirmSaveOrDiscard()) finish();
        return true;

      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onTimeSet(TimePicker timePicker, int hour, int minute) {
    // Re-encodes the picked time, e.g. 7:05 becomes 705.
    this.reminderTime = hour * 100 + minute;
    reminderTimeContent.setText(StepUtils.formatTime(this, (int) reminderTime));
  }
}
