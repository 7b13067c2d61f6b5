package com.hysw.hzy.android.xin;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hzy.Control;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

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
        forgetStorageRoots();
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

    /**
     * FileProvider keeps the external storage root of the first test for the process; each test has its own.
     */
    public static void forgetStorageRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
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

    /** cordova.exec to a plugin that answers from a worker thread: waits up to ten seconds for the answer. */
    public String call(String service, String action, String argsJson) throws Exception {
        String all = exec(service, action, argsJson);
        for (int i = 0; i < 200 && (all == null || all.isEmpty()); i++) {
            Thread.sleep(50);
            all = answers();
        }
        return all;
    }

    /** Waits up to ten seconds for river outlines to be stored in Control again, and returns them. */
    public static JSONArray awaitCoors() throws Exception {
        JSONArray before = new JSONArray();
        Control.getInstance().setCoors(before);
        for (int i = 0; i < 200 && Control.getInstance().getCoors() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(before, Control.getInstance().getCoors());
        return Control.getInstance().getCoors();
    }

    @SuppressWarnings("unchecked")
    public <T extends CordovaPlugin> T plugin(String name) {
        return (T) appView.getPluginManager().getPlugin(name);
    }
}
