// Stand-in for the wheel picker widget: a small vertical wheel (drag, tap above/below, fling).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Draws visibleItems rows around the current item, which sits highlighted in the middle. Dragging
 * moves one item per row height, a tap above or below the middle row moves one item, a fling
 * moves several. The current item stays in 0..count-1; listeners hear of every change.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    private final int mRowHeight;
    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrent;
    // 拖动中尚未换算成行的偏移（向下为正）
    private float mDragY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        mRowHeight = (int) (mPaint.getTextSize() * 1.8f);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mDragY -= dy;
                int steps = (int) (mDragY / mRowHeight);
                if (steps != 0) {
                    int target = clamp(mCurrent - steps);
                    mDragY = target == mCurrent - steps ? mDragY - steps * mRowHeight : 0;
                    setCurrentItem(target);
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float centre = getHeight() / 2f;
                if (e.getY() < centre - mRowHeight / 2f) {
                    setCurrentItem(clamp(mCurrent - 1));
                } else if (e.getY() > centre + mRowHeight / 2f) {
                    setCurrentItem(clamp(mCurrent + 1));
                }
                return true;
            }

            // The wheel jumps straight to the fling's target item, where the library's wheel
            // scrolls there with an animation.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // 按0.3秒的惯性距离换算行数
                int steps = Math.round(vy * 0.3f / mRowHeight);
                mDragY = 0;
                setCurrentItem(clamp(mCurrent - steps));
                invalidate();
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    /** The current item is kept as it is; callers clamp it when the new list is shorter. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    /**
     * Unlike the wheel library, which ignores an out-of-range index on a non-cyclic wheel and does
     * nothing when there are no items, this stub clamps the index into 0..count-1, and with no
     * items it stores the index as given and notifies listeners.
     */
    public void setCurrentItem(int index) {
        if (getItemsCount() > 0) {
            index = clamp(index);
        }
        if (index == mCurrent) {
            return;
        }
        int old = mCurrent;
        mCurrent = index;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mListeners)) {
            l.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, getItemsCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            width = Math.max(width, mPaint.measureText(mAdapter.getItemText(i).toString()));
        }
        int w = (int) width + mRowHeight + getPaddingLeft() + getPaddingRight();
        int h = mVisibleItems * mRowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centre = getHeight() / 2f, x = getWidth() / 2f;
        int color = mAdapter.getTextColor();
        // 当前项所在行的高亮条
        mPaint.setColor((color & 0x00FFFFFF) | 0x30000000);
        canvas.drawRect(0, centre - mRowHeight / 2f, getWidth(), centre + mRowHeight / 2f, mPaint);
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2f;
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrent + i;
            if (index < 0 || index >= count) {
                continue;
            }
            mPaint.setColor(i == 0 && mDragY == 0 ? color : (color & 0x00FFFFFF) | 0x99000000);
            canvas.drawText(mAdapter.getItemText(index).toString(), x, centre + i * mRowHeight + mDragY + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragY != 0) {
            // 松手时对齐到最近的一行
            int steps = Math.round(mDragY / mRowHeight);
            mDragY = 0;
            setCurrentItem(clamp(mCurrent - steps));
            invalidate();
        }
        return true;
    }
}
