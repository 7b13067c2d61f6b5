/*
 * Shows one finished river patrol on an AMap map. The patrol's start time, duration, length,
 * track, records and interest points arrive as Intent extras; the summary views are filled from
 * them, and Gson parses the track and records. A background thread fetches the river outline
 * arrays from Control and thins and converts them in finishingCoors. It then posts message 1 to
 * the main-thread handler, which draws record markers, start and end markers, the animated track,
 * the outlines and the interest markers, in that order. Buttons switch a satellite tile overlay,
 * fit the camera to the outlines, or show the patrol content in a bottom popup.
 */
package com.hzy.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.bean.Coor;
import com.hzy.bean.CruiseRecord;
import com.hzy.utils.CoordinateUtil;
import com.hzy.utils.ImageUtils;
import com.hzy.utils.ShowToast;
import com.hzy.utils.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's InfoWindowAdapter, so getInfoWindow builds the window for any marker whose
 * showInfoWindow is called; in the shown click handler that happens for interest markers.
 */
public class PatrolRecordActivity extends Activity implements View.OnClickListener, AMap.InfoWindowAdapter {

    //定义
    private TextView back, beginTimeTextView, timeLengthTextView, distanceTextView, recordAccountTextView, riverNameTextView;
    /**
     * All extras are kept as strings. beginTime, duration and length are parsed as numbers in
     * initView, so a missing or non-numeric value for any of them throws there.
     */
    private String coorList, beginTime, content, duration, length, path, cruiseRecords, riverId, riverName, hzReportId, interests, id;
    private PopupWindow popupWindow;
    private View popupView;
    private TranslateAnimation animation;

    //定义高德地图
    private String TAG = "PatrolRecordActivity";
    private AMap aMap;
    private Gson gson;
    /**
     * Every activity lifecycle callback has to be forwarded to this view, including onCreate,
     * which initView forwards.
     */
    private MapView mMapView = null;
    /**
     * Filled by addInterestMarker; the map click listener walks it to hide open info windows.
     */
    private List<Marker> markerWindowList;
    /**
     * Collects every outline point that drawLine draws, so lookRiver can fit the camera around all
     * outlines.
     */
    private List<LatLng> boundsList = new ArrayList<>();
    /**
     * Set on the loader thread from the first point of the first converted outline, then logged.
     */
    private double positionLon, positionLat;
    /**
     * Read by the tile provider on each tile request; while false, that provider returns no tile
     * URLs.
     */
    private boolean isShowSatellite = true;
    /**
     * The overlay added by the latest satellite tap, kept so the administrative button can remove
     * it.
     */
    private TileOverlay mTileOverlay;
    /**
     * Updated by the camera listener each time a camera move finishes; initEvent seeds
     * centerLatLng with the starting target.
     */
    private LatLng centerLatLng;
    private float zoom;
    /**
     * Written on the loader thread, one converted JSONArray per outline, and read by the handler
     * after message 1 arrives.
     */
    private JSONArray riverTrajectoryList = new JSONArray();
    private JSONArray temporaryRiverTrajectoryList = new JSONArray();
    /**
     * The initial empty lists are replaced in initView by whatever Gson parses from the path and
     * cruiseRecords extras.
     */
    private List<Coor> patrolTrajectoryList = new ArrayList<>();
    private List<CruiseRecord> cruiseRecordList = new ArrayList<CruiseRecord>();
    private LinearLayout administrativeMap, satelliteMap, lookContent, lookRiverLay, patrolDesLay;

    //初始化
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before content is set; Android rejects a feature request
        // made after setContentView.
        setContentView(R.layout.patrolrecord);

