/*
 * Reads the stored people from the SQLite database and shows them as a horizontally scrolling row
 * of names. Picking a name fills a detail panel with the person's avatar, gender, age and, for
 * record categories 0, 1 and 2, a record count plus the highest and lowest stored temperatures.
 * Tapping one of the three category boxes switches between that summary and a ListView of that
 * category's records, built by initRecordList and setData. Tapping the avatar or a record opens a
 * gallery/camera dialog; the picture goes through a crop step and is saved back to the database,
 * with isFoodImage choosing between the person and the selected record. The static mList,
 * isMeasure, user and recordPos hold state that other screens and broadcasts reach, and search
 * text rebuilds the name row from a fresh query.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lifecycle order matters here: onCreate loads mList with initData before initView reads it,
 * onStart/onStop pair the list-click receiver, and onCreate/onDestroy pair the USB receiver.
 */
public class SearchActivity extends Activity {
    private static final String TAG = "SearchActivity";

    /**
     * Action string that the list-click receiver registered in registerBroadcast listens for; the
     * sender must put the row index in the "position" extra.
     */
    public static final String LISTVIEW_ITEM_CLICK =
            "com.example.temp_ui.itemclick";
    /**
     * Bundle key under which the chosen UserBean is passed as a Parcelable to UserActivity.
     */
    public static final String USER_INFO = "com.example.temp_ui.user_information";
    private FloatingActionButton reset, fab;


    private ListViewAdapter mAdapter;
    CustomHScrollView mScrollView;
    private RelativeLayout mHead;
    private ListView mListView;
    private Context mContext;
    private List<RecordBean> mDataList;
    /**
     * Number of the person last opened through a list-click broadcast; stays -1 until the first
     * such broadcast and is read through getRecordPos.
     */
    private static int recordPos = -1;
    private TextView tvBack;//返回按钮
    private TextView tvAdd;//添加按钮
    private SQLiteDatabase writesqliteDatabase;
    private SQLiteDatabase readsqliteDatabase;
    private DatabaseHelper dbHelper;
    private SearchView svSearch;//搜索框
    /**
     * Shared static list that resetMlist empties; nothing in this class adds to it.
     */
    public static ArrayList<Integer> recordClick = new ArrayList<>();
    /**
     * Parallel to mList: one entry per person, 0 when loaded and set to 1 through setIsMeasure, so
     * an index valid in mList is valid here.
     */
    public static ArrayList<Integer> isMeasure;
    /**
     * Static so its contents outlive this Activity; created once in initData and then cleared and
     * refilled in place by initData and updateUserList.
     */
    private static ArrayList<UserBean> mList = null;
    /**
     * Person whose details the panel shows; the category toggles and onActivityResult read its
     * number, so it must be set by initView or a header touch first.
     */
    private static UserBean user = null;
    /**
     * Folder for the spreadsheet; the Excel helpers append "/ueser_temperature.xls" to it.
     */
    private static String filePath = "/sdcard/excelDirs/";
    private USBBroadcastReceiver usbStateReceiver = null;
    /**
     * Static and nulled in onStop, so registerBroadcast creates and registers a fresh receiver on
     * the next onStart instead of registering twice.
     */
    private static BroadcastReceiver broadcastReceiver = null;

    LocalBroadcastManager localBroadcastManager;

    /**
     * Record row tapped in the list; request code 4 writes the cropped picture to this record's
     * id.
     */
    RecordBean selectItem;
    /**
     * Routes the next crop: false sends the result to request code 3 (avatar), true to request
     * code 4 (record picture).
     */
    boolean isFoodImage;
    TextView listItemName;
    LinearLayout recordMessage;
    LinearLayout milktotal;
    LinearLayout watertotal;
    LinearLayout teatotal;
    TextView getreport;
    TextView toshare;

    /**
     * Column width taken from the first name cell; the touch handler uses wid + 30 as the pitch of
     * one name column.
     */
    private int wid;

    /**
     * Folder where setPicToView keeps a copy of the latest cropped picture as head.jpg.
     */
    private static String path = "/sdcard/myHead/";//sd路径
    private Bitmap head;

    /**
     * Size of the watertotal box, captured when the detail panel opens; a toggle uses it to
     * restore collapsed category boxes, and until a capture both stay 0.
     */
    int viewwidth = 0;
    int viewheight = 0;
    /**
     * Category (0, 1 or 2) whose records the list shows, so request code 4 can reload the same
     * category after saving a picture.
     */
    int tempMode = 0;

