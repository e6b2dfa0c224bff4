package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Equality compares latitude, longitude and bearing exactly, with no tolerance.
 */
public final class GeoPoint {

	public double lat, lng;
	public float bearing; 

	public GeoPoint(double lat, double lng)
	{
		this.lat = lat;
		this.lng = lng;
	}
	
	public GeoPoint(LatLng target)
	{
		lat = target.latitude;
		lng = target.longitude;
	}
	
	/**
	 * Only latitude and longitude are copied, so the copy's bearing starts at 0.
	 */
	public GeoPoint(GeoPoint target)
	{
		lat = target.lat;
		lng = target.lng;
	}

	@Override
	public final boolean equals(Object object) {
		
		if(object instanceof GeoPoint){

			GeoPoint point1 = (GeoPoint) object;
			return point1.lat == lat && point1.lng == lng && point1.bearing == bearing;
		}
		
		// A non-GeoPoint argument falls back to identity comparison, which is false here.
		return super.equals(object);
	}

	@Override
	public final String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append("{");
		builder.append(lat);
		builder.append(",");
		builder.append(lng);
		builder.append(",");
		builder.append(bearing);
		builder.append("}");
		return builder.toString();
	}
}
