/*
 * Adds loaded and closed callbacks to the failure callback.
 */
package unnamed;

public interface FullScreenAdListener extends AdListener {

	public void onAdLoaded();

	public void onAdClosed();

}
