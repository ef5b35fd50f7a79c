/*
 * Extends ListView with a sideways menu per row. setAdapter wraps the caller's adapter so every
 * row becomes a SwipeMenuLayout holding the caller's view and a menu built by the creator. Touch
 * handling records the row under the first finger and decides from the movement whether the
 * gesture is a horizontal swipe. If so, it scrolls that row's layout instead of the list and snaps
 * it open or shut on release. One open row is remembered, and touching any other row closes it.
 */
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows show a menu beside them when swiped to the left. Swiping back, or touching
 * another row, hides it again; a tap on a menu item calls the OnMenuItemClickListener, and the
 * menu closes when the listener returns false. Plain taps still reach the rows.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Read only when a new row is made; rows made while it is null keep an empty menu for as long
     * as they are recycled.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The distance in pixels a finger may move before it counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at the down event, so dragging an open row continues from its open
     * position instead of jumping shut.
     */
    private int downScroll;
    private boolean swiping;
    /**
     * Null when the down event hit no wrapped row, which also keeps isHorizontalSwipe false for
     * the whole gesture.
     */
    private SwipeMenuLayout touchedRow;
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed through, so the list can be emptied.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swiping = false;
            downX = ev.getX();
            downY = ev.getY();
            // pointToPosition gives -1 below the last row; getChildAt then returns null, and
            // touchedRow stays null.
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchedRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            // Touching a different row, or empty space, shuts the open row at once; touching the
            // open row itself leaves it for the drag to decide.
            if (openRow != null && openRow != touchedRow) {
                openRow.close();
                openRow = null;
            }
            downScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // Returning true takes the gesture from the child row, which gets a cancel, and later
            // moves come to onTouchEvent with swiping already set.
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && (swiping || isHorizontalSwipe(ev))) {
            // Reached when no child took the down, so the list saw it itself. The list's own
            // scroll and press handling is cancelled once before the row starts moving.
            if (!swiping) {
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            // Leftward motion opens the menu. With downScroll 0, a finger moving from x 300 to 200
            // scrolls the row by 100 px, and scrollMenu clamps the result to between 0 and the
            // menu width.
            touchedRow.scrollMenu(downScroll + (int) (downX - ev.getX()));
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            swiping = false;
            // The row snaps by the halfway mark: with a 360 px menu, a release at 181 px opens it
            // and one at 180 closes it.
            if (touchedRow.getScrollX() > touchedRow.getMenuWidth() / 2) {
                touchedRow.open();
                openRow = touchedRow;
            } else {
                touchedRow.close();
                openRow = null;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A swipe needs a row under the finger, a move beyond the slop, and more sideways than
        // vertical motion. With slop 16, dx 20 and dy 10 qualify, but dx 20 and dy 25 do not.
        return touchedRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /** A row: its content at full width, with its menu laid out just beyond its right edge. */
    static class SwipeMenuLayout extends ViewGroup {

        /**
         * Swapped by bind when the adapter hands back a different view; it must be set before the
         * first measure.
         */
        private View content;
        private final ViewGroup menuView;
        /**
         * Updated on every bind, so a recycled row's menu reports its current position.
         */
        private int position;

        SwipeMenuLayout(Context context, final SwipeMenu menu, final SwipeMenuListView list) {
            super(context);
            menuView = new android.widget.LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                TextView item = new TextView(context);
                item.setText(items.get(i).getTitle());
                item.setTextColor(Color.WHITE);
                item.setTextSize(18);
                item.setGravity(Gravity.CENTER);
                item.setBackgroundColor(items.get(i).getBackground());
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnMenuItemClickListener listener = list.onMenuItemClickListener;
                        // A listener returning true keeps the menu open; false, or no listener,
                        // closes it.
                        if (listener == null || !listener.onMenuItemClick(position, menu, index)) {
                            close();
                        }
                    }
                });
                menuView.addView(item, new android.widget.LinearLayout.LayoutParams(
                        items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void bind(View newContent, int position) {
            this.position = position;
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                // Index 0 puts the content before the menu in the child order.
                addView(content, 0);
            }
            // Every bind shuts the menu, so a recycled row never appears already open under
            // another item.
            close();
        }

        int getMenuWidth() {
            // The sum of the item widths once measured. It is zero before the first measure, so
            // nothing can open until then.
            return menuView.getMeasuredWidth();
        }

        void scrollMenu(int x) {
            // Clamped so the row never scrolls right of its rest position nor further than fully
            // open.
            scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        void open() {
            scrollTo(getMenuWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams() == null
                            ? LayoutParams.WRAP_CONTENT : content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            // The menu takes its natural width, the sum of the item widths, and exactly the
            // content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu is laid out past the right edge, hidden until scrollTo moves the row left
            // by up to its width.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    /** Wraps each row of the given adapter, with a menu from the creator. */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            View oldContent = null;
            // A row from the list's recycler keeps its menu. Its old content goes to the wrapped
            // adapter as convertView, so that adapter can reuse it in turn.
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                oldContent = row.content;
            } else {
                // A new row calls the creator once, and the menu stays with the row for all later
                // binds.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(getContext(), menu, SwipeMenuListView.this);
            }
            row.bind(adapter.getView(position, oldContent, row), position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows report one type, since every row is a SwipeMenuLayout. The wrapped
            // adapter's own view types are not passed on, so the convertView it gets may come from
            // any of its rows.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
