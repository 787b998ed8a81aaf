/*
 * Shows one user's profile, taken from an intent extra, and lets the head image be replaced. The
 * user picks a gallery image (request 1) or takes a photo (request 2), then cropPhoto crops it
 * (request 3). The result is stored as PNG bytes in SQLite and as a JPEG on external storage.
 * Static parallel lists timeAll and tempAll hold readings that helpers cut to the last day, last
 * seven days or all days; createXLabel then sets chart x-axis labels and range for the static
 * showMode. A USB detach, or a second Back press within two seconds, exits the app.
 */
package com.example.irtemperature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 *类概述:摄氏度转换为华氏度;横竖屏检测及设置;检测USB状态
 */

public class UserActivity extends Activity implements OnChartValueSelectedListener,OnChartGestureListener{

    private static final String TAG = "UserActivity";

    /**
     * The views are held in static fields, so every instance shares them and each onCreate
     * overwrites them with its own layout's views.
     */
    private static YAxis leftAxis;
    private static XAxis xAxis;
    private static TextView userName, userGender, userAge ;
    private static TextView tvUserBack;
    private static RoundImageView imageUser;

    /**
     * Set by cropPhoto before it starts the crop; onActivityResult reads the cropped image back
     * from this URI on request 3, so it must be set before that result arrives.
     */
    private Uri mUritempFile;

    /**
     * Derived series of ContentValues with "temperature" and "time" keys, built from tempAll and
     * timeAll; initUserInfo clears all of them each time a user is shown.
     */
    private static ArrayList<ContentValues> temp1Day = new ArrayList<>();
    private static ArrayList<ContentValues> temp7Days = new ArrayList<>();
    private static ArrayList<ContentValues> tempAllDays = new ArrayList<>();
    private static ArrayList<Entry> tempValues = new ArrayList<>();
    /**
     * tempAll and timeAll are parallel: index i in both is one reading, and the filter helpers
     * treat the last element of timeAll as the latest time.
     */
    private static ArrayList<Float> tempAll = new ArrayList<>();
    private static ArrayList<Long> timeAll = new ArrayList<>();
    /**
     * Filled by createXLabel; in SHOW_ALL mode its size becomes the x-axis maximum and sets the
     * label count.
     */
    private static ArrayList<String> xAxisLabel = new ArrayList<>();
    /**
     * Set from the intent extra in initUserInfo; request 3 in onActivityResult reads its user
     * number to store the new head image.
     */
    private static UserBean user = null;

    private Bitmap head;
    /**
     * Folder for the saved head JPEG written by setPicToView.
     */
    private static String path = "/sdcard/myHead/";
    private static String filePath = "/sdcard/excelDirs/";

    private static SQLiteDatabase readsqliteDatabase;
    private static SQLiteDatabase writesqliteDatabase;
    /**
     * Rebuilt in each onCreate; onActivityResult opens a writable handle from it for a single
     * head-image update and closes it right after.
     */
    private static DatabaseHelper dbHelper;
    private static final String DB = "gwddatabase.db";

    private static final int SHOW_ONE_DAY = 0;
    private static final int SHOW_ONE_WEEK = 1;
    private static final int SHOW_ALL = 2;
    /**
     * Chooses the axis range in setXAxisRange and the label format in createXLabel; starts in
     * one-day mode.
     */
    private static int showMode = SHOW_ONE_DAY;

    public static final String TEMP_VALUE_UPDATE = "com.example.temp_ui.temp.value.pudate";
    public static final String TEMP_UNIT_CHANGE = "com.example.temp_ui.temp.unit.change";

    private static boolean USE_UNITF = false;
    public static int countflag = 0;
    public static boolean isBroadcast = true;

