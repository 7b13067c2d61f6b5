/*
 * Runs one river patrol on an AMap map view: it draws the river outline and points of interest,
 * follows the device location, times and measures the walk, collects patrol records and hands the
 * whole session back to the calling activity. River segments are fetched and converted on a worker
 * thread, then drawn on the main thread through `handler` message 1; the speech start, record
 * markers, the one-second patrol tick and the first camera move arrive as messages 2 to 5.
 * Location callbacks keep currentLatitude and currentLon up to date, and the tick reads them to
 * extend pathList and distanceDouble. A patrol begins only after the start button passes three
 * checks, and ends with a required summary dialog whose confirm button returns the collected data
 * with RESULT_OK.
 */
package com.hzy.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysw.hzy.android.xin.R;
import com.hzy.Control;
import com.hzy.bdtts.control.InitConfig;
import com.hzy.bdtts.listener.UiMessageListener;
import com.hzy.bdtts.util.AutoCheck;
import com.hzy.bean.Coor;
import com.hzy.bean.CruiseRecord;
import com.hzy.bean.MediaImage;
import com.hzy.custom.CustomDialog;
import com.hzy.utils.CoordinateUtil;
import com.hzy.utils.ImageUtils;
import com.hzy.utils.ListUtils;
import com.hzy.utils.ShowToast;
import com.hzy.utils.TimeUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the activity, the location listener and the info-window adapter at once: location fixes
 * arrive in onLocationChanged, and the map builds info windows through getInfoWindow below.
 */
public class ScottMap extends Activity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter {
	private MapView mMapView = null;
	/**
	 * Views looked up in initView; timeLength and distance are refreshed by the message 4 tick,
	 * and recordAccount after each returned record.
	 */
	private TextView back,record,timeLength,distance,recordAccount,lockState,cruiseState,cruisePrompt;
	private AMap aMap;
	/**
	 * Seeded in initView from the camera's starting target, then replaced together with zoom on
	 * every finished camera move.
	 */
	private LatLng centerLatLng;
	private float zoom;
	private String TAG = "ScottMap";
	// 河流轨迹坐标
	private volatile JSONArray riverTrajectoryList = new JSONArray();
	// 河流轨迹原始坐标
	private JSONArray temporaryRiverTrajectoryList = new JSONArray();

	// 逻辑参数
	private Timer timer = new Timer();
	/**
	 * First point of the first converted river segment, written on the worker thread in initEvent;
	 * stays 0 if no segment could be read, and message 1 moves the camera here when there is no
	 * location fix yet.
	 */
	private double positionLon,positionLat;
	// 定位Marker
	private Marker positioningMarker = null;
	// 拍照的Marker
	private Marker imageMarker = null;
	// 拍摄的图片
	private ImageView showImage;
	/**
	 * 图片路径
	 */
	private String fileName;
	// 要改的前路径
	private String photoPath = "/hzy/patrol/";
	//新加控件
	private LinearLayout operationDesLay,showLay,lookRiverLay;
	//地图切换
	private LinearLayout administrativeMap,satelliteMap;

	private List<Marker> markerList = new ArrayList<Marker>();

	// 是否锁屏
	private boolean isLock = false;
	// 巡河时长（秒）
	private int times = 0;
	/**
	 * Tick period in milliseconds for the patrol timer; the first tick also waits this long, so
	 * times counts whole seconds since the start.
	 */
	private int TIME = 1000;
	// 当前河流Id
	private String  riverId;
	// 巡河记录
	private List<CruiseRecord> cruiseRecordList = new ArrayList<CruiseRecord>();
	// 当前河流名字
	private String  riverName;
	/**
	 * Wall-clock milliseconds at the moment the patrol started, passed back as beginTime; null
	 * until the start button succeeds.
	 */
	private Long startTime;
	private TextView riverNameTextView;
	/**
	 * Raw JSON array text from the intent extra "interests", parsed again each time
	 * addInterestMarker runs.
	 */
	private String interests;
	/**
	 * Accepted path points in walking order; a point is appended only when it lies more than 0.5 m
	 * from the previous one, and the list is returned as JSON under "path".
	 */
	private List<Coor> pathList = new ArrayList<Coor>();
	/**
	 * Lets onLocationChanged centre the camera on the first successful fix only.
	 */
	private boolean isFirst = true;
	/**
	 * Main-thread handler that every worker thread and the patrol timer post to; msg.what picks
	 * the job from 1 to 5, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted after the river segments have been converted on the worker thread. Drawing
			// and markers run here on the main thread. currentLon == 0 means no location fix yet,
			// so the camera falls back to the first point of the first segment.
			case 1:
				// The outlines may arrive after the screen is closed; a destroyed map is not drawn on.
				if (isDestroyed()) {
					break;
				}
				drawLine(riverTrajectoryList);
				addInterestMarker();
				if(currentLon == 0){
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(positionLat, positionLon)));
				}
				break;
			// Posted once per start. If the synthesizer is null the case returns before
			// cruiseRiver, so no start marker is placed and no timer runs; a non-zero speak code
			// is only logged and cruiseRiver still runs.
			case 2:
				if (null == mSpeechSynthesizer) {
					print("[ERROR], 初始化失败");
					return;
				}
				int result = mSpeechSynthesizer.speak("开始巡河，请沿当前河岸进行巡河");
				print("合成并播放 按钮已经点击");
				checkResult(result, "speak");
					cruiseRiver();
				break;
			case 3:
				// Carries the record built in onActivityResult, so its marker is added here on the
				// main thread.
				CruiseRecord cruiseRecord = (CruiseRecord)msg.obj;
				addMarker(cruiseRecord);
				break;
			case 4:
				// Runs once per second while the patrol timer lives. times grows on every tick
				// even when the position has not changed, so the shown duration is elapsed time,
				// not moving time.
				times++;
				// The first tick seeds the path with the current fix. Coor is built with longitude
				// first, while DPoint and LatLng take latitude first.
				if(pathList.size() == 0){
					pathList.add(new Coor(currentLon, currentLatitude, 0));
				}else{
					float stepDistance = CoordinateConverter.calculateLineDistance(new DPoint(pathList.get(pathList.size()-1).getLat(), pathList.get(pathList.size()-1).getLon()), new DPoint(currentLatitude, currentLon));
					// Steps of 0.5 m or less are dropped, so jitter at rest adds no distance.
					// Example: a 12 m step adds 0.012 to distanceDouble, which is in kilometres,
					// and draws one purple two-point segment from the last accepted point to the
					// current one.
					if(stepDistance > 0.5){
						distanceDouble = distanceDouble + stepDistance/1000;
						List<LatLng> latlngList = new ArrayList<LatLng>();
						latlngList.add(new LatLng(pathList.get(pathList.size()-1).getLat(), pathList.get(pathList.size()-1).getLon()));
						latlngList.add(new LatLng(currentLatitude, currentLon));
						aMap.addPolyline(new PolylineOptions()
								.addAll(latlngList).width(10f).color(getResources().getColor(R.color.purple)).zIndex(10f));
						pathList.add(new Coor(currentLon, currentLatitude, 0));
					}
					
				}
					// Both labels refresh on every tick; the distance keeps three decimals, so
					// 1.2346 km shows as "1.235km".
					timeLength.setText(TimeUtils.getTimes(times));
					distance.setText(new DecimalFormat("0.000").format(distanceDouble)+"km");
				break;
			case 5:
				// 中心点
				LatLng centerPosition = new LatLng(36.579407, 101.834344);
				// Posted once from initView: zoom 18, then the camera is centred on a fixed
				// coordinate; a later location fix or the river load can move it again.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerPosition));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 是否开始巡河
	 */
	private boolean isStart = false;
	/*
	 * 距离
	 */
	private double distanceDouble = 0;
	/**
	 * Media entries gathered from every AddRecord result; only appended to, and sent back as JSON
	 * with the patrol.
	 */
	private List<MediaImage> mediaImageList = new ArrayList<MediaImage>();

