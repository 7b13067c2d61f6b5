/*
 * Downloads the app's package from the server address held in Control, writes it to a fixed path
 * on external storage and opens the system installer on it. Each start runs one worker thread.
 * Whatever happens, the finally block clears downLoadingAPK and stops the service, so the flag
 * never stays set after a failed download.
 */
package com.hzy.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.hzy.Control;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's APK on a worker thread, opens the package installer on it, then clears
 * Control's downLoadingAPK and stops. A failed download also clears the flag.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built as appUrl + "/download/app.apk", so appUrl is expected without a
                    // trailing slash. An unset appUrl yields a "null/download/..." address, which
                    // fails and is logged.
                    File apk = download(Control.getInstance().getAppUrl() + "/download/app.apk",
                            new File(Environment.getExternalStorageDirectory() + "/hzy/app.apk"));
                    install(apk);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Control.getInstance().setDownLoadingAPK(false);
                    stopSelf();
                }
            }
        }).start();
        // Not restarted if the process is killed; Control's flag lives in that process too, so it
        // starts out false again.
        return START_NOT_STICKY;
    }

    private File download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, redirects included, aborts before the file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("download failed: " + connection.getResponseCode());
            }
            // Creates the folder on first use; an existing app.apk is overwritten.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } finally {
            connection.disconnect();
        }
        return file;
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // and the install is skipped.
        Uri uri = FileProvider.getUriForFile(this, "com.hysw.hzy.android.xin.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri, and NEW_TASK is required when a
        // Service starts an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
