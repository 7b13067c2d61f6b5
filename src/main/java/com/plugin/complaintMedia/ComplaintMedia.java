/*
 * Opens FileListActivity with four fields taken from a "!"-separated argument, and reports back to
 * the page once that activity finishes with RESULT_OK. execute keeps the callback, complaintMedia
 * starts the activity with request code 0, and onActivityResult answers the kept callback.
 */
package com.plugin.complaintMedia;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.hzy.map.FileListActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ComplaintMedia extends CordovaPlugin {

    private String TAG;
    private CallbackContext callbackContext;

    public ComplaintMedia() {
        this.TAG = "ComplaintMedia";
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Replaced on every call, so only the latest call receives the result.
        this.callbackContext = callbackContext;
        if (action.equals("complaintMedia")) {
            complaintMedia(args.getString(0));
            return true;
        }
        return false;
    }

    private void complaintMedia(String data) {
        // Fields in order are mediaImage, unionid, startTime and uploadMark; at least four are
        // required and any beyond are ignored.
        String[] datas = data.split("!");
        String mediaImage = datas[0];
        String unionid = datas[1];
        String startTime = datas[2];
        String uploadMark = datas[3];
        Intent intent = new Intent(cordova.getActivity(), FileListActivity.class);
        intent.putExtra("mediaImage", mediaImage);
        intent.putExtra("unionid", unionid);
        intent.putExtra("startTime", startTime);
        intent.putExtra("uploadMark", uploadMark);
        cordova.startActivityForResult(this, intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // Success carries no data; a cancel or other result code leaves the call unanswered.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "====>>回来了");
                callbackContext.success();
            }
        }
    }
}
