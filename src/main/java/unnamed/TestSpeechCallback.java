/*
 * Deferred test speech. When TtsHelper reports that init is done, it runs a TestSpeechTask for the
 * stored text with a null result callback, then clears the helper's listener so later init
 * completions do not repeat it.
 */
package unnamed;

final class TestSpeechCallback
	implements TtsHelper.DoneCallback
{

	final TtsHelper owner;
	final TtsHelper.TestResultCallback resultCallback;
	final String text;

	@Override
	public final void onDone()
	{
		owner.new TestSpeechTask(resultCallback).execute(new String[] {
			text
		});
		owner.listener = null;
	}

	TestSpeechCallback(TtsHelper ttshelper, String s)
	{
		owner = ttshelper;
		resultCallback = null;
		text = s;
	}
}
