/*
 * Serves several device features to the web page through two actions. For "phoneCall", the first
 * argument selects a photo, a WeChat login, starting or reading location, a phone call when it is
 * all digits, or else an object-name listing from OSS. "phoneMessage" shows an image from a local
 * path or a network address. onLocationChanged caches AMap fixes in the Control singleton, where
 * getPositionMessage reads them. Camera and WeChat results return to onActivityResult under
 * request codes 1 and 2; these answer the callback kept by the latest execute and, for photos, use
 * the fileName stored by takePicture.
 */
package com.plugin.deviceCall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.google.gson.Gson;
import com.hzy.Control;
import com.hzy.bean.PositionCall;
import com.hzy.dynamicpermissions.CheckPermission;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.utils.BitmapUtils;
import com.hzy.utils.ShowImage;
import com.hzy.utils.ShowToast;
import com.hzy.utils.SizeUtils;
import com.hzy.wechat.WeChatAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DeviceCall extends CordovaPlugin implements LocationSource, AMapLocationListener {

    private String TAG;
    /**
     * Name of the photo under photoPath; written by takePicture and read when request code 1
     * returns.
     */
    private String fileName;
    /**
     * Output location handed to the camera app for the capture.
     */
    private Uri imageUri;
    private CheckPermission checkPermission;
    private static final int REQUEST_CODE = 0;
    /**
     * Overwritten on each execute, so every asynchronous answer (camera, WeChat, OSS listing) goes
     * to the most recent call.
     */
    private CallbackContext callbackContext;
    /**
     * Begins and ends with "/" so it can be appended to the external storage root and then
     * followed directly by a file name.
     */
    private String photoPath = "/hzy/even/";
    /**
     * Reused across listings; getImageNameList clears it before each request.
     */
    private List<String> imageNameList;
    /**
     * Taking a picture and starting location both check all five together. If permissionSet
     * reports true, they go to PermissionActivity instead of proceeding and answer an empty error.
     */
    private static final String PERMISSION[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public DeviceCall() {
        this.TAG = "DeviceCall";
        this.imageNameList = new ArrayList<>();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        checkPermission = new CheckPermission(cordova.getActivity());
        // Read for both actions before dispatch; a missing first argument throws JSONException and
        // neither action runs.
        String data = args.getString(0);
        if (action.equals("phoneCall")) {
            // Keywords are matched exactly, so any other text falls through to the digit test
            // below.
            if (data.equals("拍照")) {
                //拍照
                takePicture();
            } else if (data.equals("微信")) {
                //微信登录
                weChatLogin();
            } else if (data.equals("启动定位")) {
                startPositionService();
            } else if (data.equals("获取定位信息")) {
                getPositionMessage();
            } else {
                // An argument of only digits is dialed. The empty string also matches, because *
                // allows zero digits.
                if (data.matches("^[0-9]*$")) {
                    phoneCall(data);
                } else {
                    // Any other text is used as an OSS key prefix whose direct children are
                    // listed.
                    getImageNameList(data);
                }
            }

            return true;
        } else if (action.equals("phoneMessage")) {
            System.out.println(args.getString(0));
            // Expects "local!<path>" or "network!<uri>"; any other first field does nothing, and
            // no branch answers the callback.
            String[] arr = data.split("!");
            if (arr[0].equals("local")) {
                ShowImage.showImage(cordova.getActivity(), arr[1]);
            } else if (arr[0].equals("network")) {
                Uri uri = Uri.parse(arr[1]);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                cordova.getActivity().startActivity(intent);
            }
            return true;
        }
        return false;
    }

    private void phoneCall(String phone) {
        // ACTION_CALL places the call without the dialer step; the platform requires CALL_PHONE
        // for it.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        cordova.getActivity().startActivity(intent);
    }

    private void getPositionMessage() {
        // A non-null cached address is taken as proof that onLocationChanged has stored a fix;
        // before the first fix the call gets an empty error.
        if (Control.getInstance().getAddress() != null) {
            TelephonyManager phoneMgr = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Any one of the three permissions is enough to continue. With none granted, it
            // answers with an empty error.
            if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                callbackContext.error("");
                return;
            }
            // The platform may return null or an empty string when the SIM does not expose its
            // number. A null number is left out of the JSON, since Gson skips null fields by
            // default.
            String lineNumber = phoneMgr.getLine1Number();
            PositionCall positionCall = new PositionCall();
            positionCall.setAddress(Control.getInstance().getAddress());
            positionCall.setAddressCode(Control.getInstance().getAddressCode());
            positionCall.setLat(Control.getInstance().getLat());
            positionCall.setLon(Control.getInstance().getLon());
            positionCall.setTe1(lineNumber);
            Gson gson = new Gson();
            String json = gson.toJson(positionCall);
            callbackContext.success(json);
        } else {
            callbackContext.error("");
        }
    }

    private void startPositionService() {
        Log.i(TAG, "====>>启动了");
        if (checkPermission.permissionSet(PERMISSION)) {
            PermissionActivity.startActivityForResult(cordova.getActivity(), REQUEST_CODE, PERMISSION);
            callbackContext.error("");
        } else {
            // The client is started once, and only while no address is cached. Once a fix is
            // stored, later calls do nothing.
            if (Control.getInstance().getAddress() == null && mLocationClient == null) {
                // Starting location answers nothing; the page reads the fix later with the
                // get-location keyword.
                location();
            }
        }
    }

    private void location() {
        // Bound to the activity's context, with this plugin as listener so each fix reaches
        // onLocationChanged.
        mLocationClient = new AMapLocationClient(cordova.getActivity());
        // 设置定位监听
        mLocationClient.setLocationListener(this);

        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // With setOnceLocation(false) and a 10 * 1000 ms interval, a fix arrives about every ten
        // seconds, and every successful one overwrites the cached values.
        mLocationOption.setOnceLocation(false);
        // Active Wi-Fi scans are allowed to help positioning, and mock locations are rejected.
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(10 * 1000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Stays null until location() runs; startPositionService checks it, so a second client is
     * never created.
     */
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;


    private void getImageNameList(final String code) {
        // A code containing "complaint" anywhere, such as "complaint/12", lists the image bucket
        // instead of the default one.
        String bucket = Control.getInstance().getQqslBucket();
        if (code.indexOf("complaint")!=-1) {
            bucket = Control.getInstance().getQqslImageBucket();
        }

        // Cleared first so names from an earlier listing are not returned again.
        imageNameList.clear();
        Log.i(TAG, "=======>>" + code);
        // 创建ListObjects请求。
        final ListObjectsRequest listObjects = new ListObjectsRequest(bucket);
        // 设置前缀，获取的object都是以fileKey为前缀的。
        listObjects.setPrefix(code);
        //创建oss配置对象，有默认配置，可根据需要定制。
        ClientConfiguration conf = new ClientConfiguration();
        // 连接超时，默认15秒。
        conf.setConnectionTimeout(15 * 1000);
        // socket超时，默认15秒。
        conf.setSocketTimeout(15 * 1000);
        // 最大并发请求数，默认5个。
        conf.setMaxConcurrentRequest(1);
        // 失败后最大重试次数，默认2次。
        conf.setMaxErrorRetry(2);
        //创建访问OSS服务的凭证提供者。
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET");
        //创建OSS对象。
        OSSClient oss = new OSSClient(cordova.getActivity(), "http://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);
        //第一个参数是请求对象，第二个是回调。
        OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                // Keeps only direct children of the prefix. With code "a/b", "a/b/1.jpg" yields
                // "1.jpg", while "a/b/c/2.jpg" and "a/bx/3.jpg" are skipped. A code ending in "/"
                // never equals dir. A key without "/" has the empty dir.
                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    //返回的结果包括文件列表、文件夹列表以及list请求的其他信息。
                    String key = result.getObjectSummaries().get(i).getKey();
                    //此处可作文件路径和文件名称的分割用
                    int index = key.lastIndexOf("/");
                    //文件名,最后的一个参数为长度
                    String filename = key.substring(index + 1, key.length());
                    //文件夹路径，第二个参数数组角标
                    String dir = key.substring(0, Math.max(index, 0));
                    if (code.equals(dir)) {
                        imageNameList.add(filename);
                    }
                }
                // Answers a JSON array of names, for example ["1.jpg"]; with no matching keys it
                // answers "[]".
                Gson gson = new Gson();
                String json = gson.toJson(imageNameList);
                callbackContext.success(json);
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                //请求异常。
                Log.d("AyncListObjects", "error!");
                // The page gets an empty error before the exception details are logged.
                callbackContext.error("");
                if (clientException != null) {
                    //本地异常，如网络异常等。
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    //服务异常。
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
        // Blocks the thread running execute until the listing task finishes.
        task.waitUntilFinished();
    }


    private void takePicture() {
        if (checkPermission.permissionSet(PERMISSION)) {
            PermissionActivity.startActivityForResult(cordova.getActivity(), REQUEST_CODE, PERMISSION);
            callbackContext.error("");
        } else {
            // The photo name is "<millis>.jpg" under external storage plus photoPath. It is kept
            // in fileName for onActivityResult. A second takePicture before the result arrives
            // replaces it.
            String path = Environment.getExternalStorageDirectory() + photoPath;
            fileName = System.currentTimeMillis() + ".jpg";
            System.out.println("filename拍照" + fileName);
            File file = new File(path);
            // mkdirs creates every missing level of the photo folder, so the camera can write the
            // file there.
            if (!file.exists()) {
                file.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断版本是否在7.0以上,Build.VERSION.SDK_INT:手机版本的系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这是Android 7.0及以上的调用方法，注意xml下的provider包名
                imageUri = FileProvider.getUriForFile(cordova.getActivity(), "com.hysw.hzy.android.xin.fileprovider", new File(Environment.getExternalStorageDirectory() + photoPath, fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Below Android 7.0 the camera app accepts the plain file URI.
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + photoPath, fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            // Request code 1 routes the capture result to the photo branch of onActivityResult.
            cordova.startActivityForResult(this, intent, 1);
        }
    }

    private void weChatLogin() {
        String APP_ID = "YOUR_WECHAT_APP_ID";
        // The app is registered before isWXAppInstalled decides between opening WeChatAuth and
        // showing a short toast.
        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), APP_ID, true);
        api.registerApp(APP_ID);
        if (null != api && api.isWXAppInstalled()) {
            Intent intent = new Intent(cordova.getActivity(), WeChatAuth.class);
            // Request code 2 sends the login's return to onActivityResult, which reads the message
            // from Control.
            cordova.startActivityForResult(this, intent, 2);
        } else {
            // When WeChat is not installed only a toast appears; the callback is not answered.
            ShowToast.showToast(cordova.getActivity(), "您尚未安装微信", 500);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission screen's result is ignored: the call was answered with an empty error
        // when the screen opened, so the page has to call again.
        if (requestCode == REQUEST_CODE) {

        } else if (requestCode == 1) {
            // The folder is recreated if absent, before the thumbnail and size are read from
            // photoPath plus fileName.
            String path = Environment.getExternalStorageDirectory() + photoPath;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The photo is scaled to a 200 by 200 thumbnail for the base64 preview, while the size
            // is taken from the full file.
            Bitmap bm = BitmapUtils.getImageThumbnail(path, fileName, 200, 200);
            String imgBase = bitmapToBase64(bm);
            String fileSize = "";
            try {
                fileSize = SizeUtils.getFileSizes(new File(path, fileName)) + "";
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            Log.i(TAG, "===ddd==>>" + fileSize);
            // A size of "0" is treated as no photo and answered with an empty error.
            if (fileSize.equals("0")) {
                callbackContext.error("");
            } else {
                // Success has three "!"-separated fields: a JPEG data URI of the thumbnail, the
                // full file path, and the size, e.g.
                // "data:image/jpeg;base64,...!<root>/hzy/even/1000.jpg!<size>". Base64 text never
                // holds "!", so the fields stay aligned.
                callbackContext.success("data:image/jpeg;base64," + imgBase + "!" + path + fileName + "!" + fileSize);
            }

        } else if (requestCode == 2) {
            System.out.println("=====>>" + Control.getInstance().getUserMessage());
            // A null user message in Control means none is available, and the page gets an empty
            // error.
            if (Control.getInstance().getUserMessage() == null) {
                //没数据
                callbackContext.error("");
                return;
            }
            String message = Control.getInstance().getUserMessage();
            callbackContext.success(message);
        }
    }

    /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when bitmap is null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG at full quality, while the 200 by 200 thumbnail keeps
                // the string small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the written bytes.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts a line break every 76 characters.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Repeating flush and close here is harmless for an in-memory stream, and it
                // covers an exception thrown before the first close.
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only a zero error code updates the cache; failed fixes leave the previous values in
            // place.
            if (amapLocation.getErrorCode() == 0) {
                // Control is the shared store that getPositionMessage and startPositionService
                // read back.
                Control control = Control.getInstance();
                control.setAddress(amapLocation.getAddress());
                control.setLat(amapLocation.getLatitude());
                control.setLon(amapLocation.getLongitude());
                control.setAddressCode(amapLocation.getAdCode());
            }
        }
    }

    /**
     * Left empty; fixes arrive through the listener set in location().
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }
}
