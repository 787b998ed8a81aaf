package com.example.irtemperature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This activity do the following funtion:
 * 1.Add new user and set the name,sex,age,number(phone number) and head photo.
 */
public class AddUserActivity extends Activity {

    private EditText etName, etGender, etAge, etNumber;

    private ImageView imgvHead;

    private Button btnAdd;

    /**
     * Add user and item-user's data and head photo's data.
     */
    private String uName, uGender;

    /**
     * uAge and uNumber stay 0 until a save parses both fields. uNumber is the only key used to
     * detect an existing user.
     */
    private int uAge = 0, uNumber = 0;

    /**
     * Stays null until a crop result is decoded. When it is null, the saved row gets a null image
     * because img2bytes returns null.
     */
    private Bitmap head = null;//Head portrait.

    /**
     * Return button.
     */
    private TextView tvBack;

    /**
     * This is an absolute path, not one taken from Environment. setPicToView writes head.jpg here.
     */
    private static String path = "/sdcard/myHead/";
    private Uri mUritempFile;

    /**
     * createExcelDir creates this directory on every press of the add button.
     */
    private static String filePath = "/sdcard/excelDirs/";

    private DatabaseHelper dbHelper;

    private static final String DB = "gwddatabase.db";

    private SQLiteDatabase writesqliteDatabase, readsqliteDatabase;
    private final static String TAG = "AddUserActivity";

    private USBBroadcastReceiver usbStateReceiver;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * This is the method which can add this activity to the activity list in
         * MainActivity to cancel all of activity while quit the program.
         */
        MainActivity.getInstance().addActivity(this);

        ContentResolver resolver = getContentResolver();
        // A setting value of 1 means auto-rotate is on. Sensor portrait then lets the screen turn
        // upside down while staying portrait; otherwise the screen is locked to normal portrait.
        boolean autoRotation = Settings.System.getInt(
                resolver, Settings.System.ACCELEROMETER_ROTATION, 0
        ) == 1;
        if (autoRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Full screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add_user);

        // Schema version 1. Every read and write below goes to table "baby" in this file.
        dbHelper = new DatabaseHelper(this, DB, null, 1);

        /*
        While using camera to get photo,it will be error as follows:
        android.os.FileUriExposedException: file:///storage/emulated/0/head.jpg exposed beyond app through Intent.getData()
        The reason is that the target version is too high.The version>24,can't pass in the FileUri,
        but can pass in the contentProviderUri.
        So if want to pass parameter as FileUri, can cancel detecting by the following way.
         */
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        imgvHead = findViewById(R.id.imgv_add_head);
        etName = findViewById(R.id.et_name);
        etGender = findViewById(R.id.et_gender);
        etAge = findViewById(R.id.et_age);
        etNumber = findViewById(R.id.et_num);

        tvBack = findViewById(R.id.tv_adduser_back);//Return to SearchActivity.
        btnAdd = findViewById(R.id.btn_add);//Add a new user.

//      Register a broadcast to receive usb plug in state.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbStateReceiver = this.new USBBroadcastReceiver();
        registerReceiver(usbStateReceiver, intentFilter);

        imgvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request does not wait for the user's answer, so the dialog opens at once.
                // Permission request code 1 is separate from activity result code 1.
                if (Build.VERSION.SDK_INT >= 23) {
                    int REQUEST_CODE = 1;
                    String[] permissions = {Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(permissions, REQUEST_CODE);
                }
                showTypeDialog();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddUserActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before validation, so the directory is created even when the input is
                // rejected.
                createExcelDir();
                uName = etName.getText().toString();
                uGender = etGender.getText().toString();
                try {
                    //Not allow to be empty.
                    uAge = Integer.valueOf(etAge.getText().toString());
                    uNumber = Integer.valueOf(etNumber.getText().toString());
                    // Name and gender are checked only after both numbers parse, so a bad number
                    // is reported first.
                    if (uName.equals("") || uGender.equals("")) {
                        Toast.makeText(AddUserActivity.this, R.string.name_gender_not_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddUserActivity.this, R.string.age_num_not_null,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                /*
                Check the database and ensure that the added new user is not the same during
                database operation.(Unique ID: uNumber)
                 */
                readsqliteDatabase = dbHelper.getReadableDatabase();
                // An empty selection matches every row. The loop below only logs them.
                Cursor cursor = readsqliteDatabase.query("baby",
                        new String[]{"id", "name", "number"}, "", new String[]{},
                        null, null, null);

                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    Log.e(TAG, "查询到的数据是:id: " + id + " name: " + name + " number: " + number);
                }
                cursor.close();
                // A duplicate is decided by number alone, so the same name with another number is
                // added as a new user.
                if (dbHelper.isBabyExist(readsqliteDatabase, uNumber)) {
                    //Judge whether the new user already existed.
                    Toast.makeText(AddUserActivity.this, R.string.user_exist,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", uName);
                    values.put("gender", uGender);
                    values.put("age", uAge);
                    values.put("number", uNumber);
                    // Creation time in epoch milliseconds.
                    values.put("time", System.currentTimeMillis());
                    // PNG bytes of the cropped photo, or null when none was taken.
                    values.put("image", img2bytes(head));

                    writesqliteDatabase = dbHelper.getReadableDatabase();
                    try {
                        // Any exception here only shows add_failed. The flow still goes on to
                        // SearchActivity.
                        writesqliteDatabase.insert("baby", null, values);
                    } catch (Exception e) {
                        Toast.makeText(AddUserActivity.this, R.string.add_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    writesqliteDatabase.close();
                }
                //Check the database to compare the data written in the edittext with the database;
                //               取出数据库中数据判断是否正确(测试代码):
                readsqliteDatabase = dbHelper.getReadableDatabase();
                // Reads the row back by number. This also runs when the user already existed, so
                // it then logs the existing row.
                ContentValues babyInfo = dbHelper.getBabyInfo(readsqliteDatabase, uNumber);
                if (babyInfo != null) {
                    Log.e(TAG, "查询到用户：" + babyInfo.get("name") + " " + babyInfo.get
                            ("gender") + " " + babyInfo.get("age"));
                } else {
                    Log.e(TAG, "查询失败");
                }
                readsqliteDatabase.close();
                // Reached after both a new insert and a duplicate warning.
                Intent intent = new Intent();
                intent.setClass(AddUserActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * This method create a dialog to pop-up a window to enquire which mothod to get user's photo,
     * the photo is then set as the user's head photo.
     */
    private void showTypeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.head_dialog, null);
        TextView tv_select_photo = view.findViewById(R.id.tv_select_photo);
        TextView tv_select_camera = view.findViewById(R.id.tv_select_camera);

        tv_select_photo.setOnClickListener(new View.OnClickListener() { //Select photo.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // onActivityResult handles request code 1 as a picked image.
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        tv_select_camera.setOnClickListener(new View.OnClickListener() { //Take photo.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to head.jpg in the external storage root. Case 2 of
                // onActivityResult reads that same path, so the two must stay in sync.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Create excel directory and excel directory will store the uploaded excel file.
     */
    private void createExcelDir() {
        // Without mounted external storage, nothing is created and no permissions are requested.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE = 1;
            String[] permissions = {Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
            // The request is asynchronous. mkdirs below runs right away, whether or not the
            // permissions are granted.
            requestPermissions(permissions, REQUEST_CODE);
        }

        File file = new File(filePath);
        if (!file.isDirectory()) {
            // Also creates any missing parent directories.
            file.mkdirs();
        }
    }

    /*
     * Press the return button twice to exit the program.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            /**
             * Double click return button to quit the program.
             */
            if (System.currentTimeMillis() - FullscreenActivity.clickTimer > 2000) {
                Toast.makeText(this, R.string.doubleclicktoquit,
                        Toast.LENGTH_SHORT).show();//Display a short toast.
                FullscreenActivity.clickTimer = System.currentTimeMillis();
            } else {
                MainActivity.getInstance().exit();//Quit the program.
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbStateReceiver);
    }

    /**
     * This inhert to capture pictures or select pictures. It is in the onActivityResult module that
     * you can get the image data and pass the data to the cropPhoto for cropping.
     *
     * @param requestCode Marker, 1: pick pictures; 2: take photos; 3: crop pictures.
     * @param resultCode  Result of the started activity.
     * @param data        Intercept the contents of the data for processing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "RESUEST CODE: " + requestCode);
        switch (requestCode) {
            case 1: // Pick picture.
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "CAI JIAN TU PAIN");
                    // The picker returns the chosen image's URI in data, and that URI is sent to
                    // the crop.
                    cropPhoto(data.getData());// crop photo.
                }
                break;
            case 2: // Get photo.
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "CAI JIAN TU PAIN1");
                    // This is the same file the camera wrote through EXTRA_OUTPUT. The returned
                    // data is not read.
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/head.jpg");
                    Log.e(TAG, "CAI JIAN TU PAIN2:" + temp.length());
                    cropPhoto(Uri.fromFile(temp));// crop photo.
                }
                break;
            case 3: // Cut picture.
                // Crop success is judged by data being non-null, not by resultCode. The bitmap is
                // read from mUritempFile, not from data.
                if (data != null) {
                    // The decoded bitmap becomes the head that is stored with the user on the
                    // next save.
                    try (InputStream in = getContentResolver().openInputStream(mUritempFile)) {
                        head = BitmapFactory.decodeStream(in);
                        setPicToView(head);// Save the cropped photos.
                        imgvHead.setImageBitmap(head);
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
     * This mothod can crop the selected picture or got picture by this program and output
     * it from the mUritempFile.
     *
     * @param uri Uri type of image.
     */
    public void cropPhoto(Uri uri) {
        // This is an implicit intent. startActivityForResult throws ActivityNotFoundException if
        // no app handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// The length-width ratio of the cropping frame.
        intent.putExtra("aspectY", 1);
        // A 1:1 frame with 150x150 output, so head is always a 150-pixel square when the cropper
        // honours these extras.
        intent.putExtra("outputX", 150);// The size of the cut output.
        intent.putExtra("outputY", 150);
        // Set before the crop starts, because case 3 reads the result back from this URI.
        mUritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);
        intent.putExtra("data", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);// cropping photo.
    }

    /**
     * This mothod can save the the selected or got and cut picture into the path.
     * (Create a myHead folder under SDcard and store the cut image in it.)
     *
     * @param bitmap The picture to save.
     */
    private void setPicToView(Bitmap bitmap) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream stream = null;
        File file = new File(path);
        // Does nothing when the folder already exists.
        file.mkdirs();// Create folders.
        String str = path + "head.jpg";// Storage paths.
        try {
            stream = new FileOutputStream(str);
            // The file name never changes, so each crop overwrites the previous head.jpg.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // stream is still null when opening the file failed.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bitmap-Bytes.
     *
     * @param bm The bitmap to convert.
     * @return PNG bytes, or null when the bitmap is null.
     */
    public byte[] img2bytes(Bitmap bm) {
        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument is ignored.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }
        return null;
    }

    /**
     * Bytes-Bitmap.
     *
     * @param bytes The bytes to decode.
     * @return The decoded bitmap, or null when the bytes are null.
     */
    public Bitmap bytes2img(byte[] bytes) {
        if (bytes != null) {
            // decodeByteArray returns null for bytes it cannot decode.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * To receive whether the USB is plug in to decide whether should jump to the
     * FullscreenActivity.
     */
    public class USBBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_USB_PERMISSION =
                "com.android.example.USB_PERMISSION";

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each intent carries a single action, so at most one of these two branches runs.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.e("MainActivity", "USB state detached!");
                isForeground("com.example.irtemperature.FullscreenActivity");
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.e("MainActivity", "USB state attached!");
                isForeground("com.example.irtemperature.FullscreenActivity");
                Intent intent2 = new Intent();
                // FullscreenActivity starts on any USB attach, whatever the device.
                intent2.setClass(AddUserActivity.this, FullscreenActivity.class);
                startActivity(intent2);
            }
        }

        /**
         * Judge whether the activity with this class name is on top of the running task.
         *
         * @param className the activity's class name.
         * @return Whether is running.
         */
        public boolean isForeground(String className) {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String runningActivity;
            @SuppressWarnings("deprecation")
            ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);
            ComponentName componentName = info.topActivity;
            runningActivity = componentName.getClassName();
            if (runningActivity.equals(className)) {
                return true;
            }
            return false;
        }

        /**
         * Check whether the permission to access the infrared temperature sensor is granted.
         *
         * @param cx Context type.
         * @return Whether the sensor is found and the permission is granted.
         */
        public boolean usbPermission(Context cx) {
            UsbManager myManager = (UsbManager) cx.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = myManager.getDeviceList();
            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            UsbDevice myUsbDevice = null;
            while (iterator.hasNext()) {
                myUsbDevice = iterator.next();
                int mDevId = myUsbDevice.getProductId();
                int vDevId = myUsbDevice.getVendorId();
                // The first device with this product and vendor id pair decides the result. Other
                // devices are skipped.
                if (mDevId == 13364 && vDevId == 4626) {
                    if (myManager.hasPermission(myUsbDevice)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

}
