/*
 * Shows the logged-in user's points total and a paged, pull-to-refresh history of point awards and
 * deductions, fetched from a SOAP web service. Each request builds a PowerRunnable subclass by
 * reflection and runs it on its own thread next to a ConnectInternetTimeout thread. Both threads
 * report to mHandler on the main thread, coordinating through the shared volatile tempTime and
 * message codes. mHandler parses the JSON reply and writes the rows into the JifenDBDao table. It
 * then reloads the whole table into data and refreshes the list adapter. The first load also sets
 * the total and always clears the table, while refreshes clear it only for page 1 and otherwise
 * append.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.util.LogUtils;
import com.fenreren.ars.sharedcar.dao.JifenDBDao;
import com.fenreren.ars.sharedcar.entity.Jifen;
import com.fenreren.ars.sharedcar.ui.MyListView;
import com.fenreren.ars.sharedcar.ui.MyListView.OnFootRefreshListener;
import com.fenreren.ars.sharedcar.ui.MyListView.OnRefreshListener;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JifenActivity extends Activity implements OnClickListener {

	/**
	 * Bundle key under which the request runnables pass the raw service reply to mHandler.
	 */
	public static final String BUNDLE_CONTENT = "content";

	private static final String TAG = "JifenActivity";
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	Button ret_jifen_btn;
	/**
	 * Rows shown by the adapter, one map per stored record with keys addTime, type, notes and
	 * points; mHandler replaces the whole list rather than editing it.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	JifenDBDao jifenDBDao;
	TextView jifenTv;
	/**
	 * Page number sent with the next request. Pull-down refresh sets it to 1 and footer refresh
	 * sets it to the list's page. Request threads read it, and mHandler reads it to decide whether
	 * to clear the table and rebuild the adapter.
	 */
	int nextpage = 1;
	int pagesize = 10;
	MyListView jifenLv;
	String status = "";
	private WsClient wsClient;
	/**
	 * Set to TIMEOUT when a request starts and overwritten with the measured duration when the
	 * work ends, so a value still at TIMEOUT after the timer's sleep means no reply arrived in
	 * time.
	 */
	private volatile long tempTime;
	/**
	 * Only the latest timer is kept; starting a new request interrupts the previous one so it
	 * exits without posting.
	 */
	private Thread timeoutThread;
	private ProgressDialog progressDialog;

	private static final int MSG_CONNECT_INTERNET = 1;
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	/**
	 * Ten seconds, used both as the timer's sleep and as the limit above which a finished request
	 * drops its reply.
	 */
	private static final long TIMEOUT = 10 * 1000;

	private static final int MSG_GETJIFEN = 21;
	protected String result;
	private static final int MSG_GETJIFEN_FIRST = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);// bugly

		wsClient = WsClient.getInstance().initWsClient(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.jifen);

		ret_jifen_btn = (Button) findViewById(R.id.ret_jifen_btn);
		ret_jifen_btn.setOnClickListener(this);

		jifenDBDao = new JifenDBDao(this);

		// 从服务器获取已登录用户的积分
		requestInternetData(GetJifenFirstRunnable.class);
		// The first request is started before jifenTv and jifenLv are looked up. This works
		// because mHandler handles messages on the main thread only after onCreate returns, and by
		// then both fields are set.
		jifenTv = (TextView) findViewById(R.id.jifenTv);
		jifenTv.setText("0分");

		jifenLv = (MyListView) findViewById(R.id.jifenLv);
		// Footer refresh loads the page the list asks for; its rows are appended to the stored
		// ones and the whole table is shown again.
		jifenLv.setonFootRefreshListener(new OnFootRefreshListener() {
			@Override
			public void onFootRefresh(int pageNo) {
				LogUtils.e(TAG, "onFootRefresh");
				nextpage = pageNo;
				// 从服务器获取已登录用户的积分
				requestInternetData(GetJifenRunnable.class, "1");
			}
		});
		// Pull-down refresh restarts at page 1, which makes mHandler clear the table and build a
		// new adapter.
		jifenLv.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtils.e(TAG, "onRefresh");
				nextpage = 1;
				// 从服务器获取已登录用户的积分
				requestInternetData(GetJifenRunnable.class, "1");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ret_jifen_btn:
			this.finish();
			break;
		}
	}

	/**
	 * On page 1 builds a new adapter over the data field and attaches it; on later pages reuses
	 * the existing one. The adapter reads data at call time, so callers replace data first and
	 * then call this. It also ends both list refresh indicators.
	 */
	public void gengxinjifen() {

		if (nextpage == 1) {

			adapter = new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					// view for a particular item
					View view = inflater.inflate(R.layout.jifenitem, null);
					Map<String, String> jifen = data.get(position);

					// fill view
					TextView timeTv1 = (TextView) view.findViewById(R.id.timeTv1);
					TextView leibie = (TextView) view.findViewById(R.id.leibie);
					TextView jifenDetail = (TextView) view.findViewById(R.id.jifenDetail);
					// Type 1 is shown as an award with its time and points, and types 2 and 3 as a
					// use with the deduction mark before the points. Any other type leaves the
					// time and amount views as the layout has them.
					if ("1".equals(jifen.get("type"))) {
						timeTv1.setText("奖励时间:" + jifen.get("addTime"));
						jifenDetail.setText(jifen.get("points"));
					} else if ("2".equals(jifen.get("type")) || "3".equals(jifen.get("type"))) {
						timeTv1.setText("使用时间:" + jifen.get("addTime"));
						jifenDetail.setText("扣" + jifen.get("points"));
					}
					leibie.setText(jifen.get("notes"));

					return view;
				}

				@Override
				public Object getItem(int position) {
					return data.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public int getCount() {
					return data.size();
				}
			};

			jifenLv.setAdapter(adapter);

		}

		adapter.notifyDataSetChanged();
		jifenLv.onRefreshComplete();
		jifenLv.onFootRefreshComplete();

	}

	/**
	 * 连接网络获取数据的方法
	 * 
	 * @param clazz
	 */
	private void requestInternetData(Class clazz) {
		// Only the initial load comes through this overload, so only it shows a non-cancelable
		// progress dialog.
		progressDialog = ProgressDialog.show(JifenActivity.this, getString(R.string.notice), "正在连接服务器...", true, false);
		// Resetting tempTime to TIMEOUT before the timer starts is what lets the timer tell that
		// no reply has come yet.
		tempTime = TIMEOUT;
		if (timeoutThread != null) timeoutThread.interrupt();
		timeoutThread = new Thread(new ConnectInternetTimeout());
		timeoutThread.start();

		try {
			// The request classes are inner classes, so their public constructor takes the
			// enclosing activity as a hidden argument, which is why newInstance receives this. Any
			// reflection failure is rethrown as a RuntimeException.
			Constructor constructor = clazz.getConstructors()[0];
			new Thread((Runnable) constructor.newInstance(this)).start();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 连接网络获取数据的方法
	 * 
	 * @param clazz
	 */
	private void requestInternetData(Class clazz, String type) {
		// Same as the one-argument form but without the progress dialog, so refreshes rely on the
		// list's own indicators.
		tempTime = TIMEOUT;
		if (timeoutThread != null) timeoutThread.interrupt();
		timeoutThread = new Thread(new ConnectInternetTimeout());
		timeoutThread.start();

		try {
			Constructor constructor = clazz.getConstructors()[0];
			new Thread((Runnable) constructor.newInstance(this)).start();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 连接网络超时检查的线程
	 * 
	 */
	public class ConnectInternetTimeout implements Runnable {

		@Override
		public void run() {

			// Sleeps for the whole limit, and an interrupt from a newer request ends this timer
			// silently. On waking, a tempTime still at TIMEOUT means the worker has not finished,
			// so a timeout message is posted. Example: a worker done in 3 s sets tempTime to 3000
			// and the timer posts nothing.
			try {
				Thread.sleep(TIMEOUT);// 让线程睡一会，以便让核心业务进行一段时间.
			} catch (InterruptedException e) {
				return;
			}

			if (tempTime >= TIMEOUT) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_CONNECT_INTERNET_TIMEOUT;
				Bundle data = new Bundle();
				data.putLong("connectInternetTimeout", TIMEOUT);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Created during construction on the main thread, so its messages, and with them all reply
	 * handling, run on the main looper.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch (msg.what) {
			// Also reached when a refresh request throws, so this branch closes any dialog and
			// stops both list refresh indicators.
			case MSG_CONNECT_INTERNET_TIMEOUT:// 连接超时
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(JifenActivity.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				jifenLv.onRefreshComplete();
				jifenLv.onFootRefreshComplete();
				break;

			// Sent only when the initial request throws, always with isConnect false; it closes
			// the dialog and leaves the list untouched.
			case MSG_CONNECT_INTERNET:// 连接检查
				LogUtil.e(TAG, "connnet check------");
				boolean state = msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG, "state==" + state);
				if (state) {
					if (progressDialog != null) {
						progressDialog.setMessage("连接成功！");
						progressDialog.dismiss();
						progressDialog = null;
					}
				} else {
					if (progressDialog != null) {
						progressDialog.setMessage("连接失败！");
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(JifenActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
				}
				break;

			case MSG_GETJIFEN:

				LogUtil.e(TAG, "设置积分信息------");
				result = msg.getData().getString(BUNDLE_CONTENT);

				JSONTokener jsonTokener = new JSONTokener(result);
				LogUtil.e(TAG, "积分信息：" + result);

				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

					// status is read as a string; a numeric status in the JSON fails the cast and
					// lands in the catch.
					status = (String) jsonObject.get("status");

					// For -1 and 0, content holds a message string; the total and the list are
					// cleared and the message is shown.
					if ("-1".equals(status) || "0".equals(status)) {
						String content = (String) jsonObject.get("content");

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// 处理错误码-1或0时的情况
						jifenTv.setText("0分");
						data = new ArrayList<Map<String, String>>();
						gengxinjifen();
						Toast.makeText(JifenActivity.this, content, Toast.LENGTH_SHORT).show();

					} else if ("1".equals(status)) {
						// content为json格式的数据
						JSONObject content = jsonObject.getJSONObject("content");
						String count = content.getString("count");
						JSONArray points = content.getJSONArray("jifenList");
						LogUtil.e(TAG, "jifenList:" + points.toString());

						if (nextpage == 1)
							// 如果是第一页就清空以前的数据
							jifenDBDao.deleteAll();

						// Numeric fields arrive as strings and go through Integer.parseInt. The
						// reply key is addtime while the map key is addTime.
						for (int i = 0; i < points.length(); i++) {
							JSONObject point = (JSONObject) points.get(i);
							Jifen jifen = new Jifen();
							jifen.setId(Integer.parseInt(point.getString("id")));
							jifen.setUserId(Integer.parseInt(point.getString("userId")));
							jifen.setNotes(point.getString("notes"));
							jifen.setType(point.getString("type"));
							jifen.setPoints(Integer.parseInt(point.getString("points")));
							jifen.setAddTime(point.getString("addtime"));
							jifenDBDao.add(jifen);
						}

						// 从数据库中查询数据
						List<Jifen> jifens = jifenDBDao.findAll();
						// The list is rebuilt from the whole table rather than the new page, so
						// after page 2 it shows the rows of pages 1 and 2 in findAll's order.
						// Points get the 分 suffix here, e.g. 20 becomes 20分.
						data = new ArrayList<Map<String, String>>();
						for (Jifen jifen : jifens) {
							Map<String, String> item = new HashMap<String, String>();
							item.put("addTime", jifen.getAddTime());
							item.put("type", jifen.getType());
							item.put("notes", jifen.getNotes());
							item.put("points", jifen.getPoints() + "分");
							data.add(item);
						}
						gengxinjifen();
						// count is handed to the list, with the literal string null counted as 0.
						jifenLv.setCount(Integer.parseInt("null".equals(count) ? "0" : count));
					}

				} catch (Exception e) {
					// Any JSON, cast or number error ends up here, and rows added before the
					// failure stay in the table. The user is told and the list may refresh again.
					e.printStackTrace();
					Toast.makeText(JifenActivity.this, R.string.t_got_anerror, Toast.LENGTH_SHORT).show();
					jifenLv.onRefreshComplete();
					jifenLv.onFootRefreshComplete();
				}

				break;

			case MSG_GETJIFEN_FIRST:

				LogUtil.e(TAG, "设置积分信息------");
				result = msg.getData().getString(BUNDLE_CONTENT);

				JSONTokener fjsonTokener = new JSONTokener(result);
				LogUtil.e(TAG, "积分信息：" + result);

				try {
					JSONObject fjsonObject = (JSONObject) fjsonTokener.nextValue();

					status = (String) fjsonObject.get("status");

					// Same error handling as a refresh, but the total text stays as onCreate set
					// it.
					if ("-1".equals(status) || "0".equals(status)) {
						String content = (String) fjsonObject.get("content");

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// 处理错误码-1或0时的情况
						data = new ArrayList<Map<String, String>>();
						gengxinjifen();
						Toast.makeText(JifenActivity.this, content, Toast.LENGTH_SHORT).show();

					} else if ("1".equals(status)) {
						JSONObject content = fjsonObject.getJSONObject("content");
						String currentUserPoints = content.getString("currentUserPoints");
						String count = content.getString("count");
						LogUtils.e(TAG, "count:" + count);
						JSONArray points = content.getJSONArray("jifenList");

						// The first load always clears the table, whatever nextpage holds.
						jifenDBDao.deleteAll();
						for (int i = 0; i < points.length(); i++) {
							JSONObject point = (JSONObject) points.get(i);
							Jifen jifen = new Jifen();
							jifen.setType(point.getString("type"));
							jifen.setId(Integer.parseInt(point.getString("id")));
							jifen.setUserId(Integer.parseInt(point.getString("userId")));
							jifen.setNotes(point.getString("notes"));
							jifen.setPoints(Integer.parseInt(point.getString("points")));
							jifen.setAddTime(point.getString("addtime"));
							jifenDBDao.add(jifen);
						}
						// A literal null total shows as 0.0分, otherwise the server value followed
						// by 分.
						jifenTv.setText("null".equals(currentUserPoints) ? "0.0分" : currentUserPoints + "分");
						// 从数据库中查询数据
						List<Jifen> jifens = jifenDBDao.findAll();
						data = new ArrayList<Map<String, String>>();
						for (Jifen jifen : jifens) {
							Map<String, String> item = new HashMap<String, String>();
							item.put("addTime", jifen.getAddTime());
							item.put("notes", jifen.getNotes());
							item.put("type", jifen.getType());
							item.put("points", jifen.getPoints() + "分");
							data.add(item);
						}
						// Builds the same adapter as gengxinjifen but does not end the list's
						// refresh indicators. Later pages reuse this adapter through gengxinjifen.
						adapter = new BaseAdapter() {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {

								// view for a particular item
								View view = inflater.inflate(R.layout.jifenitem, null);
								Map<String, String> jifen = data.get(position);

								// fill view
								TextView timeTv1 = (TextView) view.findViewById(R.id.timeTv1);
								TextView leibie = (TextView) view.findViewById(R.id.leibie);
								TextView jifenDetail = (TextView) view.findViewById(R.id.jifenDetail);
								if ("1".equals(jifen.get("type"))) {
									timeTv1.setText("奖励时间:" + jifen.get("addTime"));
									jifenDetail.setText(jifen.get("points"));
								} else if ("2".equals(jifen.get("type")) || "3".equals(jifen.get("type"))) {
									timeTv1.setText("使用时间:" + jifen.get("addTime"));
									jifenDetail.setText("扣" + jifen.get("points"));
								}
								leibie.setText(jifen.get("notes"));

								return view;
							}

							@Override
							public Object getItem(int position) {
								return data.get(position);
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public int getCount() {
								return data.size();
							}
						};
						jifenLv.setAdapter(adapter);
						jifenLv.setCount(Integer.parseInt("null".equals(count) ? "0" : count));
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(JifenActivity.this, R.string.t_got_anerror, Toast.LENGTH_SHORT).show();
				}

				break;

			}
			// Drops any other queued message with the same code, e.g. a second timeout message
			// waiting behind this one.
			removeMessages(msg.what);
		};
	};

	/**
	 * 可执行处理各种耗时操作的Runnable特殊类
	 * 
	 * 建议子任务最好添加setMsgWhat()，很重要，不设置,handler无法返回及时更新UI
	 * 
	 */
	public abstract class PowerRunnable implements Runnable {

		/**
		 * 获取携带返回数据的Bundle对象
		 * 
		 * @return Bundle结果集
		 */
		public Bundle getBundle() {
			return bundle;
		}

		/**
		 * 设置携带返回数据的Bundle对象
		 * 
		 * @param bundle
		 *            要设置的bundle对象
		 */
		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		/**
		 * Reply data handed to mHandler; handingBusiness sets it before run posts it.
		 */
		private Bundle bundle;

		/**
		 * Subclasses here call this private constructor implicitly, which is allowed because they
		 * are nested in the same top-level class. msgWhat then stays -1 until handingBusiness sets
		 * it.
		 */
		private PowerRunnable() {

		}

		public PowerRunnable(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		/**
		 * -1 matches no handler case, so a task that never sets a code posts a message that is
		 * only logged.
		 */
		private int msgWhat = -1;

		public int getMsgWhat() {
			return msgWhat;
		}

		public void setMsgWhat(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		@Override
		public void run() {
			// Times handingBusiness and stores the duration in tempTime for the timer. Example:
			// 12000 ms exceeds TIMEOUT, so the reply is dropped, and the timer has already posted
			// a timeout at 10 s. With 3000 ms the reply is posted with the code and bundle
			// handingBusiness chose.
			long startTime = System.currentTimeMillis();
			handingBusiness();
			long endTime = System.currentTimeMillis();

			synchronized (JifenActivity.this) {
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			if (tempTime > TIMEOUT) {
				LogUtil.e(TAG, "return.....");
				// 超时，不做任何处理
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = this.msgWhat;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}

		public abstract void handingBusiness();

	}

	/**
	 * Initial load: on success posts the reply as MSG_GETJIFEN_FIRST, and on failure posts
	 * MSG_CONNECT_INTERNET with isConnect false. A new instance is made per request, so its bundle
	 * is never reused.
	 */
	public class GetJifenFirstRunnable extends PowerRunnable {
		public GetJifenFirstRunnable() {
		}

		Bundle data = new Bundle();
		String rs = "";

		@Override
		public void handingBusiness() {
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			// The user id comes from the _cache preferences, with 0 when absent; the LinkedHashMap
			// keeps the three parameters in the order they are put.
			set.put("userIdStr", getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "0") + "");
			set.put("pageLimiteStr", pagesize + "");
			set.put("pageNoStr", nextpage + "");
			try {
				rs = wsClient.soapGetInfo("getJifen", set);
				data.putString(BUNDLE_CONTENT, rs);

			} catch (Exception e) {

				LogUtil.e(TAG, e.getMessage());
				data.putBoolean("isConnect", false);
				setBundle(data);
				setMsgWhat(MSG_CONNECT_INTERNET);
				return;
			}

			setBundle(data);
			setMsgWhat(MSG_GETJIFEN_FIRST);

		}
	}

	/**
	 * Refresh and next-page load: the same request as the initial load, but it posts MSG_GETJIFEN
	 * on success. On failure it posts MSG_CONNECT_INTERNET_TIMEOUT, the handler branch that stops
	 * the list's refresh indicators.
	 */
	public class GetJifenRunnable extends PowerRunnable {
		public GetJifenRunnable() {
		}

		Bundle data = new Bundle();
		String rs = "";

		@Override
		public void handingBusiness() {
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			set.put("userIdStr", getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "0") + "");
			set.put("pageLimiteStr", pagesize + "");
			// nextpage is read on this worker thread when the request runs, so it carries the
			// value the refresh listener set just before.
			set.put("pageNoStr", nextpage + "");
			try {
				rs = wsClient.soapGetInfo("getJifen", set);
				data.putString(BUNDLE_CONTENT, rs);

			} catch (Exception e) {

				LogUtil.e(TAG, e.getMessage());
				data.putBoolean("isConnect", false);
				setBundle(data);
				setMsgWhat(MSG_CONNECT_INTERNET_TIMEOUT);
				return;
			}

			setBundle(data);
			setMsgWhat(MSG_GETJIFEN);

		}
	}
}
