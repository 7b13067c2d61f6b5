/*
 * Uploads a list of media files, passed in as JSON in the starting intent, to an OSS bucket and
 * shows each file's progress in a list. onCreate parses the list and hands that same list object
 * to FileListAdapter, then uploadMedias starts one asynchronous put for each entry whose end value
 * is not 100. The OSS callbacks run off the main thread, so they only post messages to handler.
 * The handler writes progress into the shared MediaImage entries, counts finished files and
 * refreshes the adapter. When the count reaches the list size, the "uploadSign" preference is set
 * to "finish", RESULT_OK is returned with "sign" set to "YES", and the screen closes.
 */
package com.hzy.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.bean.MediaImage;
import com.hzy.utils.ShowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
    此类主要为:多媒体上传此类
 */
public class FileListActivity extends Activity implements View.OnClickListener {

    /**
     * Count of files reported done through message 0, including files skipped because they were
     * already at 100. It is compared with fileList.size() to detect completion.
     */
    public int uploadNumber;
    public ListView fileListView;
    public TextView mediaAllNumber;
    public TextView mediaUploadNumber;
    public FileListAdapter adapter;
    /**
     * Replaced in onCreate by the list parsed from the intent. The adapter holds this same list
     * object, so changes made by the handler show after notifyDataSetChanged.
     */
    private List<MediaImage> fileList = new ArrayList<>();

    /**
     * Folder segment in most object keys. uploadMark below selects the key layout and bucket, and
     * unionid is used only in complaint keys.
     */
    private String startTime;
    private String unionid;
    private String uploadMark;
    private String TAG = "FileListActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display on for as long as this window is shown, while the uploads run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.filelist);
        Gson gson = new Gson();
        mediaAllNumber = findViewById(R.id.mediaAllNumber);
        mediaUploadNumber = findViewById(R.id.mediaUploadNumber);
        fileListView = findViewById(R.id.filelist);

