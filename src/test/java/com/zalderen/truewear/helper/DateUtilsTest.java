/*
 * Checks DateUtils' conversions between GMT+8 server time strings and the device zone, and the
 * Sunday-to-Saturday week it builds. Each test sets the JVM default zone that the expected strings
 * assume DateUtils uses. restore() puts back the zone captured when the instance was made.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalderen.truewear.entity.DateBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    /**
     * Captured at construction, before any test changes it. JUnit makes a new instance for each
     * test.
     */
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void serverTimesMoveBetweenGmt8AndTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        // Worked: 10:00 at GMT+8 is 02:00 UTC, which is 03:00 at GMT+1. toGmt8Time turns it back
        // into 10:00.
        assertEquals("2026-01-05 03:00:00", DateUtils.toLocalTime("2026-01-05 10:00:00"));
        assertEquals("2026-01-05 10:00:00", DateUtils.toGmt8Time("2026-01-05 03:00:00"));
        // Worked: 08:00 at GMT+8 is 00:00 UTC, which is 19:00 on the 4th at GMT-5.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // Across midnight, into the day before.
        assertEquals("2026-01-04 19:00:00", DateUtils.toLocalTime("2026-01-05 08:00:00"));
        // Text in another form gives an empty time rather than a crash.
        assertEquals("", DateUtils.toLocalTime("2026-01-05T08:00"));
        assertEquals("", DateUtils.toGmt8Time("05/01/2026 08:00"));
    }

    @Test
    public void weekRunsFromSundayToSaturday() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // Parsed in the GMT+8 default set just above, so the timestamps are those local times.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Wednesday 2026-01-07 and the Sunday that starts the same week.
        for (String day : new String[]{"2026-01-07 12:00", "2026-01-04 00:30"}) {
            List<DateBean> week = DateUtils.getWeekDates(f.parse(day).getTime());
            assertEquals(7, week.size());
            assertEquals("Sun", week.get(0).getWeek());
            assertEquals("01.04", week.get(0).getDate());
            assertEquals("Wed", week.get(3).getWeek());
            assertEquals("Sat", week.get(6).getWeek());
            assertEquals("01.10", week.get(6).getDate());
            // Six days apart: 6 × 86 400 000 ms.
            assertTrue(week.get(6).getTimeStamp() - week.get(0).getTimeStamp() == 6 * 86400000L);
        }
        // This week: today's entry alone is marked as today.
        List<DateBean> week = DateUtils.getWeekDates(System.currentTimeMillis());
        for (int i = 0; i < 7; i++) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the list index 0 to
            // 6. Both sides use the default zone set above.
            assertEquals(i == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, week.get(i).isToday());
        }
    }
}
