/*
 * The constructor arms a timeout and posts the first load, both on the main looper. Each failed
 * request is reported to the list's listener and the next one is tried; a class that cannot be
 * created skips straight on. The first view cancels the timeout and goes either to the list's
 * AdViewListener or straight to setAdView. setAdView and attachTo may come in either order;
 * whichever comes second shows the view. finished makes fail and loading one-shot.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A native ad slot: tries the requests of the config's list one at a time, in list order, until one
 * gives a view (as FullScreenAd does), and shows that view in the container it is attached to.
 * When every request fails, or nothing arrives within the config's timeout, the listener hears
 * onAdFailed.
 */
public final class NativeAdView {

	/** What to load and how long to wait. */
	public interface Config {
		AdRequestList getAdList();

		int getTimeout();
	}

	public interface Listener {
		void onAdFailed();

		void onAdClosed();
	}

	private final AdRequestList requestList;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;
	private FrameLayout container;
	private View adView;
	private BaseAd ad;
	/**
	 * Cursor into the list; each request is tried at most once.
	 */
	private int index = 0;
	/**
	 * Set by fail or destroy; once true, loadAd stops trying further requests.
	 */
	private boolean finished = false;

	private final BaseAd.AdEventListener adCallback = new BaseAd.AdEventListener() {
		@Override
		public void onAdFailed(Activity activity, ErrorMessage error) {
			if (requestList.listener != null)
				requestList.listener.onAdFailed(activity, error);
			loadAd(activity, nextRequest());
		}

		@Override
		public void onAdClosed() {
			if (listener != null)
				listener.onAdClosed();
		}

		@Override
		public void onAdClicked(Context context, View view) {
			// The ad has its view: it is shown through the list's listener, which calls setAdView.
			handler.removeCallbacksAndMessages(null);
			if (requestList.listener instanceof AdViewListener)
				((AdViewListener) requestList.listener).onAdImpression(context, view);
			else
				setAdView(view);
		}
	};

	public NativeAdView(final Activity activity, Config config) {
		AdRequestList list = config.getAdList();
		// A null list becomes an empty one, so the first load finds no request and fails at once.
		requestList = (list != null) ? list : new AdRequestList();
		// The timeout counts from construction, not from the first load.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fail();
			}
		}, config.getTimeout());
		// Started once the caller has set its listener.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadAd(activity, nextRequest());
			}
		});
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	/** The container the ad's view is shown in. */
	public final void attachTo(FrameLayout container) {
		this.container = container;
		if (adView != null)
			showInContainer();
	}

	/** The loaded ad's view; shown at once if a container is attached. */
	public final void setAdView(View view) {
		adView = view;
		if (container != null)
			showInContainer();
	}

	private void showInContainer() {
		// addView throws IllegalStateException for a view that already has a parent, so the view
		// is detached from any old parent first.
		if (adView.getParent() instanceof ViewGroup)
			((ViewGroup) adView.getParent()).removeView(adView);
		container.removeAllViews();
		container.addView(adView);
	}

	private AdRequest2 nextRequest() {
		AdRequest2 request = null;
		if (index < requestList.size()) {
			request = requestList.get(index);
			index++;
		}
		return request;
	}

	private void loadAd(Activity activity, AdRequest2 request) {
		if (finished)
			return;
		if (request == null) {
			fail();
			return;
		}
		try {
			if (ad != null)
				ad.destroy(activity);
			ad = (BaseAd) Class.forName(request.adClassName).newInstance();
			ad.load(activity, request, adCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// A bad class name moves on to the next request instead of ending the whole attempt.
			loadAd(activity, nextRequest());
		}
	}

	private void fail() {
		handler.removeCallbacksAndMessages(null);
		// A view already in hand counts as success, so a late timeout reports nothing.
		if (finished || adView != null)
			return;
		finished = true;
		if (listener != null)
			listener.onAdFailed();
	}

	public final void destroy(Activity activity) {
		// Set first so that no load can start after destruction.
		finished = true;
		handler.removeCallbacksAndMessages(null);
		if (ad != null) {
			ad.destroy(activity);
			ad = null;
		}
		if (container != null && adView != null)
			container.removeView(adView);
		adView = null;
		listener = null;
	}
}
