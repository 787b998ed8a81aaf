/*
 * Runs the measuring screen of a USB infrared thermometer: it finds the device by vendor and
 * product id, reads calibration values from it, sends measure commands and turns the returned ADC
 * readings into milk, tea and bath-water temperatures that are shown on screen and can be spoken.
 * Device, calibration and reading state sits in static fields shared by all handlers. A
 * measurement runs getTemperature, which fills per-mode sample arrays, trims and averages them in
 * getAverage, then hands the result to showTemperature and startAuto. The user name, login-day
 * count, unit, mode and speaker state live in a Properties file in the cache directory; init loads
 * it on create and resume, and it is written on pause and stop. An SQLite helper holds the account
 * avatar, the user list shown in the popup and saved readings.
 */
package com.example.irtemperature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.irtemperature.config.SwipeMenuConfig;
import com.example.irtemperature.helper.SwipeMenuListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * Nearly all device, calibration and reading state is static, so every instance and every callback
 * below reads and writes the same values.
 */
public class FullscreenActivity extends AppCompatActivity {
    /**
     * Only the receiver built in registerBroadcast listens for this action; it starts one
     * measurement and answers with a value-update broadcast.
     */
    public static final String USER_START_MEASURE = "com.example.temp_ui.temp.start.mearsure";
    public static final String TAG = "FullscreenActivity";

    /**
     * searchUSBDevice compares each attached device against this pair and takes the first one that
     * matches both.
     */
    private static final int VID = 0x1212;
    private static final int PID = 0x3434;

    private static final Boolean DEBUG_ENABLE = true;
    /**
     * While true, getTemperature keeps reading ADC reports until a read fails or returns another
     * report type; if false it would return after storing the first sample, without averaging,
     * display or speech.
     */
    private static final Boolean READ_MULTI_ADC_VALUE = true;
    private static final Boolean HIDE_NTC_SWITCHER = true;
    private static final double E = 0.98;      //physical emissivity of human skin
    private static final double S = 0.001225;
    private static final double O = 5.7E-12;

    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause and onStop, so
     * attach and detach events reach it only while the screen is in front.
     */
    private static USBBroadcastReceiver usbStateReceiver;
    private static HashMap<String, UsbDevice> deviceList;
    private static String infoStr = "";
    /**
     * Folder that setPicToView creates and writes the cropped avatar into as head.jpg.
     */
    private static String path = "/sdcard/myHead/";
    private static FullscreenActivity instance;
    private static final int TEMP_UNIT_C = 0;
    private static final int TEMP_UNIT_F = 1;
    /**
     * The mode decides which computed temperature showTemperature displays and which sentence
     * startAuto speaks.
     */
    private static final int MILK_TEMP_MODE = 0;
    private static final int TEA_TEMP_MODE = 1;
    private static final int WATER_TEMP_MODE = 2;
    private static final int NONE_TEMP_MODE = 3;                         //无模式
    /**
     * A null value tells registerBroadcast to build and register a new receiver; onPause and
     * onStop reset it to null.
     */
    public static BroadcastReceiver broadcastReceiver = null;
    private static BroadcastReceiver broadcastReceiveruser = null;

    /**
     * Each ADC report overwrites milk, tea, water and base temperature; getAverage then replaces
     * the first three with trimmed means, and show_temp holds the displayed value rounded to one
     * decimal.
     */
    private static float milk_temp, tea_temp, water_temp, base_temp;
    private static float show_temp;

    private static final float TEMP_HIGH_HOT_THRESHOLD = 38.6F;
    private static final float TEMP_MIDDLE_HOT_THRESHOLD = 38.0F;
    private static final float TEMP_LITTLE_HOT_THRESHOLD = 37.5F;
    private static final float TEMP_COLD_THRESHOLD = 35.5F;

    /**
     * Each report is nine bytes: byte 0 carries the command code and bytes 1 to 8 the payload
     * decoded by the readers below.
     */
    private static final int RX_BUF_LEN = 9;
    private static final int TX_BUF_LEN = 9;

    //command
    private static final int REPORT_TYPE_MEASURE = 0x00;      //检测温度单次操作
    /**
     * Every code is sent in writeBuf[0], and a reply is accepted only when readBuf[0] holds the
     * same code, which lets each reader skip a reply meant for another command.
     */
    private static final int REPORT_TYPE_GET_A_VALUE = 0x01;
    private static final int REPORT_TYPE_GET_B_VALUE = 0x02;
    private static final int REPORT_TYPE_SAVE_A_VALUE = 0x03;
    private static final int REPORT_TYPE_SAVE_B_VALUE = 0x04;
    private static final int REPORT_TYPE_T_VALUE = 0x05;
    private static final int REPORT_TYPE_NT_VALUE = 0x06;
    private static final int REPORT_TYPE_ADC_VALUES = 0x07;   //多点样本
    private static final int REPORT_TYPE_GET_TA_VALUE = 0x0b;
    private static final int REPORT_TYPE_GET_TB_VALUE = 0x0c;
    private static final int REPORT_TYPE_GET_OST_VALUE = 0x0d;
    private static final int REPORT_TYPE_GET_K_VALUE = 0x0e;
    private static final int REPORT_TYPE_SAVE_K_VALUE = 0x0f;
    private static final int REPORT_TYPE_GET_MULTI_B_VALUE = 0x10;
    private static final int REPORT_TYPE_GET_MULTI_K_VALUE = 0x11;
    private static final int REPORT_TYPE_SAVE_MULTI_B_VALUE = 0x12;
    private static final int REPORT_TYPE_SAVE_MULTI_K_VALUE = 0x13;
    private static final int REPORT_TYPE_GET_NTC_COUNT_SNUM = 0x15;
    private static final int REPORT_TYPE_GET_NTC_SNUM = 0x16;
    private static final int REPORT_TYPE_GET_IRT_COUNT_SNUM = 0x17;
    private static final int REPORT_TYPE_GET_IRT_SNUM = 0x18;
    private static final int REPORT_TYPE_SAVE_NTC_COUNT = 0x1f;
    private static final int REPORT_TYPE_SAVE_NTC_SNUM = 0x20;
    private static final int REPORT_TYPE_SAVE_IRT_COUNT = 0x21;
    private static final int REPORT_TYPE_SAVE_IRT_SNUM = 0x22;

    /**
     * swiftTemperature turns NONE_TEMP_MODE into milk.
     */
    static int temp_mode = NONE_TEMP_MODE;
    /**
     * These defaults apply until searchUSBDevice reads calibration from a connected device;
     * getAValue, getBValue, getKValue and getOSTValue overwrite A, TI, RB, TN, K and OST.
     */
    private static double A = 4.191;
    private static double B = 0.968303;
    private static double K = 7.20276e-7;
    private static double TEMPS = 0;
    private static double RB = 0.968303;
    private static double TN = 25.0;
    private static double R1 = 100.37891;
    private static double TI = 34.0;
    /**
     * Added to every IR minus REF difference in the three object-temperature formulas, so a
     * nonzero value shifts all readings.
     */
    private static int OST=0;

    private static int countMeasureTemp = 0;        //多点测量时的单点临时使用变量
    /**
     * One slot per ADC report of a measurement burst, indexed by countMeasureTemp; only the first
     * countMeasureTemp entries are read by getAverage.
     */
    private static float[] water_temp_arr = new float[9];
    private static float[] tea_temp_arr = new float[9];
    private static float[] milk_temp_arr = new float[9];
    /**
     * Both are released and rebuilt on every onResume through mediaPrepare and initTTS, so earlier
     * instances do not pile up.
     */
    private static MediaPlayer player = null;
    private static TextToSpeech textToSpeech = null;
    private static boolean speaker_enable = false;
    private static UsbManager usbManager = null;
    /**
     * Set by searchUSBDevice; a measurement is attempted only when writeEP is non-null, and readEP
     * alone gates the read side.
     */
    private static UsbDevice myDevice = null;
    private static UsbDeviceConnection myConnection = null;
    private static UsbInterface myInterface = null;
    private static UsbEndpoint readEP = null, writeEP = null;
    /**
     * Hold the last decoded ADC report; the calculation methods read ADC_REF and ADC_OFFSET from
     * here rather than from parameters.
     */
    int ADC_IRT, ADC_NTC, ADC_REF, ADC_OFFSET;

    /**
     * Set when the class loads and refreshed on each first Back press; a second press within 2000
     * ms of it exits.
     */
    public static long clickTimer = System.currentTimeMillis();  //第一次点击退出的时间

    /**
     * Lets the external measure broadcast act only once: after one handled broadcast it becomes
     * false, and nothing in this class sets it back to true.
     */
    public static boolean isSpeakFirstTime  = true;                 //APP第一次开启语音播报
    public static boolean onlyMeasureOnce = true;           //设置为单次测量

