/*
 * Shows one of two lists of editable settings, either the profile (gender, stride, weight, unit)
 * or step-tracking options (goal, reminder, notification, troubleshooting), chosen by a boolean
 * intent extra. Each row is an ItemState whose iconId holds a SettingItem ordinal, which onAction
 * uses to pick the editor and the scroll logic uses to find a row. Edits are saved through
 * StepUtils, logged, and only the touched row is refreshed, except a unit change, which rebuilds
 * every profile row. Local broadcasts for setting or unit changes rebuild the current list in
 * place. A static pendingSetting lets an incoming intent scroll to and highlight one row after
 * layout.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.RippleView;

import android.support.v7.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.DisplayUtils;
import unnamed.DividerItemDecoration;
import android.support.v4.content.ContextCompat;
import unnamed.FeedbackHelper;
import unnamed.ItemState;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SampledEventLogger;
import unnamed.PermissionGuideManager;
import unnamed.PreferenceAdapter;
import unnamed.StepUtils;
import unnamed.SettingItem;
import unnamed.SimpleCardAdapter;
import unnamed.CalorieCalculator;
import unnamed.WeightPickerDialog;

/**
 * Acts as the adapter's click listener and as the callback target of the local broadcast receiver
 * registered in onCreate.
 */
public class SettingListActivity extends BaseActivity implements PreferenceAdapter.OnPreferenceActionListener, ActBroadCastReceiver.Callback {
    /**
     * Static, so it is shared by every instance; SettingItem.MAX is the "nothing pending" value,
     * and the scroll code only acts on ordinals strictly between DEFAULT and MAX.
     */
    static SettingItem pendingSetting = SettingItem.MAX;
    String[] goalNames;
    RecyclerView settingsList;
    /**
     * Built in onCreate and later cleared and refilled in place, so the adapter keeps the same
     * list reference; null only before onCreate.
     */
    List<ItemState> settingItems;
    String[] genderNames;
    String[] unitNames;
    String[] logOutLabels;
    String[] weekNames;
    String[] weekNamesFull;
    SimpleCardAdapter settingsAdapter;
    boolean isProfile;

    private Toolbar toolbar;
    private ActionBar actionBar;
    ActBroadCastReceiver<SettingListActivity> broadcastReceiver;

    /**
     * Guards against queuing more than one scroll runnable on the RecyclerView at a time.
     */
    boolean scrollPending;

    public SettingListActivity() {
        broadcastReceiver = null;
        scrollPending = false;
        isProfile = false;
    }

    /**
     * The boolean is stored under "key_is_profile", which onCreate reads to pick which list to
     * build.
     */
    public static void start(Context context, boolean profile) {
        Intent intent = new Intent(context, SettingListActivity.class);
        intent.putExtra("key_is_profile", profile);
        StepUtils.startActivitySafely(context, intent);
    }

