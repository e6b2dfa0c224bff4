/*
 * Works through an AdRequestList in order, keeping one ad adapter at a time. The constructor
 * requires a VideoAdListener and then loads the first request unless memory is low. Each failure
 * reported to adCallback loads the next request, and when requests run out, loadAd receives null
 * and sends one failure to the listener. The index and adAdapter fields tie these calls together;
 * resume, pause, isLoaded, isShowing and destroy act on the current adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class VideoAdManager {
	
	VideoAdListener listener;

	private AdAdapter adAdapter;
	/**
	 * The cursor into requestList used by nextRequest; only the constructor resets it, so a
	 * manager passes through its list once.
	 */
	private int index = 0;
	private BaseAd.AdEventListener adCallback = new BaseAd.AdEventListener() {

		// An individual failure is not reported to the listener; only running out of requests
		// reaches it.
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
	
	/**
	 * Throws IllegalArgumentException before any loading if the list's listener is null or is not
	 * a VideoAdListener.
	 */
	public VideoAdManager(Activity activity, AdRequestList requestList) {
		if (requestList.listener == null)
			throw new IllegalArgumentException("VideoAD:requestList.getADListener() == null, please check.");
		if (!(requestList.listener instanceof VideoAdListener))
			throw new IllegalArgumentException("VideoAD:requestList.getADListener() type error, please check.");

		index = 0;
		listener = (VideoAdListener) requestList.listener;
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
	 * With two requests, successive calls return the first, then the second, then null on every
	 * later call.
	 */
	final AdRequest2 nextRequest() {
		AdRequest2 request = null;
		if (requestList != null && requestList.size() > 0) {
			if (index < requestList.size()) {
				request = requestList.get(index);
				index++;
			}
		}
		return request;
	}

	/**
	 * The listener is cleared only when an adapter exists.
	 */
	public final void destroy(Activity activity) {
		if (adAdapter != null) {
			adAdapter.destroy(activity);
			listener = null;
		}
	}

	/**
	 * A request whose adClassName is null does nothing: no adapter loads and no callback fires.
	 */
	final void loadAd(Activity activity, AdRequest2 request) {
		if (request == null) {
			notifyError(activity, new ErrorMessage("load all request, but no ads return"));
		} else {
			if (request.adClassName != null) {
				try {
					// The old adapter is destroyed before its replacement is created, so at most
					// one is live.
					if (adAdapter != null)
						adAdapter.destroy(activity);
					// The request names the adapter class to instantiate
					adAdapter = (AdAdapter) Class.forName(request.adClassName).newInstance();
					adAdapter.load(activity, request, adCallback);
				} catch (Exception e) {
					// An unknown class, a failed cast or an exception from load ends the sequence
					// with one error rather than trying the next request.
					e.printStackTrace();
					notifyError(activity, new ErrorMessage("ad type set error, please check."));
				}
			}
		}
	}
	
	public final void resume(Context context) {
		if (adAdapter != null)
			adAdapter.resume(context);
	}

	public final void pause(Context context) {
		if (adAdapter != null)
			adAdapter.pause(context);
	}

	public final boolean isLoaded() {
		return adAdapter != null ? adAdapter.isReady() : false;
	}

	public final boolean isShowing() {
		return adAdapter != null ? adAdapter.isPlaying() : false;
	}
}
