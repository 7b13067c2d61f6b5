/*
 * Drives the AddRecord screen under Robolectric with camera and storage permissions granted, each
 * screen started by open with an address, fixed coordinates and index 0. Every action goes through
 * click, which resets the toast record, clicks the view, runs the main looper and returns the
 * latest toast; the tests then read the result code and extras the screen sets as it finishes.
 * They cover the two required-field toasts, the description built from the chosen category and its
 * checked items, the cap of six camera photos and their paths in mediaImage, and back as a cancel.
 */
package com.hzy.map;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hysw.hzy.android.xin.Page;
import com.hysw.hzy.android.xin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AddRecord: required fields, category items, the six-photo cap and cancel. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordTest {

    @Before
    public void grant() {
        // Each test's camera output URIs go through FileProvider, so its cached roots are cleared
        // before every test.
        Page.forgetStorageRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void requiredFieldsAndCheckedItems() throws Exception {
        AddRecord add = open("");
        // With the empty address from open, the address check fails first; the description check
        // only comes once an address is set.
        assertEquals("位置为必填项", click(add, R.id.addLinear));
        ((EditText) add.findViewById(R.id.addressTextView)).setText("岸边");
        assertEquals("文字描述为必填项", click(add, R.id.addLinear));

        // Robolectric hands the selection listener a null view unless the real selection path is on.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        // Gives the posted selection callback time to run while the real selection path is still
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ListView list = add.findViewById(R.id.gridview);
        List<String> items = new ArrayList<>();
        // The first and last rows are left out; only the rows between them are the category's
        // items.
        for (int i = 1; i < list.getChildCount() - 1; i++) {
            items.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("杂物漂浮", "油污漂浮", "病死动物"), items);
        // Rows 1 and 3 check the first and third items; the description is the category, a colon,
        // then each checked item followed by a comma.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        ((EditText) add.findViewById(R.id.contentEdit)).setText("有垃圾");
        click(add, R.id.addLinear);
        Intent result = shadowOf(add).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("河面", result.getStringExtra("typeMessage"));
        assertEquals("河面:杂物漂浮,病死动物,", result.getStringExtra("description"));
        assertEquals("有垃圾", result.getStringExtra("content"));
    }

    @Test
    public void sixPhotosAtMostEachInTheResult() throws Exception {
        AddRecord add = open("岸边");
        List<String> names = new ArrayList<>();
        // A cancelled capture adds no photo.
        add.findViewById(R.id.photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 6; i++) {
            add.findViewById(R.id.photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // The output file name of each capture, kept in capture order to check mediaImage
            // below.
            names.add(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
            shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
            Thread.sleep(2);
        }
        assertEquals("最多只能添加6张图片", click(add, R.id.photo));
        // The seventh click starts no camera at all.
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        ((EditText) add.findViewById(R.id.contentEdit)).setText("有垃圾");
        click(add, R.id.addLinear);
        Intent result = shadowOf(add).getResultIntent();
        JSONArray media = new JSONArray(result.getStringExtra("mediaImage"));
        assertEquals(6, media.length());
        for (int i = 0; i < 6; i++) {
            JSONObject image = media.getJSONObject(i);
            // Entry i is the i-th captured file under hzy/patrol in external storage, and every
            // entry's index is the result's instanceId.
            assertEquals(Environment.getExternalStorageDirectory() + "/hzy/patrol/" + names.get(i), image.getString("filePath"));
            assertEquals(result.getStringExtra("instanceId"), image.getString("index"));
        }
    }

    @Test
    public void backCancels() {
        AddRecord add = open("岸边");
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());
        // Back finishes the screen as a cancel.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    /**
     * Only the address varies; an empty one makes the address check fail.
     */
    private static AddRecord open(String address) {
        Intent intent = new Intent().putExtra("address", address).putExtra("lat", 36.58).putExtra("lon", 101.83)
                .putExtra("index", "0");
        return Robolectric.buildActivity(AddRecord.class, intent).setup().get();
    }

    /** Clicks a view and returns the toast it shows (null for none). */
    private static String click(AddRecord add, int id) {
        // Cleared first, so a toast from an earlier click is never returned.
        ShadowToast.reset();
        add.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
