/*
 * Shows one patrol or inspection record: the text fields come straight from intent extras, and the
 * photos come from one of two sources. If a "mediaImage" JSON extra is present, local mode keeps
 * the entries whose index matches the "index" extra, and PhotoAdapter draws thumbnails from their
 * file paths. Otherwise the OSS bucket is listed under a cruise record prefix built from the
 * index. The matching object URLs reach the main thread through handler, and FileNameListAdapter
 * fetches a resized image for each one over HTTP. Tapping a photo opens ImagePagerActivity on the
 * whole list.
 */
package com.hzy.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.bean.MediaImage;
import com.hzy.dynamicpermissions.CheckPermission;
import com.hzy.dynamicpermissions.PermissionActivity;
import com.hzy.imageShow.ImagePagerActivity;
import com.hzy.utils.BitmapUtils;
import com.hzy.utils.ShowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
    巡检上报历史记录以及巡检记录此类：展示文本信息以及多媒体信息：图片
 */
public class PatrolRecordDetails extends Activity implements View.OnClickListener {

    private String TAG = "PatrolRecordDetails";

    private LinearLayout back;
    private TextView addressTextView;
    private TextView typeTextView;
    private TextView descriptionTextView;
    private TextView contentTextView;
    private TextView coorTextView;
    private GridView photoGridView;
    private PhotoAdapter photoAdapter;
    private FileNameListAdapter fileNameListAdapter;
    private List<MediaImage> mediaImageList = new ArrayList<>();
    private ImageView imageView;
    /**
     * True when photos come from local file paths. PhotoAdapter decodes thumbnails only when it is
     * set.
     */
    private boolean isLocal = false;
    /**
     * Folder prefix of the record's remote images. The listing callback keeps only keys directly
     * inside it.
     */
    private String objectKey;
    /**
     * Remote image URLs, filled only through handler message 1 and read by FileNameListAdapter and
     * by the pager.
     */
    private List<String> mediaNameList = new ArrayList<>();
    private File userImageFile;

    private CheckPermission checkPermission;
    static final String[] PERMISSION = new String[]{
            Manifest.permission.CAMERA, //照相机
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE = 0;//动态权限请求码
    private List<String> filePathList = new ArrayList<>();

    /**
     * Message 1 appends the URL list from the listing callback and refreshes the remote grid.
     * Message 2 sets a bitmap into the imageView field, which is the cell most recently bound by
     * PhotoAdapter. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mediaNameList.addAll((List<String>) msg.obj);
                    fileNameListAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    imageView.setImageBitmap((Bitmap) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patrolrecorddetails);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so the permission screen is started again whenever
        // permissionSet still reports true for the camera and storage set.
        if (checkPermission.permissionSet(PERMISSION)) {
            startPermissionActivity();
        }
        super.onResume();
    }

    /***
     * 启动权限申请页面
     */
    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
    }

    private void initView() {
        checkPermission = new CheckPermission(this);
        addressTextView = findViewById(R.id.address);
        typeTextView = findViewById(R.id.type);
        descriptionTextView = findViewById(R.id.description);
        contentTextView = findViewById(R.id.content);
        coorTextView = findViewById(R.id.coor);
        back = findViewById(R.id.back);

        Log.i(TAG, "====>>" + getIntent().getStringExtra("typeMessage"));

        //数据填充
        addressTextView.setText(getIntent().getStringExtra("address"));
        typeTextView.setText(getIntent().getStringExtra("typeMessage"));
        descriptionTextView.setText(getIntent().getStringExtra("description"));
        contentTextView.setText(getIntent().getStringExtra("content"));
        // Longitude comes first, then latitude. A missing extra shows as 0.0.
        coorTextView.setText(getIntent().getDoubleExtra("lon", 0) + " , " + getIntent().getDoubleExtra("lat", 0));
        photoGridView = findViewById(R.id.photoGridView);
        photoAdapter = new PhotoAdapter();
        fileNameListAdapter = new FileNameListAdapter();


        // Only the presence of the mediaImage extra chooses the mode; its content is not checked
        // first.
        if (getIntent().getStringExtra("mediaImage") != null) {

            //数据
            isLocal = true;
            String recordMediaImageJson = getIntent().getStringExtra("mediaImage");

            Gson gson = new Gson();
            String pos = getIntent().getStringExtra("index");
            List<MediaImage> list = gson.fromJson(recordMediaImageJson, new TypeToken<List<MediaImage>>() {
            }.getType());

            for (int i = 0; i < list.size(); i++) {
                // Keeps only the entries whose index equals the index extra, so one JSON list can
                // hold media for many records. A missing index extra matches nothing, leaving the
                // grid empty.
                if (list.get(i).getIndex().equals(pos)) {
                    mediaImageList.add(list.get(i));
                }
            }

            photoGridView.setAdapter(photoAdapter);
        } else {
            isLocal = false;
            String index = getIntent().getStringExtra("index");
            // For index 7 the prefix is hzy/<region>/cruise/record/7, which is the same layout
            // FileListActivity uses for cruise uploads.
            objectKey = "hzy/" + Control.getInstance().getRegionCode() + "/cruise/record/" + index;
            downLoadImage(objectKey);
            // The grid stays empty until handler message 1 delivers the URLs from the listing
            // started above.
            photoGridView.setAdapter(fileNameListAdapter);

        }

        Log.i(TAG, "=====>>" + isLocal);


    }

