/*
 * Extends HourRecord with start and end times, a stamp, and realCost, a count of elapsed
 * milliseconds taken from SystemClock.elapsedRealtime. lastTick holds the last clock reading;
 * updateMetrics, setEndTime and setRunning each add the time since that reading to realCost, and
 * pausing sets lastTick to -1. Records are written to JSON or to a 64-byte buffer with version
 * 0x203. Both readers mask off bit 0x200 and use what remains to decide which fields exist;
 * adjustCost then derives realCost from the start and end times and raises it to at least costMs.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionRecord extends HourRecord
{
	public long endTime;
	public long stamp;
	public long startTime;
	/**
	 * Starts false, so isRunning reports true for a new record, including any record built by
	 * fromJson or fromBytes.
	 */
	private boolean paused = false;
	/**
	 * 0 means the clock was never started and -1 means paused; only a positive value adds time.
	 */
	public long lastTick = 0;
	public long realCost;
	/**
	 * Used by the readers; lastTick stays 0, so the first updateMetrics call only records the
	 * clock without adding time.
	 */
	private SessionRecord()
	{
		super(100);
	}

	/**
	 * lastTick is set to now, so realCost accrues from construction on.
	 */
	public SessionRecord(long param)
	{
		super(Math.max(100, DateUtils.millisOfDay(param)));
		this.startTime = param;
		this.lastTick = SystemClock.elapsedRealtime();
		this.stamp = 0;
	}

	public final Object clone()
	{
		return super.copy();
	}

	public static SessionRecord fromJson(JSONObject json)
	{
		SessionRecord result = null;
		try
		{
			int version = json.getInt("version");
			// Example: version 0x203 has the 0x200 bit set and masks to 3, so it is parsed; a bare
			// 0x200 masks to 0 and yields null. A missing "version" key throws and also yields
			// null.
			if ((0x200 & version) == 0)
			{
				return null;
			}
			if ((0xfffffdff & version) > 0)
			{
				result = new SessionRecord();
				result.hour = json.optInt("t_index", -1);
				result.steps = json.optInt("t_steps", 0);
				result.startTime = json.optLong("t_start", 0);
				result.endTime = json.optLong("t_end", 0);
				result.calories = json.optDouble("t_calories", 0);
				result.distance = json.optDouble("t_distance", 0);
				result.costMs = json.optInt("t_cost_ms", -1);
				result.lastCostZero = json.optBoolean("t_lastCostZero", false);
				result.speed = json.optDouble("t_speed", 0);
				result.stamp = json.optLong("t_stamp", 0);
				result.realCost = json.optLong("t_real_cost", 0);
				result.adjustCost();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Example: with realCost 0, start 1000 and end 61000, realCost becomes 60000; with costMs
	 * 75000 it is then raised to 75000.
	 */
	private void adjustCost()
	{
		if (this.realCost == 0 && this.endTime > this.startTime)
		{
			realCost = endTime - startTime;
		}
		if (realCost < costMs)
		{
			realCost = costMs;
		}
	}

	public final String updateMetrics(Context param, int param2, int param3)
	{
		long tick = SystemClock.elapsedRealtime();
		// Time is added only when lastTick is positive, but lastTick is set to now in every case.
		if (lastTick > 0)
		{
			realCost += tick - lastTick;
		}
		lastTick = tick;
		return super.updateMetrics(param, param2, param3);
	}

	public final JSONObject toJson()
	{
		JSONObject result = new JSONObject();
		// Records with an hour strictly between -100 and 100 produce an empty object.
		if (hour < 100 && hour > -100)
		{
			return result;
		}
		try
		{
			// The low bits 3 select the layout that includes stamp and realCost, and 0x200 is the
			// bit fromJson requires.
			result.put("version", 1 | 0x2 | 0x200);
			result.put("t_index", this.hour);
			result.put("t_start", this.startTime);
			result.put("t_end", this.endTime);
			result.put("t_steps", this.steps);
			result.put("t_calories", this.calories);
			result.put("t_distance", this.distance);
			result.put("t_cost_ms", this.costMs);
			result.put("t_speed", this.speed);
			result.put("t_lastCostZero", this.lastCostZero);
			result.put("t_stamp", this.stamp);
			result.put("t_real_cost", this.realCost);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public final void setEndTime(long param)
	{
		this.endTime = param;
		long tick = SystemClock.elapsedRealtime();
		if (this.lastTick > 0)
		{
			this.realCost += tick - this.lastTick;
			this.lastTick = tick;
		}
	}

	/**
	 * Pausing adds the pending time and sets lastTick to -1. Resuming restarts from now, so paused
	 * time is never counted.
	 */
	public final void setRunning(boolean running)
	{
		paused = !running;
		long tick = SystemClock.elapsedRealtime();
		if (paused)
		{
			if (this.lastTick > 0)
			{
				this.realCost += tick - this.lastTick;
			}
			lastTick = -1;
		}
		else
		{
			lastTick = tick;
		}
	}

	/**
	 * Unlike fromJson, this does not require the 0x200 bit. Mode 2 adds the stamp and mode 3 adds
	 * realCost. A short buffer throws, which is caught, and the method returns null.
	 */
	protected static SessionRecord fromBytes(ByteBuffer stream)
	{
		try
		{
			int version = stream.getInt();
			int mode = version & (0xfffffdff);
			if (mode > 0)
			{
				int hour = stream.getInt();
				long startTime = stream.getLong();
				long endTime = stream.getLong();
				int steps = stream.getInt();
				float calories = stream.getFloat();
				float distance = stream.getFloat();
				int costMs = stream.getInt();
				float speed = stream.getFloat();
				int lastCostZero = stream.getInt();
				long stamp = 0;
				long realCost = 0;
				if (mode >= 2)
				{
					stamp = stream.getLong();
					if (mode >= 3)
					{
						realCost = stream.getLong();
					}
				}

				SessionRecord record = new SessionRecord();
				record.hour = hour;
				record.steps = steps;
				record.startTime = startTime;
				record.endTime = endTime;
				record.calories = calories;
				record.distance = distance;
				record.costMs = costMs;
				record.speed = speed;
				record.lastCostZero = lastCostZero == 1;
				record.stamp = stamp;
				record.realCost = realCost;
				record.adjustCost();
				return record;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public final byte[] toBytes()
	{
		ByteBuffer buffer = null;
		try
		{
			// Exactly fits five ints, three floats and four longs: 32 + 32 = 64 bytes.
			buffer = ByteBuffer.allocate(64);
			buffer.putInt(1 | 0x2 | 0x200);
			buffer.putInt(this.hour);
			buffer.putLong(this.startTime);
			buffer.putLong(this.endTime);
			buffer.putInt(this.steps);
			buffer.putFloat((float) this.calories);
			buffer.putFloat((float) this.distance);
			buffer.putInt((int) this.costMs);
			buffer.putFloat((float) this.speed);
			buffer.putInt(this.lastCostZero ? 1 : 0);
			buffer.putLong(this.stamp);
			buffer.putLong(this.realCost);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			buffer = null;
		}
		return (byte[]) ((buffer != null) ? buffer.array() : buffer);
	}

	public final boolean isRunning()
	{
		return !paused;
	}

	public final SessionRecord copy2()
	{
		return (SessionRecord) super.copy();
	}
}
