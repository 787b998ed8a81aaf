/*
 * Adapts a list of RecordBean measurement records to rows of the user_item layout, filling an
 * image, a state text, a temperature text and a time text for each. It reads the caller's list
 * directly, so the caller must call notifyDataSetChanged after changing it. The inner listener
 * class lets one CustomHScrollView follow another's scroll position.
 */
package com.example.irtemperature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Registered as the listener of one scroll view, it smooth-scrolls the stored view to the same
     * x and y each time the source moves, keeping the two aligned.
     */
    class OnScrollChangedListenerImp implements CustomHScrollView.OnScrollChangedListener {
        CustomHScrollView mScrollViewArg;
        public OnScrollChangedListenerImp(CustomHScrollView scrollView) {
            mScrollViewArg = scrollView;
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            mScrollViewArg.smoothScrollTo(l, t);
        }
    }
    private List<RecordBean> mList;
    private LayoutInflater mInflater;
    private LinearLayout mHead;

    public ListViewAdapter(Context context, List<RecordBean> list,LinearLayout lv) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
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
        // The row position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null) {
            // The row is inflated with a null parent, so layout params on user_item's root are not
            // applied.
            itemView = mInflater.inflate(R.layout.user_item, null);
        } else {
            itemView = convertView;
        }
        RecordBean bean = mList.get(position);
        RoundImageView foodImage = itemView.findViewById(R.id.imgv_food);
        TextView foodState = itemView.findViewById(R.id.tv_foodstate);
        TextView foodTem = itemView.findViewById(R.id.tv_foodtem);
        TextView measureTime = itemView.findViewById(R.id.tv_least_time);



        // Every view is set on each call, so a recycled row never keeps text or a bitmap from the
        // record it showed before.
        foodState.setText(bean.getFoodstate());
        foodTem.setText(bean.getFoodtem());
        measureTime.setText(bean.getMeasureTime());
        foodImage.setImageBitmap(bean.getFoodImage());
        return itemView;
    }

}
