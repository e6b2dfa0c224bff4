/*
 * Negative-button handler of the "did you hear it" prompt. Answering no reopens the not-heard
 * guide dialog with the stored test-result callback, which may be null.
 */
package unnamed;

import android.content.DialogInterface;

final class RetryEngineCheckListener
	implements android.content.DialogInterface.OnClickListener
{

	final TtsHelper owner;
	final TtsHelper.TestResultCallback callback;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		owner.showNotHearDialog(callback);
	}

	RetryEngineCheckListener(TtsHelper ttshelper, TtsHelper.TestResultCallback testresultcallback)
	{
		owner = ttshelper;
		callback = testresultcallback;
	}
}
