/*
 * Horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager builds one
 * TextView per adapter page and registers PageListener. During a drag, onPageScrolled stores
 * position and offset, scrolls the strip and redraws, so onDraw can slide the indicator between
 * tabs. onPageSelected recolours the titles, and the idle state snaps everything to the pager's
 * current item. Each event is then forwarded to the listener given to setOnPageChangeListener. The
 * tabs are built only in setViewPager, so a new page count needs another call.
 */
package com.zalrador.market.ui.common.wedigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的标签栏：每页一个标题（取自适配器的 getPageTitle），当前页下方画指示线，
 * 点击标题切换到该页
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_SELECTED = 0xFFFF6600;
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_UNDERLINE = 0xFFE5E5E5;

    /**
     * The scroll view's only child; scrolling the strip moves these tabs.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mUnderlineHeight;
    private final int mTabPadding;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private final PageListener mPageListener = new PageListener();

    /**
     * Width of every tab in pixels; 0 lets each tab wrap its title.
     */
    private int mViewWidth;
    /**
     * mCurrentPosition and mCurrentPositionOffset follow the drag and place the indicator line.
     * mSelectedPosition follows onPageSelected and picks the highlighted title, so the line can
     * move before the colour changes.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mSelectedPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tabs to the strip's width when they are narrower.
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
        // lines are drawn there.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // Indicator 2dp, underline 1dp, tab side padding 16dp, each rounded to pixels.
        mIndicatorHeight = (int) (2 * density + 0.5f);
        mUnderlineHeight = (int) (1 * density + 0.5f);
        mTabPadding = (int) (16 * density + 0.5f);
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        // Removing the listener from an earlier pager stops that pager from driving this strip
        // too.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageListener);
        mCurrentPosition = mViewPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        mCurrentPositionOffset = 0f;
        populateTabs();
    }

    /**
     * The listener is told of the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one delegate is kept; a new call replaces it, and null stops forwarding.
        mDelegatePageListener = listener;
    }

    /**
     * Gives every tab the same width in pixels.
     */
    public void setViewWidth(int width) {
        mViewWidth = width;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // Existing tabs get new layout params at once; tabs built later read the width through
            // newTabLayoutParams.
            mTabsContainer.getChildAt(i).setLayoutParams(newTabLayoutParams());
        }
    }

    private LinearLayout.LayoutParams newTabLayoutParams() {
        // A width of zero or below means WRAP_CONTENT.
        int width = mViewWidth > 0 ? mViewWidth : LinearLayout.LayoutParams.WRAP_CONTENT;
        return new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private void populateTabs() {
        mTabsContainer.removeAllViews();
        // A pager without an adapter throws NullPointerException in the loop below.
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only moves the pager; colours and the indicator update through
                    // PageListener's callbacks.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, newTabLayoutParams());
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == mSelectedPosition ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Scrolls so that the tab at the given position, moved by the given part of its width, is at
     * the left edge, as far as the strip can scroll.
     */
    private void scrollToChild(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // E.g. a tab at left 300 and width 120 with offset 0.5 scrolls to 360.
        // HorizontalScrollView clamps that to its scroll range.
        scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        // mCurrentPosition can point past the tabs if the pager's page count grew without another
        // setViewPager.
        if (tabCount == 0 || mCurrentPosition >= tabCount) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(COLOR_UNDERLINE);
        // The underline spans the whole tabs container, which can be wider than the view, and
        // scrolls with it.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        // The line slides from the current tab towards the next one as the page is dragged.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // E.g. current tab 0 to 100, next 100 to 180, offset 0.25: the line runs from 25 to
            // 120.
            left += (nextTab.getLeft() - left) * mCurrentPositionOffset;
            right += (nextTab.getRight() - right) * mCurrentPositionOffset;
        }
        mPaint.setColor(COLOR_SELECTED);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost visible page and positionOffset its fraction scrolled off,
            // from 0 up to but not including 1.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the state is reset from the pager's item so the indicator
            // rests exactly on one tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mViewPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0f);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
