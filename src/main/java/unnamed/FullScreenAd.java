/*
 * The class walks the request list with a cursor. The constructor checks the listener and, unless
 * memory is low, loads the first request. Each failure of the current ad moves the cursor on and
 * loads the next request, destroying the previous ad first. An exhausted list, or a class that
 * cannot be created, ends in the listener's onAdFailed. The caller polls isLoaded, calls show, and
 * calls destroy when done.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A full-screen ad (interstitial, or the fallback of the rewarded video): tries the requests of an
 * AdRequestList one at a time, in list order, until one loads, as VideoAdManager does for videos.
 * The list's listener must be a FullScreenAdListener.
 */
public final class FullScreenAd {

	/**
	 * Cast from the list's listener in the constructor; destroy clears it, so callbacks after that
	 * are dropped.
	 */
	FullScreenAdListener listener;

	private StatefulAd ad;
	/**
	 * Position of the next request to try. It only grows, so each request is tried at most once
	 * per instance.
	 */
	private int index = 0;
	private BaseAd.AdEventListener adCallback = new BaseAd.AdEventListener() {

		@Override
		public void onAdFailed(Activity activity, ErrorMessage error) {
			// Fall through to the next request in the list
			loadAd(activity, nextRequest());
		}

		@Override
		public void onAdClosed() {
			if (listener != null)
				listener.onAdClosed();
		}

		@Override
		public void onAdClicked(Context context, View view) {
			if (listener != null)
				listener.onAdLoaded();
		}
	};
	private AdRequestList requestList;

	public FullScreenAd(Activity activity, AdRequestList requestList) {
		// Both checks run before any field is set, so a list with a bad listener never starts a
		// load.
		if (requestList.listener == null)
			throw new IllegalArgumentException("FullScreenAD:requestList.getADListener() == null, please check.");
		if (!(requestList.listener instanceof FullScreenAdListener))
			throw new IllegalArgumentException("FullScreenAD:requestList.getADListener() type error, please check.");

		listener = (FullScreenAdListener) requestList.listener;
		this.requestList = requestList;

		MemoryChecker.getInstance();
		if (MemoryChecker.isLowMemory(activity)) {
			notifyError(activity, new ErrorMessage("Free RAM Low, can't load ads."));
		} else {
			loadAd(activity, nextRequest());
		}
	}

	private void notifyError(Activity activity, ErrorMessage error) {
		if (listener != null)
			listener.onAdFailed(activity, error);
	}

	/**
	 * Returns null once index reaches the list size. For a list of 2 this gives request 0, then
	 * request 1, then null, which loadAd turns into the final error.
	 */
	final AdRequest2 nextRequest() {
		AdRequest2 request = null;
		if (requestList != null && index < requestList.size()) {
			request = requestList.get(index);
			index++;
		}
		return request;
	}

	final void loadAd(Activity activity, AdRequest2 request) {
		if (request == null) {
			notifyError(activity, new ErrorMessage("load all request, but no ads return"));
		} else if (request.adClassName != null) {
			try {
				// The previous attempt is destroyed before the next one replaces it, so only one
				// ad object is alive at a time.
				if (ad != null)
					ad.destroy(activity);
				// The request names the ad class to instantiate
				ad = (StatefulAd) Class.forName(request.adClassName).newInstance();
				ad.load(activity, request, adCallback);
			} catch (Exception e) {
				e.printStackTrace();
				notifyError(activity, new ErrorMessage("ad type set error, please check."));
			}
		}
	}

	public final void destroy(Activity activity) {
		if (ad != null) {
			ad.destroy(activity);
			listener = null;
		}
	}

	/** Returns false until an ad has been created and has loaded. */
	public final boolean isLoaded() {
		return ad != null && ad.isReady();
	}

	/** Shows a loaded ad; returns true if it was shown. */
	public final boolean show() {
		return ad instanceof AdAdapter && ad.isReady() && ((AdAdapter) ad).show();
	}
}
