/*
 * Round-trips one row through PedometerProvider using the application's ContentResolver. A row
 * with a date and an info text is inserted and then selected back by that date.
 */
package evveto.runningapp.runningtracker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PedometerProviderTest {

    @Test
    public void insertedDayIsQueriedBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The date goes in as an int but is selected with a string argument, and the row must
        // still match.
        values.put("date", 20261215);
        values.put("info", "steps");
        resolver.insert(PedometerProvider.CONTENT_URI, values);
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = resolver.query(PedometerProvider.CONTENT_URI, null, "date = ?", new String[]{"20261215"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("steps", cursor.getString(cursor.getColumnIndexOrThrow("info")));
        }
    }
}
