/*
 * Handles a "coolMethod" action whose first string argument selects the work. One value returns
 * the network status at once, another kills the app process, and any other value is taken as a
 * river-segment ID. The coordinates for that ID are downloaded on a worker thread, parsed with
 * Gson and thinned when the list is long. They are then posted to a Handler that turns them into a
 * JSONArray and stores them in Control.
 */
package com.plugin.riverCoors;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.hzy.Control;
import com.hzy.bean.RiverCoorList;
import com.hzy.utils.AESOperator;
import com.hzy.utils.HttpUtils;
import com.hzy.utils.NetworkUtils;
import com.hzy.utils.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 河段面坐标插件：检测网络状态、退出app、下载河段面坐标
 */
public class RiverCoors extends CordovaPlugin {

    private CallbackContext callbackContext;
    private String token = null;
    private String TAG = "RiverCoors";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Any other action returns false, which Cordova treats as an unknown action.
        if (action.equals("coolMethod")) {
            String type = args.getString(0);
            if (type.equals("网络状态")){ //2、检测网络状态，返回网络状态值
                NetworkUtils networkUtils = new NetworkUtils(cordova.getActivity());
                String message = networkUtils.getNetworkStatus();
                callbackContext.success(message);

            }else if (type.equals("退出app")){ //3、退出app
                // Ends the app's own process, so no callback is answered.
                android.os.Process.killProcess(android.os.Process.myPid());
            }else{//1、保存面坐标河段ID
                downLoadCoors(type, callbackContext);
            }
            return true;
        }
        return false;
    }

    private void downLoadCoors(String riverId, CallbackContext callbackContext) {
        try{
            // If Encrypt throws, token keeps its previous value, which is null on the first call.
            token = AESOperator.Encrypt(String.valueOf(System.currentTimeMillis()), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        }catch (Exception e){
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonString = HttpUtils.getJsonString(Control.getInstance().getAppUrl()+"/riverSegment/android/coors?token="+token+"&id=" + riverId, "utf-8");
                    Log.i(TAG,"=====>>"+jsonString);
                    Gson gson = new Gson();
                    RiverCoorList riverCoorList = gson.fromJson(jsonString, RiverCoorList.class);
                    List coors = riverCoorList.getData().getCoors();
                    List newcoors = new ArrayList<>();
                    // 坐标点过多时每3个取1个
                    if (coors.size() >3000){
                        for (int i = 0; i < coors.size(); i+=3) {
                            newcoors.add(coors.get(i));
                        }
                        coors = newcoors;
                    }
                    Message msg = Message.obtain();
                    msg.what=1;
                    msg.obj=coors;
                    handler.sendMessage(msg);
                }catch (Exception e){
                    ShowToast.showToast(cordova.getActivity(),"河段面坐标有误",1000);
                }
            }
        }).start();


    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 ){
                // 保存面坐标，供巡河地图使用（与NetWorkStatus下载面坐标相同）
                try {
                    // Gson writes the list out as JSON text, which is then parsed into the
                    // JSONArray type that setCoors also receives in NetWorkStatus.
                    Control.getInstance().setCoors(new JSONArray(new Gson().toJson(msg.obj)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
