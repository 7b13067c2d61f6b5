package com.hysw.hzy.android.xin;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova's start: loads the page named by config.xml, whose cordova.exec calls reach the plugins registered there.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
