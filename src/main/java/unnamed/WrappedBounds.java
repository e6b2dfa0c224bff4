package unnamed;

/**
 * Longitude wraps at ±180. In this subclass south holds the larger latitude and north the smaller,
 * so getHeight is south - north.
 */
public final class WrappedBounds extends Bounds {

	// 将边界向外扩展并截断到小数点后五位，经度回绕，纬度限制在 [-90, 90]
	@Override
	public final void clamp() {

		// Bounds narrower than 4 units in the fifth decimal grow by 2 units per side instead of 1.
		// For example, a width of 0.00003 gives 3 <= 4, so c = 2.
		int c = getWidth() * 100000 <= 4 ? 2 : 1;
		// The int cast truncates toward zero: west 10.123456 becomes 1012345.6 - 1 = 1012344.6,
		// then 1012344, then 10.12344.
		west = (int)(west * 100000 - c) / 100000.0;
		east = (int)(east * 100000 + c) / 100000.0;
		south = (int)(south * 100000 + c) / 100000.0;
		north = (int)(north * 100000 - c) / 100000.0;
		// Only one wrap is applied, which is enough only if the edges started within [-180, 180].
		if(west < -180.0) west += 360;
		if(east > 180) east -= 360;
		if(south > 90) south = 90;
		if(north < -90) north = -90;
	}

	// double edge as a single point
	public final void setCenter(double longitude, double latitude)
	{
		setBounds(longitude, latitude, longitude, latitude);
	}

	private static double angularDistance(double a, double b)
	{
		final double d1 = Math.abs(a - b);
		return d1 > 180 ? 360 - d1 : d1;
	}

	@Override
	public final double getWidth()
	{
		double width = east - west;
		// An antimeridian span such as west 170 and east -170 gives -340 + 360 = 20.
		return width < 0 ? width + 360 : width;
	}

	@Override
	public final void extend(double longitude, double latitude)
	{
		// 对于一个点来说，每个点都距离是0
		double width = getWidth();
		if(width == 0) {
			// For a single point, dist is folded into [-180, 180] so the edge moves the shorter
			// way around.
			double dist = west - longitude;
			if(dist > 180) dist -= 360;
			else if(dist < -180) dist += 360;
			if(dist < 0) {
				east = longitude;
			}else if(dist > 0) {
				west = longitude;
			}
		}else {
			double dist1 = angularDistance(longitude, west);
			double dist2 = angularDistance(longitude, east);
			// An inside point's distances to the two edges add up to the width (up to rounding) and
			// leave longitude unchanged. An outside point moves the nearer edge out to it.
			if(dist1 + dist2 > width + 1e-9 && dist1 <= dist2) {
				west -= dist1;
				if(west < -180) west +=360;
			}
			else if(dist1 + dist2 > width + 1e-9){
				east += dist2;
				if(east > 180) east -= 360;
			}
		}
		if(latitude > south){
			south = latitude;
		}else if(latitude < north){
			north = latitude;
		}
	}

	@Override
	public final double getHeight()
	{
		return south - north;
	}

	@Override
	public final double getCenterLng()
	{
		double lng1 = west + getWidth() / 2;
		// For west 175 and width 20, the sum is 185, which is reported as -175.
		return lng1 > 180 ? lng1 - 360 : lng1;
	}
}
