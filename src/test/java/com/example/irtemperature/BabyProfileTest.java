/*
 * Drives the baby profile screen under Robolectric. openProfile reaches it the way the app does:
 * it broadcasts a list-item click from the records screen, then builds UserActivity from the
 * intent that screen started, so the profile reads the extras the records screen really sets. The
 * tests check the shown name, gender, age and photo, and replace the photo through the
 * pick-and-crop flow, reading it back from the baby table. They also check that a USB detach
 * finishes the screen, that openFile starts a content-URI view intent, and how the static date
 * helpers count days.
 */
package com.example.irtemperature;

import static com.example.irtemperature.RecordsScreenTest.openRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The baby profile, UserActivity, opened from the records screen by the item-click broadcast. */
public class BabyProfileTest extends AppTestCase {

    /**
     * position is the row index in the records list. The component assertion fails fast if the
     * click opened another screen, before setup runs the profile's lifecycle.
     */
    private static UserActivity openProfile(int position) {
        SearchActivity records = openRecords();
        records.sendBroadcast(new Intent(SearchActivity.LISTVIEW_ITEM_CLICK).putExtra("position", position));
        // The broadcast is delivered through the looper, so idling must come before asking for the
        // started activity, or nothing would be recorded yet.
        idle();
        Intent started = shadowOf(records).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, started).setup().get();
        idle();
        return profile;
    }

    @Test
    public void theItemClickBroadcastOpensTheBabysProfileWhosePhotoCanBeChanged() throws Exception {
        addBaby("Anna", "女", 2, 7);
        addBaby("Bob", "男", 1, 8);
        // Only number 8 (Bob) gets a stored image, a 2x2 PNG, so a shown width of 2 proves the
        // photo was loaded from his row; number 7 stays without one, as the end of the test
        // checks.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put("image", png.toByteArray());
        database().update("baby", values, "number=8", null);
        // Position 1 is Bob, the second baby added, so this relies on the records list keeping
        // insertion order.
        UserActivity profile = openProfile(1);
        assertEquals(2, shown(profile.findViewById(R.id.imgv_user)).getWidth());
        assertEquals("Bob", text(profile, R.id.tv_user_name));
        assertEquals("性别: 男", text(profile, R.id.tv_user_gender));
        assertEquals("年龄: 1", text(profile, R.id.tv_user_age));

        profile.findViewById(R.id.imgv_user).performClick();
        pickAndCropPhoto(profile, 3);

        // After the pick with 3, the stored image decodes 4 pixels wide in Bob's row only, and the
        // view shows the same new image.
        byte[] stored = image("baby", "number=8");
        assertEquals(4, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        assertNull(image("baby", "number=7"));
        assertEquals(4, shown(profile.findViewById(R.id.imgv_user)).getWidth());
    }

    @Test
    public void usbDetachOnTheProfileExitsTheApp() {
        // Built without the click intent, so no baby extras are present; the detach handling still
        // finishes the activity.
        UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();

        profile.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();

        assertTrue(profile.isFinishing());
    }

    @Test
    public void anExportedSheetIsOpenedThroughTheFileProvider() {
        // The file itself is never created; only the started intent is checked: a content-scheme
        // URI with the read-grant flag, which a viewing app needs to read a FileProvider URI.
        File sheet = new File(Environment.getExternalStorageDirectory(), "excelDirs/ueser_temperature.xls");

        UserActivity.openFile(RuntimeEnvironment.getApplication(), sheet);

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void dateHelpersCountCalendarDays() {
        // Dates parse from the yyyy/MM/dd HH:mm:ss form; the dash-separated string further down
        // yields null rather than an exception.
        Date last = UserActivity.string2Date("2020/06/17 07:59:59");
        assertTrue(UserActivity.isSameDay(UserActivity.string2Date("2020/06/17 00:00:01"), last));
        assertFalse(UserActivity.isSameDay(UserActivity.string2Date("2019/06/17 07:59:59"), last));
        // June 11 at noon is within the last seven days of June 17 but June 10 at 23:59:59 is not,
        // so the window is seven calendar days counting the last date, whatever the time of day.
        assertTrue(UserActivity.isLast7Days(UserActivity.string2Date("2020/06/11 12:01:03"), last));
        assertFalse(UserActivity.isLast7Days(UserActivity.string2Date("2020/06/10 23:59:59"), last));
        Date first = UserActivity.string2Date("2020/06/02 23:00:00");
        // June 2 23:00 to June 17 07:59 is 14 days and 9 hours, yet the distance is 15, so
        // calendar days are counted; swapping the arguments gives the same result.
        assertEquals(15, UserActivity.getTimeDistance(first, last));
        assertEquals(15, UserActivity.getTimeDistance(last, first));
        assertNull(UserActivity.string2Date("2020-06-17 07:59:59"));
        // 06:30 maps to x = 6 + 30/60 = 6.5, the hour of day with minutes as a fraction.
        assertEquals(6.5f, UserActivity.getXFromTime(UserActivity.string2Date("2020/06/17 06:30:00").getTime()), 1e-4f);
    }
}