	/**
	 * 是否继续
	 */
	private boolean isContinue = true;
	/**
	 * 是否显示卫星图
	 */
	private boolean isShowSatellite = true;
	/**
	 * 新版本的TTs
	 */
	private SpeechSynthesizer mSpeechSynthesizer;
	// TtsMode.MIX; 离在线融合，在线优先； TtsMode.ONLINE 纯在线； 没有纯离线
	private TtsMode ttsMode = TtsMode.ONLINE;
	/**
	 * Receives speech status messages from UiMessageListener and writes any message object to the
	 * log; nothing on screen changes.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				print(msg.obj.toString());
			}
		}

	};

	/*
	 * 检查离线资源文件
	 */
	private boolean checkOfflineResources() {
		// Both files must be readable for mixed mode; the first unreadable one logs an error and
		// ends the check with false. With ttsMode set to ONLINE this method is not reached.
		String[] filenames = { "/sdcard/baiduTTS/bd_etts_text.dat",
				"/sdcard/baiduTTS/bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat" };
		for (String path : filenames) {

			File f = new File(path);
			if (!f.canRead()) {
				print("[ERROR] 文件不存在或者不可读取，请从assets目录复制同名文件到：" + path);
				print("[ERROR] 初始化失败！！！");
				return false;
			}
		}
		return true;
	}

	/*
	 * 检测结果
	 */
	private void checkResult(int result, String method) {
		// The speech engine reports success as 0; any other code is only logged and the caller
		// carries on.
		if (result != 0) {
			print("error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
		}
	}

	/**
	 * Needs mSpeechSynthesizer already created; called only in mixed mode, where a failed
	 * authorisation makes initTTs return before the offline model files are set.
	 */
	private boolean checkAuth() {
		AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);
		if (!authInfo.isSuccess()) {
			// 离线授权需要授权文件。请拷贝授权文件到输出目录
			print("【error】鉴权失败 errorMsg=" + authInfo.getTtsError().getDetailMessage());
			return false;
		} else {
			print("验证通过，离线正式授权文件存在。");
			return true;
		}
	}

