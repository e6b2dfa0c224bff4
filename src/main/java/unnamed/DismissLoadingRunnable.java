/*
 * UI-thread task that dismisses the owner's loading dialog when it exists and is showing, and
 * prints and swallows any exception from the dismiss.
 */
package unnamed;

final class DismissLoadingRunnable
	implements Runnable
{

	final TtsHelper owner;

	DismissLoadingRunnable(TtsHelper ttshelper)
	{
		owner = ttshelper;
	}

	@Override
	public final void run()
	{
		try
		{
			if (owner.loadingDialog != null && owner.loadingDialog.isShowing())
			{
				owner.loadingDialog.dismiss();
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
