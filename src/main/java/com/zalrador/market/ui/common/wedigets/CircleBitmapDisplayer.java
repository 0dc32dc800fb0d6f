/*
 * Universal Image Loader display step that shows each loaded bitmap as a circle. display passes
 * the bitmap through toCircle, which keeps its centre square and paints it with a clamped
 * BitmapShader into a new ARGB_8888 bitmap of that square's size. The result goes to the image
 * view with transparent corners.
 */
package com.zalrador.market.ui.common.wedigets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形图片显示策略：取图片中间的正方形，画成圆形后交给控件
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {
    /**
     * Blank space in pixels between the edge of the square and the circle.
     */
    protected final int margin;

    public CircleBitmapDisplayer() {
        this(0);
    }

    public CircleBitmapDisplayer(int margin) {
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(toCircle(bitmap));
    }

    private Bitmap toCircle(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The square's side is the shorter side, e.g. a 200x120 source gives 120x120, and the
        // shift below moves it 40 pixels left.
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centres the source on the square, so the longer side is cut evenly on both ends.
        Matrix matrix = new Matrix();
        matrix.setTranslate((size - width) / 2f, (size - height) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        // The radius shrinks by margin, leaving that many transparent pixels inside each edge.
        canvas.drawCircle(radius, radius, radius - margin, paint);
        return output;
    }
}