    /**
     * Sets up the window, the database helper, the profile views, the USB receiver and the two
     * click handlers. Orientation follows the system auto-rotate setting: it is sensor portrait
     * when rotation is on (value 1) and fixed portrait otherwise. The setting defaults to 0 when
     * missing, which gives fixed portrait.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().addActivity(this);
        int sensor = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);
        if (sensor == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //设置界面为全屏显示状态
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.user);

        //使用空的VmPolicy，允许使用file://形式的URI
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Opens gwddatabase.db at version 1; the helper sits in a static field so onActivityResult
        // can reach it.
        dbHelper = new DatabaseHelper(UserActivity.this, DB,
                null, 1);

        tvUserBack = findViewById(R.id.tv_user_back);
        imageUser = findViewById(R.id.imgv_user);
        userName = findViewById(R.id.tv_user_name);
        userGender = findViewById(R.id.tv_user_gender);
        userAge = findViewById(R.id.tv_user_age);
        // Must run after the findViewById calls above, since it writes the user's data into those
        // views.
        initUserInfo();

        // Listens for USB attach and detach while the activity exists; onDestroy unregisters this
        // receiver, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbStateReceiver = new USBBroadcastReceiver();
        registerReceiver(usbStateReceiver, intentFilter);

        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, asks for camera and storage access at run time. The dialog is
                // shown right away, not from the permission callback.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] mPermissionList = new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Request code 1 here goes to the permission callback, not to
                    // onActivityResult, so it does not clash with the gallery request that also
                    // uses 1.
                    requestPermissions(mPermissionList, 1);
                }
                showTypeDialog();
                Log.e(TAG, "image view clicked!");
            }
        });
        tvUserBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SearchActivity in a new task without finishing this activity.
                Intent it = new Intent();
                it.setClass(UserActivity.this, SearchActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        });
    }

    /**
     * Reads the user from the current intent and empties every reading list, so the previous
     * user's series do not carry over. With no user extra the lists are still cleared, but the
     * views keep their old text and image.
     */
    private void initUserInfo() {
        user = getIntent().getParcelableExtra(SearchActivity.USER_INFO);
        tempAll.clear();
        timeAll.clear();
        temp1Day.clear();
        temp7Days.clear();
        tempAllDays.clear();
        tempValues.clear();
        if (user != null) {
            imageUser.setImageDrawable(new BitmapDrawable(user.getHeadImage()));
            userName.setText(user.getUsername());
            userGender.setText(getString(R.string.gender) + ": " + user.getGender());
            userAge.setText(getString(R.string.age) + ": "+ user.getAge());
            // The logged length is always 0 here, because timeAll was cleared above.
            Log.e(TAG, "Show User "+user.getUsername() + "  data len:" + timeAll.size());
        }
    }

    /**
     * Builds sample readings for user number 1000. Each timestamp string is parsed by string2Date
     * and given a random temperature from 36.0 to 36.9 in steps of 0.1. Each string must match
     * yyyy/MM/dd HH:mm:ss, since the parsed Date is used directly.
     */
    private ArrayList<ContentValues> createData() {
        ArrayList<ContentValues> data = new ArrayList<>();
        String[] time = {
                "2020/03/2 00:00:00",
                "2020/03/2 12:00:00",
                "2020/03/2 23:59:59",
                "2020/03/5 00:00:01",
                "2020/03/5 12:00:00",
                "2020/03/06 23:59:59",
                "2020/03/7 00:00:00",
                "2020/03/7 12:01:03",
                "2020/03/7 23:59:59",
                "2020/03/10 00:00:00",
                "2020/03/11 12:01:03",
                "2020/03/11 12:01:03",
                "2020/03/12 23:59:59",
                "2020/03/15 00:00:01",
                "2020/03/15 12:00:00",
                "2020/03/17 00:59:59",
                "2020/03/17 05:00:00",
                "2020/03/17 6:30:00",
                "2020/03/17 7:59:59"
        };
        ArrayList<Date> dates = new ArrayList<>();
        for (String st : time) {
            dates.add(string2Date(st));
        }
        Random r = new Random();
        for (Date d : dates) {
            // nextInt(10) yields 0 to 9, so a draw of 7 gives 36 + 7/10 = 36.7.
            int res = r.nextInt(10);
            float temp = 36f + (float) res / 10;
            long timeStamp = d.getTime();
            ContentValues values = new ContentValues();
            values.put("number", 1000);
            values.put("time", timeStamp);
            values.put("temperature", temp);
            data.add(values);
        }
        Log.e(TAG, "CREATE:" + data.size());
        return data;
    }

