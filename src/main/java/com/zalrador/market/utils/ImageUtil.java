/*
 * Decodes a local image file shrunk by a power-of-two sample size toward 480×800, and tells
 * whether a string is made only of digits.
 */
package com.zalrador.market.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    private static final int REQ_WIDTH = 480;
    private static final int REQ_HEIGHT = 800;

    /**
     * 按比例缩小后解码本地图片
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The sample size doubles while both halved dimensions still reach the target. For a
        // 2000×3000 image, size 2 gives 1000×1500, which passes; size 4 would give 750 for the
        // height, below 800, so the result is 2.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 是否全为数字（图片占位项保存的是资源id）
     */
    public static boolean isNumber(String str) {
        // null and the empty string both give false, since the pattern needs at least one digit.
        return str != null && str.matches("[0-9]+");
    }
}