    /**
     * Builds the screen, wires every click listener, loads the people and, on API 16 and up,
     * builds the name row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MainActivity.getInstance().addActivity(this);
        FontsOverride.setDefaultFont(this, "FZCY", "fonts/FZCYJW.TTF");
        FontsOverride.setDefaultFont(this, "FZHP", "fonts/FZHPJW.TTF");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/FZKATJW.TTF");
        // Follows the system auto-rotate setting: with rotation on, portrait may flip with the
        // sensor; otherwise it is locked to normal portrait.
        boolean is_sync =
                Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (is_sync) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);//随传感器切换竖屏方向
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏
        }
        // Window features must be requested before setContentView, so this and the fullscreen flag
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        setContentView(R.layout.search);

        tvBack = findViewById(R.id.tv_search_back);
        tvAdd = findViewById(R.id.tv_search_add);
        svSearch = findViewById(R.id.sv_search);
        mListView = findViewById(R.id.list_view);
        recordMessage = findViewById(R.id.recordMessage);
        milktotal = findViewById(R.id.milktotal);
        watertotal = findViewById(R.id.watertotal);
        teatotal = findViewById(R.id.teatotal);
        getreport = findViewById(R.id.getreport);
        toshare=findViewById(R.id.toshare);

        // The detail panel stays hidden until a name is chosen in the header.
        recordMessage.setVisibility(LinearLayout.INVISIBLE);

        isFoodImage=false;

        // Registers the list-click receiver now; the null check inside stops the onStart call that
        // follows from registering it again.
        registerBroadcast();
        // Listens for USB attach and detach for as long as this Activity exists; onDestroy
        // unregisters it.
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);//添加广播
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//添加广播
        usbStateReceiver = new USBBroadcastReceiver();//USB检测接收器
        registerReceiver(usbStateReceiver, usbFilter);//注册广播

        // Report button: only shows a toast for now.
        getreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(SearchActivity.this,"生成报告",Toast.LENGTH_SHORT).show();

            }
        });

        // Milk box toggle: if the other boxes are hidden, it restores them to the captured size
        // and shows the summary buttons while hiding the list; otherwise it collapses them to 0x0,
        // shows the list and loads category 0 records for the current user.
        milktotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the other boxes tells which state the panel is in, so each tap
                // flips between summary and list.
                if (teatotal.getVisibility() == LinearLayout.INVISIBLE) {
                    teatotal.setVisibility(LinearLayout.VISIBLE);
                    watertotal.setVisibility(LinearLayout.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewwidth, viewheight);
                    watertotal.setLayoutParams(layoutParams);
                    teatotal.setLayoutParams(layoutParams);
                    getreport.setVisibility(TextView.VISIBLE);
                    toshare.setVisibility(TextView.VISIBLE);
                    mListView.setVisibility(LinearLayout.INVISIBLE);
                } else {
                    watertotal.setVisibility(LinearLayout.INVISIBLE);
                    teatotal.setVisibility(LinearLayout.INVISIBLE);
                    // A 0x0 size is used besides INVISIBLE so the hidden boxes take no space and
                    // the tapped box keeps the row.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                    watertotal.setLayoutParams(layoutParams);
                    teatotal.setLayoutParams(layoutParams);
                    getreport.setVisibility(TextView.INVISIBLE);
                    toshare.setVisibility(TextView.INVISIBLE);
                    mListView.setVisibility(LinearLayout.VISIBLE);
                    // Saved before loading so a later record-picture crop reloads this same
                    // category.
                    tempMode = 0;
                    initRecordList(user.getUserNumber(), 0);
                }
            }
        });

        // Water box toggle, same as the milk one but for category 2.
        watertotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(milktotal.getVisibility() == LinearLayout.INVISIBLE) {
                    teatotal.setVisibility(LinearLayout.VISIBLE);
                    milktotal.setVisibility(LinearLayout.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewwidth,viewheight);
                    milktotal.setLayoutParams(layoutParams);
                    teatotal.setLayoutParams(layoutParams);
                    getreport.setVisibility(TextView.VISIBLE);
                    toshare.setVisibility(TextView.VISIBLE);
                    mListView.setVisibility(LinearLayout.INVISIBLE);
                }else{
                    milktotal.setVisibility(LinearLayout.INVISIBLE);
                    teatotal.setVisibility(LinearLayout.INVISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
                    milktotal.setLayoutParams(layoutParams);
                    teatotal.setLayoutParams(layoutParams);
                    getreport.setVisibility(TextView.INVISIBLE);
                    toshare.setVisibility(TextView.INVISIBLE);
                    mListView.setVisibility(LinearLayout.VISIBLE);
                    tempMode = 2;
                    initRecordList(user.getUserNumber(),2);
                }
            }
        });

        // Tea box toggle, same pattern for category 1.
        teatotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(milktotal.getVisibility() == LinearLayout.INVISIBLE) {
                    watertotal.setVisibility(LinearLayout.VISIBLE);
                    milktotal.setVisibility(LinearLayout.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewwidth,viewheight);
                    watertotal.setLayoutParams(layoutParams);
                    milktotal.setLayoutParams(layoutParams);
                    getreport.setVisibility(TextView.VISIBLE);
                    toshare.setVisibility(TextView.VISIBLE);
                    mListView.setVisibility(LinearLayout.INVISIBLE);
                }
                else{
                    watertotal.setVisibility(LinearLayout.INVISIBLE);
                    milktotal.setVisibility(LinearLayout.INVISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
                    watertotal.setLayoutParams(layoutParams);
                    milktotal.setLayoutParams(layoutParams);
                    getreport.setVisibility(TextView.INVISIBLE);
                    toshare.setVisibility(TextView.INVISIBLE);
                    mListView.setVisibility(LinearLayout.VISIBLE);
                    tempMode = 1;
                    initRecordList(user.getUserNumber(),1);
                }
            }
        });

        // Starts FullscreenActivity without finishing this one.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "back");
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, FullscreenActivity.class);
                startActivity(intent);
            }
        });

        // Opens AddUserActivity; the list here is rebuilt from the database only on the next
        // initData or search.
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "add user");
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, AddUserActivity.class);
                startActivity(intent);
            }
        });

        // Searching runs on every keystroke through onQueryTextChange; submitting only logs.
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e(TAG, "Query: " + query);
                return false;
            }

            // Re-queries people for each text change and rebuilds the name row from the result.
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e(TAG, "NewText: " + newText);
                Cursor cursor = null;
                readsqliteDatabase = dbHelper.getReadableDatabase();

                // isNumeric also accepts an empty string, so the isEmpty test sends empty text to
                // the name query; digits only, e.g. "12", go to the number query, and "Li2" goes
                // to the name query.
                if (newText.isEmpty() || !isNumeric(newText)) {
                    // String 型
                    cursor = dbHelper.fuzzyQueryWithName(readsqliteDatabase, newText);
                } else {
                    // Int型
                    try {
                        // Digit strings beyond the int range, e.g. "99999999999", throw here and
                        // fall back to the name query.
                        int number = Integer.valueOf(newText);
                        cursor = dbHelper.fuzzyQueryWithNumber(readsqliteDatabase, number);
                    } catch (NumberFormatException e) {
                        // 超出int的数字不是任何编号的一部分，按姓名查
                        cursor = dbHelper.fuzzyQueryWithName(readsqliteDatabase, newText);
                    }
                }
                // To rebuild, the first name cell is emptied and loses its listeners, the inflated
                // columns are removed, and then initView builds it again from the new mList; an
                // empty result leaves the row blank with a "no data" toast.
                if (cursor != null) {
                    updateUserList(cursor);
                    cursor.close();
                    // 重建姓名栏，只显示查询到的宝宝
                    TextView firstName = findViewById(R.id.textView_1);
                    // The first cell is part of the layout, not inflated, so it is reset in place
                    // rather than removed.
                    firstName.setText("");
                    firstName.setOnClickListener(null);
                    findViewById(R.id.head_layout).setOnTouchListener(null);
                    ((LinearLayout) findViewById(R.id.nameLinear)).removeAllViews();
                    initView();
                }
                return false;
            }
        });

        mContext = this;

        // Must run before initView, which reads mList.
        initData();

        // initView uses setBackground and getDrawable, which need newer API levels, so older
        // devices skip building the name row.
        if (Build.VERSION.SDK_INT >= 16) {
            initView();
        }

    }


    /**
     * Builds the header: the first person goes into the fixed first cell with a click listener,
     * and each further person gets an inflated column in nameLinear; a touch listener on the
     * header maps touch positions to a person.
     */
    @SuppressLint("NewApi")
    private void initView() {
        // With no people there is nothing to lay out; the header is left as it is.
        if(mList.size() <= 0){
            Toast.makeText(this,"无数据",Toast.LENGTH_SHORT).show();
            return;
        }


        int size = mList.size();

        // Views are looked up again because initView is also run after a search.
        mListView = findViewById(R.id.list_view);
        mScrollView = findViewById(R.id. h_scrollView);
        mHead = findViewById(R.id. head_layout);  //头部视图
        mHead.setBackgroundResource(R.color.white);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // Touch handler for the whole header; it works out which name column was touched from x
        // and the scroll offset and fills the detail panel for that person.
        class MyTouchLinstener implements View.OnTouchListener{

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the event on to the scroll view first so dragging still scrolls the
                // names.
                CustomHScrollView mChorizontalScrollView= mHead.findViewById(R.id.h_scrollView);
                mChorizontalScrollView.onTouchEvent(event);
                    // Shown and sized before the early returns below, so viewwidth/viewheight are
                    // captured even when no person is chosen.
                    recordMessage.setVisibility(LinearLayout.VISIBLE);

                    // 记录统计框的尺寸
                    viewwidth = watertotal.getWidth();
                    viewheight = watertotal.getHeight();


                // Touch position x, in pixels from the left edge of the header.
                float x,y;
                x = event.getX();//得到操作的位置
                // Touches in the first 200 pixels are left to the first name cell's own click
                // listener.
                if (x < 200) {
                    return false;
                }
                // With one person there are no scrolled columns, so only the first cell can
                // select.
                if(mList.size()<=1){
                    return false;
                }
                y = event.getY();
                LinearLayout nameLinear = v.findViewById(R.id.nameLinear);
                // Number of inflated name columns, used as the upper bound.
                int rowNum = nameLinear.getChildCount();//得到行数
                // Absolute scroll distance, since offsetX can be negative depending on the
                // direction.
                int offset = mChorizontalScrollView.offsetX > 0? mChorizontalScrollView.offsetX:-mChorizontalScrollView.offsetX;//当前滚动的距离
                int quotient = offset/(wid+30);//左边未显示的
                int remain = offset%(wid+30);//左边未显示的是否还有碎布
                // Example with wid 120 (pitch 150), offset 400 and x 350: quotient 2, remain 100,
                // part (350 - 150 + 100) / 150 = 2, so selected = 2 + 2 + 1 = 5.
                int part = (int) (x-(wid+30)+remain)/(wid+30);
                int selected = quotient+part+1;
                // Keeps the index at 1 or more, since index 0 is handled by the first cell; an
                // index past rowNum is set to rowNum - 1.
                if(selected<1){selected=1;}
                else if(selected>rowNum){selected=rowNum-1;}
                // Index into mList directly, because column k shows mList[k].
                user=mList.get(selected);
                LinearLayout layout = findViewById(R.id.mess_user);

                RoundImageView headimg = findViewById(R.id.imgv_user1);
                TextView nametext = findViewById(R.id.tv_user_name);
                TextView gentext = findViewById(R.id.tv_user_gender);
                TextView agetext = findViewById(R.id.tv_user_age);
                TextView nowtime = findViewById(R.id.tv_nowdate);

                // Fills the panel the same way as the first cell's click handler below.
                headimg.setImageBitmap(user.getHeadImage());
                nowtime.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
                nametext.setText(user.getUsername());
                gentext.setText("");
                // Gender is compared to the stored text for male; any other value shows the girl
                // icon.
                if(user.getGender().equals("男")) {
                    gentext.setBackground(SearchActivity.this.getDrawable(R.drawable.boy));
                }
                else {
                    gentext.setBackground(SearchActivity.this.getDrawable(R.drawable.girl));
                }

                agetext.setText(getString(R.string.age)+": "+user.getAge());
                //统计各类记录

                int milkcount;
                int teacount;
                int watercount;
                String milkhighinner;
                String milklowinner;
                String teahighinner;
                String tealowinner;
                String waterhighinner;
                String waterlowinner;
                // countData returns each category's record count and, as a side effect, sets that
                // category's high/low fields used next.
                LinearLayout record = findViewById(R.id.recordMessage);
                // Categories 0, 1 and 2 are milk, tea and bath water, matching the labels in
                // initRecordList.
                milkcount=countData(user.getUserNumber(),0);
                teacount=countData(user.getUserNumber(),1);
                watercount=countData(user.getUserNumber(),2);

                // The inner value is the stored temperature plus 1.5, formatted "%4.1f", e.g. 36.5
                // gives "38.0".
                milkhighinner = String.format("%4.1f",Float.parseFloat(milkHighOut)+1.5);
                milklowinner = String.format("%4.1f",Float.parseFloat(milkLowOut)+1.5);
                teahighinner = String.format("%4.1f",Float.parseFloat(teaHighOut)+1.5);
                tealowinner = String.format("%4.1f",Float.parseFloat(teaLowOut)+1.5);
                waterhighinner = String.format("%4.1f",Float.parseFloat(waterHighOut)+1.5);
                waterlowinner = String.format("%4.1f",Float.parseFloat(waterLowOut)+1.5);


                // With no records the fields still hold the "-1"/"999" start values, so they and
                // the derived inner values are replaced by 0.0 for display.
                if(milkcount<=0) {
                    milkHighOut = String.valueOf(0.0f);
                    milkhighinner = "0.0";
                    milkLowOut = String.valueOf(0.0f);
                    milklowinner = "0.0";
                }
                if(teacount<=0) {
                    teaHighOut = String.valueOf(0.0f);
                    teahighinner = "0.0";
                    teaLowOut = String.valueOf(0.0f);
                    tealowinner = "0.0";
                }
                if(watercount<=0) {
                    waterHighOut = String.valueOf(0.0f);
                    waterhighinner = "0.0";
                    waterLowOut = String.valueOf(0.0f);
                    waterlowinner = "0.0";
                }

                ((TextView)record.findViewById(R.id.milkcount)).setText(milkcount+"次");
                ((TextView)record.findViewById(R.id.teacount)).setText(teacount+"次");
                ((TextView)record.findViewById(R.id.watercount)).setText(watercount+"次");

                TextView milk_high_inner = record.findViewById(R.id.milk_high_inner);
                TextView milk_high_outside = record.findViewById(R.id.milk_high_outside);
                TextView milk_low_inner = record.findViewById(R.id.milk_low_inner);
                TextView milk_low_outside = record.findViewById(R.id.milk_low_outside);
                TextView water_high_inner = record.findViewById(R.id.water_high_inner);
                TextView water_high_outside = record.findViewById(R.id.water_high_outside);
                TextView water_low_inner = record.findViewById(R.id.water_low_inner);
                TextView water_low_outside = record.findViewById(R.id.water_low_outside);
                TextView tea_high_inner = record.findViewById(R.id.tea_high_inner);
                TextView tea_high_outside = record.findViewById(R.id.tea_high_outside);
                TextView tea_low_inner = record.findViewById(R.id.tea_low_inner);
                TextView tea_low_outside = record.findViewById(R.id.tea_low_outside);

                milk_high_inner.setText(milkhighinner);
                milk_high_outside.setText(milkHighOut);
                milk_low_inner.setText(milklowinner);
                milk_low_outside.setText(milkLowOut);
                tea_high_inner.setText(teahighinner);
                tea_high_outside.setText(teaHighOut);
                tea_low_inner.setText(tealowinner);
                tea_low_outside.setText(teaLowOut);
                water_high_inner.setText(waterhighinner);
                water_high_outside.setText(waterHighOut);
                water_low_inner.setText(waterlowinner);
                water_low_outside.setText(waterLowOut);

                // The summary replaces the list while a person is shown.
                layout.setVisibility(LinearLayout.VISIBLE);//进行了点击后要显示详细信息框
                record.setVisibility(LinearLayout.VISIBLE);
                mListView.setVisibility(LinearLayout.INVISIBLE);
                // Returning false leaves the event unconsumed, so the first cell's click handling
                // still runs.
                return false;
            }
        }
        // The local class is created only here, once per initView run.
        mHead.setOnTouchListener(new MyTouchLinstener());

