/*
 * Shows the signed-in user's credit cards in two groups: the card whose stored state is "1" sits
 * on top with its own button, and cards with state "0" fill a list with one button per row.
 * Pressing either kind of button sends a web-service call that changes that card's state.
 * requestInternetData opens a progress dialog, starts a watchdog thread and starts a worker built
 * from a PowerRunnable subclass. The worker calls the SOAP method, replaces the local card table
 * with the server's list and posts a result to mHandler, which rebuilds the views from the
 * database on the main thread. The fields tempTime and idTmp are shared across threads, so idTmp
 * must be set before an UpdateCreditRunnable starts.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.dao.CreditDBDao;
import com.fenreren.ars.sharedcar.entity.Credit;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BangdingCreditActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "BangdingCreditActivity";
	// 连接互联网
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private static final int MSG_CONNECT_INTERNET = 1;
	/**
	 * Codes 21 and 22 are posted by GetCreditRunnable and UpdateCreditRunnable, each from inside
	 * handingBusiness, together with its result bundle.
	 */
	private static final int MSG_GETCREDIT = 21;
	private static final int MSG_UPDATECREDIT = 22;

	/**
	 * These keys must match the literal "status", "error" and "fail" strings that the runnables
	 * put into their bundles.
	 */
	private static final String BUNDLE_CREDIT_STATUS = "status";
	private static final String BUNDLE_CREDIT_ERROR = "error";
	private static final String BUNDLE_CREDIT_FAIL = "fail";

	/**
	 * Milliseconds. It is both how long the watchdog sleeps and the elapsed time above which a
	 * worker skips its trailing message.
	 */
	private static final long TIMEOUT = 10 * 1000;
	private ProgressDialog progressDialog;
	private WsClient wsClient;
	Button ret_addcredit_btn;
	String status;
	ListView creditLv;
	TextView creditcard;
	ImageButton bdCreditIb;
	TextView bangdingbtn;
	/**
	 * Id of the card whose state UpdateCreditRunnable will send. The click handlers write it just
	 * before the worker starts, and the worker thread reads it.
	 */
	String idTmp;
	CreditDBDao creditDBDao;
	/**
	 * Filled by setCreditDate. BangdingCredits holds the state "1" rows, and only its first entry
	 * is shown. NoBangdingCredits holds the state "0" rows and backs MyAdatper.
	 */
	List<Credit> BangdingCredits;
	List<Credit> NoBangdingCredits;

	// 请求服务器时间
	private long tempTime;
	/**
	 * Watchdog for the latest request. A new request interrupts the previous one, so the stale
	 * watchdog returns without posting a timeout.
	 */
	private Thread timeoutThread;

	private LayoutInflater inflater;

	/**
	 * Runs on the thread that created the activity, so all dialog and view work caused by worker
	 * results happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch (msg.what) {
			// Posted by the watchdog when tempTime still reads at least TIMEOUT after the sleep,
			// meaning the worker has not recorded a shorter elapsed time.
			case MSG_CONNECT_INTERNET_TIMEOUT: // 连接超时
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(BangdingCreditActivity.this, "连接超时请重试！",
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case MSG_CONNECT_INTERNET: // 判断网络是否可以连接
				LogUtil.e(TAG, "connnet check------");
				boolean isConnect = msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG, "state==" + isConnect);
				// Both branches close the dialog; only the message set just before dismissal
				// differs.
				if (isConnect) {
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
				}
				break;
			case MSG_GETCREDIT:
				LogUtil.e(TAG, "设置信用卡信息------");
				Bundle bgetcredit = msg.getData();
				status = bgetcredit.getString(BUNDLE_CREDIT_STATUS);
				// Status "-1" carries an error text and "0" carries the server's fail content. Any
				// other value, or a bundle with no status, matches no branch, so the dialog stays
				// open.
				if ("-1".equals(status) || "0".equals(status)) {
					// 都不需要再显示任何数据
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					String showMsg;
					if ("-1".equals(status)) {
						showMsg = bgetcredit.getString(BUNDLE_CREDIT_ERROR);
					} else {
						showMsg = bgetcredit.getString(BUNDLE_CREDIT_FAIL);
					}
					Toast.makeText(BangdingCreditActivity.this, showMsg,
							Toast.LENGTH_SHORT).show();
				} else if ("1".equals(status)) {
					// The worker has already rewritten the card table, so the views are rebuilt
					// from the database, not from the message.
					setCreditDate();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				break;
			case MSG_UPDATECREDIT:
				LogUtil.e(TAG, "保存信用卡信息------");
				Bundle bupdatecredit = msg.getData();
				status = bupdatecredit.getString(BUNDLE_CREDIT_STATUS);
				if ("-1".equals(status) || "0".equals(status)) {
					// 都不需要再显示任何数据
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					String showMsg;
					if ("-1".equals(status)) {
						showMsg = bupdatecredit.getString(BUNDLE_CREDIT_ERROR);
					} else {
						showMsg = bupdatecredit.getString(BUNDLE_CREDIT_FAIL);
					}
					Toast.makeText(BangdingCreditActivity.this, showMsg,
							Toast.LENGTH_SHORT).show();
				} else if ("1".equals(status)) {
					// Same path as MSG_GETCREDIT plus a success toast, because the update call
					// also returns the refreshed card list.
					setCreditDate();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(BangdingCreditActivity.this, "信用卡信息更新成功！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Drops any other queued messages with the same code, so several results of one kind
			// waiting together are handled once.
			removeMessages(msg.what);
		}

		// Rebuilds both areas from the local table. The first state "1" card fills the top row,
		// and the row and its button are hidden when there is none. The state "0" cards go to a
		// new adapter.
		private void setCreditDate() {
			BangdingCredits = creditDBDao.findByState("1");
			if (BangdingCredits != null && BangdingCredits.size() > 0) {
				creditcard.setVisibility(View.VISIBLE);
				bdCreditIb.setVisibility(View.VISIBLE);
				bangdingbtn.setVisibility(View.VISIBLE);
				Credit bdCredit = BangdingCredits.get(0);
				String bdCardNoTmp;
				int bdCardNoLen = bdCredit.getCardNo().length();
				// Masks all but the last four characters. For example, "6222001234" (10
				// characters) becomes "******1234". Numbers of four characters or fewer are shown
				// whole.
				if (bdCardNoLen > 4) {
					bdCardNoTmp = "******"
							+ bdCredit.getCardNo().substring(bdCardNoLen - 4,
									bdCardNoLen);
				} else {
					bdCardNoTmp = bdCredit.getCardNo();
				}
				creditcard.setText(bdCardNoTmp);
				String bankTmp = bdCredit.getBank();
				// Only these four bank names pick an icon; any other name leaves the image the
				// button already shows.
				if ("建设银行".equals(bankTmp)) {
					bdCreditIb.setImageResource(R.drawable.bank_08);
				} else if ("中国银行".equals(bankTmp)) {
					bdCreditIb.setImageResource(R.drawable.bank_05);
				} else if ("农业银行".equals(bankTmp)) {
					bdCreditIb.setImageResource(R.drawable.bank_01);
				} else if ("烟台银行".equals(bankTmp)) {
					bdCreditIb.setImageResource(R.drawable.bank_28);
				}
			} else {
				creditcard.setVisibility(View.GONE);
				bdCreditIb.setVisibility(View.GONE);
				bangdingbtn.setVisibility(View.GONE);
			}

			NoBangdingCredits = creditDBDao.findByState("0");
			// A new adapter is set each time because NoBangdingCredits has just been replaced by a
			// fresh list.
			creditLv.setAdapter(new MyAdatper());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.bangdingcredit);
		ret_addcredit_btn = (Button) findViewById(R.id.ret_addcredit_btn);
		ret_addcredit_btn.setOnClickListener(this);

		creditLv = (ListView) findViewById(R.id.creditLv);

		creditcard = (TextView) findViewById(R.id.creditcard);
		bdCreditIb = (ImageButton) findViewById(R.id.bdCreditIb);
		bangdingbtn = (TextView) findViewById(R.id.bangdingbtn);
		bangdingbtn.setOnClickListener(this);

		creditDBDao = new CreditDBDao(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The first load fetches the user's cards; the views stay empty until MSG_GETCREDIT
		// arrives.
		requestInternetData(GetCreditRunnable.class);
	}

	public class MyAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return NoBangdingCredits.size();
		}

		@Override
		public Object getItem(int position) {
			return NoBangdingCredits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and the row's button gets a listener bound
			// to this position.
			View view = inflater.inflate(R.layout.credititem, null);

			Credit credit = NoBangdingCredits.get(position);
			ImageButton jjlxrBtn = (ImageButton) view.findViewById(R.id.jjlxrBtn);
			TextView creditcard = (TextView) view.findViewById(R.id.creditcard);
			TextView jiechubangdingbtn = (TextView) view
					.findViewById(R.id.jiechubangdingbtn);
			jiechubangdingbtn.setOnClickListener(new BdButtonListener(position));
			
			String qcardNoTmp;
			int qcardNoLen = credit.getCardNo().length();
			if (qcardNoLen > 4) {
				qcardNoTmp = "******" + credit.getCardNo().substring(qcardNoLen - 4, qcardNoLen);
			} else {
				qcardNoTmp = credit.getCardNo();
			}
			creditcard.setText(qcardNoTmp);
			
			String qbankTmp = credit.getBank();
			if ("建设银行".equals(qbankTmp)) {
				jjlxrBtn.setImageResource(R.drawable.bank_08);
			} else if ("中国银行".equals(qbankTmp)) {
				jjlxrBtn.setImageResource(R.drawable.bank_05);
			} else if ("农业银行".equals(qbankTmp)) {
				jjlxrBtn.setImageResource(R.drawable.bank_01);
			} else if ("烟台银行".equals(qbankTmp)) {
				jjlxrBtn.setImageResource(R.drawable.bank_28);
			}
			return view;
		}
	}

	/**
	 * Keeps the list position from when the row was built. On click it stores that card's id in
	 * idTmp before starting an update request.
	 */
	class BdButtonListener implements android.view.View.OnClickListener {
		private int position;

		BdButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			idTmp = String.valueOf(NoBangdingCredits.get(position).getId());
			if (idTmp != null && !idTmp.equals("0") && !idTmp.equals("")) {
				requestInternetData(UpdateCreditRunnable.class);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ret_addcredit_btn:
			finish();
			break;
		case R.id.bangdingbtn:
			// bangdingbtn is visible only when setCreditDate found at least one state "1" card, so
			// index 0 exists whenever the button can be clicked.
			idTmp = String.valueOf(BangdingCredits.get(0).getId());
			if (idTmp != null && !idTmp.equals("0") && !idTmp.equals("")) {
				requestInternetData(UpdateCreditRunnable.class);
			}
			break;
		}
	}

	/**
	 * clazz must be one of the inner PowerRunnable subclasses. Their only public constructor takes
	 * the enclosing activity as a hidden first parameter, which is why this is passed to
	 * newInstance. Setting tempTime to TIMEOUT marks the request as pending for the watchdog.
	 */
	private void requestInternetData(Class clazz) {
		progressDialog = ProgressDialog.show(this, getString(R.string.notice),
				"正在连接服务器...", true, false);
		tempTime = TIMEOUT;
		if (timeoutThread != null) timeoutThread.interrupt();
		timeoutThread = new Thread(new ConnectInternetTimeout());
		timeoutThread.start();
		try {
			new Thread((Runnable) clazz.getConstructors()[0]
					.newInstance(this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public class ConnectInternetTimeout implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				// 忽略该异常
				return;
			}
			// Example: a worker that finished in 3000 ms has set tempTime to 3000, so nothing is
			// posted. If the worker is still running, tempTime still reads 10000 and the timeout
			// message goes out.
			if (tempTime >= TIMEOUT) {
				// 在已超时情况下发送MSG_CONNECT_INTERNET_TIMEOUT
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
	 * Times handingBusiness and stores the elapsed milliseconds in tempTime for the watchdog. The
	 * subclasses call the no-argument constructor, so msgWhat stays -1, and the message posted
	 * here with a null bundle matches no case in mHandler. The result bundle itself is posted from
	 * inside handingBusiness.
	 */
	public abstract class PowerRunnable implements Runnable {
		private int msgWhat = -1;
		private Bundle bundle;

		private PowerRunnable() {
		}

		public PowerRunnable(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle b) {
			bundle = b;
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
			synchronized (BangdingCreditActivity.this) {
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// Past TIMEOUT the watchdog may already have reported a timeout, so this message is
			// skipped. By then handingBusiness has already posted its own message.
			if (tempTime > TIMEOUT) {
				// 请求已超时，结果不再发送
				LogUtil.e(TAG, "return.....");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = msgWhat;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}

		public abstract void handingBusiness();
	}

	/***
	 * 更新信用卡绑定状态
	 */
	public class UpdateCreditRunnable extends PowerRunnable {

		public UpdateCreditRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			Bundle bundle = new Bundle();
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			set.put("id", idTmp);
			try {
				// The reply is JSON whose status is "0" (content is a fail text), "1" (content is
				// the user's card list) or "-1".
				String rs = wsClient.soapGetInfo("updateCreditCardStatus", set);
				JSONTokener jsonTokener = new JSONTokener(rs);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");
				if ("0".equals(status)) {
					String failRs = jsonObject.getString("content");
					bundle.putString("status", "0");
					bundle.putString("fail", failRs);
				} else if ("1".equals(status)) {
					bundle.putString("status", "1");
					JSONArray creditList = jsonObject.getJSONArray("content");
					// The table is emptied before the loop. If parsing a later entry throws, the
					// catch reports "-1" and the table keeps only the rows added so far.
					creditDBDao.deleteAll();
					for (int i = 0; i < creditList.length(); i++) {
						JSONObject creditObject = (JSONObject) creditList.get(i);
						Credit credit = new Credit();
						// id and userId arrive as strings and are parsed to int; a non-numeric
						// value throws and goes to the catch.
						credit.setId(Integer.parseInt(creditObject.getString("id")));
						credit.setUserId(Integer.parseInt(creditObject.getString("userId")));
						credit.setBank(creditObject.getString("bank"));
						credit.setCardNo(creditObject.getString("cardNo"));
						credit.setValidatyPeroid(creditObject.getString("validatyPeroid"));
						// The JSON key "quota" is stored through setQuata.
						credit.setQuata(creditObject.getString("quota"));
						credit.setState(creditObject.getString("state"));
						creditDBDao.add(credit);
					}
				} else if ("-1".equals(status)) {
					bundle.putString("status", "-1");
					bundle.putString("error", "访问服务器失败");
				}
			} catch (Exception e) {
				bundle.putString("status", "-1");
				bundle.putString("error", "访问服务器失败");
			}
			// Posted whatever the elapsed time; the timing check in PowerRunnable.run happens only
			// after this method returns.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_UPDATECREDIT;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	/***
	 * 获取信用卡列表
	 */
	public class GetCreditRunnable extends PowerRunnable {

		public GetCreditRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			Bundle bundle = new Bundle();
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			// The user id comes from the "_cache" preferences and falls back to "0" when none is
			// stored.
			SharedPreferences cachePre = getSharedPreferences("_cache", Context.MODE_PRIVATE);
			set.put("userIdStr", String.valueOf(cachePre.getString("userId", "0")));
			try {
				String rs = wsClient.soapGetInfo("getCreditCard", set);
				JSONTokener jsonTokener = new JSONTokener(rs);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");
				if ("0".equals(status)) {
					String failRs = jsonObject.getString("content");
					bundle.putString("status", "0");
					bundle.putString("fail", failRs);
				} else if ("1".equals(status)) {
					bundle.putString("status", "1");
					JSONArray creditList = jsonObject.getJSONArray("content");
					// Same rewrite as in UpdateCreditRunnable: after a status "1" reply the local
					// table mirrors the server's list.
					creditDBDao.deleteAll();
					for (int i = 0; i < creditList.length(); i++) {
						JSONObject creditObject = (JSONObject) creditList.get(i);
						Credit credit = new Credit();
						credit.setId(Integer.parseInt(creditObject.getString("id")));
						credit.setUserId(Integer.parseInt(creditObject.getString("userId")));
						credit.setBank(creditObject.getString("bank"));
						credit.setCardNo(creditObject.getString("cardNo"));
						credit.setValidatyPeroid(creditObject.getString("validatyPeroid"));
						credit.setQuata(creditObject.getString("quota"));
						credit.setState(creditObject.getString("state"));
						creditDBDao.add(credit);
					}
				} else if ("-1".equals(status)) {
					bundle.putString("status", "-1");
					bundle.putString("error", "访问服务器失败");
				}
			} catch (Exception e) {
				bundle.putString("status", "-1");
				bundle.putString("error", "访问服务器失败");
			}
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_GETCREDIT;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
