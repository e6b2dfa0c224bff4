/*
 * Adds an impression callback, which receives the displayed View, to the failure callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface AdViewListener extends AdListener {
	
	public void onAdImpression(Context context, View view);

}