    TitlebarView titlebarView;
    TextView tvTemp, tv_tips, tv_test, loginCount;
    Button btnMilk, btnTea, btnWater;
    /**
     * True means there is no unsaved reading; getTemperature sets it false after a measurement,
     * and choosing a user in the popup saves that reading and sets it true again.
     */
    boolean isSave;

    //人物图像
    RoundImageView imageUser;
    TextView accountname;
    private TextView btnuser;
    /**
     * Keys used: username, lastloginDay, logincount, baby, UNIT, MODE and SPEAKER; loaded in init
     * and stored in onPause and onStop.
     */
    private Properties properties;   // 系统文件属性
    ImageView temperatureSwitch;
    boolean autoRotateOn ;
    Button btnMeasure, btnSpeaker, btnRecord;
    ScrollView scrollView;
    private static ArrayList<UserBean> mList  = null;
    /**
     * 温度单位开关
     */
    private Switch tempUnitSwitch;
    private int temp_uint = TEMP_UNIT_C;

    private OrientationEventListener mOrientationListener;
    /**
     * Tracks whether the frame is upright (true) or turned 180 degrees, so initPopWindow can
     * rotate the popup the same way.
     */
    private boolean mOrientationListenerPop = true;

    /**
     * Rebuilt by both initData and loadAccount; init and the popup handler rely on one of them
     * having run first.
     */
    private DatabaseHelper dbHelper;  //数据库管理工具类
    private SQLiteDatabase writesqliteDatabase; //open for write
    private SQLiteDatabase readsqliteDatabase;  //open for read
    private static final String DB = "gwddatabase.db";                  //数据库文件

    public static FullscreenActivity getInstance() {
        if (instance == null) {
            instance = new FullscreenActivity();
        }
        return instance;
    }

    /**
     * Shared by all transfers and only the first nine bytes are used; writeBuf[0] is the only byte
     * ever assigned, so bytes 1 to 8 of every command stay zero.
     */
    byte[] writeBuf = new byte[128];
    byte[] readBuf = new byte[128];
    boolean isFirstOpen = true;

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order matters: layout and views first, then receivers and USB, then the user
        // list, then init restores saved settings that swiftTemperature paints onto the mode
        // buttons.
        super.onCreate(savedInstanceState);
        FontsOverride.setDefaultFont(this, "FZCY", "fonts/FZCYJW.TTF");
        FontsOverride.setDefaultFont(this, "FZHP", "fonts/FZHPJW.TTF");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/FZKATJW.TTF");

