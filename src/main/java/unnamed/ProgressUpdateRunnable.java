/*
 * UI-thread task that writes one value into the loading dialog's progress bar and a "value/max"
 * label. Nothing happens when the dialog is absent or hidden. FakeProgressRunnable supplies the
 * values through TtsHelper.updateProgress.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

final class ProgressUpdateRunnable
	implements Runnable
{

	final TtsHelper owner;
	final int progress;

	@Override
	public final void run()
	{
		if (owner.loadingDialog != null && owner.loadingDialog.isShowing())
		{
			ProgressBar progressbar = (ProgressBar)owner.loadingDialog.findViewById(R.id.progress);
			progressbar.setProgress(progress);
			((TextView)owner.loadingDialog.findViewById(R.id.progress_number)).setText(String.format("%1d/%2d", new Object[] {
				Integer.valueOf(progress), Integer.valueOf(progressbar.getMax())
			}));
		}
	}

	ProgressUpdateRunnable(TtsHelper ttshelper, int i)
	{
		owner = ttshelper;
		progress = i;
	}
}
