/*
 * Shows the result of one finished run. It loads the stored workout record for a plan level, week
 * and day, rebuilds a TrackRecorder from its summary, and lists distance, pace, time and a
 * per-level value in a RecyclerView above either a map or a no-GPS placeholder. Row taps and the
 * edit dialog change the recorder, and refreshUi rebuilds the rows. A one-second debounced handler
 * message writes the record back and announces the update by local broadcast. A second message,
 * posted on each resume, may open a reminder or fix-issue dialog, at most once per activity
 * instance.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.LocationTrackerView;

import unnamed.BaseActivity;
import android.support.v4.content.ContextCompat;
import unnamed.EditWorkoutDialogFragment;
import unnamed.FixIssueDialog;
import android.support.v4.app.Fragment;
import unnamed.GiftSwingBackListener;
import unnamed.GiftSwingForwardListener;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MapViewStateHelper;
import unnamed.WeakHandler;
import unnamed.PermissionGuideManager;
import unnamed.PreferenceAdapter;
import unnamed.ReminderDialog;
import unnamed.RouteRecord;
import unnamed.SampledEventLogger;
import unnamed.SettingItem;
import unnamed.ShareItemAdapter;
import unnamed.SplashAdLoader;
import unnamed.StepUtils;
import unnamed.TimerCallback;
import unnamed.TrackRecorder;
import unnamed.TrialState;
import unnamed.ViewUtils;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRecord;
import unnamed.DateHelper;
import unnamed.WorkoutRepository;
import unnamed.ItemState;

/**
 * 作用:用户每次跑步结束后进入的界面，将运动数据展示出来，是一个运动结果分享界面
 */
