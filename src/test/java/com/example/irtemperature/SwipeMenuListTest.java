/*
 * Drives DifferentMenuActivity's SwipeMenuListView of ten users with MotionEvents sent straight to
 * the list. Before each test the list is reopened. row converts an adapter position to its
 * on-screen child, and swipe drags a row leftward and checks that it opened by exactly its menu's
 * width. tap sends a down and an up at one point and then idles, so the tests can tell a menu
 * item's effect from a plain tap on the row.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.irtemperature.helper.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The swipe-menu list of ten users, DifferentMenuActivity. */
public class SwipeMenuListTest extends AppTestCase {
    private SwipeMenuListView list;

    @Before
    public void openList() {
        list = Robolectric.buildActivity(DifferentMenuActivity.class).setup().get()
                .findViewById(R.id.listView);
        idle();
    }

    private View row(int position) {
        // getChildAt counts visible children, so the first visible position is subtracted. A
        // position scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String name(int position) {
        return ((TextView) ((ViewGroup) row(position)).getChildAt(0)).getText().toString();
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // The event is recycled after dispatch, so the list must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Swipes the row to the left; returns the y of its middle. */
    private int swipe(int position) {
        View row = row(position);
        int y = row.getTop() + row.getHeight() / 2;
        int w = list.getWidth();
        // The first 40 px move starts the horizontal drag, and the second carries it to x = 40,
        // well past the menu's width.
        touch(MotionEvent.ACTION_DOWN, w - 20, y);
        touch(MotionEvent.ACTION_MOVE, w - 60, y);
        touch(MotionEvent.ACTION_MOVE, 40, y);
        touch(MotionEvent.ACTION_UP, 40, y);
        // The row's second child is taken as its menu, and the row's scroll must equal that
        // child's width.
        assertEquals(((ViewGroup) row).getChildAt(1).getWidth(), row.getScrollX());
        return y;
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesThatRow() {
        assertEquals(10, list.getCount());
        assertEquals("用户3", name(3));

        // x = width − 45 lands in the rightmost menu item of row 3. The rows after it move up, so
        // 用户4 is now at position 3.
        tap(list.getWidth() - 45, swipe(3));

        assertEquals(9, list.getCount());
        assertEquals("用户2", name(2));
        assertEquals("用户4", name(3));
        for (int i = 0; i < list.getCount(); i++) {
            // Items before the removed row keep their names, and each later position i holds
            // 用户(i+1).
            assertEquals(i < 3 ? "用户" + i : "用户" + (i + 1),
                    ((UserBean) list.getItemAtPosition(i)).getUsername());
        }
    }

    @Test
    public void aPlainTapAndMenuItemZeroKeepEveryRow() {
        View row = row(2);
        // A plain tap in the middle must not open the menu.
        tap(list.getWidth() / 2, row.getTop() + row.getHeight() / 2);
        assertEquals(0, row.getScrollX());

        // width − 135 lands further left in the open menu. The row closes again and every user
        // stays.
        tap(list.getWidth() - 135, swipe(2));

        assertEquals(0, row.getScrollX());
        assertEquals(10, list.getCount());
        assertEquals("用户2", name(2));
    }
}
