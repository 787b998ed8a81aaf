/*
 * Shows one sign-in cell per CheckBean in a list view, with the label "day" plus the bean's day
 * and an image chosen by its check_status. setListDate must be called before the list is shown,
 * since getCount and getView read the list with no null check. Tapping a waiting cell compares
 * today's day of the month with the bean's day and, on a match, marks the bean CHECKED and swaps
 * the image in place. Rows are recycled through a holder kept in each view's tag.
 */
package com.example.irtemperature;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckAdapter extends BaseAdapter {

    private Context mContext;

    private List<CheckBean> checkBeanList;

    public CheckAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only the reference is stored, so status changes made on tap write straight into the caller's
     * beans.
     */
    public void setListDate(List<CheckBean> data) {
        checkBeanList = data;
    }

    @Override
    public int getCount() {
        return checkBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return checkBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyHoder myHoder;
        // Views are inflated and looked up only when no recycled row is offered; otherwise the
        // holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.check_item, null);
            myHoder = new MyHoder();
            myHoder.day = convertView.findViewById(R.id.item_day);
            myHoder.status = convertView.findViewById(
                    R.id.item_image);
            convertView.setTag(myHoder);
        } else {
            myHoder = (MyHoder) convertView.getTag();
        }
        myHoder.day.setText("day" + checkBeanList.get(position).day);
        // The image and click listener are set again on every bind, because a recycled row may
        // still carry those of another status.
        if (checkBeanList.get(position).check_status == CheckBean.CHECK_NO) {
            myHoder.status.setImageResource(R.mipmap.check_no);
            myHoder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "无法签到", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (checkBeanList.get(position).check_status == CheckBean.CHECK_WAIT) {
            myHoder.status.setImageResource(R.mipmap.check_wait);
            final MyHoder finalMyHoder = myHoder;
            myHoder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Judging whether it is on time.
                    SimpleDateFormat day_sdf = new SimpleDateFormat("dd");
                    // Only the day of the month is compared: on the 5th, "05" parses to 5 and
                    // matches a bean whose day is 5, whatever the month.
                    String day = day_sdf.format(new Date(System.currentTimeMillis()));
                    Log.e("DayCompare", "day: " + day);
                    int day_number = Integer.parseInt(day);
                    if (day_number == checkBeanList.get(position).day) {

                        Toast.makeText(mContext, "恭喜你，签到成功！", Toast.LENGTH_SHORT).show();
                        // The row is updated directly, and the bean is set to CHECKED as well, so
                        // later rebinds of this position show it as signed in.
                        finalMyHoder.status.setImageResource(R.mipmap.checked);
                        finalMyHoder.status.setClickable(false);
                        checkBeanList.get(position).check_status = CheckBean.CHECKED;
                    } else {
                        Toast.makeText(v.getContext(), "只能签到当日", Toast.LENGTH_SHORT).show();
                        Log.e("DayCompare", "day: " + day_number + " date: "
                                + checkBeanList.get(position).day);
                    }
                }
            });
        } else if (checkBeanList.get(position).check_status == CheckBean.CHECKED) {
            myHoder.status.setImageResource(R.mipmap.checked);
            myHoder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "已签到", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return convertView;
    }

    /**
     * Store the data displayed by the ListView by creating a class MyHoder.
     *
     */
    private static class MyHoder {
        TextView day;
        ImageView status;
    }
}