        // The first person is the default selection until a name is touched.
        user = mList.get(0);
        findViewById(R.id.mess_user).setVisibility(LinearLayout.INVISIBLE);
        mListView.setVisibility(LinearLayout.INVISIBLE);
        TextView firstName = mHead.findViewById(R.id.textView_1);
        firstName.setText(user.getUsername());
        firstName.setBackground(getDrawable(R.drawable.textview_border));
        // Width comes from the layout parameters, not the measured size, so it is known before
        // layout has run.
        wid = firstName.getLayoutParams().width;

        // Fills the detail panel for mList[0] and, unlike the touch path, also makes the avatar
        // clickable for changing it.
        firstName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("testUser0", "展开详细信息");
                        // Re-read on click because a search may have replaced mList since the
                        // listener was set.
                        user = mList.get(0);
                        recordMessage.setVisibility(LinearLayout.VISIBLE);

                        // 记录统计框的尺寸
                        viewwidth = watertotal.getWidth();
                        viewheight = watertotal.getHeight();

                        LinearLayout layout = findViewById(R.id.mess_user);
                        RoundImageView headimg = findViewById(R.id.imgv_user1);
                        TextView nametext = findViewById(R.id.tv_user_name);
                        TextView gentext = findViewById(R.id.tv_user_gender);
                        TextView agetext = findViewById(R.id.tv_user_age);
                        TextView nowtime = findViewById(R.id.tv_nowdate);

