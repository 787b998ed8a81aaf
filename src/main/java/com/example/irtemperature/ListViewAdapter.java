package com.example.irtemperature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Binds RecordBean rows to the user_item layout: image, state, temperature text and measure time.
 */
public class ListViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Copies one CustomHScrollView's scroll offsets onto another, so linked rows scroll together
     * horizontally.
     */
    class OnScrollChangedListenerImp implements CustomHScrollView.OnScrollChangedListener {
        CustomHScrollView mScrollViewArg;
        public OnScrollChangedListenerImp(CustomHScrollView scrollViewar) {
            mScrollViewArg = scrollViewar;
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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ibase;
        if (convertView == null) {
            // Recycled views are reused as they are. All four fields are set on every call, so no
            // stale text or image is left from a previous row.
            ibase = mInflater.inflate(R.layout.user_item, null);
        } else {
            ibase = convertView;
        }
        RecordBean bean = mList.get(position);
        RoundImageView foodiamgeId = ibase.findViewById(R.id.imgv_food);
        TextView foodstatusTX = ibase.findViewById(R.id.tv_foodstate);
        TextView foodtemtx = ibase.findViewById(R.id.tv_foodtem);
        TextView msutxtx = ibase.findViewById(R.id.tv_least_time);



        foodstatusTX.setText(bean.getFoodstate());
        foodtemtx.setText(bean.getFoodtem());
        msutxtx.setText(bean.getMeasureTime());
        foodiamgeId.setImageBitmap(bean.getFoodImage());
        return ibase;
    }

}
