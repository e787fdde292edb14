/*
 * Shrinks bitmaps until their PNG encoding fits a size limit, with scaleBitmap resizing through a
 * Matrix and toPngBytes measuring each attempt. Each method returns null for a null or recycled
 * bitmap.
 */
package com.tormedex.ezuotang.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 图形操作类
 *
 */
public class BitmapUtils {

    /**
     * Returns src itself when it already fits. Otherwise each pass rescales the previous result
     * and encodes it again, until the encoded size is at most sizeKB.
     */
    public static Bitmap compressToSize(Bitmap src, double sizeKB) {
        if (src == null) {
            return null;
        }

        if (src.isRecycled()) {
            return null;
        }

        Bitmap result = src;
        byte[] buffer = toPngBytes(result, false);
        // Integer division gives whole kilobytes before widening to double, so a 1500-byte
        // encoding counts as 1.
        double curSize = buffer.length / 1024;
        while(curSize > sizeKB) {
            // Dividing both sides by the square root of the size ratio cuts the pixel area by that
            // ratio: 400 KB against a 100 KB target gives ratio 4, so width and height are halved.
            double wRatio = curSize / sizeKB;
            result = scaleBitmap(result, result.getWidth() / Math.sqrt(wRatio), result.getHeight() / Math.sqrt(wRatio));
            buffer = toPngBytes(result, false);
            curSize = buffer.length / 1024;
        }
        return result;
    }

    /**
     * 将源图缩放到指定宽高
     *
     * @param src 源图
     * @param targetWidth  目标宽度
     * @param targetHeight  目标高度
     * @return  缩放后的图
     */
    public static Bitmap scaleBitmap(Bitmap src, double targetWidth, double targetHeight) {
        if (src == null) {
            return null;
        }

        if (src.isRecycled()) {
            return null;
        }

        if (targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        int swidth = src.getWidth();
        int sheight = src.getHeight();
        // The target sizes in pixels are turned here into factors: 100 px wide scaled to 50
        // gives 0.5.
        float sx = (float) targetWidth / swidth;
        float sy = (float) targetHeight / sheight;

        // 计算新的矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);

        // 转换图片
        return Bitmap.createBitmap(src, 0, 0, swidth, sheight, matrix, true);
    }


    public static byte[] toPngBytes(Bitmap src, boolean recycle) {
        if (src == null) {
            return null;
        }

        if (src.isRecycled()) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        src.compress(Bitmap.CompressFormat.PNG, 100, os);
        // Recycling happens only after compress has written the pixels into the stream, so the
        // returned bytes stay valid.
        if (recycle) {
            src.recycle();
        }
        byte[] buffer = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            // ignore
        }
        return buffer;
    }
}
