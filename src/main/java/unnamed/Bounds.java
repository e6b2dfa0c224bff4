/*
 * Holds an axis-aligned rectangle of longitude and latitude that can be grown point by point and
 * asked for its size and centre; clamp does nothing here and is left for subclasses.
 */
package unnamed;

public class Bounds {

	public double west,east,south,north;
	
	public void clamp()
	{
		return;
	}
	
	/**
	 * Parameters map as left to west, top to south, right to east and bottom to north.
	 */
	public final void setBounds(double l, double t, double r, double b) 
	{
		west = l;
		south = t;
		east = r;
		north = b;
	}
	
	public double getWidth()
	{
		return east - west;
	}
	
	/**
	 * Each axis moves at most one edge, which is enough as long as west is at most east and south
	 * at most north.
	 */
	public void extend(double longitude,double latitude)
	{
		if(longitude < west){
			west = longitude;
		}else if(longitude > east){
			east = longitude;
		}
		if(latitude < south){
			south = latitude;
		}else if(latitude > north){
			north = latitude;
		}
	}

	public double getHeight()
	{
		return north - south;
	}

	public double getCenterLng()
	{
		return (east + west) * 0.5;
	}

	public final double getCenterLat()
	{
		return (north + south) * 0.5;
	}

	@Override
	public boolean equals(Object object)
	{
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		Bounds bounds = (Bounds) object;
		return west == bounds.west && south == bounds.south 
			&& east == bounds.east && north == bounds.north;
	}

	@Override
	public String toString()
	{
		return "Rect(" + west + ", " + south + ", " + east + ", " + north + ")";
	}
}
