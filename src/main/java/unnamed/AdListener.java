/*
 * Callback interface through which a failed ad load is reported, along with the Context.
 */
package unnamed;

import android.content.Context;

public interface AdListener {

	public void onAdFailed(Context context, ErrorMessage error);

}
