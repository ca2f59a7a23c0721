/*
 * Collects a credit card's number, expiry, limit, security code and bank, checks them on the UI
 * thread, then sends them to a web service on a background thread. A save starts two threads
 * together through requestInternetData: one makes the call and one only sleeps for TIMEOUT. They
 * share tempTime, which is set to TIMEOUT before both start and is overwritten by the worker with
 * the call's elapsed time, so only one of the two ends up messaging mHandler. mHandler closes the
 * progress dialog, shows the outcome and finishes the activity on success.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddCreditActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AddCreditActivity";
	
	/**
	 * Bundle keys written by SaveCreditRunnable and read back by mHandler under MSG_SAVECREDIT.
	 */
	private static final String BUNDLE_CREDIT_STATUS = "status";
	private static final String BUNDLE_CREDIT_ERROR = "error";
	private static final String BUNDLE_CREDIT_FAIL = "fail";
	/**
	 * Message codes for mHandler; the timeout code is sent by ConnectInternetTimeout and
	 * MSG_SAVECREDIT by SaveCreditRunnable through PowerRunnable.run.
	 */
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private static final int MSG_CONNECT_INTERNET = 1;
	
	private static final int MSG_SAVECREDIT = 21;
	Button ret_addcredit_btn;
	EditText creditcard;
	EditText validatytime;
	EditText money;
	EditText safecode;
	Spinner bankSp;
	Button saveBtn;
	private Calendar calendar;
	
	ListView jifenLv;
	TextView jifenTv;
	private ArrayAdapter<String> adapter;
	/**
	 * Order matters: handingBusiness maps the spinner's selected id, which is the position here,
	 * back to a name with a switch in this same order.
	 */
	private static final String[] bankList = {"中国银行","烟台银行","建设银行","农业银行"};
	private WsClient wsClient;
	/**
	 * In milliseconds, used both as the watchdog's sleep and as the limit a call's elapsed time is
	 * compared against.
	 */
	private static final long TIMEOUT = 10000;
	/**
	 * Shared between the watchdog and the worker; reset to TIMEOUT per request and then
	 * overwritten by the worker with the elapsed time.
	 */
	Long tempTime;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Created on the main thread, so every branch below runs there and may touch views and dialogs
	 * that the worker threads must not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch(msg.what) {
			// Watchdog fired first; the dialog is dropped so a late worker result, which
			// PowerRunnable also suppresses, finds nothing to close.
			case MSG_CONNECT_INTERNET_TIMEOUT:
				if(progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(AddCreditActivity.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case MSG_CONNECT_INTERNET:
				LogUtil.e(TAG, "connnet check------");
				boolean isConnect = msg.getData().getBoolean("isConnect");
				LogUtil.e(TAG, "state==" + isConnect);
				if(isConnect) {
					if(progressDialog != null) {
						progressDialog.setMessage("连接成功！");
						progressDialog.dismiss();
						progressDialog = null;
					}
				
				} else {
					if(progressDialog != null) {
						progressDialog.setMessage("连接失败！");
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				break;
			case MSG_SAVECREDIT:
				LogUtil.e(TAG, "保存信用卡信息------");
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// "-1" shows a local error text, "0" shows the server's own content, "1" finishes;
				// any other or missing status only closes the dialog.
				String status = msg.getData().getString(BUNDLE_CREDIT_STATUS);
				if("-1".equals(status) || "0".equals(status)) {
					String showMsg = null;
					if("-1".equals(status)) {
						showMsg = msg.getData().getString(BUNDLE_CREDIT_ERROR);
					} else {
						showMsg = msg.getData().getString(BUNDLE_CREDIT_FAIL);
					}
					
					Toast.makeText(AddCreditActivity.this, showMsg, Toast.LENGTH_SHORT).show();
				} else if("1".equals(status)) {
					//成功
					Toast.makeText(AddCreditActivity.this, "信用卡信息保存成功！", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
			// Clears any still-queued messages with the same code so a duplicate does not replay
			// the result.
			removeMessages(msg.what);
		}
	};
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.addcredit);
		ret_addcredit_btn = (Button) findViewById(R.id.ret_addcredit_btn);
		ret_addcredit_btn.setOnClickListener(this);
		
		creditcard = (EditText) findViewById(R.id.creditcard);
		validatytime = (EditText) findViewById(R.id.validatytime);
		validatytime.setOnClickListener(this);
		money = (EditText) findViewById(R.id.money);
		safecode = (EditText) findViewById(R.id.safecode);
		bankSp = (Spinner) findViewById(R.id.bankSp);
		saveBtn = (Button) findViewById(R.id.saveBtn);
	    saveBtn.setOnClickListener(this);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		bankSp.setAdapter(adapter);
		bankSp.setOnItemSelectedListener(new SpinnerSelectedListener());
		bankSp.setVisibility(View.VISIBLE );
		
		// Only used as the start position of the expiry picker, so it opens on the current year
		// and month.
		calendar = Calendar.getInstance(Locale.CHINA); 
		// 系统当前时间 
		calendar.setTime(new Date());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ret_addcredit_btn:
			finish();
			break;
		case R.id.validatytime:
			// Picker starts from the calendar's year and zero-based month; the chosen value comes
			// back through creditOnDateSetListner.
			CreditPickerDialog datePickerDialog = new CreditPickerDialog(this, 
                    new creditOnDateSetListner(), calendar.get(Calendar.YEAR), calendar 
                              .get(Calendar.MONTH)); 
            datePickerDialog.show();
			break;
		case R.id.saveBtn:
			String creditcardTmp = creditcard.getText().toString();
			String validatyPeroidTmp = validatytime.getText().toString();
			String moneyTmp = money.getText().toString();
			// The literal text "null" is treated the same as an empty field.
			if(creditcardTmp.equals("null") || creditcardTmp.equals("")) {
				Toast.makeText(AddCreditActivity.this, "输入您的信用卡卡号", Toast.LENGTH_SHORT).show();
			} else if(!checkCreditCard(creditcardTmp) || creditcardTmp.length()<11) {
				Toast.makeText(AddCreditActivity.this , "信用卡卡号填写不正确", Toast.LENGTH_SHORT).show();
			} else if(validatyPeroidTmp.equals("null") || validatyPeroidTmp.equals("")) {
				Toast.makeText(AddCreditActivity.this , "输入您的信用卡有效期", Toast.LENGTH_SHORT).show();
			} else if(moneyTmp.equals("null") || moneyTmp.equals("")) {
				Toast.makeText(AddCreditActivity.this , "输入您的信用卡额度", Toast.LENGTH_SHORT).show();
			} else if(!moneyTmp.matches("[0-9]{1,10}") || Long.parseLong(moneyTmp) > Integer.MAX_VALUE) {
				Toast.makeText(AddCreditActivity.this , "信用卡额度填写不正确", Toast.LENGTH_SHORT).show();
			} else if(Integer.parseInt(moneyTmp) <= 10000) {
				Toast.makeText(AddCreditActivity.this , "请输入1万以上的额度", Toast.LENGTH_SHORT).show();
			} else {
				// Passes a class rather than an instance; requestInternetData builds it
				// reflectively so it is bound to this activity.
				requestInternetData(SaveCreditRunnable.class);
			}

			break;
		}
	}
	
	private class creditOnDateSetListner implements DatePickerDialog.OnDateSetListener { 
		 
        @Override 
        public void onDateSet(DatePicker view, int year, int monthOfYear, 
                int dayOfMonth) { 
        	// monthOfYear is zero-based and padded to two digits, and the year keeps only its last
        	// two characters, so month index 8 gives "09/" followed by the two-digit year.
        	String month = String.valueOf(monthOfYear+1);
        	if(month.length() == 1 ) {
        		month = "0" + month;
        	} 
        	
            validatytime.setText( month+"/"+String.valueOf(year).substring(2 , 4)); 
        } 
	}
	
	/**
	 * Luhn check. Example "79927398713": the undoubled digits 3,7,9,7,9,7 add to 42, and the
	 * doubled digits 1,8,3,2,9 become 2,7,6,4,9 (16 and 18 minus 9) for 28, so the total is 70 and
	 * the check passes.
	 */
	private boolean checkCreditCard(String sCC){
		//正则检测合法性
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher match = pattern.matcher(sCC);
		// Anything other than digits only, including an empty string, fails before the sum is
		// built.
		if (!match.matches())
			return false;
		//加权检测
		int nTotalCheck = 0;
		boolean bEven = false;
		// Walks from the rightmost digit, doubling every second one starting with the second from
		// the right.
		for(int n=sCC.length()-1; n>=0; n--){
			char cDigit = sCC.charAt(n);
			int nDigit = Integer.parseInt(String.valueOf(cDigit),10);
			if (bEven){
				if ((nDigit *= 2) > 9)
					nDigit -= 9;
			}
			nTotalCheck += nDigit;
			bEven = !bEven;
		}
		return ((nTotalCheck % 10)==0);
	}
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{   
        @Override   
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {   
              
        }   
  
        @Override   
        public void onNothingSelected(AdapterView<?> arg0) {   
              
        }       
    }
	
	/**
	 * Shows a non-cancelable dialog, then races a watchdog against the worker; whichever finishes
	 * first decides what mHandler receives.
	 */
	private void requestInternetData(Class<?> runableClass) {
		progressDialog = ProgressDialog.show(AddCreditActivity.this, getString(R.string.notice), "正在连接服务器...", true, false);
		// Reset before either thread starts so the watchdog sees "not finished" unless the worker
		// has already recorded its time.
		tempTime = TIMEOUT;
		new Thread(new ConnectInternetTimeout()).start();
		//获取实例化传入类的第一个构造器
		Constructor<?> con = runableClass.getConstructors()[0];
		try {
			new Thread((Runnable) con.newInstance(this)).start();
		} catch (Exception e) {
			// Any reflection failure is rethrown unchecked after the dialog is already showing.
			throw new RuntimeException(e);
		}
		
	}
	
	public class ConnectInternetTimeout implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				return;
			}
			// The value is still at least TIMEOUT only if the worker has not finished yet or took
			// that long, so only then is a timeout reported.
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
	 * Base for background calls: run times handingBusiness, then posts the bundle and code that
	 * the subclass stored, unless the call overran TIMEOUT.
	 */
	public abstract class PowerRunnable implements Runnable {
		
		private Bundle bundle;

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		private PowerRunnable(){} 
		public PowerRunnable(int msgWhat) {
			this.msgWhat = msgWhat;
		}
		
		private int msgWhat = -1;
 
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
			// Writing the elapsed time here is what tells the watchdog the call finished in time.
			synchronized (AddCreditActivity.this) {
				tempTime = endTime - startTime;
			}

			LogUtil.e(TAG, "tempTime:" + tempTime);
			// A call that overran has already been reported by the watchdog, so its result is
			// dropped instead of sent a second time.
			if (tempTime > TIMEOUT) {
				LogUtil.e(TAG, "return.....");
				return;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			// bundle and msgWhat must already be set by handingBusiness; otherwise the message
			// carries code -1 and no data.
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		}

		public abstract void handingBusiness();
	}
	
	/**
	 * Runs off the main thread but reads the form's current text, so the values sent are whatever
	 * the fields hold when it runs.
	 */
	public class SaveCreditRunnable extends PowerRunnable{
		public SaveCreditRunnable() {
			super();
		}
		
		@Override
		public void handingBusiness() {
			Bundle bundle = new Bundle();
			
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			SharedPreferences sharedPreferences = getSharedPreferences("_cache", Context.MODE_PRIVATE);
			// The user id comes from the "_cache" preferences, falling back to "0" when none is
			// stored.
			set.put("userIdStr", String.valueOf(sharedPreferences.getString("userId", "0")));
			set.put("cardNo", AddCreditActivity.this.creditcard.getText().toString());
			// ArrayAdapter ids equal positions, so 0 to 3 follow bankList and any other value
			// falls back to the first bank.
			int bankId = (int)AddCreditActivity.this.bankSp.getSelectedItemId();
			String bankStr;
			switch(bankId) {
			case 0:bankStr = "中国银行";break;
			case 1:bankStr = "烟台银行";break;
			case 2:bankStr = "建设银行";break;
			case 3:bankStr = "农业银行";break;
			default:bankStr = "中国银行";break;
			}
			set.put("bank", bankStr);
			set.put("validatyPeroid", AddCreditActivity.this.validatytime.getText().toString());
			set.put("quota", AddCreditActivity.this.money.getText().toString());
			set.put("securityCode", AddCreditActivity.this.safecode.getText().toString());
			String rs = null;
			try {
				// Any failure from here on, such as a null reply, a reply that is not a JSON
				// object, or a missing key, lands in the catch as status "-1".
				rs = wsClient.soapGetInfo("addCreditCard", set);
				
				JSONTokener jsonTokener = new JSONTokener(rs);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				String status = jsonObject.getString("status");
				if("0".equals(status)) {
					//失败
					String failRs = jsonObject.getString("content");
					bundle.putString(BUNDLE_CREDIT_STATUS, "0");
					bundle.putString(BUNDLE_CREDIT_FAIL, failRs);
				} else if("1".equals(status)) {
					//成功
					bundle.putString(BUNDLE_CREDIT_STATUS, "1");
					// The content is not kept, but a reply without it throws and is treated as a
					// server error.
					jsonObject.getString("content");
					
				} else if("-1".equals(status)) {
					//访问服务器失败
					bundle.putString(BUNDLE_CREDIT_STATUS, "-1");
					bundle.putString(BUNDLE_CREDIT_ERROR, "访问服务器失败");
				}
			} catch(Exception e) {
				bundle.putString(BUNDLE_CREDIT_STATUS, "-1");
				bundle.putString(BUNDLE_CREDIT_ERROR, "访问服务器失败");
			}
			
			
			// Both setters must run before run() sends the message, since run reads these fields
			// right after this method returns.
			setBundle(bundle);
			setMsgWhat(MSG_SAVECREDIT);
		}
	}
}
