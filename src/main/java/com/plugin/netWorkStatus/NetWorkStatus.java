/*
 * Bridges JS calls to native work: execute reads an integer "requestMark" from the first argument
 * object and routes it to a network check, push-account binding, a stored config value, a GPS
 * check, a river-segment coordinate download, an image gallery, an APK update service, or saving
 * project settings. Some actions answer through the callbackContext field that execute sets. State
 * shared between actions lives in the Control singleton. saveProjectInfo stores the app URL that
 * downLoadCoors later puts at the front of its request. The download thread posts its parsed
 * coordinates to a Handler, which stores them back into Control.
 */
package com.plugin.netWorkStatus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hzy.Control;
import com.hzy.dynamicpermissions.CheckPermission;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.imageShow.ImagePagerActivity;
import com.hzy.service.UpdateService;
import com.hzy.utils.AESOperator;
import com.hzy.utils.GpsUtils;
import com.hzy.utils.HttpUtils;
import com.hzy.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态检测的插件类 接收JS的消息，找到相应的处理方式
 */
public class NetWorkStatus extends CordovaPlugin {

    private String TAG = "NetWorkStatus";
    private CallbackContext callbackContext;
    private static final int REQUEST_CODE = 0;
    /**
     * Static, so the permission list set in downLoadAPK is shared by every instance and read later
     * by startPermissionActivity.
     */
    private static String[] PERMISSION;
    private CheckPermission checkPermission;