    /**
     * Opens a file with whatever app handles the Excel MIME type. On Android N and later it builds
     * a content URI through FileProvider with a read grant; on older versions it uses a plain file
     * URI.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUri = null;
        //Add the api judgment below if using FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authority must match the provider declared in the manifest
            contentUri = FileProvider.getUriForFile(context, "com.example.irtemperaturebaby.myProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(file);
        }
        intent.setDataAndType(contentUri, "application/vnd.ms-excel");
        // Any failure to start the viewer, such as no app for this type, is printed and otherwise
        // ignored.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //点击修改头像后，选择图片或拍照的弹窗
    private void showTypeDialog() {
        // The gallery option starts request 1 and the camera option request 2; onActivityResult
        // sends both results on to cropPhoto. Each option closes the dialog after starting its
        // activity.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.head_dialog, null);
        TextView tvSelectPhoto = view.findViewById(R.id.tv_select_photo);
        TextView tvSelectCamera = view.findViewById(R.id.tv_select_camera);
        tvSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        //拍照功能实现
        tvSelectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes its full-size photo to head.jpg at the external storage root;
                // request 2 in onActivityResult reads the same path, so the two must stay in step.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Routes the three image steps by request code. Requests 1 and 2 go on to the crop only on
     * RESULT_OK: request 1 passes the picked URI and request 2 passes the camera's head.jpg file.
     * Request 3 reads the crop from mUritempFile when the result intent is not null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    cropPhoto(data.getData());
                }

                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            case 3:
                if (data != null) {
                    // try-with-resources closes the input stream even when decoding or the
                    // database update throws.
                    try (InputStream in = getContentResolver().openInputStream(mUritempFile)) {
                        head = BitmapFactory.decodeStream(in);
                        // A writable handle is opened for this one update and closed before the
                        // bitmap is saved and shown.
                        writesqliteDatabase = dbHelper.getWritableDatabase();
                        // user must be set here, since its number selects the row that receives
                        // the new image bytes.
                        int num = user.getUserNumber();
                        byte[] bimage = img2Bytes(head);
                        // The image is stored as PNG bytes from img2Bytes under the user's number.
                        dbHelper.updateBabyImage(writesqliteDatabase, num, bimage);
                        writesqliteDatabase.close();
                        // Also keeps a JPEG copy in the myHead folder and shows the new bitmap in
                        // place.
                        setPicToView(head);
                        imageUser.setImageBitmap(head);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity for a square crop (aspect 1:1) scaled to 150 by 150. The
     * output goes to small.jpg at the external storage root through EXTRA_OUTPUT, and the result
     * returns as request 3.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // Kept in a field because the crop result is read from this URI, not from the returned
        // intent.
        mUritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);
        intent.putExtra("data", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to head.jpg in the myHead folder, replacing any
     * earlier file. It does nothing when external storage is not mounted.
     */
    private void setPicToView(Bitmap mBitmap) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream b = null;
        File file = new File(path);
        // Creates the folder first, since FileOutputStream fails when the parent folder is
        // missing.
        file.mkdirs();
        String str = path + "head.jpg";
        try {
            b = new FileOutputStream(str);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (b != null) {
                try {
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //设置折线图坐标轴范围
    private void setXAxisRange(XAxis xAxis) {
        // One day spans 0 to 24 hours with 13 forced labels, one every 2 hours. One week spans 0
        // to 7 days with 8 labels, one per day boundary. All days spans 0 to the label count.
        switch (showMode) {
            case SHOW_ONE_DAY:
                xAxis.setAxisMaximum(24);
                xAxis.setAxisMinimum(0);
                xAxis.setLabelCount(13, true);
                break;
            case SHOW_ONE_WEEK:
                xAxis.setAxisMaximum(7);
                xAxis.setAxisMinimum(0);
                xAxis.setLabelCount(8, true);
                break;
            case SHOW_ALL:
            default:
                xAxis.setAxisMaximum(xAxisLabel.size());
                xAxis.setAxisMinimum(0);
                // Above 20 labels only about half are shown, so 30 labels give 30 / 2 + 1 = 16
                // positions while 10 labels give 11.
                if (xAxisLabel.size() > 20) {
                    xAxis.setLabelCount(xAxisLabel.size() / 2 + 1, true);
                } else {
                    xAxis.setLabelCount(xAxisLabel.size() + 1, true);
                }
                break;
        }
    }

    /**
     * Copies every reading on the same calendar day (year, month and day in the default time zone)
     * as the last entry of timeAll. An empty timeAll gives an empty list.
     */
    private ArrayList<ContentValues> getTheLastDay() {
        ArrayList<ContentValues> data = new ArrayList<>();
        if (!timeAll.isEmpty()) {
            int len = timeAll.size() - 1;
            long day = timeAll.get(len);
            Date lastDate = new Date(day);
            for (int i=0; i<=len; i++) {
                Date d = new Date(timeAll.get(i));
                if (isSameDay(d, lastDate)) {
                    ContentValues values = new ContentValues();
                    values.put("temperature", tempAll.get(i));
                    values.put("time", timeAll.get(i));
                    data.add(values);
                }
            }
        }
        return data;
    }

    /**
     * Keeps readings whose midnight is fewer than 7 whole days before the midnight of the last
     * reading. If the last reading is on 03/17, a reading on 03/11 (6 days) is kept and one on
     * 03/10 (7 days) is dropped.
     */
    private ArrayList<ContentValues> getTheLast7Day() {
        ArrayList<ContentValues> data = new ArrayList<>();
        if (!timeAll.isEmpty()) {
            int len = timeAll.size() - 1;
            long day = timeAll.get(len);
            Date lastDate = new Date(day);
            for (int i = 0; i <= len; i++) {
                Date d = new Date(timeAll.get(i));
                if (isLast7Days(d, lastDate)) {
                    ContentValues values = new ContentValues();
                    values.put("temperature", tempAll.get(i));
                    values.put("time", timeAll.get(i));
                    data.add(values);

                    Date de = new Date(timeAll.get(i));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(de);
                }
            }
        }
        return data;
    }

    /**
     * Copies every reading in its stored order into temperature and time pairs, with no filtering.
     */
    private ArrayList<ContentValues> getAllDays() {
        ArrayList<ContentValues> data = new ArrayList<>();
        if (!timeAll.isEmpty()) {
            int len = timeAll.size() - 1;
            long day = timeAll.get(len);
            Date lastDate = new Date(day);
            for (int i=0; i<=len; i++) {
                ContentValues values = new ContentValues();
                values.put("temperature", tempAll.get(i));
                values.put("time", timeAll.get(i));
                data.add(values);
            }
        }
        return data;
    }

    //合并相同日期的数据，并计算出相同日期的平均值
    private ArrayList<ContentValues> getTempInDay(ArrayList<ContentValues> arr) {
        // Walks the list in order and averages each run of consecutive entries that share day of
        // month and month with the run's first entry. Each run emits one entry holding the average
        // temperature and the day, 1-based month and year of that first entry; the output carries
        // no "time" key. Input should be sorted by time, because a day that appears again later
        // starts a new run.
        ArrayList<ContentValues> data = new ArrayList<>();
        if (!arr.isEmpty()) {
            int len = arr.size() - 1;
            double temp = 0;
            int count = 0;
            long day = arr.get(0).getAsLong("time");
            Date lastDate = new Date(day);
            double res = 0;
            Calendar last = Calendar.getInstance();
            last.setTime(lastDate);
            Date d = new Date();
            Calendar cur = Calendar.getInstance();
            for (int i=0; i<=len; i++) {
                d.setTime(arr.get(i).getAsLong("time"));
                cur.setTime(d);
                float value = arr.get(i).getAsFloat("temperature");
                // Only day of month and month are compared here. For example, 36.2 and 36.6 on
                // 03/02 followed by 36.5 on 03/05 give 36.4 for 2/3 and 36.5 for 5/3.
                if ((cur.get(Calendar.DAY_OF_MONTH) == last.get(Calendar.DAY_OF_MONTH)) &&
                        cur.get(Calendar.MONTH) == last.get(Calendar.MONTH)) {
                    temp += value;
                    count ++;
                } else {
                    // count is at least 1 here, because last starts at the first entry and so the
                    // first iteration always joins the run; the division never divides by zero.
                    res = temp / count;
                    ContentValues values = new ContentValues();
                    values.put("temperature", (float)res);
                    values.put("day", last.get(Calendar.DAY_OF_MONTH));
                    values.put("month", last.get(Calendar.MONTH) + 1);
                    values.put("year", last.get(Calendar.YEAR));
                    data.add(values);
                    // The entry that broke the run starts the next run as its first member, with
                    // count reset to 1.
                    d.setTime(arr.get(i).getAsLong("time"));
                    last.setTime(d);
                    temp = value;
                    count = 1;
                }
            }
            // The last run never meets a differing day inside the loop, so it is emitted here.
            res = temp / count;
            ContentValues values = new ContentValues();
            values.put("temperature", (float)res);
            values.put("day", last.get(Calendar.DAY_OF_MONTH));
            values.put("month", last.get(Calendar.MONTH) + 1);
            values.put("year", last.get(Calendar.YEAR));
            data.add(values);
        }
        return data;
    }

    /**
     * Returns false when either date is null; otherwise compares year, month and day of month in
     * the default time zone, ignoring the time of day.
     */
    public static boolean isSameDay(Date newDate, Date oldDate) {
        if (newDate == null || oldDate == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(oldDate);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(newDate);

        boolean isSameYear = cal1.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR);
        boolean isSameMonth = cal1.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH);
        boolean isSameDate = cal1.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH);

        return isSameYear && isSameMonth && isSameDate;
    }

    /**
     * Truncates both dates to local midnight and counts whole days from newDate up to oldDate,
     * returning true below 7. A newDate later than oldDate gives a negative count, which also
     * returns true. A null argument returns false.
     */
    public static boolean isLast7Days(Date newDate, Date oldDate) {
        if (newDate == null || oldDate == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);//时
        calendar.set(Calendar.MINUTE, 0);//分
        calendar.set(Calendar.SECOND, 0);//秒
        calendar.set(Calendar.MILLISECOND, 0);//毫秒

        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(oldDate);
        nowTime.set(Calendar.HOUR_OF_DAY, 0);//时
        nowTime.set(Calendar.MINUTE, 0);//分
        nowTime.set(Calendar.SECOND, 0);//秒
        nowTime.set(Calendar.MILLISECOND, 0);//毫秒

        Long time = (nowTime.getTime().getTime() -  calendar.getTime().getTime()) / (60 * 60 * 24 * 1000);

        return time < 7;
    }

    /**
     * Returns the absolute number of whole days between the local midnights of the two dates, so
     * the argument order does not matter. For 03/02 23:59:59 and 03/17 07:59:59 it returns 15.
     * Neither argument may be null.
     */
    public static long getTimeDistance(Date newDate, Date oldDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(newDate);
        c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));//时
        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));//分
        c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));//秒
        c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));//毫秒

        Calendar current = Calendar.getInstance();
        current.setTime(oldDate);
        current.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));//时
        current.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));//分
        current.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));//秒
        current.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));//毫秒


        // Integer division by 86,400,000 ms truncates any part day.
        Long time = (current.getTime().getTime() -  c.getTime().getTime()) / (60 * 60 * 24 * 1000);

        return Math.abs(time);
    }

    //根据起始日期创建x轴坐标标签
    private void createXLabel() {
        // Appends labels for the current showMode and then applies the matching axis range. If the
        // week or all-days list is empty, it returns early without changing the range.
        switch(showMode) {
            case SHOW_ONE_DAY:
                // 25 labels, 0h to 24h, one per integer on the 0 to 24 axis.
                for (int i=0; i<=24; i++)
                    xAxisLabel.add(i + "h");
                break;
            case SHOW_ONE_WEEK:
                if (temp7Days.isEmpty()) return;
                long last_time = temp7Days.get(temp7Days.size() - 1).getAsLong("time");
                Date date = new Date();
                date.setTime(last_time);
                Calendar ca = Calendar.getInstance();
                ca.setTime(date);
                int y = ca.get(Calendar.YEAR);
                int m = ca.get(Calendar.MONTH);
                int d = ca.get(Calendar.DAY_OF_MONTH);
                Log.e("UserActivity", y + "/" + m + "/" + d);
                // Builds 8 day/month labels, from 7 days before the last reading through the
                // reading's own day, each stepped back in whole 24-hour units from the last time.
                for (int i=0; i<=7; i++) {
                    // The product is int arithmetic, but 7 days is 604,800,000 ms, which stays
                    // below the int limit.
                    date.setTime(last_time - (7 - i) * (24 * 60 * 60 * 1000));
                    ca.setTime(date);
                    y = ca.get(Calendar.YEAR);
                    m = ca.get(Calendar.MONTH) + 1;
                    d = ca.get(Calendar.DAY_OF_MONTH);
                    Log.e("UserActivity", y + "/" + m + "/" + d);
                    xAxisLabel.add(d+"/"+m);
                }
                break;
            case SHOW_ALL:
                if (tempAllDays.isEmpty()) return;
                long first_time, last_time1;
                last_time1 = tempAllDays.get(tempAllDays.size() - 1).getAsLong("time");
                Date date1 = new Date(last_time1);
                first_time = tempAllDays.get(0).getAsLong("time");
                Date date2 = new Date(first_time);
                Calendar ca1 = Calendar.getInstance();
                ca1.setTime(date2);
                // One label per calendar day from the first to the last reading, so 03/02 to 03/17
                // gives 15 + 1 = 16 labels.
                long days_cnt = getTimeDistance(date2, date1);
                for (int i=0; i<=days_cnt; i++) {
                    date2.setTime(first_time);
                    ca1.setTime(date2);
                    m = ca1.get(Calendar.MONTH) + 1;
                    d = ca1.get(Calendar.DAY_OF_MONTH);
                    xAxisLabel.add(d+"/"+m);
                    Log.e("UserActivity", days_cnt + " ALL:" + m + "/" + d);
                    // The int day length widens to long when added, so the running timestamp does
                    // not overflow.
                    first_time += 24 * 60 * 60 * 1000;
                }
                break;
        }
        setXAxisRange(xAxis);
    }

    //字符串转日期
    public static Date string2Date(String date) {
        // Parses in the default locale and time zone. The ParsePosition overload returns null
        // rather than throwing when the text does not match. A new formatter per call avoids
        // sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.parse(date, new ParsePosition(0));
    }

    //日期转字符串
    public static String date2String(Date date) {
        // Same pattern as string2Date, so a formatted date parses back to the same second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Turns a timestamp into hours since local midnight for the 0 to 24 one-day axis: 06:30:00
     * gives 6 + 30/60 = 6.5, and 23:59:59 gives about 23.9997.
     */
    public static float getXFromTime(long time) {
        Date date = new Date(time);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        return ca.get(Calendar.HOUR_OF_DAY) + (float)ca.get(Calendar.MINUTE) / 60
                + (float)ca.get(Calendar.SECOND) / 3600;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap returns null instead
     * of bytes.
     */
    public static byte[] img2Bytes(Bitmap image) {
        if (image != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Returns at once when external storage is not mounted. On API 23 and later it requests
     * permissions, then creates the excelDirs folder without waiting for the answer.
     */
    private void createExcelDir() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[] {Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
            requestPermissions(mPermissionList, 1);
        }
        File file = new File(filePath);
        if (!file.isDirectory())
            file.mkdirs();
    }

    /**
     * Unregisters broadcastReceiver and then clears it. Only the "Receiver not registered"
     * IllegalArgumentException is swallowed; any other is rethrown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "ON STOP!");
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {

            } else {
                // 其他异常
                throw e;
            }
        }
        broadcastReceiver = null;
    }

    /**
     * Exits only on a second Back press within 2000 ms. The first press shows a toast and records
     * the time in FullscreenActivity.clickTimer, which is shared with that activity. Returns false
     * for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(System.currentTimeMillis() - FullscreenActivity.clickTimer > 2000) {
                Toast.makeText(this, R.string.doubleclicktoquit, Toast.LENGTH_SHORT).show();
                FullscreenActivity.clickTimer = System.currentTimeMillis();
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

    /**
     * Pairs with the registerReceiver call in onCreate for the USB receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbStateReceiver);
    }

    private static BroadcastReceiver broadcastReceiver = null;

    private USBBroadcastReceiver usbStateReceiver = null;

    /**
     * A USB detach exits the whole app through MainActivity; an attach is only logged.
     */
    public class USBBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_USB_PERMISSION =
                "com.android.example.USB_PERMISSION";

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.e("MainActivity", "USB state detached!");
                MainActivity.getInstance().exit();
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.e("MainActivity", "USB state attached!");
            }
        }
    }

    /**
     * setIntent is needed because getIntent would otherwise keep returning the first intent, and
     * initUserInfo reads the user from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initUserInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    //横竖屏切换时的处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
        } else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
        }
    }
    /**
     * The chart selection and gesture callbacks below are all empty, so chart touches trigger
     * nothing here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    //摄氏度转华氏度
    float temC2TempF(float tC) {
        // Fahrenheit is 1.8 times Celsius plus 32, so 36.5 °C gives 65.7 + 32 = 97.7 °F.
        return (float)1.8 * tC + 32;
    }
}
