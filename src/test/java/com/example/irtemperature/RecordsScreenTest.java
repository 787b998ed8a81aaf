/*
 * Drives SearchActivity under Robolectric over babies and measurements that are seeded through
 * AppTestCase before the screen opens. Tests pick a baby by clicking textView_1 or by a raw touch
 * on the header. They then read the details panel, the per-drink counts and temperatures, the
 * record list, toasts and the images stored in the database tables. Header names appear in two
 * places: the first match goes in textView_1, and each other match becomes a text_2 row in
 * nameLinear. touchHeader depends on fixed slot widths, so a change to the header layout moves
 * where its touches land.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The records screen, SearchActivity: the header of babies, their details, records and photos. */
public class RecordsScreenTest extends AppTestCase {

    /**
     * The screen is built with setup() and idle() runs afterwards, so the tests that read the
     * header right after opening all go through here.
     */
    static SearchActivity openRecords() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void tappingTheFirstBabyShowsItsDetailsAndCounts() {
        // Arguments are name, gender, age and the baby's number. addMeasurement takes that number,
        // a kind (0 milk, 1 tea, 2 water as the asserts below show) and a temperature.
        addBaby("Anna", "女", 2, 7);
        addBaby("Bob", "男", 1, 8);
        addMeasurement(7, 0, 40.0f);
        addMeasurement(7, 0, 38.5f);
        addMeasurement(7, 1, 60.0f);
        addMeasurement(8, 0, 30.0f);
        SearchActivity activity = openRecords();
        // Anna was added first, so she fills textView_1 and Bob is the single extra row.
        assertEquals("Anna", text(activity, R.id.textView_1));
        LinearLayout others = activity.findViewById(R.id.nameLinear);
        assertEquals(1, others.getChildCount());
        assertEquals("Bob", ((TextView) others.getChildAt(0).findViewById(R.id.text_2)).getText().toString());

        // The details panel and the counts are read only after this click.
        activity.findViewById(R.id.textView_1).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mess_user).getVisibility());
        assertEquals("Anna", text(activity, R.id.tv_user_name));
        assertEquals(R.drawable.girl, resId(activity.findViewById(R.id.tv_user_gender).getBackground()));
        assertEquals("年龄: 2", text(activity, R.id.tv_user_age));
        // The date shown is compared with today's date formatted in the same pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(activity, R.id.tv_nowdate));
        assertEquals("2次", text(activity, R.id.milkcount));
        // Anna's milk readings 40.0 and 38.5 give high 40.0 and low 38.5 outside. The inner values
        // are each 1.5 higher (41.5, 40.0). Bob's 30.0 milk reading does not count toward hers.
        assertEquals("40.0", text(activity, R.id.milk_high_outside));
        assertEquals("41.5", text(activity, R.id.milk_high_inner));
        assertEquals("38.5", text(activity, R.id.milk_low_outside));
        assertEquals("40.0", text(activity, R.id.milk_low_inner));
        assertEquals("1次", text(activity, R.id.teacount));
        assertEquals("60.0", text(activity, R.id.tea_low_outside));
        // With no water records the count reads 0次 and the temperatures read 0.0.
        assertEquals("0次", text(activity, R.id.watercount));
        assertEquals("0.0", text(activity, R.id.water_high_inner));

        activity.findViewById(R.id.getreport).performClick();
        assertEquals("生成报告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoBabiesTheScreenSaysNoData() {
        // Opening the screen with no babies is enough to raise the 无数据 toast.
        openRecords();

        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchingTheSecondNameInTheHeaderShowsThatBaby() {
        addBaby("Anna", "女", 2, 7);
        addBaby("Bob", "男", 1, 8);
        addMeasurement(8, 2, 37.0f);
        SearchActivity activity = openRecords();

        // x = 270 falls in Bob's slot, which runs from 230 to 460 after textView_1's 200 px and
        // the 30 px gap. His one water reading of 37.0 becomes count 1 and high 37.0.
        touchHeader(activity, 270);

        assertEquals("Bob", text(activity, R.id.tv_user_name));
        assertEquals(R.drawable.boy, resId(activity.findViewById(R.id.tv_user_gender).getBackground()));
        assertEquals("年龄: 1", text(activity, R.id.tv_user_age));
        assertEquals("1次", text(activity, R.id.watercount));
        assertEquals("37.0", text(activity, R.id.water_high_outside));
    }

    /** textView_1 is 200 px wide, then a 30 px gap; each other name takes 230 px; the screen is 320 px wide. */
    private static void touchHeader(SearchActivity activity, int x) {
        // x is taken from the header's left edge in window coordinates, and y from its vertical
        // middle. Only an ACTION_DOWN is sent, to the activity rather than the view, and the tests
        // expect the selection to change from that event alone.
        View head = activity.findViewById(R.id.head_layout);
        int[] at = new int[2];
        head.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + x, at[1] + head.getHeight() / 2f, 0));
    }

    /**
     * Two of these names start with 王, and numbers 5301, 7302 and 5388 are what the search test
     * matches against.
     */
    private static void addThreeBabies() {
        addBaby("王小明", "男", 2, 5301);
        addBaby("李朵朵", "女", 1, 7302);
        addBaby("王二丫", "女", 3, 5388);
    }

    @Test
    public void aTouchAfterAPartialScrollShowsTheNameUnderIt() {
        addThreeBabies();
        SearchActivity activity = openRecords();
        // Without the 224 px scroll, x = 240 would hit the second slot (230–460), 李朵朵. In content
        // coordinates the touch is at 240 + 224 = 464, which is inside the third slot starting at
        // 460.
        activity.findViewById(R.id.h_scrollView).scrollTo(224, 0);

        // 王二丫 shows from 230 + 230 - 224 = 236 px.
        touchHeader(activity, 240);

        assertEquals("王二丫", text(activity, R.id.tv_user_name));
    }

    @Test
    public void theMilkPanelListsTheMilkRecords() {
        addBaby("Anna", "女", 2, 7);
        addMeasurement(7, 0, 38.5f);
        addMeasurement(7, 1, 60.0f);
        SearchActivity activity = openRecords();
        activity.findViewById(R.id.textView_1).performClick();

        // Opening the milk panel hides the tea and water totals. The list then holds only the milk
        // record, even though a tea record exists.
        activity.findViewById(R.id.milktotal).performClick();
        idle();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.teatotal).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.watertotal).getVisibility());
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("牛奶", ((TextView) row.findViewById(R.id.tv_foodstate)).getText().toString());
        // Temperatures get a ℃ suffix, and the time starts with today's date in yyyy/MM/dd form.
        assertEquals("38.5℃", ((TextView) row.findViewById(R.id.tv_foodtem)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.tv_least_time)).getText().toString();
        assertTrue(time, time.startsWith(new SimpleDateFormat("yyyy/MM/dd ").format(new Date())));
        // A record that has no photo shows nothing in imgv_food.
        assertNull(shown(row.findViewById(R.id.imgv_food)));
    }

    @Test
    public void tappingARecordAttachesAPhotoToThatRecord() throws Exception {
        addBaby("Anna", "女", 2, 7);
        addMeasurement(7, 0, 40.0f);
        addMeasurement(7, 0, 38.5f);
        SearchActivity activity = openRecords();
        activity.findViewById(R.id.textView_1).performClick();
        activity.findViewById(R.id.milktotal).performClick();
        ListView list = activity.findViewById(R.id.list_view);

        // Position 1 is the second milk record (38.5). The asserts expect its photo on the
        // temperatures row with id=2 and none on id=1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        pickAndCropPhoto(activity, 4);

        assertNull(image("temperatures", "id=1"));
        assertNotNull(image("temperatures", "id=2"));
        View row = list.getAdapter().getView(1, null, list);
        // The row is fetched again from the adapter, so the photo must be read back from the
        // stored record.
        assertEquals(4, shown(row.findViewById(R.id.imgv_food)).getWidth());
    }

    @Test
    public void theBabysPhotoCanBeChangedFromItsDetails() throws Exception {
        addBaby("Anna", "女", 2, 7);
        addBaby("Bob", "男", 1, 8);
        SearchActivity activity = openRecords();
        activity.findViewById(R.id.textView_1).performClick();

        // The photo goes only to the baby whose details are open, Anna (number 7). Bob's row stays
        // without one.
        activity.findViewById(R.id.imgv_user1).performClick();
        pickAndCropPhoto(activity, 3);

        assertNotNull(image("baby", "number=7"));
        assertNull(image("baby", "number=8"));
        assertEquals(4, shown(activity.findViewById(R.id.imgv_user1)).getWidth());

        // Switching to Bob clears the photo view, and switching back to Anna shows hers again, so
        // the photo is loaded for each baby as it is shown.
        touchHeader(activity, 270);
        assertNull(shown(activity.findViewById(R.id.imgv_user1)));
        activity.findViewById(R.id.textView_1).performClick();
        assertEquals(4, shown(activity.findViewById(R.id.imgv_user1)).getWidth());
    }

    @Test
    public void searchShowsJustTheMatchingBabiesInTheHeader() {
        addThreeBabies();
        SearchActivity activity = openRecords();
        SearchView search = activity.findViewById(R.id.sv_search);
        LinearLayout others = activity.findViewById(R.id.nameLinear);

        // 王 matches 王小明 and 王二丫 in the order they were added, and 李朵朵 drops out.
        search.setQuery("王", false);
        assertEquals("王小明", text(activity, R.id.textView_1));
        assertEquals(1, others.getChildCount());
        assertEquals("王二丫", ((TextView) others.getChildAt(0).findViewById(R.id.text_2)).getText().toString());

        // 73 matches only 李朵朵 through number 7302, so numbers are searched as well as names and no
        // other row remains.
        search.setQuery("73", false);
        assertEquals(0, others.getChildCount());
        activity.findViewById(R.id.textView_1).performClick();
        assertEquals("李朵朵", text(activity, R.id.tv_user_name));
        // This query is longer than any number, and 5301 lies inside it yet is not matched, so the
        // header goes empty.
        search.setQuery("53011234567", false);
        assertEquals("", text(activity, R.id.textView_1));

        search.setQuery("赵", false);
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.textView_1));
        // With nothing listed, clicking the empty first name and touching the header must simply
        // not throw.
        activity.findViewById(R.id.textView_1).performClick();
        touchHeader(activity, 270);

        // An empty query brings back all three babies: one in textView_1 and two rows.
        search.setQuery("", false);
        assertEquals("王小明", text(activity, R.id.textView_1));
        assertEquals(2, others.getChildCount());
    }

    @Test
    public void usbDetachOnTheRecordsScreenExitsTheAppAndItsReceiverGoesAtDestroy() {
        // The controller is kept so the lifecycle can be driven to destroy after the detach.
        ActivityController<SearchActivity> records = Robolectric.buildActivity(SearchActivity.class).setup();

        records.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();

        // Once the looper has run, the detach broadcast has finished the activity.
        assertTrue(records.get().isFinishing());
        records.pause().stop().destroy();
        // Zero receivers of this class after destroy means the screen unregisters its receiver
        // when destroyed.
        assertEquals(0, receivers(SearchActivity.USBBroadcastReceiver.class));
    }
}