        MainActivity.getInstance().addActivity(this); //main进入fullactivity
        //判断系统版本，版本大于等于23，获得系统的权限。
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //获取系统的相机及读写的权限。
            this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 1);
        }
        // Installing a VM policy built with no detections replaces the default one, so the file
        // Uri passed to the camera and crop intents in showTypeDialog and cropPhoto is not flagged
        // from API 24 on.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        //等待权限申请。
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        isSave = true;

        // Read once here; later system changes are not seen, and the orientation listener does
        // nothing while this is false.
        autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        startListener();
        isFirstOpen = true;                                            // fullscreenactivity打开的标志
        setContentView(R.layout.activity_fullscreen);
        // With auto-rotate on, the screen is locked to sensor portrait and the frame starts turned
        // 180 degrees; startListener then turns it upright or back as the device rotates.
        if (autoRotateOn) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            FrameLayout frameLayout = findViewById(R.id.frameLayout);
            frameLayout.setRotation(180);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        tvTemp = findViewById(R.id.tv_tempc);
        btnMilk = findViewById(R.id.btn_milk);
        btnTea = findViewById(R.id.btn_tea);
        btnSpeaker = findViewById(R.id.btn_speaker);
        btnMeasure = findViewById(R.id.btn_measure);
        btnRecord = findViewById(R.id.btn_user_measure);
        btnWater = findViewById(R.id.btn_water);

        //用户信息
        imageUser = findViewById(R.id.imgv_user);
        accountname = findViewById(R.id.account_name);
        loginCount = findViewById(R.id.account_check);
        btnuser = findViewById(R.id.btn_user);
        tv_tips = findViewById(R.id.tv_tips);
        tv_test = findViewById(R.id.tv_test);
        scrollView = findViewById(R.id.scrollView11) ;


        // Initial state before any reading: the tip view is visible with its first background and
        // the temperature view stays hidden until a measurement is taken.
        tv_test.setTextColor(Color.RED);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("");
        tv_tips.setBackground(getDrawable(R.drawable.tip0));
        tvTemp.setVisibility(View.INVISIBLE);
        btnuser.setText("");
        btnuser.setGravity(Gravity.CENTER);
        btnuser.setTextColor(Color.BLACK);
        btnuser.setVisibility(View.VISIBLE);
        tempUnitSwitch = findViewById(R.id.switch_unit);      //temperature unit C and F switch
        temperatureSwitch = findViewById(R.id.temprature);
        temperatureSwitch.setVisibility(View.INVISIBLE);

        // Only swaps the thumb image; the unit itself is set by the click listener further down,
        // which also broadcasts it.
        tempUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {  //华氏度
                    tempUnitSwitch.setThumbDrawable(getDrawable(R.drawable.unit_f));
                } else {  //摄氏度
                    tempUnitSwitch.setThumbResource(R.drawable.unit_c);
                }

            }
        });
        tempUnitSwitch.setVisibility(View.INVISIBLE);

        // usbManager must be set before searchUSBDevice, which also reads the device calibration
        // when a matching device with permission is found.
        registerBroadcast(); //register the USER_START_MEASURE
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        searchUSBDevice();
        mediaPrepare();
        initTTS();
        // initData runs before init because it creates dbHelper, which init uses when it inserts
        // the first account row.
        initData();
        init();
        usbStateReceiver = new USBBroadcastReceiver();
        // Runs after init, so buttons reflect the restored MODE; an unknown or unset mode lands in
        // the default branch, which sets it to milk.
        swiftTemperature(temp_mode);
        // This overrides the group that getNTCCountSnum just read from the device; searchUSBDevice
        // runs again in onResume and can apply the device value once more.
        NTCResistance.setNTCGroup(1);


        //获取屏幕的宽度
        int width = getWindowManager().getDefaultDisplay().getWidth();
        //获取屏幕的高度
        int height = getWindowManager().getDefaultDisplay().getHeight();

        tv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the tip clears its text, shows the second tip image and stops further
                // taps until a mode button makes it clickable again.
                tv_tips.setBackground(getDrawable(R.drawable.tips2));
                tv_tips.setText("");
                tv_tips.setClickable(false);
            }
        });

        //点击这个，更改名字。
        accountname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming through this dialog changes the name shown and stored; the login count
                // starts only if no lastloginDay exists yet.
                final EditText editText = new EditText(v.getContext());
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(v.getContext());
                inputDialog.setIcon(R.mipmap.tem8);
                inputDialog.setTitle("输入姓名").setView(editText);
                inputDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                accountname.setText(editText.getText().toString());
                                properties.setProperty("username", editText.getText().toString());
                                if (properties.getProperty("lastloginDay") == null) {   //第一次命名，开始计算登陆天数
                                    // The property is held in memory only; it reaches the config
                                    // file when onPause or onStop stores the properties.
                                    properties.setProperty("lastloginDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                    properties.setProperty("logincount", "" + 1);
                                    loginCount.setText("连续登陆" + properties.getProperty("logincount") + "天");
                                }
                            }
                        }).show();
            }
        });

        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The permission request is asynchronous, so the picker dialog below appears
                    // without waiting for the user's answer.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                showTypeDialog();                                //头像修改照相与添加
                Log.e(TAG, "image view clicked!");
            }

        });
        btnuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user list is reloaded from the database before each popup so newly added
                // entries appear in it.
                initData();                                                    //重新刷新宝宝名字
                initPopWindow();

            }
        });
        btnMeasure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing swaps in the scanning images and hides results; releasing restores
                // them. Returning false lets the click listener below still receive the tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops any reading still being spoken so the next measurement starts in
                        // silence.
                        textToSpeech.stop();
                        btnMeasure.setBackground(getDrawable(R.drawable.scanclick));
                        FrameLayout frameLayout = findViewById(R.id.frameLayout);
                        frameLayout.setBackground(getDrawable(R.drawable.background2));
                        tv_tips.setVisibility(View.INVISIBLE);
                        tvTemp.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        btnMeasure.setBackground(getDrawable(R.drawable.start));
                        frameLayout = findViewById(R.id.frameLayout);
                        frameLayout.setBackground(getDrawable(R.drawable.previewwindows4));
                        tv_tips.setBackground(getDrawable(R.drawable.clear));
                        tv_tips.setVisibility(View.VISIBLE);
                        tvTemp.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FullscreenActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setClickable(false);
                tv_tips.setBackground(getDrawable(R.drawable.clear));
                tvTemp.setVisibility(View.VISIBLE);
                // An unselected mode becomes milk before the measurement starts. This happens
                // even when the double-click guard below then drops the click.
                if (temp_mode == NONE_TEMP_MODE){
                    temp_mode = MILK_TEMP_MODE;
                    btnMilk.setBackground(getDrawable(R.drawable.milk_click));
                    btnWater.setScaleX(1);
                    btnWater.setScaleY(1);
                    btnTea.setScaleY(1);
                    btnTea.setScaleX(1);
                    btnMilk.setScaleY((float)1.5);
                    btnMilk.setScaleX((float)1.5);
                    swiftTemperature(temp_mode);
                }

                if (MutiClickUtil.isFastDoubleClick()) {
                    return;
                }
                // countMeasureTemp is reset so the new burst fills the sample arrays from index 0.
                if (null != writeEP) {
                    countMeasureTemp = 0;
                    getTemperature();

                }
            }
        });

        btnWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each mode button enlarges itself to 1.5 times, shrinks the other two, hides the
                // old reading and shows the tip again, since the value shown belonged to the
                // previous mode.
                temp_mode = WATER_TEMP_MODE;
                btnWater.setScaleX((float)1.5);
                btnWater.setScaleY((float)1.5);
                btnTea.setScaleY(1);
                btnTea.setScaleX(1);
                btnMilk.setScaleY(1);
                btnMilk.setScaleX(1);
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText("");
                tv_tips.setBackground(getDrawable(R.drawable.tips));
                tv_tips.setClickable(true);
                tvTemp.setVisibility(View.INVISIBLE);
                swiftTemperature(temp_mode);
            }
        });

        btnMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                temp_mode = MILK_TEMP_MODE;
                btnWater.setScaleX(1);
                btnWater.setScaleY(1);
                btnTea.setScaleY(1);
                btnTea.setScaleX(1);
                btnMilk.setScaleY((float)1.5);
                btnMilk.setScaleX((float)1.5);
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText("");
                tv_tips.setBackground(getDrawable(R.drawable.tips));
                tv_tips.setClickable(true);
                tvTemp.setVisibility(View.INVISIBLE);
                swiftTemperature(temp_mode);
            }
        });

        btnTea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp_mode = TEA_TEMP_MODE;
                btnWater.setScaleX(1);
                btnWater.setScaleY(1);
                btnTea.setScaleY((float)1.5);
                btnTea.setScaleX((float)1.5);
                btnMilk.setScaleY(1);
                btnMilk.setScaleX(1);
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText("");
                tv_tips.setBackground(getDrawable(R.drawable.tips));
                tv_tips.setClickable(true);
                tvTemp.setVisibility(View.INVISIBLE);
                swiftTemperature(temp_mode);
            }
        });

        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerToggle();
            }
        });

        tempUnitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch state is read after the click toggles it; the unit goes to other
                // screens by broadcast and showTemperature redraws the tips for it.
                if (tempUnitSwitch.isChecked()) {
                    temp_uint = TEMP_UNIT_F;
                } else {
                    temp_uint = TEMP_UNIT_C;
                }
                Intent intent = new Intent();
                intent.setAction(UserActivity.TEMP_UNIT_CHANGE);
                intent.putExtra("unit", temp_uint);
                sendBroadcast(intent);
                showTemperature();
            }
        });


    }  //oncreate





    private final void startListener() {
        // Created once; later calls find the listener already enabled and do nothing.
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int rotation) {

                    if (!autoRotateOn) {
                        return;
                    }
                    // Angles from 90 to 270 mean the device is upside down, so the frame is turned
                    // 180 degrees. The listener reports -1 when the device lies flat, which falls
                    // into the second branch and shows the frame upright.
                    if (rotation >= 90 && rotation <= 270) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        FrameLayout frameLayout = findViewById(R.id.frameLayout);
                        frameLayout.setRotation(180);
                        mOrientationListenerPop = false;

                    } else if (rotation < 90 || rotation > 270) {
                        FrameLayout frameLayout = findViewById(R.id.frameLayout);
                        frameLayout.setRotation(360);
                        mOrientationListenerPop = true;

                    }
                }
            };
            mOrientationListener.enable();
        }
    }



    /**
     * Loads saved settings, handles the first-run name prompt or updates the consecutive-login
     * count, loads the avatar, then restores unit, mode and speaker. Any exception stops the
     * remaining steps and is only logged.
     */
    void init() {
        properties = new Properties();
        try {
            // The file is first written in onPause or onStop: until then there is nothing to load.
            File config = new File(getCacheDir(), "config");
            if (config.exists()) {
                FileInputStream fileis = new FileInputStream(config);
                properties.load(fileis);
                fileis.close();
            }
            String username = properties.getProperty("username");
            Log.e("测试配置文件:", "" + username);
            // No stored name means first use: the dialog asks for one and, on confirm, starts the
            // login count at 1 for today.
            if (username == null) {
                final EditText inputName = new EditText(this);
                //Input name
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("第一次登陆，输入姓名").setIcon(android.R.drawable.ic_dialog_info).setView(inputName);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();                                           //取消按钮
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = inputName.getText().toString();
                        Log.e("输入姓名", "" + name);
                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                        properties.setProperty("username", name);
                        properties.setProperty("lastloginDay", sdf.format(date));
                        properties.setProperty("logincount", "" + 1);
                        accountname.setText(name);
                        loginCount.setText("连续登陆" + properties.getProperty("logincount") + "天");
                    }
                });
                //点击 确定以后存入数据
                builder.show();

                //数据库账号表中插入一条记录
                ContentValues values = new ContentValues();                     //姓名数字，时间放入数据表account
                // builder.show returns at once, so this row is written with the name currently on
                // screen, not the one later typed into the dialog.
                values.put("name", accountname.getText().toString());
                values.put("number", 1);
                values.put("time", System.currentTimeMillis()    );
                values.put("image",  img2bytes(null));

                writesqliteDatabase = dbHelper.getReadableDatabase();
                try {
                    writesqliteDatabase.insert("account", null, values);
                } catch (Exception e) {
                }
                writesqliteDatabase.close();

            } else { //输入有名字以后，根据上次登陆时间，以及刷新时间得登陆天数。
                accountname.setText(username);
                Date date = new Date();//取时间
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String s = format.format(date);
                // Both dates are parsed from the same day-only pattern, so diff is a whole number
                // of days in milliseconds, e.g. last login yesterday gives 86400000 ms, which
                // divides to 1.
                Date d1 = format.parse(properties.getProperty("lastloginDay"));//定义起始日期
                Date d2 = format.parse(s); //定义结束日期，即当天时间
                long diff = d2.getTime() - d1.getTime();//以毫秒为单位计算差值
                int days = (int) (diff / (1000 * 60 * 60 * 24));//计算天数
                // More than one day since the last login restarts the count at 1; exactly one day
                // adds 1; zero days, a second start on the same day, leaves it unchanged.
                if (days > 1) {
                    properties.setProperty("logincount", "" + 1);
                    properties.setProperty("lastloginDay", s);

                } else if (days > 0) {
                    int login = Integer.parseInt(properties.getProperty("logincount")) + 1;
                    properties.setProperty("logincount", "" + login);
                    properties.setProperty("lastloginDay", s);                      //如果正常登陆
                }
                loginCount.setText("连续登陆" + properties.getProperty("logincount") + "天");
            }

            //读取数据库账号的头像显示
            loadAccount();

            //对应增加的宝宝
            if (properties.getProperty("baby") != null) {
                // The stored value is the 1-based list position of the baby picked last.
                int baby = Integer.parseInt(properties.getProperty("baby"));
                // The stored value is used as index baby minus 1; if the list has fewer entries,
                // get throws and the outer catch skips the unit, mode and speaker restore below.
                UserBean userBean = mList.get(baby-1);
                btnuser.setText("");
            }
            // 保存在文件中，音箱是否打开，温度模式，温度单位转换C 还是F
            temp_uint = Integer.valueOf(properties.getProperty("UNIT"));
            // Until onPause or onStop first writes UNIT, MODE and SPEAKER, these lookups return
            // null; Integer.valueOf then throws and the catch skips everything after it in this
            // try block.
            temp_mode = Integer.valueOf(properties.getProperty("MODE"));
            speaker_enable = properties.getProperty("SPEAKER").equals("true");
            Log.e("Main", "unit: " + temp_uint + " mode: " + temp_mode + " speaker: " + speaker_enable + " r:" + properties.getProperty("SPEAKER"));
            // Other screens get the restored unit through the same broadcast the unit switch
            // sends.
            Intent intent = new Intent();
            intent.setAction(UserActivity.TEMP_UNIT_CHANGE);
            intent.putExtra("unit", temp_uint);
            this.sendBroadcast(intent);
            tempUnitSwitch.setChecked(temp_uint != TEMP_UNIT_C);
            // speaker_enable is cleared first so speakerToggle flips it back to true and also sets
            // the speaker-on button image.
            if (speaker_enable == true) {
                speaker_enable = false;
                speakerToggle();                 //恢复语音播报状态
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Main", "Load Error!");
        }
    }

    /**
     * PNG at quality 100 into a byte array; a null bitmap gives null, which is stored as a null
     * image column.
     */
    public byte[] img2bytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        }
        return null;
    }

    /*
        数据库读取上一次登陆者的头像。
     */
    private void loadAccount(){
        // Shows the image from the account rows returned for 1; when there are none it inserts one
        // row for the current name with number 1.
        dbHelper = new DatabaseHelper(FullscreenActivity.this, DB, null, 1);
        readsqliteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = dbHelper.queryAccount(readsqliteDatabase,1);
        Bitmap bpout = null;
        // If several rows carry an image, the last one read becomes the avatar. A row is
        // appended only when there is none yet.
        while (cursor.moveToNext()) {
            byte[] images;  // account image (head picture)

            // A row without an image leaves the current avatar as it is.
            images = cursor.getBlob(cursor.getColumnIndex("image"));
            if (images != null) {
                bpout = BitmapFactory.decodeByteArray(images, 0, images.length);
                imageUser.setImageBitmap(bpout);
            }

        }
        // getCount reports all rows the query returned, including those without an image, so any
        // existing row prevents the insert below.
        int accounts = cursor.getCount();
        cursor.close();
        readsqliteDatabase.close();
        if (accounts > 0) {
            return;
        }
        Log.e(TAG, "Init Data");                                               //写入数据库
        ContentValues values = new ContentValues();                        //通过ContentValues 对象传数据
        values.put("name", accountname.getText().toString());
        values.put("number", 1);
        // No rows were read at this point, so bpout is still null and the image column is written
        // as null.
        values.put("image", img2bytes(bpout));
        writesqliteDatabase = dbHelper.getReadableDatabase();
        try {
            writesqliteDatabase.insert("account", null, values);
        } catch (Exception e) {
            Toast.makeText(this, R.string.add_failed, Toast.LENGTH_SHORT).show();
        }
        writesqliteDatabase.close();
    }

    /**
     * Rebuilds the shared user list from queryBabys with -1, turning each row into a UserBean with
     * its creation time formatted and its stored image decoded.
     */
    private void initData() {

        Log.e(TAG, "Init Data");
        dbHelper = new DatabaseHelper(FullscreenActivity.this, DB, null, 1);
        readsqliteDatabase = dbHelper.getReadableDatabase();
        // mList is static and is cleared before refilling, so repeated calls do not duplicate
        // entries.
        if (mList == null) {                                                                    //姓名链表
            mList = new ArrayList<UserBean>();
        }
        mList.clear();
        Cursor cursor = dbHelper.queryBabys(readsqliteDatabase, -1);
        while (cursor.moveToNext()) {
            String username; //string account name
            String gender; //string gender
            int age; //interge age
            int userNumber; //interge userNumber : user Number
            long time; //long value account build time

            username = cursor.getString(cursor.getColumnIndex("name"));
            gender = cursor.getString(cursor.getColumnIndex("gender"));
            age = cursor.getInt(cursor.getColumnIndex("age"));
            userNumber = cursor.getInt(cursor.getColumnIndex("number"));
            time = cursor.getLong(cursor.getColumnIndex("time"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The stored time is epoch milliseconds, e.g. 0 becomes the start of 1970 in the
            // device time zone.
            String dataString = dateFormat.format(new Date(time));

            UserBean userBean = new UserBean(username, gender, age, userNumber, dataString);
            byte[] bytesImage;
            bytesImage = cursor.getBlob(cursor.getColumnIndex("image"));
            if (bytesImage != null) {
                Bitmap bpout = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);
                userBean.setHeadImage(bpout);
            }
            mList.add(userBean);
            Log.e(TAG, "用户:" + username + "（ 编号：" + userNumber + " ) 创建时间: " + dataString);
        }
        cursor.close();
        readsqliteDatabase.close();
    }

    @SuppressLint("NewApi")
    private void initPopWindow() {
        /**
         * 初识化popwindow
         */
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindow, null);

        //获取屏幕的宽度
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        //获取屏幕的高度
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        // The popup is half the screen width and half its height and opens below the user button.
        final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.frameLayout), width / 2, height / 2);
        //绑定布局
        popupWindow.setContentView(contentView);
        // Matches the rotation the orientation listener last gave the frame, so the list is not
        // upside down relative to the screen.
        if (!mOrientationListenerPop) {
            popupWindow.getContentView().setRotation(180);
        } else {
            popupWindow.getContentView().setRotation(360);
        }

        TextView textView = contentView.findViewById(R.id.text);
        textView.setText("选择");
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(getDrawable(R.drawable.textview_border));

        //SwipeMenuListView滑动控件，每行内容左右可滑动出现次功能选项。
        SwipeMenuListView listView = contentView.findViewById(R.id.list_users);

        //SwipeMenuListView滑动设置
        listView.setMenuCreator(SwipeMenuConfig.initCreator(contentView.getContext()));


        MyAdapter myAdapter = new MyAdapter(contentView.getContext(), mList);
        listView.setAdapter(myAdapter);
        listView.setBackground(getDrawable(R.drawable.textview_border));
        //listview的每一项的点击事件，获取点击选中的用户信息
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            int userNumber;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes mList directly because the adapter was built over that
                // same list.
                UserBean userBean = mList.get(position);

                btnuser.setText("");
                btnuser.setTextColor(Color.BLACK);

                userNumber = userBean.getUserNumber();
                // init reads this back as a 1-based list position.
                properties.setProperty("baby", "" + (position + 1));

                //关闭popwindow
                popupWindow.dismiss();
                // isSave true means no new reading since the last save, so only a message is shown
                // and no record is written.
                if (isSave)
                {
                    Toast.makeText(FullscreenActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(FullscreenActivity.this, "保存成功：" + userBean.getUsername(), Toast.LENGTH_SHORT).show();
                    isSave = true;

                    // The record links the chosen user number with the displayed temperature,
                    // current mode and time; isSave is set first, so the same reading is not
                    // stored twice.
                    long time = System.currentTimeMillis();
                    ContentValues values = new ContentValues();                                //通过ContentValues 对象传数据
                    values.put("number", userNumber);              //插入此宝宝编号

                    values.put("temperature", show_temp);          //插入此刻温度
                    values.put("mode", temp_mode);                 //温度模式
                    values.put("time", time);                       //插入创建时间
                    values.put("image", img2bytes(null));
                    writesqliteDatabase = dbHelper.getWritableDatabase();
                    dbHelper.addTempData(writesqliteDatabase, values);
                    writesqliteDatabase.close();
                }
            }
        });

        //点击内容区域关闭。
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content closes it; returning false leaves the event
                // unconsumed.
                popupWindow.dismiss();
                return false;
            }
        });
        popupWindow.setFocusable(true);//设置PopupWindow可获得焦点
        popupWindow.showAsDropDown(btnuser);

    }

    /**
     * Turns a timestamp into fractional hours of the local day, e.g. 13:30:36 gives 13 + 30/60 +
     * 36/3600 = 13.51.
     */
    public static float getXFromTime(long time) {
        Date d = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        float hour = calendar.get(Calendar.HOUR_OF_DAY);
        float minute = calendar.get(Calendar.MINUTE);
        float second = calendar.get(Calendar.SECOND);
        return hour + minute / 60 + second / 3600;
    }


    /**
     * 弹出显示拍照与相册选择的图片
     */
    private void showTypeDialog() {

        // Two choices, each launching an activity for result: gallery with request code 1 and
        // camera with request code 2, which saves its photo to head.jpg on external storage.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View root = View.inflate(this, R.layout.head_dialog, null);
        /**
         * 从相册中获取
         */
        TextView getFromPhoto = root.findViewById(R.id.tv_select_photo);
        /**
         * 从照相机中获取
         */
        TextView getFromCamera = root.findViewById(R.id.tv_select_camera);
        getFromPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        getFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_getFromcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent_getFromcamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent_getFromcamera, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(root);
        dialog.show();
    }

    private Uri mUritempFile;                          //头像图片

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 both send the picture to cropPhoto; code 3 is the crop result, whose file
        // is written to the database, saved and shown.
        switch (requestCode) {
            /**
             * 如果是直接从相册获取
             */
            case 1:
                if (resultCode == RESULT_OK) {
                    cropPhoto(data.getData());
                }
                break;

            /**
             * 如果是调用相机拍照时
             */
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera was told to write to this same path in showTypeDialog, so the
                    // picture is read back from there instead of from data.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            /**
             * 取得裁剪后的图片
             */
            case 3:
                /**
                 * 裁剪取消时返回的数据为空，需做非空判断
                 */
                if (data != null) {
                    // The crop output was written to mUritempFile, set in cropPhoto before the
                    // crop started; data serves only as a sign that cropping was not cancelled.
                    Bitmap bitmapphoto = null;
                    Properties properties = new Properties();
                    try (InputStream in = this.getContentResolver().openInputStream((mUritempFile))) {
                        bitmapphoto = BitmapFactory.decodeStream(in);
                        // The account row for 1 gets the new picture bytes, which loadAccount
                        // shows on the next start.
                        writesqliteDatabase = dbHelper.getWritableDatabase();
                        byte[] imgdata = UserActivity.img2Bytes(bitmapphoto);
                        dbHelper.updateAccountImage(writesqliteDatabase, 1, imgdata);
                        writesqliteDatabase.close();

                        // The bitmap is also written to the avatar folder and shown in both image
                        // references, which point at the same view.
                        RoundImageView iv_userIcon = findViewById(R.id.imgv_user);
                        //保存图片头像路径
                        setPicToView(bitmapphoto);
                        //此处用于显示
                        iv_userIcon.setImageBitmap(bitmapphoto);

                        imageUser.setImageBitmap(bitmapphoto);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片的实现方法
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        //调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks the system crop activity for a 1:1 selection scaled to 150 by 150, returned with
        // request code 3.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        //裁剪后的图片Uri路径
        mUritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        // The crop activity writes its output to small.jpg; onActivityResult reads it back through
        // this Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);
        intent.putExtra("data", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    public byte[] img2Bytes(Bitmap bitmap) {
        if (null != bitmap) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        }

        return null;
    }

    /**
     * 保存方法
     */
    private void setPicToView(Bitmap bitmap) {
        // Without mounted external storage nothing is written and the call returns quietly.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream b = null;
        // mkdirs creates any missing parent folders and only returns false if the folder already
        // exists, so the result is not checked.
        File file = new File(path);
        file.mkdirs();// 创建文件夹
        String fileName = path + "head.jpg";//图片名字
        try {
            b = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (b != null) {
                try {
                    //关闭流
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void swiftTemperature(int mode) {
        // Highlights the chosen mode button with its clicked image and 1.5 scale and resets the
        // other two.
        switch (mode) {
            case MILK_TEMP_MODE:
                btnWater.setBackground(getDrawable(R.drawable.water));
                btnMilk.setBackground(getDrawable(R.drawable.milk_click));
                btnTea.setBackground(getDrawable(R.drawable.tea));
                btnWater.setScaleX(1);
                btnWater.setScaleY(1);
                btnTea.setScaleY(1);
                btnTea.setScaleX(1);
                btnMilk.setScaleY((float)1.5);
                btnMilk.setScaleX((float)1.5);
                break;
            case TEA_TEMP_MODE:
                btnWater.setBackground(getDrawable(R.drawable.water));
                btnMilk.setBackground(getDrawable(R.drawable.milk));
                btnTea.setBackground(getDrawable(R.drawable.tea_click));
                btnWater.setScaleX(1);
                btnWater.setScaleY(1);
                btnTea.setScaleY((float)1.5);
                btnTea.setScaleX((float)1.5);
                btnMilk.setScaleY(1);
                btnMilk.setScaleX(1);
                break;
            case WATER_TEMP_MODE:
                btnWater.setBackground(getDrawable(R.drawable.water_click));
                btnMilk.setBackground(getDrawable(R.drawable.milk));
                btnTea.setBackground(getDrawable(R.drawable.tea));
                btnWater.setScaleX((float)1.5);
                btnWater.setScaleY((float)1.5);
                btnTea.setScaleY(1);
                btnTea.setScaleX(1);
                btnMilk.setScaleY(1);
                btnMilk.setScaleX(1);
                break;
            default:
                // Any other value, NONE_TEMP_MODE included, becomes milk, but here all three
                // buttons keep their plain images and their current scale.
                temp_mode = MILK_TEMP_MODE;
                btnWater.setBackground(getDrawable(R.drawable.water));
                btnMilk.setBackground(getDrawable(R.drawable.milk));
                btnTea.setBackground(getDrawable(R.drawable.tea));
                break;
        }
    }


    // 每种温度去掉一个最大值和一个最小值后取平均（不足三个时全部取平均）
    private void getAverage(){
        // Trimmed mean per mode over the first countMeasureTemp samples, e.g. 36.1, 36.4, 36.2,
        // 37.0, 35.9 drops 35.9 and 37.0 and averages the rest to about 36.23.
        if (countMeasureTemp > 0) {
            float max_value = milk_temp_arr[0], min_value = milk_temp_arr[0];
            int max_index = 0, min_index = 0;
            float sum = 0;
            int m = 0;
            // Strict comparisons keep the first index of equal values, so three equal samples give
            // min_index and max_index both 0 and only that one sample is dropped.
            for (int i = 0; i < countMeasureTemp; i++) {
                if (milk_temp_arr[i] < min_value) {
                    min_value = milk_temp_arr[i];
                    min_index = i;
                }
                if (milk_temp_arr[i] > max_value) {
                    max_value = milk_temp_arr[i];
                    max_index = i;
                }
            }
            for (int i = 0; i < countMeasureTemp; i++) {
                // With one or two samples nothing is dropped; with three or more, the minimum and
                // maximum positions are skipped.
                if (countMeasureTemp < 3 || (i != min_index && i != max_index)) {
                    sum += milk_temp_arr[i];
                    m++;
                }
            }
            milk_temp = sum /  m;

            max_value = water_temp_arr[0];
            min_value = water_temp_arr[0];
            max_index = 0;
            min_index = 0;
            for (int i = 0; i < countMeasureTemp; i++) {
                if (water_temp_arr[i] < min_value) {
                    min_value = water_temp_arr[i];
                    min_index = i;
                }
                if (water_temp_arr[i] > max_value) {
                    max_value = water_temp_arr[i];
                    max_index = i;
                }
            }
            sum = 0;
            m = 0;
            for (int i = 0; i < countMeasureTemp; i++) {
                if (countMeasureTemp < 3 || (i != min_index && i != max_index)) {
                    sum += water_temp_arr[i];
                    m++;
                }
            }
            water_temp = sum / m;

            max_value = tea_temp_arr[0];
            min_value = tea_temp_arr[0];
            max_index = 0;
            min_index = 0;
            for (int i = 0; i < countMeasureTemp; i++) {
                if (tea_temp_arr[i] < min_value) {
                    min_value = tea_temp_arr[i];
                    min_index = i;
                }
                if (tea_temp_arr[i] > max_value) {
                    max_value = tea_temp_arr[i];
                    max_index = i;
                }
            }
            sum = 0;
            m = 0;
            for (int i = 0; i < countMeasureTemp; i++) {
                if (countMeasureTemp < 3 || (i != min_index && i != max_index)) {
                    sum += tea_temp_arr[i];
                    m++;
                }
            }
            tea_temp = sum / m;
        }
        // Reset even when no samples arrived, so the next burst always starts at index 0.
        countMeasureTemp = 0;
    }

    @SuppressLint("NewApi")
    public void getTemperature() {
        // Sends one measure command, then reads reports until one fails or has another type; each
        // report is decoded, converted and stored as one sample before the next read.
        isFirstOpen = false;
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_MEASURE;
            // Times out after 500 ms; the return value is only logged, and the read below runs
            // whatever the write returned.
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);        //将测量命令发送给硬件。
            Log.e("getADCValue", "total write: " + res + " bytes");
        }
        Log.e("MainActivity", "start measure !");
        if (readEP != null) {
            // The first read waits up to 1200 ms for the device to measure; each later read in the
            // loop waits 300 ms.
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 1200);
            boolean vDone = false;
            while ((res > 0) && (readBuf[0] == REPORT_TYPE_ADC_VALUES)) {
                // Each 16-bit value is little-endian, e.g. readBuf[1] = 0x34 and readBuf[2] = 0x12
                // give 0x1234 = 4660.
                ADC_IRT = ((readBuf[2] & 0xff) << 8) + (readBuf[1] & 0xff);     //2,1
                ADC_NTC = ((readBuf[4] & 0xff) << 8) + (readBuf[3] & 0xff);     //4,3
                ADC_REF = ((readBuf[8] & 0xff) << 8) + (readBuf[7] & 0xff);       //8,7
                ADC_OFFSET = ((readBuf[6] & 0xff) << 8) + (readBuf[5] & 0xff);   //6,5

                // Base temperature must be computed first, because the three object formulas read
                // base_temp.
                calBaseTemperatureWithMap(ADC_NTC);

                calTeaTemperatureWithMap(ADC_IRT);

                calWaterTemperatureK(ADC_IRT);

                calMilkTemperature(ADC_IRT);  //计算牛奶温度


                String info = null;
                if (temp_mode == MILK_TEMP_MODE || temp_mode == NONE_TEMP_MODE) {
                    info = info + " | 牛奶：" + milk_temp + " | 环境：" + base_temp + " | NTC：" + ADC_NTC + " | IRT：" + ADC_IRT+" | REF："+ADC_REF +" | OFFSET："+ADC_OFFSET;
                } else if (temp_mode == WATER_TEMP_MODE) {
                    info = info + " | 洗澡水：" + water_temp + " | 环境：" + base_temp + " | NTC：" + ADC_NTC + " | IRT：" + ADC_IRT+" | REF："+ADC_REF+" | OFFSET："+ADC_OFFSET;
                } else if (temp_mode == TEA_TEMP_MODE) {
                    info = info + " | 茶水：" + tea_temp + " | 环境：" + base_temp + " | NTC：" + ADC_NTC + " | IRT：" + ADC_IRT+" | REF："+ADC_REF+ " | OFFSET："+ADC_OFFSET;
                }
                //多次测量 及时更新数据。
                milk_temp_arr[countMeasureTemp] = milk_temp;
                // All three modes are computed for every sample, so switching modes later shows an
                // average taken from the same burst.
                water_temp_arr[countMeasureTemp] = water_temp;
                tea_temp_arr[countMeasureTemp] = tea_temp;

                countMeasureTemp++;

                if (!READ_MULTI_ADC_VALUE)
                    return;

                // Successive reports are read in place of one another in readBuf; the loop ends on
                // a timeout, an error or a report of another type.
                res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 300);
                vDone = true;
            }
            // Only a burst with at least one sample updates the display and marks the reading
            // unsaved for the popup.
            if (countMeasureTemp > 0) {
                getAverage();
                isSave = false;
                showTemperature();
            }
            // vDone is set after each processed sample, so the sound and speech follow only when
            // at least one report arrived.
            if (vDone == true){
                if (player != null) {
                    player.start();
                }
                // msg carries the rounded value with one decimal and the Celsius sign; startAuto
                // builds the full sentence around it.
                startAuto(String.format(" %4.1f℃", show_temp));                       //当温度测量完成以后，进行语音播报
            }
        }

    }


    /**
     * PNG at quality 100, then Base64 with default flags, which adds line breaks;
     * convertStringToIcon reverses this.
     */
    public static String convertIconToString(Bitmap bitmap) {
        //实例化ByteArrayOutputStream获得字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //压缩图片
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //创建字节数组
        byte[] appicon = baos.toByteArray();// 转为byte数组
        //进行Base64编码并输出
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    /**
     * 将字符串转换成Bitmap类型
     */
    public static Bitmap convertStringToIcon(String str) {
        // Bad Base64 input makes decode throw and returns null; bytes that are not an image make
        // decodeByteArray return null.
        Bitmap bitmap = null;
        try {
            byte[] output = Base64.decode(str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(output, 0, output.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The previous player is released first, so only one player with the measurement sound is held
     * at a time.
     */
    void mediaPrepare() {
        if (player != null) {
            player.release();                                   //释放上一个播放器
        }
        player = MediaPlayer.create(this, R.raw.m33);
        try {
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the matching device, opens and claims interface 0, sorts its endpoints and then reads
     * NTC group, A, B, OST and K in that order, each one command and one reply.
     */
    void searchUSBDevice() {
        if (null != usbManager) {
            deviceList = usbManager.getDeviceList();
            Log.e("MainActivity", "Find " + deviceList.size() + " devices");
            for (UsbDevice tmp_device : deviceList.values()) {
                Log.e("MainActivity", "VID:" + tmp_device.getVendorId() + " PID:" + tmp_device.getProductId());
                // Only the first matching device is used; if none matches, myDevice keeps any
                // device found by an earlier call.
                if ((tmp_device.getVendorId() == VID) && (tmp_device.getProductId() == PID)) {
                    myDevice = tmp_device;
                    break;
                }
            }
            if (null != myDevice) {
                if (usbManager.hasPermission(myDevice)) {
                    Log.e("MainActivity", "hasPermission");
                    // Closing the previous connection first keeps a second open handle from being
                    // left behind when this runs again on resume or attach.
                    if (null != myConnection) {
                        myConnection.close();                   //关闭上一次打开的连接
                    }
                    myConnection = usbManager.openDevice(myDevice);
                    if (null != myConnection) {
                        Log.e("MainActivity", "connect is not null!");
                        myInterface = myDevice.getInterface(0);
                        // Passing true forces any kernel driver to let go of the interface so bulk
                        // transfers can use it.
                        boolean res = myConnection.claimInterface(myInterface, true);
                        Log.e("MainActivity", "ClaimInterface: " + res);
                        int count = myInterface.getEndpointCount();
                        Log.e("MainActivity", "Endpoint count:" + count);
                        // IN endpoints become readEP and every other endpoint writeEP; with
                        // several of one direction the last one found is kept.
                        for (int i = 0; i < count; i++) {
                            if (myInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                                readEP = myInterface.getEndpoint(i);
                            } else {
                                Log.e("MainActivity", " sdsdsdsdsds");
                                writeEP = myInterface.getEndpoint(i);
                            }
                        }
                        // Each call sends its own command code and waits for the matching reply,
                        // so they must run one after another over the shared buffers.
                        getNTCCountSnum();
                        getAValue();
                        getBValue();
                        getOSTValue();
                        getKValue();
                    } else {
                        Log.e("MainActivity", "connect is null!");
                    }
                } else {
                    Log.e("MainActivity", "noPermission");
                }
            } else {
                Log.e("MainActivity", "noPermission");
            }
        } else {
            Toast.makeText(this, "usb设备为空", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Milk uses K scaled by 0.905. T = ((IRT - REF + OST) * 1e7 / Ks + (Tbase + 273.15)^4)^(1/4) -
     * 273.15, so a zero difference returns the base temperature.
     */
    private void calMilkTemperature(int adcf) {
        double T_obj, T_base, Ks;
        T_base = base_temp;

        Ks = K * 0.905;
        double derta = (adcf - ADC_REF) + OST;
        // Example: base 25 °C gives 298.15^4 of about 7.90e9; if this term is 1e9 the sum is about
        // 8.90e9, whose fourth root is about 307.2 K, about 34.0 °C.
        double aa = derta * 1e7 / Ks;
        double a = Math.pow((T_base + 273.15f), 4);
        double b = aa + a;
        // If a large negative difference makes the sum negative, Math.pow with exponent 0.25
        // returns NaN and that NaN becomes the reading.
        double c = Math.pow(b, 0.25);
        T_obj = c - 273.15f;
        milk_temp = (float) T_obj;
    }

    /**
     * Same formula as milk but with K unscaled, so for a positive difference the bath-water value
     * sits slightly below the milk value.
     */
    private void calWaterTemperatureK(int adcf) {
        double T_obj, T_base;
        T_base = base_temp;

        double derta = (adcf - ADC_REF) + OST;
        double aa = derta * 1e7 / K;
        double a = Math.pow((T_base + 273.15f), 4);
        double b = aa + a;
        double c = Math.pow(b, 0.25);
        T_obj = c - 273.15f;
        water_temp = (float) T_obj;
    }


    /**
     * First pass divides by K times 0.92; when that exceeds 46 °C the value is recomputed with
     * 0.90, which enlarges the radiation term by about 2.2 percent.
     */
    void calTeaTemperatureWithMap(int adc) {
        double T_obj, T_base;
        T_base = base_temp;
        // TEMPS is a shared static, so after this call it holds whichever factor the last tea
        // calculation used.
        TEMPS = 0.92;
        double derta = (adc - ADC_REF) +OST;
        double aa = derta * 1e7 / (K*TEMPS);
        double a = Math.pow((T_base + 273.15f), 4);
        double b = aa + a;
        double c = Math.pow(b, 0.25);
        T_obj = c - 273.15f;
        tea_temp = (float) T_obj;
        if (tea_temp>46.0f) {
            TEMPS = 0.90;
            derta = (adc - ADC_REF) + OST;
            aa = derta * 1e7 / (K*TEMPS);
            a = Math.pow((T_base + 273.15f), 4);
            b = aa + a;
            c = Math.pow(b, 0.25);
            T_obj = c - 273.15f;
            tea_temp = (float) T_obj;
        }
    }

    void calBaseTemperatureWithMap(int adc) {
        // A zero NTC reading returns early and keeps the previous base temperature.
        if(adc == 0) return;
        int ntc_value = adc + ADC_OFFSET;
        // Example: an NTC reading plus offset of 4095 gives 1228500 / 4095 = 300, minus 150 = 150,
        // which NTCResistance.getTemperature turns into base_temp.
        double rt = 1228500/(ntc_value * 1.0F) - 150;
        double res = NTCResistance.getTemperature((float) rt);
        base_temp = (float)res;
    }

    /**
     * Reply bytes 1 to 4 hold A in thousandths and bytes 5 to 8 hold TI in tenths, both
     * little-endian.
     */
    void getAValue() {
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_GET_A_VALUE;
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + res + " bytes");
        }

        if (readEP != null) {
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if ((res > 0) && (readBuf[0] == REPORT_TYPE_GET_A_VALUE)) {
                int tmp = 0;
                // Counting down from byte 4 makes byte 4 the most significant, e.g. bytes 1 to 4
                // of 0x5F, 0x10, 0, 0 give 0x105F = 4191, so A becomes 4.191.
                for (int i = 4; i > 0; i--) {
                    tmp = (tmp << 8) + (readBuf[i] & 0xFF);
                }
                this.A = tmp / 1000.0F;

                int ti=0 ;
                for(int i = 8; i > 4; i--){
                    ti = (ti <<8)+(readBuf[i]&0xFF);
                }

                // Zero or a negative value, when byte 8 has its top bit set, keeps the previous
                // TI, e.g. 340 gives 34.0.
                if(ti>0)
                {
                    this.TI=ti / 10.0F;
                }
                Log.e(TAG, "A Value:" + A);
            }
        }
    }

    /**
     * Bytes 1 to 4 hold RB in millionths and bytes 5 to 8 TN in tenths, e.g. 968303 gives 0.968303
     * and 250 gives 25.0; a non-positive TN keeps the previous value.
     */
    void getBValue() {
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_GET_B_VALUE;
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + res + " bytes");
        }

        if (readEP != null) {
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if ((res > 0) && (readBuf[0] == REPORT_TYPE_GET_B_VALUE)) {
                int tmp = 0;
                for (int i = 4; i > 0; i--) {
                    tmp = (tmp << 8) + (readBuf[i] & 0xFF);
                }
                int tn=0;
                for(int i = 8 ; i>4 ; i--)
                {
                    tn = (readBuf[i]&0xFF)+(tn<<8);
                }
                if(tn>0)
                {
                    this.TN=tn / 10.0F;
                }
                this.RB = tmp / 1000000.0F;
                // The new RB goes to NTCResistance right away, so base temperatures computed after
                // this use it.
                NTCResistance.setResitance(this.RB);
                Log.e(TAG, "B Value:" + this.RB+" NT:"+TN);
            }
        }
    }

    /**
     * Bytes 1 to 4 hold K as an integer in hundred-thousandths, e.g. 720276 becomes 7.20276, and
     * every object-temperature formula divides by it.
     */
    void getKValue(){
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_GET_K_VALUE;
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + res + " bytes");
        }

        if (readEP != null) {
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if ((res > 0) && (readBuf[0] == REPORT_TYPE_GET_K_VALUE)) {
                int tmp=0;
                for (int i=4; i>0; i--){
                    tmp = (tmp << 8) + (readBuf[i] & 0xFF);
                }
                int kt=0;
                for (int i=8; i>4; i--){
                    kt = (kt << 8)+(readBuf[i]&0xFF);
                }

                this.K = tmp/100000.0;
                Log.e(TAG, "K Value:" + K);
            }
        }
    }



    void getTBValue(){
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_GET_TB_VALUE;
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + res + " bytes");
        }
        if (readEP != null) {
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if ((res > 0) && (readBuf[0] == REPORT_TYPE_GET_TB_VALUE)) {
                this.TN = (((readBuf[4] & 0xFF) << 24) + ((readBuf[3] & 0xFF) << 16) + ((readBuf[2] & 0xFF) << 8) + readBuf[1] & 0xFF) / 10.0F;
                Log.e(TAG, "TB Value:" + this.TN);
            }
        }
    }

    /**
     * OST is the raw four-byte value read as a signed int, e.g. bytes 1 to 4 of 0xFE, 0xFF, 0xFF,
     * 0xFF give 0xFFFFFFFE, which is -2.
     */
    void getOSTValue(){
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_GET_OST_VALUE;
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + res + " bytes");
        }

        if (readEP != null) {
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if ((res > 0) && (readBuf[0] == REPORT_TYPE_GET_OST_VALUE)) {
                int tmp=0;
                for (int i=4; i>0; i--){
                    tmp = (tmp << 8) + (readBuf[i] & 0xFF);
                }
                this.OST = tmp;
                Log.e(TAG, "OST Value:" + this.OST+" tmp:"+tmp);
            }
        }
    }

    /**
     * Bytes 5 to 8, little-endian, select the NTC group handed to NTCResistance; bytes 1 to 4 are
     * not read.
     */
    void getNTCCountSnum() {
        if (null != writeEP) {
            writeBuf[0] = REPORT_TYPE_GET_NTC_COUNT_SNUM;
            int res = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
        }
        if (readEP != null) {
            int res = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if ((res > 0) && (readBuf[0] == REPORT_TYPE_GET_NTC_COUNT_SNUM)) {
                int snum = 0;
                for (int i = 8; i > 4; i--) {
                    snum = (snum << 8) + (readBuf[i] & 0xFF);
                }
                NTCResistance.setNTCGroup(snum);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showTemperature(){
        // NONE_TEMP_MODE matches no case, so curr_temp stays 0 and the low-temperature tip
        // appears.
        float curr_temp = 0f;
        BigDecimal bd;
        switch (temp_mode) {
            case MILK_TEMP_MODE: curr_temp = milk_temp; break;
            case TEA_TEMP_MODE: curr_temp = tea_temp;  break;
            case WATER_TEMP_MODE: curr_temp = water_temp;  break;
        }

        // 四舍五入到小数点后一位
        bd = new BigDecimal(curr_temp);
        // BigDecimal takes the float's exact binary value and rounds half up, e.g. 36.25 becomes
        // 36.3.
        bd = bd.setScale(1, RoundingMode.HALF_UP);
        float newTemp = bd.floatValue();
        show_temp = newTemp;
        swiftTemperature(temp_mode);
        // Tip text is only rebuilt in Celsius; with Fahrenheit selected the tip keeps its old
        // content and only the background below changes.
        if (temp_uint == TEMP_UNIT_C) {
            float adjust_tmp;
            adjust_tmp= 0.0F;
            // Readings of 35 or more get a 0.5 degree offset for the inner range, e.g. 36.3 shows
            // 36.8 to 37.8, while 33.0 shows 33.0 to 34.0.
            if(!(show_temp <35f))
            {
                adjust_tmp = 0.5F;
            }
            if(show_temp > 55f) {
                tv_tips.setGravity(Gravity.CENTER);
                tv_tips.setTextColor(Color.CYAN);
                tv_tips.setTextSize(28.0F);
                tv_tips.setText("温度太高了！");
                tv_tips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FZKATJW.TTF"));
            }
            else if ((show_temp > 30) && (show_temp <= 55)){
                // Colored HTML with the surface value on the first line and the estimated inner
                // range on the second, drawn with the bundled font.
                String str = "<font color = '#000000'>表层温度：</font><font color = '#00BFFF'>"
                        + String.format(" %4.1f℃", newTemp)
                        + "</font><br />"
                        + "<font color = '#000000'> 里层温度：</font>"
                        + "<font color = '#00BFFF'>"
                        + String.format(" %4.1f℃", newTemp+adjust_tmp)
                        + "~"
                        + String.format(" %4.1f℃", newTemp+adjust_tmp+1)
                        + "</font>";
                tv_tips.setTextSize(25.0F);
                tv_tips.setGravity(Gravity.TOP | Gravity.LEFT);
                tv_tips.setText(Html.fromHtml(str));
                tv_tips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FZKATJW.TTF"));
            }
            else if(show_temp <= 30) {
                tv_tips.setGravity(Gravity.CENTER);
                tv_tips.setTextColor(Color.RED);
                tv_tips.setTextSize(28.0F);
                tv_tips.setText("温度过低！");
                tv_tips.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/FZKATJW.TTF"));
            }
        }


        //根据温度改变背景
        if ( show_temp > 50f) {
            // Bands from hot to cold: above 50, above 45, 40 to 45, 38 to 40, 35 to 38, 30 to 35
            // and below 30, each with its own background.
            tvTemp.setBackground(getDrawable(R.drawable.hot3));
        }else if(show_temp>45f){
            tvTemp.setBackground(getDrawable(R.drawable.hot2));
        }else if ((show_temp > 40) && (show_temp <= 45)){
            tvTemp.setBackground(getDrawable(R.drawable.hot1));
        }else if(show_temp > 38 && show_temp <=40){
            tvTemp.setBackground(getDrawable(R.drawable.suitable));
        }else if(show_temp >= 35 && show_temp <= 38)
        {
            tvTemp.setBackground(getDrawable(R.drawable.cold2));
        }else if((show_temp < 35) & (show_temp >= 30)){
            tvTemp.setBackground(getDrawable(R.drawable.cold1));
        }else if(show_temp < 30){
            tvTemp.setBackground(getDrawable(R.drawable.cold3));
        }


    }



    /**
     * Any earlier engine is shut down first; initialisation is asynchronous and its result arrives
     * in onInit.
     */
    public void initTTS(){
        if(textToSpeech != null){
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setPitch(1.0f);//方法用来控制音调
                        textToSpeech.setSpeechRate(1.0f);//用来控制语速
                        textToSpeech.setLanguage(Locale.US);//设置语言
                        textToSpeech.setLanguage(Locale.ENGLISH);
                        // Each setLanguage call replaces the previous one, so Simplified Chinese
                        // is the language that stays when the engine supports it.
                        textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                } else {
                    Toast.makeText(FullscreenActivity.this, R.string.no_supporting, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Speaks nothing while the speaker is off. Otherwise it speaks a warning outside 30 to 55 °C
     * or a sentence per mode with the surface value and the same inner range showTemperature
     * shows.
     */
    private void startAuto(String msg){
        if (speaker_enable == false){
            return;
        }
        float adjust_tmp;
        if (show_temp < 35){
            adjust_tmp = 0.0F;
        } else {
            adjust_tmp = 0.5F;
        }
        String job;
        if (show_temp > 55F){ //大于55摄氏度，特殊语音
            job = "温度超过55摄氏度，不适合现在使用，防止烫伤";
        } else if (show_temp < 30f){
            job = "温度低于30摄氏度，不适合现在使用，防止受凉";
        } else {
            switch (temp_mode){
                case MILK_TEMP_MODE:
                    job = "牛奶表面温度" + msg + "内部温度" + String.format(" %4.1f", show_temp + adjust_tmp) + "摄氏度到" + String.format(" %4.1f", show_temp + adjust_tmp + 1) + "摄氏度";
                    break;
                case TEA_TEMP_MODE:
                    job = "茶水表面温度" + msg + "内部温度" + String.format(" %4.1f", show_temp + adjust_tmp) + "摄氏度到" + String.format(" %4.1f", show_temp + adjust_tmp + 1) + "摄氏度";
                    break;
                case WATER_TEMP_MODE:
                    job = "洗澡水表面温度" + msg + "内部温度" + String.format(" %4.1f", show_temp + adjust_tmp) + "摄氏度到" + String.format(" %4.1f", show_temp + adjust_tmp + 1) + "摄氏度";
                    break;
                default:
                    job = msg;
                    break;
            }
        }
        textToSpeech.setPitch(1.0f);//方法用来控制音调
        textToSpeech.setSpeechRate(1.0f);//用来控制语速
        // QUEUE_FLUSH drops any sentence still queued, so only the latest reading is spoken.
        textToSpeech.speak(job,TextToSpeech.QUEUE_FLUSH,null);//开始朗读
    }

    private void speaker(String msg) {
        if (speaker_enable == false)
            return;

        textToSpeech.setPitch(1.0f);//方法用来控制音调
        textToSpeech.setSpeechRate(1.0f);//用来控制语速
        textToSpeech.speak(msg,TextToSpeech.QUEUE_FLUSH,null);//开始朗读
    }

    /**
     * Flips the flag and the button image together; the new state is saved as SPEAKER in onPause
     * and onStop.
     */
    private void speakerToggle(){
        if (speaker_enable == true) {
            speaker_enable = false;
            btnSpeaker.setBackgroundResource(R.drawable.speaker_off);
        } else {
            speaker_enable = true;
            btnSpeaker.setBackgroundResource(R.drawable.speaker_on);
        }
    }

    private static float temC2TempF(float celsius) {
        return celsius * 1.8f + 32f;
    }

    private void updateTempBar(){
        switch (temp_mode) {
            case MILK_TEMP_MODE: break;
            case TEA_TEMP_MODE:  break;
            case WATER_TEMP_MODE:  break;
        }
    }

    private void showInfo(String info){
        if (DEBUG_ENABLE) {
            infoStr += info + "\n";
            tv_test.setText(infoStr);
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    public static float getmilkTemperature(){
        return milk_temp;
    }

    @SuppressLint("NewApi")
    private void showDeviceState(int state) {
    }

    /**
     * Builds and registers the measure receiver only when none exists; onPause unregisters it and
     * sets the field to null so the next onResume registers a new one.
     */
    private void registerBroadcast() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.e(TAG, "Broadcast: START MEASURE");
                    switch (action) {
                        //广播： 测量温度。
                        case USER_START_MEASURE:
                            // Runs only with an open write endpoint and only for the first
                            // broadcast, since isSpeakFirstTime is set false afterwards.
                            if (null != writeEP) {
                                if(isSpeakFirstTime == false){
                                    return ;
                                }
                                countMeasureTemp = 0;
                                getTemperature();
                                Intent intent_send = new Intent();
                                intent_send.setAction(UserActivity.TEMP_VALUE_UPDATE);

                                // The low flag is decided from the water value but the value sent
                                // is the milk value; below 30 °C the string Low is sent instead of
                                // a number.
                                if(water_temp > 30f){

                                    intent_send.putExtra("islow", 0);
                                    intent_send.putExtra("temperature", milk_temp);
                                }else{
                                    intent_send.putExtra("islow", 1);
                                    intent_send.putExtra("temperature", "Low");
                                }
                                sendBroadcast(intent_send);
                                isSpeakFirstTime = false;

                            }
                            break;
                    }
                }
            };
            // Registered with only the measure action, so the switch sees no other action.
            IntentFilter filter = new IntentFilter();
            filter.addAction(USER_START_MEASURE);   //广播过滤器,过滤广播
            registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Responds to USB attach and detach while registered between onResume and onPause.
     */
    public class USBBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // 在进入测量界面以后，如果拔出usb设备，则退出程序。
                Toast.makeText(context, "拔出usb", Toast.LENGTH_SHORT).show();
                Log.e("MainActivity", "USB state detached!");
                // Removing the device while this screen is in front closes the app through
                // MainActivity.
                MainActivity.getInstance().exit();
            }

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.e("MainActivity", "USB state attached!");
                Toast.makeText(context, "is running in FullActivity", Toast.LENGTH_SHORT).show();
                // Attaching a device rescans it and reads its calibration.
                searchUSBDevice();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The first Back press, or one more than 2000 ms after the last, only shows a hint and
            // restarts the timer; a second press within that time exits.
            if ((System.currentTimeMillis() - clickTimer) > 2000) {
                Toast.makeText(FullscreenActivity.this, R.string.doubleclicktoquit, Toast.LENGTH_SHORT).show();
                clickTimer = System.currentTimeMillis();
            } else {
                MainActivity.getInstance().exit();
            }
        }
        return false;

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the measure receiver that onPause cleared, then watches for USB attach and
        // detach.
        registerBroadcast(); //register the system
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);      //插入
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);      //拔出
        this.registerReceiver(usbStateReceiver, filter);              //当usb插入或是拔出时调用。
        // Rescans USB on every resume, so a device attached or permitted while the screen was away
        // is picked up.
        searchUSBDevice();
        mediaPrepare();

        // init reloads the config written by onPause, so settings come back after each pause; it
        // also runs the login-day update again.
        init();
        initTTS();
    }

    @Override
    protected void onPause() {
        // Both receivers are unregistered together; if the first call throws, the second is
        // skipped and the catch only logs it.
        try {
            unregisterReceiver(usbStateReceiver);
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The measure receiver is unregistered above, so registerBroadcast in onResume creates
        // and registers a fresh one.
        broadcastReceiver = null;

        try {
            // Rewrites the whole config file from the in-memory properties, including name and
            // login data, with the current unit, mode and speaker state added.
            FileOutputStream os = new FileOutputStream(new File(this.getCacheDir(), "config"));
            properties.setProperty("UNIT", "" + temp_uint);
            properties.setProperty("MODE", "" + temp_mode);
            properties.setProperty("SPEAKER", "" + speaker_enable);
            properties.store(os, null);
            os.flush();
            os.close();
            Log.e("OnStop", "UNIT:" + temp_uint + " MODE:" + temp_mode + " SPEAKER:" + speaker_enable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OnStop", "save setting error");
        }

        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
        try {
            // onPause has already unregistered this receiver, so this call throws, which the catch
            // only logs; the settings are then written a second time.
            unregisterReceiver(usbStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        broadcastReceiver = null;
        Log.e("OnStop", "start save setting");
        try {
            FileOutputStream os = new FileOutputStream(new File(this.getCacheDir(), "config"));
            properties.setProperty("UNIT", "" + temp_uint);
            properties.setProperty("MODE", "" + temp_mode);
            properties.setProperty("SPEAKER", "" + speaker_enable);
            properties.store(os, null);
            os.flush();
            os.close();
            Log.e("OnStop", "UNIT:" + temp_uint + " MODE:" + temp_mode + " SPEAKER:" + speaker_enable);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OnStop", "save setting error");
        }
    }
}
