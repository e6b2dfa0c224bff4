/*
 * UI-thread task that getTts posts while an engine loads. It first dismisses any earlier loading
 * dialog. It then builds a non-cancelable dialog with the progress layout and a Cancel button
 * wired to CancelInitListener. The dialog is stored in owner.loadingDialog, where
 * ProgressUpdateRunnable and DismissLoadingRunnable find it.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;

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
			AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setTitle(R.string.ttslib_initialize_tts);
			int i = R.layout.ttslib_dialog_cancelableprogress;
			// progress layout as the dialog's custom view
			builder.setView(i);
			AlertDialog.Builder builder1 = builder.setPositiveButton(R.string.ttslib_cancel, new CancelInitListener(this));
			// not cancelable
			builder1.setCancelable(false);
			owner.loadingDialog = builder1.create();
			// The dialog is created and stored even for a finishing activity; only showing it and
			// resetting the engine check are skipped.
			if (!activity.isFinishing())
			{
				owner.loadingDialog.show();
				TtsManager.getInstance().resetEngineCheck();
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
