package com.hzy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;

/**
 * Thumbnails of image files.
 */
public class BitmapUtils {

    public static Bitmap getImageThumbnail(String dir, String fileName, int width, int height) {
        return getImageThumbnail(new File(dir, fileName).getPath(), width, height);
    }

    /**
     * @return a width x height thumbnail, or null when the file can't be decoded
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        // Read the size first so a large photo is decoded at a reduced scale.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = Math.min(options.outWidth / width, options.outHeight / height);
        options.inSampleSize = Math.max(sample, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
