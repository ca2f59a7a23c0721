/*
 * Activates a membership card: the user enters a card number, and the screen sends it with the
 * userId from the launching Intent to the web service and reacts to the returned status. A click
 * starts two threads. A watchdog sleeps for TIMEOUT, and a PowerRunnable subclass makes the SOAP
 * call and posts a Bundle to mHandler. The two threads share tempTime: it is seeded with TIMEOUT
 * before they start, and the worker overwrites it with the elapsed time, so the watchdog fires
 * only if the call is still running. mHandler runs on the main thread, closes the progress dialog
 * and shows a toast or a dialog that leads to login or to member-info entry.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JihuoActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "JihuoActivity";
	Button btn_return;

	EditText jihuoEt;
	Button jihuoBtn;
	String userId;
	private String jihuoTmp;

	private ProgressDialog progressDialog;

	private WsClient wsClient;

	private final static int MSG_JIHUO = 2;
	private final static int MSG_CONNECT_INTERNET = 1;
	private final static int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private final static String BUNDLE_ACCOUNT_JUMP = "jump";
	private final static String BUNDLE_ACCOUNT_2SHENFEN = "2shenfen";
	private final static String BUNDLE_ACCOUNT_FAIL = "fail";
	private final static String BUNDLE_ACCOUNT_ERROR = "error";

	private final static String BUNDLE_ACCOUNT_STATUS = "status";

	/**
	 * 10 * 1000 = 10000 ms. The watchdog uses it as its sleep time, and PowerRunnable uses it as
	 * the cutoff for posting a result.
	 */
	private final static long TIMEOUT = 1000 * 10;
	/**
	 * Written by requestInternetData (seeded to TIMEOUT) and by the worker (elapsed ms), and read
	 * by the watchdog after its sleep.
	 */
	private long tempTime;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity.
	 * Every UI change from the worker threads goes through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch (msg.what) {
			case MSG_CONNECT_INTERNET_TIMEOUT:// 超时处理
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(JihuoActivity.this, "连接超时请重试！",
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case MSG_CONNECT_INTERNET:// 连接
				LogUtil.e(TAG, "connnet check------");

				boolean isConnect = msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG, "state==" + isConnect);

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
					Toast.makeText(JihuoActivity.this, "连接失败！",
							Toast.LENGTH_SHORT).show();

				}
				break;
			case MSG_JIHUO:// 数据请求

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Takes the first key of the result Bundle; JihuoCardNo puts one status key, so
				// that key names the outcome.
				String key = msg.getData().keySet().iterator().next();

				if (BUNDLE_ACCOUNT_FAIL.equals(key)) {
					Toast.makeText(JihuoActivity.this,
							msg.getData().getString(BUNDLE_ACCOUNT_FAIL),
							Toast.LENGTH_SHORT).show();
				} else if (BUNDLE_ACCOUNT_JUMP.equals(key)) {

					// Status "1": the server message is shown, and the button opens LoginActivity
					// with activityFrom "ContentActivity", then closes this screen.
					final String loginMsg = msg.getData().getString(
							BUNDLE_ACCOUNT_JUMP);
					AlertDialog.Builder abb = new AlertDialog.Builder(
							JihuoActivity.this)
							.setTitle("提示信息")
							.setMessage(loginMsg)
							.setPositiveButton(
									"登录共享租车",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Bundle bundleTmp = new Bundle();
											bundleTmp.putString("activityFrom",
													"ContentActivity");
											startActivity(new Intent()
													.setClassName(
															"com.fenreren.ars.sharedcar",
															"com.fenreren.ars.sharedcar.LoginActivity")
													.putExtras(bundleTmp));

											if (progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}

											dialog.dismiss();
											finish();

										}
									});

					abb.show();
				} else if (BUNDLE_ACCOUNT_2SHENFEN.equals(key)) {
					// Status "2": the button opens RegistThreeActivity with this userId and type
					// "2", then closes this screen.
					final String shenfenMsg = msg.getData().getString(
							BUNDLE_ACCOUNT_2SHENFEN);
					AlertDialog.Builder abb = new AlertDialog.Builder(
							JihuoActivity.this)
							.setTitle("提示信息")
							.setMessage(shenfenMsg)
							.setPositiveButton(
									"填写会员信息",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

											Bundle bundleTmp = new Bundle();
											bundleTmp.putString("userId", userId);
											bundleTmp.putString("type", "2");

											startActivity(new Intent()
													.setClassName(
															"com.fenreren.ars.sharedcar",
															"com.fenreren.ars.sharedcar.RegistThreeActivity")
													.putExtras(bundleTmp));
											if (progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}

											dialog.dismiss();
											finish();

										}
									});

					abb.show();

				} else if (BUNDLE_ACCOUNT_ERROR.equals(key)) {
					// 激活失败
					Toast.makeText(JihuoActivity.this,
							msg.getData().getString(BUNDLE_ACCOUNT_ERROR),
							Toast.LENGTH_SHORT).show();

				}
				break;

			default:
				break;
			}
			// Also drops any still-queued messages with the same what, so a duplicate result
			// posted by both paths is not handled twice.
			removeMessages(msg.what);// 移除创建的msg
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.jihuo);
		// Requires the launching Intent to carry extras with "userId"; LoginActivity's "toActive"
		// branch supplies it.
		userId = getIntent().getExtras().getString("userId");

		findViews();
	}

	private void findViews()

	{
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);

		jihuoEt = (EditText) findViewById(R.id.jihuoEt);
		jihuoBtn = (Button) findViewById(R.id.jihuoBtn);

		jihuoBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.IndexFromWebActivity"));
			finish();
			break;
		case R.id.jihuoBtn:
			// Only trimmed, with no empty check, so an empty string is sent as cardParam.
			jihuoTmp = jihuoEt.getText().toString().trim();
			// Assigning the dialog here keeps requestInternetData from opening its own
			// "connecting" dialog.
			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.notice), "正在激活会员卡号，请耐心等待。。。");

			requestInternetData(JihuoCardNo.class);

			break;

		default:
			break;
		}

	}

	/**
	 * 创建可调用的任务，然后处理
	 * 
	 * @param clazz
	 *            任务类
	 */
	private void requestInternetData(Class clazz) {

		// Opens a non-cancelable dialog only when the caller has not opened one already.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this,
					getString(R.string.notice), "正在连接服务器...", true, false);
		}
		// Reset before the threads start, so the watchdog sees TIMEOUT unless the worker finishes
		// first.
		tempTime = TIMEOUT;
		new Thread(new ConnectInternetTimeout()).start();// 超时检测
		try {
			// 任务类只定义了一个构造方法，clazz.getConstructors()[0] 取得的就是它

			new Thread((Runnable) clazz.getConstructors()[0].
					newInstance(this)).start();

		} catch (Exception e) {
			// Reflection failures are rethrown unchecked on the main thread, after the watchdog
			// has already started.
			throw new RuntimeException(e);
		}

	}

	/**
	 * 判断连接超时 超时时间10s
	 * 
	 * 
	 */
	public class ConnectInternetTimeout implements Runnable {

		@Override
		public void run() {

			try {
				// An interrupt ends the watchdog silently with no message.
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) { // 在sleep的过程中有别的进程interrupt，会执行此异常块.
				return;
			}

			// Example: the worker finishes in 3000 ms, tempTime becomes 3000, and nothing is sent;
			// if the worker is still running after 10000 ms, tempTime is still 10000 and the
			// timeout message fires.
			if (tempTime >= TIMEOUT) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_CONNECT_INTERNET_TIMEOUT;// 标识，用于接收后区分是哪个超时

				// 传递额外的数据
				Bundle data = new Bundle();
				data.putLong("connectInternetTimeout", TIMEOUT);

				msg.setData(data);
				mHandler.sendMessage(msg);

			}

		}
	}

	/**
	 * Template for background work: it times handingBusiness and then posts bundle under msgWhat,
	 * unless the work took longer than TIMEOUT.
	 */
	public abstract class PowerRunnable implements Runnable {

		private Bundle bundle;
		/**
		 * Stays -1 unless the int constructor or the setter is used; -1 matches no case in
		 * mHandler.
		 */
		private int msgWhat = -1;

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		/**
		 * Reachable from JihuoCardNo because nested classes share private access; it leaves
		 * msgWhat at -1.
		 */
		@SuppressWarnings("unused")
		private PowerRunnable() {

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

			long startTime = System.currentTimeMillis(); // 单位毫秒（1/1000）

			handingBusiness();

			long endTime = System.currentTimeMillis();

			synchronized (JihuoActivity.this) {
				// Locks on the activity while publishing the elapsed time; the watchdog reads the
				// field without this lock.
				tempTime = endTime - startTime;

			}
			LogUtil.e(TAG, "tempTime:" + tempTime);

			// Only the message posted here is skipped on overrun; anything handingBusiness already
			// sent has gone out.
			if (tempTime > TIMEOUT) {// 超时返回

				LogUtil.e(TAG, "return.....");
			} else {

				// For JihuoCardNo this sends what -1 and a null bundle, so mHandler's default
				// branch ignores it. The real result travels in the MSG_JIHUO message from
				// handingBusiness.
				Message msg = mHandler.obtainMessage();
				msg.what = msgWhat;
				msg.setData(bundle);// 传递数据

				mHandler.sendMessage(msg);

			}

		}

		public abstract void handingBusiness();

	}

	/**
	 * Calls activeCardNoNew with userIdStr and cardParam and maps the JSON status to one Bundle
	 * key.
	 */
	public class JihuoCardNo extends PowerRunnable {

		public JihuoCardNo() {
			super();
		}

		@Override
		public void handingBusiness() {

			Bundle bundle = new Bundle();
			// Kept in insertion order, so parameters reach soapGetInfo as userIdStr and then
			// cardParam.
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			
			set.put("userIdStr", userId);
			set.put("cardParam", jihuoTmp);

			try {

				String rs = wsClient.soapGetInfo("activeCardNoNew", set);
				JSONTokener jsonTokener = new JSONTokener(rs);
				// Throws if the reply is not a JSON object; the catch below turns that into the
				// error key.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// 数据请求 状态
				String status = jsonObject.getString("status");

				// "0" maps to fail, "1" to jump (login), "2" to 2shenfen (member info), and "-1"
				// to error, each carrying the server "message".
				if ("0".equals(status)) {
					String failRs = jsonObject.getString("message");
					bundle.putString(BUNDLE_ACCOUNT_FAIL, failRs);
				} else if ("1".equals(status)) {
					String successMsg = jsonObject.getString("message");
					bundle.putString(BUNDLE_ACCOUNT_JUMP, successMsg);
					
				} else if ("2".equals(status)) {
					String successMsg = jsonObject.getString("message");
					bundle.putString(BUNDLE_ACCOUNT_2SHENFEN, successMsg);

				} else if ("-1".equals(status)) {
					String errs = jsonObject.getString("message");
					bundle.putString(BUNDLE_ACCOUNT_ERROR, errs);

				}

			}

			catch (Exception e) {
				// Any failure, whether network, parsing or a missing field, becomes a fixed error
				// message shown as a toast.
				bundle.putString(BUNDLE_ACCOUNT_ERROR, "访问服务器失败");
			}

			// Posted whatever the elapsed time, so a late reply can still arrive after the timeout
			// toast.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_JIHUO;
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		}
	}

}