public class ShareActivity extends BaseActivity
        implements View.OnClickListener, PreferenceAdapter.OnPreferenceActionListener
        , WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {
    private ImageView closeButton;
    private ImageView giftButton;
    FrameLayout funnyContainer;
    private RecyclerView recyclerView;
    private ViewStub mapStub;
    /**
     * Stays null when the workout has no path, because the no-GPS layout is inflated instead;
     * every use checks for null first.
     */
    private LocationTrackerView mapView;
    private TextView shareButton;
    private ImageView centerMapButton;
    /**
     * Working copy rebuilt from record.summary in onCreate; edits change this object, and
     * saveWorkout copies its state back into record.
     */
    private TrackRecorder workout;
    private WorkoutRecord record;
    private ShareItemAdapter adapter;
    /**
     * Carries message 1 (the delayed save) and message 2 (the dialog check) back to onMessage.
     */
    private WeakHandler<ShareActivity> handler;

    /**
     * detailsShown is toggled by the footer row; editing only matters while details are shown and
     * is reset whenever details are toggled or the header opens the editor.
     */
    private boolean detailsShown = false;
    private boolean editing = false;
    /**
     * 0 means metric; any other value is treated as imperial everywhere in this class.
     */
    private int unitSystem = 0;
    String distanceUnit;
    String paceUnit;
    /**
     * Seven pairs of distance and time, one pair per level at offset (level + 1) * 2, so level -1
     * uses slots 0 and 1, level 1 uses 4 and 5, and level 3 uses 8 and 9; filled while rows are
     * built and read back by editLevel.
     */
    private float[] chartValues = new float[14];
    private String[] labels = null;
    private ArrayList<ItemState> items = new ArrayList<>(5);
    /**
     * Holds the recorder's last seen pointCount, not a mask; refreshUi compares against it to
     * detect changes that need saving.
     */
    private int lastDayMask = 0;
    private int week;
    private int day;
    /**
     * Bit i is set when the record at index (week - 1) * 7 + i is saved.
     */
    private int dayMask;
    private List<WorkoutRecord> records;
    /**
     * Set in onCreate when the result screen opens and the reminder dialog was never shown;
     * cleared the first time message 2 checks it.
     */
    private boolean reminderPending = false;
    /**
     * Zero until message 2 shows a dialog; it then holds that dialog's bit, which blocks every
     * later dialog check for this activity instance.
     */
    private int dialogShownMask = 0;
    SplashAdLoader giftDialog;
    ActBroadCastReceiver<ShareActivity> newRecordReceiver;
    private int dialogRequest = 0;
    /**
     * Null when the launch intent had no show-result extra; both true and false allow the
     * fix-issue check, while only true opens ResultActivity.
     */
    private Boolean showResult = null;

    //已订阅时隐藏礼物按钮
    private void hideGiftButton(Context context) {
        // Repeated calls do nothing once the button is gone, because of the visibility check;
        // hiding also stops the swing animation started in onCreate.
        if (giftButton != null) {
            TrialState.getInstance(context);
            if (TrialState.isSubscribed() && giftButton.getVisibility() != View.GONE) {
                giftButton.setVisibility(View.GONE);
                giftButton.setOnClickListener(null);
                ViewUtils.clearViewAnimation(giftButton);
            }
        }
    }
    /**
        启动界面
    */
    public static void launch(Context context, int level, int week, int day, long startTime, Boolean showResult, boolean showReminder) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", startTime);
        // The extra is written only for a non-null value, so onCreate can tell the three states
        // apart by checking hasExtra.
        if (showResult != null) {
            intent.putExtra("key_show_result", (boolean) showResult);
        }
        intent.putExtra("key_show_subscribe", showReminder);
        StepUtils.startActivitySafely(context, intent);
    }
    /**
     *  作用:构造运动数据显示栏
     */
    private void buildItems(ArrayList<ItemState> items) {
        // Rows are rebuilt from scratch each time, in this order: header, then either the detail
        // title plus three detail rows or one summary row, then the details toggle or a spacer,
        // then a spacer and the note row.
        items.clear();
        //viewType决定列表项使用的ViewHolder
        ItemState header = new ItemState();
        header.position = 19;
        //按照格式：周次，天次排列
        header.title = String.format(WorkOutUtils.getLocale(), "%s - %s", getString(R.string.week_index, String.valueOf(week)), getString(R.string.day_index, String.valueOf(day)));
        // The subtitle reads "done" only while details are shown and editing is on; otherwise it
        // offers "edit".
        header.subtitle = (detailsShown && editing) ? getString(R.string.done) : getString(R.string.edit);
        header.iconId = SettingItem.SHARE_HEADER.ordinal();
        items.add(header);

        // Building these rows refreshes chartValues for level -1, level 1 and the pickLevel slot;
        // in summary mode only the level -1 slot is refreshed.
        if (detailsShown && workout.recording) { //workout.recording为是否有分段详情
            ItemState detailTitle = new ItemState();
            detailTitle.position = 24;
            detailTitle.choices = labels;
            detailTitle.pressed = false;
            detailTitle.iconId = SettingItem.SHARE_DETAIL_TITLE.ordinal();
            items.add(detailTitle);

            ItemState detailAll = new ItemState();
            detailAll.position = 21;
            detailAll.choices = buildLevelStats(-1);
            detailAll.pressed = false;
            detailAll.groupId = R.drawable.ic_wp_total_time;
            detailAll.iconId = SettingItem.SHARE_DETAIL_ALL.ordinal();
            items.add(detailAll);

            ItemState detailSlow = new ItemState();
            detailSlow.position = 21;
            detailSlow.choices = buildLevelStats(1);
            // pressed follows editing on the slow and fast rows only; the title and total rows are
            // never marked.
            detailSlow.pressed = editing;
            detailSlow.groupId = R.drawable.ic_wp_walk_normal;
            detailSlow.iconId = SettingItem.SHARE_DETAIL_SLOW.ordinal();
            items.add(detailSlow);

            ItemState detailFast = new ItemState();
            detailFast.position = 21;
            detailFast.choices = buildTotalStats();
            detailFast.pressed = editing;
            detailFast.groupId = R.drawable.ic_rp_run_normal;
            detailFast.iconId = SettingItem.SHARE_DETAIL_FAST.ordinal();
            items.add(detailFast);

        } else {
            ItemState summary = new ItemState();
            summary.position = 20;
            summary.choices = buildLevelStats(-1);
            summary.iconId = SettingItem.SHARE_SUMMARY.ordinal();
            items.add(summary);
        }

        // Without segment details no toggle row is added, so the detail rows cannot be opened.
        if (workout.recording) {
            ItemState footer = new ItemState();
            footer.position = 23;
            if (detailsShown) {
                footer.title = getString(R.string.hide_details);
                footer.groupId = R.drawable.ic_wp_arrow_up;
            } else {
                footer.title = getString(R.string.show_details);
                footer.groupId = R.drawable.ic_wp_arrow_down;
            }
            footer.iconId = SettingItem.SHARE_FOOTER.ordinal();
            items.add(footer);
        } else {
            ItemState noData = new ItemState();
            noData.position = 8;
            // paddingRight carries a color value for this spacer row rather than a padding size.
            noData.paddingRight = ContextCompat.getColor(this, R.color.white);
            items.add(noData);
        }

        ItemState space = new ItemState();
        space.position = 8;
        items.add(space);

        ItemState addnote = new ItemState();
        addnote.position = 22;
        addnote.title = workout.label;//备注补充信息
        addnote.iconId = SettingItem.SHARE_ADD_NOTE.ordinal();
        items.add(addnote);
    }

    /**
     * Level -1 stands for the whole workout. Example: 5000 m in metric gives 5.0, shown as "5.0"
     * because whole values get one decimal; in imperial 5000 / 1000 * 0.62137 = 3.10685 before
     * two-decimal rounding, shown with "%.2f".
     */
    private String[] buildLevelStats(int level) {
        String[] stats = new String[2 + 4];//stat长度为6
        TrackRecorder recorder = workout;
        final float dist = recorder.getDistanceSplit(level);
        final float wktime = recorder.getTimeSplit(level);
        float spend = recorder.getAltitudeSplit(level);//level对应运动强度等级
        //spend不能等于0
        float runpace = 0f;//速度
        // Pace is distance divided by the altitude split value; when that value is zero or
        // negative, pace and the shown duration both become 0, which avoids a division by zero.
        // Example: 3000 and 1200 give 2.5, which paceFor then converts for the unit system.
        if (spend > 0f) {
            runpace = dist / spend;
        } else {
            spend = 0f;
        }


        float rundist = WorkOutUtils.roundTwoDecimals(unitSystem != 0 ? (dist / 1000 * 0.62137f) : (dist / 1000));
        float runpace_unit = WorkOutUtils.paceFor(runpace, unitSystem);//换算为配速
        // The time split is rounded half-up to one decimal, so 12.25 becomes 12.3, and that
        // rounded value is both stored and shown.
        float wktime_unit = new BigDecimal(wktime).setScale(1, RoundingMode.HALF_UP).floatValue();

        // Storing the displayed distance and time lets editLevel prefill its dialog with exactly
        // what the row shows.
        chartValues[(level + 1) * 2] = rundist;
        chartValues[(level + 1) * 2 + 1] = wktime_unit;

        Locale locale = WorkOutUtils.getLocale();
        String rdist_cpr = String.format(locale, "%.2f", rundist);

        String wktime_min = String.format(locale, "%.1f", wktime_unit);
        String rdist = rundist == (int) rundist ? String.format(locale, "%.1f", rundist) : rdist_cpr;

        stats[0] = rdist;//0:距离（精确到2位小数）
        stats[1] = distanceUnit;//1:距离单位
        // The int casts drop any fraction before formatting.
        stats[2] =  WorkOutUtils.formatDuration((int) runpace_unit);//2:配速
        stats[3] = paceUnit;//3:配速单位
        stats[4] =  WorkOutUtils.formatDuration((int) spend);//4:运动用时
        stats[5] = wktime_min;//5:消耗的热量（精确到1位小数）

        return stats;
    }
    /**
     *  作用:编辑各个等级的数据
     */
    private void editLevel(final int level) {
        // Reads the chartValues written by the last buildItems call, so the dialog opens with the
        // values from the most recent row build.
        int offset = (level + 1) * 2;
        EditWorkoutDialogFragment dialog = EditWorkoutDialogFragment.newInstance(chartValues[offset], chartValues[offset + 1]);
        dialog.saveListener = new EditWorkoutDialogFragment.SaveListener() {

            @Override
            public void onSave(float distance, float calories, int unitSwitch) {//distance：表示距离，calories：表示热量
                Context context = getApplicationContext();
                //用户选择的是英制单位
                if (unitSwitch != 0) {
                    // Miles go back to meters, so 3.1 becomes 3.1 / 0.62137 * 1000 ≈ 4989 m. The
                    // chosen unit also becomes the stored unit setting, which refreshUi reads
                    // next.
                    workout.addDistanceSplit(level, (distance / 0.62137f) * 1000);//英里换算为米
                    StepUtils.setUnitType(context, 1, true);
                } else {//用户选择的是公制单位
                    workout.addDistanceSplit(level, distance * 1000);//m单位
                    StepUtils.setUnitType(context, 0, true);
                }
                // The dialog's second value is stored as the time split for this level.
                workout.addTimeSplit(level, calories);
                // refreshUi redraws the rows and scheduleRefresh queues the save; another edit
                // within a second replaces the queued save.
                refreshUi();
                scheduleRefresh();
            }
        };
        dialog.show(getSupportFragmentManager(), "EditWorkoutDialog");
        SampledEventLogger.logEventSample1(this, "点击", "地图分享界面", "编辑", null);
    }
    /**
     *  作用:保存运动数据并发送更新广播
     */
    private void saveWorkout(Context context) {
        // The recorder state replaces the record summary before serialization, so edited splits
        // end up in the stored JSON.
        record.summary = workout.toState();//保存

        String json = record.toJsonString();
        // The record is stored under its year, week, day of week and start time.
        WorkoutRepository.save(context, record.year, record.week, record.dayOfWeek, record.startTime, json);
        // A local broadcast reaches only receivers inside this app process.
        Intent local = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }

    /**
     * Runs on every resume and after each edit, and re-reads the unit setting, so a unit chosen in
     * the edit dialog shows at once.
     */
    private void refreshUi() {
        unitSystem = StepUtils.getUnitType(this);//获取用户选择的单位制

        if (unitSystem != 0) {
            distanceUnit = getString(R.string.unit_miles);
            paceUnit = getString(R.string.unit_min_miles);
        } else {
            distanceUnit = getString(R.string.unit_km);
            paceUnit = getString(R.string.unit_min_km);
        }
        // onCreate primes lastDayMask with the loaded pointCount, so the first call after creation
        // finds no change and schedules no save.
        if (lastDayMask != workout.pointCount) {//数据有变动时延迟保存
            lastDayMask = workout.pointCount;
            scheduleRefresh();
        }
        buildItems(items);
        adapter.notifyDataSetChanged();
    }
    //延迟1秒保存运动数据
    private void scheduleRefresh() {
        // Removing the pending message first debounces saves: several calls within one second
        // produce a single saveWorkout about one second after the last call.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 离开界面时发送广播
     */
    private void sendMapShareBroadcast() {
        // Sent from both the back press and the close button, so receivers hear about leaving
        // either way.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE");
        lbm.sendBroadcast(intent);
    }
    //等级2到4的合计数据
    private String[] buildTotalStats() {
        String[] stats = new String[2 + 4];

        TrackRecorder recorder = workout;

        // Levels 2, 3 and 4 are summed before pace is derived, so pace is the total distance over
        // the total altitude split, not an average of three paces.
        float dist = recorder.getDistanceSplit(2) + recorder.getDistanceSplit(3) + recorder.getDistanceSplit(4);
        float wktime = recorder.getTimeSplit(2) + recorder.getTimeSplit(3) + recorder.getTimeSplit(4);
        float spend = recorder.getAltitudeSplit(2) + recorder.getAltitudeSplit(3) + recorder.getAltitudeSplit(4);

        float runpace = 0f;//速度
        if (spend > 0f) {
            runpace = dist / spend;
        } else {
            spend = 0f;
        }

        float rundist = WorkOutUtils.roundTwoDecimals(unitSystem != 0 ? (dist / 1000 * 0.62137f) : (dist / 1000));
        float runpace_unit = WorkOutUtils.paceFor(runpace, unitSystem);//换算为配速
        float wktime_unit = new BigDecimal(wktime).setScale(1, RoundingMode.HALF_UP).floatValue();

        // The sums go into the slot of the level pickLevel returns: 2 uses offsets 6 and 7, 3 uses
        // 8 and 9. The fast row's editor reads that slot and writes to that single level.
        int originallevel = pickLevel();
        chartValues[(originallevel + 1) * 2] = rundist;
        chartValues[(originallevel + 1) * 2 + 1] = wktime_unit;

        Locale locale = WorkOutUtils.getLocale();
        String rdist_cpr = String.format(locale, "%.2f", rundist);

        String wktime_min = String.format(locale, "%.1f", wktime_unit);
        String rdist = rundist == (int) rundist ? String.format(locale, "%.1f", rundist) : rdist_cpr;

        stats[0] = rdist;//0:距离（精确到2位小数）
        stats[1] = distanceUnit;//1:距离单位
        stats[2] =  WorkOutUtils.formatDuration((int) runpace_unit);//2:配速
        stats[3] = paceUnit;//3:配速单位
        stats[4] =  WorkOutUtils.formatDuration((int) spend);//4:运动用时
        stats[5] = wktime_min;//5:消耗的热量（精确到1位小数）

        return stats;
    }
    //选择快速分段对应的等级
    private int pickLevel() {
        // Returns 3 when record is null or neither total is positive; the fourth total wins when
        // both are positive.
        if (record != null) {
            if (record.fourthTypeTotal > 0) {
                return 3;
            } else if (record.thirdTypeTotal > 0) {
                return 2;
            }
        }
        return 3;
    }

    @Override
    public final String getPageName() {
        return "地图分享界面";
    }

    /**
     * Only the new-record action is handled, and onCreate registers this receiver for just that
     * action.
     */
    @Override
    public final void onBroadcastAction(Context context, String action, Intent intent) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)) {
            //有新记录时检查是否隐藏礼物按钮
            hideGiftButton(context);
        }
    }

    @Override
    public final void onMessage(Message msg) {
        switch (msg.what) {
            // Message 1 is the debounced save queued by scheduleRefresh.
            case 1:
                saveWorkout(this);
                break;
            case 2://依次检查待显示的对话框
                dialogRequest = 0;

                // Checks run only while no dialog has been shown yet. Bits 0 to 30 are scanned in
                // rising order and only bits 2 and 4 act, so the reminder dialog takes priority
                // over the fix-issue guide.
                if (dialogShownMask <= 0) {
                    for (int i = 0; i < 31; i++) {
                        int index = 1 << i;
                        if (index > Integer.MAX_VALUE) {//如果遍历的index值大于Integer的最大值，无法再遍历下去
                            break;
                        }

                        boolean needBreak = false;
                        switch (index) {
                            case 2://运动提醒对话框
                            {
                                // The inherited stopped flag keeps dialogs from opening while the
                                // activity is stopped.
                                if (!stopped && reminderPending) {
                                    reminderPending = false;
                                    boolean shown = StepUtils.getBooleanSafe(this, "workout_reminder_dialog_showed", false);
                                    if (!shown) {//如果没展示过
                                        // The shown flag is saved before the switch is checked, so
                                        // the dialog gets one chance: if the reminder is already
                                        // on with a day set, it is marked shown without appearing.
                                        StepUtils.putBooleanSafe(this, "workout_reminder_dialog_showed", true);
                                        boolean isTurned = StepUtils.getBooleanSafe(this, "key_reminder_switch", false);
                                        long plantime = 0;
                                        //提醒未开启或未设置提醒日时显示
                                        if (!isTurned || 0 == StepUtils.getLongSafe(this, "key_reminder_day", 0L)) {
                                            // Uses 0 as the plan time when no record exists.
                                            plantime = record != null ? record.startTime : 0;
                                            new ReminderDialog(this, plantime).show();
                                            needBreak = true;
                                        }
                                    }
                                }
                                break;
                            }
                            case 4://修复问题引导
                            {
                                // Requires a launch that carried the show-result extra, whether
                                // true or false.
                                if (!stopped && showResult != null) {
                                    PermissionGuideManager guideManager = PermissionGuideManager.getInstance(this);
                                    if (!guideManager.isDialogShowing()
                                            && !StepUtils.getBooleanFlag(this, "key_fix_issue_showed")
                                            && StepUtils.getIntSafe(this, "key_killed_status") == 1
                                            && guideManager.needsGuide(this)) {
                                        guideManager.showGuide(this, new FixIssueDialog(this));
                                        StepUtils.putBooleanSafe(this, "key_fix_issue_showed", true);
                                        // Moving the killed status from 1 to 2, along with the
                                        // shown flag, keeps the guide from appearing again.
                                        StepUtils.putIntSafe(this, "key_killed_status", 2);
                                        needBreak = true;
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Returning after the first dialog opens at most one dialog per pass, and
                        // dialogShownMask then blocks any further pass.
                        if (needBreak) {
                            dialogShownMask = index;
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAction(PreferenceAdapter adapter, int position, Object value) {
        // Negative positions are ignored before indexing into items.
        if (position < 0) {
            return;
        }
        ItemState item = items.get(position);
        // iconId holds the SettingItem ordinal set in buildItems, which maps the tapped row back
        // to its kind.
        SettingItem itemIndex = SettingItem.fromIndex(item.iconId);

        if (itemIndex != SettingItem.VERSION) {
            SampledEventLogger.logEventSample1(this, "点击", "Me界面", itemIndex.name(), null);
        }

        switch (itemIndex) {
            case SHARE_HEADER:
                // With details hidden, the header edits the whole-workout values (level -1)
                // directly; with details shown, it only toggles editing and redraws, which changes
                // the subtitle and the pressed rows.
                if (!detailsShown) {
                    editLevel(-1);
                    editing = false;
                } else {
                    editing = !editing;
                    buildItems(items);
                    adapter.notifyDataSetChanged();
                }
                break;

            // The total row is not editable.
            case SHARE_DETAIL_ALL:
                break;

            case SHARE_DETAIL_SLOW:
                editLevel(1);
                break;

            case SHARE_DETAIL_FAST:
                editLevel(pickLevel());
                break;

            case SHARE_FOOTER:
                // Toggling details always turns editing off.
                detailsShown = !detailsShown;
                editing = false;
                buildItems(items);
                adapter.notifyDataSetChanged();
                break;

            case SHARE_ADD_NOTE:
                // value is expected to be the note text entered in the row.
                String hint = (String) value;
                // Nothing changes unless the text differs from the current label; a missing
                // summary gets a new RouteRecord so the note can be set on it.
                if (!hint.equals(workout.label)) {
                    workout.label = hint;
                    if (record.summary != null) {
                        record.summary.note = hint;
                    } else {
                        record.summary = new RouteRecord();
                        record.summary.note = hint;
                    }
                    scheduleRefresh();
                    break;
                }

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the gift dialog is open only closes it; the next press leaves the
        // screen.
        if (giftDialog != null) {
            giftDialog.hide(this);
            giftDialog = null;
        } else {
            sendMapShareBroadcast();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        String event;
        switch (v.getId()) {
            case R.id.iv_share_close:
                sendMapShareBroadcast();
                finish();
                event = "关闭";
                break;

            case R.id.iv_gift: {
                // The timer callback closes the dialog when it finishes, unless a back press or
                // onDestroy has already done so.
                giftDialog = new SplashAdLoader(this, new TimerCallback() {
                    @Override
                    public void onFinished() {
                        if (giftDialog != null) {
                            giftDialog.hide(ShareActivity.this);
                            giftDialog = null;
                        }
                    }
                });
                giftDialog.show(this, funnyContainer);
                // Returns before the shared logging at the end, so the gift tap logs no click
                // event.
                return;
            }

            case R.id.iv_center_map:
                if (mapView != null) {
                    //地图镜头移回轨迹位置
                    if (mapView.googleMap != null) {
                        // The camera is rebuilt from the target, bearing, tilt and zoom kept on
                        // the map view, then animated back to them.
                        CameraPosition position = new CameraPosition.Builder().target(mapView.cameraTarget).bearing(mapView.cameraBearing).tilt(mapView.cameraTilt).zoom(mapView.cameraZoom).build();
                        mapView.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    }
                }
                event = "地图居中";
                break;

            case R.id.btn_share:
                // The record's year, week, day of week and start time tell the report screen which
                // workout to show.
                ShareReportActivity.launch(ShareActivity.this, record.year, record.week, record.dayOfWeek, record.startTime);
                event = "分享";
                break;
            default:
                // Unknown view ids return without logging.
                return;
        }

        SampledEventLogger.logEventSample1(v.getContext(), "点击", "地图分享界面", event, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        setContentView(R.layout.activity_share);

        closeButton = (ImageView) findViewById(R.id.iv_share_close);
        giftButton = (ImageView) findViewById(R.id.iv_gift);
        funnyContainer = (FrameLayout) findViewById(R.id.fl_funny);
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        mapStub = (ViewStub) findViewById(R.id.mapView);
        shareButton = (TextView) findViewById(R.id.btn_share);
        centerMapButton = (ImageView) findViewById(R.id.iv_center_map);

        // All workouts are loaded so the current week's day mask can be built below.
        records = WorkOutUtils.getWorkouts(this);

        int level = 1;
        int week = 1;
        int day = 1;
        long date = 0L;
        boolean showReminder = false;

        Intent intent = getIntent();
        // Missing extras fall back to level, week and day 1 and date 0.
        if (intent != null) {
            level = intent.getIntExtra("key_level", 1);
            week = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            date = intent.getLongExtra("key_date", 0L);
            if (intent.hasExtra("key_show_result")) {
                showResult = intent.getBooleanExtra("key_show_result", false);
            }
            showReminder = intent.getBooleanExtra("key_show_subscribe", false);
        }
        //详情标题栏的标签
        labels = new String[]{getString(R.string.distance), getString(R.string.pace),getString(R.string.duration) ,getString(R.string.calories)};

        // The record is found or loaded for these launch values. The recorder is rebuilt from its
        // summary, and pointCount is primed so the first refreshUi does not queue a save.
        record = WorkOutUtils.findOrLoadWorkout(this, level, week, day, date);
        workout = TrackRecorder.fromState(record.summary);
        lastDayMask = workout.pointCount;

        int count = records.size();
        // Week and day values below 1 are clamped to 1 for the fields used by the rows.
        this.week = week <= 0 ? 1 : week;
        this.day = day <= 0 ? 1 : day;
        dayMask = 0;

        // Example: week 2 scans records 7 to 13; if record 9 is saved, bit 2 is set. The loop
        // stops early when fewer records exist.
        int bit = 0;
        int start = (this.week - 1) * 7;
        int end = this.week * 7;
        for (int i = start; i < end; i++) {
            if (i >= count) {
                break;
            }

            WorkoutRecord item = records.get(i);
            if (item.saved) {
                dayMask |= 1 << bit;
            }

            bit++;
        }

        // Only an explicit true opens the result screen and arms the reminder; otherwise the
        // reminder flag shows a premium prompt if one is due.
        if (showResult != null && showResult) {
            ResultActivity.start(ShareActivity.this, week, day, showReminder);
            if (!StepUtils.getBooleanSafe(this, "workout_reminder_dialog_showed", false)) {
                reminderPending = true;
            }
        } else if (showReminder) {
            TrialState.getInstance(this);
            TrialState.showPremiumPromptIfDue(this);
        }

        WorkOutUtils.applyTypeface(shareButton, true);

        // Rows must exist before the adapter is built on the same list, because later rebuilds
        // change that list in place and then notify the adapter.
        buildItems(items);
        adapter = new ShareItemAdapter(this, items);
        adapter.listener = this;

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        centerMapButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);

        View giftView = giftButton;
        if (giftView != null) {
            // Scaling X from 1 to -1 around the center mirrors the icon over one second, and the
            // second animation mirrors it back. Each listener is handed the other animation, and
            // fillAfter keeps the end state between the two.
            Animation firstAnim = new ScaleAnimation(1f, -1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            firstAnim.setDuration(1000);
            firstAnim.setFillAfter(true);

            Animation sencondAnim = new ScaleAnimation(-1f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            sencondAnim.setDuration(1000);
            sencondAnim.setFillAfter(true);

            firstAnim.setAnimationListener(new GiftSwingForwardListener(giftView, sencondAnim));
            sencondAnim.setAnimationListener(new GiftSwingBackListener(giftView, firstAnim));
            giftView.startAnimation(firstAnim);
        }

        // Runs after the click listener and animation are set, so for a subscriber both are
        // removed again.
        hideGiftButton(this);

        DateHelper.checkWorkoutDone(this, false);

        if (workout.path != null) {
            //有轨迹时显示地图
            mapStub.setLayoutResource(R.layout.common_gps);
            mapView = (LocationTrackerView) mapStub.inflate();
        } else {
            mapStub.setLayoutResource(R.layout.common_no_gps);
            mapStub.inflate();
        }

        if (mapView != null) {
            mapView.setCenterBtn(centerMapButton);
            // Saved map state is restored only when the map layout was inflated.
            MapViewStateHelper.restoreMapView(mapView, savedInstanceState, -1);
        }

        WorkOutUtils.cancelNotification(this, 12);

        // Registered here and unregistered in onDestroy.
        newRecordReceiver = new ActBroadCastReceiver<>(this);//广播接收器
        IntentFilter newRecIntentFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD");
        LocalBroadcastManager.getInstance(this).registerReceiver(newRecordReceiver, newRecIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView.setCenterBtn(null);
        }

        if (adapter != null) {
            adapter.listener = null;
        }

        if (giftDialog != null) {
            giftDialog.hide(this);
            giftDialog = null;
        }

        if (giftButton != null) {
            ViewUtils.clearViewAnimation(giftButton);
            giftButton.setOnClickListener(null);
        }

        if (newRecordReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newRecordReceiver);
            newRecordReceiver = null;
        }

        // The edit dialog's save listener is cleared so the dialog holds no reference to this
        // destroyed activity.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        if (dialog instanceof EditWorkoutDialogFragment) {
            ((EditWorkoutDialogFragment) dialog).saveListener = null;
        }

        // A save still waiting in the debounce runs at once before all messages are dropped, so a
        // recent edit is kept.
        if (handler.hasMessages(1)) {
            saveWorkout(this);
        }
        handler.removeCallbacksAndMessages(null);
        DateHelper.checkWorkoutDone(this, false);
    }

    /**
     * Each map lifecycle callback in this class is forwarded only when a map view was inflated.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

        // Removing message 2 keeps dialogs from opening while paused; onResume posts it again with
        // a 500 ms delay.
        handler.removeMessages(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        handler.sendEmptyMessageDelayed(2, 500);
        // Runs on each resume so unit and recorder changes are shown and, if the point count
        // moved, saved.
        refreshUi();
    }

    //保存地图实例状态
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mapView != null) {
            // Saved only when a map view exists, mirroring the restore in onCreate.
            MapViewStateHelper.saveMapView(mapView, savedInstanceState, -1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }
}
