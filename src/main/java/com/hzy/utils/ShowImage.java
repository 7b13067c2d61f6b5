/*
 * Opens ImagePagerActivity on a single local image path. It sets Control's imagePosition to
 * "location" first, because the browser reads that shared value in onCreate to choose between
 * decoding a file and downloading. The value stays set for later browsers.
 */
package com.hzy.utils;

import android.app.Activity;
import android.content.Intent;

import com.hzy.Control;
import com.hzy.imageShow.ImagePagerActivity;

import java.util.ArrayList;

/**
 * Shows one local image full screen.
 */
public class ShowImage {

    public static void showImage(Activity activity, String path) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(path);
        Control.getInstance().setImagePosition("location");
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls", urls);
        intent.putExtra("image_index", 0);
        activity.startActivity(intent);
    }
}
