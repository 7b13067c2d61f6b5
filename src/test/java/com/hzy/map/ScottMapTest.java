/*
 * Runs ScottMap, the patrol map, under Robolectric. open stores river outlines in Control and
 * starts the activity with a river id, name and one interest point; fix feeds a GPS location
 * through the shadow LocationManager; click, text, aMap and tapMarker reach its views and the
 * map's listeners. The map's markers, polylines, tile overlays and listeners are read by field
 * name through ReflectionHelpers. Several steps sleep, then idle the main looper, so pending work
 * lands before the checks. The tests cover the start checks in order, the lock, the clock and
 * distance, records returned by AddRecord, and the map controls.
 */
package com.hzy.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** ScottMap: start checks, lock, ticking, records and the map controls. */
@RunWith(RobolectricTestRunner.class)
public class ScottMapTest {

    /**
     * A point the start check treats as near the river in stubs/data/rivers/1.json.
     */
    private static final double LAT = 36.5862, LON = 101.8021;

    @Test
    public void startNeedsOutlinesAFixAndTheRiverNearby() throws Exception {
        // The checks run in order: outlines first, then a location fix, then distance to the
        // river; each failure shows its own toast and leaves the button at 开始.
        ScottMap map = open(new JSONArray());
        assertEquals("河段面坐标加载失败，无法巡河", click(map, R.id.cruiseState));
        map = open(river());
        assertEquals("定位失败，请移至空旷地带或检查网络", click(map, R.id.cruiseState));
        // A fix at (-30, -60) is far from every outline point.
        fix(map, -30, -60);
        assertEquals("距离河段太远，无法巡河", click(map, R.id.cruiseState));
        assertEquals("开始", text(map, R.id.cruiseState));
    }

    @Test
    public void lockBlocksThenTimeAndDistanceTick() throws Exception {
        ScottMap map = open(river());
        fix(map, LAT, LON);
        // While locked the button reads 解锁; unlocking sets it back to 锁屏.
        click(map, R.id.lockState);
        assertEquals("解锁", text(map, R.id.lockState));
        for (int id : new int[]{R.id.back, R.id.cruiseState, R.id.record}) {
            assertEquals("锁屏中,请解锁", click(map, id));
        }
        ShadowToast.reset();
        // Back is sent to onKeyDown directly; while locked it only shows the toast and the
        // activity stays open.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("锁屏中,请解锁", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        assertEquals("开始", text(map, R.id.cruiseState));
        click(map, R.id.lockState);
        assertEquals("锁屏", text(map, R.id.lockState));

        start(map);
        tick();
        // tick sleeps 1.3 s of real time, so the timer shows one to nine seconds, never zero.
        assertTrue(text(map, R.id.timeLength).matches("00:00:0[1-9]"));
        // 0.0002° of latitude is about 0.0002 × 111.2 km ≈ 0.0222 km, shown with three decimals as
        // 0.022km.
        fix(map, LAT + 0.0002, LON);
        tick();
        assertEquals("0.022km", text(map, R.id.distance));
        // The segment for the latest move is the last polyline and uses the purple colour
        // resource.
        List<Polyline> lines = ReflectionHelpers.getField(aMap(map), "polylines");
        assertEquals(map.getResources().getColor(R.color.purple),
                (int) ReflectionHelpers.getField(lines.get(lines.size() - 1), "color"));
    }

