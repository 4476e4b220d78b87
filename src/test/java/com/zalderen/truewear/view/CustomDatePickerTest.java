/*
 * Checks CustomDatePicker's range limits and day clamping without a running Android context, with
 * null passed for the first two constructor arguments. Start and end are given as "yyyy-MM-dd
 * HH:mm". In the select() calls here, column 0 is the year and column 1 the month.
 */
package com.zalderen.truewear.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomDatePickerTest {

    @Test
    public void choicesStayInsideTheRange() {
        CustomDatePicker picker = new CustomDatePicker(null, null, "2024-02-27 10:30", "2025-03-01 08:00");
        // In the start year the months run from the start month to December.
        assertEquals(2, picker.min(1));
        assertEquals(12, picker.max(1));
        // Moving to the end year and month pulls day, hour and minute back to the end.
        picker.select(0, 2025);
        // Reaching the end year and month pulls the day, hour and minute back to the end time.
        picker.select(1, 3);
        assertEquals("2025-03-01 08:00", picker.getSelectedTime());
        // A time before the start opens the picker at the start.
        picker.setDate("2020-05-05 05:05");
        assertEquals("2024-02-27 10:30", picker.getSelectedTime());
    }

    @Test
    public void theDayFollowsTheMonthsLength() {
        CustomDatePicker picker = new CustomDatePicker(null, null, "1900-01-01 00:00", "2100-01-01 00:00");
        picker.setDate("2024-01-31 12:00");
        // 31 January moved to February becomes the 29th in leap year 2024. Moving to 2023 then
        // gives the 28th.
        picker.select(1, 2);
        assertEquals("2024-02-29 12:00", picker.getSelectedTime());
        picker.select(0, 2023);
        assertEquals("2023-02-28 12:00", picker.getSelectedTime());
    }
}
