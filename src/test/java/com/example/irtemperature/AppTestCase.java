/*
 * Base of the app's Robolectric tests. newProcess runs before every test and, through reflection,
 * puts the static fields of FullscreenActivity, SearchActivity, MainActivity and MutiClickUtil
 * back to fresh values. The static helpers then let a test insert rows straight into the app's
 * SQLite database in the shape the screens write them, find views and dialogs, count registered
 * receivers, walk the photo pick-and-crop flow, and read back stored image blobs or shown bitmaps.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests. The app keeps much of its state in static fields, which outlive a test
 * in Robolectric's sandbox: each test starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void newProcess() throws Exception {
        // Fields are looked up by name, so renaming one of them in FullscreenActivity makes
        // getDeclaredField throw and fails every test.
        for (String name : new String[]{"broadcastReceiver", "myDevice", "myConnection",
                "myInterface", "readEP", "writeEP", "mList"}) {
            setStatic(FullscreenActivity.class, name, null);
        }
        // Primitive fields get values, not null, since Field.set throws when given null for a
        // primitive.
        setStatic(FullscreenActivity.class, "temp_mode", 3);
        setStatic(FullscreenActivity.class, "speaker_enable", false);
        setStatic(FullscreenActivity.class, "isSpeakFirstTime", true);
        setStatic(FullscreenActivity.class, "clickTimer", 0L);
        setStatic(SearchActivity.class, "broadcastReceiver", null);
        setStatic(SearchActivity.class, "mList", null);
        // Clearing the singleton drops activities that earlier tests registered, so exit() in a
        // later test finishes only that test's activities.
        setStatic(MainActivity.class, "instance", null);
        // With 0, the first click in a test counts as a new click: the current time is far more
        // than 500 ms later.
        setStatic(MutiClickUtil.class, "lastClickTime", 0L);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on this exact class, not inherited ones;
        // setAccessible opens private ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works because every field named here is static.
        return field.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        // Runs the tasks queued on the main looper so far, such as delivered broadcasts and posted
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The resource a drawable was loaded from. */
    static int resId(Drawable drawable) {
        // Robolectric records the id when it loads a drawable from resources, so tests can compare
        // it with R.drawable values.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of this type in the tree under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order, with root itself checked first.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many receivers of this type are registered. */
    static long receivers(Class<?> type) {
        // Matches on the receiver object's class, so subclasses of type are counted too.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> type.isInstance(wrapper.broadcastReceiver)).count();
    }

    static SQLiteDatabase database() {
        // Each call builds a new helper over gwddatabase.db at version 1.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "gwddatabase.db", null, 1)
                .getWritableDatabase();
    }

    /** A baby row as AddUserActivity writes it. */
    static void addBaby(String name, String gender, int age, int number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("gender", gender);
        values.put("age", age);
        values.put("number", number);
        // Milliseconds since the epoch.
        values.put("time", System.currentTimeMillis());
        database().insert("baby", null, values);
    }

    /** A measurement row as FullscreenActivity writes it. */
    static void addMeasurement(int number, int mode, float temperature) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("temperature", temperature);
        values.put("mode", mode);
        values.put("time", System.currentTimeMillis());
        database().insert("temperatures", null, values);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** In the open photo dialog: picks from the gallery, then answers the crop with a 4x4 PNG. */
    static void pickAndCropPhoto(Activity activity, int cropRequest) throws IOException {
        latestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        // The gallery pick must use request code 1; the crop must use the code the caller passes.
        assertEquals(1, pick.requestCode);
        screen.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(cropRequest, crop.requestCode);
        Uri target = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to a file Uri, so its path is where the activity will look for the
        // cropped image.
        File file = new File(target.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 4x4 bitmap, saved as PNG, becomes the cropped image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    static byte[] image(String table, String where) {
        try (Cursor cursor = database().query(table, new String[]{"image"}, where, null, null, null, null)) {
            // Fails the test when no row matches; with several matches, only the first row's image
            // is returned.
            assertTrue(cursor.moveToFirst());
            return cursor.getBlob(0);
        }
    }

    /** The bitmap an ImageView shows, or null. */
    static Bitmap shown(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // The cast expects a BitmapDrawable; any other kind of drawable throws ClassCastException.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }
}
