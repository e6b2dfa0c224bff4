/*
 * Cancel-button handler for the engine-initialization progress dialog. It shuts down and clears
 * the owner's TextToSpeech, interrupts and clears the fake-progress thread, then resets the engine
 * check.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelInitListener
	implements android.content.DialogInterface.OnClickListener
{

	final InitTtsRunnable runnable;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		if (runnable.owner.tts != null)
		{
			runnable.owner.tts.shutdown();
			runnable.owner.tts = null;
		}
		if (runnable.owner.fakeProgressThread != null)
		{
			runnable.owner.fakeProgressThread.interrupt();
			runnable.owner.fakeProgressThread = null;
		}
		TtsManager.getInstance().resetEngineCheck();
	}

	CancelInitListener(InitTtsRunnable initttsrunnable)
	{
		runnable = initttsrunnable;
	}
}
