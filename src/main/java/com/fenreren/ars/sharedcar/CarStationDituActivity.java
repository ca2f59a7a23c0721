/*
 * Shows one parking lot as a tappable marker on a Baidu map, centred on the "lat" and "lnt" string
 * extras, and marks the device's own position once. onCreate parses the extras, registers the
 * activity with the application, builds the marker overlay and starts the location client.
 * MyLocationListener handles the first non-null fix: it stops and nulls the client, then adds a
 * position overlay and a shaded circle and animates the map there. onStart, onDestroy and the
 * listener all share mLocationClient, and null means a fix already arrived. Tapping the marker
 * shows a bitmap popup, tapping elsewhere hides it, and onDestroy tears down location and the map.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenreren.ars.sharedcar.util.BMapUtil;
import com.fenreren.ars.sharedcar.util.MyApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class CarStationDituActivity extends Activity implements View.OnClickListener {

	private MyApplication application;
	private FrameLayout go_back_view;

	private MapView mMapView; // baiduditu
	BMapManager mBMapMan = null;

	private PopupOverlay pop = null;// 弹出窗口类

	// popup弹窗用
	private Button button = null;
	private OverlayItem mCurItem;
	private TextView popupText;
	private View popupInfo;
	/**
	 * Built fresh in onCreate and holds exactly one item, the parking lot from the extras.
	 */
	private List<OverlayItem> mGeoList; // baiduditu
	private OverlayParkinglots mOverlay;

	LocationClient mLocationClient;
	/**
	 * Created during field initialisation, before mLocationClient exists; it only touches the
	 * client inside the callback, which runs after onCreate has registered and started it.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	LocationData locData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		setContentView(R.layout.ditu);

		findViews();
		Bundle extras = getIntent().getExtras();// activityFrom
		// getExtras() is null when the intent has no extras, and parseDouble throws on a missing
		// or non-numeric string, so the caller must always pass both coordinates as decimal
		// strings.
		double lat = Double.parseDouble(extras.getString("lat"));
		double lnt = Double.parseDouble(extras.getString("lnt"));

		String parkName = extras.getString("parkName");
		String id = extras.getString("id");

		// 添加到GPS地图的activity列表中
		application = (MyApplication) this.getApplication();
		// Paired with the removal from application.arrayDeque in onDestroy.
		application.addActivity(this);

		// map
		mBMapMan = new BMapManager(this.getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);

		// here is a location
		/** 初始化定位 */
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);

		// pop view
		popupInfo = this.getLayoutInflater().inflate(
				R.layout.pop_view, null);
		popupText = (TextView) popupInfo
				.findViewById(R.pop_view_id.textname);

		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		MapController mMapController = mMapView.getController();
		// GeoPoint takes integer microdegrees, so 31.2304 becomes 31230400; the cast truncates
		// toward zero, dropping anything below one microdegree.
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lnt * 1E6));
		// 用给定的经纬度构造GeoPoint，单位是微度 (度 * 1E6)
		mMapController.setCenter(point);
		// 设置地图中心点
		mMapController.setZoom(15);// 设置地图zoom级别
		/** 设置定位参数 bd09ll */
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true); // 返回的定位结果需要包含地址信息
		// The 1000 ms repeat hardly matters here, because the listener stops the client after the
		// first non-null fix.
		option.setScanSpan(1000); // 设置发起定位请求间隔时间为1000ms
		mLocationClient.setLocOption(option);
		/** 启动定位SDK */
		if (mLocationClient != null) {
			mLocationClient.start();
		} else
			Log.i("LocSDK3", "locClient is null or not started");

		if (pop != null) {
			pop.hidePop();
			mMapView.removeView(button);
		}
		// 清除所有图层
		if (mOverlay != null) {
			mOverlay.removeAll();
			mMapView.refresh();
		}

		mGeoList = new ArrayList<OverlayItem>();

		mGeoList.clear();

		// lng <---> x; lat <---> y;
		int latExe = (int) (lat * 1E6);
		int lngExe = (int) (lnt * 1E6);

		// The title (parkName) is what the popup shows on tap; id is kept as the item's snippet.
		OverlayItem item = new OverlayItem(new GeoPoint(latExe, lngExe), parkName,
				id);
		mGeoList.add(item);

		// set view
		Drawable marker = getResources().getDrawable(R.drawable.icon_park);

		// The overlay is added to the map's overlay list only when it is first created, so a
		// reused overlay just gains items instead of being registered twice.
		if (mOverlay == null) {
			mOverlay = new OverlayParkinglots(marker, mMapView);
			for (OverlayItem item0 : mGeoList) {
				mOverlay.addItem(item0);
			}
			mMapView.getOverlays().add(mOverlay);
		} else {
			for (OverlayItem item0 : mGeoList) {
				mOverlay.addItem(item0);
			}
		}

		mMapView.refresh();

		PopupClickListener popListener = new PopupClickListener() {
			public void onClickedPopup(int index) {
			}
		};

		// onTap dereferences pop, so the popup overlay must exist before the user can tap the
		// marker.
		pop = new PopupOverlay(mMapView, popListener);

	}

	private void findViews() {
		go_back_view = (FrameLayout) this
				.findViewById(R.to_order_detail_id.go_back_view);
		go_back_view.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.to_order_detail_id.bmapsView);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.to_order_detail_id.go_back_view:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 监听函数，有新位置的时候，格式化成字符串，输出到屏幕中
	 *
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Stopping and nulling the client makes this handler draw only once; onStart and
			// onDestroy test for null to know a fix has arrived.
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
			// A new location overlay and circle are added on each call, which is a single time
			// given the stop above.
			MyLocationOverlay locationOverlay = new MyLocationOverlay(mMapView);
			locData = new LocationData();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDirection();
			locationOverlay.setData(locData);
			mMapView.getOverlays().add(locationOverlay);

			// 在定位点绘制圆圈
			GeoPoint point = new GeoPoint((int) (locData.latitude * 1E6),
					(int) (locData.longitude * 1E6));
			GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
			graphicsOverlay.setData(drawCircle(point));
			mMapView.getOverlays().add(graphicsOverlay);
			mMapView.refresh();

			MKMapStatus mMapStatus = new MKMapStatus();
			mMapStatus.zoom = 14;// 缩放级别
			mMapStatus.targetGeo = point;// 地图中心坐标
			// Moves the view from the parking lot (zoom 15) to the device position at zoom 14 with
			// animation.
			mMapView.getController().setMapStatusWithAnimation(mMapStatus);

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onStart() {
		// 定位成功后mLocationClient会被置空
		if (mLocationClient != null) {
			// Only runs while no fix has arrived; requestLocation asks for an immediate result
			// instead of waiting for the scan interval.
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		super.onStart();
	}

	/**
	 * 当activity从前台退到后台时会调用onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 当activity销毁时，停止定位并销毁地图
	 */
	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		mMapView.destroy();
		// Counterpart of application.addActivity(this) in onCreate.
		application.arrayDeque.remove(this);
		super.onDestroy();
	}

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

	public Graphic drawCircle(GeoPoint pt1) {
		Geometry circleGeometry = new Geometry();
		// A circle of radius 1500 around the given point, in the units Geometry.setCircle uses.
		circleGeometry.setCircle(pt1, 1500);

		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 228;
		circleColor.green = 240;
		circleColor.blue = 253;
		// Alpha 126 out of 255 makes the light-blue fill about half transparent, so the map stays
		// visible beneath it.
		circleColor.alpha = 126;

		circleSymbol.setSurface(circleColor, 1, 3,
				new Symbol.Stroke(1, circleSymbol.new Color(0xff7a98e1)));// 定义圆的填充与边框样式
		return new Graphic(circleGeometry, circleSymbol);// 生成圆形图形
	}

	// 读取偏好设置
	protected String readPreferences(String pername, String key) {

		SharedPreferences settings = getSharedPreferences(pername,

		Context.MODE_PRIVATE);

		// Returns null when the key is absent.
		return settings.getString(key, null);

	}

	// 停车场标注图层
	class OverlayParkinglots extends ItemizedOverlay<OverlayItem> {
		public OverlayParkinglots(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			OverlayItem item = getItem(index);
			mCurItem = item;

			// The text must be set before the view is rendered to a bitmap below, or the popup
			// would show the previous title.
			popupText.setText(mCurItem.getTitle());

			Bitmap[] bitMaps = { // 单独取一张图片显示也行，这里截图以显示图片+文字
			BMapUtil.getBitmapFromView(popupInfo) };
			pop.showPopup(bitMaps, item.getPoint(), 65); // 第三个参数为弹窗的Y偏移

			return true;
		}

		/**
		 * Handles taps on the map outside any item: hides the popup and returns false so the tap
		 * is not consumed.
		 */
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(button);
			}
			return false;
		}

	}

}
