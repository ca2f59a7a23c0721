/*
 * Lists parking lots for a chosen zone on a Baidu map and in a list, and switches among four tab
 * screens of a MultiViewGroup. Picking a spinner zone shows a progress dialog and starts two
 * threads: a worker that calls the web service and a ten-second watchdog. They share tempTime, and
 * only one of them is expected to post to mHandler. The handler parses the JSON reply into
 * listPark, which feeds both the sorted list view and the map markers. A single location fix fills
 * locData, and distances are added to the list once both data sets exist. Tapping a list row or a
 * marker popup opens ParkinglotActivity with the park id.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.fenreren.ars.sharedcar.adapter.ParkListAdapter;
import com.fenreren.ars.sharedcar.entity.Park;
import com.fenreren.ars.sharedcar.util.BMapUtil;
import com.fenreren.ars.sharedcar.util.ComparatorPark;
import com.fenreren.ars.sharedcar.util.FindCarUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class ContentActivityF extends Activity implements MultiViewGroup.OnScreenChangedListener, View.OnClickListener {



    private ArrayAdapter zoneAdapter;
    private Spinner zoneSpinner;

    private ListView park_list_view;

    private static final String TAG = "ContentActivityF";

    private ProgressDialog progressDialog = null;

    private ArrayList<Park> listPark;

    /**
     * Runs on the main thread, so the worker and watchdog threads reach the dialog and views only
     * through messages posted here: what 0 is the watchdog timeout, 1 a connection result, 21 a
     * web-service reply.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtil.e(TAG, "what==" + msg.what);
            switch (msg.what) {
                // Posted by ConnectInternetTimeout when the worker has not finished within ten
                // seconds; the dialog is closed so the screen is not left blocked.
                case 0:// timeout
                    if (progressDialog != null) {
                        progressDialog.setMessage(getText(R.string.t_network_timeout));
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(ContentActivityF.this, getText(R.string.t_network_timeout_try), Toast.LENGTH_SHORT).show();
                    LogUtil.e(TAG, "timeout------");
                    break;
                // Both branches close the dialog. Only the text set just before the dismiss
                // differs, and the dialog closes right away.
                case 1:// connnet check
                    LogUtil.e(TAG, "connnet check------");
                    Bundle data = msg.getData();
                    boolean state = data.getBoolean("isConnect");
                    LogUtil.e(TAG, "state==" + state);
                    if (state) {// 网络正常
                        if (progressDialog != null) {
                            progressDialog.setMessage(getText(R.string.t_network_suc));
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.setMessage(getText(R.string.t_network_fail));
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                    }
                    break;

                // Any non-empty reply dismisses the dialog first. Status "1" rebuilds the list and
                // markers from "content". Status "0" empties the list and the map. Any other status
                // leaves everything as it is.
                case 21:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String resultjson = msg.getData().getString("result");
                    if (resultjson != null && !"".equals(resultjson)) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(resultjson);
                            JSONObject resultJson = (JSONObject) jsonParser.nextValue();
                            String status = (String) resultJson.get("status");

                            if ("1".equals(status)) {
                                initParkList((JSONArray) resultJson.get("content"));
                            } else if ("0".equals(status)) {
                                clearParkList();

                                Toast.makeText(ContentActivityF.this, getText(R.string.t_no_parkinglot), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException ex) {
                            LogUtil.e(TAG, "JSONException ------" + ex.toString());
                            Toast.makeText(ContentActivityF.this, getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Drops any queued message with the same code, so a second copy already waiting is not
            // handled again.
            removeMessages(msg.what);
        }
    };

    private Button btnBook, btnOrder, btnAcc, btnSetting;
    private TextView main_title;
    private LinearLayout mapLayout, listLayout;
    private FrameLayout swap_map_list;
    /**
     * Static and written in onCreate from the display metrics, so they hold the size of the last
     * screen created.
     */
    public static int screenWidth;
    public static int scrrenHeight;
    /**
     * Shared by the worker and the watchdog: set to 10000 when a request starts and overwritten
     * with the measured run time when the worker ends. Volatile so the watchdog thread sees the
     * worker's write.
     */
    private volatile long tempTime;
    private Thread timeoutThread;

    private MultiViewGroup multiViewGroup;

    private WsClient wsClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map manager is created and initialised before setContentView inflates the layout
        // that contains the MapView.
        mBMapMan = new BMapManager(getApplication());

        mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);

        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mLocationClient.registerLocationListener(myListener); //注册监听函数

        wsClient = WsClient.getInstance().initWsClient(this);

        setContentView(R.layout.activity_content);

        setupViews();
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);

        screenWidth = metric.widthPixels;
        scrrenHeight = metric.heightPixels;

        // Swiping between screens is turned off; screens change only through the four tab buttons.
        multiViewGroup.allowTouch(false);

        LinearLayout root_layout = (LinearLayout) findViewById(R.external_1_id.root_layout);

        // The root layout is pinned to the full display size in pixels, as measured just above.
        root_layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scrrenHeight));

        MapController mMapController = mMapView.getController();

        // GeoPoint takes integer millionths of a degree, latitude first. This is the start view
        // until the first location fix moves the map.
        GeoPoint point = new GeoPoint(37520000, 121390000);
        mMapController.setCenter(point);
        mMapController.setZoom(11);


        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");       //返回百度经纬度坐标
        option.setIsNeedAddress(true);
        // Asks for a fix every 1000 ms, but MyLocationListener stops the client after the first
        // non-null fix, so in practice one position is used.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        if (null != mLocationClient) {
            mLocationClient.start();
        } else {
            Log.i("LocSDK3", "locClient is null or not started");
        }


        zoneAdapter = ArrayAdapter.createFromResource(this, R.array.zones, android.R.layout.simple_spinner_item);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneSpinner.setAdapter(zoneAdapter);
        // Android reports the spinner's initial selection to this listener after layout, so the
        // first data request starts without any user action.
        zoneSpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
        zoneSpinner.setVisibility(View.VISIBLE);


    }

    /**
     * Must run after setContentView because every lookup here searches the inflated layout. It
     * also builds the popup view that OverlayParkinglots later renders into a bitmap.
     */
    private void setupViews() {
        multiViewGroup = (MultiViewGroup) findViewById(R.id.mymultiViewGroup);
        multiViewGroup.setOnScreenChangedListener(this);

        btnBook = (Button) findViewById(R.id.btn_book);
        btnBook.setOnClickListener(this);
        btnOrder = (Button) findViewById(R.id.btn_order);
        btnOrder.setOnClickListener(this);
        btnAcc = (Button) findViewById(R.id.btn_acc);
        btnAcc.setOnClickListener(this);
        btnSetting = (Button) findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(this);

        btnBook.setTextColor(Color.RED);

        mMapView = (MapView) findViewById(R.external_1_id.bmapsView);
        zoneSpinner = (Spinner) findViewById(R.external_1_id.zone_spinner);

        mapLayout = (LinearLayout) findViewById(R.external_1_id.mapLayout);
        listLayout = (LinearLayout) findViewById(R.external_1_id.listLayout);

        swap_map_list = (FrameLayout) findViewById(R.external_1_id.swap_map_list);
        swap_map_list.setOnClickListener(this);

        main_title = (TextView) findViewById(R.external_1_id.main_title);
        Typeface mt_typeface = Typeface.createFromAsset(getAssets(),"fonts/FashionSecondaryBlack.TTF");
        main_title.setTypeface(mt_typeface);
        popupInfo = getLayoutInflater().inflate(R.layout.pop_view, null);
        popupText = (TextView)popupInfo.findViewById(R.pop_view_id.textname);
    }

    /**
     * Called by MultiViewGroup after a screen change. Screen indexes 0 to 3 match the book, order,
     * account and settings buttons, and the matching one turns red; other indexes leave the
     * colours unchanged.
     */
    @Override
    public void onScreenChanged(int curScreen) {
        switch (curScreen) {
            case 0:
                btnBook.setTextColor(Color.RED);
                btnOrder.setTextColor(Color.BLACK);
                btnAcc.setTextColor(Color.BLACK);
                btnSetting.setTextColor(Color.BLACK);
                break;
            case 1:
                btnBook.setTextColor(Color.BLACK);
                btnOrder.setTextColor(Color.RED);
                btnAcc.setTextColor(Color.BLACK);
                btnSetting.setTextColor(Color.BLACK);
                break;
            case 2:
                btnBook.setTextColor(Color.BLACK);
                btnOrder.setTextColor(Color.BLACK);
                btnAcc.setTextColor(Color.RED);
                btnSetting.setTextColor(Color.BLACK);
                break;
            case 3:
                btnBook.setTextColor(Color.BLACK);
                btnOrder.setTextColor(Color.BLACK);
                btnAcc.setTextColor(Color.BLACK);
                btnSetting.setTextColor(Color.RED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles between the map panel and the list panel; exactly one of them is visible
            // after each click.
            case R.external_1_id.swap_map_list:
                if (mapLayout.getVisibility() == View.VISIBLE) {
                    mapLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    mapLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
                break;
            // Each tab button slides to its screen and recolours the buttons itself, in the same
            // way as onScreenChanged.
            case R.id.btn_book:
                multiViewGroup.sliddingToScreen(0);
                btnBook.setTextColor(Color.RED);
                btnOrder.setTextColor(Color.BLACK);
                btnAcc.setTextColor(Color.BLACK);
                btnSetting.setTextColor(Color.BLACK);
                break;
            case R.id.btn_order:
                multiViewGroup.sliddingToScreen(1);
                btnBook.setTextColor(Color.BLACK);
                btnOrder.setTextColor(Color.RED);
                btnAcc.setTextColor(Color.BLACK);
                btnSetting.setTextColor(Color.BLACK);
                break;
            case R.id.btn_acc:
                multiViewGroup.sliddingToScreen(2);
                btnBook.setTextColor(Color.BLACK);
                btnOrder.setTextColor(Color.BLACK);
                btnAcc.setTextColor(Color.RED);
                btnSetting.setTextColor(Color.BLACK);
                break;
            case R.id.btn_setting:
                multiViewGroup.sliddingToScreen(3);
                btnBook.setTextColor(Color.BLACK);
                btnOrder.setTextColor(Color.BLACK);
                btnAcc.setTextColor(Color.BLACK);
                btnSetting.setTextColor(Color.RED);
                break;
            default:
                break;
        }
    }

    /**
     * Zone name sent to the web service; it is written on the main thread by the spinner and read
     * by the worker thread.
     */
    private String zone = "";
    /**
     * The dialog opened here is closed later by mHandler on a timeout, a connection result or a
     * reply.
     */
    private void toGetData() {
        progressDialog = ProgressDialog.show(ContentActivityF.this, getText(R.string.t_pg_title), getText(R.string.t_pg_loading));

        requestInternetData(GetParkInfoRunnable.class);
    }

    class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            zone = zoneAdapter.getItem(pos).toString();
            // The entry with this label is sent as an empty zone string instead of its text.
            if("不限".equals(zone)){
                zone = "";
            }
            toGetData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //Do nothing.
        }
    }

    /**
     * Fetches the parking lots of the current zone; its constructor is reached by reflection from
     * requestInternetData.
     */
    public class GetParkInfoRunnable extends PowerRunnable {
        String result;

        /**
         * Stays false, so any isConnect put into the bundle is always false.
         */
        Boolean isConnect = false;
        Bundle data = new Bundle();

        public GetParkInfoRunnable() {
            super();
        }

        @Override
        public void handingBusiness() {
            try {

                // A blocking network call on the worker thread; it reads the zone field as it is
                // at this moment.
                result = wsClient.soapGetInfo("getParkinglots", "zone", zone);
                Log.i("WS_RESULT", "===== result:" + result);

            } catch (IOException ex) {
                LogUtil.e(TAG, ex.toString());

                // Failure path: result stays null and the bundle records isConnect as false.
                data.putBoolean("isConnect", isConnect);
                setBundle(data);
                setMsgWhat(1);
            } catch (XmlPullParserException ex) {
                LogUtil.e(TAG, ex.toString());

                data.putBoolean("isConnect", isConnect);
                setBundle(data);
                setMsgWhat(1);
            }


            // Reached both after success and after a caught failure. With a null result, case 21
            // only closes the dialog and skips parsing.
            data.putString("result", result);
            setBundle(data);
            setMsgWhat(21);
        }
    }

    /**
     * Starts the watchdog before the worker. A worker that takes 12 s leaves tempTime at 10000
     * while the watchdog checks at the 10 s mark, so the timeout message is sent and the late
     * worker posts nothing.
     */
    private void requestInternetData(Class clazz) {
        tempTime = 10000L;

        // An earlier request's watchdog is stopped, so it cannot report a timeout for this one.
        if (timeoutThread != null) timeoutThread.interrupt();
        timeoutThread = new Thread(new ConnectInternetTimeout());
        timeoutThread.start();// 监控网络超时线程
        try {
            // A non-static inner class takes its enclosing activity as the hidden first
            // constructor argument, so this is passed to newInstance. The class is expected to
            // have exactly one public constructor.
            new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
        } catch (Exception e) {

            // Any reflection failure is rethrown unchecked on the main thread.
            throw new RuntimeException(e);
        }

    }

    /**
     * Base for worker tasks: subclasses set msgWhat and the bundle in handingBusiness, and run()
     * times that work and forwards the result to mHandler.
     */
    public abstract class PowerRunnable implements Runnable {
        private Bundle bundle;
        /**
         * Remains -1 if a subclass never sets it; the handler's default branch ignores that code.
         */
        private int msgWhat = -1;

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        private PowerRunnable() {
            super();
        }

        public PowerRunnable(int msgWhat) {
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
            // Times only handingBusiness; the elapsed milliseconds decide whether a message is
            // sent.
            long t_1 = System.currentTimeMillis();

            handingBusiness();

            long t_2 = System.currentTimeMillis();

            // Replaces the 10000 set at request start, so a worker that finishes in, for example,
            // 800 ms leaves 800 for the watchdog to find.
            synchronized (ContentActivityF.this) {
                tempTime = t_2 - t_1;
            }

            LogUtil.e(TAG, "tempTime:" + tempTime);

            // Above ten seconds the watchdog has already reported a timeout, so sending the reply
            // as well would give the user two outcomes.
            if (tempTime > 10000L) {
                LogUtil.e(TAG, "return.....");
                return;// 超时返回就不向后续Handler发送消息了
            }

            Message msg = mHandler.obtainMessage();
            msg.what = msgWhat;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        public abstract void handingBusiness();
    }

    /**
     * Sleeps ten seconds, then reports a timeout only if tempTime still holds the 10000 set at
     * request start, meaning the worker has not finished.
     */
    public class ConnectInternetTimeout implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(10000L);// 等待指定的毫秒数之后检测线程超时与否
            } catch (InterruptedException ex) {
                // An interrupt from a newer request ends this watchdog silently.
                return;
            }

            // A worker that took exactly 10000 ms would also match here, but its own run() still
            // sends, since it skips only values above 10000.
            if (tempTime >= 10000L) {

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
     * An empty list still goes through showParkList and addItemOn, so the list view and the map
     * markers are both emptied.
     */
    public void clearParkList() {
        listPark = new ArrayList<Park>();
        showParkList();
        addItemOn(listPark);
    }

    /**
     * Each element must hold all eight fields as strings. A missing field drops that park only,
     * while the rest are still added.
     */
    public void initParkList(JSONArray jsonArray) {
        listPark = new ArrayList<Park>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Park _park = new Park();
                // Integer.parseInt throws NumberFormatException, which the JSONException catch
                // does not catch, for a non-numeric id or count.
                _park.setId(Integer.parseInt(jsonObject.getString("id")));
                _park.setPark_name(jsonObject.getString("park_name"));
                _park.setAddress(jsonObject.getString("address"));
                _park.setLatitude(jsonObject.getString("latitude"));
                _park.setLongtitude(jsonObject.getString("longtitude"));
                _park.setTotal_num(Integer.parseInt(jsonObject.getString("total_num")));
                _park.setFree_car_num(Integer.parseInt(jsonObject.getString("free_num")));
                _park.setRemark(jsonObject.getString("remark"));
                listPark.add(_park);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showParkList();


        addItemOn(listPark);
    }

    /**
     * Called from the reply handler and from the location callback. Distances are filled in only
     * when both listPark and locData exist, so whichever of the two arrives second completes them.
     */
    public void showParkList() {
        if (listPark != null && locData != null) {


            for (int i = 0; i < listPark.size(); i++) {

                // An empty coordinate string counts as 0.0, and the check below then skips that
                // park's distance.
                Double latDou = !"".equals(listPark.get(i).getLatitude())?Double.valueOf(listPark
                        .get(i).getLatitude()):0.0;
                Double lngDou = !"".equals(listPark.get(i).getLongtitude())?Double.valueOf(listPark
                        .get(i).getLongtitude()):0.0;

                if (latDou != 0.0 && lngDou != 0.0) {
                    // Both points are converted to millionths of a degree: a latitude of 37.52
                    // becomes 37520000.
                    double distance = DistanceUtil.getDistance(new GeoPoint(
                            (int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)),
                            new GeoPoint((int) (latDou * 1E6), (int) (lngDou * 1E6)));
                    listPark.get(i).setDistance(FindCarUtils.distanceFormat(distance));

                }
            }

            // Sorted in place with ComparatorPark. The list, its adapter and the item-click
            // positions all use this one order.
            Collections.sort(listPark, new ComparatorPark());
        }

        // A new adapter is set on each call. If listPark is still null at this point, the adapter
        // receives null.
        park_list_view = (ListView) findViewById(R.external_1_id.park_list_view);

        ParkListAdapter parkAdapter = new ParkListAdapter(this, getLayoutInflater(), listPark);
        park_list_view.setAdapter(parkAdapter);
        park_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                Log.i(this.toString(), "onItemClick");
                // Stores the tapped park's name under preference file parknamePre before the
                // detail screen opens.
                writePreferences("parknamePre", "park_name", listPark.get(position).getPark_name());
                toParkinglot(listPark.get(position).getId() + "");


            }
        });
    }

    protected void writePreferences(String preName, String paraName, String paraValue) {
        SharedPreferences preferences = getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(paraName, paraValue);
        // commit writes the preference synchronously on the main thread.
        editor.commit();
    }

    LocationClient mLocationClient;

    public BDLocationListener myListener = new MyLocationListener();


    BMapManager mBMapMan = null;
    MapView mMapView = null;

    /**
     * Uses only the first non-null fix: it stores locData, draws the position and a circle around
     * it, zooms in, and recomputes the list distances.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;

            // The client is stopped and released after the first fix; onDestroy checks for null
            // because of this.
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

            // Kept in a field because showParkList reads it later to measure distances.
            locData = new LocationData();
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            locData.accuracy = location.getRadius();
            locData.direction = location.getDirection();

            myLocationOverlay.setData(locData);
            mMapView.getOverlays().add(myLocationOverlay);

            // Same conversion to millionths of a degree as used for the parks, so the marker, the
            // circle and the distance share one scale.
            GeoPoint localPoint = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));

            GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mMapView);
            graphicsOverlay.setData(drawCircle(localPoint));

            mMapView.getOverlays().add(graphicsOverlay);
            mMapView.refresh();

            // Moves the map to the fix at zoom 14, replacing the start view set in onCreate.
            MKMapStatus mkmapstatus = new MKMapStatus();
            mkmapstatus.zoom = 14;
            mkmapstatus.targetGeo = localPoint;


            mMapView.getController().setMapStatusWithAnimation(mkmapstatus);

            showParkList();


        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Rebuilt by each addItemOn call, which must run before a marker tap because onTap uses it.
     */
    private PopupOverlay pop = null;
    LocationData locData = null;

    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    private OverlayParkinglots mOverlay;
    private TextView popupText = null;
    private View popupInfo = null;
    private Button button = null; // 气泡图标
    /**
     * Set in onTap; the popup click listener reads its snippet, which holds the park id.
     */
    private OverlayItem mCurItem = null; // 当前点击的overlayitem

    /**
     * Builds a filled circle of radius 1500 (in the unit used by Geometry.setCircle) around the
     * point. The fill uses RGB 228, 240, 253 with alpha 126, which makes it semi-transparent, and
     * the outline is one unit wide.
     */
    public Graphic drawCircle(GeoPoint pt1) {
        Geometry circleGeometry = new Geometry();

        circleGeometry.setCircle(pt1, 1500);

        Symbol circleSymbol = new Symbol();
        Symbol.Color circleColor = circleSymbol.new Color();
        circleColor.red = 228;
        circleColor.green = 240;
        circleColor.blue = 253;
        circleColor.alpha = 126;

        circleSymbol.setSurface(circleColor, 1, 3, new Symbol.Stroke(1,
                circleSymbol.new Color(0xff7a98e1)));
        return new Graphic(circleGeometry, circleSymbol);
    }

    public void addItemOn(List<Park> listPark) {
        // The markers of the zone shown before are dropped, so the map shows only this list.
        mGeoList.clear();
        for (int i = 0; i < listPark.size(); i++) {
            // A park without coordinates keeps 0 and 0, so its marker is placed at that point
            // rather than skipped.
            int lat = 0;
            int lng = 0;
            Park _park = listPark.get(i);
            if (_park.getLatitude() != null && !"".equals(_park.getLatitude())) {
                lat = (int) (Double.valueOf(_park.getLatitude()) * 1E6);
            }
            if (_park.getLongtitude() != null && !"".equals(_park.getLongtitude())) {
                lng = (int) (Double.valueOf(_park.getLongtitude()) * 1E6);
            }

            // The title carries the park name for the popup, and the snippet carries the id as
            // text for toParkinglot.
            OverlayItem item = new OverlayItem(new GeoPoint(lat, lng), _park.getPark_name(), _park.getId() + "");
            mGeoList.add(item);

        }

        Drawable marker = getResources().getDrawable(R.drawable.icon_park);
        // The old overlay is removed before a new one is made; on the first call mOverlay is still
        // null.
        mMapView.getOverlays().remove(mOverlay);
        mOverlay = new OverlayParkinglots(marker, mMapView);
        for (OverlayItem item : mGeoList) {
            mOverlay.addItem(item);

        }

        mMapView.getOverlays().add(mOverlay);
        mMapView.refresh();

        // A popup click opens the park whose marker was tapped last.
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {

                toParkinglot(mCurItem.getSnippet());


            }
        };

        pop = new PopupOverlay(mMapView, popListener);
    }

    /**
     * The id is passed as a String extra named park_id to the detail activity.
     */
    public void toParkinglot(String park_id) {
        Intent intent = new Intent();
        intent.putExtra("park_id", park_id);

        intent.setClass(this, ParkinglotActivity.class);
        startActivity(intent);
    }

    /**
     * Marker layer for the parks. A tap on a marker shows its name in a popup, and a tap on the
     * empty map hides the popup.
     */
    class OverlayParkinglots extends ItemizedOverlay<OverlayItem> {

        public OverlayParkinglots(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);

        }

        /*
		 *	点击停车场标注时，在该位置弹出显示停车场名称的泡泡
		 */
        @Override
        public boolean onTap(int index) {

            // The name is set in the text view before the view is turned into a bitmap, so the
            // popup shows this park. The value 65 is passed as the popup's offset from the point.
            OverlayItem item = getItem(index);
            mCurItem = item;
            popupText.setText(mCurItem.getTitle());

            Bitmap[] bitMaps = {
                    BMapUtil.getBitmapFromView(popupInfo)
            };
            pop.showPopup(bitMaps, item.getPoint(), 65);


            return true;
        }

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
     * Each lifecycle call is passed on to the MapView, as the map library requires.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }

        // The map view is destroyed only after the location client has been stopped.
        mMapView.destroy();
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
}
