/*
 * Holds an ad unit id and a fresh, empty Bundle of extra parameters for one placement.
 */
package unnamed;

import android.os.Bundle;

public final class AdPlacement {
	
	public String adUnitId = "";
	public Bundle extras = null;
	
	public AdPlacement(String adUnitId) {
		this.adUnitId = adUnitId;
		extras = new Bundle();
	}
}
