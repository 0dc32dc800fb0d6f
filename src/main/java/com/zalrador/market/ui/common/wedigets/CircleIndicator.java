/*
 * Draws one dot per page of a ViewPager and highlights the dot of the selected page. setViewPager
 * registers a listener that stores the selected index and redraws. The dot count is read from the
 * pager's adapter on each measure and draw, so a changed page count shows fully only after a new
 * layout. Dots are measured as a single row and drawn centred in whatever space the view gets.
 */
package com.zalrador.market.ui.common.wedigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播的圆点指示器：每页一个点，当前页的点为白色
 */
public class CircleIndicator extends View {
    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x88FFFFFF;

    private ViewPager mViewPager;
    private int mCurrentItem;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpacing;

    private final ViewPager.SimpleOnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentItem = position;
            invalidate();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3dp and gap 8dp, rounded to pixels; at density 2 these are 6px and 16px.
        mRadius = (int) (3 * density + 0.5f);
        mSpacing = (int) (8 * density + 0.5f);
    }

    /**
     * Shows one dot per page of the pager's current adapter and follows its page changes. May be
     * called again after the pager gets a new adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from an earlier pager keeps its page changes from moving these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageListener);
        // Starts from the pager's current page, since onPageSelected reports only later changes.
        mCurrentItem = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * With no pager or no adapter the count is 0, which measures just the padding and draws
     * nothing.
     */
    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // E.g. 3 dots of radius 6 with gap 16 need 3*12 + 2*16 = 68 pixels plus padding.
        // resolveSize then fits this to the parent's limits.
        int width = getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mSpacing;
        int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The dots are centred in the view, whatever size the layout gives it.
        int dotsWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        // x starts at the first dot's centre: left padding, plus half the spare width, plus one
        // radius.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2f + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentItem ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
