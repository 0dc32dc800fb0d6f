/*
 * Vertical index bar that draws 27 letters in equal slots and reports the letter under the finger.
 * onTouchEvent shades the bar while it is touched and passes each touch height to choose. choose
 * maps the height to a slot and calls the listener only when the slot changes. Lifting or
 * cancelling clears the shade and resets the choice, so the next touch reports its letter even if
 * it is the same one.
 */
package com.zalrador.market.ui.common.wedigets.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：从上到下画出 A-Z 和 #，按住或滑过某个字母时通知监听器
 */
public class AlphaView extends View {
    /**
     * The letters StringUtils.getStrFirstLetter gives, with "#" for everything else.
     */
    private static final String[] ALPHAS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_PRESSED_BG = 0x22000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAlphaChangedListener mListener;
    /**
     * Index of the letter under the finger, or -1 while the bar is not touched.
     */
    private int mChoose = -1;

    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(COLOR_TEXT);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12sp, so it follows the user's font scale.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every letter gets an equal share of the height, e.g. a 540px bar gives 20px slots.
        float slot = getHeight() / (float) ALPHAS.length;
        float x = getWidth() / 2f;
        // Centres each letter vertically in its slot.
        float baseline = slot / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        for (int i = 0; i < ALPHAS.length; i++) {
            canvas.drawText(ALPHAS[i], x, slot * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(COLOR_PRESSED_BG);
                choose(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                choose(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                break;
        }
        // Returning true for every event keeps the whole gesture here, so moves and the final up
        // arrive even after the finger leaves the bar.
        return true;
    }

    /**
     * Tells the listener about the letter at the given height, once per letter the finger enters.
     */
    private void choose(float y) {
        // E.g. y 45 in a 540px bar gives 45/540*27 = 2.25, index 2, letter C. Heights above or
        // below the bar clamp to A or #.
        int index = (int) (y / getHeight() * ALPHAS.length);
        index = Math.max(0, Math.min(ALPHAS.length - 1, index));
        // Moving within one slot calls the listener once, not once per move event.
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.OnAlphaChanged(ALPHAS[index], index);
            }
        }
    }

    /**
     * Receives the letter and its index in ALPHAS, from 0 for A to 26 for #.
     */
    public interface OnAlphaChangedListener {
        void OnAlphaChanged(String s, int index);
    }
}
