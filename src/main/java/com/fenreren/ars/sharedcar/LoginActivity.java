/*
 * Logs a user in against the web service and sends them to the next screen based on the returned
 * joinStatus. onStart fills the fields from the "_cache" preferences and logs in at once when both
 * name and password are cached; otherwise the login button checks the input first. login() runs
 * the SOAP call on a new thread and posts one Bundle to mHandler. On joinStatus "8", mHandler
 * saves the credentials and opens the main or booking screen; other values route to the
 * registration, activation or notice screens.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "LoginActivity";
	private final static int MSG_LOGIN = 1;
	/**
	 * Bundle keys: fail and local-error bundles carry only their own key, while a jump bundle also
	 * carries the user fields.
	 */
	private final static String BUNDLE_LOGIN_JUMP = "login_jump";
	private final static String BUNDLE_LOGIN_FAIL = "login_fail";
	private final static String BUNDLE_LOCAL_ERROR = "local_error";

	private EditText etUsername;
	private EditText etPassword;
	private Button btnLogin;
	private Button btnRegist;
	private Button btnForget;

	private Button btn_return;

	private String activityfrom;
	/**
	 * Start empty so onClick and onStart can test them with equals("").
	 */
	private String username = "";
	private String password = "";

	private ProgressDialog progressDialog;

	WsClient wsClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		setContentView(R.layout.activity_login);
		// Requires extras with "activityFrom"; the "8" branch later calls equals on it, so it must
		// be non-null there.
		activityfrom = getIntent().getExtras().getString("activityFrom");

		setupViews();

	}

	private void setupViews() {

		etUsername = (EditText) findViewById(R.activity_login_id.et_username);
		etPassword = (EditText) findViewById(R.activity_login_id.et_password);

		btnLogin = (Button) findViewById(R.activity_login_id.btn_login);
		btnLogin.setOnClickListener(this);
		btnRegist = (Button) findViewById(R.activity_login_id.btn_regist);
		btnRegist.setOnClickListener(this);
		btnForget = (Button) findViewById(R.activity_login_id.btn_forget_password);
		btnForget.setOnClickListener(this);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_LOGIN:

				// Used for the single-key fail and local-error bundles.
				String key = msg.getData().keySet().iterator().next();
				if (BUNDLE_LOGIN_FAIL.equals(key)) {

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Toast.makeText(LoginActivity.this,
							msg.getData().getString(BUNDLE_LOGIN_FAIL),
							Toast.LENGTH_SHORT).show();
					
					
				} else if (msg.getData().keySet().contains(BUNDLE_LOGIN_JUMP)) {

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					String joinStatusValue = msg.getData().getString(
							BUNDLE_LOGIN_JUMP);

					// "8" is the only branch that caches credentials, storing userId, userName,
					// password and topCity in "_cache" for the next onStart.
					if ("8".equals(joinStatusValue)) {
						Toast.makeText(LoginActivity.this, "登录成功！",
								Toast.LENGTH_SHORT).show();
						// 保存信息到本地
						getSharedPreferences("_cache", MODE_PRIVATE)
								.edit()
								.putString("userId",
										msg.getData().getString("userId"))
								.putString("userName", msg.getData().getString("userName"))
								.putString("password", msg.getData().getString("password"))
								.putString("topCity", msg.getData().getString("topCity"))
								.commit();
						// Returns to the booking screen only when the launcher said so; every
						// other caller lands on ContentActivity.
						if (activityfrom.equals("ChongDingActivity")) {
							startActivity(new Intent().setClassName(
									"com.fenreren.ars.sharedcar",
									"com.fenreren.ars.sharedcar.ChongDingActivity"));
						} else {
							startActivity(new Intent().setClassName(
									"com.fenreren.ars.sharedcar",
									"com.fenreren.ars.sharedcar.ContentActivity"));
						}

						finish();

					} else if ("toJiashizheng".equals(joinStatusValue)) {
						Bundle bundleTmp = new Bundle();
						bundleTmp.putString("userId",
								msg.getData().getString("userId"));

						LogUtil.e(TAG, "驾照");
						LogUtil.e(TAG,
								"userId:" + msg.getData().getString("userId"));
						startActivity(new Intent().setClassName(
								"com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.RegistTwoActivity")
								.putExtras(bundleTmp));
						finish();
					} else if ("toShenfen".equals(joinStatusValue)) {

						Bundle bundleTmp = new Bundle();
						bundleTmp.putString("userId",
								msg.getData().getString("userId"));
						bundleTmp.putString("type", "1");

						LogUtil.e(TAG, "身份填写");
						LogUtil.e(TAG,
								"userId:" + msg.getData().getString("userId"));

						startActivity(new Intent().setClassName(
								"com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.RegistThreeActivity")
								.putExtras(bundleTmp));
						finish();

					} else if ("toActive".equals(joinStatusValue)) {

						// 成功跳转到激活
						Bundle bundleTmp = new Bundle();
						bundleTmp.putString("userId",
								msg.getData().getString("userId"));

						startActivity(new Intent().setClassName(
								"com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.JihuoActivity")
								.putExtras(bundleTmp));
						finish();

					}else if ("toNewTishi".equals(joinStatusValue)) {

						// 成功跳转到最新提示
						Bundle bundleTmp = new Bundle();
						bundleTmp.putString("userId", msg.getData().getString("userId"));
						bundleTmp.putString("userName", msg.getData().getString("userName"));
						
						bundleTmp.putString("jujueshenheFlg", msg.getData().getString("jujueshenheFlg"));
						bundleTmp.putString("jiashizhengFlg", msg.getData().getString("jiashizhengFlg"));
						bundleTmp.putString("shenfenFlg", msg.getData().getString("shenfenFlg"));
						bundleTmp.putString("jihuoFlg", msg.getData().getString("jihuoFlg"));
						bundleTmp.putString("shenheResult", msg.getData().getString("shenheResult"));
						startActivity(new Intent().setClassName(
								"com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.NewtishiActivity")
								.putExtras(bundleTmp));
						finish();

					}

				} else if (BUNDLE_LOCAL_ERROR.equals(key)) {
					// 服务器连接失败
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(LoginActivity.this, "服务器连接失败！",
							Toast.LENGTH_SHORT).show();

				}
				break;

			default:
				break;
			}
			// Drops other queued MSG_LOGIN messages, such as one from a repeated tap.
			removeMessages(msg.what);// 移除创建的msg
		}
	};

	/**
	 * 登陆
	 */
	private void login() {
		// Network work runs off the main thread; the result returns only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Bundle bundle = new Bundle();
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("userName", username);
				set.put("password", password);
				// Sent as an empty value; the three keys keep insertion order in the request.
				set.put("type", "");

				try {
					// Needs wsClient, which onStart sets before any click or auto-login can call
					// this.
					String rs = wsClient.soapGetInfo("userLongin2", set);

					// Full-width colons in the reply are changed to ASCII ':' before parsing, so
					// the JSON separators parse.
					rs = rs.replace("：", ":");
					JSONTokener jsonTokener = new JSONTokener(rs);
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					// 检查 状态
					String status = jsonObject.getString("status");

					// Read before the status check, so a reply without "usedcity" throws and ends
					// as local_error even when status is "0".
					String userdCity = jsonObject.getString("usedcity");
					if ("0".equals(status)) {
						LogUtil.e(TAG, "status:" + status);
						String failRs = jsonObject.getString("content");
						bundle.putString(BUNDLE_LOGIN_FAIL, failRs);

					} else if ("1".equals(status)) {
						LogUtil.e(TAG, "status:" + status);

						JSONObject jsonObject2 = jsonObject
								.getJSONObject("content");
						LogUtil.e(TAG, "jsonObject2:" + jsonObject2.toString());

						String successRs = jsonObject2.getString("joinStatus");
						String userNameTmp = jsonObject2.getString("userName");
						String userId = jsonObject2.getString("userId");

						// The entered password is passed along so the "8" branch can cache it.
						bundle.putString(BUNDLE_LOGIN_JUMP, successRs);
						bundle.putString("userName", userNameTmp);
						bundle.putString("userId", userId);
						bundle.putString("password", password);
						bundle.putString("topCity", userdCity);

						LogUtil.e(TAG, "successRs:" + successRs);
						LogUtil.e(TAG, "usedcity:" + userdCity);

						
						// The extra flags are read only here; any one missing makes the whole
						// reply a local_error.
						if ("toNewTishi".equals(successRs)) {

							// 成功跳转到最新提示
 
							bundle.putString("jujueshenheFlg", jsonObject2.getString("jujueshenheFlg"));
							bundle.putString("jiashizhengFlg", jsonObject2.getString("jiashizhengFlg"));
							bundle.putString("shenfenFlg", jsonObject2.getString("shenfenFlg"));
							bundle.putString("jihuoFlg", jsonObject2.getString("jihuoFlg"));
							bundle.putString("shenheResult", jsonObject2.getString("shenheResult"));
						}

						

					} else if ("-1".equals(status)) {
						bundle.putString(BUNDLE_LOCAL_ERROR, "访问服务器失败");

					}
				} catch (Exception e) {
					bundle.putString(BUNDLE_LOCAL_ERROR, "访问服务器失败");
				}

				// One message per attempt, whatever the outcome.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_LOGIN;
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		}).start();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.activity_login_id.btn_login:
			username = etUsername.getText().toString().trim();
			password = etPassword.getText().toString().trim();

			// Empty checks use the trimmed text, so input of only spaces counts as empty.
			if ("".equals(username)) {
				Toast.makeText(LoginActivity.this, "用户名不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if ("".equals(password)) {
				Toast.makeText(LoginActivity.this, "密码不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 密码格式为6—20位数字或字母

			Pattern IS_PASSWORD_FORMAT = Pattern
					.compile("^[A-Za-z0-9]{6,20}$");

			boolean isPass = IS_PASSWORD_FORMAT.matcher(password).matches();
			if (!isPass) {
				Toast.makeText(LoginActivity.this, "密码必须为6-20位数字、字母及常用字符！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			LogUtil.e(TAG, "username=" + username);

			// Dismissed by mHandler in every recognised result branch.
			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.notice), "正在登录...");

			login();// 登陆

			break;
		case R.activity_login_id.btn_regist:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.RegistFirstActivity"));
			break;
		case R.activity_login_id.btn_forget_password:
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.ForgetPasswordActivity"));

			break;

		case R.id.btn_return:

			// Only closes this screen; the activity underneath is shown again.
			finish();

			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start, before auto-login below can use it.
		wsClient = WsClient.getInstance().initWsClient(this);

		username = getSharedPreferences("_cache", MODE_PRIVATE).getString(
				"userName", "");
		password = getSharedPreferences("_cache", MODE_PRIVATE).getString(
				"password", "");

		LogUtil.e(TAG, "username=" + username);

		// 如果之前已登陆过，有登录信息 直接显示在页面
		if (!"".equals(username) && !"".equals(password)) {

			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.notice), "正在进行验证...");
			login();
		}

		// The fields are filled even when auto-login runs, so a failed attempt leaves the values
		// ready to edit.
		etUsername.setText(username);
		etPassword.setText(password);

	}

}