        unionid = getIntent().getStringExtra("unionid");
        // The JSON must be an array of MediaImage. The TypeToken gives Gson the generic list type,
        // which a plain class literal cannot carry.
        fileList = gson.fromJson(getIntent().getStringExtra("mediaImage"), new TypeToken<List<MediaImage>>() {
        }.getType());
        startTime = getIntent().getStringExtra("startTime");
        uploadMark = getIntent().getStringExtra("uploadMark");
        adapter = new FileListAdapter(fileList);
        fileListView.setAdapter(adapter);
        // Uploads start only after the adapter is attached, so progress messages always have rows
        // to update.
        uploadMedias();
    }

    /**
     * For each pending entry, picks the bucket and object key from uploadMark, builds a client and
     * starts an asynchronous put. Nothing here blocks, so all requests are issued in one pass and
     * may complete in any order. Each callback knows its row only through the captured index.
     */
    public void uploadMedias() {

        for (int i = 0; i < fileList.size(); i++) {
            // An end value of 100 means the file was already uploaded, so it is not sent again.
            if (fileList.get(i).getEnd() != 100) {

                String bucketName = Control.getInstance().getQqslBucket();
                String mediaPath = fileList.get(i).getFilePath();
                String objectKey = "";
                // Every key starts with hzy/ and the region code and ends with the file name after
                // the last '/'. For example, mediaPath /sdcard/DCIM/a.jpg with mark report and
                // startTime T gives hzy/<region>/report/T/a.jpg. Cruise keys use the entry's own
                // index in place of startTime.
                if (uploadMark.equals("cruise")) {
                    objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/cruise/record/" + fileList.get(i).getIndex() + "/" + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                } else if (uploadMark.equals("complaint")) {
                    // Complaint media is the one case that goes to the image bucket, and its key
                    // also carries unionid.
                    bucketName = Control.getInstance().getQqslImageBucket();
                    objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/complaint/" + unionid + "/" + startTime + "/" + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                } else if (uploadMark.equals("report")) {
                    objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/report/" + startTime + "/" + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                } else if (uploadMark.equals("reply")) {
                    // Replies go under the same report folder as the report itself, inside a
                    // handle subfolder.
                    objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/report/" + startTime + "/handle/" + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                } else if (uploadMark.equals("task")) {
                    objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/task/" + startTime + "/" + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                } else if (uploadMark.equals("patrol")) {
                    objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/patrol/record/" + startTime + "/" + mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                }
                Log.i(TAG, "" + objectKey);
                // 可以自定义一些client配置
                OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000);// 连接超时
                conf.setSocketTimeout(15 * 1000);// socket超时
                conf.setMaxConcurrentRequest(1);// 最大并发请求数
                conf.setMaxErrorRetry(2);// 失败后最大重试次数

                OSS oss = new OSSClient(getApplicationContext(), "http://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

                Log.i(TAG, "" + fileList.get(i).getFilePath());

                PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, fileList.get(i).getFilePath());
                // Copy of the loop index, needed because the anonymous callbacks can capture only
                // effectively final locals.
                final int index = i;
                putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                        System.out.println("currentSize:" + currentSize + " totalSize: " + totalSize);
                        // Sizes show in KB below 1024 KB and in MB with two decimals above it. For
                        // example, currentSize 1572864 and totalSize 3145728 give curKb 1536 and
                        // allKb 3072, shown as 1.50MB/3.00MB at 50 percent.
                        long allKb = totalSize / 1024;
                        String allsize = "";
                        if (allKb < 1024)
                            allsize = allKb + "KB";
                        else {
                            double allMb = allKb / 1024.0;
                            DecimalFormat df = new DecimalFormat("#.00");
                            allsize = df.format(allMb) + "MB";
                        }
                        long curKb = currentSize / 1024;
                        String cursize = "";
                        if (curKb < 1024)
                            cursize = curKb + "KB";
                        else {
                            double curMb = curKb / 1024.0;
                            DecimalFormat df = new DecimalFormat("#.00");
                            cursize = df.format(curMb) + "MB";
                        }
                        // The row is updated on the main thread, where the list view reads it.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = index;
                        // Multiplying before dividing keeps the percentage in long arithmetic.
                        // While currentSize does not exceed totalSize, the result stays between 0
                        // and 100, so the int cast loses nothing.
                        msg.arg2 = (int) (currentSize * 100 / totalSize);
                        msg.obj = cursize + "/" + allsize;
                        handler.sendMessage(msg);
                    }
                });

                // Completion also arrives off the main thread, so both outcomes are forwarded to
                // handler and no view is touched here.
                oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        Log.d("PutObject", "UploadSuccess");
                        // Message 0 only counts the file as done. The row's end value is not set
                        // here; it keeps whatever the last progress message wrote.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                        // The entry keeps its last progress value, and the handler's completion
                        // branch is not reached for this file.
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        System.out.println("异常了");
                        // 请求异常
                        if (clientException != null) {

                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {

                            // 服务异常
                            System.out.println("ErrorCode" + serviceException.getErrorCode());
                            System.out.println("RequestId" + serviceException.getRequestId());
                            System.out.println("HostId" + serviceException.getHostId());
                            System.out.println("RawMessage" + serviceException.getRawMessage());
                        }
                    }
                });
            } else {
                // Already uploaded: counted as done, so the screen still finishes.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Main-thread receiver for three message kinds. Message 1 carries a row index, a percentage
     * and size text; message 0 marks one file done; message 2 reports a failure. Because fileList
     * entries and views are changed only here, they are never touched from callback threads.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                fileList.get(msg.arg1).setEnd(msg.arg2);
                fileList.get(msg.arg1).setSize((String) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 0) {
                uploadNumber++;
                // Only the message that brings the count exactly to the list size triggers
                // completion. An empty list sends no messages at all, so the screen stays open.
                if (uploadNumber == fileList.size()) {
                    SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();//获取编辑器
                    editor.putString("uploadSign", "finish");
                    // commit writes synchronously, so the flag is stored before finish is called.
                    editor.commit();

                    // Reuses the starting intent as the result and adds sign=YES to its extras.
                    Intent intent = getIntent();
                    intent.putExtra("sign", "YES");
                    setResult(RESULT_OK, intent);
                    finish();

                    ShowToast.showToast(FileListActivity.this, "多媒体上传成功", 500);


                }
                // Runs after the completion check too, so the count text is updated even for the
                // last file.
                mediaUploadNumber.setText("已上传" + uploadNumber + "个");
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // A failed upload is not counted, so the screen does not report success.
                ShowToast.showToast(FileListActivity.this, "多媒体上传失败", 500);
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Row adapter over the list passed to it. The activity passes its own fileList, so each row
     * reads the values the handler writes.
     */
    public class FileListAdapter extends BaseAdapter {


        private List<MediaImage> fileList;

        public FileListAdapter(List<MediaImage> fileList) {
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            fileList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled one is offered. Every field is set below, so
            // a reused row shows no stale values.
            if (convertView == null) {
                convertView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.file, null);
            }
            TextView fileName = convertView.findViewById(R.id.filename);
            String fileNameString = fileList.get(position).getFilePath();
            fileName.setText(fileNameString.substring(fileNameString.lastIndexOf('/') + 1));

            TextView fileSize = convertView.findViewById(R.id.filesizetotal);
            ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
            TextView percentage = convertView.findViewById(R.id.filepercentage);
            TextView fileUploadSign = convertView.findViewById(R.id.uploadSign);

            // The status text comes from the end value: 100 means uploaded, 0 means waiting, and
            // any other value means uploading. The same value drives the bar and the percentage
            // text.
            int uploadProgress = fileList.get(position).getEnd();
            if(uploadProgress == 100){
                fileUploadSign.setText("已上传");
            }else if(uploadProgress == 0){
                fileUploadSign.setText("等待上传");
            }else {
                fileUploadSign.setText("正在上传");
            }
            fileSize.setText(fileList.get(position).getSize());
            progressBar.setProgress(fileList.get(position).getEnd());
            percentage.setText(fileList.get(position).getEnd() + "%");


            return convertView;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a toast saying the upload continues in the background. The
        // started put requests are not cancelled here, and false is returned after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShowToast.showToast(this,"已转至后台上传",1000);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
