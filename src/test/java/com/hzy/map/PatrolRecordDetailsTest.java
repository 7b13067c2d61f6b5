/*
 * Checks PatrolRecordDetails, which shows a record's type and a grid of its photos and opens
 * ImagePagerActivity at the tapped one. Without camera and storage permissions it first starts
 * PermissionActivity and closes on a refusal. With a mediaImage extra, the grid holds only entries
 * whose index equals the record's index; without one, the test writes files into the local test
 * server's bucket and the grid lists only the files directly under the record's folder. Control's
 * region code and bucket, set before each test, shape that folder and address, and Control's image
 * position records which source the gallery used.
 */
package com.hzy.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.imageShow.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PatrolRecordDetailsTest {

    /**
     * Created per test instance; bucketDir gives the folder behind a bucket name in the online
     * test.
     */
    private final StandInServer server = StandInServer.start();

    @Before
    public void setUp() {
        // The bucket names the host and the region code sits in the folder path, as the URL
        // checked in the online test shows.
        Control.getInstance().setRegionCode("630100");
        Control.getInstance().setQqslBucket("qqsl-details");
    }

    @Test
    public void localPhotosOfTheRecordAndRefusedPermission() {
        // Two of the three entries carry index r7, so a.jpg and c.jpg are expected, in the order
        // given.
        String media = "[{\"filePath\":\"/sdcard/hzy/patrol/a.jpg\",\"index\":\"r7\"},"
                + "{\"filePath\":\"/sdcard/hzy/patrol/b.jpg\",\"index\":\"r8\"},{\"filePath\":\"/sdcard/hzy/patrol/c.jpg\",\"index\":\"r7\"}]";
        Intent intent = details("r7").putExtra("mediaImage", media);

        PatrolRecordDetails refused = Robolectric.buildActivity(PatrolRecordDetails.class, intent).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        // A result of 1 from PermissionActivity closes the screen.
        shadowOf(refused).receiveResult(ask.intent, 1, null);
        assertTrue(refused.isFinishing());

        grant();
        PatrolRecordDetails activity = Robolectric.buildActivity(PatrolRecordDetails.class, intent).setup().get();
        // With permissions granted, no permission screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("垃圾", ((TextView) activity.findViewById(R.id.type)).getText().toString());
        Intent gallery = tap(activity, 1);
        assertEquals(Arrays.asList("/sdcard/hzy/patrol/a.jpg", "/sdcard/hzy/patrol/c.jpg"), gallery.getStringArrayListExtra("image_urls"));
        assertEquals("location", Control.getInstance().getImagePosition());
    }

    @Test
    public void onlineListsStoredPhotosOfTheRecordOnly() throws Exception {
        File bucket = server.bucketDir("qqsl-details");
        for (String key : new String[]{"r7/a.jpg", "r7/b.jpg", "r7/sub/c.jpg", "r70/d.jpg"}) {
            File f = new File(bucket, "hzy/630100/cruise/record/" + key);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1, 2, 3});
        }
        grant();
        // The listing is held by a proxy that answers nothing yet: the screen opens all the same.
        String proxyPort = System.getProperty("http.proxyPort");
        PatrolRecordDetails activity;
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            activity = Robolectric.buildActivity(PatrolRecordDetails.class, details("r7")).setup().get();
            assertEquals(0, ((GridView) activity.findViewById(R.id.photoGridView)).getAdapter().getCount());
            // accept waits at most ten seconds for that request; the old port is restored before
            // the held connection is closed, and the loop below then waits for the grid to fill.
            silent.setSoTimeout(10000);
            Socket held = silent.accept();
            System.setProperty("http.proxyPort", proxyPort);
            held.close();
        }
        GridView grid = activity.findViewById(R.id.photoGridView);
        // Up to 200 × 50 ms, ten seconds.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent gallery = tap(activity, 0);
        String url = "http://qqsl-details.oss-cn-hangzhou.aliyuncs.com/hzy/630100/cruise/record/r7/";
        // Only files directly under r7/ are listed: r7/sub/c.jpg and r70/d.jpg are not, even
        // though r70 starts with r7.
        assertEquals(Arrays.asList(url + "a.jpg", url + "b.jpg"), gallery.getStringArrayListExtra("image_urls"));
        assertEquals("online", Control.getInstance().getImagePosition());
    }

    /** The extras ScottMap and PatrolRecordActivity start it with. */
    private static Intent details(String index) {
        // beginTime is epoch milliseconds as a string.
        return new Intent(RuntimeEnvironment.getApplication(), PatrolRecordDetails.class).putExtra("typeMessage", "垃圾")
                .putExtra("lon", 101.8).putExtra("index", index).putExtra("beginTime", "1556670600000");
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Checks the grid holds two photos, taps the given one and returns the gallery it opens there. */
    private static Intent tap(PatrolRecordDetails activity, int position) {
        GridView grid = activity.findViewById(R.id.photoGridView);
        // Both tests expect exactly two photos.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(position, gallery.getIntExtra("image_index", -1));
        return gallery;
    }
}
