/*
 * Exercises the device plugin through the page, with its phoneCall text picking the action: take a
 * photo, WeChat login, start or read location, dial digits, or list storage keys under a prefix.
 * The phoneMessage call opens a local or a network image. Each test reads the page's answers,
 * strips their leading number, and checks for a success answer with text after " s" or an empty
 * error. The suffix after DeviceCall counts the calls made on the page so far. Control is reset
 * before each test because it is shared by every test.
 */
package com.plugin.deviceCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hysw.hzy.android.xin.Page;
import com.hzy.Control;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.imageShow.ImagePagerActivity;
import com.hzy.wechat.WeChatAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * DeviceCall through the page: photo, WeChat login, location, dialling, OSS listing and image viewing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallTest {

    /**
     * The permissions granted together by grant(); the first test runs without them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Page page;
    private ShadowActivity host;

    @Before
    public void setUp() {
        // The address, user message and image position are cleared so a value left by another test
        // cannot leak in.
        Control control = Control.getInstance();
        control.setAddress(null);
        control.setUserMessage(null);
        control.setImagePosition(null);
        control.setQqslBucket("device-bucket");
        control.setQqslImageBucket("device-image-bucket");
        page = new Page();
        host = shadowOf(page.activity);
    }

    /**
     * Grants on the application, so checks made through the page's activity see the permissions
     * too.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void withoutPermissionsPhotoAndLocationAskForThem() throws Exception {
        String answers = "";
        // Photo and start location each open PermissionActivity with request code 0 and start
        // nothing more.
        for (String what : new String[]{"拍照", "启动定位"}) {
            answers += page.exec("DeviceCall", "phoneCall", "[\"" + what + "\"]");
            ShadowActivity.IntentForResult asked = host.getNextStartedActivityForResult();
            assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
            assertEquals(0, asked.requestCode);
            assertNull(host.getNextStartedActivityForResult());
        }
        // Each is answered with the empty error, so the page calls again once they are granted.
        assertEquals("F09 DeviceCall1 sF09 DeviceCall2 s", answers.replaceAll("\\d+ F", "F"));
    }

    @Test
    public void photoAnswersThumbnailPathAndSize() throws Exception {
        grant();
        page.exec("DeviceCall", "phoneCall", "[\"拍照\"]");
        ShadowActivity.IntentForResult camera = host.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 1 is the camera capture; PermissionActivity used 0 and the WeChat login
        // uses 2.
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo goes through the app's file provider, not a plain file uri.
        assertEquals("com.hysw.hzy.android.xin.fileprovider", output.getAuthority());

        // The camera writes the photo where the uri points.
        String dir = Environment.getExternalStorageDirectory() + "/hzy/even/";
        // The test takes the uri's last segment as the file name under hzy/even/ in external
        // storage and writes a 400x300 JPEG there, as the camera would.
        File photo = new File(dir, output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Passes null data: the plugin must find the photo from the output uri it chose.
        host.receiveResult(camera.intent, Activity.RESULT_OK, null);
        String answer = page.answers();
        assertTrue(answer, answer.contains(" S01 DeviceCall1 sdata:image/jpeg;base64,/9j/"));
        // The answer is a base64 JPEG data URI, then "!", the photo path, "!" and its length in
        // bytes.
        assertTrue(answer, answer.endsWith("!" + photo.getPath() + "!" + photo.length()));

        // A cancelled capture leaves no file: empty error.
        page.exec("DeviceCall", "phoneCall", "[\"拍照\"]");
        camera = host.getNextStartedActivityForResult();
        host.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The second call on the page, so the empty error is numbered 2.
        assertEquals("F09 DeviceCall2 s", page.answers().replaceFirst("^\\d+ ", ""));
    }

    @Test
    public void weChatLoginAnswersTheCode() throws Exception {
        page.exec("DeviceCall", "phoneCall", "[\"微信\"]");
        // Drains the answer of the call without WeChat, so login() below reads only its own
        // answer.
        page.answers();
        // The toast says that WeChat is not installed, and no login activity starts.
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(host.getNextStartedActivityForResult());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with this name is enough for the plugin to go on to the login
        // screen.
        shadowOf(page.activity.getPackageManager()).installPackage(weChat);
        assertEquals("CODE1", login(0, "CODE1"));
        // A refused login after a good one answers the empty error, not the earlier code.
        assertEquals("F09 DeviceCall3 s", login(-4, null));
    }

    /** Asks for a login, plays WeChat's answer to WeChatAuth and hands its result back; returns the page's answer. */
    private String login(int errCode, String code) throws Exception {
        page.exec("DeviceCall", "phoneCall", "[\"微信\"]");
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(WeChatAuth.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 marks the login.
        assertEquals(2, started.requestCode);
        ActivityController<WeChatAuth> auth = Robolectric.buildActivity(WeChatAuth.class, started.intent).setup();
        // The login screen stays open until WeChat answers through a new intent.
        assertFalse(auth.get().isFinishing());
        // Delivers errCode and code as WeChat's answer; the screen finishes on it.
        auth.newIntent(new Intent().putExtra("_wxapi_errcode", errCode).putExtra("_wxapi_code", code));
        assertTrue(auth.get().isFinishing());
        host.receiveResult(started.intent, Activity.RESULT_OK, null);
        String answer = page.answers().replaceFirst("^\\d+ ", "");
        // On success it returns only the text after " s", the code; otherwise it returns the whole
        // stripped answer.
        return answer.startsWith("S01 ") ? answer.substring(answer.indexOf(" s") + 2) : answer;
    }

    @Test
    public void locationAnswersThePositionAfterAFix() throws Exception {
        // Without permissions or a fix, reading the position answers the empty error straight from
        // exec.
        String before = page.exec("DeviceCall", "phoneCall", "[\"获取定位信息\"]");
        assertEquals("F09 DeviceCall1 s", before.replaceFirst("^\\d+ ", ""));

        grant();
        page.exec("DeviceCall", "phoneCall", "[\"启动定位\"]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.62);
        fix.setLongitude(101.78);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Drains whatever the start-location call answered, so only the next exec's answer is read
        // below.
        page.answers();

        String answer = page.exec("DeviceCall", "phoneCall", "[\"获取定位信息\"]");
        // The position is a JSON object after " s", with lat and lon from the fix.
        JSONObject position = new JSONObject(answer.substring(answer.indexOf(" s{") + 2));
        assertEquals(36.62, position.getDouble("lat"), 1e-9);
        assertEquals(101.78, position.getDouble("lon"), 1e-9);
    }

    @Test
    public void digitsDial() throws Exception {
        // Text made only of digits dials the number directly with ACTION_CALL.
        page.exec("DeviceCall", "phoneCall", "[\"13800138000\"]");
        Intent call = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    @Test
    public void otherTextListsDirectChildrenOfThePrefix() throws Exception {
        StandInServer server = StandInServer.start();
        // a/b/1.jpg is a direct child of a/b, a/b/c/2.jpg is one folder deeper, and a/bx/3.jpg
        // only shares the letters, so listing a/b gives just 1.jpg.
        for (String key : new String[]{"a.jpg", "a/b/1.jpg", "a/b/c/2.jpg", "a/bx/3.jpg"}) {
            put(server.bucketDir("device-bucket"), key);
        }
        put(server.bucketDir("device-image-bucket"), "complaint/x/4.jpg");
        assertEquals("[\"1.jpg\"]", list("a/b"));
        // Keys under complaint are listed from the image bucket, not the project bucket.
        assertEquals("[\"4.jpg\"]", list("complaint/x"));
        // Listing a gives no names: a.jpg is not under the folder a/, and a/b and a/bx hold only
        // folders.
        assertEquals("[]", list("a"));
        // A failed listing answers the empty error.
        Control.getInstance().setQqslBucket("No_Such_Bucket");
        // The answer can come from exec or later, so both are joined before checking.
        String failed = page.exec("DeviceCall", "phoneCall", "[\"a/b\"]") + page.answers();
        assertEquals("F09 DeviceCall4 s", failed.replaceFirst("^\\d+ ", ""));
    }

    private static void put(File bucket, String key) throws Exception {
        File file = new File(bucket, key);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each object's content is just its own key.
            out.write(key.getBytes("UTF-8"));
        }
    }

    /** Lists the prefix through the page; returns the answered JSON. */
    private String list(String prefix) throws Exception {
        // Joins exec's answer with the later ones, as the listing may answer either way.
        String answer = page.exec("DeviceCall", "phoneCall", "[\"" + prefix + "\"]") + page.answers();
        assertTrue(answer, answer.contains(" S01 DeviceCall"));
        return answer.substring(answer.indexOf(" s[") + 2);
    }

    @Test
    public void phoneMessageShowsLocalOrNetworkImage() throws Exception {
        // The local form opens the image pager with the path as its only url and records image
        // position as location.
        page.exec("DeviceCall", "phoneMessage", "[\"local!/sdcard/hzy/even/1.jpg\"]");
        Intent local = host.getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("/sdcard/hzy/even/1.jpg", local.getStringArrayListExtra("image_urls").get(0));
        assertEquals("location", Control.getInstance().getImagePosition());

        page.exec("DeviceCall", "phoneMessage", "[\"network!http://example.com/p.jpg\"]");
        Intent web = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("image/*", web.getType());
        assertEquals("http://example.com/p.jpg", web.getDataString());
    }
}