    /**
     * Only ACTION_SHOW_NOTIFICATION is acted on; any other action, including null, is ignored.
     */
    private void handleIntentAction(SettingItem settingItem, String action) {
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            pendingSetting = settingItem;
            scrollToPendingSetting();
        }
    }

    /**
     * Clears the list first, so it can be called again to refresh rows in place. genderNames and
     * unitNames must already be set, because the choice rows reference them directly.
     */
    private void buildProfileItems(List<ItemState> list) {
        list.clear();
        int gender = StepUtils.getGender(this);
        ItemState item = new ItemState();
        item.position = 10;
        item.title = getString(R.string.gender);
        item.choices = genderNames;
        item.selectIndex(gender);
        item.iconId = SettingItem.GENDER.ordinal();
        item.summary = getString(R.string.gender_desc);
        list.add(item);

        item = new ItemState();
        item.position = 6;
        item.title = getString(R.string.step_length_ins_title);
        item.subtitle = StepUtils.getStrideText(this);
        item.iconId = SettingItem.STEP_LENGTH.ordinal();
        item.summary = getString(R.string.height_desc);
        list.add(item);

        item = new ItemState();
        item.position = 6;
        item.title = getString(R.string.weight);
        item.subtitle = StepUtils.getWeightText(this);
        item.iconId = SettingItem.WEIGHT.ordinal();
        item.summary = getString(R.string.weight_desc);
        list.add(item);

        int unitType = StepUtils.getUnitType(this);
        item = new ItemState();
        item.position = 10;
        item.title = getString(R.string.unit_type);
        item.choices = unitNames;
        item.selectIndex(unitType);
        item.iconId = SettingItem.UNIT_TYPE.ordinal();
        list.add(item);
    }

    /**
     * Clears and refills the list. goalNames must be filled first, since the goal row uses it as
     * its choices.
     */
    private void buildSettingItems(List<ItemState> list) {
        ItemState item;
        list.clear();
        // Maps the stored step goal to an index into goalNames with integer division. For example
        // 7000 gives 7 - 1 = 6, whose entry is "7000", and 7500 also gives 6.
        int goal = (StepUtils.getGoal(this) / 1000) - 1;
        item = new ItemState();
        item.position = 10;
        item.title = getString(R.string.goal_ins_title);
        item.choices = goalNames;
        item.selectIndex(goal);
        item.iconId = SettingItem.GOAL.ordinal();

        list.add(item);

        item = new ItemState();
        item.position = 6;
        item.title = getString(R.string.reminder);
        item.iconId = SettingItem.REMINDER.ordinal();
        item.summary = StepUtils.getRepeatText(this, "key_reminder_step_day", weekNames);
        // Shows "off" when the reminder switch is false (it defaults to true). Otherwise it
        // formats the stored reminder time, which defaults to 900 when unset.
        item.subtitle = !StepUtils.getBooleanSafe(this, "key_reminder_step_switch", true) ? getString(R.string.off) : StepUtils.formatTime(this, (int) StepUtils.getLongSafe(this, "key_reminder_step_time", 900L));
        list.add(item);

        // The notification toggle row is only added below API level 25, so on newer devices no row
        // carries the NOTIFICATION ordinal.
        if (Build.VERSION.SDK_INT < 25) {
            item = new ItemState();
            item.position = 2;
            item.title = getString(R.string.step_counter_notification);
            item.paddingTop = 56;
            item.checkable = StepUtils.isNotificationEnabled(this);
            item.iconId = SettingItem.NOTIFICATION.ordinal();
            list.add(item);
        }
        // The troubleshooting row appears only while the permission guide reports it is needed.
        if (PermissionGuideManager.getInstance(this).needsGuide(this)) {
            item = new ItemState();
            item.position = 0;
            item.title = getString(R.string.trouble_shooting);
            item.iconId = SettingItem.FIX_ISSUE.ordinal();
            list.add(item);
        }
    }

    private void scrollToPendingSetting() {
        if (!scrollPending && settingsList != null) {
            scrollPending = true;
            // Posting delays the lookup until the view has handled pending work, so a list built
            // in onCreate exists before the scroll.
            settingsList.post(new Runnable() {
                @Override
                public final void run() {
                    scrollPending = false;
                    // Proceeds only when a real setting is pending. MAX (the reset value) and
                    // DEFAULT fail the range check, so nothing happens.
                    if (pendingSetting.ordinal() > SettingItem.DEFAULT.ordinal() && pendingSetting.ordinal() < SettingItem.MAX.ordinal() && settingsList != null) {
                        int ordinal = pendingSetting.ordinal();
                        int targetPosition = -1;
                        if (settingItems != null) {
                            int index = 0;
                            int position = 0;
                            // index and position advance together, so targetPosition ends as the
                            // list index of the first row whose iconId matches the pending
                            // ordinal, or stays -1 if none does.
                            while (index < settingItems.size()) {
                                if (settingItems.get(index).iconId == ordinal) {
                                    targetPosition = position;
                                    break;
                                }
                                position++;
                                index++;
                            }
                        }
                        settingsList.scrollToPosition(targetPosition);
                        // Copied into a final local so the nested Runnable can capture it.
                        final int highlightPosition = targetPosition;
                        // Highlight the row once it has been laid out
                        settingsList.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (settingsList != null) {
                                    // Finds the holder only after the scroll has been laid out. If
                                    // the row is still not bound, the holder is null and no ripple
                                    // is attached.
                                    RecyclerView.ViewHolder viewHolder = settingsList.findViewHolderForAdapterPosition(highlightPosition);
                                    if (viewHolder != null) {
                                        RippleView.attachRipple(viewHolder.itemView);
                                    }
                                }
                            }
                        });
                        // Resets the request so a later scroll call does nothing until a new
                        // setting is made pending.
                        pendingSetting = SettingItem.MAX;
                    }
                    scrollPending = false;
                }
            });
        }
    }

    @Override
    public final String getPageName() {
        // Returns one of two fixed page names depending on which list is shown.
        return isProfile ? "详细个人设置页" : "详细计步设置页";
    }

    @Override
    public final void onBroadcastAction(Context context, String action, Intent intent) {
        // Either broadcast rebuilds whichever list is active, because other screens may have
        // changed the stored values. Notifying the whole data set is needed since every ItemState
        // is replaced.
        if (("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action) || "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)) && settingItems != null) {
            if (isProfile) {
                buildProfileItems(settingItems);
            } else {
                buildSettingItems(settingItems);
            }
            if (settingsAdapter != null) {
                settingsAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public final void onAction(final PreferenceAdapter preferenceAdapter, final int position, Object obj) {

        // Negative positions are ignored. Otherwise the position must be a valid index into
        // settingItems.
        if (position < 0) {
            return;
        }
        final ItemState item = this.settingItems.get(position);
        // Turns the row's stored ordinal back into its SettingItem, which selects the editor in
        // the switch below.
        final SettingItem setting = SettingItem.fromIndex(item.iconId);
        if (setting != SettingItem.VERSION) {
            SampledEventLogger.logEventSample1(this, "点击","设置列表",setting.name(),null);
        }

        switch (setting) {
            case GOAL: {
                SettingListActivity activity = this;
                FeedbackHelper.Callback cb = new FeedbackHelper.Callback() {
                    @Override
                    public final void onItemSelected(int i) {
                        // Re-selecting the current choice saves and logs nothing.
                        if (i != item.selectedIndex) {
                            // Reverses the index mapping used when the list is built: choice i = 6
                            // saves a goal of 7000.
                            int goal = (i + 1) * 1000;
                            StepUtils.saveGoal(activity, goal);
                            SampledEventLogger.logEventSample1(SettingListActivity.this, "用户统计", "设置目标"
                                    , String.valueOf(goal), null);

                            item.selectIndex(i);
                            preferenceAdapter.notifyItemChanged(position);
                        }
                    }
                };
                // obj is cast to the View the drop-down anchors to, so the adapter must pass the
                // clicked view for drop-down rows.
                FeedbackHelper.showDropDown(this, (View) obj, item.choices, item.selectedIndex, cb);
                break;
            }
            case GENDER: {
                SettingListActivity activity = this;
                FeedbackHelper.Callback cb2 = new FeedbackHelper.Callback() {
                    @Override
                    public final void onItemSelected(int i) {
                        if (i != item.selectedIndex) {
                            // The saved gender is the chosen index into genderNames (0 is male, 1
                            // is female), which matches how buildProfileItems selects it.
                            StepUtils.setGender(activity, i, true);
                            SampledEventLogger.logEventSample1(SettingListActivity.this, "用户统计", "设置性别"
                                    ,  i == 0 ? "男" : "女", null);
                            item.selectIndex(i);
                            preferenceAdapter.notifyItemChanged(position);
                        }
                    }
                };
                FeedbackHelper.showDropDown(this, (View) obj, item.choices, item.selectedIndex, cb2);
                return;
            }
            case SPEED: {
                SettingListActivity activity = this;
                FeedbackHelper.Callback speedCallback = new FeedbackHelper.Callback() {
                    @Override
                    public final void onItemSelected(int i) {
                        if (i != item.selectedIndex) {
                            StepUtils.setStepDuration(activity, i);
                            item.selectIndex(i);
                            preferenceAdapter.notifyItemChanged(position);
                        }
                    }
                };
                FeedbackHelper.showDropDown(this, (View) obj, item.choices, item.selectedIndex, speedCallback);
                return;
            }
            case STEP_LENGTH: {
                // Stride is edited on its own screen. The row's subtitle here is not updated
                // directly; it refreshes when the list is rebuilt.
                StepUtils.startActivitySafely(this, new Intent(this, StepLengthActivity.class));
                return;
            }
            case WEIGHT: {
                MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder((Context) this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                SettingListActivity activity = this;
                // The positive callback receives the WeightPickerDialog built below, which is why
                // the cast to it is expected to succeed.
                builder.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog customDialog, DialogAction which) {
                        WeightPickerDialog weightPickerDialog = (WeightPickerDialog) customDialog;
                        float weight = weightPickerDialog.getWeightValue();
                        int unit = weightPickerDialog.getWeightUnit();
                        // Analytics always reports the weight in kg
                        float roundedWeight = CalorieCalculator.roundToTenth(unit != 0 ? weight / 2.2046F : weight);
                        // The raw weight and its unit are saved unchanged; only the analytics
                        // value is converted.
                        StepUtils.saveWeightAndUnit(activity, weight, unit, true);
                        SampledEventLogger.logEventSample1(SettingListActivity.this, "用户统计", "设置体重"
                                ,  String.valueOf(roundedWeight), null);
                        // Re-reads the formatted weight from storage so the subtitle matches what
                        // was just saved.
                        item.subtitle = StepUtils.getWeightText(activity);
                        preferenceAdapter.notifyItemChanged(position);
                    }
                });
                WeightPickerDialog weightPickerDialog = new WeightPickerDialog((Context) this, builder);
                weightPickerDialog.show();
                return;
            }
            case NOTIFICATION: {
                // The switch row passes a Boolean. Any other payload is ignored.
                if (obj instanceof Boolean) {
                    final Boolean checked = (Boolean) obj;
                    // The stored and displayed state is the inverse of the Boolean passed in, so
                    // true switches notifications off. The logged label reports the new state.
                    StepUtils.setNotificationEnabled(this, !checked.booleanValue());
                    item.checkable = !checked;
                    SampledEventLogger.logEventSample1(this, "用户统计", "设置通知栏"
                            , !checked.booleanValue() ? "开" : "关", null);
                    preferenceAdapter.notifyItemChanged(position);
                    return;
                } else {
                    return;
                }
            }
            case REMINDER: {
                ReminderActivity.start(this, 1);
                break;
            }
            case FIX_ISSUE: {
                PermissionGuideManager.getInstance(this).showGuideIfNeeded(this);
                // Sets the flag only the first time the troubleshooting guide is opened from here.
                if (!StepUtils.getBooleanFlag(SettingListActivity.this, "key_web_guide_showed")) {
                    StepUtils.putBooleanSafe(this, "key_web_guide_showed", true);
                }
                return;
            }
            case UNIT_TYPE: {
                SettingListActivity activity = this;
                FeedbackHelper.Callback cb4 = new FeedbackHelper.Callback() {
                    @Override
                    public final void onItemSelected(int i) {
                        if (i != item.selectedIndex) {
                            StepUtils.setUnitType(activity, i, true);
                            SampledEventLogger.logEventSample1(SettingListActivity.this, "用户统计", "设置单位"
                                    ,  i == 0 ? "公制" : "英制", null);
                            // Rebuilds every profile row so all texts are re-read after the unit
                            // change. Because the rows are replaced, the whole data set is
                            // notified rather than one position.
                            buildProfileItems(SettingListActivity.this.settingItems);
                            item.selectIndex(i);
                            preferenceAdapter.notifyDataSetChanged();
                        }
                    }
                };
                FeedbackHelper.showDropDown(this, (View) obj, item.choices, item.selectedIndex, cb4);
                return;
            }
            default: {
                return;
            }
        }

    }

    @Override
    public final boolean isBackHandled() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // isProfile must be read from the intent before any list is built, since it decides which
        // builder runs.
        super.onCreate(bundle);

        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            this.isProfile = currentIntent.getBooleanExtra("key_is_profile", false);
        }

        this.setContentView(R.layout.activity_setting_list);
        this.toolbar = ((Toolbar) this.findViewById(R.id.toolbar));
        this.settingsList = (RecyclerView) this.findViewById(R.id.rv_list);

        // These label arrays must exist before the list builders run, because the choice rows
        // point at them.
        this.genderNames = new String[]{this.getString(R.string.male), this.getString(R.string.female)};
        this.unitNames = new String[]{this.getString(R.string.unit_kg) + " / " + this.getString(R.string.unit_cm), this.getString(R.string.unit_lbs) + " / " + this.getString(R.string.unit_feet)};
        this.logOutLabels = new String[]{this.getString(R.string.drive_log_out)};
        this.weekNamesFull = this.getResources().getStringArray(R.array.week_name_full);
        this.weekNames = this.getResources().getStringArray(R.array.week_name);
        // Forty goal choices from 1000 to 40000 in steps of 1000, so index i always holds (i + 1)
        // * 1000.
        this.goalNames = new String[40];
        for(int i = 0; i < this.goalNames.length; ++i) {
            String[] goalNames = this.goalNames;
            goalNames[i] = String.valueOf((i + 1) * 1000);
        }

        // Built before the adapter, which receives this same list instance and sees later in-place
        // rebuilds.
        this.settingItems = new ArrayList<>();
        if (this.isProfile) {
            buildProfileItems(this.settingItems);
        } else {
            buildSettingItems(this.settingItems);
        }

        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        if (this.actionBar != null) {
            int titleRes;
            if (this.isProfile) {
                titleRes = R.string.edit_profile;
            } else {
                titleRes = R.string.setting;
            }
            this.actionBar.setTitle(StepUtils.buildTypefaceSpan(this.getString(titleRes).toUpperCase(), this.getString(R.string.roboto_medium)));
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // Setting listener routes row clicks to onAction.
        this.settingsAdapter = new SimpleCardAdapter(this, this.settingItems);
        this.settingsAdapter.listener = this;
        this.settingsList.setAdapter(this.settingsAdapter);
        this.settingsList.setLayoutManager(new LinearLayoutManager(this));
        this.settingsList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_list_divider), DisplayUtils.dpToPx(16.0F, this)));


        // Runs after the adapter is attached so a notification-launched intent can scroll to its
        // row. The scroll itself is posted and waits for layout.
        if (currentIntent != null) {
            this.handleIntentAction(SettingItem.NOTIFICATION, currentIntent.getAction());
        }
        // Registered last and unregistered in onDestroy, so broadcasts only arrive while the list
        // and adapter exist.
        this.broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field makes a second onDestroy call skip unregistering.
        if (this.broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
            this.broadcastReceiver = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to an existing instance can also request the notification row.
        // Unlike onCreate, the intent is not null-checked here.
        this.handleIntentAction(SettingItem.NOTIFICATION, intent.getAction());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow simply closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
