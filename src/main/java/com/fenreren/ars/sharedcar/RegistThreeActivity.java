/*
 * Collects the third registration step: front and back photos of the ID card, an optional credit
 * card photo and card limit, a work unit and an emergency contact, then sends them to the server.
 * Each photo comes from the camera into a TEMP_FILE path or from the gallery as a path or a
 * compressed thumbnail string, and onActivityResult stores whichever arrives. The next button
 * validates the inputs on the UI thread, then submit() encodes the photos, builds one JSON string
 * and calls saveShenfenV2 on a worker thread. The reply goes back to mHandler as a one-key Bundle;
 * mHandler shows the outcome and sets clickFlg, which decides whether a later press submits again
 * or only offers login.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.util.LogUtils;
import com.fenreren.ars.sharedcar.util.CommonUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.verification.VerficationUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;
import org.kobjects.base64.Base64;

/**
 * RegistThreeActivity.java
 * 注册第3步
 */
public class RegistThreeActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag for every LogUtil call in this activity.
     */
    private static final String TAG = "RegistTwoActivity";

    /**
     * The only message `what` that mHandler acts on; submit() always posts with it.
     */
    private static final int MSG_SUBMIT = 2;

    // bundle
    private static final String BUNDLE_SUCCESS = "success";

    /**
     * Bundle keys submit() puts its outcome under; handleMessage reads the first key of the Bundle
     * to choose its branch.
     */
    private static final String BUNDLE_ERROR = "error";

    /**
     * Carries the server's "content" text when the reply status is "0".
     */
    private static final String BUNDLE_FAIL = "fail";

    // 控件
    private ImageButton imgBtnUploadShenfenzheng; // 上传身份证信息
    
    /**
     * ImageButton that also previews the back-side ID photo once one is chosen.
     */
    private ImageButton imgBtnUploadShenfenzhengFanmian; // 上传身份证信息反面
    
    /**
     * Previews the credit card photo; that photo is needed only while ownerType is "0".
     */
    private ImageButton imgBtnBankPhoto; // 上传银行信息

    private Button btnNext; // 下一步

    private Button btnReturn; // 返回

    
    // 请求码
    private static final int REQUEST_BANKPHOTO = 12;

    /**
     * Camera request codes use 12 to 14 and gallery codes use 15 to 17, so onActivityResult can
     * tell the source and the target photo from the code alone.
     */
    private static final int REQUEST_SHENFENZHENG = 13;
    
    private static final int REQUEST_SHENFENZHENGFANMIAN = 14;
    
    /**
     * Gallery picks return either a Uri or an extras bitmap, not a file this activity wrote.
     */
    protected static final int REQUEST_BANKPHOTO_XIANGCE = 15;
    
    protected static final int REQUEST_SHENFENZHENG_XIANGCE = 16;
    
    protected static final int REQUEST_SHENFENZHENGFANMIAN_XIANGCE = 17;

    /**
     * Shared web service client set up in onCreate with this activity; submit() calls it from the
     * worker thread.
     */
    private WsClient wsClient;

    /**
     * Read from the launching intent's extras in onCreate and sent as "userId" in the JSON.
     */
    private String userId;
    
    /**
     * The value "2" swaps registerTip's text for the card activation notice.
     */
    private String jumpType; // 通过不同的参数选择页面显示

    /**
     * Sent as "payType"; validation rejects it only when it is empty and ownerType is "0".
     */
    private String radioType = "0"; // payType
    
    /**
     * Base64 payloads built in submit() and sent as bankPhoto, idPhoto and idPhotoFanmian; each
     * keeps its last value between submissions.
     */
    private String bankPhoto = "";

    private String shenfenzheng = "";
    
    private String shenfenzhengFanmian = "";

    /**
     * Trimmed copies of the card limit and work unit fields, taken in the confirm dialog so the
     * worker thread reads plain strings, not views.
     */
    private String moneyTmp = "";

    private String workCompanyTmp = "";
    
    /**
     * "0" while the first owner-type radio is checked (the default set in setupViews) and "1" for
     * the other; it decides card field visibility, card validation and whether a bank photo file
     * is encoded.
     */
    private String ownertyperadioType = "0"; // ownerType
    
    /**
     * Shown before submit() starts; dismissed by mHandler or by the login button.
     */
    private ProgressDialog progressDialog;

    /**
     * true allows a new submission; mHandler sets it false after a success and back to true after
     * a failure or an error.
     */
    private boolean clickFlg = true;
    
    // 拍照存放地址
    private String TEMP_FILE1 = "";
    
    /**
     * TEMP_FILE1 is the bank photo path, TEMP_FILE2 the ID front, TEMP_FILE3 the ID back; an empty
     * string means no file, and validation then looks for the matching *PhotoStr thumbnail
     * instead.
     */
    private String TEMP_FILE2 = "";
    
    private String TEMP_FILE3 = "";
    // The photo's path as it was before the camera was opened; put back if the camera is cancelled.
    private String oldTempFile = "";
    /**
     * Each of these three is set to null just before its camera capture starts.
     */
    private Bitmap photoBank;
    private Bitmap photoShenfenzheng;
    private Bitmap photoShenfenzhengFanmian;

    /**
     * Decode settings built in onCreate and reused for every preview decode in onActivityResult.
     */
    BitmapFactory.Options options;

    // 拍照
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has its own branch. Camera codes decode the file the camera wrote, or
        // restore the earlier path when the capture is cancelled. Gallery codes take either a
        // content Uri, turned into a file path, or a bitmap from the extras.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BANKPHOTO) {
            if (resultCode == RESULT_OK) {
                LogUtil.e(TAG, "camara return");
                // With inSampleSize 8 a 4000x3000 photo decodes to 500x375, enough for the button
                // preview; the full file is read again at submit time.
                imgBtnBankPhoto.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE1, options));
            } else {
                // Without this, a cancelled capture would leave TEMP_FILE1 pointing to a file the
                // camera never wrote, and validation would accept it.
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
                // Gallery results keep RESULT_OK checks only; a cancelled pick leaves the earlier
                // photo and path in place.
                Uri uri = data.getData();
                if (uri == null) {
                    // 没有 Uri 时从 extras 中取图片
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap)bundle.get("data");
                        imgBtnBankPhoto.setImageBitmap(photo);
                        // With no Uri there is no file to upload later, so the compressed
                        // thumbnail is kept in bankPhotoStr and TEMP_FILE1 is cleared. That string
                        // counts as a provided photo in validation and in submit().
                        bankPhotoStr = CommonUtils.compressBitmap(photo, 100 * 1024, "2");
                        TEMP_FILE1 = "";
                    } else {
                        Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // getPath throws when the provider has no file path; the catch below turns
                        // that into a toast and leaves TEMP_FILE1 unchanged.
                        String img_path = getPath(uri);
                        LogUtil.e(TAG, "img_path:" + img_path);   
                        // bankPhotoStr is not cleared here, but submit() prefers a non-empty path,
                        // so this newer pick wins.
                        TEMP_FILE1 = img_path;
                        imgBtnBankPhoto.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE1, options));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("exception:" + e.getMessage());
                        Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
                    }
                    
                }
            }
        } else if (requestCode == REQUEST_SHENFENZHENG_XIANGCE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    // 没有 Uri 时从 extras 中取图片
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap)bundle.get("data");
                        
                        imgBtnUploadShenfenzheng.setImageBitmap(photo);
                        // Same as the bank branch: the thumbnail string stands in for a file, and
                        // clearing TEMP_FILE2 makes submit() send it.
                        shenfenzhengPhotoStr = CommonUtils.compressBitmap(photo, 100 * 1024, "2");
                        TEMP_FILE2 = "";
                    } else {
                        Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        String img_path = getPath(uri);
                        LogUtil.e(TAG, "img_path:" + img_path);   
                        // Replaces any earlier camera or thumbnail choice because submit() reads
                        // the path first.
                        TEMP_FILE2 = img_path;
                        imgBtnUploadShenfenzheng.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE2, options));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("exception:" + e.getMessage());
                        Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_SHENFENZHENGFANMIAN_XIANGCE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    // 没有 Uri 时从 extras 中取图片
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap photo = (Bitmap)bundle.get("data");
                        
                        imgBtnUploadShenfenzhengFanmian.setImageBitmap(photo);
                        // Same thumbnail handling for the back side; TEMP_FILE3 is cleared so this
                        // string is the one sent.
                        shenfenzhengFanmianPhotoStr = CommonUtils.compressBitmap(photo, 100 * 1024, "2");
                        TEMP_FILE3 = "";
                    } else {
                        Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        String img_path = getPath(uri);
                        LogUtil.e(TAG, "img_path:" + img_path);   
                        // Storing the path here is what later validation and submit() rely on for
                        // the back photo.
                        TEMP_FILE3 = img_path;
                        imgBtnUploadShenfenzhengFanmian.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE3, options));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("exception:" + e.getMessage());
                        Toast.makeText(getApplicationContext(), "获取图片失败，请重新选择", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * Resolves a content Uri to a file path by querying its MediaStore DATA column and reading the
     * first row. A null path becomes an IllegalArgumentException; any failure here goes to the
     * callers' catch blocks, which show a toast.
     */
    private String getPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The cursor is read at the first row only; a Uri names a single image.
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor.getString(actual_image_column_index);
        if (img_path == null) throw new IllegalArgumentException("no file path: " + uri);
        return img_path;
    }

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires an intent whose extras hold "userId" and "type"; without extras, getExtras()
        // returns null and the next calls throw.
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the view setup so it is active for the rest of onCreate.
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The client is ready before any click can reach submit().
        wsClient = WsClient.getInstance().initWsClient(this);
        setContentView(R.layout.activity_regist_three);
        // setupViews must run before the type check below, because it assigns registerTip.
        setupViews();
        userId = getIntent().getExtras().getString("userId");
        
        jumpType = getIntent().getExtras().getString("type");
        
        // inJustDecodeBounds false makes decodeFile return pixels; inSampleSize 8 keeps only every
        // eighth pixel in each direction, 64 times fewer pixels in memory.
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 8;
        
        // For type "2" only the tip text changes; fields and validation stay the same.
        if ("2".equals(jumpType)) {
        	registerTip.setText("会员激活会员卡前，请完善您的身份信息。请务必准确填写本人的真实信息，隐私信息未经许可禁止泄露。");	
        }
    }
    
    private TextView registerTip;
    
    /**
     * Card limit input; required only while ownerType is "0".
     */
    private EditText money;

    private RadioButton banliownertype;

    private RadioButton wutongyiownertype;

    private RadioGroup ownertyperg;
    
    private EditText workCompany;
    
    private EditText jinjilianxirenxingmingEt;
    private EditText jinjilianxirenshoujiEt;
    /**
     * Backs the relationship spinner with the relation array.
     */
    private ArrayAdapter<String> adapter;
    /**
     * The spinner has a single entry, so its only selectable position is 0.
     */
    private static final String[] relation = {"家人"};
    
    protected String jinjilianxirenxingming;
    /**
     * submit() reads the selected item id from this spinner to pick the relationship label.
     */
    private Spinner jinjilianxirenguanxiSp;
    
    private TextView paytip;
    
    /**
     * These card-related groups are hidden for ownerType "1" and shown for "0".
     */
    private LinearLayout xingyongkazhaopianll;
    
    private LinearLayout xingyongkazhaopiantishill;
    
    private LinearLayout paytipll;
    
    private LinearLayout xinyongkaedull;
    
    /**
     * Binds every view, click listener and the owner-type listener; it must run before anything
     * touches the view fields.
     */
    private void setupViews() {
    	registerTip = (TextView) findViewById(R.id.registerTip);
        

        btnReturn = (Button)findViewById(R.activity_regist_three_id.btn_return);
        btnReturn.setOnClickListener(this);

        imgBtnUploadShenfenzheng = (ImageButton)findViewById(R.activity_regist_three_id.btn_upload_card);
        imgBtnUploadShenfenzheng.setOnClickListener(this);

        imgBtnUploadShenfenzhengFanmian = (ImageButton)findViewById(R.activity_regist_three_id.btn_upload_card_fanmian);
        imgBtnUploadShenfenzhengFanmian.setOnClickListener(this);
        
        imgBtnBankPhoto = (ImageButton)findViewById(R.activity_regist_three_id.btn_upload);
        imgBtnBankPhoto.setOnClickListener(this);

        btnNext = (Button)findViewById(R.activity_regist_three_id.btn_next);
        btnNext.setOnClickListener(this);      

        ownertyperg = (RadioGroup)findViewById(R.activity_regist_three_id.radio_ownertype);
        banliownertype = (RadioButton)findViewById(R.activity_regist_three_id.banli_ownertype);
        wutongyiownertype = (RadioButton)findViewById(R.activity_regist_three_id.wutongyi_ownertype);
        
        xinyongkaedull = (LinearLayout) findViewById(R.activity_regist_three_id.xinyongkaedull);
        xingyongkazhaopiantishill = (LinearLayout) findViewById(R.activity_regist_three_id.xingyongkazhaopiantishill);
        xingyongkazhaopianll = (LinearLayout) findViewById(R.activity_regist_three_id.xingyongkazhaopianll);
        paytipll = (LinearLayout) findViewById(R.activity_regist_three_id.paytipll);
        paytip = (TextView) findViewById(R.activity_regist_three_id.paytip);
        
        // check() runs before the listener is attached, so no callback fires here; the
        // setVisible() call at the end of this method applies the matching layout.
        ownertyperg.check(banliownertype.getId());
        ownertyperg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener keeps ownertyperadioType and the visible card fields in step;
                // validation and submit() read that field and never the radio group.
                if (checkedId == wutongyiownertype.getId()) {
                    ownertyperadioType = "1";
                    setInvisible();
                } else {
                    ownertyperadioType = "0";
                    setVisible();
                }
            }

            
        });
        
        money = (EditText)findViewById(R.activity_regist_three_id.zfmoney);
        workCompany = (EditText)findViewById(R.activity_regist_three_id.et_gongzuodanwei);
        
        jinjilianxirenxingmingEt = (EditText)findViewById(R.activity_regist_three_id.et_jinjilianxirenxingming);
        jinjilianxirenshoujiEt = (EditText)findViewById(R.activity_regist_three_id.et_jinjilianxirenshouji);
        
        //一数据填充器
        adapter = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, relation );
        //设置样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        jinjilianxirenguanxiSp = (Spinner)findViewById(R.activity_regist_three_id.et_jinjilianxirenguanxi);
        jinjilianxirenguanxiSp.setAdapter(adapter);
        //添加事件Spinner事件监听 
        jinjilianxirenguanxiSp.setOnItemSelectedListener(new SpinnerSelectedListener());
        // The spinner is set visible here whatever its layout value is.
        jinjilianxirenguanxiSp.setVisibility(View.VISIBLE);
        
        // Shows the card fields to match the default "0" owner type checked above.
        setVisible();
      
    }
    
    /**
     * Hides the card limit, pay tip, card photo tip and card photo groups.
     */
    private void setInvisible() {
    	xinyongkaedull.setVisibility(View.GONE);
    	paytipll.setVisibility(View.GONE);
    	xingyongkazhaopiantishill.setVisibility(View.GONE);
    	xingyongkazhaopianll.setVisibility(View.GONE);
    }
    
    /**
     * Shows three of the groups that setInvisible hides; paytipll keeps whatever visibility it
     * already has.
     */
    private void setVisible() {
    	xinyongkaedull.setVisibility(View.VISIBLE);
    	xingyongkazhaopiantishill.setVisibility(View.VISIBLE);
    	xingyongkazhaopianll.setVisibility(View.VISIBLE);
    }
    
    
    // 选择紧急联系人关系
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Both callbacks are empty; submit() reads the selection straight from the spinner.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        };

        public void onNothingSelected(AdapterView<?> parent) {
        };  
    };
    
    
    // 控件点击事件
    @Override
    public void onClick(View v) {
        // Dispatches by view id: the three upload buttons open a camera-or-gallery chooser, next
        // validates and submits, return goes back to the index screen.
        switch (v.getId()) {
            case R.activity_regist_three_id.btn_upload:
                // 上传银行信息
            	new AlertDialog.Builder(this).setTitle("请选择获取图片的方式").setPositiveButton("拍照",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 调用系统的拍照功能
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                        {
                            // Camera capture needs mounted external storage, since the image is
                            // written to the file named by buildFileName().
                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            photoBank = null;
                            // A fresh path is generated for every capture; a canceled capture puts
                            // the earlier path back (onActivityResult).
                            oldTempFile = TEMP_FILE1;
                            TEMP_FILE1 = CommonUtils.buildFileName();
                            // With EXTRA_OUTPUT the camera writes the full image to this file, so
                            // onActivityResult decodes TEMP_FILE1 instead of reading data from the
                            // result intent.
                            intent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(TEMP_FILE1)));
                            startActivityForResult(intent1, REQUEST_BANKPHOTO);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("相册",new DialogInterface.OnClickListener()
                {                     
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Picks go through REQUEST_*_XIANGCE so onActivityResult handles a Uri or
                        // an extras bitmap instead of a TEMP_FILE path.
                        Intent intent = new Intent(Intent.ACTION_PICK);  
                        intent.setType("image/*");  
                        // The request code tells onActivityResult to store this pick as the bank
                        // photo.
                        startActivityForResult(intent, REQUEST_BANKPHOTO_XIANGCE);
                    }
                }) 
                .show();
                break;
            case R.activity_regist_three_id.btn_upload_card:
                // 上传身份证信息
            	new AlertDialog.Builder(this).setTitle("请选择获取图片的方式").setPositiveButton("拍照",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 调用系统的拍照功能
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                        {
                            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            photoShenfenzheng = null;
                            // Same save-then-replace of the path as the bank photo, so a cancel in
                            // onActivityResult can restore TEMP_FILE2.
                            oldTempFile = TEMP_FILE2;
                            TEMP_FILE2 = CommonUtils.buildFileName();
                            intent2.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(TEMP_FILE2)));
                            startActivityForResult(intent2, REQUEST_SHENFENZHENG);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                        }
                        
                        
                    }
                })
                .setNegativeButton("相册",new DialogInterface.OnClickListener()
                {                     
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_PICK);  
                        intent.setType("image/*");  
                        // Result is handled in the REQUEST_SHENFENZHENG_XIANGCE branch.
                        startActivityForResult(intent, REQUEST_SHENFENZHENG_XIANGCE);
                    }
                }) 
                .show();
                break;
                
            case R.activity_regist_three_id.btn_upload_card_fanmian:
                // 上传身份证信息反面
            	new AlertDialog.Builder(this).setTitle("请选择获取图片的方式").setPositiveButton("拍照",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 调用系统的拍照功能
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                        {
                            Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            photoShenfenzhengFanmian = null;
                            // Keeps the previous back-side path so a cancelled capture can restore
                            // TEMP_FILE3.
                            oldTempFile = TEMP_FILE3;
                            TEMP_FILE3 = CommonUtils.buildFileName();
                            intent3.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(TEMP_FILE3)));
                            startActivityForResult(intent3, REQUEST_SHENFENZHENGFANMIAN);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                        }                  
                        
                    }
                })
                .setNegativeButton("相册",new DialogInterface.OnClickListener()
                {                     
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_PICK);  
                        intent.setType("image/*");  
                        // Result is handled in the REQUEST_SHENFENZHENGFANMIAN_XIANGCE branch.
                        startActivityForResult(intent, REQUEST_SHENFENZHENGFANMIAN_XIANGCE);
                    }
                }) 
                .show();
                break;
            case R.activity_regist_three_id.btn_next:

                // Confirmation dialog; only its positive button runs validation and submission,
                // and the negative button just closes it.
                new AlertDialog.Builder(this).setTitle(R.string.dialog_tijiao_title).setMessage(R.string.dialog_tijiao_msg)
                                             .setPositiveButton(R.string.dialog_tijiao_btndown,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                    
                                                                        // Field values are copied into plain strings here,
                                                                        // on the UI thread, before submit() starts the
                                                                        // worker thread that reads them.
                                                                        moneyTmp = money.getText().toString().trim();
                                                                        
                                                                        workCompanyTmp = workCompany.getText().toString().trim();
                                                                        
                                                                        jinjilianxirenxingmingTmp = jinjilianxirenxingmingEt.getText().toString().trim();
                                                                        
                                                                        jinjilianxirenshoujiTmp = jinjilianxirenshoujiEt.getText().toString().trim();
                                                                        
                                                                        // Checks run in order and stop at the first failure
                                                                        // with one toast: ID front, ID back, then the card
                                                                        // photo, limit and pay type when ownerType is "0",
                                                                        // then work unit, contact name, contact phone and
                                                                        // phone format.
                                                                        if ("".equals(TEMP_FILE2) && "".equals(shenfenzhengPhotoStr)) {
                                                                            Toast.makeText(RegistThreeActivity.this,
                                                                                           "请提供身份证正面照片！", Toast.LENGTH_SHORT)
                                                                                 .show();
                                                                        } else if ("".equals(TEMP_FILE3) && "".equals(shenfenzhengFanmianPhotoStr)) {
                                                                            Toast.makeText(RegistThreeActivity.this,
                                                                                           "请提供身份证反面照片！", Toast.LENGTH_SHORT)
                                                                                 .show();
                                                                        } else if ("0".equals(ownertyperadioType) && "".equals(TEMP_FILE1) && "".equals(bankPhotoStr)) {
                                                                            Toast.makeText(RegistThreeActivity.this,
                                                                                           "请提供信用卡照片！", Toast.LENGTH_SHORT)
                                                                                 .show();
                                                                        } else if ("0".equals(ownertyperadioType) && (moneyTmp.equals("null") || moneyTmp.equals(""))) {
                                                                            Toast.makeText(RegistThreeActivity.this, "输入您的信用卡额度", Toast.LENGTH_SHORT)
                                                                                 .show();
                                                                         } else if ("0".equals(ownertyperadioType) && radioType.equals("")) {
                                                                             Toast.makeText(RegistThreeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT)
                                                                                  .show();
                                                                        } else if ("".equals(workCompanyTmp)) {
                                                                            Toast.makeText(RegistThreeActivity.this, "请输入工作单位！", Toast.LENGTH_SHORT)
                                                                                 .show();
                                                                        } else if ("".equals(jinjilianxirenxingmingTmp)) {
                                                                            Toast.makeText(RegistThreeActivity.this, "紧急联系人姓名不能为空", Toast.LENGTH_SHORT)
                                                                            .show();
                                                                        } else if ("".equals(jinjilianxirenshoujiTmp)) {
                                                                            Toast.makeText(RegistThreeActivity.this, "紧急联系人手机号不能为空", Toast.LENGTH_SHORT)
                                                                            .show();
                                                                        } else if (!VerficationUtil.isMobileNONew(jinjilianxirenshoujiTmp)) {
                                                                            Toast.makeText(RegistThreeActivity.this, "紧急联系人手机号格式不正确", Toast.LENGTH_SHORT)
                                                                             .show();
                                                                        } else {
                                                                            // After a success clickFlg is false, so another
                                                                            // press shows the already-submitted dialog with a
                                                                            // login button instead of uploading again.
                                                                            if (clickFlg) {
                                                                                // The dialog stays up until mHandler receives the
                                                                                // result; the upload can be slow because full photo
                                                                                // files are encoded.
                                                                                progressDialog = ProgressDialog.show(RegistThreeActivity.this,
                                                                                                                     getResources().getString(R.string.notice),
                                                                                                                     "正在验证注册信息，照片上传需要一分钟时间，请耐心等待。。。");
                                                                                submit();
                                                                            } else {
                                                                                new AlertDialog.Builder(RegistThreeActivity.this)
                                                                                            .setTitle("提示信息")
                                                                                                     .setMessage("用户信息已经提交！")
                                                                                                     .setPositiveButton("登录共享租车",
                                                                                                                        new DialogInterface.OnClickListener() {                                                                                                                   
                                                                                                                            public void onClick(DialogInterface dialog,
                                                                                                                                                int which) {
                                                                                                                                Bundle bundleTmp = new Bundle();
                                                                                                                                bundleTmp.putString("activityFrom", "ContentActivity");
                                                                                                                                // LoginActivity is started by class name with
                                                                                                                                // "activityFrom" set to "ContentActivity", and then
                                                                                                                                // this activity finishes.
                                                                                                                                startActivity(new Intent()
                                                                                                                                                  .setClassName("com.fenreren.ars.sharedcar",
                                                                                                                                                                "com.fenreren.ars.sharedcar.LoginActivity")
                                                                                                                                                  .putExtras(bundleTmp));
                                                                                                                                if (progressDialog != null) {
                                                                                                                                    progressDialog.dismiss();
                                                                                                                                    progressDialog = null;
                                                                                                                                }
                                                                                                                                dialog.dismiss();
                                                                                                                                finish();
                                                                                                                            }
                                                                                                                        })
                                                                                                                                    .show();
                                                                            }

                                                                                   
                                                                        }
                                                                    }
                                                                }).setNegativeButton(R.string.dialog_tijiao_btnnext, null)
                                             .show();

                break;
            case R.activity_regist_three_id.btn_return:
                // Leaves the registration flow without saving anything from this step.
                startActivity(new Intent()
                        .setClassName("com.fenreren.ars.sharedcar",
                                "com.fenreren.ars.sharedcar.IndexFromWebActivity"));
                
                finish();
                break;
                
                
            default:
                break;
        }
    }
    
    private String bankPhotoStr = "";
    
    private String shenfenzhengPhotoStr = "";
    
    private String shenfenzhengFanmianPhotoStr = "";
    
    /**
     * Encodes a bitmap as JPEG at quality 100 and returns it as Base64; if closing the stream
     * throws, it returns an empty string.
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
        // On a HOME key event the activity finishes; the event still goes to super afterward.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            LogUtil.e(TAG, "home...");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Runs the encoding and the network call on a new thread and hands the outcome to mHandler. It
     * must be called only after the confirm dialog has filled the *Tmp fields, which it reads
     * without the views.
     */
    private void submit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();

                LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
                
                // A file path takes priority over a thumbnail string. A thumbnail pick clears the
                // path, so whichever was chosen last is sent.
                if (!"".equals(TEMP_FILE2)) {
                    // Encodes the whole ID front file through CommonUtils.File2String.
                    shenfenzheng = CommonUtils.File2String(TEMP_FILE2, "2");
                } else if (!"".equals(shenfenzhengPhotoStr)) {
                    shenfenzheng = shenfenzhengPhotoStr;
                }
                
                if (!"".equals(TEMP_FILE3)) {
                    shenfenzhengFanmian = CommonUtils.File2String(TEMP_FILE3, "2");
                } else if (!"".equals(shenfenzhengFanmianPhotoStr)) {
                    shenfenzhengFanmian = shenfenzhengFanmianPhotoStr;
                }
                
                // The card photo file is encoded only when ownerType is "0"; otherwise only a
                // gallery thumbnail string can fill bankPhoto, and with neither, bankPhoto keeps
                // its last value.
                if ("0".equals(ownertyperadioType) && !"".equals(TEMP_FILE1)) {
                    bankPhoto = CommonUtils.File2String(TEMP_FILE1, "2");
                } else if (!"".equals(bankPhotoStr)) {
                    bankPhoto = bankPhotoStr;
                }
                
                String relationShipStr;
                // ArrayAdapter uses the position as the item id, so position 0 maps to "家人", and
                // any id outside 0 to 3 falls back to "家人" as well.
                switch ((int)jinjilianxirenguanxiSp.getSelectedItemId()) {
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
                // All values go into one JSON object sent as the single SOAP parameter
                // "userInfoJson"; JSONStringer escapes quotes and other special characters inside
                // the strings.
                String userInfoJson = null;
                try {
                    userInfoJson = new JSONStringer().object().key("userId").value(userId).key("workCompany").value(workCompanyTmp)
                    		.key("idPhoto").value(shenfenzheng).key("idPhotoFanmian").value(shenfenzhengFanmian).key("ownerType")
                                                     .value(ownertyperadioType).key("bankPhoto").value(bankPhoto).key("zfMoney").value(moneyTmp)
                                                     .key("payType").value(radioType)
                                                     .key("jinjilianxirenxingming").value(jinjilianxirenxingmingTmp)
                                                     .key("jinjilianxirenshouji").value(jinjilianxirenshoujiTmp)
                                                     .key("relationShip").value(relationShipStr) // 选中关系
                                                     .endObject().toString();
                    set.put("userInfoJson", userInfoJson);
                    // Synchronous call that blocks this worker thread until the server answers or
                    // the client fails.
                    String rs = wsClient.soapGetInfo("saveShenfenV2", set);
                    LogUtil.e(TAG, "saveShenfen rs = " + rs);
                    
                    // Full-width colons are turned into ASCII colons so JSONTokener can parse
                    // replies that use them between keys and values.
                    rs = rs.replace("：", ":");
                    
                    JSONTokener jsonTokener = new JSONTokener(rs);
                    // A reply that is not a JSON object throws ClassCastException, which the catch
                    // below reports as a server error.
                    JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                    String status = jsonObject.getString("status");
                    // Status "0" puts "content" under the fail key, "1" puts "message" under the
                    // success key and "-1" reports a server error.
                    if ("0".equals(status)) {
                        String failRs = jsonObject.getString("content");                        
                        bundle.putString(BUNDLE_FAIL, failRs);
                    } else if ("1".equals(status)) {                        
                        // 认证成功
                    	jsonObject.getString("content");                                               
                        String message = jsonObject.getString("message");                        
                        bundle.putString(BUNDLE_SUCCESS, message);
                    } else if ("-1".equals(status)) {
                        bundle.putString(BUNDLE_ERROR, "访问服务器失败");
                    }
                } catch (Exception e) {
                    
                    // Any exception (a null reply, bad JSON, a missing key) is reported to the
                    // user the same way as status "-1".
                    bundle.putString(BUNDLE_ERROR, "访问服务器失败");
                }

                // The message goes to mHandler, which was created with the activity on the main
                // thread, so the dialogs and toasts it shows run on the UI thread.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_SUBMIT;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    
    protected String jinjilianxirenxingmingTmp;
    
    protected String jinjilianxirenshoujiTmp;
    
    // 接受提交注册信息后服务器反馈的信息
    private Handler mHandler = new Handler() {
        // Dismisses the progress dialog, then acts on the single Bundle key that submit() set:
        // fail and error show a toast and allow a retry, while success shows the server message
        // with a login button.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUBMIT:

                	if (progressDialog != null) {
	                	progressDialog.dismiss();
	                	progressDialog = null;
                	}
                    // submit() puts exactly one key in each branch it handles, so the first key is
                    // enough to choose the branch.
                    String key = msg.getData().keySet().iterator().next();
                    if (BUNDLE_FAIL.equals(key)) {
                        Toast.makeText(RegistThreeActivity.this, msg.getData().getString(BUNDLE_FAIL),
                                       Toast.LENGTH_SHORT).show();
                        // Resetting to true lets the user fix the input and submit again.
                        clickFlg = true;
                    } else if (BUNDLE_SUCCESS.equals(key)) {
                    	String loginMsg = msg.getData().getString(BUNDLE_SUCCESS);
                        new AlertDialog.Builder(RegistThreeActivity.this)
                        .setTitle("提示信息")
                        	.setMessage(loginMsg)
                        	.setPositiveButton("登录共享租车",
                                new DialogInterface.OnClickListener() {                                                                                                                   
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Bundle bundleTmp = new Bundle();
                                        bundleTmp.putString("activityFrom", "ContentActivity");
                                        startActivity(new Intent()
                                                          .setClassName("com.fenreren.ars.sharedcar",
                                                                        "com.fenreren.ars.sharedcar.LoginActivity")
                                                          .putExtras(bundleTmp));
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        	.show();
                        // Set after the dialog is shown, so a later press of next opens only the
                        // already-submitted dialog.
                        clickFlg = false;
                    } else if (BUNDLE_ERROR.equals(key)) {
                        Toast.makeText(RegistThreeActivity.this, msg.getData().getString(BUNDLE_ERROR),
                                       Toast.LENGTH_SHORT).show();
                        clickFlg = true;
                    }

                    break;
                default:
                    break;
            }
            // Drops any other queued MSG_SUBMIT messages, so only this result is handled.
            removeMessages(msg.what);
        }
    };
}
