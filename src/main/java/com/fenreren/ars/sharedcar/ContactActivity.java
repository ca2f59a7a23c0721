/*
 * Shows a screen for viewing and editing one emergency contact (name, phone, relationship),
 * loading it from a SOAP web service on start and saving it back on the save button. Each request
 * runs on a worker thread built from a PowerRunnable subclass, with a parallel watchdog thread.
 * The worker and the watchdog share the tempTime field, and whichever wins posts its message to
 * mHandler on the main thread. The handler dismisses the progress dialog, fills the form from the
 * local ContactDBDao copy, or shows a toast. Both requests replace the local database rows with
 * the contact the server returns.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.dao.ContactDBDao;
import com.fenreren.ars.sharedcar.entity.Contact;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.verification.VerficationUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactActivity extends Activity implements View.OnClickListener {

	/**
	 * Milliseconds. The watchdog sleeps this long, and a worker whose measured run is longer than
	 * this drops its result.
	 */
	private static final long TIMEOUT = 10000;

	/**
	 * Handler message codes. The worker runnables set the last two after their call; the watchdog
	 * posts the timeout code.
	 */
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private static final String TAG = "ContactActivity";
	private static final int MSG_CONNECT_INTERNET = 1;

	private static final int MSG_GETCONTACT = 21;

	private static final int MSG_SAVECONTACT = 22;

	private ArrayAdapter<String> adapter;

	private ProgressDialog progressDialog;
	/**
	 * Shared between the watchdog and the worker. It is reset to TIMEOUT before each request and
	 * overwritten with the worker's elapsed milliseconds when the worker finishes.
	 */
	private long tempTime;

	private WsClient wsClient;
	ContactDBDao contactDBDao;

	private static final String BUNDLE_CONTACT_STATUS = "status";
	private static final String BUNDLE_CONTACT_ERROR = "error";
	private static final String BUNDLE_CONTACT_FAIL = "fail";
	Button ret_tracking_btn;
	EditText xingmingEt;
	EditText dianhuaEt;
	Spinner guanxiSp;
	Button saveBtn;
	String status;
	/**
	 * Index order matters: the handler maps a stored relationship to these positions, and
	 * SaveContactRunnable maps the selected position back to the same strings.
	 */
	private static final String[] relation = { "家人", "同学", "同事", "朋友" };
	/**
	 * Server id of the loaded contact. It stays 0 until a successful load, and is sent as
	 * contactId when saving.
	 */
	int contractId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.jinjilianxiren);
		ret_tracking_btn = (Button) findViewById(R.id.ret_tracking_btn);
		ret_tracking_btn.setOnClickListener(this);
		xingmingEt = (EditText) findViewById(R.id.xingmingEt);
		dianhuaEt = (EditText) findViewById(R.id.dianhuaEt);
		guanxiSp = (Spinner) findViewById(R.id.guanxiSp);

		saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, relation);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		guanxiSp.setAdapter(adapter);
		guanxiSp.setOnItemSelectedListener(new SpinnerSelectedListener());
		guanxiSp.setVisibility(View.VISIBLE);
		contactDBDao = new ContactDBDao(this);
		// Loads the existing contact as soon as the screen is built; the result arrives as
		// MSG_GETCONTACT.
		requestInternetData(GetContactRunnable.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			// Checks run in order: both fields empty, then name empty, then phone empty, then
			// phone format. Only input that passes all four starts the save request.
			if (xingmingEt.getText().toString().equals("")
					&& dianhuaEt.getText().toString().equals("")) {
				Toast.makeText(this, "姓名和电话不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (xingmingEt.getText().toString().equals("")) {
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (dianhuaEt.getText().toString().equals("")) {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
				} else if (!VerficationUtil.isMobileNONew(dianhuaEt.getText()
						.toString())) {
					Toast.makeText(this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					if (!xingmingEt.getText().toString().equals("")
							&& !dianhuaEt.getText().toString().equals("")) {
						requestInternetData(SaveContactRunnable.class);
					}
				}
			}
			break;
		case R.id.ret_tracking_btn:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Shows a non-cancelable progress dialog, then starts two threads: the watchdog and the
	 * worker. The dialog is dismissed only by the handler.
	 */
	private void requestInternetData(Class clazz) {
		progressDialog = ProgressDialog.show(this,
				getString(R.string.notice),
				"正在连接服务器...", true, false);

		// Starts the timeout watchdog, then the given inner runnable (created reflectively with this activity as outer instance)
		tempTime = TIMEOUT;
		new Thread(new ConnectInternetTimeout()).start();
		try {
			// Takes the first public constructor, so each runnable class passed here needs exactly
			// one public constructor; a reflection failure surfaces as a RuntimeException.
			new Thread((Runnable) clazz.getConstructors()[0].newInstance(this))
					.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sleeps TIMEOUT ms, then posts a timeout only if tempTime is still at least TIMEOUT. Example:
	 * a worker that ends after 3000 ms sets tempTime to 3000, so the check fails and nothing is
	 * posted. A worker still running after 12000 ms leaves tempTime at 10000, so the timeout is
	 * posted.
	 */
	public class ConnectInternetTimeout implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(TIMEOUT);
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
	 * Created on the main thread, so every branch here can touch views and the dialog. Each branch
	 * nulls progressDialog after dismissing it, so a late second message does not dismiss it
	 * twice.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);

			switch (msg.what) {
			case MSG_CONNECT_INTERNET_TIMEOUT:
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(ContactActivity.this, "连接超时请重试！",
						Toast.LENGTH_SHORT).show();

				LogUtil.e(TAG, "timeout------");
				break;
			// Expects a boolean "isConnect" in the data. Either way, only the dialog text changes
			// before it is dismissed.
			case MSG_CONNECT_INTERNET:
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

				}
				break;

			case MSG_GETCONTACT:
				LogUtil.e(TAG, "设置紧急联系人信息------");
				status = msg.getData().getString(BUNDLE_CONTACT_STATUS);

				// "-1" shows the error text and "0" shows the server's failure content. Any other
				// status leaves the dialog alone unless it is "1".
				if ("-1".equals(status) || "0".equals(status)) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					String toastMessage;
					if ("-1".equals(status)) {
						toastMessage = msg.getData().getString(
								BUNDLE_CONTACT_ERROR);
					} else {
						toastMessage = msg.getData().getString(
								BUNDLE_CONTACT_FAIL);
					}
					Toast.makeText(ContactActivity.this, toastMessage,
							Toast.LENGTH_SHORT).show();
				} else if ("1".equals(status)) {

					// Reads the row the worker just wrote, not the network response. An empty
					// table leaves the form blank and contractId unchanged.
					List<Contact> list = contactDBDao.findAll();
					if (list != null && list.size() > 0) {
						Contact contact = list.get(0);
						xingmingEt.setText(contact.getName());
						dianhuaEt.setText(contact.getTel());
						
						
						// A relationship not in the list falls back to position 0.
						int selction = 0;
						if ("家人".equals(contact.getRelationship())) {
							selction = 0;
						} else if ("同学".equals(contact.getRelationship())) {
							selction = 1;
						} else if ("同事".equals(contact.getRelationship())) {
							selction = 2;
						} else if ("朋友".equals(contact.getRelationship())) {
							selction = 3;
						}
						guanxiSp.setSelection(selction);

						contractId = contact.getId();	
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

				}
				break;

			// The dialog is dismissed before the status check, so it closes even for an
			// unrecognised status.
			case MSG_SAVECONTACT:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				status = msg.getData().getString(BUNDLE_CONTACT_STATUS);
				if ("-1".equals(status) || "0".equals(status)) {
					String toastMessage;
					if ("-1".equals(status)) {
						toastMessage = msg.getData().getString(
								BUNDLE_CONTACT_ERROR);
					} else {
						toastMessage = msg.getData().getString(
								BUNDLE_CONTACT_FAIL);
					}
					Toast.makeText(ContactActivity.this, toastMessage,
							Toast.LENGTH_SHORT).show();
				} else if ("1".equals(status)) {
					Toast.makeText(ContactActivity.this, "紧急联系人信息保存成功！",
							Toast.LENGTH_SHORT).show();
					// Closes the screen only after a confirmed save; on failure the user stays to
					// edit and retry.
					finish();
				}
				break;

			default:
				break;
			}

			// Drops any still-queued message with the same code, so a duplicate result is not
			// handled twice.
			removeMessages(msg.what);

		};
	};

	/**
	 * Template for the worker threads. run() times handingBusiness(), records the elapsed time in
	 * tempTime, and posts the bundle and code that the subclass set. msgWhat stays -1 until a
	 * subclass sets it.
	 */
	public abstract class PowerRunnable implements Runnable {
		private Bundle bundle;
		private int msgWhat = -1;

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle b) {
			bundle = b;
		}

		/**
		 * Subclasses reach this through their own no-argument super() call.
		 */
		private PowerRunnable() {
			super();
		}

		public PowerRunnable(int what) {
			msgWhat = what;
		}

		public int getMsgWhat() {
			return msgWhat;
		}

		public void setMsgWhat(int msgWhat) {
			this.msgWhat = msgWhat;
		}

		@Override
		public void run() {
			// handingBusiness sets the bundle and msgWhat of its result, which is posted below.
			long startTime = System.currentTimeMillis();
			handingBusiness();

			long endTime = System.currentTimeMillis();

			// Locks on the activity while writing the time the watchdog reads.
			synchronized (ContactActivity.this) {
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// A result that took longer than TIMEOUT is dropped, because the watchdog has already
			// posted a timeout for it. Example: 12000 ms is logged and discarded.
			if (tempTime > TIMEOUT) {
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

	/**
	 * Fetches the user's contact with "getContract". On status "1" it stores the contact locally
	 * and puts only the status in the bundle; the handler then reads the form data from the
	 * database.
	 */
	public class GetContactRunnable extends PowerRunnable {
		public GetContactRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			Bundle bundle = new Bundle();
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			// The user id comes from the "_cache" preferences and falls back to "0" when it is
			// missing.
			set.put("userId", String.valueOf(getSharedPreferences("_cache", MODE_PRIVATE)
					.getString("userId", "0")));
			String rs = "";
			JSONObject jsonObject;
			JSONTokener jsonTokener;
			try {
				rs = wsClient.soapGetInfo("getContract", set);

				jsonTokener = new JSONTokener(rs);
				jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");
				if ("0".equals(status)) {
					String failRs = jsonObject.getString("content");
					bundle.putString(BUNDLE_CONTACT_STATUS, "0");
					bundle.putString(BUNDLE_CONTACT_FAIL, failRs);
				} else if ("1".equals(status)) {
					bundle.putString(BUNDLE_CONTACT_STATUS, "1");
					JSONObject jsonObject2 = jsonObject.getJSONObject("content");
					String idStr = jsonObject2.getString("id");
					String userIdStr = jsonObject2.getString("userId");
					String nameStr = jsonObject2.getString("name");
					String telStr = jsonObject2.getString("tel");
					String relationshipStr = jsonObject2
							.getString("relationship");

					// Deleting before adding keeps at most one contact row, so findAll().get(0) is
					// always the latest one.
					contactDBDao.deleteAll();
					Contact contact = new Contact();
					// Integer.parseInt throws on a non-numeric id, and the catch below then
					// reports it as a server failure.
					contact.setId(Integer.parseInt(idStr));
					contact.setUserId(Integer.parseInt(userIdStr));
					contact.setName(nameStr);
					contact.setTel(telStr);
					contact.setRelationship(relationshipStr);

					contactDBDao.add(contact);

				} else if ("-1".equals(status)) {
					bundle.putString(BUNDLE_CONTACT_STATUS, "-1");

					bundle.putString(BUNDLE_CONTACT_ERROR, "访问服务器失败");
				}
			} catch (Exception e) {
				bundle.putString(BUNDLE_CONTACT_STATUS, "-1");
				bundle.putString(BUNDLE_CONTACT_ERROR, "访问服务器失败");
			}

			setBundle(bundle);
			setMsgWhat(MSG_GETCONTACT);
		}
	}

	/**
	 * Sends the form to "saveContract" and handles the reply the same way as the load, but with
	 * MSG_SAVECONTACT as the result code.
	 */
	public class SaveContactRunnable extends PowerRunnable {
		public SaveContactRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			Bundle bundle = new Bundle();
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			// contactId is 0 when no contact was loaded.
			set.put("contactId", String.valueOf(contractId));
			set.put("userId", String.valueOf(getSharedPreferences("_cache", MODE_PRIVATE)
					.getString("userId", "0")));
			set.put("userName", xingmingEt.getText().toString());
			set.put("tel", dianhuaEt.getText().toString());
			String relationShipStr = "";
			// For an ArrayAdapter the item id equals the position, so 0 to 3 map to the relation
			// array. Any other value, such as an invalid id when nothing is selected, falls back
			// to the first relationship.
			switch ((int) guanxiSp.getSelectedItemId()) {
			case 0:
				relationShipStr = "家人";
				break;
			case 1:
				relationShipStr = "同学";
				break;
			case 2:
				relationShipStr = "同事";
				break;
			case 3:
				relationShipStr = "朋友";
				break;
			default:
				relationShipStr = "家人";
				break;
			}
			set.put("relationShip", relationShipStr);
			String rs = "";
			JSONObject jsonObject;
			JSONTokener jsonTokener;
			try {
				rs = wsClient.soapGetInfo("saveContract", set);

				jsonTokener = new JSONTokener(rs);
				jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");
				if ("0".equals(status)) {
					bundle.putString(BUNDLE_CONTACT_STATUS, "0");
					String failRs = jsonObject.getString("content");
					bundle.putString(BUNDLE_CONTACT_FAIL, failRs);
				} else if ("1".equals(status)) {
					bundle.putString(BUNDLE_CONTACT_STATUS, "1");
					JSONObject jsonObject2 = jsonObject.getJSONObject("content");
					String idStr = jsonObject2.getString("id");
					String userIdStr = jsonObject2.getString("userId");
					String nameStr = jsonObject2.getString("name");
					String telStr = jsonObject2.getString("tel");
					String relationshipStr = jsonObject2
							.getString("relationship");

					contactDBDao.deleteAll();
					Contact contact = new Contact();
					contact.setId(Integer.parseInt(idStr));
					contact.setUserId(Integer.parseInt(userIdStr));
					contact.setName(nameStr);
					contact.setTel(telStr);
					contact.setRelationship(relationshipStr);

					contactDBDao.add(contact);

				} else if ("-1".equals(status)) {
					bundle.putString(BUNDLE_CONTACT_STATUS, "-1");
					bundle.putString(BUNDLE_CONTACT_ERROR, "访问服务器失败");
				}
			} catch (Exception e) {
				bundle.putString(BUNDLE_CONTACT_STATUS, "-1");

				bundle.putString(BUNDLE_CONTACT_ERROR, "访问服务器失败");
			}

			setBundle(bundle);
			setMsgWhat(MSG_SAVECONTACT);
		}
	}

	/**
	 * Both callbacks are empty; the selection is read directly from the spinner when saving.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
