/*
 * Loads, edits and re-uploads a user's licence photo (sent as driveLicencePhoto) and mailing
 * address through a SOAP web service. On creation a worker thread fetches the stored values. The
 * user can then pick a new image from the camera or gallery and submit both back. Worker threads
 * never touch views: they fill a Bundle and post a Message to mHandler, which runs on the main
 * thread. There it closes the progress dialog, shows toasts, fills the views or opens the screen
 * the server names. The fields jiazhao, address, TEMP_FILE and photoStr are shared by UI callbacks
 * and workers, and together they decide which image is uploaded.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alipay.android.app.util.LogUtils;
import com.fenreren.ars.sharedcar.util.CommonUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.kobjects.base64.Base64;

public class EditJiashizhengActivity extends Activity implements View.OnClickListener
{
	
	private static final String TAG = "EditJiashizhengActivity";
	/**
	 * What-codes read by mHandler; the timeout code is 0, the same value as the Message default.
	 */
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;;
	/**
	 * Milliseconds (50 s) the watchdog sleeps. It is also the value tempTime is seeded with, so
	 * tempTime >= TIMEOUT means no worker has reported yet.
	 */
	private static final long TIMEOUT = 50000;
	private static final int MSG_CONNECT_INTERNET = 1;
	private static final int MSG_SUBMIT = 2;
	private static final int MSG_GETJIASHIZHENG = 3;
	private static final String BUNDLE_ERROR = "error";
	private static final String BUNDLE_STATUS = "status";
	private static final String BUNDLE_SUCCESS = "success";
	private static final String BUNDLE_FAIL = "fail";
	/**
	 * Request codes matched in onActivityResult: 11 for a camera capture, 12 for a gallery pick.
	 */
	private static final int REQUEST_JIAZHAO = 11;
	protected static final int REQUEST_XIANGCE = 12;
	private static final String BUNDLE_LOGIN_JUMP = "jump";

	
	private WsClient wsClient;
	private Button btnReturn;
	private ImageButton imgBtnUploadJiazhao;
	private EditText etAddress;
	private Button btnNext;
	private Bitmap photoJiazhao;

	private ProgressDialog progressDialog;
	/**
	 * Elapsed time of the last PowerRunnable. Worker threads write it and ConnectInternetTimeout
	 * reads it; requestInternetData seeds it with TIMEOUT.
	 */
	private long tempTime;
	int nextpage = 1;
	int pagesize = 10;
	
	
	/**
	 * Base64 image text: filled from the server, shown by initViewContents, and replaced in submit
	 * by the newly chosen image just before upload.
	 */
	private String jiazhao="";
	
	private String address="";
	private String userId;
	private String userName;
	/**
	 * Path of the image file to upload. Empty means no file was chosen, or a bitmap-only gallery
	 * result replaced it.
	 */
	private String TEMP_FILE = "";
	// TEMP_FILE as it was before the camera was opened; put back if the camera is cancelled.
	private String oldTempFile = "";
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; every worker reports here.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Reads an isConnect flag from the bundle. The progress dialog is closed either
				// way, and only a failure is toasted.
				case MSG_CONNECT_INTERNET:
				{
					LogUtil.e(TAG, "connnet check------");
					boolean isConnect = msg.getData().getBoolean(
							"isConnect");
					LogUtil.e(TAG, "state==" + isConnect);
					if (isConnect)
					{
						if (progressDialog != null)
						{
							progressDialog
									.setMessage("连接成功！");
							progressDialog.dismiss();

							progressDialog = null;
						}
					}
					else
					{
						if (progressDialog != null)
						{
							progressDialog.setMessage("连接失败！");
							progressDialog.dismiss();

							progressDialog = null;
						}
						Toast.makeText(
								EditJiashizhengActivity.this,
								"连接失败！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Result of submit(): status "0" shows the server's fail text, "1" routes by the
				// jump value, and "-1" shows the error text, which is also used when the call
				// threw.
				case MSG_SUBMIT:
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					String status = msg.getData().getString(BUNDLE_STATUS);
					if("0".equals(status)){
						Toast.makeText(EditJiashizhengActivity.this, msg.getData().getString(BUNDLE_FAIL), Toast.LENGTH_SHORT).show();
						
					}else if("1".equals(status)){
						// jump is the server's joinStatus. Each known value opens the matching
						// screen and finishes this one; any other value falls through to the login
						// screen. Example: "toShenfen" starts RegistThreeActivity with type "1".
						String jump = msg.getData().getString(BUNDLE_LOGIN_JUMP);
						// 8表示没有任何信息，要去登录页面
						if("8".equals(jump)){
							Bundle bundleTmp = new Bundle();
							bundleTmp.putString("activityFrom", "ContentActivity");
							// 直接跳转到login页面
							startActivity(new Intent()
									.setClassName("com.fenreren.ars.sharedcar",
											"com.fenreren.ars.sharedcar.LoginActivity")
									.putExtras(bundleTmp));
							EditJiashizhengActivity.this.finish();
						}else if("toJiashizheng".equals(jump)){
							Bundle bundleTmp = new Bundle();
							bundleTmp.putString("userId",msg.getData().getString("userId"));
							// 直接跳转到regist2页面
							startActivity(new Intent()
									.setClassName("com.fenreren.ars.sharedcar",
											"com.fenreren.ars.sharedcar.RegistTwoActivity")
									.putExtras(bundleTmp));
							EditJiashizhengActivity.this.finish();
						}else if("toShenfen".equals(jump)){
							Bundle bundleTmp = new Bundle();
							bundleTmp.putString("userId",msg.getData().getString("userId"));
							bundleTmp.putString("type","1");
							startActivity(new Intent()
									.setClassName("com.fenreren.ars.sharedcar",
											"com.fenreren.ars.sharedcar.RegistThreeActivity")
									.putExtras(bundleTmp));
							EditJiashizhengActivity.this.finish();
						}else if("toActive".equals(jump)){
							Bundle bundleTmp = new Bundle();
							bundleTmp.putString("userId",msg.getData().getString("userId"));
							startActivity(new Intent()
									.setClassName("com.fenreren.ars.sharedcar",
											"com.fenreren.ars.sharedcar.JihuoActivity")
									.putExtras(bundleTmp));
							EditJiashizhengActivity.this.finish();
						}else if("toNewTishi".equals(jump)){
							// Stays on this screen and shows a dialog; the review flags reach
							// NewtishiActivity only when its button is pressed.
							final Bundle bundleTmp2 = new Bundle();
							bundleTmp2.putString("userId",msg.getData().getString("userId"));
							bundleTmp2.putString("userName",msg.getData().getString("userName"));
							
							bundleTmp2.putString("jujueshenheFlg",msg.getData().getString("jujueshenheFlg"));
							bundleTmp2.putString("jiashizhengFlg",msg.getData().getString("jiashizhengFlg"));
							bundleTmp2.putString("shenfenFlg",msg.getData().getString("shenfenFlg"));
							bundleTmp2.putString("jihuoFlg",msg.getData().getString("jihuoFlg"));
							bundleTmp2.putString("shenheResult",msg.getData().getString("shenheResult"));
							tishiDialog(bundleTmp2);
						}else{
							Bundle bundleTmp = new Bundle();
							bundleTmp.putString("activityFrom", "ContentActivity");
							// 直接跳转到login页面
							startActivity(new Intent()
									.setClassName("com.fenreren.ars.sharedcar",
											"com.fenreren.ars.sharedcar.LoginActivity")
									.putExtras(bundleTmp));
							EditJiashizhengActivity.this.finish();
						}
					}else if("-1".equals(status)){
						Toast.makeText(EditJiashizhengActivity.this, msg.getData().getString(BUNDLE_ERROR), Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Sent by ConnectInternetTimeout when no worker has updated tempTime within 50 s.
				case MSG_CONNECT_INTERNET_TIMEOUT:
				{
					if (progressDialog != null)
					{
						progressDialog.setMessage("网络连接超时！");
						progressDialog.dismiss();

						progressDialog = null;
					}
					Toast.makeText(EditJiashizhengActivity.this, "连接超时请重试！",
							Toast.LENGTH_SHORT).show();
					LogUtil.e(TAG, "timeout------");
					break;
				}
				// BUNDLE_SUCCESS is put only after jiazhao and address are stored, so
				// initViewContents sees fresh values. A status other than "1" or "-1" leaves the
				// bundle empty, and only the dialog is closed.
				case MSG_GETJIASHIZHENG: 
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					if(msg.getData().containsKey(BUNDLE_SUCCESS)){
						initViewContents();
					}else if(msg.getData().containsKey(BUNDLE_ERROR)){
						LogUtil.e(TAG,"get系统异常！");
						Toast.makeText(EditJiashizhengActivity.this, "获取信息失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Drops any other queued messages with the same code, so a duplicate report is not
			// handled twice.
			this.removeMessages(msg.what);
		}

		// bundleParam is final so the button listener can hand it to NewtishiActivity when it is
		// clicked later.
		private void tishiDialog(final Bundle bundleParam) {
			new AlertDialog.Builder(EditJiashizhengActivity.this).setTitle(
			"提示信息").setMessage("驾驶证信息提交成功！").setPositiveButton(
			"查看审核进度", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,
						int which)
				{
					startActivity(new Intent()
					.setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.NewtishiActivity")
					.putExtras(bundleParam));
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					dialog.dismiss();
					EditJiashizhengActivity.this.finish();
				}
			}).show();
		}
	};
	/**
	 * Compressed image text from a gallery result that had no URI. submit uses it only when
	 * TEMP_FILE is empty.
	 */
	private String photoStr="";

	/**
	 * Decodes jiazhao at full size, since the sampled options are not used here. An empty value
	 * keeps the button's default image.
	 */
	private void initViewContents() {
		etAddress.setText(address);
		if(jiazhao!=null && jiazhao.length()>0){
			byte[] bytess = Base64.decode(jiazhao);
			imgBtnUploadJiazhao.setImageBitmap(BitmapFactory.decodeByteArray(bytess, 0, bytess.length));
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/***bugly**/
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		
		wsClient = WsClient.getInstance().initWsClient(this);
		
		setContentView(R.layout.edit_jiashizheng);
		setupViews();
		// The starting intent must carry extras; userId and userName are both sent with every
		// request.
		userId = this.getIntent().getExtras().getString("userId");
		userName = this.getIntent().getExtras().getString("userName");
		// A sample size of 4 decodes a quarter of each side, e.g. 4000x3000 becomes 1000x750. It
		// applies only to the previews; upload reads the file itself.
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 4;
		// Shows the progress dialog, starts the watchdog and loads the stored values.
		requestInternetData(GetJiashizhengRunnable.class);
	}
	
	private void setupViews()
	{
		btnReturn = (Button) findViewById(R.activity_regist_two_id.btn_return);
		btnReturn.setOnClickListener(this);
		
		imgBtnUploadJiazhao=(ImageButton)findViewById(R.activity_regist_two_id.btn_upload_jiazhao);
		imgBtnUploadJiazhao.setOnClickListener(this);
		etAddress = (EditText) findViewById(R.activity_regist_two_id.et_address);
		
		btnNext = (Button) findViewById(R.activity_regist_two_id.btn_next);
		btnNext.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Offers camera or gallery; both answers return through onActivityResult.
		case R.activity_regist_two_id.btn_upload_jiazhao:
			new AlertDialog.Builder(EditJiashizhengActivity.this).setTitle("请选择获取图片的方式")
			.setPositiveButton("拍照", new DialogInterface.OnClickListener()
			{
				public void onClick(
						DialogInterface dialog,
						int whichButton)
				{
				
					// The camera writes to a file path, so external storage must be mounted.
					if (Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED))
					{

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						photoJiazhao = null; 
						// The previous path is kept so a cancelled capture can restore it in
						// onActivityResult.
						oldTempFile = TEMP_FILE;
						TEMP_FILE = CommonUtils.buildFileName();
						// 指定存放拍摄照片的位置
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(
										TEMP_FILE)));
						startActivityForResult(intent,
								REQUEST_JIAZHAO);
					}

					else
					{
						Toast.makeText(
								getApplicationContext(),
								"请确认已经插入SD卡",
								Toast.LENGTH_LONG)
								.show();
					}
					
				};
			})
			.setNegativeButton("相册", new DialogInterface.OnClickListener()
			{
				public void onClick(
						DialogInterface dialog,
						int whichButton)
				{
					Intent intent = new Intent(
							Intent.ACTION_PICK);
					intent.setType("image/*");// 相片类型
					startActivityForResult(intent,
							REQUEST_XIANGCE);
				}
			}).show();
			break;
			

		// Asks for confirmation before validating and uploading.
		case R.activity_regist_two_id.btn_next:
			new AlertDialog.Builder(EditJiashizhengActivity.this).setTitle(
					R.string.dialog_tijiao_title).setMessage(
					R.string.dialog_tijiao_msg).setPositiveButton(
					R.string.dialog_tijiao_btndown, 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int which)
						{
							address = etAddress.getText().toString().trim();
							
							// An image must come from at least one source: a chosen file, the
							// value loaded from the server, or a bitmap-only gallery result. An
							// existing record can therefore be resubmitted with only a new
							// address.
							if("".equals(TEMP_FILE)&&"".equals(jiazhao)&&"".equals(photoStr))
							{
								Toast.makeText(
										EditJiashizhengActivity.this,
										"请提供驾照图片！",
										Toast.LENGTH_SHORT).show();
							}else if("".equals(address))
							{
								Toast.makeText(
										EditJiashizhengActivity.this,
										"请输入通讯地址！",
										Toast.LENGTH_SHORT).show();
							}else
							{
								// This dialog is closed by the MSG_SUBMIT branch of mHandler.
								progressDialog = ProgressDialog.show(
										EditJiashizhengActivity.this,
										EditJiashizhengActivity.this
												.getResources().getString(
														R.string.notice),
										"正在验证注册信息，请耐心等待。。。");
								submit();																
							}

						}
					}).setNegativeButton(R.string.dialog_tijiao_btnnext,
					null).show();
			break;

		case R.activity_regist_two_id.btn_return:
			// Return opens IndexFromWebActivity and then finishes, rather than only finishing.
			startActivity(new Intent()
			.setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.IndexFromWebActivity"));
			EditJiashizhengActivity.this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Decode options shared by both preview paths; they are set up in onCreate, before any result
	 * can arrive.
	 */
	BitmapFactory.Options options ;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On success the capture is in the file at TEMP_FILE. On cancel or failure TEMP_FILE goes
		// back to its earlier value, so a prior choice is kept.
		if (requestCode == REQUEST_JIAZHAO && resultCode == RESULT_OK) {
			LogUtil.e(TAG, "camara return");
			imgBtnUploadJiazhao.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE, options));
			
		} else if (requestCode == REQUEST_JIAZHAO) {
			TEMP_FILE = oldTempFile;
		}
		
		if(requestCode == REQUEST_XIANGCE && resultCode == RESULT_OK){
			Uri uri = data.getData();
			// With no URI, only the bitmap in the "data" extra is available. It is kept as
			// photoStr, and TEMP_FILE is cleared so that submit uploads this newer choice.
			if (uri == null) {
				// use bundle to get data
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					Bitmap photo = (Bitmap) bundle.get("data");
					imgBtnUploadJiazhao.setImageBitmap(photo);

					photoStr = CommonUtils.compressBitmap(photo,100*1024, "1");
					TEMP_FILE = "";

				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"err****", Toast.LENGTH_LONG)
							.show();
				}

			}
			else
			{
				// use content provider
				try
				{
					// The URI is turned into a file path so the same TEMP_FILE upload is used as
					// for the camera. photoStr is left as is, but submit prefers TEMP_FILE. If
					// getPath fails, TEMP_FILE is unchanged and a toast is shown.
					String img_path = getPath(uri);
					LogUtil.e(TAG, "img_path:" + img_path);
					TEMP_FILE = img_path;
					imgBtnUploadJiazhao
							.setImageBitmap(BitmapFactory.decodeFile(
									TEMP_FILE, options));

				}
				catch (Exception e)
				{

					e.printStackTrace();
					LogUtils.e("exception:" + e.getMessage());
					Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	/**
	 * Queries the DATA column of the picked item and returns the first row's value. A null path is
	 * rejected with IllegalArgumentException, which onActivityResult catches.
	 */
	private String getPath(Uri uri) {
		String[] proj = { MediaColumns.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj,
				null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaColumns.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		if (img_path == null) throw new IllegalArgumentException("no file path: " + uri);
		return img_path;
	}

	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Finishes the screen when the home key reaches it, and still passes the event on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
		{
			LogUtil.e(TAG, "home...");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Base for worker tasks. run times handingBusiness, records the elapsed time in tempTime for
	 * the watchdog, and posts msgWhat with the bundle unless the work took longer than TIMEOUT.
	 */
	public abstract class PowerRunnable implements Runnable
	{
		private int msgWhat = -1;

		private Bundle bundle;
		
		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		private PowerRunnable()
		{
		}

		public PowerRunnable(int msgWhat)
		{
			this.msgWhat = msgWhat;
		}

		public int getMsgWhat()
		{
			return msgWhat;
		}

		public void setMsgWhat(int msgWhat)
		{
			this.msgWhat = msgWhat;
		}

		/**
		 * Runs on the worker thread; implementations make the network call.
		 */
		public abstract void handingBusiness();

		public void run()
		{
			long startTime = System.currentTimeMillis();
			handingBusiness();
			long endTime = System.currentTimeMillis();
			// Locked on the activity because the watchdog thread reads tempTime.
			synchronized (EditJiashizhengActivity.this)
			{
				tempTime = endTime - startTime;
			}
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// Example: a 3 s call stores 3000 and the message is posted. A 60 s call stores 60000
			// and only logs, because the watchdog already reported a timeout at 50 s.
			if (tempTime > TIMEOUT)
				LogUtil.e(TAG, "return.....");
			else
			{
				Message msg = mHandler.obtainMessage();
				msg.what = msgWhat;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		}
	}
	/**
	 * clazz must be an inner class of this activity whose first public constructor takes only the
	 * enclosing instance, which reflection receives as this. Any reflection failure is rethrown
	 * unchecked.
	 */
	private void requestInternetData(Class clazz)
	{
		// 打开进度条
		progressDialog = ProgressDialog.show(EditJiashizhengActivity.this,
				getString(R.string.notice), "正在连接服务器...", true, false);
		// 定义计时器
		tempTime = EditJiashizhengActivity.TIMEOUT;
		// tempTime was reset to TIMEOUT before either thread starts, so the watchdog sees TIMEOUT
		// unless the worker finished first.
		new Thread(new ConnectInternetTimeout()).start();
		try
		{
			new Thread((Runnable) clazz.getConstructors()[0]
					.newInstance(this)).start();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	/**
	 * Watchdog: sleeps for TIMEOUT, then posts MSG_CONNECT_INTERNET_TIMEOUT only if tempTime still
	 * shows no finished worker, or one that took at least TIMEOUT. An interrupt ends it quietly.
	 */
	public class ConnectInternetTimeout implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(TIMEOUT);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (tempTime >= TIMEOUT)
			{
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
	 * Uploads on a new thread without the watchdog; which image to send is decided here, at upload
	 * time.
	 */
	private void submit(){
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Bundle bundle = new Bundle();
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				
				// Priority: a file path, read and encoded by CommonUtils.File2String, then a
				// bitmap-only gallery result; otherwise jiazhao keeps the value loaded from the
				// server.
				if(!"".equals(TEMP_FILE)){
					jiazhao=CommonUtils.File2String(TEMP_FILE,"1");
				}else if(!"".equals(photoStr)){
					jiazhao=photoStr;
				}
				
				set.put("userId", userId);
				set.put("driveLicencePhoto", jiazhao);
				set.put("address", address);
				set.put("userName", userName);
				
				try
				{
					String rs = wsClient.soapGetInfo("updateJiashizheng", set);
					LogUtil.e(TAG, "updateJiashizheng rs = " + rs);
					// Full-width colons in the reply are turned into ASCII colons before parsing.
					rs = rs.replace("：", ":");
					JSONTokener jsonTokener = new JSONTokener(rs);
					// A reply that is not a JSON object throws on the cast or the parse, and is
					// reported as a server failure below.
					JSONObject jsonObject= (JSONObject) jsonTokener.nextValue();
					String status = jsonObject.getString("status");
					if("0".equals(status)){
						String failRs = jsonObject.getString("content");
						bundle.putString(BUNDLE_FAIL, failRs);
						bundle.putString(BUNDLE_STATUS, "0");
					}else if("1".equals(status)){
						
						JSONObject jsonObject2 = jsonObject.getJSONObject("content");
						String successRs = jsonObject2.getString("joinStatus");
						String userNameTmp = jsonObject2.getString("userName");
						// This local userId from the reply goes only into the bundle; the field
						// keeps its value.
						String userId = jsonObject2.getString("userId");
						bundle.putString(BUNDLE_LOGIN_JUMP, successRs);
						bundle.putString("userName", userNameTmp);
						bundle.putString("userId", userId);
						// The review flags are read only for toNewTishi, where mHandler forwards
						// them to the dialog.
						if("toNewTishi".equals(successRs)){
							bundle.putString("jujueshenheFlg",jsonObject2.getString("jujueshenheFlg"));
							bundle.putString("jiashizhengFlg",jsonObject2.getString("jiashizhengFlg"));
							bundle.putString("shenfenFlg",jsonObject2.getString("shenfenFlg"));
							bundle.putString("jihuoFlg",jsonObject2.getString("jihuoFlg"));
							bundle.putString("shenheResult",jsonObject2.getString("shenheResult"));
						}
						bundle.putString(BUNDLE_STATUS, "1");
						
					}else if("-1".equals(status)){
						bundle.putString(BUNDLE_STATUS,"-1");
						String failRs = jsonObject.getString("content");
						bundle.putString(BUNDLE_ERROR, failRs);
					}
						
				}
				catch (Exception e)
				{
					// Any failure, such as a null reply or a missing key, becomes status "-1" with
					// a generic message, so the handler always receives a status.
					bundle.putString(BUNDLE_STATUS,"-1");
					bundle.putString(BUNDLE_ERROR, "访问服务器失败");
				}
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SUBMIT;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Loads the stored image and address for userId.
	 */
	public class GetJiashizhengRunnable extends PowerRunnable
	{
		
		public GetJiashizhengRunnable() {
			super();
		}

		@Override
		public void handingBusiness()
		{	
			Bundle bundle=new Bundle();
			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			set.put("userIdStr", userId);
			try
			{
				String rs = wsClient.soapGetInfo("editJiashizheng", set);
				JSONTokener jsonTokener2 = new JSONTokener(rs);
				JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
				String status = jsonObject2.getString("status");
				if ("1".equals(status))
				{
					JSONObject obj2 = jsonObject2.getJSONObject("content");
						
					// Stored on the worker thread and read by initViewContents once the message
					// reaches the main thread.
					jiazhao=obj2.getString("driveLicensePhoto");
					address=obj2.getString("address");
					
					bundle.putString(BUNDLE_SUCCESS,"获取成功！");
					
				}
				else if ("-1".equals(status))
				{
					bundle.putString(BUNDLE_ERROR, "访问服务器失败");
					LogUtil.e(TAG,"服务器异常");
				}
				
			}
			catch (Exception e)
			{
				LogUtil.e(TAG,e.getMessage());
				bundle.putString(BUNDLE_ERROR, "访问服务器失败");

			}
			// Posted directly from handingBusiness, before PowerRunnable.run measures the time, so
			// this result is delivered even after a timeout.
			Message msg= mHandler.obtainMessage();
			msg.what=MSG_GETJIASHIZHENG;
			msg.setData(bundle);
			mHandler.sendMessage(msg);

		}
	}
	
}
