/*
 * Shows the current user's invoice list and total amount, fetched page by page from a SOAP service
 * and cached in a local database. Each request starts two threads: a worker that calls the
 * service, writes rows into fapiaoDBDao and posts a bundle to mHandler, and a watcher that posts a
 * timeout message if the worker has not written tempTime within TIMEOUT. On the main thread,
 * mHandler reads the rows back from the database, rebuilds the data list and refreshes the list
 * view and total. The first load and pull-to-refresh or load-more use separate runnables and
 * message codes, but share nextpage, pagesize, data and the progress dialog.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.util.LogUtils;
import com.fenreren.ars.sharedcar.dao.FapiaoDBDao;
import com.fenreren.ars.sharedcar.entity.Fapiao;
import com.fenreren.ars.sharedcar.ui.MyListView;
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

/**
 * 发票信息的查看
 */
public class FapiaoActivity extends Activity implements View.OnClickListener {
	/**
	 * Shown only by the single-argument requestInternetData; every handler branch that closes it
	 * also sets it to null, so later branches skip it.
	 */
	private ProgressDialog progressDialog;
	private static final String TAG = "FapiaoActivity";
	/**
	 * Message codes read by mHandler's switch; the worker and watcher must use exactly these
	 * values.
	 */
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private static final int MSG_CONNECT_INTERNET = 1; // 检查网络
	private static final int MSG_GETFAPIAO=21;
	private static final int MSG_GETFAPIAO_FIRST=22;
	/**
	 * Ten seconds, used both as the watcher's sleep and as the sentinel stored in tempTime before
	 * each request.
	 */
	private static final long TIMEOUT = 10 * 1000L; // 连接超时时长
	/**
	 * Holds TIMEOUT until a worker finishes, then that worker's elapsed milliseconds; the watcher
	 * compares it with TIMEOUT to decide whether a timeout is reported.
	 */
	private volatile long tempTime;
	private Thread timeoutThread;

	/**
	 * Bundle keys shared by the runnables that fill the bundle and the handler that reads it.
	 */
	private static final String BUNDLE_FAPIAO_SUMMONEY = "sumMoney";
	private static final String BUNDLE_FAPIAO_COUNT = "count";
	private static final String BUNDLE_FAPIAO_STATUS = "status";
	private static final String BUNDLE_FAPIAO_ERROR = "error";
	private static final String BUNDLE_FAPIAO_FAIL = "fail";
	
	Button ret_jifen_btn;
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	MyListView fapiaoLv;
	
	private WsClient wsClient;

	
	TextView jifenTv;
	
	FapiaoDBDao fapiaoDBDao;//发票信息的数据库
	