                        // On API 23 and up, camera and storage permissions are requested, and the
                        // dialog opens right after without waiting for the answer.
                        headimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Need to check permission when Android version >= SDK23
                                if (Build.VERSION.SDK_INT >= 23) {
                                    String[] mPermissionList = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    requestPermissions(mPermissionList, 1);
                                }
                            /* 头像 */
                                showTypeDialog();
                            }
                        });
                        // Shows today's date in the panel, not a stored date.
                        nowtime.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));

                        headimg.setImageBitmap(user.getHeadImage());
                        nametext.setText(user.getUsername());
                        gentext.setText("");
                        if(user.getGender().equals("男")) {
                            gentext.setBackground(SearchActivity.this.getDrawable(R.drawable.boy));
                        }
                        else {
                            gentext.setBackground(SearchActivity.this.getDrawable(R.drawable.girl));
                        }
                        agetext.setText(getString(R.string.age)+": "+user.getAge());

                        //统计各类记录
                        int milkcount;
                        int teacount;
                        int watercount;

                        String milkhighinner;
                        String milklowinner;

                        String teahighinner;
                        String tealowinner;

                        String waterhighinner;
                        String waterlowinner;

                        LinearLayout record = findViewById(R.id.recordMessage);
                        // Same statistics pass as the touch handler: counts first, then the inner
                        // values from the high/low fields.
                        milkcount=countData(user.getUserNumber(),0);
                        teacount=countData(user.getUserNumber(),1);
                        watercount=countData(user.getUserNumber(),2);

                        // Parsed from the high/low fields that the countData call for that
                        // category just set.
                        milkhighinner = String.format("%4.1f",Float.parseFloat(milkHighOut)+1.5);
                        milklowinner = String.format("%4.1f",Float.parseFloat(milkLowOut)+1.5);
                        teahighinner = String.format("%4.1f",Float.parseFloat(teaHighOut)+1.5);
                        tealowinner = String.format("%4.1f",Float.parseFloat(teaLowOut)+1.5);
                        waterhighinner = String.format("%4.1f",Float.parseFloat(waterHighOut)+1.5);
                        waterlowinner = String.format("%4.1f",Float.parseFloat(waterLowOut)+1.5);

                        // Categories with no records show 0.0 instead of the start values.
                        if(milkcount<=0) {
                            milkHighOut = String.valueOf(0.0f);
                            milkhighinner = "0.0";
                            milkLowOut = String.valueOf(0.0f);
                            milklowinner = "0.0";
                        }
                        if(teacount<=0) {
                            teaHighOut = String.valueOf(0.0f);
                            teahighinner = "0.0";
                            teaLowOut = String.valueOf(0.0f);
                            tealowinner = "0.0";
                        }
                        if(watercount<=0) {
                            waterHighOut = String.valueOf(0.0f);
                            waterhighinner = "0.0";
                            waterLowOut = String.valueOf(0.0f);
                            waterlowinner = "0.0";
                        }

                        ((TextView)record.findViewById(R.id.milkcount)).setText(milkcount+"次");
                        ((TextView)record.findViewById(R.id.teacount)).setText(teacount+"次");
                        ((TextView)record.findViewById(R.id.watercount)).setText(watercount+"次");

                        TextView milk_high_inner = record.findViewById(R.id.milk_high_inner);
                        TextView milk_high_outside = record.findViewById(R.id.milk_high_outside);
                        TextView milk_low_inner = record.findViewById(R.id.milk_low_inner);
                        TextView milk_low_outside = record.findViewById(R.id.milk_low_outside);
                        TextView water_high_inner = record.findViewById(R.id.water_high_inner);
                        TextView water_high_outside = record.findViewById(R.id.water_high_outside);
                        TextView water_low_inner = record.findViewById(R.id.water_low_inner);
                        TextView water_low_outside = record.findViewById(R.id.water_low_outside);
                        TextView tea_high_inner = record.findViewById(R.id.tea_high_inner);
                        TextView tea_high_outside = record.findViewById(R.id.tea_high_outside);
                        TextView tea_low_inner = record.findViewById(R.id.tea_low_inner);
                        TextView tea_low_outside = record.findViewById(R.id.tea_low_outside);

                        milk_high_inner.setText(milkhighinner);
                        milk_high_outside.setText(milkHighOut);
                        milk_low_inner.setText(milklowinner);
                        milk_low_outside.setText(milkLowOut);
                        tea_high_inner.setText(teahighinner);
                        tea_high_outside.setText(teaHighOut);
                        tea_low_inner.setText(tealowinner);
                        tea_low_outside.setText(teaLowOut);
                        water_high_inner.setText(waterhighinner);
                        water_high_outside.setText(waterHighOut);
                        water_low_inner.setText(waterlowinner);
                        water_low_outside.setText(waterLowOut);

                        // Unlike the touch path, recordMessage itself is already shown at the top
                        // of this handler.
                        layout.setVisibility(LinearLayout.VISIBLE);//进行了点击后要显示详细信息框
                        mListView.setVisibility(LinearLayout.INVISIBLE);
                    }
                }
        );

        //第一个是一个假的因为要首先显示出姓名 题目不显示
        LinearLayout nameLinear = mScrollView.findViewById(R.id.nameLinear);
        // Starts at 1 because mList[0] is shown in the fixed first cell.
        for(int i=1;i<size;i++){

            UserBean user = mList.get(i);
            RelativeLayout middleView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.content, null);
            // Width wid and full height (-1 is MATCH_PARENT), so columns match the first cell and
            // the touch math.
            RelativeLayout.LayoutParams mlLayoutParams = new RelativeLayout.LayoutParams(wid, -1);
            listItemName = middleView.findViewById(R.id.text_2);
            listItemName.setText(user.getUsername());
            listItemName.setMaxLines(1);
            listItemName.setFocusable(true);
            listItemName.setClickable(true);
            listItemName.setTextColor(SearchActivity.this.getColor(R.color.foreground));
            listItemName.setLayoutParams(mlLayoutParams);
            listItemName.setGravity(Gravity.CENTER);

            nameLinear.addView(middleView);
        }
    }

    /**
     * Offers gallery (request 1) or camera (request 2); both results are passed to cropPhoto, so
     * the chosen path ends in request 3 or 4.
     */
    private void showTypeDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this).create();
        View view = View.inflate(SearchActivity.this, R.layout.head_dialog, null);
        TextView selectPhoto = view.findViewById(R.id.tv_select_photo);
        TextView selectCamera= view.findViewById(R.id.tv_select_camera);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从相册中选择头像
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                // Picks any image type from the shared media store.
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // Closes the dialog after starting the picker; the result comes back in
                // onActivityResult.
                startActivityForResult(pickIntent, 1);
                dialog.dismiss();
            }
        });
        selectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通过相机获取头像
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full picture to HEAD_IMG_NAME on external storage, which
                // request 2 reads back.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), HEAD_IMG_NAME)));
                startActivityForResult(cameraIntent, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * File name shared by the camera output and the file that request 2 reads.
     */
    private static final String HEAD_IMG_NAME = "head.jpg";

    /**
     * Handles the picture chain: 1 and 2 hand the chosen image to cropPhoto, and 3 and 4 read the
     * cropped file from mUritempFile and store it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The gallery returns the picked image's Uri in the result intent.
            case 1: // 从相册选取
                if (resultCode == RESULT_OK) {
                    // A cancelled pick gives RESULT_CANCELED and is skipped above.
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            // The camera result carries no Uri here, so the known output file is used.
            case 2: // 从照相机获取
                if (resultCode == RESULT_OK) {
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + HEAD_IMG_NAME);
                    cropPhoto(Uri.fromFile(tempFile));
                }
                break;
            // Avatar crop: the picture is saved to the person's row, the in-memory bean, the copy
            // on disk and the panel's image view.
            case 3: // 图片显示
                if (data != null) {
                    // Reads the file the crop wrote, not the intent data; the stream closes when
                    // the block ends.
                    try (InputStream in = getContentResolver().openInputStream(mUritempFile)) {
                        head = BitmapFactory.decodeStream(in);
                        writesqliteDatabase = dbHelper.getWritableDatabase();
                        int userNumber = user.getUserNumber();
                        byte[] image = UserActivity.img2Bytes(head);
                        // Stored as bytes under the current user's number, so user must still be
                        // the person whose panel is open.
                        dbHelper.updateBabyImage(writesqliteDatabase, userNumber, image);
                        writesqliteDatabase.close();
                        user.setHeadImage(head);

                        RoundImageView imgv = findViewById(R.id.imgv_user1);

                        // Also overwrites the head.jpg copy on disk.
                        setPicToView(head);

                        imgv.setImageBitmap(head);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Record-picture crop: stores the picture on the row of selectItem for the current
            // user, then reloads the list.
            case 4: //图片显示
                if (data != null) {
                    try (InputStream in = getContentResolver().openInputStream(mUritempFile)) {
                        head = BitmapFactory.decodeStream(in);
                        writesqliteDatabase = dbHelper.getWritableDatabase();
                        int userNumber = user.getUserNumber();
                        byte[] image = UserActivity.img2Bytes(head);
                        // The record id picks the single row to update.
                        dbHelper.updateTempImage(writesqliteDatabase, userNumber, image, selectItem.getRecordid());
                        writesqliteDatabase.close();
                        selectItem.setFoodImage(head);
                        // Reloads the category last shown so the new picture appears.
                        initRecordList(userNumber, tempMode);
                        Log.e("重载", "展开详细信息" + tempMode + "  " + userNumber);
                        setPicToView(head);
                        // Resetting makes the next crop go back to the avatar path.
                        isFoodImage = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

        // Called after the switch so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in cropPhoto and read in request 3 and 4, so a crop must start before its result
     * arrives.
     */
    private Uri mUritempFile;//裁剪图片存放地址
    /**
     * 裁剪图片方法实现
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // Asks a crop activity for a square 150x150 image written to a fixed file, returning under
        // request 3 or 4.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");  // 显示裁剪页面
        intent.putExtra("aspectX", 1);    // 裁剪框比例
        intent.putExtra("aspectY", 1);
        // Output size in pixels; aspectX/Y of 1 keep the crop square.
        intent.putExtra("outputX", 150);  // 输出图片大小
        intent.putExtra("outputY", 150);
        // Fixed file small.jpg on external storage, overwritten by each crop.
        mUritempFile=Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");//随便命名一个
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);  //专入目标文件
        intent.putExtra("data", Bitmap.CompressFormat.JPEG.toString());
        // The request code tells onActivityResult which save path to take.
        if(!isFoodImage) {
            startActivityForResult(intent, 3);//这个requestCode是我们设定
        }else{
            startActivityForResult(intent, 4);//这个requestCode是我们设定
        }
    }
    /*
     * 获取到头像并保存在硬盘中
     */
    private void setPicToView(Bitmap mBitmap) {
        // Without mounted external storage nothing is written and no error is shown.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // SD 卡不可用.
            return ;
        }
        FileOutputStream b = null;
        // mkdirs does nothing if the folder exists.
        File file = new File(path);
        file.mkdirs();// 创建文件夹
        String fileName = path + "head.jpg";// 图片名字
        try {
            b = new FileOutputStream(fileName);
            // JPEG at quality 100; the file is replaced each time.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The finally block flushes and closes the stream even when the write fails.
            if (b != null) {
                try {
                    // 关闭流
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //在底部显示信息
    //用同一个ListView 也就是recordMessage里面包含
    private void initRecordList(int number, int state){

        // Builds the record list for one person and category: each row becomes a RecordBean with
        // formatted time, temperature, label and optional picture, and setData shows them.
        mDataList=new ArrayList<RecordBean>();
        // A new helper replaces the shared dbHelper field on each call.
        dbHelper = new DatabaseHelper(this, DATABASE_NAME, null, 1);
        readsqliteDatabase = dbHelper.getReadableDatabase();

        if (mDataList==null){
            mDataList=new ArrayList<RecordBean>();
        }
        Cursor cursor;
        RecordBean recordBean;
        mDataList.clear();

        // getTempData takes the person's number and category code.
        cursor = dbHelper.getTempData(readsqliteDatabase, number, state);
        //遍历数据库
        while (cursor.moveToNext()) {
            // A new bean per row, so list items do not share state.
            recordBean= new RecordBean();
            String temper = cursor.getString(cursor.getColumnIndex("temperature"));
            long temperTime = cursor.getLong(cursor.getColumnIndex("time"));
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            // Rows without a picture keep the bean's default image.
            byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
            if(image!=null){
                recordBean.setFoodImage(BitmapFactory.decodeByteArray(image,0,image.length));
            }
            // The time column holds epoch milliseconds, e.g. 0 formats as 1970/01/01 in UTC.
            String datetime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(temperTime));
            String foodState = null;
            // Codes 0 and 3 both give the milk label; other codes leave the label null.
            switch (state) {
                case 0:
                    foodState = "牛奶";
                    break;
                case 1:
                    foodState = "茶水";
                    break;
                case 2:
                    foodState = "洗澡水";
                    break;
                case 3:
                    foodState = "牛奶";
                    break;
                default:
                    break;
            }

            // The temperature stays a string here; only countData parses it.
            recordBean.setMeasureTime(datetime);
            recordBean.setFoodtem(temper);
            recordBean.setFoodstate(foodState);
            recordBean.setRecordid(id);
            mDataList.add(recordBean);
        }
        // Closes the cursor and database before setData so no connection stays open.
        cursor.close();
        readsqliteDatabase.close();
        // A new adapter is set on each reload.
        setData();
    }

    //封装的数据填充
    String milkHighOut = "-1";
    String milkLowOut = "999";
    String waterHighOut = "-1";
    String waterLowOut = "999";
    String teaHighOut = "-1";
    String teaLowOut = "999";


    /**
     * Counts one person's records in a category and, as a side effect, stores that category's
     * highest and lowest temperature as strings in the milk, tea or water High/Low fields (codes 0
     * and 3 share the milk fields); the fields start at "-1" and "999" as values any real reading
     * replaces.
     */
    private int countData(int number, int state){
        String temper;
        long temptime;
        int id;
        byte[] image;
        List<RecordBean> datalist=new ArrayList<>();
        RecordBean recordBean;

        // Resets only the chosen category, so the others keep results from earlier calls.
        switch (state){
            case 0:{ milkHighOut = "-1"; milkLowOut = "999"; break;}
            case 1:{ teaHighOut = "-1"; teaLowOut = "999"; break;}
            case 2:{ waterHighOut = "-1"; waterLowOut = "999"; break;}
            case 3:{ milkHighOut = "-1"; milkLowOut = "999"; break;}
        }

        // Replaces dbHelper like initRecordList does and closes the database before returning.
        dbHelper = new DatabaseHelper(this, DATABASE_NAME, null, 1);
        readsqliteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor;
        datalist.clear();
        // Each temperature must parse as a float, or the NumberFormatException reaches the caller.
        cursor = dbHelper.getTempData(readsqliteDatabase, number, state);
        // 来，我们就算一下各个的最高和最低
        while (cursor.moveToNext()) {
            // Beans are built and kept only so their count can be returned.
            recordBean= new RecordBean();
            temper = cursor.getString(cursor.getColumnIndex("temperature"));
            temptime = cursor.getLong(cursor.getColumnIndex("time"));
            id = cursor.getInt(cursor.getColumnIndex("id"));
            image = cursor.getBlob(cursor.getColumnIndex("image"));
            if(image!=null){
                recordBean.setFoodImage(BitmapFactory.decodeByteArray(image,0,image.length));
            }
            String datetime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(temptime));
            String foodState = null;
            switch (state) {
                case 0:
                case 3: {

                    foodState = "牛奶";
                    // Example: rows "36.5" then "38.2" give high "36.5" then "38.2" and low
                    // "36.5", which the second row leaves unchanged.
                    float originmilk = Float.parseFloat(milkHighOut);
                    float trial = Float.parseFloat(temper);
                    float originmlow = Float.parseFloat(milkLowOut);
                    // Strict comparisons keep the first of equal values; a single row sets both
                    // high and low.
                    if (trial > originmilk) {
                        milkHighOut = String.valueOf(trial);
                    }
                    if (trial < originmlow) {
                        milkLowOut = String.valueOf(trial);
                    }
                    break;
                }
                case 1: {
                    foodState = "茶水";
                    float origintea = Float.parseFloat(teaHighOut);
                    float trial = Float.parseFloat(temper);
                    float originteal = Float.parseFloat(teaLowOut);
                    if (trial > origintea) {
                        teaHighOut = String.valueOf(trial);
                    }
                    if (trial < originteal) {
                        teaLowOut = String.valueOf(trial);
                    }
                    break;

                }

                case 2: {
                    foodState = "洗澡水";
                    float originwater = Float.parseFloat(waterHighOut);
                    float trial = Float.parseFloat(temper);
                    float originwaterl = Float.parseFloat(waterLowOut);
                    if (trial > originwater) {
                        waterHighOut = String.valueOf(trial);
                    }
                    if (trial < originwaterl) {
                        waterLowOut = String.valueOf(trial);
                    }
                    break;
                }
                default:
                    break;
            }
            recordBean.setMeasureTime(datetime);
            recordBean.setFoodtem(temper);
            recordBean.setFoodstate(foodState);
            recordBean.setRecordid(id);
            datalist.add(recordBean);
        }
        cursor.close();
        readsqliteDatabase.close();
        // The count of rows read, which is 0 for a person with no records in this category.
        return datalist.size();
    }

    /**
     * 将数据填充到列表对应姓名
     */
    private void setData() {
        // The adapter gets the freshly built list; the third argument is null.
        mAdapter = new ListViewAdapter(this, mDataList,null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    /**
     * ListView的点击监听事件
     */
    class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * A tap on a record starts the record-picture flow for that row.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept in a field because the crop result arrives later in onActivityResult.
            selectItem = (RecordBean) parent.getItemAtPosition(position);
            // Set before the dialog so cropPhoto uses request 4.
            isFoodImage = true;
            showTypeDialog();
        }
    }

    /**
     * Creates the spreadsheet folder when external storage is mounted, asking for permissions on
     * API 23 and up first.
     */
    private void createExcelDir() {
        //首先判断是否有sd卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Need to check permission when Android version >= SDK23
        if (Build.VERSION.SDK_INT >= 23) {
            // The request only prompts the user; creating the folder does not wait for the answer.
            String[] mPermissionList = new String[] {Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
            requestPermissions(mPermissionList, 1);
        }
        //创建文件夹
        File file = new File(filePath);
        // mkdirs also creates missing parent folders.
        if(!file.isDirectory()) file.mkdirs();
    }

    /**
     * Database file opened by every DatabaseHelper in this class, at version 1.
     */
    private static final String DATABASE_NAME = "gwddatabase.db";

    /**
     * Loads every person into the static mList, with a 0 in isMeasure for each, and closes the
     * database.
     */
    private void initData() {
        Log.e(TAG, "Init Data");
        UserBean user;
        dbHelper = new DatabaseHelper(this, DATABASE_NAME, null, 1);
        readsqliteDatabase = dbHelper.getReadableDatabase();
        // The lists are created once and then refilled, so other classes holding them see the new
        // contents.
        if (mList == null) {
            mList = new ArrayList<>();
            isMeasure = new ArrayList<>();
        }
        mList.clear();
        isMeasure.clear();
        Cursor cursor;
        // -1 is passed as the query argument to get the full person list.
        cursor = dbHelper.queryBabys(readsqliteDatabase, -1);
        //遍历数据库
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            int age = cursor.getInt(cursor.getColumnIndex("age"));
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            // The creation time is stored as milliseconds and kept in the bean as formatted text.
            String datestring = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
            Log.e(TAG, "用户:" + name
                    + "（ " + "编号：" + number + " ) 创建时间: " + datestring);
            user = new UserBean(name, gender, age, number, datestring);
            // A person without a stored picture keeps the bean's default image.
            byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
            if(image != null){
                user.setHeadImage(BitmapFactory.decodeByteArray(image,0,image.length));
            }
            mList.add(user);
            // Keeps isMeasure the same length as mList.
            isMeasure.add(0);
        }
        cursor.close();
        readsqliteDatabase.close();
    }

    /**
     * Same row mapping as initData but from a search cursor; the caller closes the cursor.
     */
    private void updateUserList(Cursor cursor) {
        UserBean user;
        mList.clear();
        isMeasure.clear();
        // An empty cursor leaves mList empty, which initView reports as no data.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            int age = cursor.getInt(cursor.getColumnIndex("age"));
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            String datestring = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
            Log.e(TAG, "查询到用户:" + name
                    + "（ " + "编号：" + number + " ) 创建时间: " + datestring);
            user = new UserBean(name, gender, age, number, datestring);
            byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
            if(image != null){
                user.setHeadImage(BitmapFactory.decodeByteArray(image,0,image.length));
            }
            mList.add(user);
            isMeasure.add(0);
        }
    }

    /**
     * True for strings made only of ASCII digits, including the empty string; signs, spaces and
     * decimal points give false.
     */
    public boolean isNumeric(String str) {
        // matches() needs the whole string to fit, so "12a" fails.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Static so other screens can read the number of the person opened last.
     */
    public static int getRecordPos() {
        return recordPos;
    }

    /**
     * pos must be a valid index into isMeasure, or set throws IndexOutOfBoundsException.
     */
    public static void setIsMeasure(int pos) {
        isMeasure.set(pos, 1);
    }

    /**
     * Adds a person unless the number exists, then records them in the spreadsheet with value -1.
     */
    private void addToDatabase(ContentValues values) {
        readsqliteDatabase = dbHelper.getReadableDatabase();
        // The "number" value must be stored as a String, or the cast fails.
        int number = Integer.parseInt((String) values.get("number"));
        // The duplicate check reads; the insert below uses writesqliteDatabase, which must already
        // be open.
        if (dbHelper.isUserExist(readsqliteDatabase, number)) {
            Toast.makeText(this, R.string.user_exist, Toast.LENGTH_SHORT).show();
        } else {
            // Inserts into the baby table, the same one queryBabys reads.
            writesqliteDatabase.insert("baby", null, values);
            // 创建excel
            String excelPath  = filePath + "/ueser_temperature.xls";
            ExcelUtil.getInstance().SaveToExcelUtil(this, excelPath);
            // -1f goes to the spreadsheet for a new person; writeToExcel below passes 0f.
            ExcelUtil.getInstance().writeToExcel(Integer.parseInt((String) values.get("number")),
                    (String) values.get("name"), -1f);
            Toast.makeText(this, R.string.add_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the spreadsheet and writes one person's row with value 0f.
     */
    private void writeToExcel(int number, String name) {
        String excelPath  = filePath + "/ueser_temperature.xls";
        ExcelUtil.getInstance().SaveToExcelUtil(this, excelPath);
        ExcelUtil.getInstance().writeToExcel(number, name, 0f);
    }


    /**
     * Exits the whole app when a USB device is detached; attach is only logged.
     */
    public class USBBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are tested separately, so an action that is neither is ignored.
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.e("MainActivity", "USB state detached!");
                // Exits through the shared MainActivity instance that every registered Activity
                // was added to.
                MainActivity.getInstance().exit();
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.e("MainActivity", "USB state attached!");
            }
        }
    }

    /**
     * Creates and registers the list-click receiver if none exists; the static field is the guard
     * against registering twice.
     */
    private void registerBroadcast() {
        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case LISTVIEW_ITEM_CLICK: { // 点击列表消息
                            // A missing or out-of-range position, e.g. -1 or mList.size(), is
                            // ignored.
                            int pos = intent.getIntExtra("position", -1);
                            if (mList != null && pos >= 0 && pos < mList.size()) {
                                UserBean currentUser = mList.get(pos);
                                // Stored for getRecordPos before UserActivity starts.
                                recordPos = currentUser.getUserNumber();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(USER_INFO, currentUser);
                                // Reuses the received intent, so its action and extras go to
                                // UserActivity along with the bundle.
                                intent.putExtras(bundle);
                                // NEW_TASK lets the start go through even when the receiver's
                                // context is not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(SearchActivity.this, UserActivity.class);
                                startActivity(intent);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter itmClick = new IntentFilter(LISTVIEW_ITEM_CLICK);
            // Registered with the Activity's context, so onStop must unregister it.
            registerReceiver(broadcastReceiver, itmClick);
        }
    }

    /**
     * Registers again after onStop has cleared the receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "ON START!");
        // Does nothing on the first start, since onCreate already registered.
        registerBroadcast();
    }
    /**
     * Unregisters the list-click receiver and clears the field for the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An "Receiver not registered" error is ignored; any other IllegalArgumentException is
        // thrown again.
        try {
            unregisterReceiver(broadcastReceiver);//解绑广播
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }

        }
        // Cleared even when unregistering failed, so registerBroadcast builds a new receiver.
        broadcastReceiver = null;
    }

    /**
     * Back pressed twice within 2000 ms exits the app; the first press shows a toast and starts
     * the timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The timer is a static in FullscreenActivity, so a press on that screen counts too.
            if(System.currentTimeMillis() - FullscreenActivity.clickTimer > 2000L){
                Toast.makeText(this, R.string.doubleclicktoquit, Toast.LENGTH_SHORT).show();
                FullscreenActivity.clickTimer = System.currentTimeMillis();
            }
            else{
                MainActivity.getInstance().exit();
            }
        }
        // Returns false for every key, including back.
        return false;
    }

    /**
     * Pairs with the USB registration in onCreate.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the onCreate registration.
        unregisterReceiver(usbStateReceiver);

    }

    /**
     * Re-reads the auto-rotate setting, which may have changed while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Lets the search box take focus again when returning.
        svSearch.setFocusable(true);
        svSearch.setFocusableInTouchMode(true);
        // Activity handle rotation event by app
        boolean is_sync = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        // Same orientation rule as in onCreate.
        if (is_sync) {
            setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else {
            setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Marks each person as not measured, strips anything after the first space from each name, and
     * resets the spreadsheet.
     */
    private void resetMlist() {
        if(mList != null) {
            String excelPath;
            for (int i = 0; i < mList.size(); i++) {
                UserBean u = mList.get(i);
                // isMeasure must be at least as long as mList for this index.
                isMeasure.set(i, 0);
                recordClick.clear();
                // Keeps the part before the first space, e.g. "Anna 36.5" becomes "Anna".
                String u1 = u.getUsername().split(" ")[0].trim();
                u.setUsername(u1);
                //Reset the Excel
                excelPath  = filePath + "/ueser_temperature.xls";
                // The spreadsheet is opened and reset once per person, inside the loop.
                ExcelUtil.getInstance().SaveToExcelUtil(this, excelPath);
                ExcelUtil.getInstance().resetToUnmeasure();
            }
        }
    }

}