        // initView must run first, because initEvent uses aMap, the back view and the layout views
        // that initView assigns.
        initView(savedInstanceState);
        initEvent();
    }

    private void initView(Bundle savedInstanceState) {
        //控件
        back = findViewById(R.id.back);
        beginTimeTextView = findViewById(R.id.beginTime);
        timeLengthTextView = findViewById(R.id.timeLength);
        distanceTextView = findViewById(R.id.distance);
        recordAccountTextView = findViewById(R.id.recordAccount);
        riverNameTextView = findViewById(R.id.riverName);

        //高德地图
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        // The map is taken from the view after mMapView.onCreate, so the view already holds its
        // saved state.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        //地图控件
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // A fixed starting zoom and centre, shown until the loaded data moves the camera in
        // addMarker and movingCruise.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(36.579407, 101.834344)));//移动地图位置

        Intent intent = getIntent();

        coorList = intent.getStringExtra("coorList");

        beginTime = intent.getStringExtra("beginTime");
        content = intent.getStringExtra("content");
        duration = intent.getStringExtra("duration");
        length = intent.getStringExtra("length");

        path = intent.getStringExtra("path");
        cruiseRecords = intent.getStringExtra("cruiseRecords");
        riverId = intent.getStringExtra("riverId");

        riverName = intent.getStringExtra("riverName");
        hzReportId = intent.getStringExtra("hzReportId");
        interests = intent.getStringExtra("interests");
        id = intent.getStringExtra("id");

        riverNameTextView.setText("当前河段：" + riverName);
        gson = new Gson();


        //将所有巡河的轨迹和巡河记录都从json转换成相应的实体类
        patrolTrajectoryList = gson.fromJson(path,
                new TypeToken<List<Coor>>() {
                }.getType());
        cruiseRecordList = gson.fromJson(cruiseRecords,
                new TypeToken<List<CruiseRecord>>() {
                }.getType());

        // Control.getInstance().getCoors() runs off the main thread. Its results are stored in
        // fields and handed over through the handler instead of touching the map here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取当前河段的所有面坐标
                temporaryRiverTrajectoryList = Control.getInstance().getCoors();
                // When no outlines come back, a toast is shown and no message is sent. In that
                // case nothing is drawn at all: no markers, no track, no outlines and no interest
                // points.
                if (temporaryRiverTrajectoryList.length() == 0) {
                    ShowToast.showToast(PatrolRecordActivity.this, "河道面坐标加载失败", 1000);
                } else {
                    //将WGS坐标系转换成高德坐标系
                    for (int i = 0; i < temporaryRiverTrajectoryList.length(); i++) {
                        try {
                            //对得到的原始坐标进行筛选，并进行高德地图的坐标转换
                            JSONArray riverTrajectoryArray = finishingCoors(temporaryRiverTrajectoryList.getJSONArray(i));
                            riverTrajectoryList.put(riverTrajectoryArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // If the first converted outline is empty, the JSONException is caught and
                        // the message below is still sent.
                        positionLon = riverTrajectoryList.getJSONArray(0).getJSONObject(0).getDouble("lon");
                        positionLat = riverTrajectoryList.getJSONArray(0).getJSONObject(0).getDouble("lat");
                        Log.i(TAG, "positionLon" + positionLon + "positionLat" + positionLat);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //数据处理结束，由子线程传到主线程，进行地图操作
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }).start();

        //描绘开始时间
        String dateTime = TimeUtils.getDateTimeFromMillisecond(Long.parseLong(beginTime));

        beginTimeTextView.setText(dateTime);
        //巡河时长
        timeLengthTextView.setText(TimeUtils.change(Integer.parseInt(duration) / 1000));

        //距离
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        double km = Double.parseDouble(length);
        distanceTextView.setText(decimalFormat.format(km) + "km");

        //巡河记录
        recordAccountTextView.setText(cruiseRecordList.size() + "条");


        // The loader thread is already running at this point. Its message can only be handled
        // after onCreate returns on the main thread, so this list exists before addInterestMarker
        // fills it.
        markerWindowList = new ArrayList<>();


        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Hides only the windows of interest markers, which are the only ones added to
                // markerWindowList.
                if (markerWindowList.size() > 0) {
                    for (int i = 0; i < markerWindowList.size(); i++) {
                        markerWindowList.get(i).hideInfoWindow();
                    }
                }

            }
        });

        // These views are looked up here because initEvent, which runs right after initView,
        // attaches click listeners to them.
        administrativeMap = findViewById(R.id.administrativeMap);
        satelliteMap = findViewById(R.id.satelliteMap);
        lookContent = findViewById(R.id.lookContent);
        lookRiverLay = findViewById(R.id.lookRiverLay);
        patrolDesLay = findViewById(R.id.patrolDesLay);

    }

    //设置Marker显示隐藏
    private void setMarkerShow(boolean isShow) {
        for (int i = 0; i < markerList.size(); i++) {
            Marker marker = markerList.get(i);
            marker.setVisible(isShow);
        }
    }

    private void initEvent() {
        //高德地图点击显示
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setInfoWindowAdapter(this);
        //其他控件
        back.setOnClickListener(this);

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                centerLatLng = position.target;
                zoom = position.zoom;
            }

            @Override
            public void onCameraChange(CameraPosition position) {
            }
        });
        // The camera listener fires only after a move finishes, so the current target is copied
        // here so centerLatLng has a value from the start.
        centerLatLng = aMap.getCameraPosition().target;
        administrativeMap.setOnClickListener(this);
        satelliteMap.setOnClickListener(this);
        lookRiverLay.setOnClickListener(this);
        lookContent.setOnClickListener(this);
    }

    /**
     * 地图GPS坐标转换坐标加工整理
     */
    private JSONArray finishingCoors(JSONArray coors) {
        JSONArray sampledCoors = new JSONArray();
        JSONArray convertedCoors = new JSONArray();
        //先将多余的点去除
        if (coors.length() > 3000) {
            // With 3000 or fewer points this block is skipped and the outline is converted whole.
            for (int i = 0; i < coors.length(); i+=3) {
                try {
                    sampledCoors.put(coors.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            coors = sampledCoors;
        }
        //再将坐标系进行转换
        for (int i = 0; i < coors.length(); i++) {
            try {
                // LatLng takes latitude first, so the stored lat and lon are passed in that order.
                LatLng wgsLatLng = new LatLng(coors.getJSONObject(i).getDouble("lat")
                        ,coors.getJSONObject(i).getDouble("lon"));
                LatLng gcjLatLng = CoordinateUtil.transformFromWGSToGCJ(wgsLatLng);
                JSONObject latAndlon = new JSONObject();
                latAndlon.put("lat", gcjLatLng.latitude);
                latAndlon.put("lon", gcjLatLng.longitude);
                latAndlon.put("ele", 0);

                convertedCoors.put(latAndlon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertedCoors;
    }

    /**
     * 画移动的巡河路线
     */
    private void drawCruiseLine() {
        List<BitmapDescriptor> colorValues = new ArrayList<BitmapDescriptor>();
        List<Integer> textureList = new ArrayList<Integer>();
        BitmapDescriptor arrow = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
        List<LatLng> latLongs = new ArrayList<LatLng>();
        for (int i = 0; i < patrolTrajectoryList.size(); i++) {
            LatLng latLng = new LatLng(patrolTrajectoryList.get(i).getLat(),
                    patrolTrajectoryList.get(i).getLon());
            latLongs.add(latLng);
            // The index list has to line up with colorValues, so both get one entry per point.
            textureList.add(i);
            colorValues.add(arrow);
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.setCustomTextureList(colorValues);//设置多段纹理
        polylineOptions.setCustomTextureIndex(textureList);//设置每段纹理对应属性
        polylineOptions.setUseTexture(true);
        polylineOptions.width(16f);
        polylineOptions.addAll(latLongs);
        polylineOptions.zIndex(10);

        polylineOptions.setDottedLine(true);//是否是虚线

        //添加折现通路
        aMap.addPolyline(polylineOptions);
        // movingCruise changes this list in place, after the polyline options have already taken
        // its points.
        movingCruise(latLongs);

    }

    /**
     * 小人移动路线
     *
     * @param latLongs
     */
    private void movingCruise(List<LatLng> latLongs) {
        if (latLongs.size() < 3) {
            //轨迹点太少，不做移动
            return;
        }
        //设置移动人所在地以及视图所在地
        LatLngBounds bounds = new LatLngBounds(latLongs.get(0), latLongs.get(latLongs.size() - 2));
        // This first animation targets the start and second-to-last points. The animation at the
        // end of the method then replaces it with the full track bounds.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        SmoothMoveMarker smoothMarker = new SmoothMoveMarker(aMap);
        // 设置滑动的图标
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.amap_man));
        // 取轨迹点的第一个点 作为起始点
        LatLng drivePoint = latLongs.get(0);
        //计算最近的点
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(latLongs, drivePoint);
        latLongs.set(pair.first, drivePoint);
        //把最近的点以前移除
        List<LatLng> subList = latLongs.subList(pair.first, latLongs.size());
        //设置自定义的轨迹坐标点
        smoothMarker.setPoints(subList);
        // 设置平滑移动的总时间  单位：秒
        smoothMarker.setTotalDuration(40);
        smoothMarker.startSmoothMove();
        //缩放视图
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds cover the whole list, including any points before pair.first that the marker
        // skips.
        for (int i = 0; i < latLongs.size(); i++) {
            builder.include(latLongs.get(i));//包含其他的点
        }

        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

    }

    /**
     * 河道面
     *
     * @param riverTrajectoryList
     */
    private void drawLine(JSONArray riverTrajectoryList) {
        for (int i = 0; i < riverTrajectoryList.length(); i++) {
            try {
                JSONArray riverTrajectory = riverTrajectoryList.getJSONArray(i);
                List<LatLng> latLngs = new ArrayList<LatLng>();
                for (int j = 0; j < riverTrajectory.length(); j++) {
                    LatLng latLng = new LatLng(riverTrajectory.getJSONObject(j)
                            .getDouble("lat"), riverTrajectory.getJSONObject(j)
                            .getDouble("lon"));
                    latLngs.add(latLng);
                    boundsList.add(new LatLng(riverTrajectory.getJSONObject(j).getDouble("lat")
                            , riverTrajectory.getJSONObject(j).getDouble("lon")));
                }
                aMap.addPolyline(new PolylineOptions().addAll(latLngs)
                        .width(10)
                        .color(getResources().getColor(R.color.blue)).zIndex(10));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 描绘出巡河点
     */
    private void addMarker() {
        if (cruiseRecordList.size() > 0) {
            // One options object is reused; each addMarker call takes its current icon and
            // position.
            MarkerOptions markerOption = new MarkerOptions();
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(cruiseRecordList.get(0).getLat(), cruiseRecordList.get(0).getLon())));
            for (int i = 0; i < cruiseRecordList.size(); i++) {
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico)));
                markerOption.position(new LatLng(cruiseRecordList.get(i).getLat(), cruiseRecordList.get(i).getLon()));
                Marker marker = aMap.addMarker(markerOption);
                // The CruiseRecord object sends a click to the detail screen. The snippet holds
                // the record's instanceId, which is passed on as "index".
                marker.setObject(cruiseRecordList.get(i));
                marker.setSnippet(cruiseRecordList.get(i).getInstanceId());
            }
        }

        // The track must hold at least one point, since index 0 and size-1 are read. With a single
        // point, the start and end markers sit at the same place.
        addStartMarker(new LatLng(patrolTrajectoryList.get(0).getLat(), patrolTrajectoryList.get(0).getLon()));
        addEndMarker(new LatLng(patrolTrajectoryList.get(patrolTrajectoryList.size() -1).getLat(), patrolTrajectoryList.get(patrolTrajectoryList.size() -1).getLon()));
    }

    /**
     * 起始点
     *
     * @param latLng 坐标
     */
    private void addStartMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.trajectory_begin)));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        markerOption.position(latLng);
        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }

    /**
     * 最后一个点
     *
     * @param latLng 坐标
     */
    private void addEndMarker(LatLng latLng) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.trajectory_end)));
        markerOption.position(latLng);
        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }


    /**
     * 兴趣点
     */
    private void addInterestMarker() {
        try {
            // The whole loop is inside one try, so the first entry that lacks coor, name, type or
            // description ends the loop, and the entries after it get no marker.
            JSONArray interestsJSONArray = new JSONArray(interests);
            Log.i(TAG, "==interestsJSONArray=>>" + interestsJSONArray.length());
            for (int i = 0; i < interestsJSONArray.length(); i++) {
                if (interestsJSONArray.getJSONObject(i).getJSONObject("coor") != null) {
                    JSONObject interest = interestsJSONArray.getJSONObject(i);
                    JSONObject coor = interest.getJSONObject("coor");

                    String name = interest.getString("name");
                    String type = interest.getString("type");
                    String description = interest.getString("description");
                    MarkerOptions markerOption = new MarkerOptions();

                    // The layout is inflated without a parent and turned into a bitmap icon by
                    // fromView. Its image depends on the interest's type.
                    View contentView = LayoutInflater.from(this).inflate(R.layout.interestview, null);
                    ImageView interestImage = contentView.findViewById(R.id.interestImage);
                    interestImage.setImageDrawable(getResources().getDrawable(ImageUtils.getInterestImage(type)));

                    markerOption.icon(BitmapDescriptorFactory.fromView(contentView));
                    markerOption.position(new LatLng(coor.getDouble("lat"), coor.getDouble("lon")));
                    Marker marker = aMap.addMarker(markerOption);
                    // A String object marks this as an interest marker for the click listener. The
                    // snippet holds the whole entry's JSON, which getInfoWindow parses again.
                    marker.setObject(name + "," + description);
                    marker.setTitle(type);
                    marker.setSnippet(interest.toString());
                    markerWindowList.add(marker);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread, because the handler is created while the activity is constructed
     * there. The order matters for the camera: addMarker centres on the first record and then the
     * start point, and drawCruiseLine then animates to fit the whole trajectory, which ends up as
     * the final view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The outlines may arrive after the screen is closed; a destroyed map is not drawn on.
            if (msg.what == 1 && !isDestroyed()) {
                //绘制巡河点
                addMarker();
                //绘制轨迹
                drawCruiseLine();
                //绘制面坐标
                drawLine(riverTrajectoryList);
                //兴趣点
                addInterestMarker();
            }

        }
    };


    /**
     * Field initializers run before onCreate, so this list exists before addStartMarker adds to it.
     */
    private List<Marker> markerList = new ArrayList<>();


    //地图
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources along with the activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state is saved into the same bundle that initView later passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    // 自定义Info窗口
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.infowindow, null);
        TextView interestType = view.findViewById(R.id.interestType);
        TextView interestName = view.findViewById(R.id.interestName);
        TextView interestDescription = view.findViewById(R.id.interestDescription);
        TextView interestLon = view.findViewById(R.id.interestLon);
        TextView interestLat = view.findViewById(R.id.interestLat);
        ImageView interestImage = view.findViewById(R.id.interestIamge);
        String snippets = marker.getSnippet();
        try {
            JSONObject jsonObject = new JSONObject(snippets);
            interestName.setText(jsonObject.getString("name"));
            interestType.setText(jsonObject.getString("type"));
            interestImage.setImageDrawable(getResources().getDrawable(ImageUtils.getInterestImage(jsonObject.getString("type"))));
            // The two-character prefix is coloured transparent by the span over 0 to 2, so the
            // description's first line starts indented by two character widths.
            SpannableStringBuilder ssb = new SpannableStringBuilder("缩进" + jsonObject.getString("description"));
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.TRANSPARENT);

            //设置字体前景色
            ssb.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            interestDescription.setText(ssb);
            JSONObject coorJSONObject = jsonObject.getJSONObject("coor");
            interestLon.setText(String.valueOf(coorJSONObject.getDouble("lon")));
            interestLat.setText(String.valueOf(coorJSONObject.getDouble("lat")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null leaves the whole window to getInfoWindow.
        return null;
    }

    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Interest markers carry a String and show the custom info window. Record markers
            // carry a CruiseRecord and open the detail screen; start and end markers do nothing.
            if (marker.getObject() instanceof String) {
                Log.i(TAG, "======>>" + marker.getObject());
                marker.showInfoWindow();

            } else if (marker.getObject() instanceof CruiseRecord) {
                CruiseRecord cruiseRecord = (CruiseRecord) marker.getObject();

                String typeMessage = cruiseRecord.getTypeMessage();
                String description = cruiseRecord.getDescription();
                String content = cruiseRecord.getContent();
                double lon = cruiseRecord.getLon();
                double lat = cruiseRecord.getLat();
                double ele = cruiseRecord.getEle();
                String address = cruiseRecord.getAddress();
                int concernId = cruiseRecord.getConcernId();

                Intent to = new Intent(PatrolRecordActivity.this, PatrolRecordDetails.class);
                to.putExtra("typeMessage", typeMessage);
                to.putExtra("description", description);
                to.putExtra("content", content);
                to.putExtra("lon", lon);
                to.putExtra("lat", lat);
                to.putExtra("ele", ele);
                to.putExtra("address", address);
                to.putExtra("concernId", concernId);
                // For record markers, the snippet is the record's instanceId set in addMarker.
                to.putExtra("index", marker.getSnippet());
                to.putExtra("beginTime", beginTime);

                Log.i(TAG, "====>>" + typeMessage);

                startActivity(to);
            }

            // Returning true marks the click as handled, so the map's default marker handling does
            // not also run.
            return true;
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.back:
                // Result code 1 is set here and also for the hardware back key in onKeyDown, so
                // the caller sees the same result both ways.
                setResult(1, intent);
                finish();
                break;

            case R.id.administrativeMap:
                // Clearing the flag first also makes any tile provider still attached return no
                // URLs.
                isShowSatellite = false;
                administrativeMap.setBackground(getResources().getDrawable(R.drawable.left_green_shape));
                satelliteMap.setBackground(getResources().getDrawable(R.drawable.right_white_shape));
                if (mTileOverlay != null) {
                    mTileOverlay.remove();
                }
                break;

            case R.id.satelliteMap:
                // The flag must be true before initGoogleSatelliteMap, which adds the overlay only
                // when it is set.
                isShowSatellite = true;
                administrativeMap.setBackground(getResources().getDrawable(R.drawable.left_white_shape));
                satelliteMap.setBackground(getResources().getDrawable(R.drawable.right_green_shape));
                initGoogleSatelliteMap();
                break;

            case R.id.lookContent:
                Log.i(TAG, "===kkkk===>>" + content);
                changeIcon(content);
                // The summary layout is hidden while the popup shows; the popup's dismiss listener
                // makes it visible again.
                patrolDesLay.setVisibility(View.GONE);
                break;

            case R.id.lookRiverLay:
                lookRiver();

                break;

            default:
                break;
        }
    }

    /**
     * Shows the patrol content in a 350 px tall popup anchored to the bottom. The popup and its
     * text are built on the first call, so a later call reuses that text and ignores s. An already
     * showing popup is dismissed first, which also runs its dismiss listener.
     */
    private void changeIcon(String s) {

        if (popupWindow == null) {
            popupView = View.inflate(this, R.layout.patrolcontent, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 350);
            TextView textView = popupView.findViewById(R.id.content);

            SpannableStringBuilder ssb = new SpannableStringBuilder("缩进" + s);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.TRANSPARENT);

            //设置字体前景色
            ssb.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            textView.setText(ssb);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                    patrolDesLay.setVisibility(View.VISIBLE);
                }
            });

            // 必须设置这个才能，点击外部消失
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置可以获取焦点, 防止底部popup中的button等无法获取焦点
            popupWindow.setFocusable(true);
            // 设置点击外部popup消失 这种情况下 才可以点击弹出菜单外部也收到事件，
            popupWindow.setOutsideTouchable(true);


            // Slides the popup up from a full parent height below its place to its final position
            // over 200 ms, speeding up as it goes.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                    1.0f, Animation.RELATIVE_TO_PARENT, 0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);

        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            lighton();
        }
        // 设置好参数之后再show
        popupWindow.showAtLocation((View) findViewById(R.id.lookContent),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void lightoff() {
        // Dims the whole activity window to 30% opacity; lighton restores it to full opacity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
    }

    private void lighton() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * Fits the camera around every outline point collected by drawLine, with 50 px padding.
     */
    private void lookRiver() {
        //缩放视图
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < boundsList.size(); i++) {
            builder.include(boundsList.get(i));//包含其他的点
        }

        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result 1 and reports the event as unhandled by returning
        // false. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 绘制卫星图片
     */
    private void initGoogleSatelliteMap() {
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                URL url = null;
                try {
                    if (!isShowSatellite) {
                        return null;
                    }
                    String s = "http://mt" + new Random().nextInt(3) + ".google.cn/vt/lyrs=s@142&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d&s=Galil";

                    url = new URL(String.format(s, x, y, z));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return url;
            }

        };


        // Each satellite tap replaces the overlay, so mTileOverlay is the one the administrative
        // button removes.
        if (isShowSatellite) {
            if (mTileOverlay != null) {
                mTileOverlay.remove();
            }
            // Tiles are cached both on disk, in a fixed absolute directory, and in memory, with
            // the sizes given here.
            mTileOverlay = aMap.addTileOverlay(new TileOverlayOptions().
                    tileProvider(tileProvider)
                    .diskCacheEnabled(true)
                    .diskCacheDir("/storage/emulated/0/demo/cache")
                    .diskCacheSize(100000)
                    .memoryCacheEnabled(true)
                    .memCacheSize(100000));
        }
    }
}
