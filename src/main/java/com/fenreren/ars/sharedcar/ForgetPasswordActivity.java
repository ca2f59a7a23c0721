/*
 * Runs the "forgot password" screen: the user enters a phone number, and a background thread sends
 * it to the web service's "forgetPassword" call. The reply is passed back to the UI thread through
 * mHandler as message 1, or as MSG_CONNECT_INTERNET_TIMEOUT if the call throws. mHandler closes
 * the progress dialog and parses the JSON reply. It shows the server's "content" text, and on
 * status "1" it starts the TimeCount countdown, which locks the submit button for a minute.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.android.app.util.LogUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	protected static final String BUNDLE_CONTENT = "content";
	private ProgressDialog progressDialog;
	private static final String TAG = "ForgetPasswordActivity";
	private static final String BUNDLE_ERROR = "error";
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private TimeCount time;
	private WsClient wsClient;
	private EditText etPhone;
	private Button btnSubmit;
	private Button btnReturn;
	private String phoneno;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.activity_forget_password);
		setupViews();
		// Counts down 60000 ms in 1000 ms steps. The timer is only created here; it is started by
		// the status "1" branch of mHandler.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	private void setupViews() {
		etPhone = (EditText) findViewById(R.activity_forget_password_id.et_phone);
		btnReturn = (Button) findViewById(R.activity_forget_password_id.btn_return);
		btnReturn.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.activity_forget_password_id.btn_next);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.activity_forget_password_id.btn_next: // 提交
			// Kept in a field so the worker thread below can read it when it builds the request.
			phoneno = etPhone.getText().toString().trim();
			if ("".equals(phoneno)) {
				Toast.makeText(
						ForgetPasswordActivity.this, 
						"请输入您的手机号！",
						Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = ProgressDialog.show(
						ForgetPasswordActivity.this, 
						getResources().getString(R.string.notice),
						"正在请求更新密码...");
				// The network call runs off the UI thread. Results go back through mHandler
				// because the dialog and toasts must be touched on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						Bundle bundle = new Bundle();
						String rs = "";
						LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
						set.put("tel", phoneno);
						try {
							// Full-width colons are replaced with ASCII ones so that JSONTokener
							// can parse the key/value separators in the reply.
							rs = wsClient.soapGetInfo(
									"forgetPassword",
									set).replace("：", ":");
							bundle.putString(BUNDLE_CONTENT, rs);
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							// Every failure, not only a timeout, is sent as what 0 and shown as a
							// connection timeout.
							bundle.putString(BUNDLE_ERROR, "访问服务器失败");
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_CONNECT_INTERNET_TIMEOUT;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}).start();

			}
			break;
		case R.activity_forget_password_id.btn_return: // 返回
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Locks btnSubmit while it runs and restores its "提交" label when it finishes.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnSubmit.setText("提交");
			btnSubmit.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnSubmit.setClickable(false);
			// Integer division truncates: 42300 ms left shows "42秒".
			btnSubmit.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/** 定义异步加载数据的Handler */
	private Handler mHandler = new Handler() {
		private String result;
		private String status;

		// Runs on the UI thread for each message posted by the worker thread started in onClick.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECT_INTERNET_TIMEOUT:
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(
						ForgetPasswordActivity.this, 
						"连接超时请重试！",
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case 1: // 串结果
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				result = msg.getData().getString(BUNDLE_CONTENT);
				JSONTokener jsonTokener = new JSONTokener(result);
				LogUtil.e(TAG, "忘记密码："+result);
				try {
					// If the reply is not a JSON object, the cast or the "status"/"content"
					// lookups throw. The exception is only logged, and the dialog is already gone
					// by then.
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					status = (String) jsonObject.get("status");
					LogUtil.e(TAG, "status："+status);
					String back = (String) jsonObject.get("content");
					LogUtil.e(TAG, "content："+back);
					// Statuses "0" and "-1" only show the server's text. Only "1" starts the
					// countdown. Any other status shows nothing at all.
					if("0".equals(status)){
						Toast.makeText(
								ForgetPasswordActivity.this,
								back, 
								Toast.LENGTH_SHORT)
								.show();
					}else if("1".equals(status)){//修改密码成功
						Toast.makeText(
								ForgetPasswordActivity.this,
								back,
								Toast.LENGTH_SHORT)
								.show();
						time.start();
					}else if("-1".equals(status)){
						Toast.makeText(
								ForgetPasswordActivity.this,
								back, 
								Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {// 解析json异常
					LogUtils.e(TAG, e.getMessage());
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Drops any still-queued messages with the same what, so that each request result is
			// handled at most once.
			removeMessages(msg.what);
		}
	};

}
