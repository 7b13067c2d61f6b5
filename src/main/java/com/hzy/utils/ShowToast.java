/*
 * Posts to the main looper, so this can be called from any thread. The toast is made with the long
 * duration and cancelled after ms milliseconds, so ms can shorten it but cannot lengthen it beyond
 * the long duration.
 */
package com.hzy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given time. Safe to call from any thread.
 */
public class ShowToast {

    public static void showToast(final Context context, final String text, final int ms) {
        // One Handler serves both the show and the delayed cancel.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, ms);
            }
        });
    }
}
