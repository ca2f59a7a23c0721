/*
 * Hosts a four-page swipeable screen (booking, orders, account, settings) inside a MultiViewGroup,
 * with four bottom buttons whose red text marks the current page; taps slide the group and swipes
 * report back through onScreenChanged, so both paths keep exactly one button red. The account
 * page's rows and arrow buttons each start another activity by explicit class name. Background
 * work goes through requestInternetData, which shows a non-cancelable progress dialog and starts a
 * timeout thread and a PowerRunnable task thread. Both threads post to mHandler on the UI thread,
 * and the shared tempTime field decides which of them reports. mHandler closes the dialog and, for
 * user data, writes the score and balance text.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.util.LogUtil;

public class ContentActivityT extends Activity implements
		MultiViewGroup.OnScreenChangedListener, View.OnClickListener {
	private static final String TAG = "ContentActivity";
	/**
	 * Page indexes passed to MultiViewGroup.sliddingToScreen and received in onScreenChanged, one
	 * per bottom button.
	 */
	public final static int SCREEN_BOOK = 0, SCREEN_ORDER = 1, SCREEN_ACC = 2, SCREEN_SETTING = 3;
	private MultiViewGroup multiViewGroup;
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0; // 连接互联网超时
	private static final int MSG_CONNECT_INTERNET = 1; // 连接互联网
	private static final int MSG_BOOK = 2; // 预订
	private static final int MSG_ORDER = 3; // 订单
	private static final int MSG_ACC = 4; // 账户
	private static final int MSG_SETTING = 5; // 设置
	/**
	 * Milliseconds the timeout thread waits, and also the longest a task may take before its
	 * result is dropped.
	 */
	private static final long TIMEOUT = 8000;
	private ProgressDialog progressDialog;
	/**
	 * Shared between the timeout thread and the task thread: set to TIMEOUT when a request starts
	 * and overwritten with the task's elapsed milliseconds when it ends, so a value still equal to
	 * TIMEOUT after the wait means the task has not finished.
	 */
	private long tempTime;
	private Button btnBook, btnOrder, btnAcc, btnSetting;
	
	protected static final String BUNDLE_DYNAMIC_SCORE="dynamic_score";
	protected static final String BUNDLE_DYNAMIC_BALANCE="dynamic_balance";
	/**
	 * BUNDLE_LOGIN_FAIL and BUNDLE_DYNAMIC_FAIL share the value "fail", as do the two "error"
	 * keys, so they address the same entry if put in one Bundle.
	 */
	protected static final String BUNDLE_LOGIN_FAIL="fail";
	protected static final String BUNDLE_LOGIN_JUMP="jump";

	protected static final String BUNDLE_DYNAMIC_FAIL="fail";
	protected static final String BUNDLE_DYNAMIC_ERROR="error";

	/**
	 * Message code for the score and balance result, distinct from the 0–5 codes above so
	 * handleMessage can tell it apart.
	 */
	protected static final int MSG_GETUSERDYNAMIC=21;
	
	protected static final String BUNDLE_LOCAL_ERROR="error";
	
	/**
	 * Filled in onCreate with the display size in pixels and held statically, so other classes can
	 * read them once this activity has been created.
	 */
	public static int screenWidth = 0;
	public static int screnHeight = 0;

	//我的界面
	RelativeLayout jjlxrRl,dqjfRl,zhyeRl,fpRl,xykRl;
	TextView score,balance;
	ImageButton jjlxrBtn,dqjfBtn,zhyeBtn,fpBtn,xykBtn;
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it runs on
	 * the main thread and may touch the dialog and views; worker threads only post Messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch (msg.what) {
			case MSG_CONNECT_INTERNET_TIMEOUT: // 计时器时间到,还没收到从api返回的结果
				// Null-checked because the result message may already have closed the dialog;
				// setting it to null afterwards makes later messages skip it.
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(ContentActivityT.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case MSG_CONNECT_INTERNET: // 从api返回结果
				LogUtil.e(TAG, "connnet check------");
				Bundle data = msg.getData();
				// getBoolean returns false when the key is absent, which takes the
				// failed-connection branch.
				boolean isConnect = data.getBoolean("isConnect");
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
				
			case MSG_GETUSERDYNAMIC:
				{
					String scoreTmp;
					// An empty score is shown as "0分"; otherwise the unit is appended, e.g. "12"
					// becomes "12分". A missing key gives null, which does not equal "" and is
					// appended as text.
					if ("".equals(msg.getData().getString(BUNDLE_DYNAMIC_SCORE)))
					{
						scoreTmp="0"+"分";
					}
					else 
					{
						scoreTmp = msg.getData().getString(BUNDLE_DYNAMIC_SCORE) + "分";
					}
								
					String s ;
					// Same rule for the balance with the 元 unit: "" gives "0元", "35.5" gives
					// "35.5元".
					if ("".equals(msg.getData().getString(BUNDLE_DYNAMIC_BALANCE)))
					{
						s="0"+"元";
					}
					else 
					{
						s = msg.getData().getString(BUNDLE_DYNAMIC_BALANCE) + "元";
					}
					score.setText(scoreTmp);
					balance.setText(s);
					
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
			
					}
					
					//在此情况获取用户动态信息成功
					LogUtil.e(TAG, "userDynamic_success");
				}	
				break;
				
			}
			//移除handler的所有待处理消息
			this.removeMessages(msg.what);
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews and the findViewById calls below, or every
		// lookup returns null.
		setContentView(R.layout.activity_content);
		setupViews();
 
		//我的界面
		//获取当前设备屏幕的分辩率，以便各机型自适应(以像素为单位)
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		//屏幕宽度（像素）
		screenWidth = metric.widthPixels;
		//屏幕高度（像素）
		screnHeight = metric.heightPixels;
		LinearLayout external3 = (LinearLayout) this.findViewById(R.external_3_id.root_layout);
		// Sizes the account page root to the display's full width and height in pixels, e.g.
		// 1080×1920, so it fills the screen on any device.
		external3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screnHeight));

		jjlxrRl = (RelativeLayout)external3.findViewById(R.external_3_id.jjlxrRl);
		jjlxrBtn = (ImageButton)external3.findViewById(R.external_3_id.jjlxrBtn);		
		dqjfRl = (RelativeLayout) external3.findViewById(R.external_3_id.dqjfRl);
		dqjfBtn = (ImageButton) external3.findViewById(R.external_3_id.dqjfBtn);
		score = (TextView) external3.findViewById(R.external_3_id.scoreTv);
		zhyeRl = (RelativeLayout) external3.findViewById(R.external_3_id.zhyeRl);
		zhyeBtn = (ImageButton) external3.findViewById(R.external_3_id.zhyeBtn);
		balance = (TextView) external3.findViewById(R.external_3_id.balance);
		xykRl = (RelativeLayout) external3.findViewById(R.external_3_id.xykRl);
		xykBtn = (ImageButton) external3.findViewById(R.external_3_id.xykBtn);
		fpRl = (RelativeLayout) external3.findViewById(R.external_3_id.fpRl);
		fpBtn = (ImageButton) external3.findViewById(R.external_3_id.fpBtn);
 
        // Each row and its arrow button share this listener and open the same activity in onClick.
        jjlxrRl.setOnClickListener(this); 
        jjlxrBtn.setOnClickListener(this); 
        dqjfRl.setOnClickListener(this); 
        dqjfBtn.setOnClickListener(this); 
        zhyeRl.setOnClickListener(this); 
        zhyeBtn.setOnClickListener(this); 
        xykRl.setOnClickListener(this); 
        xykBtn.setOnClickListener(this); 
        fpRl.setOnClickListener(this); 
        fpBtn.setOnClickListener(this); 
	}

	
	/**
	 * Binds the MultiViewGroup and the four bottom buttons to this activity as their listener and
	 * marks the booking button red as the initial selection.
	 */
	private void setupViews() {
	 
		multiViewGroup = (MultiViewGroup) findViewById(R.id.mymultiViewGroup);
		multiViewGroup.setOnScreenChangedListener(this);
		btnBook = (Button) findViewById(R.id.btn_book);
		btnBook.setOnClickListener(this);
		btnOrder = (Button) findViewById(R.id.btn_order);
		btnOrder.setOnClickListener(this);
		btnAcc = (Button) findViewById(R.id.btn_acc);
		btnAcc.setOnClickListener(this);
		btnSetting = (Button) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(this);
		// 设置初始化
		btnBook.setTextColor(Color.RED);

	}

	@Override
	public void onScreenChanged(int curScreen) {

		// An index outside 0–3 matches no case and leaves the colours as they were.
		switch (curScreen) {
		case SCREEN_BOOK:
			btnBook.setTextColor(Color.RED);
			btnOrder.setTextColor(Color.BLACK);
			btnAcc.setTextColor(Color.BLACK);
			btnSetting.setTextColor(Color.BLACK);

			break;

		case SCREEN_ORDER:
			btnBook.setTextColor(Color.BLACK);
			btnOrder.setTextColor(Color.RED);
			btnAcc.setTextColor(Color.BLACK);
			btnSetting.setTextColor(Color.BLACK);

			break;
		case SCREEN_ACC:

			btnBook.setTextColor(Color.BLACK);
			btnOrder.setTextColor(Color.BLACK);
			btnAcc.setTextColor(Color.RED);
			btnSetting.setTextColor(Color.BLACK);

			break;
		case SCREEN_SETTING:
			btnBook.setTextColor(Color.BLACK);
			btnOrder.setTextColor(Color.BLACK);
			btnAcc.setTextColor(Color.BLACK);
			btnSetting.setTextColor(Color.RED);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The R.external_3_id cases are the account page entries; each row and its button open the
		// same activity, named by package and full class name.
		switch (v.getId()) {  
        case R.external_3_id.jjlxrRl:
        	intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.ContactActivity");
			startActivity(intent);
			break;
        case R.external_3_id.jjlxrBtn:
        	intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.ContactActivity");
			startActivity(intent);
        	break;
        case R.external_3_id.dqjfRl:
        	intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.JifenActivity");
			startActivity(intent);
        	break;
        case R.external_3_id.zhyeRl:
        	intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AccountActivity");
			startActivity(intent);
        	break;
        case R.external_3_id.zhyeBtn:
        	intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AccountActivity");
			startActivity(intent);
        	break;
		case R.external_3_id.xykRl:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.CreditActivity");
			startActivity(intent);
			break;
		case R.external_3_id.xykBtn:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.CreditActivity");
			startActivity(intent);
			break;
		case R.external_3_id.fpRl:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.FapiaoActivity");
			startActivity(intent);
			break;
		case R.external_3_id.fpBtn:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.FapiaoActivity");
			startActivity(intent);
			break;
		case R.external_3_id.dqjfBtn:
        	intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.JifenActivity");
			startActivity(intent);
			break;
		 
		// The bottom buttons slide the group to their page and set the same colours
		// onScreenChanged would, so the highlight changes at the tap itself.
		case R.id.btn_book:
			multiViewGroup.sliddingToScreen(SCREEN_BOOK);
			btnBook.setTextColor(Color.RED);
			btnOrder.setTextColor(Color.BLACK);
			btnAcc.setTextColor(Color.BLACK);
			btnSetting.setTextColor(Color.BLACK);
			break;
		case R.id.btn_order:
			multiViewGroup.sliddingToScreen(SCREEN_ORDER);

			btnBook.setTextColor(Color.BLACK);
			btnOrder.setTextColor(Color.RED);
			btnAcc.setTextColor(Color.BLACK);
			btnSetting.setTextColor(Color.BLACK);
			break;

		case R.id.btn_acc:
			multiViewGroup.sliddingToScreen(SCREEN_ACC);

			btnBook.setTextColor(Color.BLACK);
			btnOrder.setTextColor(Color.BLACK);
			btnAcc.setTextColor(Color.RED);
			btnSetting.setTextColor(Color.BLACK);
			break;

		case R.id.btn_setting:
			multiViewGroup.sliddingToScreen(SCREEN_SETTING);

			btnBook.setTextColor(Color.BLACK);
			btnOrder.setTextColor(Color.BLACK);
			btnAcc.setTextColor(Color.BLACK);
			btnSetting.setTextColor(Color.RED);
			break;
		}

	}

	/**
	 * Starts one background request. The dialog is non-cancelable, so only a handler message
	 * closes it. tempTime is reset to TIMEOUT before either thread starts, so the timeout thread
	 * can detect an unfinished task. The task is built reflectively from the first public
	 * constructor, with this activity as the one argument; for an inner class such as MyRunnable
	 * that argument is the enclosing instance. Any reflection failure is rethrown unchecked.
	 */
	private void requestInternetData(Class clazz) {
		progressDialog = ProgressDialog.show(this, getString(R.string.notice), "正在连接服务器...", true, false);
		tempTime = TIMEOUT;
		new Thread(new ConnectInternetTimeout()).start();

		try {
			// 以当前Activity作为内部类构造参数创建任务
			new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits TIMEOUT ms, then posts MSG_CONNECT_INTERNET_TIMEOUT only if tempTime is still at least
	 * TIMEOUT. A task finishing in 3000 ms has set tempTime to 3000, so nothing is posted; a task
	 * still running at 8000 ms leaves tempTime at 8000, so the timeout message is sent. An
	 * interrupt ends the thread without posting.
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
				// 超时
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
	 * Base for a task run on a worker thread: the subclass does its work in handingBusiness and
	 * sets msgWhat and the bundle, then run times the call and forwards both to mHandler. msgWhat
	 * starts at -1, which matches no case in handleMessage.
	 */
	public abstract class PowerRunnable implements Runnable {
		private int msgWhat = -1;
		private Bundle bundle;

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		private PowerRunnable() {
		};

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

		public abstract void handingBusiness();

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			handingBusiness();
			long endTime = System.currentTimeMillis();
			// Locks on the activity while storing the elapsed time that the timeout thread reads.
			synchronized (ContentActivityT.this) {
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// A task slower than TIMEOUT drops its result because the timeout thread has already
			// reported; e.g. 9000 ms is over 8000 and returns here.
			if (tempTime > TIMEOUT) {
				// 超时
				LogUtil.e(TAG, "return.....");
				return;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Takes 3000 ms and reports isConnect true under MSG_CONNECT_INTERNET; if its sleep is
	 * interrupted the flag stays false and the handler takes the failed branch. Its super()
	 * reaches PowerRunnable's private constructor, which is allowed because both are nested in the
	 * same class, so msgWhat stays -1 until handingBusiness sets it.
	 */
	public class MyRunnable extends PowerRunnable {
		boolean isConnectInternet = false;

		public MyRunnable() {
			super();
		}

		@Override
		public void handingBusiness() {
			try {
				Thread.sleep(3000);
				isConnectInternet = true;
			} catch (InterruptedException e) {
				LogUtil.e(TAG, e.toString());
			}
			Bundle data = new Bundle();
			data.putBoolean("isConnect", isConnectInternet);
			setBundle(data);
			setMsgWhat(MSG_CONNECT_INTERNET);
		}
	}
}
