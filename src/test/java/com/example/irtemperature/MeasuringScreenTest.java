/*
 * Runs the measuring screen end to end with a USB thermometer from stubs.UsbThermometer. Its
 * static fields supply the calibration replies and the queued reading frames before each launch.
 * The tests cover launch and calibration parsing, the account name and login-day counter kept in a
 * properties file in the cache directory, mode selection, averaging and per-mode formulas, limits,
 * speech, saving to a baby, broadcast-started measuring, USB attach and detach, and double-back
 * quitting. State held in statics, such as FullscreenActivity's fields and MutiClickUtil's click
 * time, outlives a launch. That is why measure resets the click timer and relaunching tests call
 * newProcess first.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.UsbThermometer;

/** The measuring screen, FullscreenActivity, with the thermometer stand-in attached. */
public class MeasuringScreenTest extends AppTestCase {
    /**
     * Application context used for USB, the package manager, broadcasts and the config file in the
     * cache directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Attached before every test; one test removes it from the UsbManager to launch with no
     * device.
     */
    private UsbDevice thermometer;

    @Before
    public void attachThermometer() {
        // Gives every media source a 200 ms duration with no preparation delay; the shadow player
        // needs such info for the beep's source, or it cannot reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        thermometer = UsbThermometer.attach(context);
    }

    /** Ambient 25.0 (NTC 4914 gives 100 ohms) and REF 1000, then one frame per IRT value. */
    private static void readings(int... irts) {
        // Clears frames left by an earlier call so a measurement reads only these; each frame is
        // IRT, NTC, 0 and REF in that order.
        UsbThermometer.readings.clear();
        for (int irt : irts) {
            UsbThermometer.readings.add(new int[]{irt, 4914, 0, 1000});
        }
    }

    private static FullscreenActivity launch() {
        return Robolectric.buildActivity(FullscreenActivity.class).setup().get();
    }

    /** A click on the measure button, not taken for the second click of a double click. */
    private static void measure(Activity activity) throws Exception {
        // The last click time is static; zeroing it by reflection makes this click count as fresh
        // however recently the previous measurement ran.
        setStatic(MutiClickUtil.class, "lastClickTime", 0L);
        activity.findViewById(R.id.btn_measure).performClick();
    }

    private static void answerDialog(String text) {
        // Takes the newest dialog, fills the first EditText under its decor view and confirms;
        // idling lets the posted updates reach the views.
        AlertDialog dialog = (AlertDialog) latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int background(Activity activity, int id) {
        // A view's background resource id, used here as the visible state of buttons and result
        // fields.
        return resId(activity.findViewById(id).getBackground());
    }

    @Test
    public void launcherOpensTheMeasuringScreenAndReadsTheCalibration() throws Exception {
        // Calibration replies read at launch: the assertions below show a 5000 becoming A 5.0, k
        // 650000 becoming K 6.5, ost -3 kept as is, and ntcGroup 2 selecting table group 2.
        UsbThermometer.ntcGroup = 2;
        UsbThermometer.a = 5000;
        UsbThermometer.ost = -3;
        UsbThermometer.k = 650000;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FullscreenActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(FullscreenActivity.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.btn_measure));
        // Identity comparison: the active group must be the very array held at index 2.
        assertTrue(NTCResistance.getNTCGoup() == NTCResistance.NTC_RESITANCE_GROUPS[2]);
        assertEquals(5.0, (double) getStatic(FullscreenActivity.class, "A"), 1e-9);
        assertEquals(-3, getStatic(FullscreenActivity.class, "OST"));
        assertEquals(6.5, (double) getStatic(FullscreenActivity.class, "K"), 1e-9);
        // onCreate and onResume each open the device: the first connection is closed.
        assertEquals(1, UsbThermometer.closed);
    }

    @Test
    public void firstLoginAsksForTheNameAndTappingTheNameRenames() {
        FullscreenActivity activity = launch();
        // On a first start with no saved name, setup leaves a name dialog open; answering it sets
        // the account name and starts the count at one day.
        answerDialog("小明");
        assertEquals("小明", text(activity, R.id.account_name));
        assertEquals("连续登陆1天", text(activity, R.id.account_check));

        // Tapping the name opens the same dialog again, and its answer replaces the name.
        activity.findViewById(R.id.account_name).performClick();
        answerDialog("小红");
        assertEquals("小红", text(activity, R.id.account_name));
    }

