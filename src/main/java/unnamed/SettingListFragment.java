/*
 * Builds and shows a list of text-to-speech settings and acts on taps in it. buildSettingItems
 * fills the shared settingItems list with six rows whose iconId holds a SettingItem ordinal.
 * onCreateView hands that list to a SimpleCardAdapter and registers the fragment as its listener,
 * and onAction maps a tapped position back to its SettingItem through that ordinal. When the
 * arguments set launchedForTts, the view setup also starts engine selection and speaks a test
 * phrase once selection is done. onCreate has to run before onCreateView so that the flag is read
 * first.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.TTSConfigActivity;

/**
 * TTS相关的设置界面
 */
public final class SettingListFragment extends TitledFragment implements PreferenceAdapter.OnPreferenceActionListener {
  RecyclerView settingList;
  SimpleCardAdapter settingAdapter;

  /**
   * Shared by the adapter and onAction. Positions the adapter reports are indexes into this list,
   * so the add order in buildSettingItems decides which action each row triggers.
   */
  List<ItemState> settingItems = new ArrayList<>();
  /**
   * Read from the "key_extra" argument in onCreate. When true, onCreateView picks an engine and
   * plays a test phrase right away.
   */
  boolean launchedForTts = false;

  /**
   * Clears and refills the given list in place, so an adapter that already holds the same list
   * needs only a notify call after a rebuild. Each row stores its SettingItem ordinal in iconId
   * and its icon drawable in groupId, and every row gets position 0.
   */
  private void buildSettingItems(List<ItemState> settingItems) {
    Context context = getContext();
    settingItems.clear();

    ItemState itemState = new ItemState();
    itemState.position = 0;
    itemState.title = context.getString(R.string.tts_test);
    itemState.iconId = SettingItem.TTS_TEST.ordinal();
    itemState.groupId = R.drawable.icon_10;
    settingItems.add(itemState);

    itemState = new ItemState();
    itemState.position = 0;
    itemState.title = context.getString(R.string.select_tts);
    itemState.iconId = SettingItem.TTS_ENGINE.ordinal();
    itemState.groupId = R.drawable.icon_06;
    // The engine row shows the current engine's label as its summary, and the voice row below
    // shows the voice language.
    itemState.summary = TtsHelper.getEngineLabel(context);
    settingItems.add(itemState);

    itemState = new ItemState();
    itemState.position = 0;
    itemState.title = context.getString(R.string.download_tts);
    itemState.iconId = SettingItem.TTS_DOWNLOAD_ENGINE.ordinal();
    itemState.groupId = R.drawable.icon_09;
    settingItems.add(itemState);

    itemState = new ItemState();
    itemState.position = 0;
    itemState.groupId = R.drawable.icon_12;
    itemState.title = context.getString(R.string.tts_name);
    itemState.iconId = SettingItem.TTS_VOICE.ordinal();
    String language = TtsHelper.getVoiceLanguage(context);
    // An empty language shows the default text. Otherwise the tag is split on "-" and rendered in
    // the device locale: under an English locale, "en-US" becomes "English - United States" and
    // "fr" becomes "French". A tag that splits into no parts keeps its raw value.
    if (language.equals("")) {
      language = getString(R.string.default_text);
    } else {
      String[] strs = language.split("-");
      Resources resources = getResources();
      Configuration configuration = resources.getConfiguration();
      Locale curLocale = configuration.locale;
      if (strs.length == 1) {
        language = new Locale(strs[0]).getDisplayLanguage(curLocale);
      } else if (strs.length > 1) {
        Locale locale = new Locale(strs[0], strs[1]);
        language = locale.getDisplayLanguage(curLocale) + " - " + locale.getDisplayCountry(curLocale);
      }
    }
    itemState.summary = language;
    settingItems.add(itemState);

    itemState = new ItemState();
    itemState.position = 0;
    itemState.title = context.getString(R.string.tts_data);
    itemState.iconId = SettingItem.TTS_DOWNLOAD_VOICE.ordinal();
    itemState.groupId = R.drawable.icon_13;
    settingItems.add(itemState);

    itemState = new ItemState();
    itemState.position = 0;
    itemState.title = context.getString(R.string.device_tts_setting);
    itemState.iconId = SettingItem.TTS_GO_SYS_SETTING.ordinal();
    itemState.groupId = R.drawable.icon_14;
    settingItems.add(itemState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_list, container, false);

    FragmentActivity activity = getActivity();
    if (null != activity) {
      // Points the shared TtsHelper at the current activity before any row can use it. This is
      // skipped when the fragment has no activity.
      TtsHelper.getInstance((Context) activity).setContext(activity);
    }

    settingList = view.findViewById(R.id.rv_setting_list);
    final Context context = getContext();

    // The list is filled before the adapter is built, so the first layout already shows all six
    // rows.
    buildSettingItems(settingItems);
    settingAdapter = new SimpleCardAdapter(context, settingItems);
    settingAdapter.listener = this;
    settingList.setAdapter(settingAdapter);
    settingList.setLayoutManager(new LinearLayoutManager(context));

    if (launchedForTts) {
      // 按启动参数重新选择TTS引擎，选好后试读一次。
      Context appContext = getContext();
      SampledEventLogger.logEventDefaultRate(appContext, "Setting", "点击切换TTS引擎", "");

      TtsHelper.getInstance(appContext).selectEngine(appContext);
      // The callback holds only the application context, not the fragment or its activity. It
      // clears the helper's listener after speaking, so the test phrase plays once.
      final Context applicationContext = appContext.getApplicationContext();
      TtsHelper.getInstance(appContext).listener = new TtsHelper.DoneCallback() {
        @Override
        public void onDone() {
          Context context = applicationContext;
          TtsHelper.getInstance(context).testSpeak(context.getString(R.string.ttslib_test_result_tip));
          TtsHelper.getInstance(context).listener = null;
        }
      };
    }
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (null != bundle) {
      // Missing arguments or a missing key leave the flag false.
      launchedForTts = bundle.getBoolean("key_extra", false);
    }
  }

