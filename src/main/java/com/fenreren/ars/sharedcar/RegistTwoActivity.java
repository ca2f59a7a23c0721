/*
 * Collects a photo and a mailing address for a userId handed in by the launching intent, and
 * submits them to the web service as one registration step. The photo comes from the camera, which
 * writes a new file whose path is kept in TEMP_FILE, or from the gallery. A gallery pick gives
 * either a file path resolved from the returned Uri, or, when only a bitmap comes back, a
 * compressed string kept in photoStr. submit() makes the service call on a worker thread and posts
 * a one-key Bundle to mHandler. The handler closes the progress dialog and, on success, opens
 * RegistThreeActivity; clickFlg controls whether a later confirm calls the service again.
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
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegistTwoActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "RegistTwoActivity";
	private Button btnReturn, btnNext;
	private ImageButton imgBtnUploadJiazhao;
	private Bitmap photoJiazhao;
	private ProgressDialog progressDialog;
	private WsClient wsClient;
	private String userId;
	private EditText etAddress;
	private String jiazhao = "", address = "";
	/**
	 * True lets the confirm dialog call submit(). It is reset to true after a fail or error reply
	 * and set to false after a success reply.
	 */
	private boolean clickFlg = true;
	/**
	 * Path of the chosen photo file. Empty means there is no file, in which case photoStr may hold
	 * the image instead.
	 */
	private String TEMP_FILE = "";
	// TEMP_FILE as it was before the camera was opened; put back if the camera is cancelled.
	private String oldTempFile = "";
	/**
	 * Preview decode options set in onCreate. With inSampleSize 4, a 4000x3000 image decodes as
	 * 1000x750.
	 */
	BitmapFactory.Options options;
	private static final int MSG_SUBMIT = 2;
	private static final String BUNDLE_SUCCESS = "success";
	private static final String BUNDLE_FAIL = "fail";
	private static final String BUNDLE_ERROR = "error";
	private static final int REQUEST_JIAZHAO = 11, REQUEST_XIANGCE = 12;

	/**
	 * Receives the submit result on the main thread so it can touch dialogs and start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUBMIT:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// submit() puts exactly one key into the bundle. The key's name picks the branch
				// and its value is the text shown to the user.
				Iterator<String> it = msg.getData().keySet().iterator();
				String key = it.next();
				if (BUNDLE_FAIL.equals(key)) {
					Toast.makeText(RegistTwoActivity.this,
							msg.getData().getString(BUNDLE_FAIL),
							Toast.LENGTH_SHORT).show();
					clickFlg = true;
				} else if (BUNDLE_SUCCESS.equals(key)) {
					Bundle bundleTmp = new Bundle();
					// The next step needs the same userId; type is passed as the string "1".
					bundleTmp.putString("userId", userId);
					bundleTmp.putString("type", "1");
					startActivity(new Intent()
							.setClassName("com.fenreren.ars.sharedcar",
									"com.fenreren.ars.sharedcar.RegistThreeActivity")
							.putExtras(bundleTmp));
					finish();
					// Marks the data as submitted, so a repeated confirm shows the "already
					// submitted" dialog instead of calling the service.
					clickFlg = false;
				} else if (BUNDLE_ERROR.equals(key)) {
					Toast.makeText(RegistTwoActivity.this,
							msg.getData().getString(BUNDLE_ERROR),
							Toast.LENGTH_SHORT).show();
					clickFlg = true;
				}
				break;
			default:
				break;
			}
			// Drops any other queued MSG_SUBMIT, so one result is handled once.
			removeMessages(msg.what);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is started before the layout and the service client are set up.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.activity_regist_two);

		setupViews();

		// The activity needs a userId extra; without extras, getString would be called on null.
		Bundle extras = getIntent().getExtras();
		userId = extras.getString("userId");
		// Full decode (not bounds only), sampled down for the ImageButton preview.
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 4;
	}

	private void setupViews() {
		btnReturn = (Button) findViewById(R.activity_regist_two_id.btn_return);
		btnReturn.setOnClickListener(this);
		imgBtnUploadJiazhao = (ImageButton) findViewById(R.activity_regist_two_id.btn_upload_jiazhao);
		imgBtnUploadJiazhao.setOnClickListener(this);
		etAddress = (EditText) findViewById(R.activity_regist_two_id.et_address);
		btnNext = (Button) findViewById(R.activity_regist_two_id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.activity_regist_two_id.btn_upload_jiazhao:
			// Lets the user choose between the camera and the gallery as the photo source.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("请选择获取图片的方式")
					.setPositiveButton("拍照",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The camera is only offered when external storage is mounted;
									// otherwise a toast asks for an SD card.
									if (Environment.getExternalStorageState()
											.equals(
													Environment.MEDIA_MOUNTED)) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										photoJiazhao = null;
										// Keeps the previous path so a cancelled capture can
										// restore it in onActivityResult.
										oldTempFile = TEMP_FILE;
										// The camera writes the full image to this new path via
										// EXTRA_OUTPUT, so the result intent carries no image.
										TEMP_FILE = CommonUtils
												.buildFileName();
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(TEMP_FILE)));
										startActivityForResult(intent,
												REQUEST_JIAZHAO);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"请确认已经插入SD卡", Toast.LENGTH_LONG)
												.show();
									}
								}
							})
					.setNegativeButton("相册", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The gallery result is handled under REQUEST_XIANGCE and may return a
							// Uri or a bitmap extra.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_XIANGCE);
						}
					});
			builder.show();
			break;
		case R.activity_regist_two_id.btn_next:
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_tijiao_title)
					.setMessage(R.string.dialog_tijiao_msg)
					.setPositiveButton(R.string.dialog_tijiao_btndown,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Trimmed, so an address of only spaces counts as empty.
									address = etAddress.getText().toString()
											.trim();
									// A photo is required, either as a file path or as a
									// compressed string. The address check runs only after this
									// one.
									if ("".equals(TEMP_FILE)
											&& "".equals(photoStr)) {
										Toast.makeText(RegistTwoActivity.this,
												"请提供驾照图片！",
												Toast.LENGTH_SHORT).show();
									} else if ("".equals(address)) {
										Toast.makeText(RegistTwoActivity.this,
												"请输入通讯地址！",
												Toast.LENGTH_SHORT).show();
									} else if (clickFlg) {
										// The dialog stays up until mHandler dismisses it when the
										// worker thread posts its result.
										progressDialog = ProgressDialog
												.show(RegistTwoActivity.this,
														getResources()
																.getString(
																		R.string.notice),
														"正在验证注册信息，照片上传需要一分钟时间，请耐心等待。。。");
										submit();
									} else {
										// Reached when clickFlg is false. This dialog leads to
										// LoginActivity with activityFrom set to ContentActivity
										// and closes this screen.
										new AlertDialog.Builder(
												RegistTwoActivity.this)
												.setTitle("提示信息")
												.setMessage("用户信息已经提交！")
												.setPositiveButton(
														"登录共享租车",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialogInterface,
																	int with) {
																Bundle bundleTmp = new Bundle();
																bundleTmp
																		.putString(
																				"activityFrom",
																				"ContentActivity");
																startActivity(new Intent()
																		.setClassName(
																				"com.fenreren.ars.sharedcar",
																				"com.fenreren.ars.sharedcar.LoginActivity")
																		.putExtras(
																				bundleTmp));
																if (progressDialog != null) {
																	progressDialog
																			.dismiss();
																	progressDialog = null;
																}
																dialogInterface
																		.dismiss();
																finish();
															}
														}).show();
									}
								}
							})
					.setNegativeButton(R.string.dialog_tijiao_btnnext, null)
					.show();
			break;
		case R.activity_regist_two_id.btn_return:
			// Returning goes to IndexFromWebActivity and finishes this step.
			startActivity(new Intent()
					.setClassName("com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.IndexFromWebActivity"));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Compressed image from a gallery result that had no Uri. submit() uses it only while
	 * TEMP_FILE is empty.
	 */
	private String photoStr = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The capture was written to TEMP_FILE, so the preview is decoded from that path.
		if (requestCode == REQUEST_JIAZHAO && resultCode == RESULT_OK) {
			com.fenreren.ars.sharedcar.util.LogUtil.e(TAG, "camara return");
			Bitmap bm = BitmapFactory.decodeFile(TEMP_FILE, options);
			imgBtnUploadJiazhao.setImageBitmap(bm);
		} else if (requestCode == REQUEST_JIAZHAO) {
			TEMP_FILE = oldTempFile;
		}
		if (requestCode == REQUEST_XIANGCE && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// 判断是否是图库的图片
			if (uri == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = (Bitmap) bundle.get("data");
					imgBtnUploadJiazhao.setImageBitmap(photo);
					photoStr = CommonUtils.compressBitmap(photo, 100 * 1024f,
							"1");
					// Cleared so submit() picks photoStr rather than an older file path.
					TEMP_FILE = "";
				} else {
					Toast.makeText(getApplicationContext(), "err****",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// getPath throws on a missing column or a null path. The catch turns that into a
				// toast asking the user to pick again.
				try {
					String img_path = getPath(uri);
					com.fenreren.ars.sharedcar.util.LogUtil.e(TAG, "img_path:"
							+ img_path);
					TEMP_FILE = img_path;
					Bitmap bm = BitmapFactory.decodeFile(TEMP_FILE, options);
					imgBtnUploadJiazhao.setImageBitmap(bm);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("exception:" + e.getMessage());
					Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择",
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * 通过 uri 获取图片路径
	 * 
	 * @param uri
	 *            {@link android.net.Uri} 对象
	 * @return String 图片的绝对路径名称
	 */
	private String getPath(Uri uri) {
		// Asks the content provider only for the DATA column, which holds the file path.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		// 获得图片路径所在列的索引值
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		actualimagecursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		// A null path is turned into an exception so the caller's catch reports it.
		if (img_path == null) throw new IllegalArgumentException("no file path: " + uri);
		return img_path;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes if a Home key event is delivered here. The event is still passed
		// to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			com.fenreren.ars.sharedcar.util.LogUtil.e(TAG, "home...");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交信息
	 */
	private void submit() {
		// The service call is network I/O, so it runs off the main thread; its result returns
		// through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				// A file path takes priority over photoStr. The file is turned into a string by
				// CommonUtils.File2String.
				if (!"".equals(TEMP_FILE)) {
					jiazhao = CommonUtils.File2String(TEMP_FILE, "1");
				} else if (!"".equals(photoStr)) {
					jiazhao = photoStr;
				}
				// LinkedHashMap keeps the parameter order userId, driveLicencePhoto, address as
				// inserted.
				set.put("userId", userId);
				set.put("driveLicencePhoto", jiazhao);
				set.put("address", address);
				try {
					String rs = wsClient.soapGetInfo("saveJiashizheng", set);
					com.fenreren.ars.sharedcar.util.LogUtil.e(TAG,
							"saveJiashizheng rs = " + rs);
					// Full-width colons are replaced with ASCII colons so JSONTokener can parse
					// the reply.
					rs = rs.replace("：", ":");
					JSONTokener jsonTokener = new JSONTokener(rs);
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					String status = jsonObject.getString("status");
					// Status "0" means fail, "1" success and "-1" error. Each one carries its
					// message in "content".
					if ("0".equals(status)) {
						String failRs = jsonObject.getString("content");
						bundle.putString(BUNDLE_FAIL, failRs);
					} else if ("1".equals(status)) {
						String successRs = jsonObject.getString("content");
						bundle.putString(BUNDLE_SUCCESS, successRs);
					} else if ("-1".equals(status)) {
						String failRs = jsonObject.getString("content");
						bundle.putString(BUNDLE_ERROR, failRs);
					} 
				} catch (Exception e) {
					// Any exception (network, parsing, cast or missing key) is reported as an
					// error with a fixed message.
					bundle.putString(BUNDLE_ERROR, "访问服务器失败");
				}
				// Sends the bundle back to the main thread, where mHandler reacts to it.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SUBMIT;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
