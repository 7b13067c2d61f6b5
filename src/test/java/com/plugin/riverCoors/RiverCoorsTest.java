/*
 * Drives the RiverCoors plugin's coolMethod through a Page under Robolectric, with Control's app
 * URL aimed at a local StandInServer. It covers the network-status reply with no active network
 * and the quit command that kills the process, a river id whose outline arrives through
 * Page.awaitCoors, and a failed download that ends in a toast.
 */
package com.plugin.riverCoors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.hysw.hzy.android.xin.Page;
import com.hzy.Control;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * RiverCoors coolMethod through the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverCoorsTest {

    private Page page;

    @Before
    public void setUp() {
        // Each test starts its own StandInServer and sets Control's shared app URL before the Page
        // is built, so the plugin's requests go to that local port.
        Control.getInstance().setAppUrl("http://127.0.0.1:" + StandInServer.start().port());
        page = new Page();
    }

    private String cool(String text) throws Exception {
        // The text must hold no quote or backslash, because it is put into a one-element JSON
        // array without escaping.
        return page.exec("RiverCoors", "coolMethod", "[\"" + text + "\"]");
    }

    @Test
    public void networkStatusAndQuit() throws Exception {
        shadowOf(page.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(cool("网络状态").endsWith(" sNONE"));
        assertNull(cool("退出app"));
        assertEquals("", page.answers());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void riverIdDownloadsOutlinesIntoControl() throws Exception {
        cool("2");
        JSONArray coors = Page.awaitCoors();
        assertEquals(1, coors.length());
        JSONArray outline = coors.getJSONArray(0);
        assertEquals(4, outline.length());
        JSONObject first = outline.getJSONObject(0);
        assertEquals(36.0611, first.getDouble("lat"), 1e-9);
        assertEquals(103.7862, first.getDouble("lon"), 1e-9);
        assertEquals("", page.answers());
    }

    @Test
    public void failedDownloadShowsToast() throws Exception {
        Control.getInstance().setAppUrl("http://127.0.0.1:1");
        cool("1");
        // Polls up to 200 times at 50 ms each (about 10 s), idling the main looper on every round
        // so that a toast posted after the failed download gets to run.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("河段面坐标有误", ShadowToast.getTextOfLatestToast());
    }

}
