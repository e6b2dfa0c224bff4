/*
 * Singleton that owns the app's TextToSpeech engine and the dialogs around it. init either opens
 * the engine picker or calls getTts. getTts builds the engine for the saved engine package, and
 * while no engine has been chosen it shows a progress dialog driven by FakeProgressRunnable on its
 * own thread. TtsInitListener then sets the language, marks VoiceSettings ready, cancels the fake
 * progress and fires listener. Voice data is checked by launching the engine's CHECK_TTS_DATA
 * activity, and the host must forward onActivityResult so processVoiceDataResult can store the
 * voice list as "voice_config" JSON. getTts reuses any live engine, so a rebuild is always stop
 * followed by getTts.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evveto.runningapp.runningtracker.R;

public final class TtsHelper
	implements AudioManager.OnAudioFocusChangeListener
{
	/**
	 * Created once by getInstance and never cleared.
	 */
	private static TtsHelper instance;
	/**
	 * Static and volatile because utterance callbacks write it and isSpeaking reads it from other
	 * threads.
	 */
	static volatile boolean speaking;
	/**
	 * Passed as the volume parameter of every speak call; no code in this class assigns it, so it
	 * stays 1.0.
	 */
	private static float volume = 1F;
	public android.content.Context appContext;
	/**
	 * Created together with fakeProgressThread in getTts. stop cancels both, and TtsInitListener
	 * only sets the task's cancelled flag so the bar can ramp to 100.
	 */
	private FakeProgressRunnable fakeProgressTask;
	Thread fakeProgressThread;
	/**
	 * Indeterminate spinner owned by showLoading and hideLoading, separate from the determinate
	 * loadingDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set when getTts starts building an engine and used in onInit to compute elapsed seconds.
	 */
	private long initStartTime;
	private final int initialState = 1;
	/**
	 * Limits engine rebuilds after failed speak calls to one until a speak succeeds again.
	 */
	private int speakFailCount;
	public boolean enabled;
	/**
	 * Replaced whenever setContext receives an Activity; held weakly so getActivity returns null
	 * once that activity is collected.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Screen that showNoTtsTip opens, supplied by init.
	 */
	private Class<?> settingsActivityClass;
	/**
	 * Serializes stop's shutdown with onInit's language setup on the worker thread.
	 */
	private Object ttsLock;
	/**
	 * Set once an engine was picked or a voice check succeeded. While true, showLoading shows
	 * nothing and getTts skips the progress dialog and fake progress.
	 */
	public volatile boolean engineSelected;
	public volatile boolean initDone;
	/**
	 * Determinate progress dialog built by InitTtsRunnable and reached by the progress and dismiss
	 * runnables.
	 */
	AlertDialog loadingDialog;
	/**
	 * Fired on the UI thread after each engine init; TestSpeechCallback clears it after its first
	 * use.
	 */
	public DoneCallback listener;
	public TextToSpeech tts;
	/**
	 * Tracks whether focus was granted, so updateAudioFocus neither requests twice nor abandons
	 * focus it does not hold.
	 */
	boolean audioFocusHeld;
	AudioManager audioManager;
	/**
	 * Reset to false on each speak; while true, SpeechProgressListener keeps audio focus when an
	 * utterance completes.
	 */
	volatile boolean speakInterrupted;

	/**
	 * Returns the first engine whose non-empty name equals s, or null when s is empty, the list is
	 * empty or nothing matches.
	 */
	public static TextToSpeech.EngineInfo findEngineByName(String s, List<TextToSpeech.EngineInfo> list)
	{
		if (TextUtils.isEmpty(s) || list.size() <= 0)
		{
			return null;
		}
		Iterator<TextToSpeech.EngineInfo> iterator = list.iterator();
		do
		{
			if (!iterator.hasNext())
			{
				break;
			}
			TextToSpeech.EngineInfo engineinfo = iterator.next();
			if (!TextUtils.isEmpty(engineinfo.name) && s.equals(engineinfo.name))
			{
				return engineinfo;
			}
		} while (true);
		return null;
	}

	/**
	 * Every call passes its context through setContext, so the most recent Activity given becomes
	 * the host for all later dialogs.
	 */
	public static synchronized TtsHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TtsHelper(context);
		}
		instance.setContext(context);
		return instance;
	}

	/**
	 * The first boolean suppresses the no-engine tip on failure. The second picks request code
	 * 1002, which onActivityResult treats as part of the engine rotation, or 1003 for a single
	 * check. The result arrives later through the host's onActivityResult.
	 */
	private void openVoiceDataCheck(Activity activity, String s, boolean flag, boolean flag1)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			if (!s.equals(""))
			{
				intent.setPackage(s);
			} else
			{
				// An empty package means the first installed engine. A throwaway engine is created
				// only to list engines and is shut down immediately.
				TextToSpeech texttospeech = new TextToSpeech(activity, null);
				if (texttospeech.getEngines().size() > 0)
				{
					intent.setPackage(((TextToSpeech.EngineInfo)texttospeech.getEngines().get(0)).name);
				}
				texttospeech.shutdown();
			}
			if (flag1)
			{
				activity.startActivityForResult(intent, 1002);
			} else
			{
				activity.startActivityForResult(intent, 1003);
			}
			return;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		// Reached only when building or launching the intent threw, for example when no activity
		// handles the action.
		if (!flag)
		{
			showNoTtsTip(activity, false);
		}
	}

	/**
	 * The guide dialog appears only when the current activity is an AppCompatActivity. Both buttons reset the
	 * engine check, and the select button opens the engine picker only when no callback was given.
	 */
	void showNotHearDialog(final TestResultCallback testresultcallback)
	{
		try
		{
			GuideDialogFragment guidedialogfragment = new GuideDialogFragment();
			guidedialogfragment.downloadListener = new View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					TtsManager.getInstance().resetEngineCheck();
					openPlayStoreSearch(appContext);
				}
			};
			guidedialogfragment.selectListener = new View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					TtsManager.getInstance().resetEngineCheck();
					if (testresultcallback == null)
					{
						selectEngine(appContext);
					}
				}
			};
			// Without a live AppCompatActivity host nothing is shown and nothing is reported,
			// because the try ends in an empty catch.
			Activity activity = getActivity();
			if (activity != null && activity instanceof AppCompatActivity)
			{
				guidedialogfragment.show(((AppCompatActivity)activity).getSupportFragmentManager(), "TTSLibNotHearDialog");
			}
		}
		catch (Exception exception) { }
	}

	/**
	 * Marshals the value to the UI thread; without a live activity the update is dropped.
	 */
	private void updateProgress(int progress)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new ProgressUpdateRunnable(this, progress));
		}
	}

	/**
	 * Handles a CHECK_TTS_DATA result, where i is the result code and 1 means voice data passed.
	 * flag turns on rotation mode, which walks VoiceSettings.engines looking for an engine with a
	 * voice in the device language. A non-pass code stores {"result":"failed"}. On success it
	 * stores {"result":"success","data":"[...]"}, applies the engine and rebuilds it. A missing
	 * voice list or a rotation failure returns false without storing anything.
	 */
	private boolean processVoiceDataResult(Activity activity, int i, Intent intent, boolean flag)
	{
		JSONObject jsonobject = new JSONObject();
		boolean success = false;
		if (i == 1)
		{
			// After the default engine has been checked once, rotation is turned off and the
			// result is taken as is.
			if (PrefsHelper.getBoolean(activity, "has_checked_default_engine"))
			{
				flag = false;
			}
			TextToSpeech.EngineInfo engineinfo;
			if (flag && VoiceSettings.getInstance().index < VoiceSettings.getInstance().engines.size())
			{
				engineinfo = VoiceSettings.getInstance().engines.get(VoiceSettings.getInstance().index);
			} else
			{
				engineinfo = null;
			}
			// "availableVoices" is the standard extra that lists the engine's voice codes.
			ArrayList<String> voices = (ArrayList<String>)intent.getSerializableExtra("availableVoices");
			if (voices == null)
			{
				return false;
			}
			JSONArray array = new JSONArray();
			Locale locale = activity.getResources().getConfiguration().locale;
			boolean languageMatched = false;
			for (String s : voices)
			{
				if (s == null)
				{
					continue;
				}
				String[] parts = s.split("-");
				// Only two-part codes count. The comparison uses display names in the default
				// locale: a German device and voice "de-DE" both give the German name, so they
				// match.
				if (flag && parts != null && parts.length == 2)
				{
					Locale voiceLocale = new Locale(parts[0]);
					if (locale != null && TextUtils.equals(locale.getDisplayLanguage(), voiceLocale.getDisplayLanguage()))
					{
						languageMatched = true;
					}
				}
				// skip voices whose language and country are already listed
				boolean duplicate = false;
				try
				{
					for (int l = 0; l < array.length(); l++)
					{
						String as[] = array.getString(l).split("-");
						if (as.length == parts.length && (as.length == 1 ? as[0].equals(parts[0])
								: as.length > 1 && as[0].equals(parts[0]) && as[1].equals(parts[1])))
						{
							duplicate = true;
							break;
						}
					}
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				if (!duplicate)
				{
					array.put(s);
				}
			}
			// In rotation mode an engine fails if no voice matches the device language, if no
			// engine is current, or if it is Pico. Pico with a match is remembered as a fallback
			// before moving on.
			if (flag && (!languageMatched || engineinfo == null || TextUtils.equals(engineinfo.name, "com.svox.pico")))
			{
				if (languageMatched && engineinfo != null && TextUtils.equals(engineinfo.name, "com.svox.pico"))
				{
					VoiceSettings.getInstance().picoFound = true;
					VoiceSettings.getInstance().picoLabel = engineinfo.label;
					VoiceSettings.getInstance().picoVoices = array;
				}
				success = false;
			} else
			{
				success = true;
			}
			if (!success)
			{
				// Tries the next engine; its result comes back through onActivityResult into this
				// method again. With an empty engine list neither branch runs, and false is
				// returned.
				if (VoiceSettings.getInstance().index < VoiceSettings.getInstance().engines.size() - 1)
				{
					VoiceSettings.getInstance().index++;
					openVoiceDataCheck(activity, VoiceSettings.getInstance().engines.get(VoiceSettings.getInstance().index).name, true, true);
				} else
				if (VoiceSettings.getInstance().index == VoiceSettings.getInstance().engines.size() - 1)
				{
					if (VoiceSettings.getInstance().picoFound)
					{
						// Pico fallback: its remembered voices replace the list, and the current
						// EngineInfo in VoiceSettings.engines is rewritten in place to Pico's name
						// and label.
						array = VoiceSettings.getInstance().picoVoices;
						if (engineinfo != null)
						{
							engineinfo.name = "com.svox.pico";
							engineinfo.label = VoiceSettings.getInstance().picoLabel;
						}
						success = true;
					} else
					{
						// No usable engine remains: the rotation is reset and the system default
						// engine is applied. The not-heard guide is shown only the first time.
						VoiceSettings.getInstance().index = 0;
						VoiceSettings.getInstance().engines.clear();
						TextToSpeech texttospeech = new TextToSpeech(activity, null);
						List<TextToSpeech.EngineInfo> engines = texttospeech.getEngines();
						TtsManager.getInstance().applyEngine(activity, findEngineByName(texttospeech.getDefaultEngine(), engines));
						texttospeech.shutdown();
						if (!PrefsHelper.getBoolean(activity, "has_show_tts_not_available_dialog"))
						{
							TtsManager.getInstance().resetEngineCheck();
							getInstance(activity).showNotHearDialog(null);
							PrefsHelper.putBoolean(activity, "has_show_tts_not_available_dialog", true);
						}
					}
				}
			}
			if (!success)
			{
				return false;
			}
			try
			{
				jsonobject.put("result", "success");
				jsonobject.put("data", array.toString());
			}
			catch (JSONException jsonexception)
			{
				jsonexception.printStackTrace();
			}
			if (engineinfo != null)
			{
				String name = engineinfo.name;
				TtsManager.getInstance().resetEngineCheck();
			}
			// In non-rotation mode engineinfo is null, and that null is what applyEngine receives.
			TtsManager.getInstance().applyEngine(activity, engineinfo);
			// The old engine is stopped before engineSelected is set, so the getTts that follows
			// builds a fresh engine without the progress dialog.
			stop();
			getInstance(activity).engineSelected = true;
			getTts();
		} else
		{
			try
			{
				jsonobject.put("result", "failed");
			}
			catch (JSONException jsonexception)
			{
				jsonexception.printStackTrace();
			}
		}
		// Reached only for a passing success or a non-pass result code; the early returns above
		// store nothing.
		PrefsHelper.putStringAsync(activity, "voice_config", jsonobject.toString());
		return success;
	}

	/**
	 * Tries the Play Store app first and falls back to any handler for the web search. NEW_TASK is
	 * needed because callers may pass the application context.
	 */
	public static void openPlayStoreSearch(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.android.vending");
			context.startActivity(intent);
			return;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		try
		{
			Intent intent1 = new Intent();
			intent1.setAction("android.intent.action.VIEW");
			intent1.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
			return;
		}
		catch (Exception exception1)
		{
			exception1.printStackTrace();
		}
	}

	/**
	 * Posts the dismiss to the UI thread; with no live activity the dialog stays up.
	 */
	void dismissLoadingDialog()
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new DismissLoadingRunnable(this));
		}
	}

	/**
	 * Shown at most once until resetPreferences. The flag is saved before the activity check, so a
	 * missing activity still uses up the prompt.
	 */
	private void showDownloadDialog(final String s)
	{
		if (PrefsHelper.getBoolean(appContext, "has_show_no_voice_data_dialog"))
		{
			return;
		}
		PrefsHelper.putBoolean(appContext, "has_show_no_voice_data_dialog", true);
		final Activity activity = getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.ttslib_download_audio_file);
					builder.setPositiveButton(R.string.ttslib_download, new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialoginterface, int i)
						{
							dialoginterface.dismiss();
							openInstallTtsData(activity);
							// For the Samsung engine, clearing "voice_config" makes the next
							// checkVoiceConfig run a fresh voice check.
							if (TextUtils.equals(s, "com.samsung.SMT"))
							{
								PrefsHelper.putStringSync(appContext, "voice_config", "");
							}
						}
					});
					builder.setNegativeButton(R.string.ttslib_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialoginterface, int i)
						{
							dialoginterface.dismiss();
						}
					});
					builder.create();
					try
					{
						builder.show();
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}
				}
			});
			return;
		} else
		{
			return;
		}
	}

	public static String getEngineName(Context context)
	{
		return PrefsHelper.getString(context, "tts_engine_name", "");
	}

	/**
	 * The key spelling must match what selectEngine and resetPreferences write.
	 */
	public static String getEngineLabel(Context context)
	{
		return PrefsHelper.getString(context, "tts_engine_lable", "");
	}

	public static String getVoiceLanguage(Context context)
	{
		return PrefsHelper.getString(context, "voice_language", "");
	}

	public static void clearVoiceLanguage(Context context)
	{
		PrefsHelper.putStringAsync(context, "voice_language", "");
	}

	public static boolean isSpeaking()
	{
		return speaking;
	}

	/**
	 * Targets the saved engine package; only ActivityNotFoundException is caught.
	 */
	public static void openInstallTtsData(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			intent.setPackage(PrefsHelper.getString(context, "tts_engine_name", ""));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		catch (ActivityNotFoundException activitynotfoundexception)
		{
			activitynotfoundexception.printStackTrace();
		}
	}

	public static void openTtsSettings(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("com.android.settings.TTS_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		catch (ActivityNotFoundException activitynotfoundexception)
		{
			activitynotfoundexception.printStackTrace();
		}
	}

	/**
	 * Clears the one-time dialog flags, the stored voice config and the engine choice.
	 * "show_no_tts_tip", "tts_data_not_install" and "is_selected_preferred_tts_engine" are left
	 * untouched.
	 */
	public static void resetPreferences(Context context)
	{
		PrefsHelper.putBoolean(context, "has_show_no_voice_data_dialog", false);
		PrefsHelper.putBoolean(context, "has_checked_default_engine", false);
		PrefsHelper.putStringSync(context, "voice_config", "");
		PrefsHelper.putBoolean(context, "has_show_tts_not_available_dialog", false);
		PrefsHelper.putStringSync(context, "tts_engine_name", "");
		PrefsHelper.putStringSync(context, "tts_engine_lable", "");
		PrefsHelper.putStringSync(context, "voice_language", "");
	}

	private void notifyInitDone()
	{
		if (listener != null)
		{
			listener.onDone();
		}
	}

	/**
	 * Synchronized so concurrent callers share one engine. With no saved engine name nothing is
	 * built and null is returned. Otherwise the engine is built with TtsInitListener for that
	 * exact package, and VoiceSettings stays not ready until onInit sets it. The spinner from
	 * showLoading is hidden on every call, even when an engine already exists.
	 */
	public final synchronized TextToSpeech getTts()
	{
		if (tts == null)
		{
			TtsManager.getInstance().resetEngineCheck();
			initStartTime = System.currentTimeMillis();
			VoiceSettings.getInstance();
			VoiceSettings.setReady(appContext, false);
			String s = PrefsHelper.getString(appContext, "tts_engine_name", "");
			if (!TextUtils.isEmpty(s))
			{
				// The progress dialog and fake progress appear only on the first setup, before any
				// engine was chosen.
				if (!engineSelected)
				{
					Activity activity = getActivity();
					if (activity != null)
					{
						activity.runOnUiThread(new InitTtsRunnable(this, activity));
					}
					fakeProgressTask = new FakeProgressRunnable();
					fakeProgressThread = new Thread(fakeProgressTask);
					fakeProgressThread.start();
				}
				tts = new TextToSpeech(appContext, new TtsInitListener(), s);
				String language = PrefsHelper.getString(appContext, "voice_language", "");
				LocaleHelper.getLocale(appContext, language);
			}
		}
		hideLoading();
		return tts;
	}

	/**
	 * Entry point, which stores the settings screen and shows the spinner. On API 14 and up it
	 * opens the engine picker when nothing is chosen or saved, and otherwise builds the engine.
	 * Below 14 it checks voice data on the first installed engine with request code 1002, which
	 * means rotation mode.
	 */
	public final void init(Class<?> class1)
	{
		Log.v("TTSInit", "start initTTS");
		settingsActivityClass = class1;
		showLoading();
		if (android.os.Build.VERSION.SDK_INT >= 14)
		{
			String s = PrefsHelper.getString(appContext, "tts_engine_name", "");
			if (!engineSelected && TextUtils.isEmpty(s))
			{
				selectEngine(appContext);
				return;
			} else
			{
				getTts();
				return;
			}
		}
		Activity activity = getActivity();
		if (activity != null)
		{
			checkEngine(activity, "", true);
			return;
		} else
		{
			return;
		}
	}

	/**
	 * When the engine is ready, speech is tested at once. Otherwise the engine is rebuilt and
	 * TestSpeechCallback runs the test after init finishes.
	 */
	public final void testSpeak(String s)
	{
		Log.v("testTTS", (new StringBuilder()).append("text=").append(s).toString());
		VoiceSettings.getInstance();
		if (VoiceSettings.isReady(appContext))
		{
			(new TestSpeechTask(null)).execute(new String[] {
				s
			});
			return;
		} else
		{
			stop();
			getTts();
			listener = new TestSpeechCallback(this, s);
			return;
		}
	}

	/**
	 * Handles only request codes 1002 and 1003, where j is the activity's result code, and returns
	 * false for anything else. On failure the no-engine tip is shown with a settings button,
	 * unless an engine was already chosen.
	 */
	public final boolean onActivityResult(Activity activity, int i, int j, Intent intent)
	{
		boolean flag = false;
		if (i == 1003 || i == 1002)
		{
			if (i == 1002)
			{
				flag = true;
			}
			flag = processVoiceDataResult(activity, j, intent, flag);
			if (!flag)
			{
				hideLoading();
				if (!engineSelected)
				{
					showNoTtsTip(activity, true);
				}
			} else
			{
				getTts();
			}
		}
		return flag;
	}

	final Activity getActivity()
	{
		if (activityRef != null && activityRef.get() != null)
		{
			return activityRef.get();
		} else
		{
			return null;
		}
	}

	/**
	 * Marks the engine not ready and cancels fake progress. The engine is then shut down under
	 * ttsLock, so language setup in onInit never overlaps the shutdown. Exceptions from stopping
	 * are printed and swallowed.
	 */
	public final void stop()
	{
		VoiceSettings.getInstance();
		VoiceSettings.setReady(appContext, false);
		if (fakeProgressTask != null)
		{
			fakeProgressTask.cancelled = true;
			fakeProgressTask = null;
		}
		if (fakeProgressThread != null)
		{
			fakeProgressThread.interrupt();
			fakeProgressThread = null;
		}
		synchronized (ttsLock)
		{
			try
			{
				if (tts != null)
				{
					tts.stop();
					tts.shutdown();
					tts = null;
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any previous spinner. A new one appears only before an engine is chosen and while
	 * the host activity is alive.
	 */
	protected final void showLoading()
	{
		hideLoading();
		if (!engineSelected)
		{
			try
			{
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing())
				{
					Log.v("testTTS", (new StringBuilder("showLoading context=")).append(activity.toString()).toString());
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage(appContext.getString(R.string.ttslib_loading));
					progressDialog.setCancelable(true);
					progressDialog.setIndeterminate(true);
					progressDialog.show();
				}
				return;
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				return;
			}
		}
	}

	/**
	 * The reference is cleared only when the dialog was showing.
	 */
	protected final void hideLoading()
	{
		try
		{
			Log.v("testTTS", (new StringBuilder("hideLoading indeterminateProgressDialog != null ?")).append(progressDialog != null).toString());
			if (progressDialog != null && progressDialog.isShowing())
			{
				Log.v("testTTS", (new StringBuilder("hideLoading indeterminateProgressDialog.isShowing() ?")).append(progressDialog.isShowing()).toString());
				progressDialog.dismiss();
				progressDialog = null;
			}
			return;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * context must be non-null. appContext always holds the application context, while Activities
	 * are also kept weakly as dialog hosts.
	 */
	public final void setContext(Context context)
	{
		if (context instanceof Activity)
		{
			activityRef = new WeakReference<Activity>((Activity)context);
		}
		appContext = context.getApplicationContext();
	}

	/**
	 * Marks an engine as selected up front, lists installed engines through a throwaway instance
	 * and offers their labels with nothing preselected. The throwaway engine is shut down right
	 * after the dialog is shown; the click handler works from the captured list.
	 */
	public final void selectEngine(final Context context)
	{
		getInstance(context).engineSelected = true;
		TextToSpeech texttospeech = new TextToSpeech(context, null);
		final List<TextToSpeech.EngineInfo> list = texttospeech.getEngines();
		int j = list.size();
		if (j > 0)
		{
			String as[] = new String[j];
			for (int i = 0; i < j; i++)
			{
				as[i] = list.get(i).label;
			}

			Activity activity = getActivity();
			if (activity != null)
			{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.ttslib_tts_engine_list_title);
					builder.setSingleChoiceItems(as, -1, new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialoginterface, int which)
						{
							TextToSpeech.EngineInfo engineinfo = list.get(which);
							String previous = PrefsHelper.getString(context, "tts_engine_name", "");
							new StringBuilder("TTS Engine change from=").append(previous).append(",to=").append(engineinfo.name);
							TtsManager.getInstance().resetEngineCheck();
							// The old engine is stopped and its sound IDs and voice language are
							// cleared before the new name is saved, so the next build uses the new
							// engine with its default language.
							stop();
							SoundEffectPlayer.getInstance(context).clearSoundIds();
							clearVoiceLanguage(context);
							PrefsHelper.putStringAsync(context, "tts_engine_lable", engineinfo.label);
							PrefsHelper.putStringAsync(context, "tts_engine_name", engineinfo.name);
							PrefsHelper.putBoolean(context, "is_selected_preferred_tts_engine", true);
							String name = engineinfo.name;
							TtsManager.getInstance().resetEngineCheck();
							// With engineSelected still true from the top of selectEngine, this
							// call only dismisses a spinner and shows none.
							showLoading();
							if (context instanceof Activity)
							{
								// The check goes through checkEngine: engineSelected suppresses
								// the failure tip, and false picks request code 1003, a single
								// check without rotation.
								checkEngine((Activity)context, engineinfo.name, false);
							} else
							{
								hideLoading();
							}
							dialoginterface.dismiss();
						}
					});
					builder.create();
					builder.show();
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			}
		}
		texttospeech.shutdown();
		hideLoading();
	}

	/**
	 * Acts only after onInit has flagged missing data. The Google engine prompts when
	 * TtsDataChecker reports the data missing or unchecked; the Samsung engine always prompts; any
	 * other engine gets nothing.
	 */
	public final void checkDataNotInstalled(Context context)
	{
		if (!PrefsHelper.getBoolean(context, "tts_data_not_install"))
		{
			return;
		}
		String s = getEngineName(context);
		if (TextUtils.equals(s, "com.google.android.tts"))
		{
			if (!TtsDataChecker.isDataInstalled(context) || !TtsDataChecker.isDataChecked(context))
			{
				showDownloadDialog(s);
			}
			return;
		}
		if (TextUtils.equals(s, "com.samsung.SMT"))
		{
			showDownloadDialog(s);
			return;
		} else
		{
			return;
		}
	}

	/**
	 * Speaks lowercased text and uses that text as the utterance ID. Queue mode 0 flushes and 1
	 * appends, so flag true replaces any ongoing speech. The call returns silently when no engine
	 * exists or VoiceSettings is not ready, so text sent while an engine is still building is
	 * dropped.
	 */
	public final void speak(Context context, String s, boolean flag)
	{
		String s1 = "";
		if (!TextUtils.isEmpty(s))
		{
			s1 = s.toLowerCase();
		}
		TextToSpeech texttospeech = getTts();
		speakInterrupted = false;
		if (texttospeech == null)
		{
			return;
		}
		VoiceSettings.getInstance();
		if (!VoiceSettings.isReady(context))
		{
			return;
		}
		try
		{
			int i;
			if (android.os.Build.VERSION.SDK_INT >= 21)
			{
				Bundle bundle = new Bundle();
				bundle.putFloat("volume", volume);
				i = texttospeech.speak(s1, !flag ? 1 : 0, bundle, s1);
			} else
			{
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("volume", (new StringBuilder()).append("").append(volume).toString());
				hashmap.put("utteranceId", s1);
				i = texttospeech.speak(s1, !flag ? 1 : 0, hashmap);
			}
			if (android.os.Build.VERSION.SDK_INT >= 15)
			{
				texttospeech.setOnUtteranceProgressListener(new SpeechProgressListener(this));
			} else
			{
				texttospeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
				{
					@Override
					public final void onUtteranceCompleted(String utteranceId)
					{
						speaking = false;
						updateAudioFocus(false);
					}
				});
			}
			// A result of 0 is TextToSpeech.SUCCESS and clears the failure count.
			if (i == 0)
			{
				speakFailCount = 0;
				return;
			}
			// retry once with a fresh engine after a failed speak
			if (speakFailCount <= 0)
			{
				// Only the engine is rebuilt; the failed text is not spoken again. Further
				// failures do nothing until a success resets the count.
				TtsManager.getInstance().stopAll(context);
				getTts();
				speakFailCount = speakFailCount + 1;
			}
			String.valueOf(i);
			TtsManager.getInstance().resetEngineCheck();
			return;
		}
		catch (IllegalArgumentException illegalargumentexception)
		{
			illegalargumentexception.printStackTrace();
			(new StringBuilder()).append(illegalargumentexception.getClass()).append(" ").append(illegalargumentexception.getMessage());
			TtsManager.getInstance().resetEngineCheck();
			return;
		}
	}

	/**
	 * Once the user taps either button, "show_no_tts_tip" hides this tip for good, and
	 * resetPreferences does not clear it. flag only changes the positive button's label; both
	 * labels open the settings screen when one was given to init.
	 */
	public final void showNoTtsTip(final Context context, boolean flag)
	{
		if (PrefsHelper.getBoolean(context, "show_no_tts_tip"))
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.ttslib_tip);
		builder.setMessage(R.string.ttslib_no_tts_engine);
		int buttonText;
		if (flag)
		{
			buttonText = R.string.ttslib_setting;
		} else
		{
			buttonText = R.string.ttslib_OK;
		}
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialoginterface, int i)
			{
				PrefsHelper.putBoolean(context, "show_no_tts_tip", true);
				if (settingsActivityClass != null)
				{
					try
					{
						Intent intent = new Intent(context, settingsActivityClass);
						context.startActivity(intent);
					}
					catch (ActivityNotFoundException activitynotfoundexception)
					{
						activitynotfoundexception.printStackTrace();
						Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.ttslib_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialoginterface, int i)
			{
				PrefsHelper.putBoolean(context, "show_no_tts_tip", true);
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Runs a rotation-mode check of the saved engine only when no voice config is stored, with the
	 * failure tip suppressed.
	 */
	public final void checkVoiceConfig(Activity activity)
	{
		if (TextUtils.isEmpty(PrefsHelper.getString(activity, "voice_config", "")))
		{
			openVoiceDataCheck(activity, PrefsHelper.getString(activity, "tts_engine_name", ""), true, true);
		}
	}

	public final void checkEngine(Activity activity, String s, boolean flag)
	{
		openVoiceDataCheck(activity, s, engineSelected, flag);
	}

	/**
	 * Reads the stored voice list and offers each code as a localized name. In English, "en-US"
	 * shows as "English - United States" and "fr" as "French". The saved code is preselected, or
	 * none when it is absent. An empty or failed config opens the engine's install-data screen,
	 * and a malformed list falls back to install-data as well.
	 */
	public final void chooseLanguage(final Context context, final DialogInterface.OnClickListener onSelected)
	{
		String config = PrefsHelper.getString(context, "voice_config", "");
		try
		{
			JSONObject jsonobject = new JSONObject(config);
			if (!config.equals("") && !jsonobject.getString("result").equals("failed"))
			{
				String current = PrefsHelper.getString(context, "voice_language", "");
				try
				{
					final JSONArray languages = new JSONArray(jsonobject.getString("data"));
					String[] names = new String[languages.length()];
					int k = -1;
					for (int i = 0; i < languages.length(); i++)
					{
						String s1 = languages.optString(i);
						if (s1.equals(current))
						{
							k = i;
						}
						String as[] = s1.split("-");
						Locale locale = context.getResources().getConfiguration().locale;
						if (as.length == 1)
						{
							names[i] = (new Locale(as[0])).getDisplayLanguage(locale);
						} else
						if (as.length > 1)
						{
							Locale voiceLocale = new Locale(as[0], as[1]);
							names[i] = (new StringBuilder()).append(voiceLocale.getDisplayLanguage(locale)).append(" - ").append(voiceLocale.getDisplayCountry(locale)).toString();
						} else
						{
							names[i] = "";
						}
					}

					Activity activity = getActivity();
					if (activity != null)
					{
						(new AlertDialog.Builder(activity)).setSingleChoiceItems(names, k, new DialogInterface.OnClickListener()
						{
							@Override
							public final void onClick(DialogInterface dialoginterface, int which)
							{
								dialoginterface.dismiss();
								try
								{
									PrefsHelper.putStringAsync(context, "voice_language", languages.getString(which));
									TtsManager.getInstance().resetEngineCheck();
								}
								catch (JSONException jsonexception)
								{
									jsonexception.printStackTrace();
								}
								// The engine is rebuilt so onInit applies the newly saved
								// language; onSelected is chained last.
								stop();
								getTts();
								SoundEffectPlayer.getInstance(context).clearSoundIds();
								if (onSelected != null)
								{
									onSelected.onClick(dialoginterface, which);
								}
							}
						}).show();
					}
					return;
				}
				catch (JSONException jsonexception)
				{
					jsonexception.printStackTrace();
					try
					{
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
						context.startActivity(intent);
					}
					catch (ActivityNotFoundException activitynotfoundexception)
					{
						jsonexception.printStackTrace();
					}
					return;
				}
			}
			try
			{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException activitynotfoundexception)
			{
				activitynotfoundexception.printStackTrace();
				Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
			}
		}
		catch (JSONException jsonexception)
		{
			jsonexception.printStackTrace();
			try
			{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException activitynotfoundexception)
			{
				activitynotfoundexception.printStackTrace();
			}
		}
	}

	/**
	 * Focus changes are ignored; focus is only requested and abandoned around utterances.
	 */
	@Override
	public final void onAudioFocusChange(int i)
	{
	}

	/**
	 * Runs only when "speaker_enable_request_audio_focus" is set. The request uses stream 3
	 * (STREAM_MUSIC) with gain 3 (transient, may duck), and a return of 1 means granted.
	 */
	final void updateAudioFocus(boolean flag)
	{
		boolean flag1 = true;
		if (PrefsHelper.getBoolean(appContext, "speaker_enable_request_audio_focus"))
		{
			if (flag && !audioFocusHeld)
			{
				if (audioManager.requestAudioFocus(this, 3, 3) != 1)
				{
					flag1 = false;
				}
				audioFocusHeld = flag1;
				return;
			}
			if (!flag && audioFocusHeld)
			{
				audioManager.abandonAudioFocus(this);
				audioFocusHeld = false;
				return;
			}
		}
	}

	/**
	 * Private; instances come only from getInstance. Errors and exceptions from the audio service
	 * lookup are swallowed, which leaves audioManager null.
	 */
	private TtsHelper(Context context)
	{
		speakFailCount = 0;
		enabled = true;
		activityRef = null;
		settingsActivityClass = null;
		ttsLock = new Object();
		speakInterrupted = false;
		engineSelected = false;
		initDone = false;
		audioFocusHeld = false;
		setContext(context);
		try
		{
			audioManager = (AudioManager)appContext.getSystemService("audio");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		catch (Error error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * Speaks a test phrase off the UI thread, then asks the user whether it was heard. A "no"
	 * leads to the not-heard guide with this task's callback.
	 */
	final class TestSpeechTask extends AsyncTask<String, Void, Void>
	{
		private TestResultCallback callback;

		public TestSpeechTask(TestResultCallback testresultcallback)
		{
			callback = testresultcallback;
		}

		@Override
		protected final Void doInBackground(String... texts)
		{
			if (texts != null && texts.length > 0)
			{
				Log.v("testTTS", "doInBackground-" + System.currentTimeMillis());
				TextToSpeech texttospeech = getTts();
				boolean spoken = false;
				if (texttospeech != null)
				{
					VoiceSettings.getInstance();
					if (VoiceSettings.isReady(appContext))
					{
						// Mode 0 flushes any queued speech before the test phrase.
						texttospeech.speak(texts[0], 0, null);
						Log.v("TTSInit", "speak test tts text:" + texts[0]);
						spoken = true;
					}
				}
				if (!spoken)
				{
					// engine not ready yet: wait and try once more
					try
					{
						Thread.sleep(3000L);
					}
					catch (InterruptedException interruptedexception)
					{
						interruptedexception.printStackTrace();
					}
					if (texttospeech != null)
					{
						// The second attempt does not check readiness; it speaks whenever an
						// engine object exists.
						texttospeech.speak(texts[0], 0, null);
					}
				}
			}
			try
			{
				// Gives the phrase time to play before the prompt appears.
				Thread.sleep(1500L);
			}
			catch (InterruptedException interruptedexception)
			{
				interruptedexception.printStackTrace();
			}
			Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());
			return null;
		}

		@Override
		protected final void onPostExecute(Void result)
		{
			hideLoading();
			TestResultCallback testresultcallback = callback;
			try
			{
				Activity activity = getActivity();
				if (activity != null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.ttslib_test_result_tip);
					builder.setPositiveButton(R.string.ttslib_yes, new DismissDialogListener());
					builder.setNegativeButton(R.string.ttslib_no, new RetryEngineCheckListener(TtsHelper.this, testresultcallback));
					builder.create();
					builder.show();
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			Log.v("testTTS", "hideLoading");
		}

		@Override
		protected final void onPreExecute()
		{
			Log.v("testTTS", "showLoading");
			showLoading();
		}
	}

	/**
	 * Carries no methods; only whether a callback is null matters, since showNotHearDialog opens
	 * the engine picker only when it is null.
	 */
	public interface TestResultCallback
	{
	}

	// advances a simulated progress while the engine initializes
	final class FakeProgressRunnable implements Runnable
	{
		/**
		 * Run uncancelled, reaching 80 takes about 141.5 s: 19 steps at 1 s, 20 at 1.5 s, 20 at 2
		 * s and 21 at 2.5 s.
		 */
		private final int maxSteps;
		int progress;
		volatile boolean cancelled;
		private int lastProgress;

		public FakeProgressRunnable()
		{
			maxSteps = 80;
			progress = 0;
			cancelled = false;
			lastProgress = 0;
		}

		@Override
		public final void run()
		{
			try
			{
				if (!Thread.currentThread().isInterrupted())
				{
					while (progress < maxSteps && !cancelled)
					{
						progress++;
						if (progress < 20)
						{
							Thread.sleep(1000L);
						} else
						if (progress >= 20 && progress < 40)
						{
							Thread.sleep(1500L);
						} else
						if (progress >= 40 && progress < 60)
						{
							Thread.sleep(2000L);
						} else
						{
							Thread.sleep(2500L);
						}
						Activity activity = getActivity();
						if (activity != null)
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public final void run()
								{
									// The posted runnable reads the progress field when it runs,
									// so it may show a later value than when it was posted.
									updateProgress(progress);
								}
							});
						}
						lastProgress = progress;
					}
					if (cancelled)
					{
						// finish the remaining progress in four quick steps
						for (int i = 0; i < 4; i++)
						{
							if (i < 3)
							{
								// Integer division sets the ramp. From 40, each step adds 15,
								// giving 55, 70, 85 and then 100; from 33, each step adds 16,
								// giving 49, 65, 81 and then 100.
								progress += (100 - lastProgress) / 4;
							} else
							{
								progress = 100;
							}
							Activity activity = getActivity();
							if (activity != null)
							{
								activity.runOnUiThread(new Runnable()
								{
									@Override
									public final void run()
									{
										updateProgress(progress);
									}
								});
							}
							Thread.sleep(100L);
						}
					}
					new StringBuilder("--fakeprogress set 100--").append(appContext);
					updateProgress(100);
					// Only this normal exit fills the bar and dismisses the loading dialog; an
					// interrupt from stop or the cancel button skips both.
					dismissLoadingDialog();
				}
				return;
			}
			catch (InterruptedException interruptedexception)
			{
				// Restores the interrupt flag that sleep cleared.
				Thread.currentThread().interrupt();
				return;
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Moves init handling off the callback onto a new thread. There the fake progress is
	 * cancelled, the language is applied, data-install flags are updated, and then, on the UI
	 * thread, the done callback fires.
	 */
	final class TtsInitListener implements TextToSpeech.OnInitListener
	{
		@Override
		public final void onInit(final int status)
		{
			new Thread(new Runnable()
			{
				@Override
				public final void run()
				{
					if (fakeProgressTask != null)
					{
						fakeProgressTask.cancelled = true;
					}
					// 0 is TextToSpeech.SUCCESS; on any other status VoiceSettings stays not
					// ready, yet initDone is still set and the callback still fires.
					if (status == 0)
					{
						try
						{
							if (tts != null)
							{
								String language = PrefsHelper.getString(appContext, "voice_language", "");
								Locale locale = LocaleHelper.getLocale(appContext, language);
								synchronized (ttsLock)
								{
									int available = tts.isLanguageAvailable(locale);
									// Results 0, 1 and 2 are the available levels (language,
									// country, variant); anything else means missing data or an
									// unsupported language.
									if (available != 0 && available != 1 && available != 2)
									{
										// fall back to English when the chosen language is missing
										int englishAvailable = tts.isLanguageAvailable(Locale.ENGLISH);
										// If English is unavailable too, the engine stays not
										// ready and every speak call returns early.
										if (englishAvailable == 0 || englishAvailable == 1 || englishAvailable == 2)
										{
											tts.setLanguage(Locale.ENGLISH);
											tts.setSpeechRate(0.9F);
											tts.setPitch(1.0F);
											VoiceSettings.getInstance();
											VoiceSettings.setReady(appContext, true);
										}
										if (TextUtils.equals(getEngineName(appContext), "com.samsung.SMT"))
										{
											PrefsHelper.putBoolean(appContext, "tts_data_not_install", true);
										}
									} else
									{
										tts.setLanguage(locale);
										tts.setSpeechRate(0.9F);
										tts.setPitch(1.0F);
										VoiceSettings.getInstance();
										VoiceSettings.setReady(appContext, true);
										if (TextUtils.equals(getEngineName(appContext), "com.samsung.SMT"))
										{
											PrefsHelper.putBoolean(appContext, "tts_data_not_install", false);
										}
									}
								}
								Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
								TtsManager.getInstance().resetEngineCheck();
								new StringBuilder().append((System.currentTimeMillis() - initStartTime) / 1000L);
							}
							TtsManager.getInstance().resetEngineCheck();
							// The Google engine marks missing voice data with a "notInstalled"
							// feature on the current voice; the result feeds
							// checkDataNotInstalled.
							if (TextUtils.equals(getEngineName(appContext), "com.google.android.tts")
									&& Build.VERSION.SDK_INT >= 21 && tts != null)
							{
								Voice voice = tts.getVoice();
								if (voice != null)
								{
									Set<String> features = voice.getFeatures();
									if (features != null)
									{
										Iterator<String> iterator = features.iterator();
										boolean notInstalled = false;
										while (iterator.hasNext())
										{
											String feature = iterator.next();
											if (feature != null && feature.contains("notInstalled"))
											{
												notInstalled = true;
												break;
											}
										}
										if (notInstalled)
										{
											PrefsHelper.putBoolean(appContext, "tts_data_not_install", true);
										} else
										{
											PrefsHelper.putBoolean(appContext, "tts_data_not_install", false);
										}
									}
								}
							}
						}
						catch (Exception exception)
						{
							new StringBuilder().append(exception.getClass()).append(" ").append(exception.getMessage());
							TtsManager.getInstance().resetEngineCheck();
						}
					} else
					{
						new StringBuilder("status=").append(status);
						TtsManager.getInstance().resetEngineCheck();
					}
					// initDone is set even when init failed; the callback is skipped when no live
					// activity exists.
					initDone = true;
					Activity activity = getActivity();
					if (activity != null)
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public final void run()
							{
								if (!engineSelected && fakeProgressTask != null)
								{
									fakeProgressTask.cancelled = true;
								}
								notifyInitDone();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Called on the UI thread after each engine init, whether or not it succeeded.
	 */
	public interface DoneCallback
	{
		void onDone();
	}
}
