/*
 * Describes one ad request: the adapter class name, an order name and a placement.
 */
package unnamed;

import android.text.TextUtils;

public final class AdRequest2{
	
	public String adClassName;
	public AdPlacement placement;
	public String orderName;
	
	public AdRequest2(String adClassName, String orderName, AdPlacement placement) {
		// Null or empty order names are rejected, while adClassName and placement are stored as
		// given.
		if (TextUtils.isEmpty(orderName))
			throw new IllegalArgumentException("Please set ADRequestList.ORDER_NULL as param.");
		this.adClassName = adClassName;
		this.placement = placement;
		this.orderName = orderName;
	}
}
