package com.plugin.netWorkStatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hysw.hzy.android.xin.Page;
import com.hzy.Control;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.imageShow.ImagePagerActivity;
import com.hzy.service.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * NetWorkStatus through the page: the eight requestMarks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStatusTest {

    private Page page;

    @Before
    public void setUp() {
        // Both flags live in the shared Control; a download left marked as running would change
        // what mark 7 answers.
        Control.getInstance().setThreadFlag(false);
        Control.getInstance().setDownLoadingAPK(false);
        page = new Page();
    }

    private String mark(int mark, String more) throws Exception {
        // The more text must start with a comma, since it is spliced in after the requestMark
        // value.
        return page.exec("NetWorkStatus", "netWorkStatus", "[{\"requestMark\":" + mark + more + "}]");
    }

    private void settings(String appUrl) throws Exception {
        // Mark 8 stores the project settings; the test after downloadsAndInstallsApk shows which
        // Control getters receive them.
        mark(8, ",\"qqslBucket\":\"qqsl\",\"qqslImageBucket\":\"qqsl-image\",\"regionCode\":\"630100\",\"appUrl\":\""
                + appUrl + "\"");
    }

    private String status(int type) throws Exception {
        ConnectivityManager cm = page.activity.getSystemService(ConnectivityManager.class);
        // Makes the given network type the active connection before mark 1 is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        return page.call("NetWorkStatus", "netWorkStatus", "[{\"requestMark\":1}]");
    }

    @Test
    public void networkStatusAnswersEveryCheck() throws Exception {
        // The type is answered as WIFI or MOBILE after " s".
        assertTrue(status(ConnectivityManager.TYPE_WIFI).endsWith(" sWIFI"));
        assertTrue(status(ConnectivityManager.TYPE_MOBILE).endsWith(" sMOBILE"));
    }

    @Test
    public void bindsPhoneNumberForPush() throws Exception {
        mark(2, ",\"hzPhone\":\"13800000000\"");
        // Mark 2 makes the phone number the push service account.
        assertEquals("13800000000", PushServiceFactory.getCloudPushService().getAccount());
    }

    @Test
    public void answersSavedIntoAppType() throws Exception {
        // Mark 3 answers the intoAppType value saved in the config preferences.
        page.activity.getSharedPreferences("config", 0).edit().putString("intoAppType", "2").commit();
        assertTrue(mark(3, "").endsWith(" s2"));
    }

    @Test
    public void gpsOnAnswers1AndOffOpensLocationSettings() throws Exception {
        LocationManager lm = page.activity.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // GPS on alone is enough for "1", with the network provider off, and nothing is opened.
        assertTrue(mark(4, "").endsWith(" n1"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off the mark answers "0" and also opens the location settings.
        assertTrue(mark(4, "").endsWith(" n0"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadsRiverOutlinesIntoControl() throws Exception {
        settings("http://127.0.0.1:" + StandInServer.start().port());
        // Mark 5 fetches the river's outline from the app url set just above.
        mark(5, ",\"riverId\":\"1\"");
        JSONArray expected = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/rivers/1.json")), "utf-8"));
        // awaitCoors waits for the outline to reach Control; it must equal the stub file.
        assertEquals(expected.toString(), Page.awaitCoors().toString());
        // The download gives no answer to the page.
        assertEquals("", page.answers());
    }

    @Test
    public void opensImageGallery() throws Exception {
        // image_index comes as a string and the urls as a JSON array inside a string; the intent
        // gets an int 1 and a list of two urls.
        mark(6, ",\"image_index\":\"1\",\"image_urls\":\"[\\\"a.jpg\\\",\\\"b.jpg\\\"]\",\"imagePosition\":\"location\"");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("image_index", -1));
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), intent.getStringArrayListExtra("image_urls"));
        assertEquals("location", Control.getInstance().getImagePosition());
    }

    @Test
    public void downloadsAndInstallsApk() throws Exception {
        settings("http://127.0.0.1:" + StandInServer.start().port());
        ShadowActivity host = shadowOf(page.activity);
        // Without write permission the mark answers the empty error, as the second call after
        // settings, and asks for permission without starting a download.
        assertTrue(mark(7, "").endsWith(" F09 NetWorkStatus2 s"));
        ShadowActivity.IntentForResult asked = host.getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertFalse(Control.getInstance().isDownLoadingAPK());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the mark answers nothing, marks the download as running and starts
        // UpdateService.
        assertNull(mark(7, ""));
        assertTrue(Control.getInstance().isDownLoadingAPK());
        Intent service = host.getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // While a download runs, a repeat answers success with OK and starts no second service.
        assertTrue(mark(7, "").endsWith(" S01 NetWorkStatus4 sOK"));
        assertNull(host.getNextStartedService());

        // A started service does not run by itself here, so the test runs it with the intent it
        // was given.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // Waits up to about 10 seconds for the service to clear the download flag.
        for (int i = 0; i < 200 && Control.getInstance().isDownLoadingAPK(); i++) {
            Thread.sleep(50);
        }
        assertFalse(Control.getInstance().isDownLoadingAPK());
        File apk = new File(Environment.getExternalStorageDirectory(), "hzy/app.apk");
        // The file written must match the stub apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/app.apk")), Files.readAllBytes(apk.toPath()));
        // The install is started from the application, through the file provider, with the package
        // archive type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.hysw.hzy.android.xin.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void savesProjectSettingsAndIgnoresUnknownMark() throws Exception {
        settings("http://app.example");
        Control c = Control.getInstance();
        assertEquals(Arrays.asList("qqsl", "qqsl-image", "630100", "http://app.example"),
                Arrays.asList(c.getQqslBucket(), c.getQqslImageBucket(), c.getRegionCode(), c.getAppUrl()));
        // An unknown mark answers nothing, now or later.
        assertNull(mark(9, ""));
        assertEquals("", page.answers());
    }
}
