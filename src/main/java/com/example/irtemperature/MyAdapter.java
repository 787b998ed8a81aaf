/*
 * Feeds a ListView from a list of UserBean: getCount and getItem read the list directly, and
 * getView fills the platform's one-line text row with each user's name, reusing the recycled row
 * whenever the list passes one back.
 */
package com.example.irtemperature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per user, showing the name. The list is the caller's own, so a caller that changes it
 * calls notifyDataSetChanged.
 */
public class MyAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> mList;

    public MyAdapter(Context context, List<UserBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this method inflated before; simple_list_item_1's root
        // is a TextView, which makes the cast below hold.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).getUsername());
        return convertView;
    }
}
