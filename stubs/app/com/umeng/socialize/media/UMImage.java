/*
 * Stand-in for Umeng Share (a share service no registry serves): the members the app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An image to share, kept as a file that the share intent can carry.
 */
public class UMImage {

    private final File file;

    public UMImage(Context context, String path) {
        file = new File(path);
    }

    public UMImage(Context context, int resId) {
        this(context, BitmapFactory.decodeResource(context.getResources(), resId));
    }

    public UMImage(Context context, Bitmap bitmap) {
        file = new File(context.getExternalCacheDir(), "umeng_share_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public File asFile() {
        return file;
    }
}