    @Test
    public void avatarAndNameGivenByTappingShowAgainAtTheNextStartAndTheDaysCount() throws Exception {
        ActivityController<FullscreenActivity> controller =
                Robolectric.buildActivity(FullscreenActivity.class).setup();
        FullscreenActivity activity = controller.get();
        activity.findViewById(R.id.account_name).performClick();
        answerDialog("林小雨");
        activity.findViewById(R.id.imgv_user).performClick();
        pickAndCropPhoto(activity, 3);
        assertEquals(4, shown(activity.findViewById(R.id.imgv_user)).getWidth());
        activity.findViewById(R.id.btn_water).performClick();
        // The controller is taken through destroy before newProcess, and the relaunch checks that
        // name, photo and water mode come back, with the same-day count still at one.
        controller.pause().stop().destroy();

        newProcess();
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        assertEquals("林小雨", text(activity, R.id.account_name));
        assertEquals("连续登陆1天", text(activity, R.id.account_check));
        assertEquals(4, shown(activity.findViewById(R.id.imgv_user)).getWidth());
        assertEquals(R.drawable.water_click, background(activity, R.id.btn_water));
        controller.pause().stop().destroy();

        // The config is a properties file whose lastloginDay is yyyy-MM-dd; backdating it by one
        // day makes the next start consecutive, so the count rises to 2.
        File file = new File(context.getCacheDir(), "config");
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            config.load(in);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        config.setProperty("lastloginDay", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            config.store(out, null);
        }
        newProcess();
        assertEquals("连续登陆2天", text(launch(), R.id.account_check));
    }

    @Test
    public void loginDaysCountConsecutiveDays() throws Exception {
        // Last login 0 days ago keeps count 3, 1 day ago raises it to 4, 2 days ago resets it to
        // 1.
        assertEquals("连续登陆3天", loginCountAfter(0, 3));
        assertEquals("连续登陆4天", loginCountAfter(1, 3));
        assertEquals("连续登陆1天", loginCountAfter(2, 3));
    }

