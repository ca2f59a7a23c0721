/*
 * Shows the cars parked at one parking lot, together with the lot's address, remark and up to two
 * photos. onCreate reads park_id, shows a progress dialog and calls requestInternetData, which
 * starts a watchdog thread and a worker thread. The worker queries the web service and posts its
 * result to mHandler, which parses the JSON on the main thread and fills the list and photo grid
 * through initCarList and showCarList. The volatile tempTime is shared by the two threads and
 * decides whether the timeout toast or the data is delivered. Tapping a car opens
 * CarDetailActivity, and tapping a photo opens SpaceImageDetailActivity.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.adapter.CarListAdapter;
import com.fenreren.ars.sharedcar.entity.ArsCarInfo;
import com.fenreren.ars.sharedcar.ui.SquareCenterImageView;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars.sharedcar.util.MyApplication;
import com.fenreren.ars786.util.webservice.WsClient;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class ParkinglotActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ParkinglotActivity";
	/**
	 * Holds 10000 while a request is pending; the worker overwrites it with the request's elapsed
	 * milliseconds, and the watchdog reads it after sleeping.
	 */
	private volatile long tempTime;
	private ProgressDialog progressDialog;
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Directory on external storage that initImageLoader uses as the unlimited disk cache for
	 * downloaded photos.
	 */
	public static final String IMAGES_FOLDER = SDCARD_PATH + File.separator + "sharecar"
			+ File.separator + "images" + File.separator;

	private TextView main_title;
	private ListView car_list_view;
	private ArrayList<ArsCarInfo> carInfoList;
	private View go_back_view;
	private String park_id = "";
	/**
	 * Static display options; initImageLoader builds them and installs them as the loader's
	 * defaults.
	 */
	public static DisplayImageOptions mNormalImageOptions;
	private GridView getcarstation_pic;
	private TextView getcarstation_address;
	private TextView getcarstation_remark;
	private String parkRemark ;
	private String parkPhotos ;
	private String parkAddress ;
	private WsClient wsClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// The web service client must exist before the worker thread started at the end of
		// onCreate calls soapGetInfo.
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.parkinglot);
		
		MyApplication application = (MyApplication) getApplication();
		// Registers this activity with the application's list; onDestroy removes it again.
		application.addActivity(this);
		
		initImageLoader(this);
		findViews();
		// The launching intent must carry extras with "park_id"; the worker sends it as the "id"
		// argument.
		park_id = getIntent().getExtras().getString("park_id");
		progressDialog = ProgressDialog.show(this, getText(R.string.t_pg_title),
				getText(R.string.t_pg_loading));
		// The dialog shown just before this call stays up until mHandler receives a timeout or
		// result message.
		requestInternetData(GetCarlistRunnable.class);
	}

	private void findViews() {
		main_title = (TextView)findViewById(R.parkinglot_id.main_title);
		Typeface mt_typeface = Typeface.createFromAsset(getAssets(), "fonts/FashionSecondaryBlack.TTF");
		main_title.setTypeface(mt_typeface);
		car_list_view = (ListView) findViewById(R.parkinglot_id.car_list_view);
		go_back_view = findViewById(R.parkinglot_id.go_back_view);
		go_back_view.setOnClickListener(this);
		getcarstation_pic = (GridView) findViewById(R.to_order_detail_id.getcarstation_pic);
		getcarstation_address = (TextView) findViewById(R.to_order_detail_id.getcarstation_address);
		getcarstation_remark = (TextView) findViewById(R.to_order_detail_id.getcarstation_remark);
	}

	@Override
	public void onClick(View _v) {
		switch (_v.getId()) {
		case R.parkinglot_id.go_back_view:
			// Dismisses the progress dialog first, so it is not left attached to the activity that
			// finish() is about to close.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Intent _intent2 = new Intent();
			_intent2.setClass(ParkinglotActivity.this, ContentActivity.class);
			startActivity(_intent2);
			finish();
			break;
		}
	}

	/**
	 * Builds a fresh list from the "content" array, then shows it. A car whose object lacks any of
	 * the six keys, or has a non-integer id, throws JSONException inside the loop and is skipped.
	 * For example, three entries with the second missing "car_color" yield a two-car list.
	 */
	public void initCarList(JSONArray _carList) {
		carInfoList = new ArrayList<ArsCarInfo>();
		for (int i = 0; i < _carList.length(); i++) {
			JSONObject _car;
			try {
				_car = _carList.getJSONObject(i);
				ArsCarInfo _carInfo = new ArsCarInfo();
				_carInfo.setCar_info_id(_car.getInt("car_info_id"));
				_carInfo.setCar_prod_name(_car.getString("car_prod_name"));
				_carInfo.setCar_plates(_car.getString("car_plates"));
				_carInfo.setCar_color(_car.getString("car_color"));
				_carInfo.setDay_per_hourStr(_car.getString("day_per_hourStr"));
				_carInfo.setAll_dayStr(_car.getString("all_dayStr"));
				carInfoList.add(_carInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showCarList();

	}

	/**
	 * Rebuilds the list adapter and photo grid from carInfoList, parkAddress, parkRemark and
	 * parkPhotos, which mHandler sets from the same response. The item listener indexes
	 * carInfoList, so the adapter and the listener always see the same list.
	 */
	public void showCarList() {
		CarListAdapter carListAdapter = new CarListAdapter(this, getLayoutInflater(), carInfoList);
		car_list_view.setAdapter(carListAdapter);
		getcarstation_address.setText("地址：" + parkAddress);
		getcarstation_remark.setText(parkRemark);
		List<String> datas = new ArrayList<String>();
		// A null photo string gives an empty array, so the loop adds nothing and the grid stays
		// empty.
		String[] parkPhotoList = parkPhotos != null ? parkPhotos.split(";") : new String[0];
		// For example, "a;b;c;d" gives len 3 and shows b and c. "a;b" gives len 2 and shows only
		// b. A single entry shows nothing.
		int len=3;
		if(parkPhotoList.length <=3){
			len = parkPhotoList.length;
		}
		// The first entry of the photo list is skipped; at most two photos are shown
		for(int i=1;i<len ;i++){
			datas.add("http://www.carshare.example"+parkPhotoList[i]);
		}
		Log.e("datas",datas.toString());
		getcarstation_pic.setAdapter(new ImagesInnerGridViewAdapter(datas));
		car_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> _arg0, View _arg1, int _position, long _arg3) {
				Log.i(this.toString(), "onItemClick");
				Intent intent = new Intent();
				// The list position maps directly to the carInfoList index. The id is sent as a
				// String extra.
				intent.putExtra("car_info_id", carInfoList.get(_position).getCar_info_id() + "");
				intent.setClass(ParkinglotActivity.this, CarDetailActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Shows an empty list while keeping the lot's address, remark and photo fields from the last
	 * successful response.
	 */
	public void clearParkList() {
		carInfoList = new ArrayList<ArsCarInfo>();
		showCarList();
	}

	// Starts the timeout watchdog and runs a new instance of the given runnable class
	private void requestInternetData(Class clazz) {
		// Resetting to 10000 before either thread starts puts the request in the pending state. If
		// the worker has not finished when the watchdog wakes, the watchdog still sees 10000 and
		// reports a timeout.
		tempTime = 10000;
		new Thread(new ConnectInternetTimeout()).start();
		try {
			// getConstructors()[0] is the runnable's public no-argument constructor. Because the
			// class is inner, its first parameter is the enclosing activity, hence
			// newInstance(this). Any reflection failure is rethrown unchecked.
			new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the main thread. Message 0 is the watchdog's timeout, 1 carries an "isConnect" flag,
	 * and 21 carries the web service's "result" string.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch (msg.what) {
			case -1:
				break;
			case 0:
				if (progressDialog != null) {
					progressDialog.setMessage(getText(R.string.t_network_timeout));
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(ParkinglotActivity.this, getText(R.string.t_network_timeout_try),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case 1:
				LogUtil.e(TAG, "connnet check------");
				boolean state = msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG, "state==" + state);
				if (state) {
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
			case 21:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String resultjson = msg.getData().getString("result");
				// A null or empty result, which the worker sends when the call threw, only
				// dismisses the dialog. A status other than "1" or "0" also changes nothing.
				if (resultjson != null && !"".equals(resultjson)) {
					try {
						JSONTokener jsonTokener = new JSONTokener(resultjson);
						// The cast expects the response to be a JSON object. "1" fills the lot
						// fields before initCarList, because showCarList reads them.
						JSONObject resultJson = (JSONObject) jsonTokener.nextValue();
						String status = (String) resultJson.get("status");
						if ("1".equals(status)) {
							parkRemark = resultJson.getString("parkRemark");
							parkPhotos = resultJson.getString("parkPhoto");
							parkAddress = resultJson.getString("parkAddress");
							initCarList((JSONArray) resultJson.get("content"));
						} else if ("0".equals(status)) {
							clearParkList();
							Toast.makeText(ParkinglotActivity.this,
									getText(R.string.t_no_cardetail), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						LogUtil.e(TAG, "JSONException ------" + e.toString());
						Toast.makeText(ParkinglotActivity.this,
								getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
					}

				}
				break;
			default:
				break;
			}
			// Drops any queued messages with the same code, so a duplicate timeout or result
			// message is not handled twice.
			removeMessages(msg.what);
		}
	};

	/**
	 * Sleeps the fixed 10 seconds, then posts message 0 only if tempTime still shows a pending or
	 * over-long request. If it is interrupted during the sleep, it posts nothing.
	 */
	public class ConnectInternetTimeout implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
				return;
			}
			if (tempTime >= 10000L) {
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putLong("connectInternetTimeout", 10000L);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Times handingBusiness and forwards the msgWhat and bundle that the subclass set to mHandler.
	 * msgWhat defaults to -1, which the handler ignores.
	 */
	public abstract class PowerRunnable implements Runnable {
		private int msgWhat = -1;
		private Bundle bundle;
		
		/**
		 * @return the bundle
		 */
		public Bundle getBundle() {
			return bundle;
		}

		/**
		 * @param bundle
		 *            the bundle to set
		 */
		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		private PowerRunnable() {
		}

		public PowerRunnable(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		/**
		 * @return the msgWhat
		 */
		public int getMsgWhat() {
			return msgWhat;
		}

		/**
		 * @param msgWhat
		 *            the msgWhat to set
		 */
		public void setMsgWhat(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			handingBusiness();
			long endTime = System.currentTimeMillis();
			// Publishes the elapsed time that the watchdog compares against 10000.
			synchronized (ParkinglotActivity.this) {
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// A request slower than 10 seconds is dropped, because the watchdog has already
			// reported the timeout. For example, 12000 ms posts nothing here, while 800 ms posts
			// the result.
			if (tempTime > 10000) {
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
	public class GetCarlistRunnable extends PowerRunnable {
		String result;
		Boolean isConnect = false;
		Bundle data = new Bundle();

		public GetCarlistRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			try {
				result = wsClient.soapGetInfo("getCarsByPark", "id", park_id);
				
				Log.i("WS_RESULT", "===== result:"+result);
			} catch (IOException e) {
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
			data.putString("result", result);
			setBundle(data);
			setMsgWhat(21);
		}

	}


	private void initImageLoader(Context context) {
		// Use 1/5th of the maximum heap for the memory cache.
		final int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 5);
		
		// LruMemoryCache is used on API level 9 and above, and LRULimitedMemoryCache on earlier
		// versions, both sized to the computed limit.
		final MemoryCacheAware<String, android.graphics.Bitmap> memoryCache = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new LruMemoryCache(memCacheSize) : new LRULimitedMemoryCache(memCacheSize);
		// RGB_565 stores two bytes per pixel instead of four, with no alpha channel, and images
		// are cached both in memory and on disk.
		mNormalImageOptions = new DisplayImageOptions.Builder().bitmapConfig(android.graphics.Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
		// LIFO order loads the most recently requested images first. Three loader threads run
		// below normal priority, and only one decoded size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(mNormalImageOptions).denyCacheImageMultipleSizesInMemory().discCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache(new File(IMAGES_FOLDER))).memoryCache(memoryCache).tasksProcessingOrder(QueueProcessingType.LIFO).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3).build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Backs the photo grid with the image URLs built by showCarList.
	 */
	private class ImagesInnerGridViewAdapter extends BaseAdapter {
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
	        return position;
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A new view is created for every position and convertView is not reused, so each call
	        // starts its own image load.
	        final SquareCenterImageView imageView = new SquareCenterImageView(ParkinglotActivity.this);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        ImageLoader.getInstance().displayImage(datas.get(position), imageView);
	        imageView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Passes the whole URL list, the tapped index, and the view's on-screen
	            	// position and size to the detail screen.
	            	Intent intent = new Intent(ParkinglotActivity.this, SpaceImageDetailActivity.class);
	                intent.putExtra("images", (ArrayList<String>) datas);
	                intent.putExtra("position", position);
	
	                int[] location = new int[2];
	                imageView.getLocationOnScreen(location);
	                intent.putExtra("locationX", location[0]);
	                intent.putExtra("locationY", location[1]);
	
	                intent.putExtra("width", imageView.getWidth());
	                intent.putExtra("height", imageView.getHeight());
	                ParkinglotActivity.this.startActivity(intent);
	                // Turns off the system transition animation for this launch.
	                overridePendingTransition(0, 0);
	            }
	        });
	        return imageView;
	    }
	}

	@Override
	protected void onDestroy() {
		// Leaves the list that MyApplication.close finishes.
		((MyApplication) getApplication()).arrayDeque.remove(this);
		super.onDestroy();
	}
}
