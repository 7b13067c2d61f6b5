/*
 * Shows a list of images as a horizontally swipeable Gallery built in code, opened at a chosen
 * index. onCreate reads the path list and decides once, from Control's imagePosition, whether the
 * entries are files or web addresses. The adapter then either decodes files directly on the main
 * thread or starts a download thread that hands the bitmap back through runOnUiThread.
 */
package com.hzy.imageShow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.hzy.Control;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Full-screen image browser. Pages through the "image_urls" extra, starting at "image_index".
 * Control's imagePosition "location" means local file paths; anything else means web addresses.
 */
public class ImagePagerActivity extends Activity {

    private ArrayList<String> urls;
    private boolean local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // Read once here, so changing imagePosition later does not affect a browser that is
        // already open.
        local = "location".equals(Control.getInstance().getImagePosition());

        Gallery gallery = new Gallery(this);
        gallery.setBackgroundColor(Color.BLACK);
        gallery.setSpacing(0);
        gallery.setAdapter(new ImageAdapter());
        // Defaults to the first image when the extra is absent.
        gallery.setSelection(getIntent().getIntExtra("image_index", 0));
        setContentView(gallery);
    }

    /**
     * Fetches a web image on a worker thread and sets it on the main thread.
     */
    private void loadUrl(final String url, final ImageView imageView) {
        // One thread per requested view and no cache, so scrolling back to an image downloads it
        // again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data that is not an image, which leaves the
                    // view blank.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    // Views may only be touched on the main thread, so the bitmap is handed back
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad address or a network error, is only logged, and
                    // the view stays empty.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view each time, so a late web image never lands on a reused view.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = urls.get(position);
            if (local) {
                // Decoded at full size on the main thread; an unreadable path gives null and an
                // empty view.
                imageView.setImageBitmap(BitmapFactory.decodeFile(url));
            } else {
                loadUrl(url, imageView);
            }
            return imageView;
        }
    }
}
