/*
 * Abstract ad type: load takes an Activity, a request and an AdEventListener that receives
 * failure, close and click events, and destroy takes an Activity. Each instance has its own public
 * lock object.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseAd {
	
	public Object lock = new Object();
	
	public interface AdEventListener {
		void onAdFailed(final Activity activity, ErrorMessage error);
		void onAdClosed();
		void onAdClicked(Context context, View view);
	}
	
	public abstract void load(Activity activity, AdRequest2 request, AdEventListener listener);
	
	public abstract void destroy(Activity activity);

}
