/*
 * Shows a full-screen portrait grid with one CheckBean per day of the current month, marking days
 * before today as CHECK_NO and the rest as CHECK_WAIT. initDate builds that list and hands it to
 * CheckAdapter before attaching the adapter to the grid.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaitActivity extends Activity {
    private CheckAdapter mAdapter;
    private GridView mGridview;
    private List<CheckBean> checkBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Window win = getWindow();
        // Hides the status bar for this window before the layout is set.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wait);
        initDate();
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        // getActualMaximum gives the real length of the current month, e.g. 28 or 29 for February,
        // so the loop makes exactly one entry per day.
        int day_num = calendar.getActualMaximum(Calendar.DATE);
        checkBeanList = new ArrayList<CheckBean>();

        // Today's day of month comes from formatting the current time as two digits, e.g. "05",
        // which parseInt turns into 5. This is read separately from the Calendar above, using the
        // default locale and time zone.
        String day = new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis()));
        Log.e("DayCompare", "day: " + day_num);
        int dayInt = Integer.parseInt(day);

        // i从1开始到当前月的天数结束
        for (int i = 1; i < day_num+1; i++) {
            CheckBean checkBean = new CheckBean();
            // Days before today get CHECK_NO, and today and later get CHECK_WAIT. Today being the
            // 5th of a 30-day month gives days 1-4 CHECK_NO and days 5-30 CHECK_WAIT.
            if (dayInt > i) {
                checkBean.day = i;
                checkBean.check_status = CheckBean.CHECK_NO;
            }else{
                checkBean.day = i;
                checkBean.check_status = CheckBean.CHECK_WAIT;
            }
            checkBeanList.add(checkBean);
        }
        mAdapter = new CheckAdapter(this);
        mAdapter.setListDate(checkBeanList);
        mGridview = findViewById(R.id.main_gridview);
        mGridview.setAdapter(mAdapter);
    }

}