    private void initEvent() {
        back.setOnClickListener(this);
    }

    /*
        下载图片
     */
    private void downLoadImage(final String objectKey) {

        // Lists the objects in the bucket whose keys start with objectKey. The result arrives in
        // the callback below.
        ListObjectsRequest listObjects = new ListObjectsRequest(Control.getInstance().getQqslBucket());
        listObjects.setPrefix(objectKey);
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(1); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数


        OSS oss = new OSSClient(PatrolRecordDetails.this, "http://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

        OSSAsyncTask task = oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                // The listing arrives off the main thread; the grid gets its urls through the handler.
                List<String> urls = new ArrayList<>();

                for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                    String fileName = result.getObjectSummaries().get(i).getKey();
                    int pos = fileName.lastIndexOf("/");
                    String path = fileName.substring(0, pos);
                    // Matching on the prefix alone also returns sibling and deeper keys, so only
                    // keys whose parent folder equals objectKey exactly are kept. With objectKey
                    // ending in record/7, record/7/a.jpg is kept, while record/70/b.jpg and
                    // record/7/x/c.jpg are dropped.
                    if (objectKey.equals(path)) {
                        // The URL is built with the bucket name as a subdomain of the same
                        // endpoint, followed by the full object key.
                        String url = "http://" + Control.getInstance().getQqslBucket() + ".oss-cn-hangzhou.aliyuncs.com" + "/" + fileName;
                        urls.add(url);
                        Log.i(TAG, "======>>" + url);
                    }
                }
                // Sent even when no key matched, in which case the grid is refreshed with nothing
                // added.
                handler.obtainMessage(1, urls).sendToTarget();

            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                Log.d("AyncListObjects", "error!");
                ShowToast.showToast(PatrolRecordDetails.this, "图片加载失败", 1000);
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /*
        使用HTTP协议获取远程服务器上的网络图片并显示
     */
    public void getHttpBitmap(final String url, final ImageView imageView) {
        // Starts a new thread for each call. The thread fetches a 200 by 200 resized copy through
        // the x-oss-process query, decodes it and posts it back to the given view. A failure is
        // only printed, and the view keeps whatever it showed before.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url + "?x-oss-process=image/resize,w_200,h_200");
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    connection.setConnectTimeout(6000); //设置超时
                    connection.setDoInput(true);
                    connection.setUseCaches(false); //设置不使用缓存
                    InputStream inputStream = connection.getInputStream();
                    final Bitmap b = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // 视图只能在主线程更新
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(b);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Base64字符串转为Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Decodes the text with default Base64 flags, then decodes the bytes as an image;
        // BitmapFactory returns null when they are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /****
     * 动态权限申请结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the permission screen are handled here, and result code 1 from it
        // closes this screen.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Grid adapter for local mode, backed by the filtered mediaImageList.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaImageList.size();
        }

        @Override
        public Object getItem(int i) {
            return mediaImageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PatrolRecordDetails.this).inflate(R.layout.picture_item, null);
            }
            // Assigns the activity field, so after each bind it holds the most recently bound
            // cell, which is the view handler message 2 draws into.
            imageView = convertView.findViewById(R.id.image);
            Bitmap viewThumb = null;

            // The thumbnail is decoded at 200 by 200 on the main thread during binding. When
            // isLocal is false, the cell is cleared with a null bitmap.
            if (isLocal)
                viewThumb = BitmapUtils.getImageThumbnail(mediaImageList.get(position).getFilePath(), 200, 200);
            imageView.setImageBitmap(viewThumb);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, mediaImageList.get(position).getFilePath());
                    // The pager gets the local file paths of all entries and opens at the tapped
                    // position. Before it starts, the shared Control holds "location" as the image
                    // position.
                    List<String> mediaUrl = new ArrayList<>();
                    for (int i = 0; i < mediaImageList.size(); i++) {
                        mediaUrl.add(mediaImageList.get(i).getFilePath());
                    }
                    Intent intent = new Intent(PatrolRecordDetails.this, ImagePagerActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mediaUrl);
                    Control.getInstance().setImagePosition("location");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Grid adapter for remote mode, backed by the URLs in mediaNameList.
     */
    private class FileNameListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaNameList.size();
        }

        @Override
        public Object getItem(int i) {
            return mediaNameList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PatrolRecordDetails.this).inflate(R.layout.picture_item, null);
            }
            ImageView image = convertView.findViewById(R.id.image);

            String fileUrl = mediaNameList.get(position);
            // Each bind starts a new download, so a cell that scrolls back into view fetches its
            // image again.
            getHttpBitmap(fileUrl, image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(PatrolRecordDetails.this, ImagePagerActivity.class);
                    intent.putExtra("image_index", position);
                    // The cast holds because the field is created as an ArrayList. The pager gets
                    // these URLs, with "online" set as the image position in Control.
                    intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mediaNameList);
                    Control.getInstance().setImagePosition("online");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }


}
