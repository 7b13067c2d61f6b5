/*
 * Checks the PatrolRecordMap plugin end to end. The page passes one string of '!'-separated
 * fields, the plugin starts PatrolRecordActivity for a result, and the test builds that activity
 * from the started intent to check the replayed patrol. It reads the map's markers, polylines,
 * camera target and listeners through ReflectionHelpers, taps the controls and markers, then
 * presses back and hands the result to MainActivity, after which the page has no answer. River
 * outlines from stubs/data/rivers/1.json are stored in Control before the test.
 */
package com.plugin.PatrolRecordMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.hysw.hzy.android.xin.Page;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.bean.CruiseRecord;
import com.hzy.map.PatrolRecordActivity;
import com.hzy.map.PatrolRecordDetails;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatrolRecordMapTest {

    @Before
    public void setUp() throws Exception {
        // Stored before the page starts; the two outlines drawn below come from this file.
        Control.getInstance().setCoors(new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/rivers/1.json")), "UTF-8")));
    }

    @Test
    public void replaysPatrolAndLeavesCallbackUnansweredOnBack() throws Exception {
        Page page = new Page();
        String path = "[{\"lon\":101.80,\"lat\":36.570},{\"lon\":101.81,\"lat\":36.572},{\"lon\":101.82,\"lat\":36.575}]";
        String records = "[{\"typeMessage\":\"垃圾\",\"content\":\"c1\",\"lon\":101.801,\"lat\":36.571,\"instanceId\":\"r7\"},"
                + "{\"typeMessage\":\"排污\",\"content\":\"c2\",\"lon\":101.811,\"lat\":36.573,\"instanceId\":\"r8\"}]";
        String interests = "[{\"name\":\"一号口\",\"type\":\"排污口\",\"description\":\"北岸\",\"coor\":{\"lon\":101.83,\"lat\":36.58}}]";
        // Fields split on '!': start time in epoch ms, content, duration in ms, distance in km,
        // path, records, then 1, the river name, hz9 and p5, and last the interest points.
        String fields = "1556670600000!河道整洁!3725000!2.5!" + path + "!" + records + "!1!湟水!hz9!p5!" + interests;
        page.exec("PatrolRecordMap", "patrolRecordMap", new JSONArray().put(fields).toString());
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(PatrolRecordActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        PatrolRecordActivity activity = Robolectric.buildActivity(PatrolRecordActivity.class, started.intent).setup().get();
        AMap map = getField(getField(activity, "mMapView"), "map");
        List<Marker> markers = getField(map, "markers");
        // Markers are added after setup; waits up to 100 × 50 ms, five seconds.
        for (int i = 0; i < 100 && markers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Formatted as yyyy-MM-dd HH:mm:ss.
        assertEquals("2019-05-01 08:30:00", text(activity, R.id.beginTime));
        // 3725000 ms = 3725 s = 3600 + 120 + 5, shown as 1小时2分5秒; 2.5 km is shown with three
        // decimals.
        assertEquals("1小时2分5秒", text(activity, R.id.timeLength));
        assertEquals("2.500km", text(activity, R.id.distance));
        assertEquals("2条", text(activity, R.id.recordAccount));
        assertEquals("当前河段：湟水", text(activity, R.id.riverName));

        // Two records, start, end, the moving figure, one interest point.
        assertEquals(6, markers.size());
        // Record markers come first in record order; each holds its instanceId as snippet and its
        // CruiseRecord as object.
        assertEquals("r7", markers.get(0).getSnippet());
        assertEquals("c2", ((CruiseRecord) markers.get(1).getObject()).getContent());
        assertPosition(36.573, 101.811, markers.get(1));
        // Start and end markers sit on the path's first and last points.
        assertPosition(36.570, 101.80, markers.get(2));
        assertPosition(36.575, 101.82, markers.get(3));
        Marker interest = markers.get(5);
        // An interest marker's object is its name and description joined by a comma.
        assertEquals("一号口,北岸", interest.getObject());
        assertPosition(36.58, 101.83, interest);

        List<Object> lines = getField(map, "polylines");
        // The path line comes first, textured, then one line per river outline.
        assertEquals(3, lines.size());
        assertTrue((Boolean) getField(lines.get(0), "useTexture"));
        assertEquals(3, ((List<?>) getField(lines.get(0), "customTextureList")).size());
        // Each outline's first point in GCJ-02: (36.5862, 101.8021) and (36.5810, 101.8034) in WGS-84.
        double[][] firstGcj = {{36.586069446, 101.803984957}, {36.580864541, 101.805281725}};
        // Bounds over both outlines' points, to predict the centre of the river view.
        double south = 90, north = -90, west = 180, east = -180;
        for (int o = 0; o < 2; o++) {
            List<LatLng> river = getField(lines.get(o + 1), "points");
            assertEquals(5, river.size());
            assertEquals(firstGcj[o][0], river.get(0).latitude, 1e-8);
            assertEquals(firstGcj[o][1], river.get(0).longitude, 1e-8);
            for (LatLng p : river) {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                west = Math.min(west, p.longitude);
                east = Math.max(east, p.longitude);
            }
        }

        // Content popup, then view river (camera on the outlines' centre), then the map switch.
        activity.findViewById(R.id.lookContent).performClick();
        PopupWindow popup = getField(activity, "popupWindow");
        assertTrue(popup.isShowing());
        // The popup shows the content field after a fixed prefix and hides patrolDesLay while
        // open.
        assertEquals("缩进河道整洁", ((TextView) popup.getContentView().findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.patrolDesLay).getVisibility());
        activity.findViewById(R.id.lookRiverLay).performClick();
        LatLng target = getField(map, "target");
        // The river view centres on the middle of those bounds.
        assertEquals((south + north) / 2, target.latitude, 1e-9);
        assertEquals((west + east) / 2, target.longitude, 1e-9);
        List<?> tiles = getField(map, "tileOverlays");
        // Satellite adds one tile overlay; administrative removes it.
        activity.findViewById(R.id.satelliteMap).performClick();
        assertEquals(1, tiles.size());
        activity.findViewById(R.id.administrativeMap).performClick();
        assertEquals(0, tiles.size());

        // Marker taps: a record opens its details, the start marker nothing, an interest shows its window until
        // the map is tapped.
        AMap.OnMarkerClickListener taps = getField(map, "onMarkerClickListener");
        // Drops earlier starts so only the taps' starts are checked.
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(taps.onMarkerClick(markers.get(1)));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatrolRecordDetails.class.getName(), details.getComponent().getClassName());
        // Details get the record's instanceId as index, its typeMessage, and the patrol's start
        // time as beginTime.
        assertEquals("r8", details.getStringExtra("index"));
        assertEquals("排污", details.getStringExtra("typeMessage"));
        assertEquals("1556670600000", details.getStringExtra("beginTime"));
        // The start marker tap is consumed and opens nothing, as the null check after the interest
        // tap shows.
        assertTrue(taps.onMarkerClick(markers.get(2)));
        taps.onMarkerClick(interest);
        View window = getField(interest, "infoWindow");
        assertEquals("一号口", ((TextView) window.findViewById(R.id.interestName)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AMap.OnMapClickListener) getField(map, "onMapClickListener")).onMapClick(target);
        assertNull(getField(interest, "infoWindow"));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        shadowOf(page.activity).receiveResult(started.intent, 1, shadowOf(activity).getResultIntent());
        // After MainActivity gets that result the page has no queued answer: the callback stays
        // unanswered.
        assertEquals("", page.answers());
    }

    private static String text(PatrolRecordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertPosition(double lat, double lon, Marker marker) {
        // Reads the marker's stored position field.
        LatLng p = getField(marker, "position");
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lon, p.longitude, 1e-9);
    }
}