    @Test
    public void recordsComeFromAddRecord() throws Exception {
        ScottMap map = open(river());
        fix(map, LAT, LON);
        start(map);
        // A tap on the start marker is just consumed: the patrol goes on.
        tapMarker(map, ReflectionHelpers.getField(map, "positioningMarker"));
        assertNull(shadowOf(map).getNextStartedActivity());
        click(map, R.id.record);
        ShadowActivity.IntentForResult add = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(AddRecord.class.getName(), add.intent.getComponent().getClassName());
        // Both results below come back to the map under this request code.
        assertEquals(1, add.requestCode);
        assertEquals("0", add.intent.getStringExtra("index"));

        // Refused permissions close AddRecord as a cancel, which adds nothing.
        AddRecord addRecord = Robolectric.buildActivity(AddRecord.class, add.intent).setup().get();
        // Result 1 from the permission screen finishes AddRecord with result code 0,
        // RESULT_CANCELED.
        shadowOf(addRecord).receiveResult(shadowOf(addRecord).getNextStartedActivityForResult().intent, 1, null);
        assertTrue(addRecord.isFinishing());
        assertEquals(0, shadowOf(addRecord).getResultCode());
        // The map gets the cancel with whatever intent AddRecord set; the count stays at 0条 and
        // the map stays open.
        shadowOf(map).receiveResult(add.intent, 0, shadowOf(addRecord).getResultIntent());
        assertEquals("0条", text(map, R.id.recordAccount));
        assertFalse(map.isFinishing());

        // The extras AddRecord puts in its OK result.
        Intent data = new Intent().putExtra("typeMessage", "河面").putExtra("description", "河面:杂物漂浮,")
                .putExtra("content", "有垃圾").putExtra("lon", LON).putExtra("lat", LAT).putExtra("address", "岸边")
                .putExtra("instanceId", "rec-1").putExtra("mediaImage", "[]");
        shadowOf(map).receiveResult(add.intent, Activity.RESULT_OK, data);
        // The pause and idle let the added record reach the count and markers before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1条", text(map, R.id.recordAccount));
        List<Marker> markers = ReflectionHelpers.getField(aMap(map), "markers");
        // The newest marker is the record's; tapping it opens PatrolRecordDetails with its
        // instanceId as index.
        tapMarker(map, markers.get(markers.size() - 1));
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(PatrolRecordDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("rec-1", details.getStringExtra("index"));
        assertEquals("有垃圾", details.getStringExtra("content"));
    }

    @Test
    public void mapControls() throws Exception {
        ScottMap map = open(river());
        fix(map, 36.6, 101.7);
        AMap aMap = aMap(map);
        // The live list is kept, so the sizes below follow each switch: satellite adds one tile
        // overlay, the administrative map removes it.
        List<?> tiles = ReflectionHelpers.getField(aMap, "tileOverlays");
        click(map, R.id.satelliteMap);
        assertEquals(1, tiles.size());
        click(map, R.id.administrativeMap);
        assertEquals(0, tiles.size());

        click(map, R.id.lookRiverLay);
        LatLng target = aMap.getCameraPosition().target;
        // The river view centres the camera inside the outline's area, away from the fix at (36.6,
        // 101.7).
        assertTrue(target.latitude > 36.58 && target.latitude < 36.6);
        assertTrue(target.longitude > 101.8 && target.longitude < 101.87);
        click(map, R.id.map_position);
        // Back on the fix, longitude 101.7.
        assertEquals(101.7, aMap.getCameraPosition().target.longitude, 1e-9);

        // showLay toggles the description panel between gone and visible.
        click(map, R.id.showLay);
        assertEquals(View.GONE, map.findViewById(R.id.operationDesLay).getVisibility());
        click(map, R.id.showLay);
        assertEquals(View.VISIBLE, map.findViewById(R.id.operationDesLay).getVisibility());

        List<Marker> markers = ReflectionHelpers.getField(aMap, "markers");
        // The first marker is the interest point from open's extras.
        Marker interest = markers.get(0);
        tapMarker(map, interest);
        View window = ReflectionHelpers.getField(interest, "infoWindow");
        assertEquals("排污口A", ((TextView) window.findViewById(R.id.interestName)).getText().toString());
        ((AMap.OnMapClickListener) ReflectionHelpers.getField(aMap, "onMapClickListener")).onMapClick(target);
        assertNull(ReflectionHelpers.getField(interest, "infoWindow"));
    }

    private static JSONArray river() throws Exception {
        // Relative path, resolved from the test's working directory.
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/rivers/1.json")), StandardCharsets.UTF_8));
    }

    private static ScottMap open(JSONArray coors) throws Exception {
        Control.getInstance().setCoors(coors);
        Intent intent = new Intent().putExtra("riverId", "1").putExtra("riverName", "河段一").putExtra("interests",
                "[{\"name\":\"排污口A\",\"type\":\"排污口\",\"description\":\"说明\",\"coor\":{\"lat\":36.58,\"lon\":101.83}}]");
        ScottMap map = Robolectric.buildActivity(ScottMap.class, intent).setup().get();
        // Lets work started during setup settle before the test acts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    private static void fix(ScottMap map, double lat, double lon) {
        // Time and elapsed realtime are set to now so the fix is current; simulateLocation hands
        // it to the activity's listeners and idle delivers it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void start(ScottMap map) throws Exception {
        click(map, R.id.cruiseState);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The button reads 结束 once the patrol has started.
        assertEquals("结束", text(map, R.id.cruiseState));
    }

    /** Waits for the next one-second tick of the patrol timer; the clock moves on one GPS interval (2 s). */
    private static void tick() throws Exception {
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Clicks a view and returns the toast it shows (null for none). */
    private static String click(ScottMap map, int id) {
        // Cleared first, so an older toast is never returned.
        ShadowToast.reset();
        map.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(ScottMap map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private static AMap aMap(ScottMap map) {
        // The MapView's map, where markers, polylines and listeners are read by field.
        return ((MapView) map.findViewById(R.id.map)).getMap();
    }

    /**
     * Calls the map's marker listener directly, as a marker tap would.
     */
    private static void tapMarker(ScottMap map, Marker marker) {
        ((AMap.OnMarkerClickListener) ReflectionHelpers.getField(aMap(map), "onMarkerClickListener")).onMarkerClick(marker);
    }
}
