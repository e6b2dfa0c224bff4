/*
 * Adds a click callback, which receives the clicked View, to the failure callback.
 */
package unnamed;

import android.view.View;

public interface ClickableAdListener extends AdListener {

	public void onAdClicked(View view);

}
