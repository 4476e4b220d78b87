/*
 * Checks that TimeSlotHelper.getTimeSlot splits the day into eight three-hour slots, which the
 * expected values fit as hour / 3. For example, 12:30 gives 12 / 3 = 4.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeSlotHelperTest {
    private static int slotAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Only the hour and minute vary; the date is fixed and seconds are set to zero.
        c.set(2024, Calendar.MARCH, 5, hour, minute, 0);
        return TimeSlotHelper.getInstance().getTimeSlot(c);
    }

    @Test
    public void theDayIsEightThreeHourSlots() {
        assertEquals(0, slotAt(0, 0));
        assertEquals(0, slotAt(2, 59));
        assertEquals(1, slotAt(3, 0));
        assertEquals(4, slotAt(12, 30));
        assertEquals(7, slotAt(21, 0));
        assertEquals(7, slotAt(23, 59));
    }
}
