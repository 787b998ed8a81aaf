/*
 * Drives AddUserActivity through Robolectric. Each test builds the activity with open(), fills the
 * name, gender, age and number fields and clicks the add button with add(), then checks the baby
 * table, the latest toast, or the next activity started. babies() and AppTestCase's database()
 * read the same table the screen writes into.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.hardware.usb.UsbManager;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The add-baby screen, AddUserActivity. */
public class AddBabyTest extends AppTestCase {

    private static AddUserActivity open() {
        return Robolectric.buildActivity(AddUserActivity.class).setup().get();
    }

    private static void add(AddUserActivity activity, String name, String gender, String age, String number) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_gender)).setText(gender);
        ((EditText) activity.findViewById(R.id.et_age)).setText(age);
        ((EditText) activity.findViewById(R.id.et_num)).setText(number);
        activity.findViewById(R.id.btn_add).performClick();
    }

    /**
     * Counts every row of the baby table, whatever it holds.
     */
    private static long babies() {
        return DatabaseUtils.queryNumEntries(database(), "baby");
    }

    @Test
    public void addingABabyStoresItAndOpensTheRecords() {
        AddUserActivity activity = open();

        add(activity, "Anna", "女", "2", "7");

        // Exactly one row must match all four values, with age and number stored as numbers.
        assertEquals(1, DatabaseUtils.queryNumEntries(database(), "baby",
                "name='Anna' and gender='女' and age=2 and number=7"));
        // The add must start the records screen next.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badOrMissingFieldsAndAnExistingNumberAreRefused() {
        AddUserActivity activity = open();

        // Each refused add leaves the table empty: the age "two" and the empty number give one
        // toast, the empty name or gender another.
        add(activity, "Anna", "女", "two", "7");
        assertEquals(activity.getString(R.string.age_num_not_null), ShadowToast.getTextOfLatestToast());
        add(activity, "Anna", "女", "2", "");
        assertEquals(activity.getString(R.string.age_num_not_null), ShadowToast.getTextOfLatestToast());
        add(activity, "", "女", "2", "7");
        assertEquals(activity.getString(R.string.name_gender_not_null), ShadowToast.getTextOfLatestToast());
        add(activity, "Anna", "", "2", "7");
        assertEquals(activity.getString(R.string.name_gender_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, babies());

        // The second add reuses number 7 with other details, so it is refused and only the first
        // row stays.
        add(activity, "Anna", "女", "2", "7");
        add(activity, "Bob", "男", "1", "7");
        assertEquals(activity.getString(R.string.user_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, babies());
    }

    @Test
    public void usbAttachOnTheAddScreenOpensTheMeasuringScreen() {
        AddUserActivity activity = open();
        // Makes AddUserActivity the top activity of the one task the ActivityManager shadow
        // reports, before the attach broadcast goes out.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, AddUserActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // The broadcast is delivered through the main looper, so the looper must run before the
        // started activity can be checked.
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
