/*
 * Holds one route's distance, time and calorie totals, three per-split arrays, a note, a feel
 * value and a list of geographic points. parse reads a JSON string whose "ver" field decides which
 * keys hold the route text and splits; when the splits add up to anything nonzero, computeTotals
 * replaces the stored totals with those sums. parseRoute turns the kept route text into points in
 * the format chosen by the same version, then drops the text and feeds the points into bounds.
 * copy gives each copy its own point list and split arrays, and writeSplits writes a split array
 * back under the key readSplits reads.
 */
package unnamed;

import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RouteRecord implements Cloneable
{
	public float distance;
	public int timeSeconds;
	public float calories;
	public float[] distSplits;
	public float[] timeSplits;
	public float[] calSplits;
	public List<GeoPoint> points;
	public String routeText;
	public String note;
	public int feel;
	public int version;
	public int stepCount;
	public int segmentCount;
	public final WrappedBounds bounds;
	public float[] coordsX;
	public float[] coordsY;
	public Path path;

	/**
	 * Becomes true only when computeTotals finds a nonzero split sum.
	 */
	public boolean hasSplits;

	public RouteRecord()
	{
		version = 0;
		hasSplits = false;
		// Each split array starts as six zeros, which sum to zero, so computeTotals leaves the
		// given totals alone until real splits arrive.
		distSplits = new float[6];
		calSplits = new float[6];
		timeSplits = new float[6];
		bounds = new WrappedBounds();
	}

	/**
	 * Null split arrays keep the six-zero defaults, and the points list is stored as passed, not
	 * copied; computeTotals may then overwrite the three totals passed in.
	 */
	public static RouteRecord create(float distance, int timeSeconds, float calories, float[] distSplits,
			float[] timeSplits, float[] calSplits, String note, int feel, ArrayList<GeoPoint> points)
	{
		RouteRecord result = new RouteRecord();
		result.distance = distance;
		result.timeSeconds = timeSeconds;
		result.calories = calories;
		if (distSplits != null)
		{
			result.distSplits = distSplits;
		}
		if (timeSplits != null)
		{
			result.timeSplits = timeSplits;
		}
		if (calSplits != null)
		{
			result.calSplits = calSplits;
		}
		result.note = note;
		result.points = points;
		result.feel = feel;
		result.computeTotals();
		return result;
	}

	/**
	 * The keys "dist", "time" and "kCal" are required and throw JSONException when absent. With
	 * jsonOnly the method returns before parseRoute, so routeText stays set and points stays null.
	 */
	public static RouteRecord parse(String serialized, boolean jsonOnly) throws JSONException
	{
		JSONObject json = new JSONObject(serialized);
		RouteRecord result = new RouteRecord();
		result.distance = (float) json.getDouble("dist");
		result.timeSeconds = json.getInt("time");
		result.calories = (float) json.getDouble("kCal");
		result.note = json.optString("note", "");
		result.feel = json.optInt("feel", 0);
		result.version = json.optInt("ver", 0);
		// The cases fall through: version 3 reads route_txt and the splits; version 2 reads the
		// splits and then "route"; version 1 and every other version read only "route".
		switch (result.version)
		{
			case 3:
				result.routeText = json.optString("route_txt");
				// fallthrough
			case 2:// fallthrough
				readSplits(result, json, "kCalA");
				readSplits(result, json, "distA");
				readSplits(result, json, "timeA");
				result.computeTotals();
				// fallthrough
			case 1:
				// This check keeps version 3's route_txt from being replaced by the "route" key on
				// the fallthrough path.
				if (result.version == 3)
				{
					if (jsonOnly)
					{
						return result;
					}
				}
				else
				{
					result.routeText = json.optString("route");
					if (jsonOnly)
					{
						return result;
					}
				}
				break;
			default:
				result.routeText = json.optString("route");
				if (!jsonOnly)
				{
					break;
				}
				return result;
		}
		// 위치 좌표 파싱
		result.parseRoute();

		return result;
	}

	private static void readSplits(RouteRecord record, JSONObject source, String key) throws JSONException
	{
		// A missing or empty array leaves the existing split array untouched, and an unrecognised
		// key reads nothing.
		JSONArray arr = source.optJSONArray(key);
		if (arr != null)
		{
			if (arr.length() != 0 )
			{
				int capacity = arr.length();
				float[] target = null;
				if ("distA".equals(key))
				{
					record.distSplits = new float[capacity];
					target = record.distSplits;
				}
				else if ("kCalA".equals(key))
				{
					record.calSplits = new float[capacity];
					target = record.calSplits;
				}
				else if ("timeA".equals(key))
				{
					record.timeSplits = new float[capacity];
					target = record.timeSplits;
				}

				if (target != null)
				{
					for (int i = 0; i < capacity; i++)
					{
						target[i] = (float) arr.getDouble(i);
					}
				}
			}
		}
	}

	/**
	 * Example: distSplits {1.5, 2.0} gives distance 3.5, and timeSplits {600.7, 300} sums to
	 * 900.7, which the int cast truncates to 900 seconds.
	 */
	private void computeTotals()
	{
		float distanceSum = 0;
		float durationSum = 0;
		float energySum = 0;
		if (distSplits != null)
		{
			for (float v : distSplits)
			{
				distanceSum += v;
			}
		}
		if (timeSplits != null)
		{
			for (float v : timeSplits)
			{
				durationSum += v;
			}
		}
		if (calSplits != null)
		{
			for (float v : calSplits)
			{
				energySum += v;
			}
		}
		if (distanceSum != 0 || durationSum != 0 || energySum != 0)
		{
			distance = distanceSum;
			timeSeconds = (int) durationSum;
			calories = energySum;
			hasSplits = true;
		}
	}

	/**
	 * The new point list still refers to the same GeoPoint objects, while the split arrays are
	 * cloned. bounds and path stay shared with the original through the field copy done by clone.
	 * If cloning fails, the method prints the exception and returns null.
	 */
	public final RouteRecord copy()
	{
		RouteRecord result = null;
		try
		{
			result = (RouteRecord) super.clone();
			result.points = points != null ? new ArrayList<>(points) : null;
			result.timeSplits = timeSplits.clone();
			result.distSplits = distSplits.clone();
			result.calSplits = calSplits.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public final Object clone()
	{
		return copy();
	}

	/**
	 * Only "distA", "kCalA" and "timeA" write anything, which are the same keys readSplits
	 * accepts.
	 */
	final void writeSplits(JSONObject target, String key) throws JSONException
	{
		float[] source = null;
		if ("distA".equals(key))
		{
			source = distSplits;
		}
		else if ("kCalA".equals(key))
		{
			source = calSplits;
		}
		else if ("timeA".equals(key))
		{
			source = timeSplits;
		}
		if (source != null)
		{
			JSONArray arr = new JSONArray();
			for (int i = 0; i < source.length; i++)
			{
				// truncate to three decimal places
				float temp = (float) ((int) (source[i] * 1000)) / 1000;
				arr.put(temp);
			}
			target.put(key, arr);
		}
	}

	public final void parseRoute() throws JSONException
	{
		// With no text, the existing points are kept unchanged.
		if (TextUtils.isEmpty(routeText))
		{
			return;
		}
		switch (version)
		{
			case 1:
			case 2:
				// Each element is a two-number array, passed to GeoPoint in the same argument
				// order that the default format uses for lat then lon.
				JSONArray arr = new JSONArray(routeText);
				int count = arr.length();
				this.points = new ArrayList<>(count);
				for (int i = 0; i < count; i++)
				{
					JSONArray coordinates = arr.getJSONArray(i);
					final GeoPoint p = new GeoPoint(coordinates.getDouble(0), coordinates.getDouble(1));
					this.points.add(p);
				}
				break;
			case 3:
				// The capacity of half the text length is only a sizing guess; decodePolyline
				// fills the list.
				this.points = new ArrayList<>(routeText.length() / 2);
				PolylineUtils.decodePolyline(routeText, this.points);
				break;
			case 0:// fallthrough
			default:
				arr = new JSONArray(routeText);
				count = arr.length();
				this.points = new ArrayList<>(count);
				for (int i = 0; i < count; i++)
				{
					JSONObject coordinates = arr.getJSONObject(i);
					final GeoPoint p = new GeoPoint(coordinates.getDouble("lat"), coordinates.getDouble("lon"));
					this.points.add(p);
				}
				break;
		}
		// Clearing the text makes a later call return early, so the points are not rebuilt.
		this.routeText = null;
		if (this.points != null)
		{
			int pointCount = this.points.size();
			if (pointCount > 0)
			{
				// The first point sets the center, each later point extends the bounds, and clamp
				// runs last.
				GeoPoint lastLoca = this.points.get(0);
				this.bounds.setCenter(lastLoca.lng, lastLoca.lat);
			}
			for (int i = 1; i < pointCount; i++)
			{
				GeoPoint lastLoca = this.points.get(i);
				this.bounds.extend(lastLoca.lng, lastLoca.lat);
			}
			this.bounds.clamp();
		}
	}
}