    /**
     * Read by the download thread when it builds its URL, not passed to it, so the thread sees
     * whatever value the field holds at that moment.
     */
    private String token = null;
    /**
     * Dispatches on "requestMark" in the first argument object and ignores the action name. It
     * always returns true, so an unknown mark falls to default and the JS callback gets no answer.
     * The callbackContext field is replaced on every call; the network check keeps its own.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // A new CheckPermission for the current activity is made on every call, before any
        // dispatch.
        checkPermission = new CheckPermission(cordova.getActivity());


        this.callbackContext = callbackContext;
        // getJSONObject and getInt throw JSONException when the first argument is not an object or
        // requestMark is absent, and that exception leaves execute.
        JSONObject jsonObject = args.getJSONObject(0);
        Log.i(TAG, jsonObject.toString());
        int mark = jsonObject.getInt("requestMark");
        switch (mark){
            case 1:
            /*
              1.检测网络状态，返回网络状态值
             */
                netWorkStatus();
                break;
            case 2:
            /*
              2.绑定手机号
             */
                String hzPhone = jsonObject.getString("hzPhone");
                Log.i(TAG,hzPhone);
                bindAccount(hzPhone);
                break;
            case 3:
            /*
              返回配置中保存的intoAppType
            */
                SharedPreferences preferences = cordova.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                // Falls back to an empty string when no intoAppType was ever saved in the "config"
                // preferences.
                String type = preferences.getString("intoAppType","");
                callbackContext.success(type);
                break;
            case 4:
            /*
              判断GPS是否打开
            */
                judgeGPSIsOpen();
                break;
            case 5:
                /*
              根据河段ID保存面坐标集合
             */
                String riverId = jsonObject.getString("riverId");
                downLoadCoors(riverId);
                break;
            case 6:
                /*
              打开图片浏览
            */
                String imageIndex = jsonObject.getString("image_index");
                String imageUrls = jsonObject.getString("image_urls");
                String imagePosition = jsonObject.getString("imagePosition");
                // All three values are read as strings; showImage parses the index into an int
                // itself.
                showImage(imageIndex,imageUrls,imagePosition);
                break;
            case 7:
                /*
                下载安装APK
                 */
                downLoadAPK();
                break;
            case 8:
                /*
                保存工程信息
                 */
                String qqslBucket = jsonObject.getString("qqslBucket");
                String qqslImageBucket = jsonObject.getString("qqslImageBucket");
                String regionCode = jsonObject.getString("regionCode");
                String appUrl = jsonObject.getString("appUrl");
                saveProjectInfo(qqslBucket,qqslImageBucket,regionCode,appUrl);
                break;
            default:
                break;
        }

        return true;
    }

    private void startPermissionActivity() {
        // Opens the permission screen with request code 0 for whatever PERMISSION array was set
        // just before.
        PermissionActivity.startActivityForResult(cordova.getActivity(), REQUEST_CODE, PERMISSION);
    }


    /**
     * 下载安装软件
     */
    private void downLoadAPK() {
        // While Control reports a download in progress, the call is answered with success at once
        // and no second service is started.
        if(Control.getInstance().isDownLoadingAPK()){
            callbackContext.success();
        }else {
            //有权限没有通过，需要申请
            PERMISSION = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // A true result from permissionSet takes the permission-request path and answers with
            // an error, so only a false result starts the download.
            if (checkPermission.permissionSet(PERMISSION)) {
                startPermissionActivity();
                callbackContext.error("");

            }else{
                // The flag is set before the service starts, so a repeat call takes the first
                // branch; this path sends no reply.
                Control.getInstance().setDownLoadingAPK(true);
                Intent intent = new Intent(cordova.getActivity(),UpdateService.class);
                cordova.getActivity().startService(intent);
            }
        }

    }


    /**
     * 网络状态检测方法
     */
    private void netWorkStatus(){
        // Copies the current context into a local, so the thread answers this call even if a later
        // execute replaces the field.
        final CallbackContext callbackContext = this.callbackContext;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils networkUtils = new NetworkUtils(cordova.getActivity());

                String message = networkUtils.getNetworkStatus();
                // The flag is cleared before the reply so the next call can start a new check.
                Control.getInstance().setThreadFlag(false);
                callbackContext.success(message);

            }
        });
        // The thread is built first but started only when the shared flag is clear; the flag is
        // set before it starts. The running check answers its own call; a call made meanwhile
        // is left without a reply.
        if (Control.getInstance().isThreadFlag())return;
        Control.getInstance().setThreadFlag(true);
        thread.start();
    }


    /**
     * 绑定手机号
     * @param account 传入的手机号
     */
    private void bindAccount(String account){
        // The bind result only reaches the log; the JS callback is not answered from here.
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG,"绑定成功");
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.d(TAG,"绑定失败");

            }
        });
    }

    /*
    判断GPS是否打开
     */
    private void judgeGPSIsOpen(){
        if (GpsUtils.isOpen(cordova.getActivity())){ //已打开
            // Answers 1 when GPS is on; otherwise it answers 0 first and then calls openGPS.
            callbackContext.success(1);
        }else {  //未打开
            callbackContext.success(0);
            GpsUtils.openGPS(cordova.getActivity());
        }
    }


    /**
     * 根据河段ID下载面坐标
     * @param riverId 传入的河段ID
     */
    private void downLoadCoors(String riverId){
        try{
            // Encrypts the current time in milliseconds as the token; if Encrypt throws, the trace
            // is printed and token keeps its previous value, which is null on the first call.
            token = AESOperator.Encrypt(String.valueOf(System.currentTimeMillis()), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        }catch (Exception e){
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread; the URL joins the app URL saved by saveProjectInfo,
                // the token and the river ID.
                String jsonString = HttpUtils.getJsonString(Control.getInstance().getAppUrl() + "/riverSegment/android/coors?token=" + token + "&id=" + riverId, "utf-8");
                Log.i(TAG,"=====>>"+jsonString);
                JSONObject result = new JSONObject();
                JSONArray coors = new JSONArray();
                JSONObject jsonObject = null;
                // If parsing fails, coors stays the empty array made above, and that empty array
                // is still sent to the handler.
                try {

                    jsonObject = new JSONObject(jsonString);
                    coors = jsonObject.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = Message.obtain();
                msg.what=1;
                msg.obj=coors;
                // Posting through the handler makes setCoors run on the handler's thread instead
                // of this worker thread.
                handler.sendMessage(msg);

            }
        }).start();
    }



    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the plugin instance.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 ){
                Control.getInstance().setCoors((JSONArray)msg.obj);
            }
        }
    };

    /**
     * 展示图片
     */
    private void showImage(String imageIndex,String imageUrls,String imagePosition){
        Gson gson = new Gson();
        // Gson turns the JSON array string into the list of URLs that the gallery intent carries.
        ArrayList<String> imageUrlList = gson.fromJson(imageUrls, new TypeToken<List<String>>() {
        }.getType());
        //跳转图片galley
        Intent imageIntent = new Intent(cordova.getActivity(),ImagePagerActivity.class);
        // Integer.parseInt throws NumberFormatException for a non-numeric image_index, before the
        // activity is started.
        imageIntent.putExtra("image_index",Integer.parseInt(imageIndex));
        imageIntent.putStringArrayListExtra("image_urls",imageUrlList);
        // The position is stored in Control, not in the intent.
        Control.getInstance().setImagePosition(imagePosition);

        cordova.getActivity().startActivity(imageIntent);

    }

    /*
    保存工程信息
     */
    private void saveProjectInfo(String qqslBucket, String qqslImageBucket, String regionCode, String appUrl) {
        // Writes the four values into the Control singleton, where later downloads read appUrl; no
        // reply is sent.
        Control control = Control.getInstance();
        control.setQqslBucket(qqslBucket);
        control.setQqslImageBucket(qqslImageBucket);
        control.setRegionCode(regionCode);
        control.setAppUrl(appUrl);
    }
    
    
}
