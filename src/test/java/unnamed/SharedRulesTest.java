/*
 * Checks two rules that much other code uses. Switching the unit type converts the stored weight
 * and height and converts them back without drift. Day keys pack year, month and day into one
 * decimal number that round-trips through a Calendar and steps correctly across month and year
 * ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Rules that many jobs rest on: unit conversion of the profile, and day keys.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void unitChangeConvertsTheProfileBothWays() {
        Context context = RuntimeEnvironment.getApplication();
        // Weight 70 and height 180 are stored in unit 0 before the switch.
        StepUtils.saveWeightAndUnit(context, 70f, 0, true);
        StepUtils.saveHeightAndUnit(context, 180f, 0, true);
        StepUtils.setUnitType(context, 1, true);
        assertEquals(1, StepUtils.getUnitType(context));
        // Switching to unit 1 converts the stored values: 70 kg × about 2.2046 gives 154.3 lb, and
        // 180 cm / 2.54 gives about 70.9 in, accepted as 71 within 0.5.
        assertEquals(154.3f, StepUtils.getWeight(context), 0.05f);
        assertEquals(71f, StepUtils.getHeight(context), 0.5f);
        // Switching back must give 70 and 180 again within tolerance, so a round trip does not
        // drift.
        StepUtils.setUnitType(context, 0, true);
        assertEquals(70f, StepUtils.getWeight(context), 0.05f);
        assertEquals(180f, StepUtils.getHeight(context), 0.5f);
    }

    @Test
    public void dayKeysRoundTripAndOrderAcrossMonthAndYear() {
        Calendar date = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so only the fields set next decide
        // the key.
        date.clear();
        date.set(2026, Calendar.DECEMBER, 31, 23, 30);
        // The key is the year's digits followed by two-digit month and day; the time of day is
        // dropped, and fromDayKey returns the day at hour 0.
        long key = DateUtils.toDayKey(date);
        assertEquals(20261231L, key);
        Calendar back = DateUtils.fromDayKey(key);
        assertEquals(2026, back.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, back.get(Calendar.MONTH));
        assertEquals(31, back.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, back.get(Calendar.HOUR_OF_DAY));
        // nextDay must roll both month and year on a year's last day, and must go from the last
        // day of February in a non-leap year to the first of March.
        assertEquals(20270101L, DateUtils.dayKeyOf(DateUtils.nextDay(key)));
        assertEquals(20260301L, DateUtils.dayKeyOf(DateUtils.nextDay(20260228L)));
    }
}
