/*
 * Draws the image view's picture as a circle inscribed in the padded content area. onDraw gets a
 * bitmap from getBitmap, scales it to cover that area and centres it with a reused matrix. It then
 * paints a circle whose diameter is the shorter content side, using a clamped BitmapShader.
 * super.onDraw is never called, so the scale type and image matrix have no effect.
 */
package com.zalrador.market.ui.common.wedigets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片居中裁剪后画成控件内切的圆
 */
public class CircleImageView extends ImageView {
    /**
     * Reused across draws; each draw sets a new matrix and shader on them.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap(getDrawable(), width, height);
        // No picture is drawn when there is no drawable or the content area has no size.
        if (bitmap == null) {
            return;
        }
        // Scales the picture to cover the whole content area, centred, like CENTER_CROP.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // E.g. a 100x100 area and a 200x50 bitmap give scale max(0.5, 2) = 2, making the bitmap
        // 400x100, shifted 150 pixels left.
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        // A 100x60 content area gets a circle of radius 30 centred in it.
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, mPaint);
    }

    /**
     * The drawable as a bitmap; drawables other than bitmaps are drawn into one of their own size,
     * or of the view's size when they have none. Null when there is nothing to draw.
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's bitmap is used directly at its own pixel size; the matrix in
            // onDraw scales it.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A missing intrinsic size, such as a colour drawable's -1, falls back to the content
        // size. A new bitmap is made on each draw for such drawables.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
