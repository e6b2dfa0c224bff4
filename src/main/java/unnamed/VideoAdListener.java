/*
 * Adds loaded and closed callbacks to the failure callback, the same shape as
 * FullScreenAdListener.
 */
package unnamed;

public interface VideoAdListener extends AdListener {

	public void onAdLoaded();
	public void onAdClosed();

}