	/**
	 * One-based page number sent as pageNoStr; 1 means "replace the cached rows", any other value
	 * means "append".
	 */
	int nextpage=1;
	int pagesize=10;
	String status="";
	/**
	 * Rows for the adapter, rebuilt from the database on every successful reply; the adapters read
	 * this field at call time, so reassigning it is enough before notifyDataSetChanged.
	 */
	List<Map<String,String>> data=new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//腾讯提供的错误日志机制
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				false);
		// 使用SoapClient时初始化一下这个工具类
		wsClient = WsClient.getInstance().initWsClient(this);
		this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.fapiao);
		ret_jifen_btn = (Button) findViewById(R.id.ret_jifen_btn);
		ret_jifen_btn.setOnClickListener(this);
		
		fapiaoDBDao=new FapiaoDBDao(this);//实例化数据库
		
		// Cleared before the fetch thread starts, so it cannot delete the rows that thread writes.
		fapiaoDBDao.deleteAll();
		
		// Needs the reflective constructor lookup in requestInternetData, which only works because
		// the runnable is a public inner class.
		this.requestInternetData(GetFapiaoFirstRunnable.class);//在这里请求网络，得到当前用户的发票信息

		jifenTv=(TextView)this.findViewById(R.id.jifenTv);
		// Total starts at zero and keeps that value if the first load fails.
		jifenTv.setText("0.0"+"元");
		
		//listview的展示
		fapiaoLv = (MyListView) findViewById(R.id.fapiaoLv);
		
		// pageNo comes from the list view; the same runnable as pull-to-refresh is used, and only
		// nextpage tells the worker whether to append or replace.
		fapiaoLv.setonFootRefreshListener(new MyListView.OnFootRefreshListener() {
			
			@Override
			public void onFootRefresh(int pageNo) {
				nextpage=pageNo;//页码更新
				LogUtils.e(TAG, "onFootRefresh");
				requestInternetData(GetFapiaoRunnable.class,"1");
			}
		});
		// Pull-to-refresh resets to page 1, so the worker clears the cache and the list is rebuilt
		// from scratch.
		fapiaoLv.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				nextpage=1;//页码更新
				LogUtils.e(TAG, "onRefresh");
				requestInternetData(GetFapiaoRunnable.class,"1");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ret_jifen_btn:
			finish();
			break;
		}
		
	}
	
	//更新listview
	public void gengxinfapiao(){
		// Page 1 builds a fresh adapter; for later pages an adapter must already exist from an
		// earlier call or from the first-load handler, and only notifyDataSetChanged is used.
		if(nextpage==1){
			adapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
	
					// Inflates a new row each time without reusing convertView, so each visible
					// row is a fresh view.
					View layView = inflater.inflate(R.layout.fapiaoitem, null);

					final Map<String, String> fapiao = data.get(position);

					TextView orderTv1 = (TextView) layView.findViewById(R.id.orderTv1);
					TextView title = (TextView) layView.findViewById(R.id.title);
					TextView timeTv = (TextView) layView.findViewById(R.id.timeTv);
					TextView jifenDetail = (TextView) layView.findViewById(R.id.jifenDetail);
					TextView fapiaoid = (TextView) layView.findViewById(R.id.fapiaoid);
					
					orderTv1.setText(fapiao.get("orderId"));
					title.setText(fapiao.get("title"));
					timeTv.setText(fapiao.get("time"));
					jifenDetail.setText(fapiao.get("money"));
					fapiaoid.setText("发票编号:"+fapiao.get("fapiaoId"));
					return layView;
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
			fapiaoLv.setAdapter(adapter);
		}
		// Both refresh indicators are ended whichever gesture started the request.
		adapter.notifyDataSetChanged();
		fapiaoLv.onRefreshComplete();
		fapiaoLv.onFootRefreshComplete();
	}
	
	// 从互联网上请求数据的方法
	private void requestInternetData(Class clazz) {
		// Not cancelable, so the dialog stays until a handler branch dismisses it.
		progressDialog = ProgressDialog.show(this, this.getString(R.string.notice), "正在连接服务器...", true, false);

		// Resets the sentinel so a finished earlier request cannot stop this request's timeout
		// from firing.
		this.tempTime = TIMEOUT;
		// Interrupting the previous watcher makes it return from its sleep without posting, so
		// only the newest request can report a timeout.
		if (timeoutThread != null) timeoutThread.interrupt();
		timeoutThread = new Thread(new ConnectInternetTimeout());
		timeoutThread.start();

		try {
			// The only public constructor of an inner class takes the enclosing activity as a
			// hidden first argument, which is why newInstance is given this.
			Constructor<?> con = clazz.getConstructors()[0];
			new Thread((Runnable) con.newInstance(this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same thread start as above but without a progress dialog, since the list's own refresh
	 * indicators are showing.
	 */
	private void requestInternetData(Class clazz,String type) {
		this.tempTime = TIMEOUT;
		if (timeoutThread != null) timeoutThread.interrupt();
		timeoutThread = new Thread(new ConnectInternetTimeout());
		timeoutThread.start();

		try {
			Constructor<?> con = clazz.getConstructors()[0];
			new Thread((Runnable) con.newInstance(this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// 连接超时的任务，接口实现工作线程，工作线程不能引起（CPU占有）和（更新UI）
	public class ConnectInternetTimeout implements Runnable {

		@Override
		public void run() {
			// 使当前的工作进入等待状态
			try {
				// Sleeps the full timeout once rather than polling.
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				return; // 为了使之后的代码不执行
			}
			// Example: a worker that took 2300 ms leaves tempTime at 2300, so nothing is sent; if
			// no worker has finished, tempTime is still 10000 and the timeout message is posted.
			if (tempTime >= TIMEOUT) { // 代表时间到还没有更新时间
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_CONNECT_INTERNET_TIMEOUT;
				Bundle data = new Bundle();
				data.putLong("connectInternetTimeout", TIMEOUT);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

		}
	}
	
	// 连接网络获取数据的任务
		public abstract class PowerRunnable implements Runnable {
			
			/**
			 * Sent as the data of the message posted after handingBusiness; the subclasses here
			 * build and post their own bundle and never set this field.
			 */
			private Bundle bundle; //做为数据的参数传递到主线程中使用
			
			public Bundle getBundle() {
				return bundle;
			}

			public void setBundle(Bundle bundle) {
				this.bundle = bundle;
			}

			/**
			 * Stays -1 for runnables built with the no-argument constructor; mHandler has no case
			 * for -1, so that message is only logged and removed.
			 */
			private int msgWhat = -1;

			private PowerRunnable() {
				super();
			}

			public PowerRunnable(int msgWhat) {
				super();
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
				long startTime = System.currentTimeMillis(); // 程序工作前的起始时间
				handingBusiness(); // 要求子类必须实现本方法
				long endTime = System.currentTimeMillis(); // 程序工作完了，这里其实是判断一下时间是否超时
				// Only the write is synchronized, on the activity. The watcher thread reads
				// tempTime without a lock, which is why the field is volatile.
				synchronized (FapiaoActivity.this) {
					tempTime = endTime - startTime;
				}
				LogUtil.e(TAG, "tempTime:" + tempTime);
				// Example: a call that took 12000 ms stops here; handingBusiness has already
				// posted its own reply by then, so only the second message is skipped.
				if (tempTime > TIMEOUT) { // 代表时间到还没有结束
					LogUtil.e(TAG, "return.....");
					return;
				}
				// 发送信息
				Message msg = mHandler.obtainMessage();
				msg.what = msgWhat;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

			public abstract void handingBusiness();
		}
	
	// 获取发票信息的任务，实现PowerRunnable
		public class GetFapiaoFirstRunnable extends PowerRunnable {
			
			public GetFapiaoFirstRunnable() {
				super();
			}

			@Override
			public void handingBusiness() {
				// Filled with status plus either an error text, a server message or the totals;
				// the rows themselves go to the database, not the bundle.
				Bundle bundle = new Bundle(); 
				
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				// Falls back to user id "0" when the "_cache" preferences hold none.
				set.put("userIdStr", String.valueOf(getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "0")));
				set.put("pageLimiteStr", String.valueOf(pagesize));
				set.put("pageNoStr", String.valueOf(nextpage));
				
				try {
					// Blocking network call, which is why this runs on a worker thread; any
					// exception from here to the loop lands in the catch as status -1.
					String rs = wsClient.soapGetInfo("getFaPiao", set);
					JSONTokener jsonTokener = new JSONTokener(rs);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					
					// Status "0" carries a plain-text message in content, "1" carries an object
					// with totals and rows, "-1" is a server-side failure; any other value leaves
					// the bundle without a status.
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						String s = jsonObject.getString("content");
						bundle.putString(BUNDLE_FAPIAO_STATUS, "0");
						bundle.putString(BUNDLE_FAPIAO_FAIL, s);
					}else if("1".equals(status)){
						bundle.putString(BUNDLE_FAPIAO_STATUS, "1");
						JSONObject jsonobj=jsonObject.getJSONObject("content");
						bundle.putString(BUNDLE_FAPIAO_SUMMONEY, jsonobj.getString("sumMoney"));
						bundle.putString(BUNDLE_FAPIAO_COUNT, jsonobj.getString("count"));
						JSONArray fapiaoList = jsonobj.getJSONArray("fapiaoList");
						
						// The first load always replaces the cache, whatever page number is
						// current.
						fapiaoDBDao.deleteAll();//删除所有信息
						
						for (int i = 0; i < fapiaoList.length(); i++) {
							JSONObject fapiaoObject = (JSONObject)fapiaoList.get(i);
							Fapiao fapiao=new Fapiao();
							// Ids arrive as strings; a non-numeric one throws and is reported as
							// status -1, while rows already added stay in the database.
							fapiao.setId(Integer.parseInt(fapiaoObject.getString("infoId")));
							fapiao.setUserId(Integer.parseInt(fapiaoObject.getString("userId")));
							fapiao.setOrderId(Integer.parseInt(fapiaoObject.getString("orderId")));
							fapiao.setMoney(fapiaoObject.getString("money"));
							fapiao.setInvoiceTitle(fapiaoObject.getString("invoiceTitle"));
							fapiao.setCreateTime(fapiaoObject.getString("creatTime"));
							fapiaoDBDao.add(fapiao);
						}
						
					}else if(("-1").equals(status)){
						bundle.putString(BUNDLE_FAPIAO_STATUS, "-1");
						bundle.putString(BUNDLE_FAPIAO_ERROR, "访问服务器失败");
					}	
				}catch (Exception e) {
					// Parse and network failures share the same user-facing error as a server
					// status of "-1".
					bundle.putString(BUNDLE_FAPIAO_STATUS, "-1");
					bundle.putString(BUNDLE_FAPIAO_ERROR, "访问服务器失败");
				}
				
				// Posted before run() measures the elapsed time, so this reply is delivered even
				// when the call exceeded TIMEOUT.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_GETFAPIAO_FIRST;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
		
		/**
		 * Used by pull-to-refresh and load-more; it differs from the first-load runnable only in
		 * clearing the cache only for page 1 and in replying with MSG_GETFAPIAO.
		 */
		public class GetFapiaoRunnable extends PowerRunnable {
			
			public GetFapiaoRunnable() {
				super();
			}

			@Override
			public void handingBusiness() {
				Bundle bundle = new Bundle(); 
				
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("userIdStr", String.valueOf(getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "0")));
				set.put("pageLimiteStr", String.valueOf(pagesize));
				set.put("pageNoStr", String.valueOf(nextpage));
				
				try {
					String rs = wsClient.soapGetInfo("getFaPiao", set);
					JSONTokener jsonTokener = new JSONTokener(rs);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						String s = jsonObject.getString("content");
						bundle.putString(BUNDLE_FAPIAO_STATUS, "0");
						bundle.putString(BUNDLE_FAPIAO_FAIL, s);
					}else if("1".equals(status)){
						bundle.putString(BUNDLE_FAPIAO_STATUS, "1");
						JSONObject jsonobj=jsonObject.getJSONObject("content");
						bundle.putString(BUNDLE_FAPIAO_SUMMONEY, jsonobj.getString("sumMoney"));
						bundle.putString(BUNDLE_FAPIAO_COUNT, jsonobj.getString("count"));
						JSONArray fapiaoList = jsonobj.getJSONArray("fapiaoList");
						
						// Example: page 1 with 10 rows then page 2 with 4 rows leaves 14 rows, and
						// the handler shows all 14 because it reloads everything with findAll.
						if(nextpage==1){
							fapiaoDBDao.deleteAll();//第一页时删除所有信息，其余页追加
						}
						
						for (int i = 0; i < fapiaoList.length(); i++) {
							JSONObject fapiaoObject = (JSONObject)fapiaoList.get(i);
							Fapiao fapiao=new Fapiao();
							fapiao.setId(Integer.parseInt(fapiaoObject.getString("infoId")));
							fapiao.setUserId(Integer.parseInt(fapiaoObject.getString("userId")));
							fapiao.setOrderId(Integer.parseInt(fapiaoObject.getString("orderId")));
							fapiao.setMoney(fapiaoObject.getString("money"));
							fapiao.setInvoiceTitle(fapiaoObject.getString("invoiceTitle"));
							fapiao.setCreateTime(fapiaoObject.getString("creatTime"));
							fapiaoDBDao.add(fapiao);
						}
						
					}else if(("-1").equals(status)){
						bundle.putString(BUNDLE_FAPIAO_STATUS, "-1");
						bundle.putString(BUNDLE_FAPIAO_ERROR, "访问服务器失败");
					}	
				}catch (Exception e) {
					bundle.putString(BUNDLE_FAPIAO_STATUS, "-1");
					bundle.putString(BUNDLE_FAPIAO_ERROR, "访问服务器失败");
				}
				
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_GETFAPIAO;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
		
		// 消息处理者,工作线程的反馈发送到这里进行UI更新,
		// 在这里根据handleMessage消息要求处理对应的方法就可以了
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, since the Handler was created without a Looper while
				// the activity was being constructed.
				LogUtil.e(TAG, "what==" + msg.what);

				switch (msg.what) {
				// 连接超时的情况下
				case MSG_CONNECT_INTERNET_TIMEOUT:
					// Also closes a dialog from the first load, so a timeout never leaves a
					// non-cancelable dialog on screen.
					if (progressDialog != null) {
						progressDialog.setMessage("网络连接超时！");
						// 关闭动态框
						progressDialog.dismiss();
						progressDialog = null;
					}
					// 消息的反馈
					Toast.makeText(FapiaoActivity.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
					LogUtil.e(TAG, "timeout------");
					break;

				case MSG_CONNECT_INTERNET:
					LogUtil.e(TAG, "connnet check------");
					// Reads a boolean flag from the bundle; the dialog is closed either way and
					// only failure shows a toast.
					boolean isConnect = msg.getData().getBoolean("isConnect");
					LogUtil.e(TAG, "state==" + isConnect);
					if (isConnect) {
						if (progressDialog != null) {
							progressDialog.setMessage("连接成功！");
							// 关闭动态框
							progressDialog.dismiss();
							progressDialog = null;
						}
					} else {
						if (progressDialog !=null) {
							progressDialog.setMessage("连接失败！");
							// 关闭动态框
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast.makeText(FapiaoActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case MSG_GETFAPIAO:
					//设置发票信息
					LogUtil.e(TAG, "设置发票信息------");
					// Stored in the field, so the last reply's status outlives the message.
					status = msg.getData().getString(BUNDLE_FAPIAO_STATUS);
					if ("-1".equals(status) || "0".equals(status)) {
						if (progressDialog != null) {
							// 关闭动态框
							progressDialog.dismiss();
							progressDialog = null;
						}
						// On failure the list is emptied and the total reset, rather than keeping
						// rows from an earlier page.
						data=new ArrayList<Map<String,String>>();
						//没有数据时清空已显示的发票数据
						jifenTv.setText("0.0"+"元");
						gengxinfapiao();
						String rs;
						if ("-1".equals(status)) {
							rs = msg.getData().getString(BUNDLE_FAPIAO_ERROR);
						} else {
							rs = msg.getData().getString(BUNDLE_FAPIAO_FAIL);
						}
						Toast.makeText(FapiaoActivity.this, rs, Toast.LENGTH_SHORT).show();
					} else if ("1".equals(status)) {
						String sumMoneyTmp = msg.getData().getString(BUNDLE_FAPIAO_SUMMONEY); // 总金额
						// org.json returns the text "null" for a JSON null, which is shown as
						// zero.
						if ("null".equals(sumMoneyTmp)) {
							sumMoneyTmp = "0.0元";
						}else {
							sumMoneyTmp = sumMoneyTmp + "元";
						}
						jifenTv.setText(sumMoneyTmp);
						// 得到发票列表
						List<Fapiao> faPiaos = fapiaoDBDao.findAll();
						// A new list is built rather than appending, because the database already
						// holds every page fetched so far.
						data = new ArrayList<Map<String, String>>();
						for (Fapiao fapiao : faPiaos) {
							Map<String, String> item = new HashMap<String, String>();
							item.put("orderId", fapiao.getOrderId()+"");
							item.put("title", fapiao.getInvoiceTitle());
							item.put("fapiaoId", String.valueOf(fapiao.getId()));
							item.put("time", fapiao.getCreateTime());
							item.put("money", fapiao.getMoney()+"元");
							data.add(item);
						}
						gengxinfapiao();
						// The total count is passed to the list view; a JSON null becomes 0, while
						// any other non-numeric text would throw here on the main thread.
						String countTmp = msg.getData().getString(BUNDLE_FAPIAO_COUNT);
						if ("null".equals(countTmp)) {
							countTmp = "0";
						}
						fapiaoLv.setCount(Integer.parseInt(countTmp));
					}
					break;
					
				case MSG_GETFAPIAO_FIRST:
					//设置发票信息
					LogUtil.e(TAG, "设置发票信息------");
					// Same decoding as the refresh case, but failure leaves the list and total
					// untouched and success always installs a new adapter, regardless of nextpage.
					status = msg.getData().getString(BUNDLE_FAPIAO_STATUS);
					if ("-1".equals(status) || "0".equals(status)) {
						if (progressDialog != null) {
							// 关闭动态框
							progressDialog.dismiss();
							progressDialog = null;
						}
						String rs;
						if ("-1".equals(status)) {
							rs = msg.getData().getString(BUNDLE_FAPIAO_ERROR);
						} else {
							rs = msg.getData().getString(BUNDLE_FAPIAO_FAIL);
						}
						Toast.makeText(FapiaoActivity.this, rs, Toast.LENGTH_SHORT).show();
					} else if ("1".equals(status)) {
						String sumMoneyTmp = msg.getData().getString(BUNDLE_FAPIAO_SUMMONEY); // 总金额
						if ("null".equals(sumMoneyTmp)) {
							sumMoneyTmp = "0.0元";
						}else {
							sumMoneyTmp = sumMoneyTmp + "元";
						}
						jifenTv.setText(sumMoneyTmp);
						// 得到发票列表
						List<Fapiao> faPiaos = fapiaoDBDao.findAll();
						data = new ArrayList<Map<String, String>>();
						for (Fapiao fapiao : faPiaos) {
							Map<String, String> item = new HashMap<String, String>();
							item.put("orderId", fapiao.getOrderId()+"");
							item.put("title", fapiao.getInvoiceTitle());
							item.put("time", fapiao.getCreateTime());
							item.put("money", fapiao.getMoney()+"元");
							item.put("fapiaoId", String.valueOf(fapiao.getId()));
							data.add(item);
						}
						// Built here instead of through gengxinfapiao, so the refresh indicators
						// are not ended after the first load.
						adapter = new BaseAdapter() {

							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								
								View layView = inflater.inflate(R.layout.fapiaoitem, null);

								final Map<String, String> fapiao = data.get(position);

								TextView orderTv1 = (TextView) layView.findViewById(R.id.orderTv1);
								TextView title = (TextView) layView.findViewById(R.id.title);
								TextView timeTv = (TextView) layView.findViewById(R.id.timeTv);
								TextView jifenDetail = (TextView) layView.findViewById(R.id.jifenDetail);
								TextView fapiaoid = (TextView) layView.findViewById(R.id.fapiaoid);
								
								orderTv1.setText(fapiao.get("orderId"));
								title.setText(fapiao.get("title"));
								timeTv.setText(fapiao.get("time"));
								jifenDetail.setText(fapiao.get("money"));
								fapiaoid.setText("发票编号:"+fapiao.get("fapiaoId"));
								return layView;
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
						fapiaoLv.setAdapter(adapter);
						String countTmp = msg.getData().getString(BUNDLE_FAPIAO_COUNT);
						if ("null".equals(countTmp)) {
							countTmp = "0";
						}
						fapiaoLv.setCount(Integer.parseInt(countTmp));
						// Closed last, after the list and count are set; the failure branch above
						// closes it before the toast.
						if (progressDialog != null) {
							// 关闭动态框
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					break;
					
				}

				// Drops any other queued messages with the same code, so a stacked duplicate reply
				// or timeout is not handled twice.
				this.removeMessages(msg.what);
			}

		};
}
