/*
 * Utterance callbacks that keep the static speaking flag and audio focus in step with playback. A
 * start takes focus and an error releases it. A completion releases focus only while
 * speakInterrupted is false.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

final class SpeechProgressListener extends UtteranceProgressListener
{

	final TtsHelper owner;

	@Override
	public final void onDone(String s)
	{
		TtsHelper.speaking = false;
		if (!owner.speakInterrupted)
		{
			owner.updateAudioFocus(false);
		}
	}

	@Override
	public final void onError(String s)
	{
		TtsHelper.speaking = false;
		owner.updateAudioFocus(false);
	}

	@Override
	public final void onStart(String s)
	{
		TtsHelper.speaking = true;
		owner.updateAudioFocus(true);
	}

	SpeechProgressListener(TtsHelper ttshelper)
	{
		owner = ttshelper;
	}
}
