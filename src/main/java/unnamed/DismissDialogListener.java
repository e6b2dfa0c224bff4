/*
 * Button handler that only dismisses its dialog; TtsHelper uses it for the "yes" answer of the
 * test prompt.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissDialogListener
	implements android.content.DialogInterface.OnClickListener
{

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}

	DismissDialogListener()
	{
	}
}
