package com.hysw.hzy.android.xin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start (README): Robolectric hosts the app. Runs the stand-in server, launches MainActivity with its config.xml
 * and does the page's part: saves the project settings (requestMark 8), then asks for the network status (1).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        Page page = new Page();
        String settings = "{\"requestMark\":8,\"qqslBucket\":\"qqsl\",\"qqslImageBucket\":\"qqsl-image\","
                + "\"regionCode\":\"630100\",\"appUrl\":\"http://127.0.0.1:" + server.port() + "\"}";
        String saved = page.exec("NetWorkStatus", "netWorkStatus", "[" + settings + "]");
        System.out.println("requestMark 8 answers: [" + (saved == null ? "" : saved) + "] (the settings are kept, not answered)");
        System.out.println("requestMark 1 answers: [" + page.call("NetWorkStatus", "netWorkStatus", "[{\"requestMark\":1}]") + "]");
    }
}