    /**
     * Replaces the cache-dir config with a username, a last login daysSinceLastLogin days before
     * today and the given count, then launches and returns the login-days label.
     */
    private String loginCountAfter(int daysSinceLastLogin, int count) throws Exception {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DATE, -daysSinceLastLogin);
        Properties config = new Properties();
        config.setProperty("username", "小明");
        config.setProperty("lastloginDay", new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()));
        config.setProperty("logincount", "" + count);
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "config"))) {
            config.store(out, null);
        }
        return text(launch(), R.id.account_check);
    }

    @Test
    public void modeButtonsSelectTheMode() {
        FullscreenActivity activity = launch();
        int[] buttons = {R.id.btn_milk, R.id.btn_tea, R.id.btn_water};
        int[] selected = {R.drawable.milk_click, R.drawable.tea_click, R.drawable.water_click};
        int[] unselected = {R.drawable.milk, R.drawable.tea, R.drawable.water};
        // Index 0, 1, 2 is milk, tea, water in all three arrays; each click sets the static
        // temp_mode, resets the tips background and scales only the chosen button to 1.5, the
        // others back to 1.
        for (int mode = 0; mode < 3; mode++) {
            activity.findViewById(buttons[mode]).performClick();
            assertEquals(mode, FullscreenActivity.temp_mode);
            assertEquals(R.drawable.tips, background(activity, R.id.tv_tips));
            for (int other = 0; other < 3; other++) {
                boolean chosen = other == mode;
                assertEquals(chosen ? selected[other] : unselected[other], background(activity, buttons[other]));
                assertEquals(chosen ? 1.5f : 1f, activity.findViewById(buttons[other]).getScaleX(), 0f);
            }
        }
    }

    @Test
    public void measureShowsTheAverageWithoutHighestAndLowestAndBeeps() throws Exception {
        // Milk reads 37.3, 40.0, 40.0 and 50.5: the average without the extremes is 40.0.
        readings(1900, 2118, 2118, 3000);
        FullscreenActivity activity = launch();

        activity.findViewById(R.id.btn_measure).performClick();

        String tips = text(activity, R.id.tv_tips);
        // The inner range is shown 0.5 to 1.5 above the surface value: for 40.0 it reads 40.5 to
        // 41.5.
        assertTrue(tips, tips.contains("表层温度： 40.0℃"));
        assertTrue(tips, tips.contains("里层温度： 40.5℃~ 41.5℃"));
        assertEquals(R.drawable.suitable, background(activity, R.id.tv_tempc));
        // The beep player is a static field read by reflection; STARTED shows it was played.
        MediaPlayer player = (MediaPlayer) getStatic(FullscreenActivity.class, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // A single frame leaves nothing once the extremes are dropped: it is its own average.
        readings(3000);
        // The timer reset keeps this second measurement from being dropped as a double click.
        measure(activity);
        assertTrue(text(activity, R.id.tv_tips), text(activity, R.id.tv_tips).contains("表层温度： 50.5℃"));
    }

    @Test
    public void aSecondClickWithinTheIntervalIsIgnored() throws Exception {
        readings(2118, 2118, 2118);
        FullscreenActivity activity = launch();
        activity.findViewById(R.id.btn_measure).performClick();
        // New frames are queued at once, so the next click falls inside the interval; the tips
        // still show the first result, 40.0.
        readings(3000, 3000, 3000);

        activity.findViewById(R.id.btn_measure).performClick();
        assertTrue(text(activity, R.id.tv_tips).contains(" 40.0℃"));

        // After 600 ms the click counts again and the 3000 frames read 50.5, so the ignored
        // interval is shorter than 600 ms.
        Thread.sleep(600);
        activity.findViewById(R.id.btn_measure).performClick();
        assertTrue(text(activity, R.id.tv_tips).contains(" 50.5℃"));
    }

    @Test
    public void eachModeHasItsOwnFormulaAndTeaSwitchesFactorAbove46() throws Exception {
        readings(2118, 2118, 2118);
        FullscreenActivity activity = launch();
        // The same 2118 frames read 40.0 for milk, 39.8 for tea and 38.7 for water, so each mode
        // converts differently; 2700 frames make tea read 47.1.
        String[] expected = {" 40.0℃", " 39.8℃", " 38.7℃"};
        int[] buttons = {R.id.btn_milk, R.id.btn_tea, R.id.btn_water};
        for (int mode = 0; mode < 3; mode++) {
            activity.findViewById(buttons[mode]).performClick();
            measure(activity);
            assertTrue(text(activity, R.id.tv_tips), text(activity, R.id.tv_tips).contains(expected[mode]));
        }
        readings(2700, 2700, 2700);
        activity.findViewById(R.id.btn_tea).performClick();
        measure(activity);
        assertTrue(text(activity, R.id.tv_tips), text(activity, R.id.tv_tips).contains(" 47.1℃"));
    }

    @Test
    public void calibrationRepliesEnterTheResult() throws Exception {
        // An ost reply of -118 lowers the milk result for the same frames from 40.0 to 38.5.
        UsbThermometer.ost = -118;
        readings(2118, 2118, 2118);
        FullscreenActivity activity = launch();
        measure(activity);
        assertTrue(text(activity, R.id.tv_tips), text(activity, R.id.tv_tips).contains(" 38.5℃"));

        // B scales the NTC table: ambient 24.3 instead of 25.0.
        newProcess();
        UsbThermometer.attach(context);
        UsbThermometer.b = 968303;
        readings(2118, 2118, 2118);
        activity = launch();
        measure(activity);
        assertTrue(text(activity, R.id.tv_tips), text(activity, R.id.tv_tips).contains(" 39.4℃"));
    }

    @Test
    public void tooHotAndTooLowAreTold() throws Exception {
        // 3600 frames are above the upper limit and 1300 below the lower; the tips then hold only
        // a warning and the result background turns hot or cold.
        readings(3600, 3600, 3600);
        FullscreenActivity activity = launch();
        measure(activity);
        assertEquals("温度太高了！", text(activity, R.id.tv_tips));
        assertEquals(R.drawable.hot3, background(activity, R.id.tv_tempc));

        readings(1300, 1300, 1300);
        measure(activity);
        assertEquals("温度过低！", text(activity, R.id.tv_tips));
        assertEquals(R.drawable.cold3, background(activity, R.id.tv_tempc));
    }

    @Test
    public void speakerToggleSpeaksTheResultOnlyWhenOn() throws Exception {
        readings(2118, 2118, 2118);
        FullscreenActivity activity = launch();
        // The speaker starts off, so one click turns it on and the next turns it off.
        activity.findViewById(R.id.btn_speaker).performClick();
        assertEquals(R.drawable.speaker_on, background(activity, R.id.btn_speaker));
        measure(activity);
        TextToSpeech tts = (TextToSpeech) getStatic(FullscreenActivity.class, "textToSpeech");
        assertEquals("牛奶表面温度 40.0℃内部温度 40.5摄氏度到 41.5摄氏度", shadowOf(tts).getLastSpokenText());

        activity.findViewById(R.id.btn_speaker).performClick();
        assertEquals(R.drawable.speaker_off, background(activity, R.id.btn_speaker));
        // Cleared so that a null afterwards proves nothing was spoken with the speaker off.
        shadowOf(tts).clearLastSpokenText();
        measure(activity);
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void aMeasurementIsSavedToTheBabyPickedInTheUserPopup() throws Exception {
        addBaby("小明", "男", 2, 7);
        readings(2118, 2118, 2118);
        FullscreenActivity activity = launch();
        // Picking a baby before any measurement saves nothing and toasts the no-data message.
        pickFirstBaby(activity);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

        measure(activity);
        // After a measurement the same pick stores exactly one temperatures row: number 7, mode 0
        // for milk, value 40.0.
        pickFirstBaby(activity);
        assertEquals("保存成功：小明", ShadowToast.getTextOfLatestToast());
        Cursor saved = database().rawQuery("select number, mode, temperature from temperatures", null);
        assertTrue(saved.moveToNext());
        assertEquals(7, saved.getInt(0));
        assertEquals(0, saved.getInt(1));
        assertEquals(40.0, saved.getDouble(2), 1e-6);
        assertFalse(saved.moveToNext());
    }

    /**
     * Opens the user popup from btn_user, expects exactly one listed baby, and clicks row 0 with a
     * freshly built row view.
     */
    private static void pickFirstBaby(Activity activity) {
        activity.findViewById(R.id.btn_user).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list_users);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void settingsAreKeptAcrossRestartsAfterSavingToABaby() throws Exception {
        // A baby number past the number of babies.
        addBaby("乐乐", "女", 1, 11);
        readings(2118, 2118, 2118);
        ActivityController<FullscreenActivity> controller =
                Robolectric.buildActivity(FullscreenActivity.class).setup();
        answerDialog("小明");
        measure(controller.get());
        pickFirstBaby(controller.get());
        assertEquals("保存成功：乐乐", ShadowToast.getTextOfLatestToast());
        // Water mode and speaker-on are set after the save; the relaunch checks that they are kept
        // along with the name.
        controller.get().findViewById(R.id.btn_water).performClick();
        controller.get().findViewById(R.id.btn_speaker).performClick();
        controller.pause().stop().destroy();

        newProcess();
        FullscreenActivity activity = launch();
        assertEquals("小明", text(activity, R.id.account_name));
        assertEquals(2, FullscreenActivity.temp_mode);
        assertEquals(R.drawable.water_click, background(activity, R.id.btn_water));
        assertEquals(R.drawable.speaker_on, background(activity, R.id.btn_speaker));
    }

    @Test
    public void startMeasureBroadcastMeasuresOnceAndAnswers() {
        readings(2118, 2118, 2118);
        launch();
        // Two start broadcasts, yet only one TEMP_VALUE_UPDATE answer comes back, with islow 0 and
        // about 40.0 for these frames.
        context.sendBroadcast(new Intent(FullscreenActivity.USER_START_MEASURE));
        context.sendBroadcast(new Intent(FullscreenActivity.USER_START_MEASURE));
        idle();

        List<Intent> answers = new ArrayList<>();
        // Every sent broadcast is recorded, the start requests included, so only the answer action
        // is counted.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (UserActivity.TEMP_VALUE_UPDATE.equals(sent.getAction())) {
                answers.add(sent);
            }
        }
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getIntExtra("islow", -1));
        assertEquals(40.0f, answers.get(0).getFloatExtra("temperature", 0f), 0.05f);
    }

    @Test
    public void usbAttachRescansAndDetachQuitsOnceEachAfterPauses() throws Exception {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Launched with no device and taken through repeated pause, resume, stop and restart;
        // measuring then leaves the tips empty.
        shadowOf(usbManager).removeUsbDevice(thermometer);
        readings(2118, 2118, 2118);
        ActivityController<FullscreenActivity> controller =
                Robolectric.buildActivity(FullscreenActivity.class).setup();
        controller.pause().resume().pause().stop().restart().start().resume();
        FullscreenActivity activity = controller.get();
        measure(activity);
        assertEquals("", text(activity, R.id.tv_tips));

        UsbThermometer.attach(context);
        UsbThermometer.k = 610000;
        readings(2118, 2118, 2118);
        int toasts = ShadowToast.shownToastCount();
        // Attach rescans: one toast, K re-read as 6.1 from k 610000, and measuring works again.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(6.1, (double) getStatic(FullscreenActivity.class, "K"), 1e-9);
        measure(activity);
        assertTrue(text(activity, R.id.tv_tips).contains("℃"));

        toasts = ShadowToast.shownToastCount();
        // Detach gives exactly one toast despite the repeated resumes and finishes the activity.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("拔出usb", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuitsFromEveryScreen() throws Exception {
        // Each screen is opened over a running measuring screen. The first back toasts the
        // double-click message, an immediate second back finishes both screens, and newProcess
        // runs before the next screen.
        for (Class<? extends Activity> screen : Arrays.asList(FullscreenActivity.class,
                SearchActivity.class, AddUserActivity.class, UserActivity.class)) {
            Activity measuring = launch();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            activity.dispatchKeyEvent(back);
            assertEquals(context.getString(R.string.doubleclicktoquit), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            activity.dispatchKeyEvent(back);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertTrue(measuring.isFinishing());
            newProcess();
        }
    }
}
