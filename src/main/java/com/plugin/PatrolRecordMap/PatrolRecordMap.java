/*
 * Bridges the web page to PatrolRecordActivity. execute keeps the callback and hands the first
 * argument to patrolRecordMap, which splits it on "!" into eleven named string extras and starts
 * the activity with request code 1. When that activity returns, onActivityResult answers the kept
 * callback with success and cruiseId, or with error and reportInstanceId.
 */
package com.plugin.PatrolRecordMap;

import android.app.Activity;
import android.content.Intent;

import com.hzy.map.PatrolRecordActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PatrolRecordMap extends CordovaPlugin {

    /**
     * Set on every execute call, so the activity's result answers the most recent call.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals("patrolRecordMap")) {
            patrolRecordMap(args.getString(0));
            return true;
        }
        return false;
    }

    private void patrolRecordMap(String data) {
        // The argument needs at least eleven fields in the fixed order below, and later ones are
        // ignored. String.split drops trailing empty strings, so an empty last field leaves too
        // few.
        String[] datas = data.split("!");
        String beginTime = datas[0];
        String content = datas[1];
        String duration = datas[2];
        String length = datas[3];
        String path = datas[4];
        String cruiseRecords = datas[5];
        String riverId = datas[6];
        String riverName = datas[7];
        String hzReportId = datas[8];
        String id = datas[9];
        String interests=datas[10];

        Intent intent = new Intent(cordova.getActivity(), PatrolRecordActivity.class);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("content", content);
        intent.putExtra("duration", duration);
        intent.putExtra("length", length);
        intent.putExtra("path", path);
        intent.putExtra("cruiseRecords", cruiseRecords);
        intent.putExtra("riverId", riverId);
        intent.putExtra("riverName", riverName);
        intent.putExtra("hzReportId", hzReportId);
        intent.putExtra("id", id);
        intent.putExtra("interests", interests);
        cordova.startActivityForResult(this, intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A result without an Intent, or with a code other than OK or canceled, answers
            // nothing.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String cruiseId = data.getStringExtra("cruiseId");
                    callbackContext.success(cruiseId);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    String reportInstanceId = data.getStringExtra("reportInstanceId");
                    callbackContext.error(reportInstanceId);
                }
            }
        }
    }

}
