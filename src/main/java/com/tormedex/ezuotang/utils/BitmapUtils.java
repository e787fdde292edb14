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
     * Shrinks until the PNG is at most sizeKB whole kilobytes (rounded down); src is returned as
     * is when already small enough. Each side is divided by the square root of the size ratio, so
     * area drops by that ratio: 400 KB against 100 gives ratio 4 and halves both sides. Neither
     * src nor the intermediate bitmaps are recycled.
     */
    public static Bitmap compressToSize(Bitmap src, double sizeKB) {
        if (src == null) {
            return null;
        }

        if (src.isRecycled()) {
            return null;
        }

        Bitmap temp = src;
        byte[] buffer = toPngBytes(temp, false);
        double curSize = buffer.length / 1024;
        while(curSize > sizeKB) {
            double wRatio = curSize / sizeKB;
            temp = scaleBitmap(temp, temp.getWidth() / Math.sqrt(wRatio), temp.getHeight() / Math.sqrt(wRatio));
            buffer = toPngBytes(temp, false);
            curSize = buffer.length / 1024;
        }
        return temp;
    }

    /**
     * 将源图缩放到指定宽高
     *
     * @param src 源图
     * @param wScale  目标宽度
     * @param hScale  目标高度
     * @return  缩放后的图
     */
    public static Bitmap scaleBitmap(Bitmap src, double wScale, double hScale) {
        if (src == null) {
            return null;
        }

        if (src.isRecycled()) {
            return null;
        }

        if (wScale <= 0 || hScale <= 0) {
            return null;
        }

        int swidth = src.getWidth();
        int sheight = src.getHeight();
        // wScale and hScale are target sizes in pixels, turned here into factors: 100 px wide
        // scaled to 50 gives 0.5.
        float sx = (float) wScale / swidth;
        float sy = (float) hScale / sheight;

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
        // PNG is lossless, so the quality value 100 has no effect. With recycle set, src is
        // recycled only after its bytes are written.
        src.compress(Bitmap.CompressFormat.PNG, 100, os);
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
