/*
 * Reads the buffer's first int without consuming it to pick a record format, hands the buffer to
 * the matching reader, and returns null if that reader throws.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class HourRecordParser {
    public static HourRecord parseRecord(ByteBuffer buffer) {
        try {
            // Peek at the version word to pick the record format
            ((Buffer) buffer).mark();
            int flag = buffer.getInt();
            ((Buffer) buffer).reset();
            // Bit 0x100 is tested before 0x200, so a word with both bits set is read as a stamped
            // record.
            if ((flag & 0x100) != 0) {
                return StampedHourRecord.fromBuffer2(buffer);
            }
            if ((flag & 0x200) != 0) {
                return SessionRecord.fromBytes(buffer);
            }
            return HourRecord.fromBuffer(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
