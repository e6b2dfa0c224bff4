package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Equality compares latitude, longitude and altitude exactly, with no tolerance.
 */
public final class GeoPoint {

	public double latitude, longitude;
	public float altitude; 

	public GeoPoint(double lat, double lng)
	{
		latitude = lat;
		longitude = lng;
	}
	
	public GeoPoint(LatLng target)
	{
		latitude = target.latitude;
		longitude = target.longitude;
	}
	
	/**
	 * Only latitude and longitude are copied, so the copy's altitude starts at 0.
	 */
	public GeoPoint(GeoPoint target)
	{
		latitude = target.latitude;
		longitude = target.longitude;
	}

	@Override
	public final boolean equals(Object object) {
		
		if(object instanceof GeoPoint){

			GeoPoint point1 = (GeoPoint) object;
			return point1.latitude == latitude && point1.longitude == longitude && point1.altitude == altitude;
		}
		
		// A non-GeoPoint argument falls back to identity comparison, which is false here.
		return super.equals(object);
	}

	@Override
	public final String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append("{");
		builder.append(latitude);
		builder.append(",");
		builder.append(longitude);
		builder.append(",");
		builder.append(altitude);
		builder.append("}");
		return builder.toString();
	}
}
