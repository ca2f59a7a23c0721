/*
 * Runs the main screen of a car-sharing client: four pages in a MultiViewGroup (parking lot map
 * and list, orders, account, settings) switched by tab buttons or by the group's page callback.
 * Network work runs on background threads. Each request goes through requestInternetData, which
 * starts a PowerRunnable subclass that calls WsClient and posts a Message to mHandler, plus a
 * ConnectInternetTimeout watchdog that posts a timeout if the worker has not finished within 10
 * seconds. Worker and watchdog coordinate through tempTime. The order list is shared between the
 * order and cancel runnables and the handler. The chosen city and zone live in usedcity and
 * usedZone, loaded from the "_cache" preferences and changed by the spinners. A one-shot location
 * fix fills locData, which showParkList uses to compute distances and sort parking lots.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenreren.ars.sharedcar.adapter.OrderListAdapter;
import com.fenreren.ars.sharedcar.adapter.ParkListAdapter;
import com.fenreren.ars.sharedcar.entity.DrivingRange;
import com.fenreren.ars.sharedcar.entity.Opencity;
import com.fenreren.ars.sharedcar.entity.OrderInfoVo;
import com.fenreren.ars.sharedcar.entity.Park;
import com.fenreren.ars.sharedcar.util.BMapUtil;
import com.fenreren.ars.sharedcar.util.ComparatorPark;
import com.fenreren.ars.sharedcar.util.FindCarUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class ContentActivity extends Activity implements MultiViewGroup.OnScreenChangedListener, View.OnClickListener{

	private static final String TAG = "ContentActivity";
	private MultiViewGroup multiViewGroup;
	/**
	 * Index into list of the order to cancel; case 6 of mHandler sets it before
	 * CancleOrderRunnable reads it on the worker thread.
	 */
	private int currentPositon = 0;
	/**
	 * Filled from the display metrics in onCreate and used to size each page's root layout to
	 * exactly one screen.
	 */
	public static int screenWidth;
	public static int scrrenHeight;
	private Button btnBook;// 地图
	private Button park_list_search;
	private Button btnOrder;// 订单列表
	private Button btnAcc;// 充值
	private Button btnSetting;// 设置
	private Button btnExternal2Back;//返回按钮

	private LinearLayout listLayout;// 停车场预定地图list
	private LinearLayout mapLayout;// 停车场预定地图list

	private FrameLayout swap_map_list;// 切换地图列表

	private TextView swap_text;// 切换地图列表
	private TextView main_title;


	private ProgressDialog progressDialog;
	private ArrayAdapter cityAdapter;
	private ArrayAdapter zoneAdapter;
	/**
	 * Map markers rebuilt by addItemOn on each call from the park entries passed in.
	 */
	private List<OverlayItem> mGeoList;
	/**
	 * Result keys for the worker bundles; mHandler and the runnables spell the same strings as
	 * literals, so a renamed value here changes nothing there.
	 */
	private static final String BUNDLE_SUCCESS = "success";
	private static final String BUNDLE_ERROR = "error";
	private static final String BUNDLE_EMPTY = "empty";
	private static final String BUNDLE_FAIL = "fail",
			BUNDLE_SUCCESS_D = "success_d", BUNDLE_ERROR_D = "error_d",
			BUNDLE_EMPTY_D = "empty_d", BUNDLE_FAIL_D = "fail_d",
			BUNDLE_SUCCESS_C = "success_c", BUNDLE_ERROR_C = "error_c",
			BUNDLE_EMPTY_C = "empty_c", BUNDLE_FAIL_C = "fail_c";

	private ListView lstOrder;

	// Spinner相关
	private Spinner zoneSpinner;
	private Spinner citySpinner;

	private TextView tvAccHead, tvOrderHead, tvSettingsHead;
	private TextView tvVersion;

	
	private OverlayParkinglots mOverlay;
	private View popupInfo;
	private TextView popupText;
	private LinearLayout llCurrentOrder;
	private Button tcdlBtn;
	private RelativeLayout rlAbout, rlXssl, rlHyxy, rlVersion, rlLxkf;
	ImageButton qhcspBtn;
	RelativeLayout qhcspRl;
	private ListView park_list_view;
	/**
	 * Parks from the reply's "content" array, shown in the list view and sorted by distance in
	 * showParkList.
	 */
	private ArrayList<Park> listPark;
	/**
	 * Parks from the reply's "mapcontent" array, turned into map markers by addItemOn.
	 */
	private ArrayList<Park> listParkMap;
	private OrderListAdapter ola;
	/**
	 * Order rows, replaced on the worker thread by GetOrderListRunnable, read by the handler to
	 * build the adapter and by CancleOrderRunnable to pick the order to cancel.
	 */
	private ArrayList<OrderInfoVo> list;
	/**
	 * Zone name sent with the park query; "" when nothing is stored, and updated by the zone
	 * spinner.
	 */
	private String usedZone;
	/**
	 * City name sent with the park query; set by the city spinner, by reverse geocoding of the
	 * first location fix, or by the park runnable's fallback city.
	 */
	private String usedcity;
	private Button btnReturn1;
	private Button butReturn2;
	private Button butReturn3;
	private Button butReturn4;
	/**
	 * City and range lists from the last park reply; the spinner listener filters listRanges by
	 * city to build the zone choices.
	 */
	private ArrayList<Opencity> listOpencities;
	private ArrayList<DrivingRange> listRanges;
	

	private String userId;


	private WsClient wsClient;
	/**
	 * Main-thread dispatcher keyed on msg.what: 0 is the watchdog timeout, 1 a connection check, 3
	 * order list or cancel results, 21 parking lot data, 6 a cancel request and 7 an order detail
	 * request. Codes 6 and 7 come from the bundle the OrderListAdapter sends, since that adapter
	 * receives this handler.
	 */
	private Handler mHandler=new Handler(){  
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what=="+msg.what);
			switch(msg.what){
			// Posted by ConnectInternetTimeout when a request is still unfinished after 10
			// seconds.
			case 0:
				if(progressDialog!=null){
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog=null;
				}
				Toast.makeText(ContentActivity.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case 1:
				LogUtil.e(TAG, "connnet check------");
				// Both outcomes close the progress dialog; setMessage only changes its text just
				// before it disappears.
				boolean isConnect=msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG, "state=="+isConnect);
				if(isConnect){
					if(progressDialog!=null){
						progressDialog.setMessage("连接成功！");
						progressDialog.dismiss();
						progressDialog=null;
					}
				}else{
					if(progressDialog!=null){
						progressDialog.setMessage("连接失败！");
						progressDialog.dismiss();
						progressDialog=null;
					}
				}

				break;  
			// Shared by GetOrderListRunnable and CancleOrderRunnable, so the keys present in the
			// bundle tell the two apart. For example, a bundle with both "empty_c" and "empty"
			// shows the no-orders toast and still binds an adapter over the empty list.
			case 3:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(msg.getData().containsKey("empty_c")&&msg.getData().containsKey("empty")){
					Toast.makeText(ContentActivity.this, "没有订单信息", Toast.LENGTH_SHORT).show();
				}
				if(msg.getData().containsKey("success_c")||msg.getData().containsKey("success")||(msg.getData().containsKey("empty_c")&&msg.getData().containsKey("empty"))){
					ola = new OrderListAdapter(ContentActivity.this, list, mHandler);
					lstOrder.setAdapter(ola);
				}else if(msg.getData().containsKey("error_c")||msg.getData().containsKey("error")){
					Toast.makeText(ContentActivity.this, "获取信息失败！", Toast.LENGTH_SHORT).show();
					ola = new OrderListAdapter(ContentActivity.this, list, mHandler);
					lstOrder.setAdapter(ola);
				}
				
				// A successful cancel opens a new progress dialog and reloads the order list,
				// which arrives later as another what 3 message.
				if (msg.getData().containsKey("success_d")) {
					Toast.makeText(ContentActivity.this, "订单取消成功！",
							Toast.LENGTH_SHORT).show();
					progressDialog = ProgressDialog.show(ContentActivity.this,
							"提示信息", "正在从服务器拉取信息。。。");

					requestInternetData(GetOrderListRunnable.class);
				} else if (msg.getData().containsKey("error_d")) {
					Toast.makeText(ContentActivity.this, "获取信息失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Parking lot reply. opencities and ranges are read before status is checked, so the
			// spinners are rebuilt even when no lots are found. A reply missing any of these keys,
			// or with a wrong type, throws JSONException and shows the error toast instead.
			case 21: 
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				String resultjson = msg.getData().getString("result");
				if (resultjson != null) {
					if (!"".equals(resultjson)) {
						JSONTokener jsonTokener;
						try {
							jsonTokener = new JSONTokener(resultjson);
							//获取json
							JSONObject resultJson=(JSONObject)jsonTokener.nextValue();
							String status=(String) resultJson.get("status");
							initCityRange((JSONArray)resultJson.get("opencities"),(JSONArray)resultJson.get("ranges"));
							// Status "1" fills the list and map, "0" empties both; any other
							// status leaves the previous parks on screen.
							if ("1".equals(status)) {
								initParkList((JSONArray) resultJson.get("content"),(JSONArray)resultJson.get("mapcontent"));
							} else if ("0".equals(status)) {
								clearParkShow();
								Toast.makeText(ContentActivity.this,getText(R.string.t_no_parkinglot),Toast.LENGTH_SHORT).show();
							}
							// Restores the stored zone and city in the rebuilt spinners; a value
							// with no matching item leaves that spinner's selection unchanged.
							setSpinnerItemSelectedByValue(zoneSpinner, usedZone);
							setSpinnerItemSelectedByValue(citySpinner, usedcity);
						} catch (JSONException e) {
							LogUtil.e(TAG, "JSONException ------"+e.toString());
							Toast.makeText(ContentActivity.this,getText(R.string.t_got_anerror),Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				break;
			case 6:
				// Must be stored before the worker starts, because CancleOrderRunnable reads
				// currentPositon when it runs.
				currentPositon = msg.getData().getInt("position");
				progressDialog = ProgressDialog.show(ContentActivity.this, "提示信息", "正在取消订单。。。");
				requestInternetData(CancleOrderRunnable.class);
				break;

			case 7:
				int orderId = msg.getData().getInt("orderId");
				// The order id travels as a String extra even though the message carries it as an
				// int.
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar", 
						"com.fenreren.ars.sharedcar.OrderDetailActivity").putExtra("order_id", String.valueOf(orderId)));
				break;
			};
			// Drops any further queued messages with the same what, so duplicates posted before
			// this one was handled are not processed again.
			removeMessages(msg.what);
		}
	};
	/**
	 * Shared between worker and watchdog. requestInternetData sets it to 10000, and PowerRunnable
	 * overwrites it with the elapsed time when the call returns. A value at or above 10000
	 * therefore means "not finished in time".
	 */
	private volatile long tempTime;
	/**
	 * Watchdog of the latest request; interrupting it makes its run return without posting.
	 */
	private Thread timeoutThread;

	
	/**
	 * Values passed as the "show_html" extra to AgreementActivity to pick the page it shows.
	 */
	public static final int HTML_ABOUT			= 0;
	public static final int HTML_XSSL 			= 1;
	public static final int HTML_HYXY 			= 3;
	public static final int HTML_QHCSP 			= 4;
	
	
	private WebView wvAbout;
	public boolean flagAbout = false;
	ImageButton hyzlBtn;
	RelativeLayout hyzlRl;
	ImageButton dqjfBtn;
	RelativeLayout dqjfRl;
	RelativeLayout zhyeRl;
	ImageButton zhyeBtn;
	TextView score;
	TextView balance;
	ImageButton zdxlBtn;
	RelativeLayout zdxlRl;
	ImageButton fpBtn;
	RelativeLayout fpRl;

	BMapManager mBMapMan = null;

	MapView mMapView = null;

	private String zone = "";
	//图片点击事件弹出框
	private PopupOverlay pop = null;
	/**
	 * Marker last tapped on the map; the popup click listener reads its snippet to open that
	 * parking lot.
	 */
	private OverlayItem mCurItem = null;
	private Button button = null;

	/**
	 * True when no city is stored, so the first location fix reverse-geocodes the city into
	 * usedcity.
	 */
	private boolean locateFlag;


	/**
	 * The map manager is initialised before setContentView, so the MapView in the layout is
	 * inflated after it. setupViews must run before the MapView is used for its controller. The
	 * first parking lot request goes out at the end, after all views are bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		
		// The listener is registered here, before start() further down, so the first location fix
		// is delivered to it.
		mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener( myListener );
		
		wsClient = WsClient.getInstance().initWsClient(this);

		setContentView(R.layout.activity_content);
		
		
		// All persisted user state lives in the "_cache" preferences; empty defaults mean "not
		// logged in" for userId and "no choice yet" for the city and zone.
		userId = getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "");
		usedcity=getSharedPreferences("_cache", MODE_PRIVATE).getString("topCity", "");
		usedZone=getSharedPreferences("_cache", MODE_PRIVATE).getString("usedZone", "");
		
		if(usedcity == null || "".equals(usedcity) ){
			locateFlag = true;
		}
		
		setupViews();
		// Touch paging stays off while the map page shows; only the list view and the tab buttons
		// change pages.
		multiViewGroup.allowTouch(false);

		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		ContentActivity.screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
		ContentActivity.scrrenHeight = metric.heightPixels;  // 屏幕高度（像素）

		LinearLayout external2 = (LinearLayout) findViewById(R.external_2_id.root_layout);
		external2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scrrenHeight));
		LinearLayout external1 = (LinearLayout) findViewById(R.external_1_id.root_layout);
		external1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scrrenHeight));

        // The centre point uses integer coordinates scaled by 1E6, the same scale the file applies
        // when it builds a GeoPoint from degrees.
        MapController mMapController=mMapView.getController();
        
		// 地图初始化 
        GeoPoint point = new GeoPoint(37520000, 121390000);
        // 设置地图中心点
        mMapController.setCenter(point);
        // 设置地图 zoom 级别
        mMapController.setZoom(11);
        
        // Asks for bd09ll coordinates with an address every 1000 ms. MyLocationListener stops the
        // client after the first fix, so only one fix is used.
        LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		if(mLocationClient != null){
			mLocationClient.start();
		} else {
			Log.i("LocSDK3", "locClient is null or not started");
		}
		
		//账号管理初始化
		LinearLayout external3 = (LinearLayout) findViewById(R.external_3_id.root_layout);
		external3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scrrenHeight));
		LinearLayout external4 = (LinearLayout) findViewById(R.external_4_id.root_layout);
		external4.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scrrenHeight));
		
		hyzlRl = (RelativeLayout) external3.findViewById(R.external_3_id.hyzlRl);		
		hyzlBtn = (ImageButton) external3.findViewById(R.external_3_id.hyzlBtn);
		
		dqjfRl = (RelativeLayout) external3.findViewById(R.external_3_id.dqjfRl);		
		dqjfBtn = (ImageButton) external3.findViewById(R.external_3_id.dqjfBtn);
		score = (TextView) external3.findViewById(R.external_3_id.scoreTv);
		
		zhyeRl = (RelativeLayout) external3.findViewById(R.external_3_id.zhyeRl);
		zhyeBtn = (ImageButton) external3.findViewById(R.external_3_id.zhyeBtn);
		balance = (TextView) external3.findViewById(R.external_3_id.balance);
		
		zdxlRl = (RelativeLayout) external3.findViewById(R.external_3_id.zdxlRl);
		zdxlBtn = (ImageButton) external3.findViewById(R.external_3_id.zdxlBtn);

		fpRl = (RelativeLayout) external3.findViewById(R.external_3_id.fpRl);		
		fpBtn = (ImageButton) external3.findViewById(R.external_3_id.fpBtn);
		
		butReturn3 = (Button)external3.findViewById(R.external_3_id.btn_return);
		butReturn3.setOnClickListener(this);

		//我的返回按钮
				butReturn4 = (Button)external4.findViewById(R.external_4_id.btn_return);
				butReturn4.setOnClickListener(this);
		
		
		//增加响应事件
		btnReturn1 = (Button)findViewById(R.external_1_id.btn_return);
		btnReturn1.setOnClickListener(this);
		butReturn2 = (Button)findViewById(R.external_2_id.btn_return);
		butReturn2.setOnClickListener(this);
		
		hyzlRl.setOnClickListener(this);
		hyzlBtn.setOnClickListener(this);
		
		dqjfRl.setOnClickListener(this);
		dqjfBtn.setOnClickListener(this);

		
		zhyeRl.setOnClickListener(this);
		zhyeBtn.setOnClickListener(this);
		
		zdxlRl.setOnClickListener(this);
		zdxlBtn.setOnClickListener(this);

		fpRl.setOnClickListener(this);
		fpBtn.setOnClickListener(this);
		external3.findViewById(R.external_3_id.xykRl).setOnClickListener(this);
		external3.findViewById(R.external_3_id.xykBtn).setOnClickListener(this);
		
		// The about page is loaded from the app's assets with JavaScript enabled.
		wvAbout = (WebView)findViewById(R.id.wvAbout);
		WebSettings settings = wvAbout.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		wvAbout.setWebViewClient(new WebViewClient());
		wvAbout.loadUrl("file:///android_asset/html/about.html");
		// First parking lot load; the progress dialog it opens is closed by the handler's case 21,
		// 0 or 1.
		GetParkinglotsData();
	}

	/**
	 * Binds the tab buttons, the page-one map and spinners, the popup view and the order and
	 * settings widgets. The spinners share one listener class and are told apart by the tag each
	 * one carries.
	 */
	private void setupViews() {
		multiViewGroup = (MultiViewGroup) findViewById(R.id.mymultiViewGroup);
		multiViewGroup.setOnScreenChangedListener(this);
		//Tab栏
		btnBook = (Button) findViewById(R.id.btn_book);
		btnBook.setOnClickListener(this);
		
		//停车场搜索
		park_list_search = (Button)findViewById(R.id.park_list_search);
		park_list_search.setOnClickListener(this);
		
		btnOrder = (Button) findViewById(R.id.btn_order);
		btnOrder.setOnClickListener(this);
		btnAcc = (Button) findViewById(R.id.btn_acc);
		btnAcc.setOnClickListener(this);
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(this);
		btnBook.setTextColor(Color.RED);
		//订单页面的返回按钮
		btnExternal2Back = (Button)findViewById(R.external_2_id.btn_return);
		btnExternal2Back.setOnClickListener(this);

		//这里加入百度地图实例 
		mMapView = (MapView)findViewById(R.external_1_id.bmapsView);  
		//Spinner相关
		zoneSpinner = (Spinner) findViewById(R.external_1_id.zone_spinner);
		zoneSpinner.setTag("Zone");
		citySpinner = (Spinner) findViewById(R.external_1_id.city_spinner);
		citySpinner.setTag("City");
		// Both adapters start empty. initCityRange replaces the city adapter with the server's
		// cities, and the spinner listener replaces the zone adapter after each city pick.
		cityAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		zoneAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		zoneSpinner.setAdapter(zoneAdapter);
		citySpinner.setVisibility(View.VISIBLE);
		zoneSpinner.setVisibility(View.VISIBLE);
		citySpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		zoneSpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		//搜索
		mapLayout = (LinearLayout) findViewById(R.external_1_id.mapLayout);
		listLayout=(LinearLayout)findViewById(R.external_1_id.listLayout);
		swap_map_list = (FrameLayout) findViewById(R.external_1_id.swap_map_list);
		swap_map_list.setOnClickListener(this);
		swap_text = (TextView) findViewById(R.external_1_id.swap_text);

		main_title=(TextView) findViewById(R.external_1_id.main_title);
		//加载自定义字体
		Typeface mt_typeface = Typeface.createFromAsset(getAssets(),
				"fonts/FashionSecondaryBlack.TTF");
		main_title.setTypeface(mt_typeface);

		// Inflated once and never attached to a window; OverlayParkinglots renders it to a bitmap
		// for each popup.
		popupInfo = getLayoutInflater().inflate(R.layout.pop_view,null);
		popupText = (TextView) popupInfo.findViewById(R.pop_view_id.textname);
		
		lstOrder = (ListView) findViewById(R.external_2_id.lst_order);
		llCurrentOrder = (LinearLayout)findViewById(R.external_2_id.ll_current_order);
		
		tvVersion = (TextView) findViewById(R.external_4_id.tvVersion);
		tvVersion.setText("当前版本：" + getVersionName());
		tvOrderHead = (TextView) findViewById(R.external_2_id.tracking_title);
		tvOrderHead.setTypeface(mt_typeface);
		tvAccHead = (TextView) findViewById(R.external_3_id.tracking_title);
		tvAccHead.setTypeface(mt_typeface);
		tvSettingsHead = (TextView) findViewById(R.external_4_id.tracking_title);
		tvSettingsHead.setTypeface(mt_typeface);
		tcdlBtn = (Button) findViewById(R.external_3_id.tcdlBtn);
		tcdlBtn.setOnClickListener(this);
		rlAbout = (RelativeLayout) findViewById(R.external_4_id.aboutRl);
		rlAbout.setOnClickListener(this);
		rlXssl = (RelativeLayout) findViewById(R.external_4_id.xsslRl);
		rlXssl.setOnClickListener(this);
		rlHyxy = (RelativeLayout) findViewById(R.external_4_id.hyxyRl);
		rlHyxy.setOnClickListener(this);
		qhcspRl = (RelativeLayout) findViewById(R.external_4_id.qhcspRl);
		qhcspRl.setOnClickListener(this);
		rlVersion = (RelativeLayout) findViewById(R.external_4_id.versionRl);
		rlVersion.setOnClickListener(this);
		rlLxkf = (RelativeLayout) findViewById(R.external_4_id.lxkfRl);
		rlLxkf.setOnClickListener(this);

	}

	/**
	 * Scans the adapter in order and selects the first item whose toString equals value, with
	 * animation. For example, items ["不限", "A"] and value "A" select index 1. With no match the
	 * selection stays as it was. value must not be null, because equals is called on it.
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner,String value){
		SpinnerAdapter apsAdapter= spinner.getAdapter(); 
		int k= apsAdapter.getCount();
		for(int i=0;i<k;i++){
			if(value.equals(apsAdapter.getItem(i).toString())){
				spinner.setSelection(i,true);// 默认选中项
				break;
			}
		}
	}

	/**
	 * Called by MultiViewGroup when the page changes, and by onResume. The current tab gets its _3
	 * background and the rest get _1. Pages 1 and 2 are gated by the login check and change
	 * nothing for a guest. Page 0 reloads parking lots and page 1 reloads orders, each with a
	 * progress dialog.
	 */
	@Override
	public void onScreenChanged(int curScreen) {
		switch (curScreen) {
		case 0://预定
			btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_3));
			btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_1));
			btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_1));
			btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_1));
			GetParkinglotsData();
			multiViewGroup.allowTouch(false);
			break;
		case 1://订单
			if (dengluLanjieDialog(userId)) {
				btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_1));
				btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_3));
				btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_1));
				btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_1));
				progressDialog = ProgressDialog.show(this, "提示信息", "正在从服务器拉取信息。。。");
				requestInternetData(GetOrderListRunnable.class);
				multiViewGroup.allowTouch(false);
			}
			break;
		case 2://账号管理
			if (dengluLanjieDialog(userId)) {
				btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_1));
				btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_1));
				btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_3));
				btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_1));
				multiViewGroup.allowTouch(false);
			}
			break;
		case 3://设置
			btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_1));
			btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_1));
			btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_1));
			btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_3));
			multiViewGroup.allowTouch(false);
			break;
		}
	}

	/**
	 * Routes every click by view id. Several rows and their arrow buttons open the same activity,
	 * and each page's return button finishes this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.external_1_id.swap_map_list:
			// Switching to the list turns on touch paging in the group; switching back to the map
			// turns it off again.
			if (mapLayout.getVisibility() == View.VISIBLE) {
				mapLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				multiViewGroup.allowTouch(true);
				swap_text.setText(getText(R.string.fc_swap_map));
			} else {
				mapLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				multiViewGroup.allowTouch(false);
				swap_text.setText(getText(R.string.fc_swap_list));
			}
			break;
		case R.external_1_id.btn_return:
			this.finish();
			break;
		case R.external_2_id.btn_return:
			this.finish();
			break;
			
		case R.external_3_id.hyzlRl:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.UserMessageActivity"));
			break;
			
		case R.external_3_id.hyzlBtn:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.UserMessageActivity"));
				break;
		
		case R.external_3_id.dqjfRl:
				
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.JifenActivity"));
			break;

		case R.external_3_id.zhyeRl:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.AccountActivity"));
				break;
		case R.external_3_id.zhyeBtn:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AccountActivity"));
			break;
		case R.external_3_id.xykBtn:
		case R.external_3_id.xykRl:
				
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.CreditActivity"));
				break;
		case R.external_3_id.fpRl:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.FapiaoActivity"));
				break;
			
		case R.external_3_id.fpBtn:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.FapiaoActivity"));
			break;
		case R.external_3_id.tcdlBtn:
				// The positive slot carries the "取消" label and only dismisses. The negative slot,
				// labelled "确定", clears all "_cache" preferences (userId, city, zone and more) and
				// closes the activity.
				new AlertDialog.Builder(this)
						.setTitle("提示信息")
						.setMessage("确定要退出吗？")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										getSharedPreferences("_cache", MODE_PRIVATE).edit().clear().commit();
										dialog.dismiss();
										ContentActivity.this.finish();
									}
								}).show();
				break;
		case R.external_3_id.dqjfBtn:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.JifenActivity"));
			break;
		case R.external_3_id.zdxlRl:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.ZhangdanActivity"));
				break;
		case R.external_3_id.zdxlBtn:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.ZhangdanActivity"));
				break;
		case R.external_3_id.btn_return:
			this.finish();
			break;
		case R.external_4_id.aboutRl:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.AgreementActivity").putExtra("show_html", HTML_ABOUT));
				break;
		case R.external_4_id.xsslRl:
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.AgreementActivity").putExtra("show_html", HTML_XSSL));
				break;
		//我的返回按钮
		case R.external_4_id.btn_return:
			this.finish();
			break;
		case R.external_4_id.hyxyRl:
				// Builds the agreement file name from the stored city pinyin, which defaults to
				// "yantai": "xieyimobile" + "yantai" + "nohead.jsp" gives
				// "xieyimobileyantainohead.jsp".
				String topCityPy = getSharedPreferences("_cache", MODE_PRIVATE).getString("topCityPy", "yantai");
				LogUtil.e(TAG, "topCityPy:" + topCityPy);
				String androidFileName = "xieyimobile" + topCityPy + "nohead.jsp";
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AgreementActivity").putExtra("show_html", HTML_HYXY).
					putExtra("file_path", androidFileName));
				break;
				
		case R.external_4_id.qhcspRl:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AgreementActivity").putExtra("show_html", HTML_QHCSP));
			break;
			
		case R.id.park_list_search://搜索停车地点
			// Stores the current zone so it is restored on the next start, then reloads parking
			// lots with it.
			getSharedPreferences("_cache", MODE_PRIVATE).edit().putString("usedZone",usedZone).commit();
			GetParkinglotsData();           
			break;
		case R.id.btn_book:
			// Unlike a swipe, a tab click slides the group itself and then repeats the highlight
			// and loading done in onScreenChanged.
			multiViewGroup.sliddingToScreen(0);
			btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_3));
			btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_1));
			btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_1));
			btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_1));
			GetParkinglotsData();
			multiViewGroup.allowTouch(false);
			break;
		case R.id.btn_order:
			if (dengluLanjieDialog(userId)) {
				multiViewGroup.sliddingToScreen(1);
				btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_1));
				btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_3));
				btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_1));
				btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_1));
				progressDialog = ProgressDialog.show(this, "提示信息", "正在获取订单列表。。。");
				requestInternetData(GetOrderListRunnable.class);
				multiViewGroup.allowTouch(false);
			}
			break;
		case R.id.btn_acc:
			if (dengluLanjieDialog(userId)) {
				multiViewGroup.sliddingToScreen(2);
				btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_1));
				btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_1));
				btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_3));
				btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_1));
				multiViewGroup.allowTouch(false);
			}
			break;
		case R.id.btn_setting:
			multiViewGroup.sliddingToScreen(3);
			btnBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_book_1));
			btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_1));
			btnAcc.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_acc_1));
			btnSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_setting_3));
			multiViewGroup.allowTouch(false);;
			break;
		}
	}

	/**
	 * 登录拦截：未登录时提示登录，已登录返回true
	 */
	private Boolean dengluLanjieDialog(String userIdTmp) {
		// Returns at once; the dialog does not block. A null or empty id shows the dialog and
		// returns false. "马上登陆" opens LoginActivity with activityFrom set, closes any progress
		// dialog and finishes this activity, while "继续使用" only closes the dialog.
		Boolean b;
		if (userIdTmp==null || userIdTmp.equals("")) {
			String login_msg = "您目前处于未登录状态，此功能需要登陆才能使用！";
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(login_msg)
					.setPositiveButton("马上登陆",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle bundleTmp = new Bundle();
									bundleTmp.putString("activityFrom", "ContentActivity");
									startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
											"com.fenreren.ars.sharedcar.LoginActivity").putExtras(bundleTmp));
									if(progressDialog!=null){
										progressDialog.dismiss();
										progressDialog = null;
									}
									dialog.dismiss();
									ContentActivity.this.finish();
								}
							})
					.setNegativeButton("继续使用",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			b = false;
		} else {
			b = true;
		}

		return b;
	}

	/**
	 * Sets tempTime to 10000 so the new watchdog counts the request as unfinished until the worker
	 * writes its real elapsed time. The worker is built by reflection from the first public
	 * constructor with this activity as the argument, because each runnable is an inner class with
	 * one public no-arg constructor. Any reflection failure is rethrown as a RuntimeException on
	 * the calling thread.
	 */
	private void requestInternetData(Class clazz){
		tempTime = 10000L;
		// An earlier request's watchdog is stopped, so it cannot report a timeout for this one.
		if (timeoutThread != null) timeoutThread.interrupt();
		timeoutThread = new Thread(new ConnectInternetTimeout());
		timeoutThread.start();
		try {
			new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * 获取停车场列表
	 */
	private void GetParkinglotsData() {
		// Replaces the progressDialog field; a dialog still open from an earlier request is no
		// longer referenced by it.
		progressDialog = ProgressDialog.show(this, getText(R.string.t_pg_title),getText(R.string.t_pg_loading));
		requestInternetData(GetParkInfoRunnable.class);
	}

	/**
	 * Empties both park lists and refreshes the list view and map, so the markers and rows from
	 * the previous search disappear.
	 */
	public void clearParkShow(){
		listPark = new ArrayList<Park>();
		listParkMap = new ArrayList<Park>();
		showParkList();
		addItemOn(listParkMap);
	}

	/**
	 * Parses both arrays with the same field mapping. An element that fails with JSONException is
	 * skipped with a stack trace and the rest are kept. Ids and free car counts arrive as strings
	 * and go through Integer.parseInt.
	 */
	public void initParkList(JSONArray jsonArray,JSONArray jsonArrayMap) {
		listPark = new ArrayList<Park>();
		listParkMap = new ArrayList<Park>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(i);
				Park _park = new Park();
				_park.setId(Integer.parseInt(jsonObject.getString("id")));
				_park.setPark_name(jsonObject.getString("park_name"));
				_park.setAddress(jsonObject.getString("address"));
				_park.setLatitude(jsonObject.getString("latitude"));
				_park.setLongtitude(jsonObject.getString("longtitude"));
				_park.setFree_car_num(Integer.parseInt(jsonObject.getString("free_car_num")));
				_park.setRemark(jsonObject.getString("remark"));
				listPark.add(_park);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < jsonArrayMap.length(); i++) {
			JSONObject jsonObjectMap;
			try {
				jsonObjectMap = jsonArrayMap.getJSONObject(i);
				Park _park = new Park();
				_park.setId(Integer.parseInt(jsonObjectMap.getString("id")));
				_park.setPark_name(jsonObjectMap.getString("park_name"));
				_park.setAddress(jsonObjectMap.getString("address"));
				_park.setLatitude(jsonObjectMap.getString("latitude"));
				_park.setLongtitude(jsonObjectMap.getString("longtitude"));
				_park.setFree_car_num(Integer.parseInt(jsonObjectMap.getString("free_car_num")));
				_park.setRemark(jsonObjectMap.getString("remark"));
				listParkMap.add(_park);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showParkList();
		addItemOn(listParkMap);
	}

	/**
	 * Rebuilds the city spinner from "opencities" and stores "ranges" for the zone filter. Entries
	 * that fail to parse are logged and skipped. The zone spinner keeps its adapter here, and both
	 * spinners receive fresh listeners.
	 */
	public void initCityRange(JSONArray opencityArray,JSONArray rangeArray) {
		listOpencities = new ArrayList<Opencity>();
		listRanges = new ArrayList<DrivingRange>();
		for (int i = 0; i < opencityArray.length(); i++) {
			JSONObject cityObject;
			try {
				cityObject = opencityArray.getJSONObject(i);
				Opencity opencity = new Opencity();
				opencity.setCity(cityObject.getString("city"));
				listOpencities.add(opencity);
			} catch (Exception e) {
				LogUtil.e(TAG, "加载城市失败……"+e.toString());
			}
		}
		
		for (int i = 0; i < rangeArray.length(); i++) {
			JSONObject rangesObject;
			try {
				rangesObject = rangeArray.getJSONObject(i);
				DrivingRange range = new DrivingRange();
				range.setOpencity(rangesObject.getString("opencity"));
				range.setRange_name(rangesObject.getString("range_name"));
				listRanges.add(range);
			} catch (Exception e) {
				LogUtil.e(TAG, "加载区域失败……" + e.toString());
			}
		}
		String[] cityStrings = new String[listOpencities.size()];
		for (int i = 0; i < cityStrings.length; i++) {
			cityStrings[i] = listOpencities.get(i).getCity();
		}
		cityAdapter = new ArrayAdapter<String>(ContentActivity.this, android.R.layout.simple_spinner_item, cityStrings);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setVisibility(View.VISIBLE);
		citySpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		zoneSpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
	}

	/**
	 * Distances are computed only once a location fix exists. Park and user coordinates are both
	 * converted to integers scaled by 1E6; for example latitude "37.5" becomes 37500000. Parks
	 * with an empty or zero coordinate keep no distance, and the list is then sorted with
	 * ComparatorPark.
	 */
	public void showParkList() {
		if(listPark != null && locData != null){
			for (int i = 0; i < listPark.size(); i++) {
				Double latDou, lngDou;
				latDou = !"".equals(listPark.get(i).getLatitude())?Double.valueOf(listPark.get(i).getLatitude()):0;
				lngDou = !"".equals(listPark.get(i).getLongtitude())?Double.valueOf(listPark.get(i).getLongtitude()):0;
				if(latDou == 0||lngDou == 0){
					continue;
				}
				
				double distance = DistanceUtil.getDistance(new GeoPoint((int)(locData.latitude*1E6), (int)(locData.longitude*1E6)), new GeoPoint((int)(latDou * 1E6), (int)(lngDou * 1E6)));
				listPark.get(i).setDistance(FindCarUtils.distanceFormat(distance));
			}
			Collections.sort(listPark, new ComparatorPark());
		}
		
		park_list_view = (ListView) findViewById(R.external_1_id.park_list_view);
		ParkListAdapter parkAdapter = new ParkListAdapter(this,getLayoutInflater(),listPark);
		park_list_view.setAdapter(parkAdapter);
		// A tap stores the park name in the "parknamePre" preferences and opens that park, which
		// also finishes this activity.
		park_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Log.i(toString(), "onItemClick");
				writePreferences("parknamePre","park_name",listPark.get(position).getPark_name());
				toParkinglot(listPark.get(position).getId()+"");
			}
		});
	}

	/**
	 * commit writes synchronously, so the value is on disk before startActivity runs in the item
	 * click handler.
	 */
	protected void writePreferences(String pre,String paramName,String paraValue) {
		SharedPreferences preferences = getSharedPreferences(pre, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(paramName, paraValue);
		editor.commit();
	}

	/**
	 * 用此函数绘制图形，必须与GraphicsOverlay配合使用
	 * 根据GeoPoint,即经纬度生圆弧
	 * @param pt
	 */
	public Graphic drawCircle(GeoPoint pt) {
		// Circle of radius 1500 around pt with a translucent fill from the colour fields below and
		// a stroke of width 1. The point must use the 1E6 integer scale.
		Geometry circleGeometry = new Geometry();
		circleGeometry.setCircle(pt, 1500);
		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 228;
		circleColor.green = 240;
		circleColor.blue = 253;
		circleColor.alpha = 126;
		circleSymbol.setSurface(circleColor, 1, 3, new Symbol.Stroke(1, circleSymbol.new Color(0xFF7A98E1)));
		return new Graphic(circleGeometry, circleSymbol);
	}
	//将停车位Overlay放在地图上
	public void addItemOn(List<Park> listPark) {
		// Hides any open popup and clears the old markers first. A non-empty list rebuilds the
		// markers, with a missing coordinate becoming 0. The overlay is created and added to the
		// map only on the first call; later calls refill the same overlay.
		if (pop != null) {
			pop.hidePop();
			mMapView.removeView(button);
		}
		if(mOverlay!=null){
			mOverlay.removeAll();
			mMapView.refresh();
		}
		
		if (listPark.size() > 0) {
			mGeoList = new ArrayList<OverlayItem>();
			mGeoList.clear();
			for(int i=0;i<listPark.size();i++){
				int lat = 0;
				int lng = 0;
				Park _park = listPark.get(i);
				if (_park.getLatitude() != null && !"".equals(_park.getLatitude())) {
					lat = (int) (Double.valueOf(_park.getLatitude()) * 1E6);
				}
				if (_park.getLongtitude() != null && !"".equals(_park.getLongtitude())) {
					lng = (int) (Double.valueOf(_park.getLongtitude()) * 1E6);
				}
				
				// The snippet holds the park id as text; the popup click passes it back to
				// toParkinglot.
				OverlayItem item = new OverlayItem(new GeoPoint(lat, lng), _park.getPark_name(), _park.getId()+"");
				mGeoList.add(item);
			}
			
			Drawable marker = getResources().getDrawable(R.drawable.icon_park);
			
			if(mOverlay==null){
				mOverlay = new OverlayParkinglots(marker, mMapView);
				for (OverlayItem item : mGeoList) {
					mOverlay.addItem(item);
				}
				mMapView.getOverlays().add(mOverlay);
			}else{
				for (OverlayItem item : mGeoList) {
					mOverlay.addItem(item);
				}
			}
			mMapView.refresh();

			//弹出窗点击事件
			PopupClickListener popListener = new PopupClickListener() {
				// Reads mCurItem, which onTap sets before it shows the popup.
				public void onClickedPopup(int index) {
					toParkinglot(mCurItem.getSnippet());
				}
			};
			pop = new PopupOverlay(mMapView, popListener);
		}

	}
	//去停车场
	public void toParkinglot(String park_id){
		// Starts ParkinglotActivity with the id as a String extra and finishes this activity, so
		// returning needs a new instance of it.
		Intent intent = new Intent();
		intent.putExtra("park_id", park_id);
		intent.setClass(ContentActivity.this, ParkinglotActivity.class);
		ContentActivity.this.startActivity(intent);
		ContentActivity.this.finish();
	}


	/**
	 * After the first fix the listener sets the client to null, so from then on this restart is
	 * skipped.
	 */
	@Override
	protected void onStart() {
		// 定位成功后定位客户端已释放
		if (mLocationClient != null) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		super.onStart();
	}

	/**
	 * Hides the marker popup so it is not left on screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pop != null) {
			pop.hidePop();
			mMapView.removeView(button);
		}
	}

	/**
	 * A nonzero "screen_id" extra runs the page-change handling (tab highlight, login check and
	 * loading) without calling sliddingToScreen. An extra of 0, or no extras at all, leaves the
	 * page as it is.
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int screen_id = extras.getInt("screen_id");
			if (screen_id != 0) {
				onScreenChanged(screen_id);
			}
		}
		super.onResume();
	}

	/**
	 * Stops location updates if no fix has arrived yet, closes any open dialog and frees the map
	 * view.
	 */
	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * The map view keeps its own state in the same bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Picking a zone only records usedZone and returns. Picking a city records usedcity and
	 * rebuilds the zone choices, so the zone spinner never rebuilds itself. Both adapters are read
	 * through the fields, so the listener always sees the current ones.
	 */
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if ("Zone".equals(arg0.getTag())) {
				usedZone=zoneAdapter.getItem(arg2).toString();
				return;
			} else if ("City".equals(arg0.getTag())) {
				usedcity=cityAdapter.getItem(arg2).toString();
			}
					
			// Picking a city rebuilds the zone list from the ranges whose opencity matches
			// usedcity.
			List<DrivingRange> tempRanges = new ArrayList<DrivingRange>();
			for (int i = 0; i < listRanges.size(); i++) {
				DrivingRange range = listRanges.get(i);
				if (usedcity.equals(range.getOpencity())) {
					tempRanges.add(range);
				}
			}
			// "不限" is always item 0 in the zone list. For example, ranges (A, 东区), (B, 西区), (A,
			// 南区) with city A give ["不限", "东区", "南区"].
			String[] zoneStrings = new String[tempRanges.size()+1];
			zoneStrings[0] = "不限";
			for (int i = 0; i < tempRanges.size(); i++) {
				zoneStrings[i+1] = tempRanges.get(i).getRange_name();
			}
			zoneAdapter = new ArrayAdapter<String>(ContentActivity.this, android.R.layout.simple_spinner_item, zoneStrings);
			zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			zoneSpinner.setAdapter(zoneAdapter);
			zoneSpinner.setVisibility(View.VISIBLE);
			ContentActivity.setSpinnerItemSelectedByValue(zoneSpinner, usedZone);
			// The set drops duplicate range names and their order before being stored as
			// "driving_ranges".
			Set<String> drivingRanges = new HashSet<String>();
			for (int i = 0; i < tempRanges.size(); i++) {
				drivingRanges.add(tempRanges.get(i).getRange_name());
			}
			getSharedPreferences("_cache", MODE_PRIVATE).edit().putStringSet("driving_ranges", drivingRanges).commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Parking lot markers. Tapping a marker shows the popup, and tapping bare map hides it.
	 */
	class OverlayParkinglots extends ItemizedOverlay<OverlayItem> {
		public OverlayParkinglots(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * Renders the popup view with the marker's title to a bitmap and shows it 65 above the
		 * marker's point; returning true consumes the tap.
		 */
		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			popupText.setText(mCurItem.getTitle());
			Bitmap[] bitMaps = {BMapUtil.getBitmapFromView(popupInfo)};
			pop.showPopup(bitMaps, item.getPoint(), 65);
			return true;
		}

		/**
		 * Returning false leaves the tap to the map after hiding the popup.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(button);
			}
			return false;
		}
	}

	/**
	 * Template for background requests. run times handingBusiness, writes the elapsed time into
	 * tempTime, and posts msgWhat with the bundle unless the call took over 10000 ms. For example,
	 * a 3000 ms call sets tempTime to 3000, so the watchdog stays silent, while a 12000 ms call
	 * posts nothing because the watchdog already reported the timeout at 10 s.
	 */
	public abstract class PowerRunnable implements Runnable{
		private Bundle bundle;//运行出的结果返回
		private int msgWhat = -1;
		public Bundle getBundle() {
			return bundle;
		}
		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}
		/**
		 * Subclasses reach this constructor through super(), so msgWhat stays -1 until
		 * handingBusiness sets it.
		 */
		private PowerRunnable(){

		}
		public PowerRunnable(int msgWhat){
			this.msgWhat = msgWhat;
		}
		public int getMsgWhat() {
			return msgWhat;
		}
		public void setMsgWhat(int msgWhat) {
			this.msgWhat = msgWhat;
		}
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			handingBusiness();
			long endTime = System.currentTimeMillis();
			// Locks on the activity while writing; the watchdog reads the volatile field without
			// locking.
			synchronized(ContentActivity.this){
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:"+tempTime);
			if(tempTime>10000L){
				LogUtil.e(TAG, "return.....");
				return;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		public abstract void handingBusiness();
	}

	/**
	 * Queries parking lots with zone and city. An empty city becomes "烟台", and that value is
	 * written to the shared usedcity field.
	 */
	public class GetParkInfoRunnable extends PowerRunnable {
		String result;
		Boolean isConnect = false;
		Bundle data = new Bundle();
		public GetParkInfoRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			try{
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("zone",usedZone);
				
				if (usedcity == null || "".equals(usedcity)) {
					usedcity = "烟台";
				}
				set.put("city",usedcity); //得传入城市名称
				result = wsClient.soapGetInfo("getParkinglotsWithCity", set);
				Log.i("WS_PARAM", "===== param:" + zone + "--" + usedcity);
				Log.i("WS_RESULT", "===== result:" + result);

			}catch (IOException e) {
				LogUtil.e(TAG, e.toString());
				data.putBoolean("isConnect", isConnect);
				setBundle(data);
				setMsgWhat(1);
			} catch (XmlPullParserException e) {
				LogUtil.e(TAG, e.toString());
				data.putBoolean("isConnect", isConnect);
				setBundle(data);
				setMsgWhat(1);
			}
			// These statements run after both the success and the catch paths, so the message
			// always leaves with what 21. After a failure "result" is null, and case 21 then only
			// closes the dialog.
			data.putString("result",result);
			setBundle(data);
			setMsgWhat(21);
		}
	}

	/**
	 * Makes two calls, current orders and then order history, and fills a new list with current
	 * orders followed by history orders. Each outcome adds its own key: "_c" keys describe current
	 * orders and plain keys describe history. On any exception the list is reset to empty, the
	 * keys added so far are kept, and what is still 3.
	 */
	public class GetOrderListRunnable extends PowerRunnable  {
		String rs = "nono";
		String rsCurrent = "";
		Bundle data = new Bundle();
		public GetOrderListRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			set.put("userId",String.valueOf(userId));
			
			try {
				//显示当前执行中的订单
				rsCurrent = wsClient.soapGetInfo("getCurrentOrderByUser",set);
				// Full-width colons are turned into ASCII colons before JSONTokener parses the
				// reply.
				rsCurrent = rsCurrent.replace("：", ":");
				JSONTokener jsonTokener1 = new JSONTokener(rsCurrent);
				JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
				String status1 = jsonObject1.getString("status");
				list = new ArrayList<OrderInfoVo>();
				if ("0".equals(status1)) {
					String failRs = jsonObject1.getString("content");
					data.putString("empty_c", failRs);
				} else if ("1".equals(status1)) {
					JSONArray currentJsonArray = jsonObject1.getJSONArray("content");
					LogUtil.e(TAG, currentJsonArray.toString());
					for (int i = 0; i < currentJsonArray.length(); i++) {
						JSONObject jsonObject2 = currentJsonArray.getJSONObject(i);
						OrderInfoVo currentOi = new OrderInfoVo();
						currentOi.setOrderId(jsonObject2.getInt("orderId"));
						currentOi.setCarType(jsonObject2.getString("carType"));
						currentOi.setCarPlates(jsonObject2.getString("carPlates"));
						currentOi.setStatus(jsonObject2.getString("status"));
						currentOi.setAddService(jsonObject2.getString("addService"));
						currentOi.setStartTime(formatTime(jsonObject2.getString("preStartTime")));
						currentOi.setEndTime(formatTime(jsonObject2.getString("preEndTime")));
						currentOi.setPayTotal(jsonObject2.getString("perTotal"));
						currentOi.setUserId(jsonObject2.getInt("userId"));
						currentOi.setCarInfoId(jsonObject2.getInt("carInfoId"));
						currentOi.setGetCarPark(jsonObject2.getString("getCarPark"));
						LogUtil.e(TAG, jsonObject2.getString("getCarPark"));
						list.add(currentOi);
					}
					data.putString("success_c", "");
				} else if ("-1".equals(status1)) {
					data.putString("error_c", "访问服务器失败");
				}
				
				rs = wsClient.soapGetInfo("getOrderListByUser",set);
				rs = rs.replace("：", ":");
				JSONTokener jsonTokener = new JSONTokener(rs);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");

				if ("0".equals(status)) {
					String failRs = jsonObject.getString("content");
					data.putString("empty", failRs);
				} else if ("1".equals(status)) {
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					LogUtil.e(TAG, jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						OrderInfoVo oi = new OrderInfoVo();
						oi.setOrderId(jsonObject2.getInt("orderId"));
						oi.setCarType(jsonObject2.getString("carType"));
						oi.setCarPlates(jsonObject2.getString("carPlates"));
						// History orders are always given status "5", whatever the server sends.
						oi.setStatus("5");
						oi.setStartTime(formatTime(jsonObject2.getString("startTime")));
						oi.setEndTime(formatTime(jsonObject2.getString("endTime")));
						oi.setPayTotal(jsonObject2.getString("payTotal"));
						list.add(oi);
					}
					data.putString("success", "");
				} else if ("-1".equals(status)) {
					data.putString("error", "访问服务器失败");
				}
			} catch (Exception e) {
				list = new ArrayList<OrderInfoVo>();
				LogUtil.e(TAG, e.toString());
				setBundle(data);
				setMsgWhat(3);
			}
			LogUtil.e(TAG, rsCurrent);
			setBundle(data);
			setMsgWhat(3);
		}
	}

	/**
	 * Cancels the order at currentPositon in list, sending its userId, orderId and carInfoId.
	 * Status "1" adds "success_d", which makes the handler reload orders. "-1" or an exception
	 * adds "error_d". Any other status adds neither key, so case 3 only closes the dialog.
	 */
	public class CancleOrderRunnable extends PowerRunnable {
		String rs = "";
		Bundle data = new Bundle();
		public CancleOrderRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			OrderInfoVo oiTmp = list.get(currentPositon);
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			set.put("userId", String.valueOf(oiTmp.getUserId()));
			set.put("orderId", String.valueOf(oiTmp.getOrderId()));
			set.put("carInfoId", String.valueOf(oiTmp.getCarInfoId()));
			try {
				rs = wsClient.soapGetInfo("cancelOrder",set);
				rs = rs.replace("：", ":");

				JSONTokener jsonTokener = new JSONTokener(rs);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");
				if ("1".equals(status)) {
					data.putString("success_d", "");
				} else if ("-1".equals(status)) {
					data.putString("error_d", "访问服务器失败");
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString());
				data.putString("error_d", "访问服务器失败");
				setBundle(data);
				setMsgWhat(3);
			}
			setBundle(data);
			setMsgWhat(3);
		}
	}

	/**
	 * Sleeps 10 s and posts what 0 only if tempTime is still at least 10000. An interrupt from the
	 * next requestInternetData call ends it without posting.
	 */
	public class ConnectInternetTimeout implements Runnable{
		@Override
		public void run() {
			try {//网络10秒超时
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
				return;
			}
			if(tempTime>=10000L){
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putLong("connectInternetTimeout", 10000L);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns "" if the package info cannot be read.
	 */
	private String getVersionName() {
		String versionName;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "";
		}
		return versionName;
	}
	/**
	 * Returns the input unchanged, except that null or "" gives ""; the "".equals check comes
	 * first, so null does not throw.
	 */
	private String formatTime(String inStrTime){
		if("".equals(inStrTime)||inStrTime==null){
			return "";
		}
		return inStrTime;
	}

	
	//新定位
	LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Null until the first fix; showParkList skips distances and sorting while it is null.
	 */
	LocationData locData = null;
	public class MyLocationListener implements BDLocationListener{

		/**
		 * Handles one fix only: the client is stopped and set to null at once. It adds a
		 * my-location overlay and a circle, animates the map to zoom 14 on the point and, when
		 * locateFlag is set, reverse-geocodes the city. It then recomputes park distances.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return ;

			mLocationClient.stop();
			mLocationClient = null;
			StringBuffer sb = new StringBuffer(256);
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\nlocal : ");
			sb.append(location.getLatitude());
			sb.append(" - ");
			sb.append(location.getLongitude());

			Log.i("===local", "============local:" + sb.toString());

			MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);

			locData = new LocationData();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDirection();

			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);

			GeoPoint localPoint = new GeoPoint((int) (locData.latitude * 1e6),(int) (locData.longitude * 1e6));
			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
			graphicsOverlay.setData(drawCircle(localPoint));
			mMapView.getOverlays().add(graphicsOverlay);
			mMapView.refresh();
			// 更新地图显示的范围
			MKMapStatus mkmapstatus = new MKMapStatus();
			mkmapstatus.zoom =14.0f;
			mkmapstatus.targetGeo = localPoint;
			mMapView.getController().setMapStatusWithAnimation(mkmapstatus);
			if(locateFlag){
				Geocoder gc = new Geocoder(ContentActivity.this);
				try {
					// Only the first address is read. The trailing "市" is stripped so the name
					// matches the server's city names. An empty result throws inside the try and
					// is only logged, and the new city is kept in memory only.
					List<Address> addresses = gc.getFromLocation(locData.latitude, locData.longitude,1);
					if(addresses!=null){
						usedcity = addresses.get(0).getLocality().replace("市", "");
					}
					Log.i("ContentActivity", "重新定位城市："+usedcity);
				} catch (Exception e) {
					LogUtil.e("........", e.toString());
				}
			}
			
			showParkList();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
