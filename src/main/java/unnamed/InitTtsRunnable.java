package unnamed;

import android.app.Activity;

/**
 * Builds the init progress dialog with a Cancel button on the UI thread, replacing any earlier
 * one. It is not shown while the activity is finishing.
 */
final class InitTtsRunnable
	implements Runnable
{

	final TtsHelper owner;
	final Activity activity;

	@Override
	public final void run()
	{
		owner.dismissLoadingDialog();
		try
		{
			jo.a builder = (new jo.a(activity)).a(R.string.ttslib_initialize_tts);
			int i = R.layout.ttslib_dialog_cancelableprogress;
			// progress layout as the dialog's custom view
			builder.a.z = null;
			builder.a.y = i;
			builder.a.E = false;
			jo.a builder1 = builder.a(R.string.ttslib_cancel, new CancelInitListener(this));
			// not cancelable
			builder1.a.r = false;
			// Stored even when not shown, so progress updates and dismissal still target it.
			owner.loadingDialog = builder1.a();
			if (!activity.isFinishing())
			{
				owner.loadingDialog.show();
				VoiceAnnouncer.Holder.INSTANCE.resetEngineCheck();
			}
			return;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return;
		}
	}

	InitTtsRunnable(TtsHelper ttshelper, Activity activity1)
	{
		owner = ttshelper;
		activity = activity1;
	}
}
