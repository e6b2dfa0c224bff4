/*
 * An ordered ArrayList of AdRequest2 entries plus one listener for the whole list, set either at
 * construction or later.
 */
package unnamed;

import java.util.ArrayList;

public final class AdRequestList extends ArrayList<AdRequest2> {
	
	public AdListener listener;
	
	public AdRequestList() { }
	
	public AdRequestList(AdListener listener) {
		this.listener = listener;
	}
	
	public final void setListener(AdListener listener) {
		this.listener = listener;
	}
	
}
