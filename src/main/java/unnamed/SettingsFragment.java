/*
 * Shows the workout settings screen as a RecyclerView of ItemState rows and writes each user
 * change back to stored preferences. onCreate reads the fromWorkout argument, gets the
 * AudioManager and registers a local broadcast receiver. onCreateView then builds the choice label
 * arrays, fills settingItems through buildItems and hands that same list to a SimpleCardAdapter.
 * Row taps come back through onAction, which maps the row's iconId to a SettingItem, saves the new
 * value, logs an event and rebinds the affected rows. A music-update broadcast or a permission
 * result rebuilds the whole list through refreshItems, and onDestroy marks the fragment destroyed
 * and unregisters the receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;

/**
 * Acts as the adapter's action listener, the handler's message callback and the broadcast
 * receiver's callback, so all three deliver their events into this one instance.
 */
public final class SettingsFragment extends TitledFragment implements PreferenceAdapter.OnPreferenceActionListener, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {

	RecyclerView recyclerView;

	SimpleCardAdapter adapter;

	boolean fromWorkout;

	WeakHandler<SettingsFragment> settingsObserver;
	AudioManager audioManager;

	/**
	 * The adapter is built over this exact list, and buildItems clears and refills it in place, so
	 * a notify call is enough for the adapter to show the new rows.
	 */
	List<ItemState> settingItems = new ArrayList<>();

	/**
	 * These label arrays are filled in onCreateView and read by buildItems and the drop-downs, so
	 * buildItems must not run before onCreateView.
	 */
	private String[] minuteOptions;
	private String[] distanceOptions;
	private String[] unitOptions;

	ActBroadCastReceiver<SettingsFragment> broadcastReceiver;


	/**
	 * The unit type that the distance labels were last built for. It starts at -1, which is not a
	 * valid index into unitOptions, so the first buildItems call always writes the labels.
	 */
	private int unitType = -1;

	/**
	 * Reset to false in onCreate so that a recreated instance accepts messages again.
	 */
	private boolean destroyed = false;

	/**
	 * Rebuilds every row and rebinds the whole list; it is used when a change can affect more than
	 * one row.
	 */
	private void refreshItems() {
		buildItems(settingItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The order of the add calls sets the on-screen order of the rows. onAction looks a row up by
	 * its adapter position and identifies its setting only through iconId.
	 */
	private void buildItems(final List<ItemState> outItems) {
		final Context context = getContext();


		outItems.clear();
		ItemState thisItem;

		int unitType = StepUtils.getUnitType(context);
		// The distance choices are relabelled only when the unit has changed. For example, with
		// unitType 1, index 3 becomes "3 " followed by unitOptions[1], while index 0 keeps the off
		// label set in onCreateView.
		if (this.unitType != unitType) {
			this.unitType = unitType;
			for (int i = 1; i < distanceOptions.length; i++) {
				distanceOptions[i] = String.valueOf(i) + " " + unitOptions[this.unitType];
			}
		}

		// The indoor/outdoor switch row appears only outside a workout. Its textColor holds the id
		// of the checked radio button, and the GPS_SWITCH case in onAction compares against the
		// same ids.
		if (!fromWorkout) {
			thisItem = new ItemState();
			thisItem.position = 16;
			int title, color;
			if (WorkOutUtils.isTreadmill(context)) {
				title = evveto.runningapp.runningtracker.R.string.training_type_treadmill_desc;
				color = evveto.runningapp.runningtracker.R.id.rb_training_treadmill;
			} else {
				title = evveto.runningapp.runningtracker.R.string.training_type_outdoor_desc;
				color = evveto.runningapp.runningtracker.R.id.rb_training_outdoor;
			}
			thisItem.textColor = color;
			thisItem.iconId = SettingItem.GPS_SWITCH.ordinal();
			thisItem.summary = context.getString(title);
			outItems.add(thisItem);

			thisItem = new ItemState();
			thisItem.position = 8;
			outItems.add(thisItem);
		} else {

			thisItem = new ItemState();
			thisItem.position = 15;
			outItems.add(thisItem);
		}

		// 音量控制
		thisItem = new ItemState();
		thisItem.position = 17;
		// The stored volume is only a fallback. When the AudioManager is present, the row shows
		// the music stream level as a percent: level 7 of max 15 gives 700 / 15 = 46 with integer
		// division.
		int volume = WorkOutUtils.getVolume(context);
		if (null != audioManager) {
			int sysMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / sysMax;
		}
		// For this row, paddingLeft holds the volume percent, and the VOLUME case in onAction
		// compares the incoming value against it.
		thisItem.paddingLeft = volume;
		thisItem.iconId = SettingItem.VOLUME.ordinal();
		outItems.add(thisItem);

		thisItem = new ItemState();
		thisItem.position = 15;
		outItems.add(thisItem);

		// 两个开关
		thisItem = new ItemState();
		thisItem.position = 2;
		thisItem.iconId = SettingItem.PAUSE_WHEN_CALL.ordinal();
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.pause_run_for_calls);
		// checkable holds the switch state. onAction receives this value back as its parameter and
		// stores its negation.
		thisItem.checkable = WorkOutUtils.isPauseWhenCall(context);
		thisItem.paddingTop = 59;
		outItems.add(thisItem);

		thisItem = new ItemState();
		thisItem.position = 2;
		thisItem.iconId = SettingItem.KEEP_TRACK_DONE.ordinal();
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.keep_track_done);
		thisItem.checkable = WorkOutUtils.keepTrackDone(context, null);
		thisItem.paddingTop = 59;
		outItems.add(thisItem);

		thisItem = new ItemState();
		thisItem.position = 8;
		outItems.add(thisItem);

		// 分类标题
		thisItem = new ItemState();
		thisItem.position = 5;
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.Audio_feedback_setting);
		outItems.add(thisItem);

