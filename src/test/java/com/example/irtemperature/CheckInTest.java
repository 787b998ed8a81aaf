/*
 * Tests the monthly check-in calendar. The activity's grid holds one cell per day of the current
 * month, with today's cell waiting to be checked; clicking it toasts success and swaps the icon to
 * checked. A CheckAdapter fed hand-built beans then shows that every other status answers a click
 * with its own toast and keeps its icon.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The daily check-in calendar, WaitActivity. */
public class CheckInTest extends AppTestCase {
    /**
     * Builds a bean from a day number and one of the CheckBean status constants; other fields keep
     * their defaults.
     */
    private static CheckBean bean(int day, int status) {
        CheckBean bean = new CheckBean();
        bean.day = day;
        bean.check_status = status;
        return bean;
    }

    private static ImageView icon(View cell) {
        return cell.findViewById(R.id.item_image);
    }

    @Test
    public void todayCanBeChecked() {
        WaitActivity activity = Robolectric.buildActivity(WaitActivity.class).setup().get();
        idle();
        GridView grid = activity.findViewById(R.id.main_gridview);
        Calendar now = Calendar.getInstance();
        assertEquals(now.getActualMaximum(Calendar.DATE), grid.getCount());
        int today = now.get(Calendar.DAY_OF_MONTH);
        // getChildAt counts from the first laid-out cell, so today's adapter position (today - 1)
        // is shifted by the first visible position.
        View cell = grid.getChildAt(today - 1 - grid.getFirstVisiblePosition());
        assertEquals("day" + today, ((TextView) cell.findViewById(R.id.item_day)).getText().toString());
        assertEquals(R.mipmap.check_wait, resId(icon(cell).getDrawable()));

        icon(cell).performClick();

        assertEquals("恭喜你，签到成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.checked, resId(icon(cell).getDrawable()));
    }

    @Test
    public void pastOtherAndCheckedDaysAnswerWithTheirToasts() {
        WaitActivity activity = Robolectric.buildActivity(WaitActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.main_gridview);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        List<CheckBean> days = new ArrayList<>();
        days.add(bean(1, CheckBean.CHECK_NO));
        // today % 28 + 1 lies in 1..28 and never equals today: today 5 gives 6, 28 gives 1, 31
        // gives 4, so a waiting cell on another day exists on any date.
        days.add(bean(today % 28 + 1, CheckBean.CHECK_WAIT)); // any day but today
        days.add(bean(2, CheckBean.CHECKED));
        CheckAdapter adapter = new CheckAdapter(activity);
        adapter.setListDate(days);

        // One cell, recycled through the three states as a grid recycles it.
        View cell = adapter.getView(0, null, grid);
        // Day 1 with the no-check status: the click toasts a refusal and the icon stays check_no.
        icon(cell).performClick();
        assertEquals("无法签到", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.check_no, resId(icon(cell).getDrawable()));

        // Rebinding the same view checks that getView resets both the icon and the click answer
        // for the new status instead of keeping the previous one's.
        adapter.getView(1, cell, grid);
        icon(cell).performClick();
        assertEquals("只能签到当日", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.check_wait, resId(icon(cell).getDrawable()));

        // A checked day answers with the already-checked toast and keeps the checked icon.
        adapter.getView(2, cell, grid);
        icon(cell).performClick();
        assertEquals("已签到", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.checked, resId(icon(cell).getDrawable()));
    }
}
