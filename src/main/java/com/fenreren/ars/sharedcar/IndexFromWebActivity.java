/*
 * Shows the home page as a web page in a WebView and fills a city spinner from the web service.
 * The chosen city decides which city-specific page is loaded. At start it picks a city from saved
 * preferences and loads a default page. Then requestInternetData runs GetCityRunnable on a worker
 * thread, together with a ConnectInternetTimeout watchdog; the two share tempTime, and only one of
 * them ends up posting to mHandler. Buttons in the page call DemoJavaScriptInterface, which posts
 * message codes to mHandler. mHandler then opens the matching activity or starts a phone call.
 * Spinner changes save the city and load that city's page.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.entity.Opencity;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IndexFromWebActivity extends Activity {
	private static final String TAG = "IndexFromWebActivity";
	private WebView indexLoad;
	private ProgressDialog proDlg;
	private ProgressDialog proDlg1;
	private static final String BUNDLE_CONTENT = "content";
	/**
	 * Fallback list with a single city. It is used when the city fetch returns status "-1" or "0",
	 * and it is replaced by the server's list on status "1".
	 */
	private static String[] cityNames = { "烟台" };
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0x00;
	private static final int MSG_CONNECT_INTERNET = 0x01;
	protected static final int MSG_CHONGDING = 25;
	private static final int MSG_DIANHUA = 24;
	private static final int MSG_YUDING = 23;
	private static final int MSG_ZHUCE = 21;
	private static final int MSG_GETCITY = 20;
	private static final int MSG_DENGLU = 22;
	/**
	 * Given in milliseconds. It also works as a sentinel value: tempTime stays at TIMEOUT until a
	 * worker finishes.
	 */
	private static final long TIMEOUT = 1000000;
	/**
	 * Written by PowerRunnable.run when the worker finishes and read by ConnectInternetTimeout.
	 * This tells the watchdog whether the request has already completed.
	 */
	private long tempTime;
	private WsClient wsClient;// WebService调用类
	private Spinner citySp;
	private ArrayAdapter<String> cityAdapter;
	private List<Opencity> cityList = new ArrayList<Opencity>();
	private List<String> cityStrList = new ArrayList<String>();
	private String city;
	/**
	 * Index into cityList of the selected city. It is set when the fetched list matches usedcity
	 * and again on each spinner selection.
	 */
	private int currentId = 0;
	/**
	 * Counts spinner selection callbacks, so that the first one can be ignored.
	 */
	private int clickCount = 0;
	private String userId;
	private String usedcity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// Used by the WebViewClient to build its progress dialog, because inside that anonymous
		// class "this" is the client and not the activity.
		ctx = this;
		wsClient = WsClient.getInstance().initWsClient(this);// 实现WebService
		setContentView(R.layout.index);
		userId = getSharedPreferences("_cache", MODE_PRIVATE).getString(
				"userId", "");
		usedcity = getSharedPreferences("_cache", MODE_PRIVATE).getString(
				"usedcity", "");
		String topCity = getSharedPreferences("_cache", MODE_PRIVATE)
				.getString("topCity", "");
		LogUtil.e(TAG, "usedcity:" + usedcity);
		LogUtil.e(TAG, "topCity:" + topCity);
		// A city the user has already chosen in the spinner ("topCity") wins over "usedcity". If
		// neither is stored, the default is 烟台.
		if (topCity != null && !topCity.trim().equals("")) {
			usedcity = topCity;
		} else {
			if (usedcity == null || usedcity.equals("")) {
				usedcity = "烟台";
			}
		}
		// Writes the resolved city back as "topCity", so the next launch starts from the same
		// city.
		getSharedPreferences("_cache", MODE_PRIVATE).edit()
				.putString("topCity", usedcity).commit();
		setupViews();// 找到各个元素;
		requestInternetData(GetCityRunnable.class);
	}

	private void setupViews() {
		citySp = (Spinner) findViewById(R.id.citySp);
		indexLoad = (WebView) findViewById(R.id.indexLoad);
		indexLoad.getSettings().setJavaScriptEnabled(true);
		indexLoad.getSettings().setLoadsImagesAutomatically(true);
		// Pages can call these methods from JavaScript as the object "demo".
		indexLoad.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		indexLoad.getSettings().setAppCacheEnabled(false);
		indexLoad.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is created once and reused for every page load. It cannot be
				// cancelled and closes only in onPageFinished.
				if (proDlg == null) {
					proDlg = new ProgressDialog(ctx);
					proDlg.setMessage("正在加载，请稍后。。。");
					proDlg.setCancelable(false);
				}
				LogUtil.e(TAG, "onPageStarted:");
				proDlg.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDlg.isShowing()) {
					proDlg.dismiss();
				}
				LogUtil.e(TAG, "onPageFinished:");
				indexLoad.setVisibility(android.view.View.VISIBLE);
			}
		});
		indexLoad.loadUrl("http://www.carshare.example/indexandroidyantai.html");
	}

	/**
	 * 
	 * 请求数据的通用方法
	 * 
	 * @param clazz
	 */
	private void requestInternetData(Class clazz) {
		// This dialog is not cancelable. It stays up until mHandler handles either MSG_GETCITY or
		// MSG_CONNECT_INTERNET_TIMEOUT.
		proDlg1 = ProgressDialog.show(IndexFromWebActivity.this,
				getString(R.string.notice), "正在连接服务器...", true, false);
		// Sets the sentinel before either thread starts. Otherwise the watchdog could read a
		// smaller value left over from an earlier request.
		tempTime = TIMEOUT;
		new Thread(new ConnectInternetTimeout()).start();
		try {
			// For an inner class, the first public constructor takes the enclosing activity as a
			// hidden parameter, which is why the activity is passed to newInstance. This only
			// works for non-static inner subclasses with a single public constructor, such as
			// GetCityRunnable.
			new Thread((Runnable) clazz.getConstructors()[0]
					.newInstance(IndexFromWebActivity.this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		userId = getSharedPreferences("_cache", MODE_PRIVATE).getString(
				"userId", "");
	}

	/**
	 * Returns true without showing anything when no user is logged in. Otherwise it shows a dialog
	 * offering to switch accounts and returns false.
	 */
	private Boolean dengluDialog(String userId) {
		if (userId != null && !"".equals(userId)) {
			String loginMsg = "您目前已经登录状态";
			new AlertDialog.Builder(IndexFromWebActivity.this)
					.setTitle("提示信息")
					.setMessage(loginMsg)
					.setPositiveButton("切换账户",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored credentials before opening LoginActivity,
									// so the app does not keep treating the old account as logged
									// in.
									getSharedPreferences("_cache", MODE_PRIVATE)
											.edit().putString("userId", "")
											.putString("password", "")
											.commit();
									Bundle bundle = new Bundle();
									bundle.putString("activityFrom",
											"ContentActivity");
									startActivity(new Intent()
											.setClassName(
													"com.fenreren.ars.sharedcar",
													"com.fenreren.ars.sharedcar.LoginActivity")
											.putExtras(bundle));
									dialog.dismiss();
								}
							})
					.setNegativeButton("返回首页",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return false;
		}
		return true;
	}

	/**
	 * Watchdog thread. It sleeps for the whole TIMEOUT and then checks whether the worker has
	 * reported back.
	 */
	public class ConnectInternetTimeout implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				return;
			}
			// Example: the worker finishes in 300 ms and sets tempTime to 300. When the watchdog
			// wakes, 300 < TIMEOUT, so no timeout message is posted. If tempTime is still TIMEOUT,
			// the worker has not finished, and the timeout is posted.
			if (tempTime >= TIMEOUT) {
				final Message msg = mHandler.obtainMessage();
				msg.what = MSG_CONNECT_INTERNET_TIMEOUT;
				final Bundle data = new Bundle();
				data.putLong("connectInternetTimeout", TIMEOUT);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Base class for request workers. handingBusiness does the work and must set the bundle and
	 * msgWhat that run posts to mHandler.
	 */
	public abstract class PowerRunnable implements Runnable {
		private int msgWhat = -1;

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		private Bundle bundle;

		private PowerRunnable() {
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
			final long startTime = System.currentTimeMillis();
			this.handingBusiness();
			final long endTime = System.currentTimeMillis();
			// Locks on the activity instance while writing the time the worker took.
			synchronized (IndexFromWebActivity.this) {
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// A result that arrives after the timeout is dropped, because the watchdog has already
			// reported a timeout.
			if (tempTime > TIMEOUT) {
				LogUtil.e(TAG, "return.....");
				return;
			}
			final Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		public abstract void handingBusiness();
	}

	/** 定义异步整体加载数据的勾子 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch (msg.what) {
			case MSG_ZHUCE:
				startActivity(new Intent()
						.setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.RegistFirstActivity"));
				break;
			case MSG_DENGLU:
				// Not logged in: opens LoginActivity directly. Logged in: asks first whether to
				// switch accounts.
				if (userId == null || "".equals(userId)) {
					Bundle bundle = new Bundle();
					bundle.putString("activityFrom", "ContentActivity");
					startActivity(new Intent()
							.setClassName("com.fenreren.ars.sharedcar",
									"com.fenreren.ars.sharedcar.LoginActivity")
							.putExtras(bundle));
				} else {
					dengluDialog(userId);
				}
				break;
			case MSG_YUDING:
				LogUtil.e(TAG, "MSG_YUDING:");
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.ContentActivity"));
				break;
			case MSG_DIANHUA:
				startActivity(new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4000000000")));
				break;
			case MSG_CHONGDING:
				startActivity(new Intent()
						.setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.ChongDingActivity"));
				break;
			case MSG_CONNECT_INTERNET_TIMEOUT:
				if (proDlg1 != null) {
					proDlg1.dismiss();
					proDlg1 = null;
				}
				Toast.makeText(IndexFromWebActivity.this,
						getText(R.string.t_network_timeout_try), Toast.LENGTH_SHORT).show();
				break;
			case MSG_GETCITY:// 获取城市信息
				if (proDlg1 != null) {
					proDlg1.dismiss();
					proDlg1 = null;
				}
				String result = msg.getData().getString(BUNDLE_CONTENT);
				JSONTokener jsonTokener1 = new JSONTokener(result);
				try {
					JSONObject jsonObject1 = (JSONObject) jsonTokener1
							.nextValue();
					String status = (String) jsonObject1.get("status");
					// On "-1" or "0", shows the raw reply and falls back to the built-in city list
					// and the default page.
					if ("-1".equals(status) || "0".equals(status)) {
						Toast.makeText(IndexFromWebActivity.this, result,
								Toast.LENGTH_SHORT).show();
						cityAdapter = new ArrayAdapter<String>(
								IndexFromWebActivity.this,
								android.R.layout.simple_spinner_item,
								cityNames);
						cityAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 设置适配器
						citySp.setAdapter(cityAdapter);
						citySp.setOnItemSelectedListener(new SpinnerSelectedListener());
						citySp.setVisibility(android.view.View.VISIBLE);
						indexLoad
								.loadUrl("http://www.carshare.example/indexandroidyantai.html");
					} else if ("1".equals(status)) {

						// Each entry must have "city" and "py" strings; a missing key throws and
						// ends the parsing in the catch below. Entries are appended, so fetching
						// again would add duplicates.
						JSONArray opencity = (JSONArray) jsonObject1
								.get("content");
						for (int i = 0; i < opencity.length(); i++) {
							JSONObject cj = opencity.getJSONObject(i);
							Opencity city = new Opencity();
							city.setCity(cj.getString("city"));
							city.setPy(cj.getString("py"));
							cityList.add(city);
							cityStrList.add(cj.getString("city"));
						}
						cityNames = cityStrList
								.toArray(new String[cityStrList.size()]);
						cityAdapter = new ArrayAdapter<String>(
								IndexFromWebActivity.this,
								android.R.layout.simple_spinner_item,
								cityNames);
						cityAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 设置适配器
						citySp.setAdapter(cityAdapter);
						String androidFileName = "";
						LogUtil.e(TAG, "cityList:" + cityList.size());
						// Loads the page named after the matching city's "py" value and saves that
						// value. If no city matches usedcity, currentId keeps its earlier value
						// and no page is loaded here.
						for (int i = 0; i < cityList.size(); i++) {
							final Opencity tmpOpencity = cityList.get(i);
							if (usedcity.equals(tmpOpencity.getCity())) {
								androidFileName = "indexandroid"
										+ tmpOpencity.getPy() + ".html";
								currentId = i;
								getSharedPreferences("_cache", MODE_PRIVATE)
										.edit()
										.putString("topCityPy",
												tmpOpencity.getPy()).commit();
								indexLoad.loadUrl("http://www.carshare.example/"
										+ androidFileName);
								break;
							}
						}
						LogUtil.e(TAG, "androidFileName:" + androidFileName);
						citySp.setSelection(currentId);
						citySp.setOnItemSelectedListener(new SpinnerSelectedListener());
						citySp.setVisibility(android.view.View.VISIBLE);
					}
				} catch (Exception e) {// 解析json异常
					e.printStackTrace();
				}

				break;
			}
			removeMessages(msg.what);
		}
	};

	/**
	 * Saves the picked city and loads its page. If the name is not in cityList, as with the
	 * fallback list, the file name stays empty and only the site root is loaded.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			city = cityAdapter.getItem(arg2).toString();
			String androidFileName = "";
			LogUtil.e(TAG, "cityList:" + cityList.size());
			for (int i = 0; i < cityList.size(); i++) {
				final Opencity tmpOpencity = cityList.get(i);
				if (city.equals(tmpOpencity.getCity())) {
					androidFileName = "indexandroid" + tmpOpencity.getPy()
							+ ".html";
					currentId = i;
					// "topCity" is saved here, so onCreate prefers this city on the next launch.
					getSharedPreferences("_cache", MODE_PRIVATE)
							.edit()
							.putString("topCityPy", tmpOpencity.getPy())
							.putString("topCity", city).commit();
					break;
				}
			}
			clickCount++;
			// The first callback comes from the spinner's initial selection. That city's page was
			// already loaded in the MSG_GETCITY branch, so it is not loaded again.
			if (clickCount == 1) {// 第一次激活调用
			} else {
				indexLoad.loadUrl("http://www.carshare.example/"
						+ androidFileName);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Fetches the open cities via "getCitys" with no parameters. It posts the raw reply under
	 * BUNDLE_CONTENT as MSG_GETCITY.
	 */
	public class GetCityRunnable extends PowerRunnable {
		Bundle data = new Bundle();
		String rs = "";

		public GetCityRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			// 连接网络
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			try {
				rs = wsClient.soapGetInfo("getCitys", set);
				data.putString(BUNDLE_CONTENT, rs);
			} catch (Exception e) {
				data.putBoolean("isConnect", false);
				setBundle(data);
				setMsgWhat(MSG_CONNECT_INTERNET);
			}
			setBundle(data);
			setMsgWhat(MSG_GETCITY);
		}
	}

	IndexFromWebActivity ctx;
	/**
	 * WebView calls these methods on a background thread. For that reason they only post a message
	 * code, and mHandler does the UI work on the UI thread.
	 */
	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		@JavascriptInterface
		public void toZhuce() {
			Message msg = new Message();
			msg.what = MSG_ZHUCE;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void toDenglu() {
			Message msg = new Message();
			msg.what = MSG_DENGLU;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void toYuding() {
			Message msg = new Message();
			msg.what = MSG_YUDING;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void toLaidian() {
			Message msg = new Message();
			msg.what = MSG_DIANHUA;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void toChongding() {
			Message msg = new Message();
			msg.what = MSG_CHONGDING;
			mHandler.sendMessage(msg);
		}
	}
}
