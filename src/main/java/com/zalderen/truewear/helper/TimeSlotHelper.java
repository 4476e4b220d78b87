/*
 * Maps a clock time to one of eight 3-hour slots through one shared instance; the no-argument form
 * reads the current time.
 */
package com.zalderen.truewear.helper;

import java.util.Calendar;

/**
 * The day is cut into eight 3-hour slots (0 = 00:00-02:59 ... 7 = 21:00-23:59), as the heart-rate
 * day chart shows them.
 */
public class TimeSlotHelper {
    private static final TimeSlotHelper instance = new TimeSlotHelper();

    public static TimeSlotHelper getInstance() {
        return instance;
    }

    /** The slot of the current time. */
    public int getTimeSlot() {
        return getTimeSlot(Calendar.getInstance());
    }

    int getTimeSlot(Calendar time) {
        // Integer division by 3, so 14:59 gives 4 and 23:00 gives 7.
        return time.get(Calendar.HOUR_OF_DAY) / 3;
    }
}