		// 时长间隔
		int time = WorkOutUtils.getVoiceTimeInterval(context);
		thisItem = new ItemState();
		thisItem.position = 10;
		thisItem.title = getString(evveto.runningapp.runningtracker.R.string.duration);
		thisItem.choices = minuteOptions;
		thisItem.selectIndex(time);
		thisItem.iconId = SettingItem.TIME_INTERVAL.ordinal();
		outItems.add(thisItem);


		// 距离间隔
		int distance = WorkOutUtils.getVoiceDistanceInterval(context);
		thisItem = new ItemState();
		thisItem.position = 10;
		thisItem.title = getString(evveto.runningapp.runningtracker.R.string.distance);
		thisItem.choices = distanceOptions;
		thisItem.selectIndex(distance);
		thisItem.iconId = SettingItem.DISTANCE_INTERVAL.ordinal();
		outItems.add(thisItem);

		thisItem = new ItemState();
		thisItem.position = 8;
		outItems.add(thisItem);


		thisItem = new ItemState();
		thisItem.position = 5;
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.audio_feedback);
		outItems.add(thisItem);

		// 播报时长
		thisItem = new ItemState();
		thisItem.position = 2;
		thisItem.iconId = SettingItem.AF_TIME.ordinal();
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.duration);
		// The feedback type numbers used here (2 time, 0 distance, 1 calories, 3 pace) must match
		// the numbers that onAction passes to setAudioFeedback for the same rows.
		thisItem.checkable = WorkOutUtils.isAudioFeedback(context, 2);
		outItems.add(thisItem);

		// 播报距离
		thisItem = new ItemState();
		thisItem.position = 2;
		thisItem.iconId = SettingItem.AF_DISTANCE.ordinal();
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.distance);
		thisItem.checkable = WorkOutUtils.isAudioFeedback(context, 0);
		outItems.add(thisItem);

		// 播报卡路里
		thisItem = new ItemState();
		thisItem.position = 2;
		thisItem.iconId = SettingItem.AF_CALORIE.ordinal();
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.calories);
		thisItem.checkable = WorkOutUtils.isAudioFeedback(context, 1);
		outItems.add(thisItem);

		// 播报配速
		thisItem = new ItemState();
		thisItem.position = 2;
		thisItem.iconId = SettingItem.AF_PACE.ordinal();
		thisItem.title = context.getString(evveto.runningapp.runningtracker.R.string.pace);
		thisItem.checkable = WorkOutUtils.isAudioFeedback(context, 3);
		outItems.add(thisItem);


		thisItem = new ItemState();
		thisItem.position = 8;
		outItems.add(thisItem);

		thisItem = new ItemState();
		thisItem.position = 18;
		thisItem.icon = WorkOutUtils.getMusicPlayerIcon(context);
		thisItem.iconId = SettingItem.MUSIC.ordinal();
		outItems.add(thisItem);

		thisItem = new ItemState();
		thisItem.position = 8;
		outItems.add(thisItem);

		// The unit is read again so that the row shows the saved unit type as an index into the
		// two entries of unitOptions.
		int current = StepUtils.getUnitType(context);
		thisItem = new ItemState();
		thisItem.position = 10;
		thisItem.title = getString(evveto.runningapp.runningtracker.R.string.unit_type);
		thisItem.choices = unitOptions;
		thisItem.selectIndex(current);
		thisItem.iconId = SettingItem.UNIT_TYPE.ordinal();
		outItems.add(thisItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
					   ViewGroup container,
					   Bundle savedInstanceState) {
		View view = inflater.inflate(evveto.runningapp.runningtracker.R.layout.fragment_list,
				container,
				false);

		recyclerView = (RecyclerView) view.findViewById(evveto.runningapp.runningtracker.R.id.rv_setting_list);
		final Context context = getContext();

		// Holds 31 entries: index 0 is the off label, and each index from 1 to 30 reads as that
		// many minutes.
		minuteOptions = new String[31];
		String unit = context.getString(evveto.runningapp.runningtracker.R.string.off);
		minuteOptions[0] = unit;
		String minute = context.getString(evveto.runningapp.runningtracker.R.string.minute);
		for (int i = 1; i < minuteOptions.length; i++) {
			minuteOptions[i] = String.valueOf(i) + ' ' + minute;
		}
		// Holds 11 entries, but only index 0 is set here; buildItems labels indices 1 to 10 for
		// the current unit.
		distanceOptions = new String[11];
		distanceOptions[0] = unit;

		unitOptions = new String[2];
		unitOptions[0] = context.getString(evveto.runningapp.runningtracker.R.string.unit_km);
		unitOptions[1] = context.getString(evveto.runningapp.runningtracker.R.string.unit_miles);


		// Must run after the arrays above exist and before the adapter is created over the same
		// list.
		buildItems(settingItems);

		adapter = new SimpleCardAdapter(context, settingItems);
		adapter.listener = this;
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		return view;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
								@android.support.annotation.NonNull String[] permissions,
								@android.support.annotation.NonNull int[] grantResults) {
		switch (requestCode) {
			case 1:
				final Activity activity = getActivity();
				if (null == activity) {
					break;
				}
				// For request code 1, a granted permission closes the hosting activity. A refusal
				// switches training to treadmill and rebuilds the list so that the switch row
				// shows the change.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					activity.finish();
				} else {

					WorkOutUtils.setTreadmill(activity, true);
					refreshItems();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBroadcastAction(Context context, String action, Intent intent) {
		// Only the music-update action is handled, and it rebuilds the list so the music row takes
		// its icon from getMusicPlayerIcon again.
		if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)) {
			refreshItems();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsObserver = new WeakHandler<>(this);
		destroyed = false;
		Context context = getContext();

		Bundle extra = getArguments();
		// fromWorkout stays false when no arguments are given, which makes buildItems add the
		// indoor/outdoor switch row.
		if (null != extra) {
			fromWorkout = extra.getBoolean("workout_setting_from_workout", false);
		}

		broadcastReceiver = new ActBroadCastReceiver<>(this);

		// Fetched once here so that buildItems and the VOLUME case can read and set the music
		// stream level.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
		// This is paired with the unregister call in onDestroy(), so the receiver lives only as long as
		// the fragment.
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
	}


	@Override
	public void onMessage(Message msg) {
		Activity activity = getActivity();
		if (null == activity) {
			return;
		}
		// This drops messages that arrive after onDestroy() has run or after the activity is gone.
		if (destroyed) {
			return;
		}
		int what = msg.what;

	}

	@Override
	public void onAction(PreferenceAdapter preferenceAdapter, int position, Object parameter) {
		// A negative position means no row, and returning early avoids calling settingItems.get
		// with a negative index.
		if (position < 0) {
			return;
		}
		final ItemState item = settingItems.get(position);
		// buildItems set each row's iconId from a SettingItem ordinal, and fromIndex turns it back
		// into the setting.
		final SettingItem settingType = SettingItem.fromIndex(item.iconId);
		boolean adValue;
		boolean _value;
		Context context = getActivity();
		// Every tap except one on VERSION is logged under the setting's name before it is handled.
		if (settingType != SettingItem.VERSION) {
			SampledEventLogger.logEvent(getActivity(), "点击", "训练设置界面", settingType.name(), null);
		}
		switch (settingType) {
			case GPS_SWITCH:
				// parameter is the id of the checked radio button, and any id other than the
				// treadmill one counts as outdoor. The preference is written only when it changes,
				// but the event is logged on every tap.
				int color = (int) parameter;
				boolean treadmill;
				int title;
				if (color == evveto.runningapp.runningtracker.R.id.rb_training_treadmill) {
					treadmill = true;
					title = evveto.runningapp.runningtracker.R.string.training_type_treadmill_desc;
				} else {
					treadmill = false;
					title = evveto.runningapp.runningtracker.R.string.training_type_outdoor_desc;
				}
				item.textColor = color;
				item.summary = context.getString(title);
				if (treadmill != WorkOutUtils.isTreadmill(context)) {
					WorkOutUtils.setTreadmill(context, treadmill);
				}
				SampledEventLogger.logEvent(getActivity(),
						"用户统计",
						new StringBuilder("切换到").append(treadmill ? "室内" : "室外").toString(),
						"",
						null);
				adapter.notifyItemChanged(position);
				break;

			case VOLUME:
				// parameter is the new percent, and the stream level is scaled back with integer
				// math: 60 percent of max 15 gives 900 / 100 = 9. A changed value returns without
				// notifying the adapter, so the row is not rebound, while an unchanged value just
				// breaks out.
				int volume = (int) parameter;
				if (volume != item.paddingLeft) {
					item.paddingLeft = volume;
					if (null != audioManager) {
						int sysMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int t = sysMax * volume / 100;
						try {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) t, 0);
						} catch (Exception e) {
							// An exception from setStreamVolume is logged, and the percent is
							// still saved on the next line.
							SampledEventLogger.logException(context, "SettingVolume", e);
						}
					}
					WorkOutUtils.setVolume(context, volume);
					return;
				}
				break;

			case MUSIC:
				WorkOutUtils.showMusicSelectDialog(context);
				break;

			case UNIT_TYPE:
				// The drop-down calls back with the picked index, and picking the current one does
				// nothing. After setUnitType, the list is rebuilt in full, because the rebuilt
				// rows read the saved unit and relabel the distance choices as well as the unit
				// row.
				FeedbackHelper.showDropDown(context, (View) parameter, item.choices, item.selectedIndex, new FeedbackHelper.Callback() {
					@Override
					public void onItemSelected(final int index) {
						if (index == item.selectedIndex) {
							return;
						}
						StepUtils.setUnitType(context, index, true);
						SampledEventLogger.logEvent(context,
								"用户统计",
								"设置单位",
								0 == index ? "公制" : "英制",
								null);
						buildItems(settingItems);
						item.selectIndex(index);
						adapter.notifyDataSetChanged();
					}
				});
				break;

			case AF_DISTANCE:
				// parameter is the switch's previous state, and both the stored value and the row
				// become its negation; for example, true saves false. The logged label names the
				// new state.
				adValue = ((Boolean) parameter);
				WorkOutUtils.setAudioFeedback(context, 0, !adValue);
				item.checkable = !adValue;
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"播报距离",
						adValue ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;

			case AF_CALORIE:
				adValue = (boolean) parameter;
				WorkOutUtils.setAudioFeedback(context, 1, !adValue);
				item.checkable = (!adValue);
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"播报卡路里",
						adValue ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;
			case AF_TIME:
				adValue = (boolean) parameter;
				WorkOutUtils.setAudioFeedback(context, 2, !adValue);
				item.checkable = (!adValue);
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"播报时长",
						adValue ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;
			case AF_PACE:
				adValue = (boolean) parameter;
				WorkOutUtils.setAudioFeedback(context, 3, !adValue);
				item.checkable = !adValue;
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"播报配速",
						adValue ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;
			case TIME_INTERVAL:
				// Unlike the unit case, only this row is rebound, because a time interval changes
				// no other labels.
				FeedbackHelper.showDropDown(context, (View) parameter, item.choices, item.selectedIndex, new FeedbackHelper.Callback() {
					@Override
					public void onItemSelected(final int index) {
						if (index == item.selectedIndex) {
							return;
						}
						WorkOutUtils.setVoiceTimeInterval(context, index);
						SampledEventLogger.logEvent(context,
								"用户统计",
								"设置时间间隔",
								String.valueOf(index),
								null);
						item.selectIndex(index);
						adapter.notifyItemChanged(position);
					}
				});
			break;
			case DISTANCE_INTERVAL:
				final Context _context = context;
				FeedbackHelper.showDropDown(context, (View) parameter, item.choices, item.selectedIndex, new FeedbackHelper.Callback() {
					@Override
					public void onItemSelected(final int index) {
						if (index == item.selectedIndex) {
							return;
						}
						// Stores the picked index, which buildItems later reads back as the
						// selected distance choice.
						WorkOutUtils.setVoiceDistanceInterval(_context, index);
						SampledEventLogger.logEvent(_context,
								"用户统计",
								"设置距离间隔",
								String.valueOf(index),
								null);
						item.selectIndex(index);
						adapter.notifyItemChanged(position);
					}
				});
			break;
			case PAUSE_WHEN_CALL:
				// Same toggle rule as the audio feedback switches: the stored value and the row
				// take the negation of the previous state.
				_value = (boolean) parameter;
				WorkOutUtils.setPauseWhenCall(context, !_value);
				item.checkable = (!_value);
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"设置来电暂停",
						_value ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;

			case AUTO_PAUSE:
				_value = (boolean) parameter;
				WorkOutUtils.setAutoPause(context, !_value);
				item.checkable = (!_value);
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"设置自动暂停",
						_value ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;
			case KEEP_TRACK_DONE:
				_value = (boolean) parameter;
				// Here keepTrackDone is called with a Boolean, while buildItems calls the same
				// method with null and uses its result as the switch state.
				WorkOutUtils.keepTrackDone(context, !_value);
				item.checkable = (!_value);
				SampledEventLogger.logEvent(
						context,
						"用户统计",
						"设置轨迹继续",
						_value ? "关" : "开",
						null);
				adapter.notifyItemChanged(position);
				break;
			default:
				break;
		}
		
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getString(evveto.runningapp.runningtracker.R.string.setting);
	}

	@Override
	public void onDestroy() {
		// The flag is set before super.onDestroy() so that onMessage ignores anything delivered
		// from here on. The receiver registered in onCreate is then removed from the same
		// LocalBroadcastManager.
		destroyed = true;
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
	}


}
