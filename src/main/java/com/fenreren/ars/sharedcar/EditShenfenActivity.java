/*
 * Lets a user review and resubmit their identity details: front and back ID photos, an optional
 * credit-card photo with its limit, a work unit and an emergency contact. On start it shows a
 * progress dialog and runs two background threads, one fetching the saved record over the
 * web-service client and a watchdog that reports a timeout after 50 seconds. Both threads post to
 * mHandler, whose message codes route the reply into the form or into toasts. Photos come from the
 * camera or the gallery and only their file paths are kept until submit, which encodes them on a
 * worker thread, sends one JSON string and lets the handler open the next screen named in the
 * reply.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.alipay.android.app.util.LogUtils;
import com.fenreren.ars.sharedcar.util.CommonUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;
import org.kobjects.base64.Base64;

public class EditShenfenActivity extends Activity implements View.OnClickListener {
	private WsClient wsClient;
	private ProgressDialog progressDialog;
	
	/**
	 * Key under which the raw fetch reply is stored in the message Bundle and read back in
	 * handleMessage; both sides use this same constant.
	 */
	public static final String BUNDLE_CONTENT = null;
	
	/**
	 * Message codes for mHandler. TIMEOUT comes from the watchdog, CONNECT_INTERNET from a failed
	 * fetch, SUBMIT from the submit thread and GETSHENFEN from a successful fetch.
	 */
	private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
	private static final int MSG_CONNECT_INTERNET = 1;
	private static final int MSG_SUBMIT = 2;
	private static final int MSG_GETSHENFEN = 3;

	// 【跳转标志】
	private static final String BUNDLE_ERROR = "error"; // 申请失败的label
	private static final String BUNDLE_FAIL = "fail"; // 申请失败的label
	private static final String BUNDLE_STATUS = "status"; // 状态码
	private static final String BUNDLE_LOGIN_JUMP = "jump"; // 跳转的页面
	/**
	 * Shared by the watchdog and the fetch thread. Starting at TIMEOUT means the watchdog fires
	 * unless the fetch thread has already stored a shorter elapsed time; for example, a 3000 ms
	 * fetch stores 3000, and the watchdog then sends nothing.
	 */
	private long tempTime = TIMEOUT; // 保证第一次就开始，拿不到数据就是没网时请求，返回socket异常
	private static final long TIMEOUT = 50000; // 连接超时阈值为50s
	/**
	 * Status of the last fetch reply, set in the GETSHENFEN branch of the handler.
	 */
	protected String status;// 返回状态标记
	protected String result;

	// 调用REQUEST
	private static final int REQUEST_SHENFENZHENG = 13;
	private static final int REQUEST_SHENFENZHENGFANMIAN = 14;

	
	// 信用卡照片拍照的REQUEST
	private static final int REQUEST_BANKPHOTO = 12;
	
	private String userId;
	private String userName;
	private String quotaSer;
	/**
	 * Sent as payType on every submit; nothing on this screen changes it.
	 */
	private String radioType = "1";
	/**
	 * Base64 text of the photos from the last fetch. An empty value means the server had no photo,
	 * which the credit-card photo check relies on.
	 */
	private String bankPhoto = "";
	private String bankPhotoSer = "";
	private EditText money;
	private String moneyTmp = "";
	private EditText workCompany;
	private String workCompanyTmp = "";
	
	private String workCompanySer;
	private Button btnReturn;
	/**
	 * "0" means the credit-card section is shown and required, "1" means it is hidden. The radio
	 * listener keeps this in step with the checked button.
	 */
	private String ownertyperadioType = "0";
	// Spinner存放数据
	private static final String[] relation = { "家人", "同学", "同事", "朋友" };
	private ArrayAdapter<String> adapter;
	private EditText jinjilianxirenxingmingEt;
	protected String jinjilianxirenxingmingTmp;
	private EditText jinjilianxirenshoujiEt;
	protected String jinjilianxirenshoujiTmp;
	private Spinner jinjilianxirenguanxiSp;
	
	private RadioGroup ownertyperg;
	private RadioButton banliownertype;
	private RadioButton wutongyiownertype;
	private LinearLayout xinyongkaedull;
	private LinearLayout xingyongkazhaopiantishill;
	private LinearLayout xingyongkazhaopianll;
	
	private static final String TAG = "EditShenfenActivity";
	// 身份证图片
	private Bitmap photoShenfenzheng;
	private Bitmap photoShenfenzhengFanmian;
	private String shenfenzheng = "";
	private String shenfenzhengFanmian = "";
	
	private Button btnNext;
	private ImageButton imgBtnUploadShenfenzheng;
	private ImageButton imgBtnUploadShenfenzhengFanmian;
	
	private String contractNameSer;
	private String contractTelSer;
	private String contractRelationSer;
	private String idPhotoFanmianSer;
	private String idPhotoSer;
	private String payTypeSer;
	private String ownerTypeSer;
	
	/**
	 * Shared decode options for every preview. inSampleSize 8 cuts each side to an eighth, so a
	 * 4000x3000 photo decodes as 500x375, which is 1/64 of the pixels.
	 */
	BitmapFactory.Options options;
	
	private Bitmap photoBank;
	private ImageButton imgBtnBankPhoto;
	protected static final int REQUEST_BANKPHOTO_XIANGCE = 15;
	
	protected static final int REQUEST_SHENFENZHENG_XIANGCE = 16;
	protected static final int REQUEST_SHENFENZHENGFANMIAN_XIANGCE = 17;
	
	
	/**
	 * Paths of the chosen photos: 1 is the credit card, 2 the ID front and 3 the ID back. An empty
	 * string means nothing new has been picked, and submit then leaves that photo field at its
	 * previous value.
	 */
	private String TEMP_FILE1 = "";
	private String TEMP_FILE2 = "";
	private String TEMP_FILE3 = "";
	// The photo's path as it was before the camera was opened; put back if the camera is cancelled.
	private String oldTempFile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.edit_shenfen);
		setupViews();
		
		// Requires the starting Intent to carry extras; without them getExtras() returns null and
		// the screen fails here.
		userId = getIntent().getExtras().getString("userId");
		userName = getIntent().getExtras().getString("userName");

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Decodes at 1/8 scale so that full-size camera files fit in the small image buttons.
		options.inSampleSize = 8; // width，hight设为原来的/8

		// Must run after setupViews and after userId is read, because the fetch thread sends
		// userId and its reply fills those views.
		requestInternetData(GetShenfenRunnable.class);
	}

	private void setupViews() {
		btnReturn = (Button) findViewById(R.activity_regist_three_id.btn_return);
		btnReturn.setOnClickListener(this);
		
		imgBtnUploadShenfenzheng = (ImageButton) findViewById(R.activity_regist_three_id.btn_upload_card);
		imgBtnUploadShenfenzheng.setOnClickListener(this);

		imgBtnUploadShenfenzhengFanmian = (ImageButton) findViewById(R.activity_regist_three_id.btn_upload_card_fanmian);
		imgBtnUploadShenfenzhengFanmian.setOnClickListener(this);

		imgBtnBankPhoto  = (ImageButton) findViewById(R.activity_regist_three_id.btn_upload);
		imgBtnBankPhoto.setOnClickListener(this);
		
		btnNext = (Button) findViewById(R.activity_regist_three_id.btn_next);
		btnNext.setOnClickListener(this);
		
		ownertyperg =  (RadioGroup) findViewById(R.activity_regist_three_id.radio_ownertype);
		banliownertype = (RadioButton) findViewById(R.activity_regist_three_id.banli_ownertype);
		wutongyiownertype = (RadioButton) findViewById(R.activity_regist_three_id.wutongyi_ownertype);
		xinyongkaedull = (LinearLayout) findViewById(R.activity_regist_three_id.xinyongkaedull);
		xingyongkazhaopiantishill = (LinearLayout) findViewById(R.activity_regist_three_id.xingyongkazhaopiantishill);
		xingyongkazhaopianll = (LinearLayout) findViewById(R.activity_regist_three_id.xingyongkazhaopianll);
		
		// The button is checked before the listener is attached, so no callback fires here; the
		// matching section visibility is set by setVisible at the end of this method.
		ownertyperg.check(banliownertype.getId());
		// Later check() calls from initViewContents go through this listener, so the server's
		// owner type also updates ownertyperadioType. Checking an already checked button fires
		// nothing, which leaves "0" in place.
		ownertyperg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == wutongyiownertype.getId()) {
					ownertyperadioType = "1";
					setInvisible();
				} else {
					ownertyperadioType = "0";
					setVisible();
				}
			}
		});
		money = (EditText) findViewById(R.activity_regist_three_id.zfmoney);
		workCompany = (EditText) findViewById(R.activity_regist_three_id.et_gongzuodanwei);
		jinjilianxirenxingmingEt = (EditText) findViewById(R.activity_regist_three_id.et_jinjilianxirenxingming);
		jinjilianxirenshoujiEt = (EditText) findViewById(R.activity_regist_three_id.et_jinjilianxirenshouji);
		jinjilianxirenguanxiSp= (Spinner) findViewById(R.activity_regist_three_id.et_jinjilianxirenguanxi);
		
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, relation);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		jinjilianxirenguanxiSp.setAdapter(adapter);
		// 添加Spinner事件监听
		jinjilianxirenguanxiSp.setOnItemSelectedListener(new SpinnerSelectedListener());
		// 设置为可见
		jinjilianxirenguanxiSp.setVisibility(View.VISIBLE);	
		setVisible();
	}
	
	/**
	 * Resolves a content Uri to a file path through the DATA column. A null cursor, an empty result
	 * or a row without a path throws, and every caller catches that.
	 */
	private String getPath(Uri uri) {   
        String[] proj ={MediaStore.Images.Media.DATA};   
        Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);   
        int actual_image_column_index=actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
        actualimagecursor.moveToFirst();   
           
        String img_path = actualimagecursor.getString(actual_image_column_index);   
        if (img_path == null) throw new IllegalArgumentException("no file path: " + uri);
        return img_path;   
    }   
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	
	/**
	 * Each key is read in turn. A missing key throws, and every later field keeps its previous
	 * value, which is null on the first fetch, so an incomplete reply leaves some views empty or
	 * hidden.
	 */
	private void initViewContents(JSONObject responseData) {
		try {
			bankPhotoSer = responseData.getString("bankPhoto");
			payTypeSer = responseData.getString("payType");
			idPhotoSer = responseData.getString("idPhoto");
			idPhotoFanmianSer = responseData.getString("idPhotoFanmian");
			ownerTypeSer = responseData.getString("ownerType");
			quotaSer = responseData.getString("quota");
			workCompanySer = responseData.getString("workCompany");
			contractNameSer = responseData.getString("contractName");
			contractTelSer = responseData.getString("contractTel");
			contractRelationSer = responseData.getString("contractRelation");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A null or unexpected owner type falls into the else branch and hides the credit-card
		// section.
		if ("0".equals(ownerTypeSer)) {
			setVisible();
			// The quota is only shown when the card section is visible. The submit check treats
			// the text "null" as empty, which is what org.json getString returns for a JSON null.
			money.setText(quotaSer);
			ownertyperg.check(banliownertype.getId());
		} else {
			setInvisible();
			ownertyperg.check(wutongyiownertype.getId());

		}
		
		// Photos come back as Base64 JPEG or PNG bytes; each is decoded at full size, unlike the
		// sampled local files.
		if (bankPhotoSer != null && bankPhotoSer.length() > 0) {
			byte[] bytes = Base64.decode(bankPhotoSer);
			imgBtnBankPhoto.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}

		if (idPhotoSer != null && idPhotoSer.length() > 0) {
			byte[] bytes = Base64.decode(idPhotoSer);
			imgBtnUploadShenfenzheng.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		
		if (idPhotoFanmianSer != null && idPhotoFanmianSer.length() > 0) {
			byte[] bytes = Base64.decode(idPhotoFanmianSer);
			imgBtnUploadShenfenzhengFanmian.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		workCompany.setText(workCompanySer);
		jinjilianxirenxingmingEt.setText(contractNameSer);
		jinjilianxirenshoujiEt.setText(contractTelSer);
		
		
		// Maps the stored relation text to its position in the relation array, for example "同事" to
		// 2. Unknown or null text falls back to 0, the first entry.
		long id;
		if ("家人".equals(contractRelationSer)) {
			id = 0;
		} else if ("同学".equals(contractRelationSer)) {
			id = 1;
		} else if ("同事".equals(contractRelationSer)) {
			id = 2;
		} else if ("朋友".equals(contractRelationSer)) {
			id = 3;
		} else {
			id = 0;
		}
		
		jinjilianxirenguanxiSp.setSelection((int)id);
	}
	
	private void setInvisible() {
		xinyongkaedull.setVisibility(View.GONE);
		xingyongkazhaopiantishill.setVisibility(View.GONE);
		xingyongkazhaopianll.setVisibility(View.GONE);
	}
	
	private void setVisible() {
		xinyongkaedull.setVisibility(View.VISIBLE);
		xingyongkazhaopiantishill.setVisibility(View.VISIBLE);
		xingyongkazhaopianll.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.activity_regist_three_id.btn_next:
			// The confirmation dialog comes first; the field values are read and checked only when
			// the positive button is pressed.
			AlertDialog.Builder d = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_tijiao_title)
					.setMessage(R.string.dialog_tijiao_msg)
					.setPositiveButton(
							R.string.dialog_tijiao_btndown,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Values are trimmed and copied into fields here because
									// submit reads them later from its worker thread, not from the
									// views.
									moneyTmp = money.getText().toString()
											.trim();
									
									workCompanyTmp = workCompany.getText()
											.toString().trim();

									jinjilianxirenxingmingTmp = jinjilianxirenxingmingEt.getText()
											.toString().trim();
									jinjilianxirenshoujiTmp = jinjilianxirenshoujiEt.getText()
											.toString().trim();
									
									
									// The credit-card photo is only required for owner type "0",
									// and only when neither the server copy nor a newly picked
									// file exists. The first failing check shows its toast and
									// stops the submit.
									if ("0".equals(ownertyperadioType) && "".equals(bankPhotoSer)
											&& "".equals(TEMP_FILE1)) {
										Toast.makeText(EditShenfenActivity.this,
												"信用卡照片不能为空！", Toast.LENGTH_SHORT)
												.show();
									
									} else if ("0".equals(ownertyperadioType)
											&& (moneyTmp.equals("null")
													|| moneyTmp.equals(""))) {
										Toast.makeText(EditShenfenActivity.this,
												"输入您的信用卡额度",
												Toast.LENGTH_SHORT).show();
									} else if ("".equals(workCompanyTmp)) {
										Toast.makeText(EditShenfenActivity.this,
												"请输入工作单位！", Toast.LENGTH_SHORT)
										.show();
									} else if ((int)jinjilianxirenguanxiSp.getSelectedItemId() != 0) {
										Toast.makeText(EditShenfenActivity.this,
												"请选择关系为家人！", Toast.LENGTH_SHORT)
										.show();
									} else {
										// This dialog stays up until MSG_SUBMIT reaches the
										// handler, which dismisses it.
										progressDialog = ProgressDialog
												.show(EditShenfenActivity.this,
														getResources()
																.getString(
																		R.string.notice),
														"正在验证注册信息，照片上传需要一分钟时间，请耐心等待。。。");

										submit();
									}
								}
							}).setNegativeButton(R.string.dialog_tijiao_btnnext, null);

			d.show();

			break;

		case R.activity_regist_three_id.btn_upload:
			AlertDialog.Builder dialogbuilder1 = new AlertDialog.Builder(this).setTitle("请选择获取图片的方式");
			dialogbuilder1.setPositiveButton("拍照", new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 调用相机
					String state = Environment.getExternalStorageState();    
					// The camera writes to a new file named by CommonUtils, so external storage
					// must be mounted; otherwise a toast appears and no request is started.
					if (state.equals(Environment.MEDIA_MOUNTED)) {  
						
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						            // Clears any cached bitmap and saves the current path before
						            // creating a new name, so that onActivityResult can restore
						            // the path if the camera is cancelled.
						            photoBank = null; 
						            //创建文件获取照片
						            oldTempFile = TEMP_FILE1;
						            TEMP_FILE1 = CommonUtils.buildFileName();
									intent1.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(TEMP_FILE1)));
						startActivityForResult(intent1, REQUEST_BANKPHOTO);
					}
					else {
						Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
					}
				}
				});
			dialogbuilder1.setNegativeButton("相册", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_PICK with an image MIME type opens a gallery picker; the result comes
					// back as a content Uri that onActivityResult turns into a path.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_BANKPHOTO_XIANGCE);

				}
			});
			dialogbuilder1.show();
			break;
			
		case R.activity_regist_three_id.btn_upload_card:
			AlertDialog.Builder dialogbuilder2 = new AlertDialog.Builder(this).setTitle("请选择获取图片的方式");
			dialogbuilder2.setPositiveButton("拍照",new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 调用相机
					String state = Environment.getExternalStorageState();    
					if (state.equals(Environment.MEDIA_MOUNTED)) {  
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						photoShenfenzheng = null;
						oldTempFile = TEMP_FILE2;
						TEMP_FILE2 = CommonUtils.buildFileName();
						intent2.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(TEMP_FILE2)));

						startActivityForResult(intent2, REQUEST_SHENFENZHENG);  
					}
					else {
						Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialogbuilder2.setNegativeButton("相册",new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_SHENFENZHENG_XIANGCE);
				}
			});
			dialogbuilder2.show();
			
			break;

		case R.activity_regist_three_id.btn_upload_card_fanmian:
			AlertDialog.Builder dialogbuilder3 = new AlertDialog.Builder(this).setTitle("请选择获取图片的方式");
			dialogbuilder3.setPositiveButton("拍照",new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 调用相机
					String state = Environment.getExternalStorageState();    
					if (state.equals(Environment.MEDIA_MOUNTED)) {  
					
						Intent intent3 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
		
						photoShenfenzhengFanmian = null;
						oldTempFile = TEMP_FILE3;
						TEMP_FILE3 = CommonUtils.buildFileName();
						intent3.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(TEMP_FILE3)));
		
						startActivityForResult(intent3, REQUEST_SHENFENZHENGFANMIAN);
					} else {
						Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialogbuilder3.setNegativeButton("相册",new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_SHENFENZHENGFANMIAN_XIANGCE);

				}
			});
			dialogbuilder3.show();
			break;
		case R.activity_regist_three_id.btn_return:
			// Goes back to the index screen by explicit class name and finishes, so this screen is
			// not left on the back stack.
			startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar","com.fenreren.ars.sharedcar.IndexFromWebActivity"));
			finish();
			break;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_BANKPHOTO) {
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");
				// The camera has written TEMP_FILE1 itself through EXTRA_OUTPUT, so the result
				// Intent is not read and the file is decoded straight from disk.
				imgBtnBankPhoto.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE1, options));
			} else {
				// On cancel, the path that was set before the camera opened is restored, so an
				// earlier valid photo is not lost.
				TEMP_FILE1 = oldTempFile;
			}
		} else if (requestCode == REQUEST_SHENFENZHENG) {
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");

				imgBtnUploadShenfenzheng.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE2, options));
			} else {
				TEMP_FILE2 = oldTempFile;
			}
		} else if (requestCode == REQUEST_SHENFENZHENGFANMIAN) {
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");
				imgBtnUploadShenfenzhengFanmian.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE3, options));
			} else {
				TEMP_FILE3 = oldTempFile;
			}
		} else if (requestCode == REQUEST_BANKPHOTO_XIANGCE) {
			if (resultCode == RESULT_OK) {
				// Only an OK result reads the Uri; a cancelled pick leaves TEMP_FILE1 unchanged.
				Uri uri = data.getData();   
			    String img_path;
			    if (uri != null) {   
			        try { 
			        	img_path = getPath(uri);
			    		LogUtil.e(TAG, "img_path:" + img_path);
			    		// The path is stored only once getPath succeeds, so a failed lookup keeps
			    		// the previous photo and shows the retry toast.
			    		TEMP_FILE1 = img_path;
						imgBtnBankPhoto.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE1, options));
			        } catch (Exception e)   
			        {   
			            e.printStackTrace();
	                LogUtils.e("exception:" + e.getMessage());
	                Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
			        }   
			    }
			}
		} else if (requestCode == REQUEST_SHENFENZHENG_XIANGCE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();   
			    String img_path;
			    if (uri != null) {   
			        try { 
			        	img_path = getPath(uri);
			    		LogUtil.e(TAG, "img_path:" + img_path);
			    		TEMP_FILE2 = img_path;
						imgBtnUploadShenfenzheng.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE2, options));
			        } catch (Exception e)   
			        {   
			            e.printStackTrace();
	                LogUtils.e("exception:" + e.getMessage());
	                Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
			        }   
			    }
			}
		} else if (requestCode == REQUEST_SHENFENZHENGFANMIAN_XIANGCE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();   
			    String img_path;
			    if (uri != null) {   
			        try { 
			        	img_path = getPath(uri);
			    		LogUtil.e(TAG, "img_path:" + img_path);
			    		TEMP_FILE3 = img_path;
					    imgBtnUploadShenfenzhengFanmian.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE3, options));
			        } catch (Exception e)   
			        {   
			            e.printStackTrace();
	                LogUtils.e("exception:" + e.getMessage());
	                Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
			        }   
			    }
			}
		}
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes. If closing the
	 * stream throws, an empty string is returned instead.
	 */
	private String Bitmap2String(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		String rs = Base64.encode(baos.toByteArray());
		try {
			baos.close();
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
			rs = "";
		}

		return rs;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A HOME key event finishes this screen before the default key handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			LogUtil.e(TAG, "home...");
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void submit() {
		// Runs off the main thread because reading and encoding up to three photos and making the
		// web-service call can be slow. Results are handed back only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();

				// Photo strings are rebuilt only for slots with a path, so an unchanged slot keeps
				// its earlier value, which is an empty string unless an earlier submit filled it.
				if (!"".equals(TEMP_FILE2)) {
					shenfenzheng = CommonUtils.File2String(TEMP_FILE2, "2");
				}
				
				if (!"".equals(TEMP_FILE3)) {
					shenfenzhengFanmian = CommonUtils.File2String(TEMP_FILE3, "2");
				}
				
				// The bank photo is only read for owner type "0"; for type "1" it keeps its
				// earlier value.
				if ("0".equals(ownertyperadioType) && !"".equals(TEMP_FILE1)) {
					bankPhoto = CommonUtils.File2String(TEMP_FILE1, "2");
				} 
				
				String relationShipStr;
    		// The reverse of the mapping in initViewContents: position 2 becomes "同事". Any
    		// unexpected id is sent as "家人".
    		switch ((int)jinjilianxirenguanxiSp.getSelectedItemId()) {  
    		case 0: relationShipStr = "家人";break;  
    		case 1: relationShipStr = "同学";break;  
    		case 2: relationShipStr = "同事";break;  
    		case 3: relationShipStr = "朋友";break;  
    		default: relationShipStr = "家人";  
    		}

				try {
      		// All fields go into one JSON object that is passed as the single "userInfoJson"
      		// parameter of updateShenfenV2.
      		String userInfoJson = new JSONStringer()
      				.object()
      				.key("userId").value(userId)
	       			.key("workCompany").value(workCompanyTmp)
	       			.key("idPhoto").value(shenfenzheng)
	       			.key("idPhotoFanmian").value(shenfenzhengFanmian)
	       			.key("ownerType").value(ownertyperadioType)
	       			.key("bankPhoto").value(bankPhoto)
	       			.key("zfMoney").value(moneyTmp)
	       			.key("payType").value(radioType)
	       			.key("userName").value(userName)
	       			.key("jinjilianxirenxingming").value(jinjilianxirenxingmingTmp)
	       			.key("jinjilianxirenshouji").value(jinjilianxirenshoujiTmp)
	       			.key("relationShip").value(relationShipStr)
      		.endObject()
      		.toString();
	       			
          set.put("userInfoJson", userInfoJson);
					String rs = wsClient.soapGetInfo("updateShenfenV2", set);
					LogUtil.e(TAG, "saveShenfen rs = " + rs);
					
					//wsclient返回一个String,里面包含一个JSON对象，因此要取出该JSON对象，得到状态和相应数据
					//JSON的KEY和VALUE间用英文“:”连接，故把中文“：”换成英文“:”
					rs = rs.replace("：", ":");

					JSONTokener tokener = new JSONTokener(rs);
					// A reply that is not a JSON object fails the cast, lands in the catch below
					// and is reported as status -1.
					JSONObject result = (JSONObject) tokener
							.nextValue();
					String status = result.getString("status");

					// Status "0" carries a text reason in content, while "1" carries an object
					// whose joinStatus decides the next screen in the handler.
					if ("0".equals(status)) {// 注册失败
						String failRs = result.getString("content");
						bundle.putString(BUNDLE_FAIL, failRs);
						bundle.putString(BUNDLE_STATUS, "0");

					} else if ("1".equals(status)) {//成功
						JSONObject successObj = result.getJSONObject("content");

						String successRs = successObj.getString("joinStatus");
						
						String userNameTmp = successObj.getString("userName");
						String userId = successObj.getString("userId");
						bundle.putString(BUNDLE_LOGIN_JUMP, successRs);
						bundle.putString("userName", userNameTmp);
						bundle.putString("userId", userId);
						
						// Only the toNewTishi route needs the review flags, so they are read only
						// then; if one is missing the whole reply is reported as a failure.
						if ("toNewTishi".equals(successRs)) {
							bundle.putString("jujueshenheFlg", successObj.getString("jujueshenheFlg"));
							bundle.putString("jiashizhengFlg", successObj.getString("jiashizhengFlg"));
							bundle.putString("shenfenFlg", successObj.getString("shenfenFlg"));
							bundle.putString("jihuoFlg", successObj.getString("jihuoFlg"));
							bundle.putString("shenheResult", successObj.getString("shenheResult"));
						}
						bundle.putString(BUNDLE_STATUS, "1");

					} else if ("-1".equals(status)) {// 异常-1

						bundle.putString(BUNDLE_STATUS, "-1");
						bundle.putString(BUNDLE_ERROR, "访问服务器失败");
					}
				} catch (Exception e) {
					bundle.putString(BUNDLE_STATUS, "-1");
					bundle.putString(BUNDLE_ERROR, "访问服务器失败");
				}
				// The message is always sent, on success, on failure and on exception, so the
				// progress dialog is always dismissed.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SUBMIT;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Shown after a toNewTishi reply. Pressing the button opens the progress screen with the flags
	 * from the reply and finishes this screen.
	 */
	private void tishiDialog(final Bundle bundleParam) {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage("身份信息提交成功！")
				.setPositiveButton("查看审核进度",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent()
										.setClassName(
												"com.fenreren.ars.sharedcar",
												"com.fenreren.ars.sharedcar.NewtishiActivity")
										.putExtras(bundleParam));

								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								dialog.dismiss();
								EditShenfenActivity.this.finish();
							}
						}).show();
	}
	
	/**
	 * Runs on the main thread, so every view update and Activity start caused by the background
	 * threads happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the watchdog when the fetch has not finished within TIMEOUT; the late fetch
			// result is then dropped by PowerRunnable.run.
			case MSG_CONNECT_INTERNET_TIMEOUT:
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}

				Toast.makeText(EditShenfenActivity.this, "连接超时请重试！",Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
				
			case MSG_GETSHENFEN:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// A null or malformed reply throws inside the try below and is only logged; the
				// form then stays empty.
				result = msg.getData().getString(BUNDLE_CONTENT);
				JSONTokener tokener = new JSONTokener(result);
				try {
					JSONObject jsonObject = (JSONObject) tokener.nextValue();
					status = (String) jsonObject.get("status");

					// Status "-1" and "0" both carry a text message in content, which is shown as
					// a toast.
					if ("-1".equals(status) || "0".equals(status)) {
						String result = (String) jsonObject.get("content");

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						Toast.makeText(EditShenfenActivity.this, result,Toast.LENGTH_SHORT).show();

					} else if ("1".equals(status)) {

						JSONObject responseData = jsonObject.getJSONObject("content");
						initViewContents(responseData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Only the failed-fetch path sends this code, and it always sets isConnect to false,
			// so in practice the failure branch runs.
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

					Toast.makeText(EditShenfenActivity.this, "连接失败！", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case MSG_SUBMIT:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String s = msg.getData().getString(BUNDLE_STATUS);

				// Status "0" shows the server's reason and "-1" shows the fixed error text. In
				// both cases the user stays on the form and can submit again.
				if ("0".equals(s)) {
					Toast.makeText(EditShenfenActivity.this,
							msg.getData().getString(BUNDLE_FAIL),
							Toast.LENGTH_SHORT).show();

				} else if ("1".equals(s)) {
					String jumpPage = msg.getData().getString(BUNDLE_LOGIN_JUMP);
					
					// Routes on joinStatus. Every known route except toNewTishi opens its screen
					// and finishes this one; toNewTishi waits for the dialog button, and any other
					// value goes to the login screen.
					if ("8".equals(jumpPage)) {
						Bundle bundle = new Bundle();
						bundle.putString("activityFrom", "ContentActivity");
						startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.LoginActivity").putExtras(bundle));
						finish();
					} else if ("toJiashizheng".equals(jumpPage)) {
						Bundle bundle = new Bundle();
						bundle.putString("userId", msg.getData().getString("userId"));
						startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.RegistTwoActivity").putExtras(bundle));
						finish();
					} else if ("toShenfen".equals(jumpPage)) {
						Bundle bundle = new Bundle();
						bundle.putString("userId", msg.getData().getString("userId"));
						bundle.putString("type", "1");
						startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.RegistThreeActivity").putExtras(bundle));
						finish();
					} else if ("toActive".equals(jumpPage)) {
						Bundle bundle = new Bundle();
						bundle.putString("userId", msg.getData().getString("userId"));
						startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.JihuoActivity").putExtras(bundle));
						finish();
					} else if ("toNewTishi".equals(jumpPage)) {
						Bundle bundle = new Bundle();
						bundle.putString("userId", msg.getData().getString("userId"));
						bundle.putString("userName", msg.getData().getString("userName"));
						bundle.putString("jujueshenheFlg", msg.getData().getString("jujueshenheFlg"));
						bundle.putString("jiashizhengFlg", msg.getData().getString("jiashizhengFlg"));
						bundle.putString("shenfenFlg", msg.getData().getString("shenfenFlg"));
						bundle.putString("jihuoFlg", msg.getData().getString("jihuoFlg"));
						bundle.putString("shenheResult", msg.getData().getString("shenheResult"));
						tishiDialog(bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("activityFrom", "ContentActivity");
						
						startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
								"com.fenreren.ars.sharedcar.LoginActivity").putExtras(bundle));
						finish();
					}
					
				} else if ("-1".equals(s)) {
					Toast.makeText(EditShenfenActivity.this,
							msg.getData().getString(BUNDLE_ERROR), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
			// Removes any other queued messages with the same code, so a duplicate of a result
			// that was just handled is not processed again.
			removeMessages(msg.what);
		}
	};
	
  /**
   * Starts a fetch: shows a progress dialog that cannot be cancelled, resets tempTime so the
   * watchdog is armed, starts the watchdog, and then starts the worker.
   */
  private void requestInternetData(Class clazz) {
		progressDialog = ProgressDialog.show(this, getString(R.string.notice), "正在连接服务器...", true, false);
		tempTime = TIMEOUT;  //保证第一次就开始，拿不到数据就是没网时请求，返回socket异常
		new Thread(new ConnectInternetTimeout()).start();
		try {
			// The worker must be an inner class with one public constructor. Reflection passes
			// this Activity as the implicit outer instance, which is the only argument such a
			// constructor takes.
			new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// POST请求获取数据的超时runnable
	public class ConnectInternetTimeout implements Runnable {
		@Override
		public void run() {

			try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				return;
			}

			// For example, a fetch still running after 50 s leaves tempTime at 50000, which meets
			// this test, so the timeout message is sent.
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
	 * Fetches the saved record for userId and chooses which message code PowerRunnable.run will
	 * send.
	 */
	public class GetShenfenRunnable extends PowerRunnable {

		public GetShenfenRunnable() {
			// The private no-argument constructor of PowerRunnable can be reached here because
			// both classes are nested in the same top-level class; msgWhat stays -1 until
			// handingBusiness sets it.
			super();
		}

		@Override
		public void handingBusiness() {
			Bundle data = new Bundle();

			LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
			// The web method editShenfen expects the id under "userIdStr", not "userId".
			set.put("userIdStr", userId);

			try {
				String rs = wsClient.soapGetInfo("editShenfen", set);
				data.putString(BUNDLE_CONTENT, rs);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
				data.putBoolean("isConnect", false);
				setBundle(data);
				setMsgWhat(MSG_CONNECT_INTERNET);
				return;
			}
			setBundle(data);
			setMsgWhat(MSG_GETSHENFEN);
		}
		
	}

  /**
	 * 拥有超时监听功能的线程体父类
	 */
	public abstract class PowerRunnable implements Runnable {
		private PowerRunnable() {
		}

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

		private Bundle bundle;

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}

		// 1、获取当前时间
		// 2、操作逻辑
		// 3、获取当前时间
		// 4、若等待时间大于超时阈值，退出
		// 5、若不大于，则发送MSG
		@Override
		public void run() {

			long startTime = System.currentTimeMillis();
			// --------operation content---------
			handingBusiness();
			// ---------------------------
			long endTime = System.currentTimeMillis();

			// Writes the elapsed time under the Activity's lock so the watchdog can compare it
			// with TIMEOUT.
			synchronized (EditShenfenActivity.this) {
				tempTime = endTime - startTime;
			}
			
			LogUtil.e(TAG, "tempTime:" + tempTime);
			// For example, a 60000 ms fetch is dropped here, because the watchdog already reported
			// a timeout at 50 s. A 3000 ms fetch goes on and posts its message.
			if (tempTime > TIMEOUT) {
				LogUtil.e(TAG, "return.....");
				return;
			}

			// The bundle set by the subclass is sent as the message data; if none was set, the
			// handler gets an empty data Bundle.
			Message msg = mHandler.obtainMessage();
			msg.what = msgWhat;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		
		public abstract void handingBusiness();
	}
}