  @Override
  public void onAction(PreferenceAdapter adapter, int position, Object object) {
    // Negative positions are ignored. Any non-negative position must be a valid index into
    // settingItems.
    if (position >= 0) {
      final ItemState itemState = settingItems.get(position);

      // The row's iconId is the ordinal written in buildSettingItems, so fromIndex recovers which
      // setting was tapped.
      final SettingItem settingItem = SettingItem.fromIndex(itemState.iconId);
      Context context = getActivity();

      // Every tap except VERSION is logged with the setting's enum name.
      if (settingItem != SettingItem.VERSION) {
        SampledEventLogger.logEventSample1(getActivity(), "点击", "TTS设置界面", settingItem.name(), null);
      }

      switch (settingItem) {
        case TTS_TEST:
          TtsHelper.getInstance(context).testSpeak(context.getString(R.string.ttslib_test_result_tip));
          break;
        case TTS_ENGINE:
          // Starts the configuration activity with true, then ends the current process.
          TTSConfigActivity.launch(context, true);
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(0);
          break;
        case TTS_DOWNLOAD_ENGINE:
          TtsHelper.openPlayStoreSearch(context);
          break;
        case TTS_VOICE:
          // chooseLanguage shows a choice and calls back when the user picks one. The callback
          // below switches the voice and refreshes the voice row.
          TtsHelper.getInstance(context).chooseLanguage(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Context context = getContext();
              // The pick can arrive after the fragment is detached, in which case nothing is done.
              if (null == context) {
                return;
              }
              // A weak reference to the application context lets the done callback skip speaking
              // if that context is gone. Current speech is stopped and getTts is called before the
              // one-shot listener is set; that listener speaks the test phrase once and then
              // clears itself.
              final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context.getApplicationContext());
              TtsHelper.getInstance(context).stop();
              TtsHelper.getInstance(context).getTts();
              TtsHelper.getInstance(context).listener = new TtsHelper.DoneCallback() {
                @Override
                public void onDone() {
                  Context context1 = contextWeakReference.get();
                  if (null == context1) {
                    return;
                  }
                  TtsHelper.getInstance(context1).testSpeak(context1.getString(R.string.ttslib_test_result_tip));
                  TtsHelper.getInstance(context1).listener = null;
                }
              };

              // Rebuilding updates the voice row's summary to the new language. The adapter sees
              // the change because it shares this list.
              buildSettingItems(settingItems);
              settingAdapter.notifyDataSetChanged();
            }
          });
          break;
        case TTS_DOWNLOAD_VOICE:
          TtsHelper.openInstallTtsData(context);
          break;
        case TTS_GO_SYS_SETTING:
          TtsHelper.openTtsSettings(context);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public CharSequence getTitle(Context context) {
    return context.getString(R.string.tts_option);
  }
}
