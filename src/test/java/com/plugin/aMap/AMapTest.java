/*
 * Drives the river-patrol plugin call from the page through to its answer. The first test grants
 * location permissions, loads the river outline into the shared Control, and checks that the call
 * opens ScottMap with the river id and name. It then runs that map screen with a simulated GPS
 * fix, a click, a long click and a typed note, and hands the map's result back to the page. The
 * second test shows that a missing permission opens only the permission screen, and that disabled
 * location providers open only the location settings.
 */
package com.plugin.aMap;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.hysw.hzy.android.xin.Page;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.map.ScottMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** AMap "aMap": permission and GPS checks, the patrol on ScottMap, and its answer to the page. */
@RunWith(RobolectricTestRunner.class)
public class AMapTest {

    /**
     * One argument string joined by "!": river id "1", river name, then a JSON list of points; the
     * map intent's riverId and riverName come from the first two fields.
     */
    private static final String ARGS = new JSONArray().put("1!河段一![{\"name\":\"排污口A\",\"type\":\"排污口\","
            + "\"description\":\"说明\",\"coor\":{\"lat\":36.58,\"lon\":101.83}}]").toString();

    @Test
    public void patrolIsAnsweredToThePage() throws Exception {
        // Granted up front so the call goes to the map rather than to PermissionActivity, as the
        // second test shows it otherwise would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // Loads the same outline file that NetWorkStatusTest downloads through requestMark 5.
        Control.getInstance().setCoors(new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/rivers/1.json")),
                StandardCharsets.UTF_8)));
        Page page = new Page();
        page.exec("AMap", "aMap", ARGS);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(ScottMap.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1", started.intent.getStringExtra("riverId"));
        assertEquals("河段一", started.intent.getStringExtra("riverName"));

        // Runs the map screen with the exact intent the page started, so it sees the same extras.
        ScottMap map = Robolectric.buildActivity(ScottMap.class, started.intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.5862);
        fix.setLongitude(101.8021);
        fix.setTime(System.currentTimeMillis());
        // Feeds one GPS fix to the map's LocationManager; its time is set to now.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The sleep gives work off the main thread time to finish, and idling then runs whatever
        // it posted to the main looper.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.cruiseState).performClick();
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.cruiseState).performLongClick();
        // The long click is what opens this dialog; the test fails here with a null dialog if it
        // does not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contentEditText)).setText("河道清洁!");
        dialog.findViewById(R.id.ok).performClick();

        // Hands the map's own result intent to the page, which turns it into the answer read next.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        String answer = page.answers();
        // The text after the first " s" is split on "!" with limit -1, so trailing empty fields
        // are kept and the count stays 9. The note typed with an ASCII "!" comes back with a
        // full-width "！" in fields[3], so it adds no field.
        String[] fields = answer.substring(answer.indexOf(" s") + 2).split("!", -1);
        assertEquals(answer, 9, fields.length);
        assertEquals("[]", fields[1]);
        assertEquals("河道清洁！", fields[3]);
    }

    @Test
    public void noPermissionOrNoGpsOpensNoMap() throws Exception {
        Page page = new Page();
        page.exec("AMap", "aMap", ARGS);
        // With no permissions granted, the first started activity is the permission screen.
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        // Nothing is started after the permission screen, so no map opens.
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        page.exec("AMap", "aMap", ARGS);
        // With both providers off, the call opens the location source settings, and nothing is
        // started after them.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
