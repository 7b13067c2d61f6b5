/*
 * Opens the ScottMap activity for a river once location access and GPS are in place, then sends
 * the activity's patrol result back to the page. execute keeps the callback and passes the first
 * argument to aMap. aMap then opens the permission screen, asks for GPS to be turned on, or splits
 * the argument into three extras and starts the map with REQUEST_CODE. onActivityResult reads the
 * returned extras and joins them into one "!"-separated string for the callback.
 */
package com.plugin.aMap;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.hzy.dynamicpermissions.CheckPermission;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.map.ScottMap;
import com.hzy.utils.GpsUtils;
import com.hzy.utils.UUIDGenerator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AMap extends CordovaPlugin {

    private String TAG;
    private CheckPermission checkPermission;
    /**
     * Used for both the permission screen and the map activity.
     */
    private static final int REQUEST_CODE = 0;
    private CallbackContext callbackContext;
    /**
     * Only the two location permissions are checked here.
     */
    private static final String PERMISSION[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public AMap() {
        this.TAG = "AMap";
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Rebuilt with the current activity on every call, before aMap checks permissions.
        checkPermission = new CheckPermission(cordova.getActivity());
        this.callbackContext = callbackContext;
        if (action.equals("aMap")) {
            aMap(args.getString(0));
            return true;
        }
        return false;
    }

    private void aMap(String data) {
        // When permissionSet returns true, or when GPS is off below, the callback is not answered
        // and the page must call again.
        if (checkPermission.permissionSet(PERMISSION)) {
            startPermissionActivity();
        } else {
            //判断gps的状态
            if (GpsUtils.isOpen(cordova.getContext())) {
                // 已开启
                String[] datas = data.split("!");
                // Expects at least three fields, riverId!riverName!interests; fields beyond the
                // third are ignored.
                String riverId = datas[0];
                String riverName = datas[1];
                String interests = datas[2];

                Intent intent = new Intent(cordova.getActivity(), ScottMap.class);
                intent.putExtra("riverId",  riverId);
                intent.putExtra("riverName", riverName);
                intent.putExtra("interests", interests);
                cordova.startActivityForResult(this, intent, REQUEST_CODE);
            } else {
                //未开启
                GpsUtils.openGPS(cordova.getActivity());
            }
        }
    }

    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(cordova.getActivity(), REQUEST_CODE, PERMISSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Any other result code, such as a cancel, leaves the callback unanswered.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "回来了");
                // Absent extras fall back: numbers to 0 or 0.0, and strings to null, which the
                // joined result prints as the text "null".
                int riverSegmentId = data.getIntExtra("riverSegmentId", 0);
                String cruiseRecords = data.getStringExtra("cruiseRecords");
                long beginTime = data.getLongExtra("beginTime", 0);
                String content = data.getStringExtra("content");
                String duration = data.getStringExtra("duration");
                double length = data.getDoubleExtra("length", 0);
                String path = data.getStringExtra("path");
                String mediaImageList = data.getStringExtra("mediaImageList");
                Log.i(TAG, "==>>" + riverSegmentId + "==>>" + cruiseRecords + "==>>" + beginTime + "==>>" + content + "==>>" + duration + "==>>" + length + "===>>" + path);
                // Nine fields in this order:
                // riverSegmentId!cruiseRecords!beginTime!content!duration!length!path!mediaImageList!uuid.
                // For example, length 12.5 prints as "12.5". A fresh UUID is appended on each
                // result. A "!" typed in content becomes a full-width "！", and one in the records'
                // JSON its escape "\\u0021", so no field shifts for the page.
                callbackContext.success(riverSegmentId + "!" + String.valueOf(cruiseRecords).replace("!", "\\u0021") + "!" + beginTime + "!" + String.valueOf(content).replace("!", "！") + "!" + duration + "!" + length + "!" + path + "!" + mediaImageList + "!" + UUIDGenerator.getUUID());
            }

        }
    }

}
