/*
 * An HourRecord variant that carries an hour marker of -10 and a long stamp. It is written with
 * version word 257 (0x100 | 1), either as a 32-byte buffer or as JSON. fromBuffer2 and fromJson
 * read only format version 1, and the inherited metrics stay at their defaults. toJson emits
 * fields only while hour is -10.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class StampedHourRecord extends HourRecord {
    public long stamp;

    private StampedHourRecord() {
        // -10 marks a stamped record; toJson writes fields only when hour holds it.
        super(-10);
    }

    public StampedHourRecord(long stamp) {
        this();
        this.stamp = stamp;
    }

    protected static StampedHourRecord fromBuffer2(ByteBuffer buffer) {
        try {
            int version = buffer.getInt();
            // Masking out 0x100 reads 257 as version 1; any other version returns null. This
            // reader does not itself require the 0x100 bit.
            if ((version & (~0x100)) == 1) {
                int hour = buffer.getInt();
                long stamp = buffer.getLong();
                // Skip the four reserved ints
                buffer.getInt();
                buffer.getInt();
                buffer.getInt();
                buffer.getInt();
                StampedHourRecord record = new StampedHourRecord();
                // The hour from the buffer replaces the constructor's -10, so a stored hour other
                // than -10 makes toJson return an empty object.
                record.hour = hour;
                record.stamp = stamp;
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static StampedHourRecord fromJson(JSONObject json) {
        try {
            int version = json.getInt("version");
            // JSON without the stamped bit is rejected, and a missing key throws JSONException,
            // which also returns null.
            if ((version & 0x100) == 0) {
                return null;
            }
            if ((version & ~0x100) == 1) {
                int hour = json.getInt("hour");
                long stamp = json.getLong("stamp");
                StampedHourRecord record = new StampedHourRecord();
                record.hour = hour;
                record.stamp = stamp;
                return record;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (hour == -10) {
            try {
                json.put("hour", hour);
                json.put("version", 257);
                json.put("stamp", stamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public final byte[] toBytes() {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(32);
            // 257 is 0x100 | 1; 4 + 4 + 8 bytes plus 16 zero bytes fill the 32.
            buffer.putInt(257);
            buffer.putInt(hour);
            buffer.putLong(stamp);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
