/*
 * Shows a portrait list of ten placeholder UserBean rows in a SwipeMenuListView whose swipe menus
 * come from SwipeMenuConfig.initCreator. The Activity keeps the same list it hands to MyAdapter,
 * so removing from mList and then calling notifyDataSetChanged is how a row disappears.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.example.irtemperature.config.SwipeMenuConfig;
import com.example.irtemperature.helper.SwipeMenu;
import com.example.irtemperature.helper.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class DifferentMenuActivity extends Activity {
    private Context mContext;
    private List<UserBean> mList;
    private SwipeMenuListView mListView;
    private MyAdapter myAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        initData();
        initListView();
    }
    private void initData(){
        mList = new ArrayList<UserBean>();
        // Builds display names from 用户0 through 用户9.
        for (int i = 0; i < 10; i++) {
            mList.add(new UserBean("用户"+i));
        }
    }
    private void initListView(){
        mListView = findViewById(R.id.listView);
        mListView.setMenuCreator (SwipeMenuConfig.initCreator(mContext));
        myAdapter = new MyAdapter(mContext, mList);
        mListView.setAdapter(myAdapter);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                UserBean item = mList.get(position);
                // Only the menu button at index 1 removes the row; other indexes leave the list
                // unchanged.
                switch (index){
                    case 1:
                        // The backing list is edited first and the adapter notified afterwards, so
                        // the view re-reads the new size and rows.
                        mList.remove(position);
                        myAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
    }
}
