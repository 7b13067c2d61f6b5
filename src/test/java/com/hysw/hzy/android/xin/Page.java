package com.hysw.hzy.android.xin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page's side: starts MainActivity as the app starts, then calls the plugins through Cordova's bridge as
 * cordova.exec does, and reads the answers that the bridge hands back to the page.
 */
public class Page {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView appView;
    private final CordovaBridge bridge;
    private final int secret;
    private int callbackId;

    public Page() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        appView = ReflectionHelpers.getField(activity, "appView");
        String url = ReflectionHelpers.getField(activity, "launchUrl");
        // Robolectric's WebView never reports the page loaded; do it, or Cordova's load timer fails the page.
        WebView webView = (WebView) appView.getView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
        secret = Integer.parseInt(bridge.promptOnJsPrompt(url, "", "gap_init:0"));
    }

    /** cordova.exec(ok, fail, service, action, args): returns what the bridge answers at once. */
    public String exec(String service, String action, String argsJson) throws Exception {
        return bridge.jsExec(secret, service, action, service + ++callbackId, argsJson);
    }

    /** Runs what is posted to the main thread, then takes the answers queued for the page since the last call. */
    public String answers() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String messages = bridge.jsRetrieveJsMessages(secret, false);
        return messages == null ? "" : messages;
    }

    /** Waits up to ten seconds for an answer that comes from a worker thread. */
    public String awaitAnswers() throws Exception {
        String all = "";
        for (int i = 0; i < 200 && all.isEmpty(); i++) {
            all = answers();
            if (all.isEmpty()) {
                Thread.sleep(50);
            }
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    public <T extends CordovaPlugin> T plugin(String name) {
        return (T) appView.getPluginManager().getPlugin(name);
    }
}
