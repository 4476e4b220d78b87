/*
 * Keeps the chosen time as five ints and bounds each field by the range and by the coarser fields.
 * A field is held to the start's value only while every coarser field equals the start's, and the
 * same holds for the end. A pick on one wheel clamps that field and all finer ones through select,
 * then rebuilds only the finer wheels. Without a context no dialog is built, and the time logic
 * works on its own.
 */
package com.zalderen.truewear.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalderen.truewear.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A date-time picker dialog (year, month, day, hour, minute wheels) limited to the range
 * [start, end], both "yyyy-MM-dd HH:mm". setDate opens it at a time; confirming hands the chosen
 * time to the listener in the same form.
 */
public class CustomDatePicker {

    public interface DateSelectListener {
        void onDateSelected(String time);
    }

    static final String FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Lower bounds used once a coarser field has left the start's value; the year entry is never
     * read, because the year has no coarser field.
     */
    private static final int[] NATURAL_MIN = {0, 1, 1, 0, 0};

    private final DateSelectListener listener;
    private final int[] start;
    private final int[] end;
    /** The time on the wheels: year, month (1-12), day, hour, minute. */
    final int[] selected = new int[5];
    private boolean showTime = true;
    private boolean loop = true;
    private Dialog dialog;
    private DatePickerView[] wheels;

    public CustomDatePicker(Context context, DateSelectListener listener, String startDate, String endDate) {
        this.listener = listener;
        this.start = parse(startDate);
        this.end = parse(endDate);
        // The picker begins at the start of the range until setDate moves it.
        System.arraycopy(start, 0, selected, 0, 5);
        if (context != null) {
            initDialog(context);
        }
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_date_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        int[] ids = {R.id.date_picker_year, R.id.date_picker_month, R.id.date_picker_day,
                R.id.date_picker_hour, R.id.date_picker_minute};
        wheels = new DatePickerView[5];
        for (int i = 0; i < 5; i++) {
            final int field = i;
            wheels[i] = (DatePickerView) dialog.findViewById(ids[i]);
            // Wheel text is parsed back into a number, which works because each wheel holds plain
            // decimal strings.
            wheels[i].setOnSelectListener(new DatePickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    select(field, Integer.parseInt(text));
                    // Coarser wheels keep their lists, since only finer fields can get new bounds
                    // after this pick.
                    refreshWheels(field + 1);
                }
            });
        }
        dialog.findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.date_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateSelected(getSelectedTime());
                }
                dialog.dismiss();
            }
        });
    }

    /** Shows or hides the hour and minute wheels. */
    public void showSpecificTime(boolean show) {
        showTime = show;
        // Visibility is set on the parent of the time label, and only once the dialog exists.
        if (wheels != null) {
            ((View) ((TextView) dialog.findViewById(R.id.date_picker_time_label)).getParent())
                    .setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setIsLoop(boolean isLoop) {
        // This is read only when wheels are rebuilt, so it takes effect at the next setDate or
        // pick.
        loop = isLoop;
    }

    /** Opens the picker at time ("yyyy-MM-dd HH:mm", moved into the range). */
    public void setDate(String time) {
        int[] t = parse(time);
        if (compare(t, start) < 0) {
            t = start;
        } else if (compare(t, end) > 0) {
            t = end;
        }
        System.arraycopy(t, 0, selected, 0, 5);
        if (dialog != null) {
            refreshWheels(0);
            dialog.show();
        }
    }

    /** Sets one field and moves it and the finer fields back into the range. */
    void select(int field, int value) {
        // Fields are clamped from this one down in order, so each finer field's bounds see the
        // coarser values already fixed. With a range ending after April 2020, picking month 4 from
        // 2020-03-31 leaves day 31 above April's 30, so the day becomes 30.
        selected[field] = value;
        for (int i = field; i < 5; i++) {
            selected[i] = Math.max(min(i), Math.min(max(i), selected[i]));
        }
    }

    /** The smallest value field may take, given the coarser fields selected. */
    int min(int field) {
        // For the year the loop never runs, so the year is always held to start[0]. With start
        // 2020-03-15, the day can go below 15 only once the selected year or month differs from
        // 2020 or 3.
        for (int i = 0; i < field; i++) {
            if (selected[i] != start[i]) {
                return NATURAL_MIN[field];
            }
        }
        return start[field];
    }

    /** The largest value field may take, given the coarser fields selected. */
    int max(int field) {
        for (int i = 0; i < field; i++) {
            if (selected[i] != end[i]) {
                return naturalMax(field);
            }
        }
        return end[field];
    }

    private int naturalMax(int field) {
        switch (field) {
            case 1:
                return 12;
            case 2:
                // The length of the selected month, for example 29 for February 2020, which is why
                // the month is clamped before the day.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(selected[0], selected[1] - 1, 1);
                return c.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    String getSelectedTime() {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale, so the string matches
        // FORMAT and can be parsed again.
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d",
                selected[0], selected[1], selected[2], selected[3], selected[4]);
    }

    private void refreshWheels(int from) {
        // A wheel lists every value from min to max, the year plainly and the others as two
        // digits; this is the same form the select listener parses and indexOf looks for.
        for (int i = from; i < 5; i++) {
            List<String> items = new ArrayList<String>();
            for (int v = min(i); v <= max(i); v++) {
                items.add(i == 0 ? String.valueOf(v) : String.format(Locale.ENGLISH, "%02d", v));
            }
            // A wheel with one item cannot scroll, and looping is used only with more than two
            // items.
            wheels[i].setIsLoop(loop && items.size() > 2);
            wheels[i].setData(items);
            wheels[i].setSelected(items.indexOf(i == 0 ? String.valueOf(selected[i])
                    : String.format(Locale.ENGLISH, "%02d", selected[i])));
            wheels[i].setCanScroll(items.size() > 1);
        }
    }

    private static int compare(int[] a, int[] b) {
        // Fields go from coarse to fine, so the first field that differs decides the order.
        for (int i = 0; i < 5; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] parse(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(FORMAT, Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            // A badly formed date fails here with an IllegalArgumentException, also when it is
            // passed to the constructor.
            throw new IllegalArgumentException("not " + FORMAT + ": " + time, e);
        }
        // Calendar months start at 0, so 1 is added to store months as 1-12.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }
}