	/*
	 * 初始化TTS合成引擎
	 */
	private void initTTs() {
		LoggerProxy.printable(true); // 日志打印在logcat中
		// With the field set to TtsMode.ONLINE, isMix is false, so the offline file check, the
		// authorisation and the model paths below are skipped.
		boolean isMix = ttsMode.equals(TtsMode.MIX);
		if (isMix) {
			if (!checkOfflineResources()) {
				return;
			}
			print("离线资源存在并且可读, 目录：/sdcard/baiduTTS");
		}

		// 使用UiMessageListener作为TTs监听器
		UiMessageListener listener = new UiMessageListener(mainHandler);
		// The engine is a shared instance; its context and listener are set before the credentials
		// and the initTts call below, so status callbacks reach mainHandler.
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		mSpeechSynthesizer.setContext(this);
		mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
		// 设置在线app_id, api_key, secret_key
		checkResult(mSpeechSynthesizer.setAppId("YOUR_APP_ID"), "setAppId");
		checkResult(mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY"), "setApiKey");

		if (isMix) {
			// 检查离线授权文件
			if (!checkAuth()) {
				return;
			}
			// 文本模型文件路径 (离线引擎使用)
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
					"/sdcard/baiduTTS/bd_etts_text.dat");
			// 声学模型文件路径 (离线引擎使用)
			mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
					"/sdcard/baiduTTS/bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat");
		}
		// 发音人（在线引擎）
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
		// 设置合成的音量，0-9 ，默认 5
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
		// 设置合成的语速，0-9 ，默认 5
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
		// 设置合成的语调，0-9 ，默认 5
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
				SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);
		// 播放合成音时使用的音频流类型
		mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);

		// params and initConfig are passed only to the AutoCheck diagnostic below; the engine
		// itself was configured by the setParam calls above.
		Map<String, String> params = new HashMap<String, String>();
		if (isMix) {
			params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, "/sdcard/baiduTTS/bd_etts_text.dat");
			params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
					"/sdcard/baiduTTS/bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat");
		}
		InitConfig initConfig = new InitConfig("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", ttsMode, params,
				listener);

		// AutoCheck runs its checks on another thread and posts what=100 with itself as obj; the
		// report is read under its lock and only logged.
		AutoCheck.getInstance(getApplicationContext()).check(initConfig, new Handler() {
			/*
			 * 开新线程检查, 成功或者失败, 结果在此处理, what=100
			 */
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					AutoCheck autoCheck = (AutoCheck) msg.obj;
					synchronized (autoCheck) {
						String message = autoCheck.obtainDebugMessage();
						print(message);
					}
				}
			}

		});
		// initTts runs last, after every parameter is set; its result code is only logged.
		checkResult(mSpeechSynthesizer.initTts(ttsMode), "initTts");
	}

	private void print(String msg) {
        Log.i(TAG, msg);

	}

	/*
	 * 初始化View
	 */
	private void initView(Bundle savedInstanceState) {
		// Map lifecycle forwarding starts here; onResume, onPause, onSaveInstanceState and
		// onDestroy below forward the rest to mMapView.
		mMapView = findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mMapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 禁用旋转手势
		UiSettings settings = aMap.getUiSettings();
		settings.setRotateGesturesEnabled(false);
		// Intent extras for this patrol; a value of interests that does not parse as a JSON array
		// adds no interest markers.
		riverId = getIntent().getStringExtra("riverId");
		riverName = getIntent().getStringExtra("riverName");
		interests = getIntent().getStringExtra("interests");
		back = findViewById(R.id.back);
		timeLength = findViewById(R.id.timeLength);
		distance = findViewById(R.id.distance);
		recordAccount = findViewById(R.id.recordAccount);
		lockState = findViewById(R.id.lockState);
		cruiseState = findViewById(R.id.cruiseState);
		record = findViewById(R.id.record);
		cruisePrompt = findViewById(R.id.cruisePrompt);
		riverNameTextView = findViewById(R.id.riverName);
		// Filled by addInterestMarker; the map-click listener below hides the info window of every
		// marker in it.
		markerWindowList = new ArrayList<Marker>();
		
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
	        @Override
	        public void onCameraChangeFinish(CameraPosition cameraPosition) {
	        	centerLatLng = cameraPosition.target;
	        	zoom = cameraPosition.zoom;
	        }

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}
	    });
		// 点击地图marker弹窗消失
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				if(markerWindowList.size()>0){
					for(int i = 0;i<markerWindowList.size();i++){
						markerWindowList.get(i).hideInfoWindow();
					}
				}
			}
		});
		
		 // Starting camera target, replaced on the first finished camera move.
		 centerLatLng = aMap.getCameraPosition().target;  
		
		// 状态相关
		cruiseState.setOnClickListener(this);
		// A long press is the way to end a patrol: it speaks the closing prompt and opens the
		// summary dialog, but does nothing while locked or before a start, and returns early if
		// the synthesizer is null.
		cruiseState.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				if(isLock){
					ShowToast.showToast(ScottMap.this, "锁屏中,请解锁", 500);
				}else{
					if(isStart){
						if (null == mSpeechSynthesizer) {
							print("[ERROR], 初始化失败");
							return true;
						}
						int result = mSpeechSynthesizer.speak("填写巡河总结，结束本次巡河");
						print("合成并播放 按钮已经点击");
						checkResult(result, "speak");
						finishPatrol();
					}else{
						ShowToast.showToast(ScottMap.this, "未开始巡河", 500);
					}
				}
				return true;
			}
		});
		administrativeMap = findViewById(R.id.administrativeMap);
		satelliteMap = findViewById(R.id.satelliteMap);
		// Message 5 goes through the handler, so the fixed starting camera move runs after this
		// setup has finished, not during it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		}).start();
		mapPosition = findViewById(R.id.map_position);
		operationDesLay = findViewById(R.id.operationDesLay);
		showLay = findViewById(R.id.showLay);
		showImage = findViewById(R.id.showImage);
		lookRiverLay = findViewById(R.id.lookRiverLay);
	}
	

	/**
	 * Must run after initView, because it uses aMap and the views that initView looks up.
	 */
	private void initEvent() {
		riverNameTextView.setText("当前河段："+riverName);
		back.setOnClickListener(this);
		lockState.setOnClickListener(this);
		cruiseState.setOnClickListener(this);
		record.setOnClickListener(this);
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Loaded and converted off the main thread into a new list, which replaces
				// riverTrajectoryList only when complete.
				JSONArray riverTrajectoryList = new JSONArray();
				// The raw segments come back as a JSON array of arrays of objects with lat and
				// lon; an empty result shows a toast and posts nothing, so no river is drawn and
				// the start button refuses to start.
				temporaryRiverTrajectoryList = Control.getInstance().getCoors();
				if (temporaryRiverTrajectoryList.length() == 0) {
					ShowToast.showToast(ScottMap.this, "河道面坐标加载失败", 1000);
				} else {
					// A segment that throws JSONException is left out, so riverTrajectoryList can
					// hold fewer segments than the raw array.
					for (int i = 0; i < temporaryRiverTrajectoryList.length(); i++) {
						try {
							JSONArray riverTrajectory = finishingCoors(temporaryRiverTrajectoryList.getJSONArray(i));
							riverTrajectoryList.put(riverTrajectory);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						// If every segment failed, getJSONArray(0) throws, the position stays 0,0
						// and message 1 is still posted.
						positionLon = riverTrajectoryList.getJSONArray(0).getJSONObject(0).getDouble("lon");
						positionLat = riverTrajectoryList.getJSONArray(0).getJSONObject(0).getDouble("lat");
						Log.i(TAG, "positionLon"+positionLon+"positionLat"+positionLat);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The finished list reaches the volatile field in one assignment, so the main
					// thread sees either the old empty array or the full list, never a half-built
					// one.
					ScottMap.this.riverTrajectoryList = riverTrajectoryList;
					// 通知主线程绘制河道
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}).start();
		// 自定义定位小蓝点
		View locationView = LayoutInflater.from(this).inflate(R.layout.marker_runningman, mMapView, false);
			// 设置自定义的定位Marker
			MyLocationStyle myLocationStyle =
					new MyLocationStyle();
			// 自定义View转Bitmap设置定位图标
			myLocationStyle.myLocationIcon(
					BitmapDescriptorFactory.fromView(locationView));
			// 定位间隔
			myLocationStyle.interval(2000);
			// 连续定位，定位点随设备方向旋转，地图不移到中心
			myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
			// A transparent stroke and fill hide the accuracy circle, leaving just the
			// marker_runningman icon; this location layer refreshes every 2000 ms, independently
			// of the location client started in initLocation.
			myLocationStyle.strokeColor(Color.argb(0,0,0,0));//0.设置定位圈颜色(最好透明)    
			myLocationStyle.radiusFillColor(Color.argb(0,0,0,0));//1.设置定位圈填充颜色
			aMap.setMyLocationStyle(myLocationStyle);
			//2.设置为true表示系统定位小圆点会一直显示在当前位置
			aMap.setMyLocationEnabled(true);
		
			// The map switch, recentre, description toggle and whole-river buttons all go through
			// onClick.
			administrativeMap.setOnClickListener(this);
			satelliteMap.setOnClickListener(this);
			mapPosition.setOnClickListener(this);
			showLay.setOnClickListener(this);
			lookRiverLay.setOnClickListener(this);
	}

	/*
	 * 实例化定位
	 */
	private void initLocation() {
		// 初始化定位
		mLocationClient = new AMapLocationClient(this);
		// 初始化定位参数
                mLocationOption = new AMapLocationClientOption();
		// 设置定位监听
		mLocationClient.setLocationListener(this);
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔
		mLocationOption.setInterval(2000);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 启动
		mLocationClient.startLocation();
		
	}
	/**
	 * 添加感兴趣点
	 */
	private void addInterestMarker(){
		try {
			// Each entry needs a "coor" object plus "name", "type" and "description" strings; the
			// first entry missing one of them throws and ends the loop, and markers already added
			// stay on the map.
			JSONArray interestsJSONArray = new JSONArray(interests);
			Log.i(TAG, "==interestsJSONArray=>>"+interestsJSONArray.length());
			for(int i = 0;i< interestsJSONArray.length();i++){
				if(interestsJSONArray.getJSONObject(i).getJSONObject("coor")!=null){
					JSONObject interest = interestsJSONArray.getJSONObject(i);
					JSONObject coor =  interest.getJSONObject("coor");
					String name = interest.getString("name");
					String type = interest.getString("type");
					String description = interest.getString("description");
					MarkerOptions markerOptions=new MarkerOptions();
					View layout = LayoutInflater.from(this).inflate(R.layout.interestview, null);
					ImageView interestImage = layout.findViewById(R.id.interestImage);
					// ImageUtils.getInterestImage maps the type string to the drawable resource
					// used as the marker icon.
					interestImage.setImageDrawable(getResources().getDrawable(ImageUtils.getInterestImage(type)));
					markerOptions.icon(BitmapDescriptorFactory.fromView(layout)) ;
					markerOptions.position(new LatLng(coor.getDouble("lat"),coor.getDouble("lon"))); 
					Marker marker = aMap.addMarker(markerOptions);
					// The String object marks this as an interest marker for markerClickListener,
					// and the whole entry JSON in the snippet is what getInfoWindow parses.
					marker.setObject(name+","+description);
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
	 * 画轨迹线
	 */
	private void drawLine(JSONArray jsonArray) {
		// Every point drawn is also added to boundsList, so lookRiver can fit the camera to all
		// segments; each segment becomes one blue polyline of width 10.
		for (int j = 0; j < jsonArray.length(); j++) {
			try {
				JSONArray secondJSONArray = jsonArray.getJSONArray(j);
				List<LatLng> latlngList = new ArrayList<LatLng>();
				for (int k = 0; k < secondJSONArray.length(); k++) {
					latlngList.add(new LatLng(secondJSONArray.getJSONObject(k).getDouble("lat"),
							secondJSONArray.getJSONObject(k).getDouble("lon")));
					boundsList.add(new LatLng(secondJSONArray.getJSONObject(k).getDouble("lat"),
							secondJSONArray.getJSONObject(k).getDouble("lon")));
				}
				aMap.addPolyline(new PolylineOptions().addAll(latlngList).width(10f).color(getResources().getColor(R.color.blue))
						.zIndex(10f));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}


	/*
	 * 加工坐标
	 */
	private JSONArray finishingCoors(JSONArray coorsJSONArray) {
		// Returns a new array of objects with lat, lon and ele in converted coordinates; ele is
		// always 0.
		JSONArray sampledJSONArray = new JSONArray();
		JSONArray convertedJSONArray = new JSONArray();
		// Segments longer than 3000 points keep every third point, starting at index 0. Example:
		// 3001 points keep indices 0, 3, ..., 3000, which is 1001 points; a segment of exactly
		// 3000 points is kept whole.
		if (coorsJSONArray.length() > 3000) {
			for (int i = 0; i < coorsJSONArray.length(); i = i + 3) {
				try {
					sampledJSONArray.put(coorsJSONArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			coorsJSONArray = sampledJSONArray;
		}
		for (int i = 0; i < coorsJSONArray.length(); i++) {

			try {
				JSONObject coors = new JSONObject();
				LatLng wgsLatLng = new LatLng(coorsJSONArray.getJSONObject(i).getDouble("lat"),
						coorsJSONArray.getJSONObject(i).getDouble("lon"));
				// Each point passes through CoordinateUtil.transformFromWGSToGCJ before it is
				// stored; a point that fails to parse is skipped.
				LatLng gcjLatLng = CoordinateUtil.transformFromWGSToGCJ(wgsLatLng);
				coors.put("lat", gcjLatLng.latitude);
				coors.put("lon", gcjLatLng.longitude);
				coors.put("ele", 0);
				convertedJSONArray.put(coors);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertedJSONArray;
	}
	/**
	 * 巡河
	 */
	private void cruiseRiver(){
		// Runs from message 2 using the fix that passed the start checks: places the
		// trajectory_begin marker at the current position, centres there at zoom 21 and schedules
		// the tick.
		MarkerOptions markerOptions=new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.trajectory_begin)));
		this.positioningMarker =aMap.addMarker(markerOptions.position(new LatLng(currentLatitude, currentLon)));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentLatitude, currentLon)));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(21));
		// The timer thread only posts message 4, so every state change happens in the handler on
		// the main thread. The timer is cancelled in uploadCruise and onDestroy, and a cancelled
		// Timer cannot be scheduled again.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 4;
				handler.sendMessage(message);
			}
		}, TIME, TIME);
	}
	
	@Override
	public void onClick(View v) {
		// An empty Intent used as the back button's result; the record case replaces it with its
		// own.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Leaving is allowed only when unlocked and no patrol is running; it returns result code 2
		// with no extras.
		case R.id.back:
			if(isLock){
				ShowToast.showToast(this, "锁屏中,请解锁", 500);
			}else{
				if (isStart) {
					ShowToast.showToast(this, "请结束本次巡河", 500);
				} else {
					setResult(2, intent);
					finish();
				}
			}
			
			break;
		// Lock mode only flips isLock and the button's look; the back, start, end and record
		// handlers check the flag.
		case R.id.lockState:
			if(isLock){
				isLock = false;
				lockState.setText("锁屏");
				lockState.setBackground(this.getResources().getDrawable(R.drawable.orange_share));
			}else{
				isLock = true;
				lockState.setText("解锁");
				lockState.setBackground(this.getResources().getDrawable(R.drawable.red_share));
			}
			break;
		case R.id.cruiseState:
			if(isLock){
				ShowToast.showToast(this, "锁屏中,请解锁", 500);
			}else{
				// The button label doubles as state: "开始" means not started. After a start the
				// label reads "结束", and a short tap then only speaks the long-press hint.
				if (cruiseState.getText().toString().trim().equals("开始")) {
					// Checks run in this order: river data loaded, location fix, then distance to
					// the river. Each failure shows a toast and leaves isStart false.
					if(riverTrajectoryList.length() == 0){
						ShowToast.showToast(this, "河段面坐标加载失败，无法巡河", 500);
						return;
					}
					if(currentLon == 0){
						ShowToast.showToast(this, "定位失败，请移至空旷地带或检查网络", 500);
						return;
					}
					if(!judgeDistance()){
						ShowToast.showToast(this, "距离河段太远，无法巡河", 500);
						return;
					}
					// isStart is set before message 2 is handled, so the record and back handlers
					// see a running patrol at once, while the timer starts a moment later in
					// cruiseRiver.
					isStart = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);

						}
					}).start();
					startTime = System.currentTimeMillis();
					Log.i(TAG, "====>>"+startTime);
					cruiseState.setText("结束");
					cruiseState.setBackground(this.getResources().getDrawable(R.drawable.red_share));
					cruisePrompt.setText("长按结束本次巡河");
					cruisePrompt.setTextColor(this.getResources().getColor(R.color.red));
				}else{
					mSpeechSynthesizer.speak("长按结束本次巡河");
				}
			}
			
			break;
		case R.id.record:
			if(isLock){
				ShowToast.showToast(this, "锁屏中,请解锁", 500);
			}else{
				if(isStart){
					if(currentLon == 0){
						ShowToast.showToast(this, "定位中...", 500);
						return;
					}
					// isContinue is cleared while AddRecord is open and set again when it returns
					// RESULT_OK.
					isContinue = false;
					intent = new Intent(this,AddRecord.class);
					intent.putExtra("lon", currentLon);
					intent.putExtra("lat", currentLatitude);
					intent.putExtra("ele", 0);
					intent.putExtra("address",currentAddress);
					// index is the number of records so far as a string, so the first record gets
					// "0"; request code 1 is matched in onActivityResult.
					intent.putExtra("index", cruiseRecordList != null?(cruiseRecordList.size() + ""):"0");
					startActivityForResult(intent, 1);
				}else{
					ShowToast.showToast(this, "未开始巡河", 500);
				}
			}
			
			break;

		// 切换地图
		case R.id.administrativeMap:
			// Removing the tile overlay shows the base map again; mTileOverlay keeps its
			// reference, and getTileUrl returns null while isShowSatellite is false.
			isShowSatellite = false;
			administrativeMap.setBackground(this.getResources().getDrawable(R.drawable.left_green_shape));
			satelliteMap.setBackground(this.getResources().getDrawable(R.drawable.right_white_shape));
			if (null != mTileOverlay) {
				mTileOverlay.remove();
			}
			break;
		case R.id.satelliteMap:
			isShowSatellite = true;
			administrativeMap.setBackground(this.getResources().getDrawable(R.drawable.left_white_shape));
			satelliteMap.setBackground(this.getResources().getDrawable(R.drawable.right_green_shape));
			// Each satellite tap builds a new tile provider and overlay.
			initGoogleSatelliteMap();
			break;
		// 定位
		case R.id.map_position:
			// Animates to the last fix; before any fix this is 0,0.
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentLatitude, currentLon)));
			break;
		// isShowDes starts true, so the first tap hides the description panel and shows the up
		// arrow.
		case R.id.showLay:
			if(isShowDes){
				isShowDes = false;
				operationDesLay.setVisibility(LinearLayout.GONE);
				showImage.setImageDrawable(this.getResources().getDrawable(R.drawable.up));
			}else{
				isShowDes = true;
				operationDesLay.setVisibility(LinearLayout.VISIBLE);
				showImage.setImageDrawable(this.getResources().getDrawable(R.drawable.down));
			}
			break;
		case R.id.lookRiverLay:
			lookRiver();
			break;	
		default:
			break;
		}
	}
	private List<LatLng> boundsList = new ArrayList<LatLng>();

	/**
	 * 查看当前河
	 */
	private void lookRiver() {
		// The bounds cover every point drawn by drawLine, with 50 px padding; boundsList is only
		// appended to.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(int i = 0;i < boundsList.size();i++){
			builder.include(boundsList.get(i));
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
		
	}

	/**
	 * 判断到每条河的距离（取起点、终点、中点）
	 * @return 最近距离不超过阈值时为true
	 */
	private boolean judgeDistance(){
		// Samples three points per segment (the first, the last and the middle at index length /
		// 2) rather than every point. Example: a 7-point segment checks indices 0, 6 and 3.
		LatLng myPosition = new LatLng(currentLatitude, currentLon);
		List<Float> distanceList = new ArrayList<Float>();
		for(int i = 0;i<riverTrajectoryList.length();i++){
			try {
				JSONArray coors = riverTrajectoryList.getJSONArray(i);
				int length = coors.length();
				int middle = length / 2;
				LatLng begin = new LatLng(coors.getJSONObject(0).getDouble("lat"), coors.getJSONObject(0).getDouble("lon"));
				LatLng end = new LatLng(coors.getJSONObject(length-1).getDouble("lat"), coors.getJSONObject(length-1).getDouble("lon"));
				LatLng center = new LatLng(coors.getJSONObject(middle).getDouble("lat"), coors.getJSONObject(middle).getDouble("lon"));
				float bd = Math.abs(AMapUtils.calculateLineDistance(begin, myPosition));
				float ed = Math.abs(AMapUtils.calculateLineDistance(end, myPosition));
				float cd = Math.abs(AMapUtils.calculateLineDistance(center, myPosition));
				distanceList.add(bd);
				distanceList.add(ed);
				distanceList.add(cd);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, distanceList.toString());
		// Distances are in metres, so the limit 5*1000*1000 is 5,000,000 m; the start is refused
		// only when the nearest sampled point is farther than that.
		if(ListUtils.getMin(distanceList)>5*1000*1000){
			return false;
		}else{
			return true;
		}
		
	}
	/**
	 * 结束巡河
	 */
	public void finishPatrol() {
		// The dialog cannot be cancelled by back or an outside touch; the cancel button closes it
		// and the patrol keeps running.
		final CustomDialog dialog = new CustomDialog(this, R.style.customDialog, R.layout.dialog);
		dialog.show();
		TextView cancel = dialog.findViewById(R.id.cancel);
		TextView confirm = dialog.findViewById(R.id.ok);
		dialog.setCancelable(false);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String contentStr = ((EditText) dialog.findViewById(R.id.contentEditText)).getText().toString().trim();
				// A summary that is empty after trimming keeps the dialog open and shows a toast.
				if (contentStr.equals("")) {
					ShowToast.showToast(ScottMap.this, "巡河总结为必填项", 500);
				} else {
					uploadCruise(contentStr);
					dialog.dismiss();
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 上传巡河
	 */
	private void uploadCruise(String contentStr){
		// Bundles the whole session as the activity result: records, path and media as JSON
		// strings, beginTime as a Long, duration in milliseconds as a string and length in
		// kilometres. Example: 90 ticks and 1.2 km give "90000" and 1.2.
		String encodePatrol = new Gson().toJson(cruiseRecordList);
		Intent intent = new Intent();
		intent.putExtra("riverSegmentId", "");
		intent.putExtra("cruiseRecords", encodePatrol);
		intent.putExtra("beginTime", startTime);
		intent.putExtra("content", contentStr);
		intent.putExtra("duration", (times * 1000) + "");
		intent.putExtra("length", distanceDouble);
		intent.putExtra("path", new Gson().toJson(pathList));
		intent.putExtra("mediaImageList", new Gson().toJson(mediaImageList));
		// The plain back button returns code 2 instead.
		setResult(RESULT_OK, intent);
		// finish only schedules the close, so cancelling the timer afterwards still stops further
		// ticks; purge drops the cancelled task from the queue.
		finish();
		timer.cancel();
		timer.purge();
	}
	
	
	private void finishPatrolCallbackJS(){
		final CustomDialog dialog = new CustomDialog(this, R.style.customDialog, R.layout.dialog);
		dialog.show();
		TextView cancel = dialog.findViewById(R.id.cancel);
		TextView confirm = dialog.findViewById(R.id.ok);
		dialog.setCancelable(false);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		EditText contentEditText = dialog.findViewById(R.id.contentEditText);
		contentEditText.setText("巡河演示");
		final String contentStr = contentEditText.getText().toString().trim();
		if (contentStr.equals("")) {
			ShowToast.showToast(ScottMap.this, "巡河总结为必填项", 500);
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String encodePatrol = new Gson().toJson(cruiseRecordList);
					Intent intent = new Intent();
					intent.putExtra("riverSegmentId", "");
					intent.putExtra("cruiseRecords", encodePatrol);
					intent.putExtra("beginTime", startTime);
					intent.putExtra("content", contentStr);
					intent.putExtra("duration", (times * 1000) + "");
					intent.putExtra("length", distanceDouble);
					intent.putExtra("path", new Gson().toJson(pathList));
					mSpeechSynthesizer.speak("巡河记录上传成功");
					setResult(RESULT_OK, intent);
					finish();
					timer.cancel();
					timer.purge();
					if(mediaImageList.size()>0){
						Intent fileListIntent = new Intent(ScottMap.this,FileListActivity.class);
						fileListIntent.putExtra("mediaImage", new Gson().toJson(mediaImageList));
						fileListIntent.putExtra("startTime", startTime);
						fileListIntent.putExtra("uploadMark", "cruise");
						startActivity(fileListIntent);
					}
					dialog.dismiss();
				}
			}).start();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, such as a cancel from AddRecord, adds no record.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.i(TAG, "回来了");
			// isContinue returns to true once a record has been saved.
			isContinue = true;
			 String typeMessage = intent.getStringExtra("typeMessage");
			 String description = intent.getStringExtra("description");
			 String content = intent.getStringExtra("content");
			 double lon = intent.getDoubleExtra("lon", 0);
			 double lat = intent.getDoubleExtra("lat", 0);
			 double ele = intent.getDoubleExtra("ele", 0);
			 String address = intent.getStringExtra("address");
			int concernId = intent.getIntExtra("concernId", 0);
			 String instanceId = intent.getStringExtra("instanceId");
			Gson gson = new Gson();
			Type listType = new TypeToken<List<MediaImage>>() {
			}.getType();
			// 河道巡查表信息
			String mediaImage = intent.getStringExtra("mediaImage");
			// mediaImage is a JSON list parsed with a TypeToken, so Gson builds MediaImage objects
			// rather than generic maps.
			List<MediaImage> mediaImageList1 = gson.fromJson(mediaImage, listType);
			mediaImageList.addAll(mediaImageList1);
			// The record takes its position and address from the extras AddRecord sends back.
			final CruiseRecord cruiseRecord = new CruiseRecord(typeMessage,description,content,lon,lat,ele,address,concernId,instanceId);
			cruiseRecordList.add(cruiseRecord);
			recordAccount.setText(cruiseRecordList.size() + "条");
			// Message 3 adds the map marker on the main thread; the count label is already updated
			// here.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = cruiseRecord;
					handler.sendMessage(msg);
				}
			}).start();
			
		}
	}
	
	/**
	 * Moves the camera to the record and places an ico marker; markerClickListener reads back the
	 * CruiseRecord object and the instanceId snippet.
	 */
	private void addMarker(CruiseRecord cruiseRecord){
		MarkerOptions markerOptions=new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ico)));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(cruiseRecord.getLat(), cruiseRecord.getLon())));
		markerOptions.position(new LatLng(cruiseRecord.getLat(), cruiseRecord.getLon())); 
		Marker marker = aMap.addMarker(markerOptions);
		marker.setObject(cruiseRecord);
		marker.setSnippet(cruiseRecord.getInstanceId());
		
	}
	/**
	 * 控制marker显示和隐藏
	 */
	private void setMarkerShow(boolean isShow) {
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).setVisible(isShow);
		}
	}
	/**
	 * Registered in initEvent. Returning true marks every marker click as handled, so only
	 * interest markers open an info window, through the explicit showInfoWindow call.
	 */
	AMap.OnMarkerClickListener markerClickListener =new AMap.OnMarkerClickListener() {
		 @Override
		 public boolean onMarkerClick(Marker marker) {
			 // Interest markers carry a String object ("name,description") and show the info
			 // window. Record markers carry a CruiseRecord; a tap on any other marker is just consumed.
			 if(marker.getObject() instanceof String){
				 Log.i(TAG, "======>>"+marker.getObject());
				 marker.showInfoWindow();
	   	      }else if(marker.getObject() instanceof CruiseRecord){
	   	    	CruiseRecord cruiseRecord = (CruiseRecord)marker.getObject();
	   	   	     // For record markers the snippet holds the instanceId set in addMarker. It is
	   	   	     // passed on as "index".
	   	   	     String index = marker.getSnippet();
				 // Opens PatrolRecordDetails with this record's fields and all media gathered so
				 // far, not only this record's.
				 Intent intent = new Intent(ScottMap.this,PatrolRecordDetails.class);
				 intent.putExtra("typeMessage", cruiseRecord.getTypeMessage());
				 intent.putExtra("description", cruiseRecord.getDescription());
				 intent.putExtra("content", cruiseRecord.getContent());
				 intent.putExtra("lon", cruiseRecord.getLon());
				 intent.putExtra("lat", cruiseRecord.getLat());
				 intent.putExtra("ele", cruiseRecord.getEle());
				 intent.putExtra("address", cruiseRecord.getAddress());
				 intent.putExtra("concernId", cruiseRecord.getConcernId());
				 Gson gson = new Gson();
		   	     String json = gson.toJson(mediaImageList);
			     intent.putExtra("mediaImage",json);
			     intent.putExtra("index", index);
				 startActivity(intent);
	   	      }
		  return true;
		 }
	};

	/**
	 * Forwards destruction to the map, stops and destroys the location client, stops the tick and
	 * releases the speech engine, so a screen closed mid-patrol leaves no timer running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
		timer.cancel();
		if (null != mSpeechSynthesizer) {
			mSpeechSynthesizer.release();
		}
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
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * Order matters: initView sets aMap and the views that initEvent uses, initTTs creates
	 * mSpeechSynthesizer before the spoken prompt at the end, and location starts after the map is
	 * ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置保持屏幕长亮
		setContentView(R.layout.scottmap);
		// 初始化所有View和Event
		initView(savedInstanceState);
		initEvent();
		initTTs();
		// 初始化定位
		initLocation();
		mSpeechSynthesizer.speak("点击开始按钮，开始巡河");
	}

	/**
	 * 监听返回按钮事件，锁屏或巡河中给出提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the superclass handler is skipped and false is returned; the key only
		// shows a toast when locked or patrolling. Leaving goes through the on-screen back button
		// or a finished patrol.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isLock){
				ShowToast.showToast(this, "锁屏中,请解锁", 500);
			}else{
				if (isStart) {
					ShowToast.showToast(this, "请结束巡河", 500);
				} 
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定位
	 */
	// 声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient;
	// 声明AMapLocationClientOption对象
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Latest successful fix; currentLon == 0 is used throughout as "no fix yet", and the start,
	 * record and tick paths read these values.
	 */
	private double currentLatitude=0,currentLon=0;
	/**
	 * Address of the latest fix, handed to AddRecord.
	 */
	private String currentAddress = "";
	
	/**
	 * Called by the location client at the 2000 ms interval set in initLocation; a fix with an
	 * error code is only logged and the previous coordinates stay.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0){
				//定位成功回调信息，设置相关消息
				amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
				currentLatitude = amapLocation.getLatitude();//获取纬度
				currentLon = amapLocation.getLongitude();//获取经度
				currentAddress = amapLocation.getAddress();
				// Centres the camera on the first good fix only, so later fixes do not pull the
				// map away from where the user has panned.
				if(isFirst){
					isFirst = false;
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentLatitude, currentLon)));
				}
				Log.i(TAG, "=====>>"+currentLatitude+"=====>>"+currentLon+"=====>>"+currentAddress);
			}else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				Log.e(TAG, "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}
	
	/**
	 * Whether operationDesLay is visible; toggled by showLay.
	 */
	private boolean isShowDes = true;
	private ImageView mapPosition;
	/**
	 * Current satellite tile overlay, replaced on each satellite tap and removed on an
	 * administrative-map tap.
	 */
	private TileOverlay mTileOverlay;
	private List<Marker> markerWindowList;
	/**
	 * 加载google卫星图
	 */
	private void initGoogleSatelliteMap() {
		// Tiles are 256 px squares; i, j and z are the tile x, y and zoom, formatted into the URL
		// in that order. A null URL means no tile for that request.
		UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
			@Override
			public URL getTileUrl(int i, int j, int z) {
				if (isShowSatellite) {

					URL url = null;
					String sUrl = "http://mt1.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d&s=Galile";
					try {
						url = new URL(String.format(sUrl, i, j, z));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					return url;
				} else {
					return null;
				}
			}
		};
		if (isShowSatellite) {
			// The overlay of an earlier satellite tap is replaced, not stacked.
			if (null != mTileOverlay) {
				mTileOverlay.remove();
			}
			// Disk and memory caches are enabled for these tiles, with the disk cache at a fixed
			// external storage path.
			mTileOverlay = aMap.addTileOverlay(new TileOverlayOptions()
					.tileProvider(urlTileProvider).diskCacheEnabled(true)
					.diskCacheDir("/storage/emulated/0/demo/cache")
					.diskCacheSize(100000).memoryCacheEnabled(true)
					.memCacheSize(100000));
		}
	}

	/**
	 * Returning null here leaves the whole window to getInfoWindow below.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		
		return null;
	}

	/**
	 * Parses the marker snippet as an interest entry; only interest markers call showInfoWindow,
	 * so the snippet is the full entry stored in addInterestMarker. A parse error leaves fields
	 * blank but still returns the view.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = this.getLayoutInflater().inflate(R.layout.infowindow, null);
		TextView interestType = infoWindow.findViewById(R.id.interestType);
		TextView interestName = infoWindow.findViewById(R.id.interestName);
		TextView interestDescription = infoWindow.findViewById(R.id.interestDescription);
		TextView interestLon = infoWindow.findViewById(R.id.interestLon);
		TextView interestLat = infoWindow.findViewById(R.id.interestLat);
		ImageView interestImage = infoWindow.findViewById(R.id.interestIamge);
		
		String interest = marker.getSnippet();
		try {
			JSONObject interJsonObject = new JSONObject(interest);
			interestName.setText(interJsonObject.getString("name"));
			interestType.setText(interJsonObject.getString("type"));
			interestImage.setImageDrawable(this.getResources().getDrawable(ImageUtils.getInterestImage(interJsonObject.getString("type"))));
			// The two-character prefix matches the span from 0 to 2 made transparent, so the
			// description starts with a blank two-character indent; changing the prefix length
			// means changing the span end too.
			SpannableStringBuilder builder = new SpannableStringBuilder("缩进"+interJsonObject.getString("description"));
			// 前两个字透明显示，作为首行缩进
			ForegroundColorSpan hiddenSpan = new ForegroundColorSpan(Color.TRANSPARENT);
			builder.setSpan(hiddenSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			interestDescription.setText(builder);
			JSONObject coor = interJsonObject.getJSONObject("coor");
			interestLon.setText(String.valueOf(coor.getDouble("lon")));
			interestLat.setText(String.valueOf(coor.getDouble("lat")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return infoWindow;
	}
	
	private void storeCruise(){
	}
}
