/*
 * Robolectric tests of MainActivity's health tab (fragment index 2) and its heart-rate child page,
 * fed by readings recorded on a watch from StandIns.server(). Each test records readings before
 * the activity is built, moves the pager with healthTab, then waits for the ring or text views to
 * show the server's totals. firstHalfOfLastYear and answered step the month view back one
 * half-year at a time. They let every request finish before the next tap, so the reply shown last
 * matches the half-year asked for last.
 */
package com.zalderen.truewear.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.BaseApi;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.view.CircleProgress;
import com.zalderen.truewear.view.CircleProgressRed;
import com.zalderen.truewear.view.NoScrollViewPager;

import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity on its health tab (index 2), for a member whose watch has reported. */
    static View healthTab(MainActivity main) {
        ((NoScrollViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The pager switch posts work to the main looper; idling runs it so the fragment's view
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivity.fragments.get(2).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stepsOfTheWeekAndMonthFromTheWatch() throws Exception {
        StandIns.signIn(app, "health1", "864000000003001");
        StandInWatch watch = StandIns.server().watch("864000000003001");
        long now = System.currentTimeMillis();   // one time for both, so they share a day and a month
        // The two readings fall on the same day. They sum to 4321 + 79 = 4400 steps, 172.8 + 3.2 =
        // 176.00 calories and 3.02 + 0.06 = 3.08 distance, which is what the week view must show.
        watch.steps(now, 4321, 172.8, 3.02);
        watch.steps(now, 79, 3.2, 0.06);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = healthTab(main);
        CircleProgress ring = tab.findViewById(R.id.circle_progress);
        // getCurrentSetps returns a CharSequence, so contentEquals compares by content rather than
        // by identity.
        StandIns.waitFor(() -> "4400".contentEquals(ring.getCurrentSetps()), 10);
        assertEquals("176.00", text(tab, R.id.tv_kacl));
        assertEquals("3.08", text(tab, R.id.tv_distance));
        // The month view totals the month the same way.
        ring.setCurrentSetps("");
        tab.findViewById(R.id.radiobutton_month).performClick();
        StandIns.waitFor(() -> "4400".contentEquals(ring.getCurrentSetps()), 10);
    }

    @Test
    public void heartRateOfTheTimeSlotFromTheWatch() throws Exception {
        StandIns.signIn(app, "heart1", "864000000003002");
        StandInWatch watch = StandIns.server().watch("864000000003002");
        long now = System.currentTimeMillis();   // one time for both, so they share a 3-hour slot
        // Two readings in one slot give a maximum of 90, a minimum of 70 and an average of (70 +
        // 90) / 2 = 80.
        watch.heartRate(now, 70);
        watch.heartRate(now, 90);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title's right button switches the health tab to its heart-rate child fragment.
        healthTab(main).findViewById(R.id.btnRigthTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HeartRateFragment heart = null;
        // The heart-rate page is found among the tab's child fragments; if several match, the last
        // one is kept.
        for (Fragment f : MainActivity.fragments.get(2).getChildFragmentManager().getFragments())
            if (f instanceof HeartRateFragment) heart = (HeartRateFragment) f;
        View tab = heart.getView();
        StandIns.waitFor(() -> "90".equals(text(tab, R.id.tv_max)), 10);
        assertEquals("70", text(tab, R.id.tv_min));
        assertEquals("80", text(tab, R.id.tv_average_heart));
        CircleProgressRed ring = tab.findViewById(R.id.circle_progress);
        assertEquals("90", ring.getCurrentSetps().toString());
        // A slot without readings, answered without data, shows zeros.
        heart.handleEvent(3, "{\"status\":0,\"msg\":\"\"}");
        assertEquals("0", text(tab, R.id.tv_max));
        assertEquals("0", ring.getCurrentSetps().toString());
    }

    /** The month view of a health page, stepped back to the first half of last year (December of the year before it, January to June). */
    private static void firstHalfOfLastYear(View page) throws InterruptedException {
        StandIns.tap(page.findViewById(R.id.radiobutton_month));
        // The month view opens on the current half-year. From January to June, two steps back
        // reach the first half of last year; from July on it takes three. In March the path is
        // this first half, then last year's second half, then last year's first half. In September
        // one more step is needed.
        for (int i = Calendar.getInstance().get(Calendar.MONTH) < Calendar.JULY ? 2 : 3; i > 0; i--) {
            // Before each tap the previous half-year's requests finish, so a late reply cannot
            // overwrite the page.
            answered();
            StandIns.tap(page.findViewById(R.id.ivLeft));
        }
    }

    /** Waits until the page's requests are answered, as a user waits for a half-year before the next, so no late reply lands last. */
    private static void answered() throws InterruptedException {
        // The shared HTTP client's thread pool has no active threads only when no request is in
        // flight. The cast relies on the pool being a ThreadPoolExecutor.
        StandIns.waitFor(() -> ((ThreadPoolExecutor) BaseApi.httpClient.getThreadPool()).getActiveCount() == 0, 10);
        // Delivers the replies that have been posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstHalfYearsDecemberIsTheYearBefore() throws Exception {
        StandIns.signIn(app, "health2", "864000000003003");
        StandInWatch watch = StandIns.server().watch("864000000003003");
        Calendar c = Calendar.getInstance();
        // December two calendar years back, at noon on the fifth. By the helper's javadoc, this
        // December belongs to last year's first half.
        c.set(c.get(Calendar.YEAR) - 2, Calendar.DECEMBER, 5, 12, 0);   // the December slot of last year's first half
        watch.steps(c.getTimeInMillis(), 77000, 3080, 53.9).heartRate(c.getTimeInMillis(), 60);
        c.add(Calendar.YEAR, 1);                                       // December of last year itself
        // Last year's own December holds other values, 15200 steps and heart rate 98, which must
        // not show in the first half's December slot.
        watch.steps(c.getTimeInMillis(), 15200, 608, 10.6).heartRate(c.getTimeInMillis(), 98);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = healthTab(main);
        firstHalfOfLastYear(tab);
        CircleProgress ring = tab.findViewById(R.id.circle_progress);
        StandIns.waitFor(() -> "77000".contentEquals(ring.getCurrentSetps()), 10);   // on load, December is selected
        // Tapping the first slot of the horizontal list, December, must still show the earlier
        // year's 77000.
        StandIns.tap(((RecyclerView) tab.findViewById(R.id.id_recyclerview_horizontal)).getChildAt(0));
        StandIns.waitFor(() -> "77000".contentEquals(ring.getCurrentSetps()), 10);

        tab.findViewById(R.id.btnRigthTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View heart = null;
        for (Fragment f : MainActivity.fragments.get(2).getChildFragmentManager().getFragments())
            if (f instanceof HeartRateFragment) heart = f.getView();
        View page = heart;
        firstHalfOfLastYear(page);
        // The heart-rate page must show 60 from the earlier December, not 98.
        StandIns.waitFor(() -> "60".equals(text(page, R.id.tv_max)), 10);
        StandIns.tap(((RecyclerView) page.findViewById(R.id.id_recyclerview_horizontal)).getChildAt(0));
        StandIns.waitFor(() -> "60".equals(text(page, R.id.tv_max)), 10);
    }
}
