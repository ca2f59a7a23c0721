/*
 * Shows one rental order: it fetches the order's details in a background SOAP call, then fills in
 * planned and actual times, the total paid, the pickup and return stations, and the list of cost
 * items. requestInternetData starts two threads. One is a worker, built from a PowerRunnable
 * subclass, that runs the request. The other waits ten seconds and reports a timeout if the worker
 * has not finished. The worker and the timeout thread share tempTime. Both report through
 * mHandler, which runs on the UI thread, parses the JSON and calls the init methods, while the
 * progress dialog is closed by whichever message arrives first. Tapping a section header toggles
 * that section, and tapping a station icon opens a map screen with that station's coordinates.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.adapter.OrderDetailListAdapter;
import com.fenreren.ars.sharedcar.entity.TimeCostItem;
import com.fenreren.ars.sharedcar.ui.SquareCenterImageView;
import com.fenreren.ars.sharedcar.util.AutoListView;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars.sharedcar.util.MyApplication;
import com.fenreren.ars786.util.webservice.WsClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class OrderDetailActivity extends Activity implements View.OnClickListener{
	private FrameLayout btnReturn;
	private static final String TAG = "OrderDetailActivity";
	private String orderId;
	/**
	 * Message code for a finished detail request; the handler also uses 0 for a timeout and 1 for
	 * a failed connection.
	 */
	private static final int MSG_GETORDERDETAIL = 21;
	private MyApplication application;
	private WsClient wsClient;
	private RelativeLayout rent_time_view,rent_time_view1,rent_time_view2;
	private RelativeLayout list_rl;
	private ImageView to_money,to_getcarstation,to_returncarstation;
	private TextView start_time,end_time,shiji_start_time,shiji_end_time,getcarstation_tv,returncarstation_tv,time_total_tv;
	private TextView getcarstation_address,getcarstation_remark;
	private LinearLayout getcarstation_rl, returncarstation_rl;
	private TextView returncarstation_address,returncarstation_remark;
	private GridView getcarstation_pic,returncarstation_pic;
	private FrameLayout go_getcarstation_fl,go_returncarstation_fl; //到取车站/到还车站
	private AutoListView feiyong_list;
	/**
	 * These stay null until the detail response is parsed, so tapping a map icon earlier sends
	 * null extras.
	 */
	private String  getCarStationLat,getCarStationLnt,getCarStationParkName,getCarStationId,returnCarStationLat,returnCarStationLnt,returnCarStationParkName,returnCarStationId;           //到取车站Lat/到取车站lnt，到取车站名称, 到取车站id，到还车站Lat/到还车站lnt，到还车站名称, 到还车站id
	private ProgressDialog progressDialog;//请求网络弹出的框
	
	/**
	 * The order matters: the image loader must be set up before any grid adapter asks for
	 * thumbnails, and the views must exist before the request can return.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		/** 初始化照片加载框架*/
		initImageLoader(this);
		wsClient=WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.order_detail);
		application = (MyApplication) getApplication();
		application.addActivity(this);
        findViews();
		// The order id from the launching intent is sent as the orderId parameter of the SOAP
		// call.
		orderId = getIntent().getExtras().getString("order_id");
		// The dialog is dismissed by the first handler message, whether that reports success,
		// failure or timeout.
		progressDialog=ProgressDialog.show(this, getText(R.string.t_pg_title),getText(R.string.t_pg_loading));
		requestInternetData(GetOrderDetailRunnable.class);
	}
	
	private void findViews(){
		rent_time_view = (RelativeLayout)findViewById(R.to_order_detail_id.rent_time_view);
		rent_time_view.setOnClickListener(this);
		rent_time_view1 = (RelativeLayout)findViewById(R.to_order_detail_id.rent_time_view1);
		rent_time_view1.setOnClickListener(this);
		rent_time_view2 = (RelativeLayout)findViewById(R.to_order_detail_id.rent_time_view2);
		rent_time_view2.setOnClickListener(this);
		list_rl = (RelativeLayout)findViewById(R.to_order_detail_id.list_rl);
		
		to_money = (ImageView)findViewById(R.to_order_detail_id.to_money);
		to_getcarstation = (ImageView)findViewById(R.to_order_detail_id.to_getcarstation);
		to_returncarstation = (ImageView)findViewById(R.to_order_detail_id.to_returncarstation);
		btnReturn = (FrameLayout)findViewById(R.to_order_detail_id.go_back_view);
		btnReturn.setOnClickListener(this);
		feiyong_list = (AutoListView)findViewById(R.to_order_detail_id.feiyong_list);
		getcarstation_tv = (TextView)findViewById(R.to_order_detail_id.getcarstation_tv);
		returncarstation_tv = (TextView)findViewById(R.to_order_detail_id.returncarstation_tv);
		time_total_tv = (TextView)findViewById(R.to_order_detail_id.time_total_tv);
		
		start_time = (TextView)findViewById(R.to_order_detail_id.start_time);
		end_time = (TextView)findViewById(R.to_order_detail_id.end_time);
		shiji_start_time = (TextView)findViewById(R.to_order_detail_id.shiji_start_time);
		shiji_end_time = (TextView)findViewById(R.to_order_detail_id.shiji_end_time);
		
		getcarstation_rl = (LinearLayout)findViewById(R.to_order_detail_id.getcarstation_rl);
		getcarstation_address = (TextView)findViewById(R.to_order_detail_id.getcarstation_address);
		getcarstation_remark = (TextView)findViewById(R.to_order_detail_id.getcarstation_remark);
		getcarstation_pic = (GridView)findViewById(R.to_order_detail_id.getcarstation_pic);
		
		returncarstation_rl = (LinearLayout)findViewById(R.to_order_detail_id.returncarstation_rl);
		returncarstation_address = (TextView)findViewById(R.to_order_detail_id.returncarstation_address);
		returncarstation_remark = (TextView)findViewById(R.to_order_detail_id.returncarstation_remark);
		returncarstation_pic = (GridView)findViewById(R.to_order_detail_id.returncarstation_pic);
		
		go_getcarstation_fl = (FrameLayout)findViewById(R.to_order_detail_id.go_getcarstation_fl);
		go_getcarstation_fl.setOnClickListener(this);
		go_returncarstation_fl = (FrameLayout)findViewById(R.to_order_detail_id.go_returncarstation_fl);
		go_returncarstation_fl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.to_order_detail_id.go_back_view:// 返回
			finish();
			break;
		case R.to_order_detail_id.rent_time_view:// 取车站
			// Each header toggles its section between shown and GONE, and its indicator icon
			// between shown and INVISIBLE, so the icon keeps its space.
			changeVisiableGone(getcarstation_rl);
			changeVisiableIn(to_getcarstation);
			break;
		case R.to_order_detail_id.rent_time_view1:// 返回站
			changeVisiableGone(returncarstation_rl);
			changeVisiableIn(to_returncarstation);
			break;
		case R.to_order_detail_id.rent_time_view2:// 费用
			changeVisiableGone(list_rl);
			changeVisiableIn(to_money);
			break;
		case R.to_order_detail_id.go_getcarstation_fl:// 到取车站的定位图标
			// The target activity is named by package and class string, so renaming it would only
			// fail at run time.
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar", "com.fenreren.ars.sharedcar.CarStationDituActivity")
			.putExtra("lat", getCarStationLat).putExtra("lnt", getCarStationLnt).putExtra("parkName", getCarStationParkName).putExtra("id",getCarStationId)
			);
			break;
		case R.to_order_detail_id.go_returncarstation_fl:// 到还车站的定位图标
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar", "com.fenreren.ars.sharedcar.CarStationDituActivity").putExtra("lat", returnCarStationLat)
					.putExtra("lnt", returnCarStationLnt).putExtra("parkName", returnCarStationParkName).putExtra("id",returnCarStationId));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Toggles between VISIBLE and GONE, so the hidden view frees its layout space; a view that
	 * starts INVISIBLE becomes VISIBLE.
	 */
	public void changeVisiableGone(View view){
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Toggles between VISIBLE and INVISIBLE, so the view keeps its place in the layout while
	 * hidden.
	 */
	public void changeVisiableIn(View view){
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭进度条
	 * @param msg  是否要显示结果 
	 */
	public void killProgressDialog(String msg){
		// Nulling the field makes later calls do nothing, so a timeout that fires after a result
		// has already closed the dialog only shows its toast.
		if(progressDialog!=null){
			if(msg!=null){
				progressDialog.setMessage(msg);
			}
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
			
	/** 实始化订单详细信息列表 */
	public void initOrderdetailList(JSONObject jsonObject) {
		// getString throws on the first missing key, so the fields set before that key keep their
		// new text and the rest stay as laid out.
		try {
			start_time.setText(jsonObject.getString("preStartTime"));
			end_time.setText(jsonObject.getString("preEndTime"));
			shiji_start_time.setText(jsonObject.getString("startTime"));
			shiji_end_time.setText(jsonObject.getString("endTime"));
			getcarstation_tv.setText(jsonObject.getString("getCarPark"));
			returncarstation_tv.setText(jsonObject.getString("returnCarPark"));
			// The total is shown with the currency unit appended.
			time_total_tv.setText(jsonObject.getString("payTotal")+"元");
		} catch (JSONException e) {
			Toast.makeText(this, getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
			Log.e(TAG, e.toString());
		}
	}	
	
	/**实始化到取车站信息**/
	public void initGetPark(JSONObject jsonObject) {
		// The station's coordinates, name and id are saved for the map icon handler in onClick.
		try {
			getcarstation_address.setText("地址：" + jsonObject.getString("address"));
			getcarstation_remark.setText(jsonObject.getString("remark"));
			
			getCarStationLat = (jsonObject.getString("latitude"));
			getCarStationLnt = (jsonObject.getString("longtitude"));			
			getCarStationParkName = (jsonObject.getString("park_name"));
			getCarStationId = (jsonObject.getString("id"));
			
			List<String> _datas = new ArrayList<String>();
			_datas.clear();
			
			// Photos come as one string joined by ";". Entry 0 is skipped and at most entries 1
			// and 2 are used. For example, ";p1;p2;p3" splits into four parts, len becomes 3, and
			// p1 and p2 are added. A value with no ";" yields no photos.
			String[] park_photo_list = jsonObject.getString("park_photo").split(";");
			int len = (park_photo_list.length <= 3 ? park_photo_list.length : 3);
			for (int i = 1; i < len; i++) {
				_datas.add("http://www.carshare-images.example" + park_photo_list[i]);		
			}
			Log.e("datas", _datas.toString());
			getcarstation_pic.setAdapter(new ImagesInnerGridViewAdapter(_datas));

		} catch (JSONException e) {
			Toast.makeText(this, getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
			Log.e(TAG, e.toString());
		}
	}
	
	/**实始化到返回站信息**/
	public void initReturnPark(JSONObject jsonObject) {
		// Same steps as initGetPark, but it fills the return-station views and fields.
		try {
			returncarstation_address.setText("地址：" + jsonObject.getString("address"));
			returncarstation_remark.setText(jsonObject.getString("remark"));
						
			returnCarStationLat =(jsonObject.getString("latitude"));			
			returnCarStationLnt =(jsonObject.getString("longtitude"));
			returnCarStationParkName = (jsonObject.getString("park_name"));
			returnCarStationId = (jsonObject.getString("id"));
			
			List<String> _datas = new ArrayList<String>();
			_datas.clear();
			
			String[] park_photo_list = jsonObject.getString("park_photo").split(";");
			int len = (park_photo_list.length <= 3 ? park_photo_list.length : 3);
			for (int i = 1; i < len; i++) {
				_datas.add("http://www.carshare-images.example" + park_photo_list[i]);		
			}
			Log.e("datas", _datas.toString());
			returncarstation_pic.setAdapter(new ImagesInnerGridViewAdapter(_datas));

		} catch (JSONException e) {
			Toast.makeText(this, getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
			Log.e(TAG, e.toString());
		}
	}
	
	
	/**初始化费用信息列表**/
	public void initOrderCostInfo(JSONArray jsonArray) {
		ArrayList<TimeCostItem> costList = new ArrayList<TimeCostItem>();
		// A missing or JSON null array leaves the list untouched. If an entry fails to parse,
		// the items read before it are still shown.
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TimeCostItem _costItem = new TimeCostItem();
					_costItem.setItemName(jsonObject.getString("calc_name"));
					_costItem.setItemPrice(jsonObject.getString("per_price"));
					_costItem.setItemCost(jsonObject.getString("total"));
					costList.add(_costItem);
				}
			} catch (JSONException e) {
				Toast.makeText(this, getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
				Log.e("carDetailActivity_jsonInit", e.toString());
			}
			// The adapter is set even after a parse error, so the rows read before the bad entry
			// still appear.
			feiyong_list.setAdapter(new OrderDetailListAdapter(this, getLayoutInflater(), costList));

	  //解决ScrollView和ListView共存显示蛋疼的问题;强制重算listView及其它的高度
		  setListViewHeightBasedOnChildren(feiyong_list);
	   }
	}
		
		//解决ScrollView和ListView共存显示蛋疼的问题;强制重算listView及其它的高度
		//具体代码就是动态计算ListView的高度，完了拿scrollview的listview去完全展开。
		public void setListViewHeightBasedOnChildren(ListView listView) {  
		        // 获取ListView对应的Adapter  
		        ListAdapter listAdapter = listView.getAdapter();   
		        // Without an adapter there are no rows to measure, so the height is left alone.
		        if (listAdapter == null) {  
		            // pre-condition  
		            return;  
		        }  
		  
		        int totalHeight = 0;  
		        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
		            // A new row view is built for each item, and measure(0, 0) uses an UNSPECIFIED
		            // spec, so each row reports its natural height.
		            View listItem = listAdapter.getView(i, null, listView);  
		            listItem.measure(0, 0); // 计算子项View 的宽高  
		            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
		        }  

		        ViewGroup.LayoutParams params = listView.getLayoutParams();  
		        // Dividers sit only between rows, hence count - 1 (none for an empty list). For example,
		        // three 40 px rows with a 1 px divider give 120 + 2 = 122 px.
		        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
		        // listView.getDividerHeight()获取子项间分隔符占用的高度  
		        // params.height最后得到整个ListView完整显示需要的高度  
		        listView.setLayoutParams(params);  
		    } 
	
	/**网络连接检查线程*/
	public class ConnectInternetTimeout implements Runnable {
		@Override
		public void run() {
			// Runs once per request, in parallel with the worker.
			try {
				// 睡十秒继续执行
				Thread.sleep(10000l);
			} catch (InterruptedException e) {
				return;  //此处线程无错时是不可能不能休息的，更不期望其它线程中断它，假设线程中断则直接返回即可
			}
			// tempTime stays at the 10000 set by requestInternetData until the worker finishes, so
			// this fires when no result came within the ten seconds, or when the worker took 10000
			// ms or longer.
			if(tempTime>=10000l){
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putLong("connectInternetTimeout", 10000l);
				msg.setData(data);
				// 向UI组件传递文本框的内容
				mHandler.sendMessage(msg);
			}	
		}
	}
	
	/**读sp的值*/
	protected String readPreferences(String fileName, String key) {
		// Returns null when the key is absent from the private preferences file.
		SharedPreferences sp = this.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	/**请求网络数据处理*/
	private void requestInternetData(Class clazz){
		// Resetting tempTime to 10000 before both threads start is what marks the request as not
		// yet answered.
		tempTime=10000l;
		//连接访问网络之前开启超时线程，超过tempTime不返回就报错
		new Thread(new ConnectInternetTimeout()).start();
		//开启线程请求网络
		try{
			// The class must be a non-static inner Runnable whose only public constructor takes
			// the activity. Java passes the enclosing instance as that constructor's first
			// argument, which is why newInstance(this) works for GetOrderDetailRunnable.
			new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
		}catch(Exception e){
			Log.e("======================================", e.toString());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 接口跳转（不同界面的调来调去）
	 * @param scrren_id
	 *            所跳转的activity标识
	 * @param activityClass
	 *            activity的类
	 */
	@SuppressWarnings("rawtypes")
	public void toOtherActivity(int scrren_id, Class activityClass) {
		Intent _intent = new Intent();
		_intent.setClass(this, activityClass);
		startActivity(_intent);
		// Called after startActivity, so the new screen is already being launched when the
		// application closes its registered activities.
		application.close();
	}

    /**
     * Created during construction on the main thread, so the no-argument Handler posts to the UI
     * looper, and its code may touch views.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			String resultjson;
			switch (msg.what) {
			// 响应超时
			case 0:
				// The dialog shows the timeout text just before it is dismissed; the toast tells
				// the user to try again.
				killProgressDialog(getText(R.string.t_network_timeout).toString());
				Toast.makeText(OrderDetailActivity.this, getText(R.string.t_network_timeout_try), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG,"timeout------");
				break;

			// 网络连接检查结果
			case 1:
				LogUtil.e(TAG,"connnet check------");
				// The worker sends code 1 only from its exception paths, with isConnect false, so
				// in practice this takes the failure branch.
				boolean state = msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG,"state==" + state);
				if(state){
					killProgressDialog(getText(R.string.t_network_suc).toString());
				}else{
					killProgressDialog(getText(R.string.t_network_fail).toString());
				}
				break;

			// 加载订单详情
			case MSG_GETORDERDETAIL:
				killProgressDialog(null);
				resultjson = msg.getData().getString("result");
				// A null or empty result is ignored, apart from closing the dialog.
				if(resultjson!=null&&!"".equals(resultjson)){
					try {
						JSONTokener jsonTokener = new JSONTokener(resultjson);
						JSONObject resultJson = (JSONObject) jsonTokener.nextValue();
						// Any status other than "1" or "0" shows nothing. If a required member is
						// missing, the JSONException goes to the catch below, and the sections
						// filled before it stay filled.
						String status=(String) resultJson.get("status");
						//有数据
						if("1".equals(status)){ 
							initOrderdetailList((JSONObject) resultJson.get("content"));  //初始化订单详情
							// optJSONArray returns null when orderCalc is absent or not an array,
							// and initOrderCostInfo treats that as no cost rows.
							initOrderCostInfo(resultJson.optJSONArray("orderCalc"));
							initGetPark((JSONObject) resultJson.get("getPark")); //初始化到取车站信息
							initReturnPark((JSONObject) resultJson.get("returnPark")); //初始化到还车站信息							
							
						}else if("0".equals(status)){
							Toast.makeText(OrderDetailActivity.this,getText(R.string.t_no_orderdetail), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						LogUtil.e(TAG,"JSONException ------" + e.toString());
						Toast.makeText(OrderDetailActivity.this,getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Drops any queued messages with the same code, so a duplicate of this message is not
			// handled twice.
			this.removeMessages(msg.what);
		}
	};
	
	/**
	 * Subclasses do the work in handingBusiness and choose the reply there by setting the bundle
	 * and msgWhat; run times that work and posts the reply.
	 */
	public abstract class PowerRunnable implements Runnable {
		private Bundle bundle;
		/**
		 * 处理plus类型的消息队列
		 */
		private int msgWhat = -1;

		private PowerRunnable() {
		}

		/**
		 * 
		 * @param msgWhat
		 */
		public PowerRunnable(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		
		/**
		 * @return the bundle
		 */
		public Bundle getBundle() {
			return bundle;
		}

		/**
		 * @param bundle the bundle to set
		 */
		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		public int getMsgWhat() {
			return msgWhat;
		}

		public void setMsgWhat(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		public void run() {
			long startTime = System.currentTimeMillis();
			handingBusiness();
			long endTime = System.currentTimeMillis();
			synchronized (OrderDetailActivity.this) {
				// Writing the elapsed time also tells the timeout thread that the worker has
				// finished.
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG,"tempTime:"+tempTime);
			// A result that took longer than ten seconds is dropped, because the timeout message
			// has already been sent for it.
			if (tempTime > 10000l) {
				LogUtil.e(TAG,"return.....");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = msgWhat;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			
		};

		
		/**
		 * 具体的业务内容
		 */
		public abstract void handingBusiness();
	}
	
	/**
	 * Shared by the worker and the timeout thread and written from both background threads;
	 * volatile makes each write visible to the other.
	 */
	private volatile long tempTime;
	
	
	/**
	 * 获取订单详情
	 */
	public class GetOrderDetailRunnable extends PowerRunnable {
		/**
		 * The bundle and message code are filled in by handingBusiness before PowerRunnable.run
		 * sends them.
		 */
		String result;
		Boolean isConnect = false;
		Bundle data = new Bundle();
		public GetOrderDetailRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			try {
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("orderId", orderId);
				// The call blocks this worker thread until the web service answers or throws.
				result = wsClient.soapGetInfo("getOrderDetailById", set);
				Log.i("WS_RESULT", "===== result:"+result);
			} catch (IOException e) {
				LogUtil.e(TAG,e.toString());
				// Both failure kinds report code 1 with isConnect false, so the handler shows the
				// connection-failure text.
				data.putBoolean("isConnect", isConnect);
				this.setBundle(data);
				this.setMsgWhat(1);
				return;
			} catch (XmlPullParserException e) {
				LogUtil.e(TAG,e.toString());
				data.putBoolean("isConnect", isConnect);
				this.setBundle(data);
				this.setMsgWhat(1);
				return;
			}
			data.putString("result", result);
			this.setBundle(data);
			this.setMsgWhat(MSG_GETORDERDETAIL);
		}
	}
	
	/** ImageLoader 框架[自定义配置加载器] */
	public static DisplayImageOptions mNormalImageOptions;
	/**
	 * Computed once, when the class loads, from the external storage directory.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();
	public static final String IMAGES_FOLDER = SDCARD_PATH + File.separator
			+ "sharecar" + File.separator + "images" + File.separator;
	
	private void initImageLoader(Context context) {
		MemoryCacheAware<String, Bitmap> memoryCache;
		// A fifth of the maximum heap, in bytes; for example, a 64 MB heap gives about 12.8 MB of
		// bitmap cache.
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 5);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(memClass);
		} else {
			memoryCache = new LRULimitedMemoryCache(memClass);
		}

		// RGB_565 stores two bytes per pixel with no alpha. Images are cached in memory and on
		// disk, and the target view is cleared before each load.
		mNormalImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(mNormalImageOptions)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(IMAGES_FOLDER)))
				.memoryCache(memoryCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	// inner class
	private class ImagesInnerGridViewAdapter extends BaseAdapter {
		/**
		 * Holds the full photo URLs; the same list is handed to the detail screen when a thumbnail
		 * is tapped.
		 */
		private List<String> datas;
		public ImagesInnerGridViewAdapter(List<String> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the URL.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new square view is built on every call, and convertView is not reused.
			final SquareCenterImageView imageView = new SquareCenterImageView(OrderDetailActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			ImageLoader.getInstance().displayImage(datas.get(position), imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							SpaceImageDetailActivity.class);
					// The cast holds because both callers pass an ArrayList.
					intent.putExtra("images", (ArrayList<String>) datas);
					intent.putExtra("position", position);
					int[] location = new int[2];
					// The tapped thumbnail's screen position and size are passed along with its
					// index, and overridePendingTransition(0, 0) turns off the default window
					// animation.
					imageView.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", imageView.getWidth());
					intent.putExtra("height", imageView.getHeight());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});

			return imageView;
		}

	}

	@Override
	protected void onDestroy() {
		// Leaves the list that MyApplication.close finishes.
		application.arrayDeque.remove(this);
		// Removal happens before super.onDestroy, while the activity is still in that list.
		super.onDestroy();
	}
}
