/*
 * Draws five adapter rows centred on the current index over a highlight band, and turns vertical
 * drags into index changes. Move events feed doScroll, which keeps a pixel offset. Whole item
 * heights of that offset become a new index through setCurrentItem, and the remainder shifts the
 * drawing. On release the wheel snaps to the nearer item and the offset returns to zero. Listeners
 * added with addChangingListener hear every actual index change.
 */
package tw.drateria.adwall.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import tw.drateria.adwall.util.DensityUtils;
import tw.drateria.adwall.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 上下拖動選擇項目的滾輪，當前項目顯示在正中
 */
public class WheelView extends View {
    /**
     * Rows drawn and used for the default height. The middle slot, VISIBLE_ITEMS / 2 = 2, holds
     * the current item.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    /**
     * One view per slot, handed back to the adapter as the reusable view on the next draw.
     */
    private View[] cachedViews = new View[VISIBLE_ITEMS];
    private int itemHeight;
    /**
     * Drag left over after whole items became index changes. Positive means rows pulled down,
     * toward lower indexes.
     */
    private int scrollingOffset = 0;
    private float lastTouchY;
    private Paint centerPaint = new Paint();

    public WheelView(Context context) {
        super(context);
        // 36dp in pixels, so at density 2 a row is 72px and the default height is 360px.
        itemHeight = DensityUtils.dpToPx(context, 36);
        centerPaint.setColor(0x222498C2);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.viewAdapter = adapter;
        invalidate();
    }

    /**
     * 超出範圍的索引不處理
     */
    public void setCurrentItem(int index) {
        // The same index also returns early, so listeners never hear of a non-change.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    /**
     * 加入項目變化的監聽
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five row heights, but resolveSize lets an exact or smaller parent spec win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top edge of the centre row: a height of 360 with 72px rows gives 144.
        int top = (getHeight() - itemHeight) / 2;
        canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
        if (viewAdapter == null) {
            return;
        }
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // Slot i asks for index currentItem + i - 2, so with currentItem 0 slots 0 and 1 ask
            // for -2 and -1. A null view leaves that slot blank.
            View item = viewAdapter.getItemView(currentItem + i - VISIBLE_ITEMS / 2, cachedViews[i], null);
            if (item == null) {
                continue;
            }
            cachedViews[i] = item;
            // Items are not children of this view, so each is measured and laid out by hand before
            // drawing.
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            // Slot 0 with top 144, 72px rows and offset 10 is drawn at 144 - 144 + 10 = 10.
            canvas.translate(0, top + (i - VISIBLE_ITEMS / 2) * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps parent containers such as a scroll view from taking over the vertical
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                doScroll((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的項目上
                if (Math.abs(scrollingOffset) > itemHeight / 2) {
                    // More than half a row of leftover drag steps one index against the offset's
                    // sign. With 72px rows an offset of 40 moves index 3 to 2, while 36 stays at
                    // 3.
                    setCurrentItem(currentItem - Integer.signum(scrollingOffset));
                }
                scrollingOffset = 0;
                invalidate();
                break;
        }
        // Always consumes the event, so the view keeps getting the move and up events of the
        // gesture.
        return true;
    }

    private void doScroll(int delta) {
        if (viewAdapter == null) {
            return;
        }
        scrollingOffset += delta;
        // Division truncates toward zero, so only whole rows change the index: offset 250 with
        // 100px rows gives 2, and -250 gives -2.
        int count = scrollingOffset / itemHeight;
        int pos = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - count));
        // Removes the part of the offset spent on the index change. With current 3 and offset 250,
        // pos is 1 and 50 remains; when the clamp stops pos early, the excess stays until the
        // check below.
        scrollingOffset -= (currentItem - pos) * itemHeight;
        setCurrentItem(pos);
        // At the first or last item, drag past the end is dropped so the rows do not slide beyond
        // the edge.
        if ((pos == 0 && scrollingOffset > 0) || (pos == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }
}
