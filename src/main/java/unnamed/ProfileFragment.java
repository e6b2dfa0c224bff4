/*
 * Builds the profile tab: a header with the completed-workout count, level icon and completion
 * percentage, and below it a RecyclerView of setting rows built from preferences and app state.
 * onCreateView loads the workout stats, fills the header, builds the rows and registers a local
 * broadcast receiver. Later broadcasts either rebuild the rows or recompute and redraw the header.
 * Row taps arrive in onAction, which turns the tapped row's iconId back into a SettingItem and
 * opens the matching screen, dialog or toggle. The row list is one instance shared with the
 * adapter, so the UI refreshes by refilling it in place and then calling a notify method.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.ReminderActivity;
import evveto.runningapp.runningtracker.activity.SelectTrainingPlanActivity;
import evveto.runningapp.runningtracker.activity.SettingListActivity;
import evveto.runningapp.runningtracker.activity.TTSConfigActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.iap.ui.PremiumRegularActivity;

public final class ProfileFragment extends ProgressFragment
        implements PreferenceAdapter.OnPreferenceActionListener, ActBroadCastReceiver.Callback {
    private RecyclerView settingList;
    private SimpleCardAdapter adapter;
    /**
     * This is the same list instance that is handed to the adapter. It is cleared and refilled in
     * place, never replaced, so an adapter position indexes straight into it in onAction.
     */
    private List<ItemState> settingItems;
    private ViewGroup headerContainer;
    /**
     * Wraps the views inside headerContainer. It stays null until onCreateView creates it, and
     * updateHeader skips all work while it is null.
     */
    PlanStatusAdapter.PlanStatusViewHolder header;
    /**
     * Loaded in onCreateView before the first buildSettingItems call, because the reminder row
     * passes it to StepUtils.getRepeatText.
     */
    private String[] weekNames = null;
    /**
     * True while the debug menu dialog is open. It is set right after show() and cleared by the
     * dialog's dismiss listener, and version-row taps return early while it is true.
     */
    private boolean debugDialogShowing = false;
    /**
     * Filled by loadWorkoutStats and read by updateHeader. The percentage is integer-truncated, so
     * 3 completed out of 8 gives 37.
     */
    private int levelIconRes, completedCount = 0, totalCount = 0, completionPercent = 0;
    ActBroadCastReceiver<ProfileFragment> receiver;

    @Override
    public int getTabTitle() {
        return evveto.runningapp.runningtracker.R.string.profile_me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View rootView = inflater.inflate(evveto.runningapp.runningtracker.R.layout.fragment_profile, container, false);
        headerContainer = rootView.findViewById(evveto.runningapp.runningtracker.R.id.l_head);
        settingList = rootView.findViewById(evveto.runningapp.runningtracker.R.id.setting_list);
        // The stats must be loaded before updateHeader runs, or the header would show the field
        // defaults (zeros and no icon) instead of the stored workouts.
        loadWorkoutStats();
        header = new PlanStatusAdapter.PlanStatusViewHolder(headerContainer);
        updateHeader();

        // This must come before buildSettingItems, which reads weekNames for the reminder summary.
        weekNames = getResources().getStringArray(evveto.runningapp.runningtracker.R.array.week_name);
        settingItems = new ArrayList<>();
        buildSettingItems(settingItems);
        adapter = new SimpleCardAdapter(getContext(), settingItems);
        // With the listener set, row taps and toggles from the adapter are routed to onAction.
        adapter.listener = this;
        settingList.setAdapter(adapter);
        settingList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registered here and unregistered in onDestroyView(). Without that pairing, broadcasts would keep
        // reaching a fragment whose views are gone.
        receiver = new ActBroadCastReceiver<>(this);
        // Six actions are registered here, and onBroadcastAction sorts them into two kinds of
        // refresh: rebuilding the rows or updating the header.
        IntentFilter filter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_RESET");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 512 is the request code used by the FEEDBACK case when it asks for storage permission.
        // grantResults is not read, so the feedback dialog opens whether or not the permission was
        // granted.
        if (requestCode == 512) {
            FeedbackHelper.buildFeedbackDialog(activity).show();
        }
    }

    @Override
    public void onBroadcastAction(Context context, String action, Intent intent) {
        // Broadcasts that arrive after the fragment has left its activity are dropped, because row
        // building and string lookups need the activity as a Context.
        if (getActivity() == null) {
            return;
        }
        // A new record or a status change only affects the setting rows, so the list is refilled
        // in place and the whole adapter is told to redraw.
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)
                || "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
            if (settingItems != null && adapter != null) {
                buildSettingItems(settingItems);
                adapter.notifyDataSetChanged();
            }
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action)
                || "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_RESET".equals(action)) {
            // Workout changes only touch the header. Stats are recomputed first so that
            // updateHeader draws the new numbers.
            loadWorkoutStats();
            updateHeader();
        } else if (("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)
                || "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action))
                && settingItems != null && adapter != null) {
            buildSettingItems(settingItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recomputes the header fields from the stored workouts. The two counters are reset first so
     * that repeated calls from broadcasts do not pile up counts from earlier runs.
     */
    private void loadWorkoutStats() {
        Context context = getContext();
        levelIconRes = PlanStatusAdapter.getLevelIcon(WorkOutUtils.getWorkoutLevel(context));
        completedCount = 0;
        totalCount = 0;
        List<WorkoutRecord> records = WorkOutUtils.getWorkouts(context);
        for (int i = 0; i < records.size(); i++) {
            WorkoutRecord record = records.get(i);
            // The two counts are independent: a record counts as completed when saved is set, and
            // toward the total when grandTotal is positive. A single record can count toward one,
            // both or neither.
            if (record.saved) {
                completedCount++;
            }

            if (record.grandTotal > 0) {
                totalCount++;
            }
        }
        // Integer arithmetic truncates the result: for example, 5 completed out of 12 counted
        // gives 500 / 12 = 41.
        completionPercent = completedCount * 100 / totalCount;
    }

    private void updateHeader() {
        if (header != null) {
            header.completeText.setText(String.valueOf(completedCount));
            header.levelImage.setImageResource(levelIconRes);
            header.progressText.setText(String.format(Locale.ENGLISH, "%d%%", completionPercent));
            // post() queues the runnable on the progress bar's UI message queue, so it runs later.
            // That is why it checks header and the bar again before setting the progress.
            header.progressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (header == null) {
                        return;
                    }
                    if (header.progressBar == null) {
                        return;
                    }
                    header.progressBar.setProgress(completionPercent);
                }
            });
        }
    }

    /**
     * Refills items in display order. It is cleared first, so each call replaces the rows instead
     * of appending to them. Each tappable row stores a SettingItem ordinal in iconId for onAction
     * to decode. Rows with only a position set separate the groups. Three rows are conditional:
     * premium (not subscribed), troubleshooting (the permission guide is needed) and step counter
     * (excluded state 0).
     */
    private void buildSettingItems(List<ItemState> items) {
        Properties properties;
        Context context = getActivity();

        items.clear();
        ItemState profileInfo = new ItemState();
        profileInfo.position = 0;
        profileInfo.groupId = evveto.runningapp.runningtracker.R.drawable.ic_profile_settings;
        profileInfo.title = getContext().getString(evveto.runningapp.runningtracker.R.string.edit_profile);
        profileInfo.subtitle = getContext().getString(evveto.runningapp.runningtracker.R.string.off);
        profileInfo.iconId = SettingItem.PROFILE_INFORMATION.ordinal();
        items.add(profileInfo);

        ItemState spaceAfterProfileInfo = new ItemState();
        spaceAfterProfileInfo.position = 8;
        items.add(spaceAfterProfileInfo);

        // The returned instance is discarded, and the subscription state is then read through the
        // static isSubscribed().
        TrialState.getInstance(getActivity());
        // The premium row and the separator that follows it appear only for users who are not
        // subscribed.
        if (!TrialState.isSubscribed()) {
            ItemState goPremium = new ItemState();
            goPremium.position = 0;
            goPremium.groupId = evveto.runningapp.runningtracker.R.drawable.vector_ic_crown;
            goPremium.title = context.getString(evveto.runningapp.runningtracker.R.string.go_premium).toUpperCase();
            goPremium.subtitle = context.getString(evveto.runningapp.runningtracker.R.string.off);
            goPremium.iconId = SettingItem.PREMIUM.ordinal();
            items.add(goPremium);

            ItemState space = new ItemState();
            space.position = 15;
            items.add(space);
        }

        ItemState level = new ItemState();
        level.position = 6;
        level.groupId = evveto.runningapp.runningtracker.R.drawable.ic_level;
        level.title = context.getString(evveto.runningapp.runningtracker.R.string.level);
        // The level label comes from getLevelLabelRes, which maps the stored workout level to a
        // string resource.
        level.subtitle = context.getString(getLevelLabelRes());
        level.iconId = SettingItem.LEVEL.ordinal();
        items.add(level);

        ItemState space1 = new ItemState();
        space1.position = 15;
        items.add(space1);

        PermissionGuideManager guideManager = PermissionGuideManager.getInstance(context);
        // The troubleshooting row and its separator appear only when the guide manager reports
        // that a guide is needed.
        if (guideManager.needsGuide(context)) {
            ItemState fixIssue = new ItemState();
            fixIssue.position = 0;
            fixIssue.groupId = evveto.runningapp.runningtracker.R.drawable.ic_wp_fix_issue;
            fixIssue.title = context.getString(evveto.runningapp.runningtracker.R.string.trouble_shooting);
            fixIssue.iconId = SettingItem.FIX_ISSUE.ordinal();
            items.add(fixIssue);

            ItemState space = new ItemState();
            space.position = 15;
            items.add(space);
        }

        ItemState reminder = new ItemState();
        reminder.position = 6;
        reminder.groupId = evveto.runningapp.runningtracker.R.drawable.ic_reminder;
        reminder.title = context.getString(evveto.runningapp.runningtracker.R.string.reminder);
        reminder.iconId = SettingItem.REMINDER.ordinal();
        reminder.summary = StepUtils.getRepeatText(context, "key_reminder_day", weekNames);
        boolean reminderSwitch = StepUtils.getBooleanSafe(context, "key_reminder_switch", false);
        String reminderTimeSubtitle = context.getString(evveto.runningapp.runningtracker.R.string.off);
        // The subtitle stays "off" unless the reminder switch is on. In that case the stored time,
        // with 1830L passed as the fallback, is cast to int and formatted.
        if (reminderSwitch) {
            long reminderTime = StepUtils.getLongSafe(getActivity(), "key_reminder_time", 1830L);
            reminderTimeSubtitle = StepUtils.formatTime(context, (int) reminderTime);
        }
        reminder.subtitle = reminderTimeSubtitle;
        items.add(reminder);

        ItemState space2 = new ItemState();
        space2.position = 15;
        items.add(space2);

        ItemState restart = new ItemState();
        restart.position = 0;
        restart.groupId = evveto.runningapp.runningtracker.R.drawable.ic_restart;
        restart.title = context.getString(evveto.runningapp.runningtracker.R.string.reset_progress);
        restart.iconId = SettingItem.RESTART_PROGRESS.ordinal();
        items.add(restart);

        int excludedState = ExcludedDeviceChecker.getExcludedState(context);
        // The step-tracking row appears only when the excluded state is 0. Its checked state comes
        // from StepUtils.isAliveEnabled, and onAction flips it.
        if (excludedState == 0) {
            ItemState space4 = new ItemState();
            space4.position = 15;
            items.add(space4);

            ItemState stepCounter = new ItemState();
            stepCounter.position = 2;
            stepCounter.groupId = evveto.runningapp.runningtracker.R.drawable.vector_ic_step_counter;
            stepCounter.title = getString(evveto.runningapp.runningtracker.R.string.step_tracking);
            stepCounter.paddingTop = 56;
            stepCounter.checkable = StepUtils.isAliveEnabled(context);
            stepCounter.iconId = SettingItem.STEP_COUNTER.ordinal();
            items.add(stepCounter);
        }

        ItemState space5 = new ItemState();
        space5.position = 15;
        items.add(space5);

        ItemState setLanguage = new ItemState();
        setLanguage.position = 10;
        setLanguage.groupId = evveto.runningapp.runningtracker.R.drawable.ic_language;
        setLanguage.title = context.getString(evveto.runningapp.runningtracker.R.string.set_language);
        setLanguage.choices = LocaleUtils.getLanguageNames();
        int savedLanguage = LocaleUtils.getSavedLanguage(getActivity());
        // -1 means no language has been saved. In that case the row preselects the index of the
        // current locale and sets visible to false. The language callback in onAction reads that
        // flag to decide whether choosing the already-selected index still saves.
        if (savedLanguage != -1) {
            setLanguage.selectIndex(savedLanguage);
            setLanguage.visible = true;
        } else {
            setLanguage.selectIndex(LocaleUtils.getLanguageIndex(getActivity()));
            setLanguage.visible = false;
        }
        setLanguage.iconId = SettingItem.LANGUAGE.ordinal();
        items.add(setLanguage);

        ItemState space7 = new ItemState();
        space7.position = 15;
        items.add(space7);

        ItemState ttsOption = new ItemState();
        ttsOption.position = 0;
        ttsOption.groupId = evveto.runningapp.runningtracker.R.drawable.icon_12;
        ttsOption.title = context.getString(evveto.runningapp.runningtracker.R.string.tts_option);
        ttsOption.iconId = SettingItem.TTS_SETTINGS.ordinal();
        items.add(ttsOption);

        ItemState spaceAfterTts = new ItemState();
        spaceAfterTts.position = 8;
        items.add(spaceAfterTts);

        ItemState feedback = new ItemState();
        feedback.position = 0;
        feedback.groupId = evveto.runningapp.runningtracker.R.drawable.ic_feedback;
        feedback.title = context.getString(evveto.runningapp.runningtracker.R.string.feedback);
        feedback.iconId = SettingItem.FEEDBACK.ordinal();
        items.add(feedback);

        ItemState space9 = new ItemState();
        space9.position = 15;
        items.add(space9);

        ItemState privacyPolicy = new ItemState();
        privacyPolicy.position = 0;
        privacyPolicy.groupId = evveto.runningapp.runningtracker.R.drawable.ic_privacy;
        privacyPolicy.title = context.getString(evveto.runningapp.runningtracker.R.string.ad_privacy_policy);
        privacyPolicy.iconId = SettingItem.PRIVACY_POLICY.ordinal();
        items.add(privacyPolicy);

        ItemState version = new ItemState();
        version.position = 12;
        String versionName = "";
        try {
            properties = new Properties();
            try {
                // If this load throws IOException, properties stays empty and buildVersion remains
                // "".
                properties.load(getActivity().getAssets().open("config.properties"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            String buildVersion = "";
            if (properties.containsKey("version")) {
                buildVersion = properties.getProperty("version");
            }
            // The title is built as "Version " + versionName + "7" + buildVersion. For example,
            // versionName "2.1" with a version property of "b" gives "Version 2.17b".
            versionName = "Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "7" + buildVersion;
        } catch (Exception e2) {
            e2.printStackTrace();
        } catch (Error e3) {
            e3.printStackTrace();
        }
        version.iconId = SettingItem.VERSION.ordinal();
        version.title = versionName;
        items.add(version);
    }

    /**
     * Level 3 maps to advanced and 2 to intermediate. Every other value, 1 and 0 included, falls
     * through to beginner.
     */
    private int getLevelLabelRes() {
        switch (WorkOutUtils.getWorkoutLevel(getContext())) {
            case 3:
                return evveto.runningapp.runningtracker.R.string.advanced;

            case 2:
                return evveto.runningapp.runningtracker.R.string.intermediate;

            default :
                return evveto.runningapp.runningtracker.R.string.beginner;
        }
    }

    @Override
    public void onAction(final PreferenceAdapter adapter, final int position, Object value) {
        // Negative positions are ignored; RecyclerView reports NO_POSITION as -1.
        if (position < 0) {
            return;
        }

        // The adapter position indexes settingItems directly. This holds only because the adapter
        // was given this same list and buildSettingItems refills it in place.
        final ItemState itemState = settingItems.get(position);
        SettingItem settingItem = SettingItem.fromIndex(itemState.iconId);
        final Context context = getActivity();
        // Every row except the version row logs a sampled click event under its SettingItem name.
        if (settingItem != SettingItem.VERSION) {
            SampledEventLogger.logEventSample1(getActivity(), "点击", "Me界面", settingItem.name(), null);
        }

        switch (settingItem) {
            case PROFILE_INFORMATION: {
                SettingListActivity.start(context, true);
                break;
            }

            case PREMIUM: {
                PremiumRegularActivity.launch(context, 0);
                break;
            }

            case LEVEL: {
                SelectTrainingPlanActivity.start(context);
                break;
            }

            case REMINDER: {
                ReminderActivity.start(context, 0);
                break;
            }

            case FIX_ISSUE: {
                // The guide is shown first. The web-guide flag is then set to true only the first
                // time, and both branches leave the switch.
                PermissionGuideManager.getInstance(context).showGuideIfNeeded(context);
                boolean webGuideShowed = StepUtils.getBooleanFlag(context, "key_web_guide_showed");
                if (!webGuideShowed) {
                    StepUtils.putBooleanSafe(context, "key_web_guide_showed", true);
                    break;
                }

                break;
            }

            case TTS_SETTINGS: {
                TTSConfigActivity.launch(context, false);
                break;
            }

            case FEEDBACK: {
                // In debug mode without storage permission, permission is requested with code 512,
                // and the dialog is opened from onRequestPermissionsResult instead of here.
                if (FeatureFlags.debugEnabled && !FileUriUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 512);
                    break;
                }

                FeedbackHelper.buildFeedbackDialog(context).show();
                break;
            }

            case STEP_COUNTER:
                if (value instanceof Boolean) {
                    // value holds the switch state before the tap, so the new state is its
                    // negation. For example, value true stops the counter and stores false in
                    // checkable.
                    boolean startCounter = !(Boolean) value;
                    if (startCounter) {
                        StepUtils.startCounter(context);
                    } else {
                        StepUtils.stopCounter(context);
                    }
                    itemState.checkable = startCounter;
                    // Reminders are rescheduled after every toggle, whichever way it went. The row
                    // is then redrawn so it shows the new checkable value.
                    ReminderScheduler.scheduleAll(context);
                    SampledEventLogger.logEventSample1(context, "用户统计", "设置计步功能",
                            startCounter ? "开" : "关", null);
                    adapter.notifyItemChanged(position);
                }
                break;

            case PRIVACY_POLICY: {
                ConsentManager.openPolicy(context, getString(evveto.runningapp.runningtracker.R.string.ad_privacy_policy),
                        ContextCompat.getColor(context, evveto.runningapp.runningtracker.R.color.white), "privacy@contact.example");
                break;
            }

            case RESTART_PROGRESS: {
                Context ctx = getContext();
                if (ctx != null) {
                    final MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(ctx);
                    // The dialog cannot be dismissed by tapping outside it. Only the positive
                    // button triggers the reset, through ResetProgressListener.
                    builder.title(evveto.runningapp.runningtracker.R.string.reset_progress)
                            .cancelable(false)
                            .positiveText(evveto.runningapp.runningtracker.R.string.btn_confirm_ok)
                            .onPositive(new ResetProgressListener(this));
                    builder.show();
                }
                break;
            }

            case VERSION:
                // Rapid taps switch debug mode on; a normal tap in debug mode opens the debug menu
                boolean rapidClick = TapThrottle.isRapidRepeat(this);
                if (debugDialogShowing) {
                    return;
                }
                // A rapid tap only switches debug mode on and never opens the menu. When debug
                // mode is already on, rapid taps do nothing at all.
                if (rapidClick) {
                    if (!FeatureFlags.debugEnabled) {
                        FeatureFlags.debugEnabled = true;
                        Toast.makeText(context, "DEBUG ON", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // A normal tap while debug mode is off has no effect.
                if (!FeatureFlags.debugEnabled) {
                    break;
                }

                final MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(context);
                builder.title("DebugMode").negativeText("Close Dialog").positiveText("Debug Off");
                builder.onPositive(new DebugOffCallback());
                builder.onNegative(new DismissCallback());
                ArrayList<String> items = new ArrayList<>();
                items.add("广告开关");
                items.add("测试:功能测试入口");
                items.add("测试:TTSDebug");
                items.add("测试:IAP");
                items.add("测试: show premium 7");
                items.add("测试: show premium 15");
                items.add("测试: show premium case");
                items.add("显示daily report");
                items.add("测试:AB状态:无免费入口");
                items.add("测试:AB切换:无免费入口");
                items.add("测试:AB状态:免费2天");
                items.add("测试:AB切换:免费2天");
                items.add("测试:AB状态:GET CONTENT");
                items.add("测试:AB切换:GET CONTENT");
                items.add("测试:触发crash");
                builder.items(items);
                builder.itemsCallback(new DebugMenuCallback());
                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        debugDialogShowing = false;
                    }
                }).show();
                // The flag is set after show(), and the dismiss listener above clears it. Together
                // they keep a second menu from opening while one is on screen.
                debugDialogShowing = true;
                break;

            case LANGUAGE: {
                // For this row, value is the tapped View, which serves as the anchor for the
                // dropdown of language names.
                FeedbackHelper.showDropDown(context, (View) value, itemState.choices, itemState.selectedIndex, new FeedbackHelper.Callback() {
                    @Override
                    public void onItemSelected(int languageIndex) {
                        // Re-choosing the selected language is a no-op only after a language has
                        // been saved explicitly. When nothing was saved (visible false), picking
                        // the preselected locale index still saves it.
                        if (languageIndex == itemState.selectedIndex && itemState.visible) {
                            return;
                        }

                        // The steps run in order: save the choice, update the row, apply the
                        // locale, announce the change by broadcast, stop and reset TTS, and
                        // finally restart the process.
                        LocaleUtils.saveLanguage(context, languageIndex);
                        SampledEventLogger.logEventSample1(getActivity(), "用户统计", "设置语言", LocaleUtils.getLanguageName(context), null);
                        itemState.selectIndex(languageIndex);
                        itemState.visible = true;
                        LocaleUtils.applyLocale(context);
                        context.sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_LANGUAGE_CHANGED"));
                        itemState.subtitle = null;
                        adapter.notifyItemChanged(position);
                        TtsManager.getInstance();
                        TtsManager.stopAll(context);
                        TtsHelper.resetPreferences(context);
                        // Restart the app so the new locale is applied everywhere
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.finish();
                        Intent intent = new Intent(mainActivity, MainActivity.class);
                        StepUtils.startActivitySafely(mainActivity, intent);
                        // The new MainActivity is started before the current process is killed, so
                        // the app comes back up with the saved locale loaded fresh.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    @Override
    public int getTabIcon() {
        return evveto.runningapp.runningtracker.R.drawable.ic_wp_profile;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onCreateView registered, so it is removed each time the
        // view is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
}
