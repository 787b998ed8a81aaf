package com.example.irtemperature.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide sideways. Each row view of the adapter is wrapped in a horizontal
 * row: the content at full width, then the menu items to its right, which dragging the row to the
 * left scrolls into view. At most one row is open. A tap on a row that is not dragged still goes
 * to the OnItemClickListener; while a row is open, a tap on one of its menu items clicks that
 * item and any other touch closes the row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    private SwipeRow mOpenRow;

    // State of the current gesture.
    private SwipeRow mTouchRow;
    private float mDownX;
    private float mDownY;
    private int mStartScroll;
    private boolean mDragging;
    private boolean mVertical;
    // True when the gesture is handled here only, and the list itself does not see it.
    private boolean mOwnGesture;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Set before setAdapter: each row's menu is built when its row view is made. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDragging = false;
                mVertical = false;
                mTouchRow = rowAt(x, y);
                // While a row is open the whole gesture is ours; a touch on another row closes
                // the open one at once.
                mOwnGesture = mOpenRow != null;
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    closeRow(mOpenRow);
                }
                mStartScroll = mTouchRow != null ? mTouchRow.getScrollX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (!mDragging && !mVertical) {
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        mVertical = true;
                    } else if (Math.abs(dx) > mTouchSlop && canSwipe(dx)) {
                        mDragging = true;
                        if (!mOwnGesture) {
                            // The list saw the down: cancel its tap and long press.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            mOwnGesture = true;
                        }
                    }
                }
                if (mDragging) {
                    int scroll = mStartScroll - (int) dx;
                    mTouchRow.scrollTo(Math.max(0, Math.min(scroll, mTouchRow.mMenuWidth)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragging) {
                    // Snap open when dragged past half the menu, else closed.
                    if (up && mTouchRow.getScrollX() > mTouchRow.mMenuWidth / 2) {
                        openRow(mTouchRow);
                    } else {
                        closeRow(mTouchRow);
                    }
                } else if (mOwnGesture && mOpenRow != null) {
                    View item = up && !mVertical ? menuItemAt(x, y) : null;
                    if (item != null) {
                        item.performClick();
                    } else {
                        closeRow(mOpenRow);
                    }
                }
                mTouchRow = null;
                mDragging = false;
                if (mOwnGesture) {
                    mOwnGesture = false;
                    return true;
                }
                break;
        }
        if (mOwnGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canSwipe(float dx) {
        // Left opens a closed row; an open (or opening) row may go either way.
        return mTouchRow != null && mTouchRow.mMenuWidth > 0
                && (dx < 0 || mTouchRow.getScrollX() > 0);
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /** The menu item view of the open row under (x, y), or null. */
    private View menuItemAt(float x, float y) {
        SwipeRow row = rowAt(x, y);
        if (row == null || row != mOpenRow) {
            return null;
        }
        int menuX = (int) x - row.getLeft() + row.getScrollX() - row.mMenuView.getLeft();
        for (int i = 0; i < row.mMenuView.getChildCount(); i++) {
            View item = row.mMenuView.getChildAt(i);
            if (menuX >= item.getLeft() && menuX < item.getRight()) {
                return item;
            }
        }
        return null;
    }

    private void openRow(SwipeRow row) {
        if (mOpenRow != null && mOpenRow != row) {
            closeRow(mOpenRow);
        }
        row.scrollTo(row.mMenuWidth, 0);
        mOpenRow = row;
    }

    private void closeRow(SwipeRow row) {
        row.scrollTo(0, 0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    /**
     * A row: child 0 is the adapter's view at full width, child 1 a LinearLayout of the menu
     * item views (TextViews, in item order) just to its right.
     */
    private class SwipeRow extends LinearLayout {
        private final SwipeMenu mMenu = new SwipeMenu();
        private final LinearLayout mMenuView;
        private int mMenuWidth;
        private View mContent;
        private int mPosition;

        SwipeRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setBaselineAligned(false);
            if (mMenuCreator != null) {
                mMenuCreator.create(mMenu);
            }
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(HORIZONTAL);
            mMenuView.setBaselineAligned(false);
            List<SwipeMenuItem> items = mMenu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                mMenuView.addView(createItemView(item, i),
                        new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT));
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setText(item.getTitle());
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(item.getBackground());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeRow(SwipeRow.this);
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                }
            });
            // Not focusable, so the list still takes clicks on the row.
            view.setFocusable(false);
            return view;
        }

        void setContent(View content) {
            if (content == mContent) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /** Wraps each row view of the caller's adapter in a SwipeRow; all else is delegated. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView
                    : new SwipeRow(getContext());
            row.setContent(mAdapter.getView(position, row.mContent, parent));
            row.mPosition = position;
            // A row that shows another position starts closed.
            closeRow(row);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
