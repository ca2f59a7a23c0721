/*
 * Shows and edits a member's profile. On start it fetches the user's record from a web service on
 * a worker thread, fills the form, and lets the member retake four document photos with the camera
 * and submit the changes. Each network call runs on its own thread and reports back to mHandler
 * with a message code and a Bundle, so every view update happens on the main thread. The profile
 * reply builds the zone list, choosing a zone starts a park-list fetch, and the park spinner then
 * preselects the park the record points to. Camera photos stay as file paths until submit turns
 * them into upload strings.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.R.activity_user_message_id;
import com.fenreren.ars.sharedcar.entity.DrivingRange;
import com.fenreren.ars.sharedcar.util.CommonUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.verification.VerficationUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;
import org.kobjects.base64.Base64;

@SuppressWarnings("deprecation")
public class UserMessageActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * Key under which getUserInfo stores the raw reply and the MSG_GETUSERINFO branch reads it
	 * back; both sides use this same constant, so only the match matters.
	 */
	protected static final String BUNDLE_CONTENT = null;// 字符串内容
	/**
	 * Request codes passed to startActivityForResult in onClick and compared in onActivityResult
	 * to tell which of the four photos came back, so they must stay distinct.
	 */
	private static final int REQUEST_JIAZHAO = 1;
	private static final int REQUEST_BANKPHOTO = 2;
	private static final int REQUEST_SHENFENZHENG = 3;
	private static final int REQUEST_SHENFENZHENGFANMIAN = 4;
	private static final String TAG = "UserMessageActivity";

	/**
	 * Values for msg.what; each worker thread sends one message per run with one of these codes,
	 * and handleMessage switches on it.
	 */
	protected static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;// 超时
	private static final int MSG_GETPARK = 1;// 获取停车点
	private static final int MSG_SUBMIT = 2;// 提交
	private static final int MSG_GETUSERINFO = 3;// 获取个人信息

	/**
	 * Result keys: a worker puts at most one of these into its Bundle, and the handler tests them
	 * with containsKey in the order success, error, empty. A reply whose status is none of "1",
	 * "0" or "-1" leaves the Bundle without any of them, and the handler then only closes the
	 * dialog.
	 */
	private static final String BUNDLE_SUCCESS = "success";
	private static final String BUNDLE_ERROR = "error";
	private static final String BUNDLE_EMPTY = "empty";

	private EditText et_usedcity;
	private EditText etShenhezhuangtai;
	private EditText etHuiyuankahao;
	private EditText etPhone;
	private EditText etAddress;
	private ImageButton imgbtnJiazhao;
	private EditText etEmail;
	private Button btnReturn;
	private TextView banli;
	private EditText tv_paytype;
	private LinearLayout banlill, xinyongkaedull, yinhangzhaopiantishill, yinhangzhaopianll, zhifufangshill;
	private EditText money;
	private Calendar calendar;
	private Spinner jinjilianxirenguanxiSp;
	private EditText et_jinjilianxirenxingming;
	private EditText et_jinjilianxirenshouji;

	private ArrayAdapter<String> adapterPark;
	private ArrayAdapter<String> adapterZone;
	private Button btnNext;
	private Spinner spnPark;
	/**
	 * Parallel to parks: parkEntitys[i] holds the server id for the name shown at position i of
	 * the park spinner, and submit uses it to turn the chosen name back into an id.
	 */
	private ParkEntity[] parkEntitys;
	private String[] parks;
	private Spinner spnZone;
	private ImageButton imgbtnBankPhoto;
	private ImageButton imgbtnShenfenzheng;
	private ImageButton imgbtnShenfenzhengFanmian;
	private EditText workcompany;
	private EditText workjob;
	private EditText worktel;
	private ArrayAdapter<String> adapter;
	private ArrayList<DrivingRange> listRanges;
	/**
	 * Zone choices for spnZone, with the catch-all entry at index 0. Static, so every instance
	 * shares it and each initCityRange call replaces it; the zone listener reads it by position.
	 */
	private static String[] zoneStrings = null;
	/**
	 * progressDialog covers the park loading and the submit; progressDialog1 covers only the
	 * profile fetch started in onCreate.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialog1;// 获取用户个人信息
	private WsClient wsClient;
	/**
	 * Read from the "_cache" preferences under "userId", falling back to "" when no value is
	 * stored there.
	 */
	private String userId = "";// 存入缓存

	private String shenhezhuangtai = "";
	protected String usedCity;
	private String huiyuankahao = "";
	private String phone = "";
	private String address = "";
	/**
	 * Server id of the chosen park. It is set from parkEntitys when the form is confirmed; when no
	 * name matches, it keeps its earlier value, which starts as "".
	 */
	private String changyongzuchedian = "";
	/**
	 * Base64 image strings from the profile reply. An empty string means no stored photo, and the
	 * confirm checks then demand a newly taken one in the matching TEMP_FILE path.
	 */
	private String jiazhao = "";
	private String bankPhoto = "";
	private String email = "";
	private String bankNo = "";
	private String workCompany = "";
	private String zone="";
	private String park = "";
	/**
	 * From the profile reply: "0" shows the credit rows and makes the bank photo required; any
	 * other value hides those rows.
	 */
	private String ownerType = "";
	private String joinStatusFlg = "";
	private String shenfenzheng = "";
	private String shenfenzhengFanmian = "";
	private String payType = "";
	private String quota = "";
	protected String contractName;
	private String validatyPeroidTmp = "";
	protected String contractTel;
	protected String contractRelationship;
	private String moneyTmp = "";
	protected String jinjilianxirenxingming;
	protected String jinjilianxirenshouji;
	/**
	 * Order matters: initViewContents and submit map between these strings and spinner positions 0
	 * to 3, and the confirm check accepts only position 0.
	 */
	private final static String[] relation = { "家人", "同学", "同事", "朋友" };

	/**
	 * Created on the main thread with the no-argument constructor, so it runs there and is the
	 * only place where worker results reach the views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECT_INTERNET_TIMEOUT:// 超时
				// Closes the park/submit dialog if one is open, then shows the retry toast.
				if (progressDialog != null) {
					progressDialog.setMessage("网络连接超时！");
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(UserMessageActivity.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "timeout------");
				break;
			case MSG_GETPARK:// 获取停车点
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The worker filled parks and parkEntitys before sending, so the adapter is built
				// straight from them. If park passes VerficationUtil.isNaturalNumber, the loop
				// selects the first entry whose id equals it; with no match the spinner stays on
				// its first item.
				if (msg.getData().containsKey(BUNDLE_SUCCESS)) {
					LogUtil.e(TAG, "getpark成功！");
					adapterPark = new ArrayAdapter<String>(UserMessageActivity.this, android.R.layout.simple_spinner_item, parks);
					adapterPark.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spnPark.setAdapter(adapterPark);
					if (VerficationUtil.isNaturalNumber(park)) {
						for (int i = 0; i < parkEntitys.length; i++) {
							if (park.equals(parkEntitys[i].getId())) {
								spnPark.setSelection(i);
								break;
							}
						}
					}
				} else if (msg.getData().containsKey(BUNDLE_ERROR)) {
					LogUtil.e(TAG, "getpark失败！");
				} else if (msg.getData().containsKey(BUNDLE_EMPTY)) {
					// No parks for the zone: the spinner gets a single placeholder whose id is
					// "0".
					parks = new String[] { "请选择网点" };
					ParkEntity peTmp = new ParkEntity();
					peTmp.setId("0");
					peTmp.setName("请选择网点");
					parkEntitys = new ParkEntity[] { peTmp };
					adapterPark = new ArrayAdapter<String>(UserMessageActivity.this, android.R.layout.simple_spinner_item, parks);
					adapterPark.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spnPark.setAdapter(adapterPark);
					LogUtil.e(TAG, "getpark无相关数据！");
				}
				break;
			case MSG_SUBMIT:// 提交
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Success closes the screen; an empty or error result leaves the form as it was so
				// the member can retry.
				if (msg.getData().containsKey(BUNDLE_SUCCESS)) {
					LogUtil.e(TAG, "submit成功！");
					Toast.makeText(UserMessageActivity.this, "会员信息保存成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else if (msg.getData().containsKey(BUNDLE_ERROR)) {
					LogUtil.e(TAG, "submit系统异常！");
					Toast.makeText(UserMessageActivity.this, "提交信息失败，请重试！", Toast.LENGTH_SHORT).show();
				} else if (msg.getData().containsKey(BUNDLE_EMPTY)) {
					Toast.makeText(UserMessageActivity.this, "提交信息失败，请重试！", Toast.LENGTH_SHORT).show();
					LogUtil.e(TAG, "submit更新失败！");
				}
				break;
			case MSG_GETUSERINFO:// 获取个人信息
				if (progressDialog1 != null) {
					progressDialog1.dismiss();
					progressDialog1 = null;
				}
				// Parsing happens here rather than on the worker, so a bad reply is handled by the
				// catch below.
				String resultTmp = msg.getData().getString(BUNDLE_CONTENT);
				JSONTokener jsonTokener = new JSONTokener(resultTmp);
				LogUtil.e(TAG, "用户信息：" + resultTmp);
				JSONObject jsonObject;
				try {
					// A reply that is not a JSON object fails this cast and goes to the catch,
					// leaving the form empty.
					jsonObject = (JSONObject) jsonTokener.nextValue();
					String status = (String) jsonObject.get("status");
					LogUtil.e(TAG, "status" + status);
					// "-1" shows the server text and closes the screen, "0" shows it and stays,
					// "1" carries the profile object in content.
					if ("-1".equals(status)) {
						String result = (String) jsonObject.get("content");
						Toast.makeText(UserMessageActivity.this, result, Toast.LENGTH_SHORT).show();
						finish();
					} else if ("0".equals(status)) {
						String result = (String) jsonObject.get("content");
						Toast.makeText(UserMessageActivity.this, result, Toast.LENGTH_SHORT).show();
					} else if ("1".equals(status)) {
						LogUtil.e(TAG, "1");
						JSONObject jsonObject2 = jsonObject.getJSONObject("content");
						LogUtil.e(TAG, "jsonObject2" + jsonObject2);
						shenhezhuangtai = jsonObject2.getString("joinStatus");
						LogUtil.e(TAG, "shenhezhuangtai" + shenhezhuangtai);
						// usedCity must be assigned before initCityRange, which keeps only the
						// ranges of that city. park is assigned only further down, so the park
						// check at the end of initCityRange still sees the previous value.
						usedCity = jsonObject2.getString("usedCity");
						initCityRange(jsonObject2.getJSONArray("ranges"));
						joinStatusFlg = jsonObject2.getString("joinStatusFlg");
						huiyuankahao = jsonObject2.getString("cardNo");
						// getString gives the text "null" for a JSON null, and this line turns it
						// into "" for display; quota, email and workCompany get the same treatment
						// below.
						huiyuankahao = huiyuankahao.equals("null") ? "" : huiyuankahao;
						LogUtil.e(TAG, "huiyuankahao=" + huiyuankahao);
						phone = jsonObject2.getString("tel");
						jiazhao = jsonObject2.getString("driveLicensePhoto");
						bankPhoto = jsonObject2.getString("bankPhoto");
						shenfenzheng = jsonObject2.getString("idPhoto");
						shenfenzhengFanmian = jsonObject2.getString("idPhotoFanmian");
						payType = jsonObject2.getString("payType");
						quota = jsonObject2.getString("quota");
						quota = quota.equals("null") ? "" : quota;
						email = jsonObject2.getString("email");
						email = email.equals("null") ? "" : email;
						workCompany = jsonObject2.getString("workCompany");
						workCompany = workCompany.equals("null") ? "" : workCompany;
						zone = jsonObject2.getString("zone");
						park = jsonObject2.getString("rentPointId");
						ownerType = jsonObject2.getString("ownerType");
						LogUtil.e(TAG, "park" + park);
						contractName = jsonObject2.getString("contractName");
						contractTel = jsonObject2.getString("contractTel");
						contractRelationship = jsonObject2.getString("contractRelationship");
						address = jsonObject2.getString("address");
						// After a profile loads, the four photo buttons stop taking clicks, so
						// onClick no longer opens the camera for them.
						imgbtnJiazhao.setClickable(false);
						imgbtnBankPhoto.setClickable(false);
						imgbtnShenfenzheng.setClickable(false);
						imgbtnShenfenzhengFanmian.setClickable(false);

						// For ownerType "0" the credit rows show the quota. Otherwise they are
						// hidden and banlill is shown, with "1" also setting its text.
						if ("0".equals(ownerType)) {
							setVisible();
							money.setText(quota);
						} else {
							setInvisible();

							if ("1".equals(ownerType)) {
								banli.setText("无信用卡");
							}
						}
						// Maps payType codes "0", "1" and "2" to labels; any other value leaves
						// the field text unchanged.
						if ("0".equals(payType)) {
							tv_paytype.setText("后付费");

						} else if ("1".equals(payType)) {
							tv_paytype.setText("预存费用");
						} else if ("2".equals(payType)) {
							tv_paytype.setText("后付费或预存费用均可");
						}

						workcompany.setText(workCompany);

						LogUtil.e(TAG, "get成功！");
						// Must come last, because it reads zoneStrings and spnZone, which
						// initCityRange set up a few lines earlier.
						initViewContents();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Drops any queued message with the same code so a duplicate is not handled twice.
			removeMessages(msg.what);
		}

	};


	/**
	 * Rebuilds the zone spinner from the ranges array for usedCity and attaches the listener that
	 * reloads parks for each zone chosen, then resets the park spinner to its placeholder. Callers
	 * must set usedCity first.
	 */
	public void initCityRange(JSONArray rangeArray) {
		listRanges = new ArrayList<DrivingRange>();
		for (int i = 0; i < rangeArray.length(); i++) {
			// A malformed entry is logged and skipped, so the list can be shorter than the array.
			try {
				JSONObject rangesObject = rangeArray.getJSONObject(i);
				DrivingRange range = new DrivingRange();

				range.setOpencity(rangesObject.getString("opencity"));
				range.setRange_name(rangesObject.getString("range_name"));
				listRanges.add(range);
			} catch (Exception e) {
				LogUtil.e(TAG, "加载区域失败……" + e.toString());
			}

		}

		List<DrivingRange> tempRanges = new ArrayList<DrivingRange>();
		for (int i = 0; i < listRanges.size(); i++) {
			DrivingRange range = listRanges.get(i);
			// Keeps only ranges whose opencity equals usedCity exactly.
			if (usedCity.equals(range.getOpencity())) {
				tempRanges.add(range);
			}

		}
		// One extra slot for the catch-all label. Example: 3 ranges, 2 of them in usedCity, give
		// length 3: the label, then the two range names.
		zoneStrings = new String[tempRanges.size() + 1];
		zoneStrings[0] = "不限";
		for (int i = 0; i < tempRanges.size(); i++) {
			zoneStrings[i + 1] = tempRanges.get(i).getRange_name();

		}
		spnZone = (Spinner) findViewById(activity_user_message_id.spn_zone);
		adapterZone = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zoneStrings);
		adapterZone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnZone.setAdapter(adapterZone);
		spnZone.setSelection(0, true);
		spnZone.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The text itself is sent, so choosing index 0 sends the catch-all label as the
				// zone.
				final String zone = zoneStrings[position];
				// Each selection opens a new dialog and starts a new thread; MSG_GETPARK closes
				// the dialog.
				progressDialog = ProgressDialog.show(UserMessageActivity.this, UserMessageActivity.this.getResources().getString(R.string.notice), "正在获取停车点信息..");
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
						set.put("zone", zone);
						LogUtil.e(TAG, "zone =" + zone);

						try {
							String rs = wsClient.soapGetInfo("getParkinglotsEasy", set);
							// JSONTokener does not treat the full-width colon as a separator. The
							// replace also changes that character inside values.
							rs = rs.replace("：", ":");
							JSONTokener jsonTokener = new JSONTokener(rs);
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								jsonObject.getString("content");
								bundle.putString(BUNDLE_EMPTY, "暂无数据！");
							} else if ("1".equals(status)) {
								JSONArray jsonArray = jsonObject.getJSONArray("content");
								LogUtil.e(TAG, "parks =" + jsonArray.toString());
								int length = jsonArray.length();
								// Both arrays are replaced on the worker thread before the message
								// is sent, and the handler reads them only after it arrives.
								parks = new String[length];
								parkEntitys = new ParkEntity[length];
								for (int i = 0; i < parks.length; i++) {
									String name = ((JSONObject) jsonArray.get(i)).getString("park_name");
									// Long names are cut for the spinner. Example: a 20-character
									// name becomes its first 14 characters plus "...", 17 in all.
									// The cut name is also stored in parkEntitys, so submit
									// matches against the cut text.
									if (name.length() > 14) {
										name = name.substring(0, 14) + "...";
									}
									String id = ((JSONObject) jsonArray.get(i)).getString("id");
									parks[i] = name;
									parkEntitys[i] = new ParkEntity(id, name);
								}
								bundle.putString(BUNDLE_SUCCESS, "获取成功！");
							} else if ("-1".equals(status)) {
								bundle.putString(BUNDLE_ERROR, "访问服务器失败");
							}
						} catch (Exception e) {
							bundle.putString(BUNDLE_ERROR, "访问服务器失败");
						}
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_GETPARK;
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}).start();
				LogUtil.e(TAG, zone);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Starts from a single placeholder with id "0", so the preselect loop below can only match
		// a park id of "0"; the real list arrives through MSG_GETPARK.
		spnPark = (Spinner) findViewById(activity_user_message_id.spn_park);
		parks = new String[] { "请选择网点" };
		ParkEntity peTmp = new ParkEntity();
		peTmp.setId("0");
		peTmp.setName("请选择网点");
		parkEntitys = new ParkEntity[] { peTmp };
		adapterPark = new ArrayAdapter<String>(UserMessageActivity.this, android.R.layout.simple_spinner_item, parks);
		adapterPark.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPark.setAdapter(adapterPark);
		if (VerficationUtil.isNaturalNumber(park)) {
			for (int i = 0; i < parkEntitys.length; i++) {
				if (park.equals(parkEntitys[i].getId())) {
					spnPark.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Used when ownerType is not "0": hides the credit quota and bank-photo rows and shows banlill
	 * in their place.
	 */
	private void setInvisible() {
		
		xinyongkaedull.setVisibility(View.GONE);
		yinhangzhaopiantishill.setVisibility(View.GONE);
		yinhangzhaopianll.setVisibility(View.GONE);
		banlill.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of setInvisible, used when ownerType is "0".
	 */
	private void setVisible() {
		xinyongkaedull.setVisibility(View.VISIBLE);
		yinhangzhaopiantishill.setVisibility(View.VISIBLE);
		yinhangzhaopianll.setVisibility(View.VISIBLE);
		banlill.setVisibility(View.GONE);
	}

	/**
	 * Order matters: wsClient and userId must exist before getUserInfo starts its thread, and
	 * setupViews must bind the views before any handler message touches them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(UserMessageActivity.this);
		userId = getSharedPreferences("_cache", Context.MODE_PRIVATE).getString("userId", "");
		setContentView(R.layout.activity_uer_message);
		setupViews();
		// Shown before the fetch starts, so it already exists when the MSG_GETUSERINFO branch
		// closes it.
		progressDialog1 = ProgressDialog.show(UserMessageActivity.this, getResources().getString(R.string.notice), "正在从服务器拉取信息...");
		getUserInfo();
	}

	/**
	 * Binds the views, disables the fields the server owns (city, review status, card number,
	 * phone) and routes every button click to onClick.
	 */
	private void setupViews() {
		btnReturn = (Button) findViewById(activity_user_message_id.btn_return);
		btnReturn.setOnClickListener(this);

		et_usedcity = (EditText) findViewById(activity_user_message_id.et_usedcity);

		et_usedcity.setEnabled(false);
		etShenhezhuangtai = (EditText) findViewById(activity_user_message_id.et_shenhezhuangtai);
		etShenhezhuangtai.setEnabled(false);
		etHuiyuankahao = (EditText) findViewById(activity_user_message_id.et_huiyuankahao);
		etHuiyuankahao.setEnabled(false);
		etPhone = (EditText) findViewById(activity_user_message_id.et_phone);
		etPhone.setEnabled(false);
		etAddress = (EditText) findViewById(activity_user_message_id.et_address);
		imgbtnJiazhao = (ImageButton) findViewById(activity_user_message_id.btn_upload_jiazhao);
		imgbtnJiazhao.setOnClickListener(this);
		imgbtnBankPhoto = (ImageButton) findViewById(activity_user_message_id.btn_upload);
		imgbtnBankPhoto.setOnClickListener(this);
		imgbtnShenfenzheng = (ImageButton) findViewById(activity_user_message_id.btn_id);
		imgbtnShenfenzheng.setOnClickListener(this);
		imgbtnShenfenzhengFanmian = (ImageButton) findViewById(activity_user_message_id.btn_id_fanmian);
		imgbtnShenfenzhengFanmian.setOnClickListener(this);
		etEmail = (EditText) findViewById(activity_user_message_id.et_email);
		banlill = (LinearLayout) findViewById(activity_user_message_id.banlill);
		banli = (TextView) findViewById(activity_user_message_id.banli);
		zhifufangshill = (LinearLayout) findViewById(activity_user_message_id.zhifufangshill);
		xinyongkaedull = (LinearLayout) findViewById(activity_user_message_id.xinyongkaedull);
		yinhangzhaopiantishill = (LinearLayout) findViewById(activity_user_message_id.yinhangzhaopiantishill);
		yinhangzhaopianll = (LinearLayout) findViewById(activity_user_message_id.yinhangzhaopianll);
		tv_paytype = (EditText) findViewById(activity_user_message_id.tv_paytype);
		et_jinjilianxirenxingming = (EditText) findViewById(activity_user_message_id.et_jinjilianxirenxingming);
		et_jinjilianxirenshouji = (EditText) findViewById(activity_user_message_id.et_jinjilianxirenshouji);
		jinjilianxirenguanxiSp = (Spinner) findViewById(activity_user_message_id.et_jinjilianxirenguanxi);
		// ArrayAdapter uses the position as the item id, so getSelectedItemId on this spinner
		// returns the index into relation.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relation);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jinjilianxirenguanxiSp.setAdapter(adapter);
		jinjilianxirenguanxiSp.setOnItemSelectedListener(new SpinnerSelectedListener());
		jinjilianxirenguanxiSp.setVisibility(View.VISIBLE);// 显示下拉列表
		btnNext = (Button) findViewById(activity_user_message_id.btn_next);
		btnNext.setOnClickListener(this);
		workcompany = (EditText) findViewById(activity_user_message_id.et_gongzuodanwei);
		workjob = (EditText) findViewById(activity_user_message_id.et_zhiwu);
		worktel = (EditText) findViewById(activity_user_message_id.et_lianxidianhua);
		money = (EditText) findViewById(activity_user_message_id.zfmoney);
		calendar = Calendar.getInstance(Locale.CHINA);
		Date date = new Date(); // 取时间
		calendar.setTime(date);

	}

	/**
	 * Copies the loaded profile fields into the form. It is called only from the MSG_GETUSERINFO
	 * branch after initCityRange has filled zoneStrings.
	 */
	private void initViewContents() {

		userId = getSharedPreferences("_cache", Context.MODE_PRIVATE).getString("userId", "");
		etShenhezhuangtai.setText(shenhezhuangtai);
		et_usedcity.setText(usedCity);
		etHuiyuankahao.setText(huiyuankahao);
		etPhone.setText(phone);
		etAddress.setText(address);
		// Matches the zone by exact text. With no match the spinner keeps its current choice; a
		// new selection lets the zone listener load that zone's parks.
		for (int i = 0; i < zoneStrings.length; i++) {
			if (zone.equals(zoneStrings[i])) {
				spnZone.setSelection(i);
				break;
			}
		}

		// Each stored photo is Base64-decoded into a bitmap. decodeByteArray returns null for
		// bytes it cannot decode, and the button then shows no image.
		if (jiazhao != null && jiazhao.length() > 0) {
			byte[] bytess = Base64.decode(jiazhao);
			imgbtnJiazhao.setImageBitmap(BitmapFactory.decodeByteArray(bytess, 0, bytess.length));
		}
		if (bankPhoto != null && bankPhoto.length() > 0) {
			byte[] bytes = Base64.decode(bankPhoto);
			imgbtnBankPhoto.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		if (shenfenzheng != null && shenfenzheng.length() > 0) {
			byte[] bytes = Base64.decode(shenfenzheng);
			imgbtnShenfenzheng.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		if (shenfenzhengFanmian != null && shenfenzhengFanmian.length() > 0) {
			byte[] bytes = Base64.decode(shenfenzhengFanmian);
			imgbtnShenfenzhengFanmian.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		etEmail.setText(email);
		et_jinjilianxirenxingming.setText(contractName);
		et_jinjilianxirenshouji.setText(contractTel);
		// Maps the relationship text to a spinner position; unknown or absent text falls back to
		// 0.
		int selection = 0;
		if ("家人".equals(contractRelationship)) {
			selection = 0;
		} else if ("同学".equals(contractRelationship)) {
			selection = 1;
		} else if ("同事".equals(contractRelationship)) {
			selection = 2;
		} else if ("朋友".equals(contractRelationship)) {
			selection = 3;
		}
		jinjilianxirenguanxiSp.setSelection(selection);
	}

	/**
	 * The four photo buttons open the camera, btn_next asks for confirmation then validates and
	 * submits, and btn_return closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case activity_user_message_id.btn_upload_jiazhao:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机的Intent
			// The previous path is kept in the one shared oldTempFile so onActivityResult can
			// restore it on cancel; this works because only one capture is open at a time.
			oldTempFile = TEMP_FILE;
			TEMP_FILE = CommonUtils.buildFileName();
			// The camera writes the full image to this path; onActivityResult shows it and submit
			// reads it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_FILE)));
			startActivityForResult(intent, REQUEST_JIAZHAO);// 这里用startActivityForResult方法，在关闭相机的时候会返回一个你所拍摄的相片
			break;

		case activity_user_message_id.btn_upload:
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机的Intent
			oldTempFile = TEMP_FILE1;
			TEMP_FILE1 = CommonUtils.buildFileName();
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_FILE1)));
			startActivityForResult(intent1, REQUEST_BANKPHOTO);// 这里用startActivityForResult方法，在关闭相机的时候会返回一个你所拍摄的相片
			break;

		case activity_user_message_id.btn_id:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机的Intent
			oldTempFile = TEMP_FILE2;
			TEMP_FILE2 = CommonUtils.buildFileName();
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_FILE2)));
			startActivityForResult(intent2, REQUEST_SHENFENZHENG);// 这里用startActivityForResult方法，在关闭相机的时候会返回一个你所拍摄的相片
			break;

		case activity_user_message_id.btn_id_fanmian:
			Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机的Intent
			oldTempFile = TEMP_FILE3;
			TEMP_FILE3 = CommonUtils.buildFileName();
			intent3.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_FILE3)));
			startActivityForResult(intent3, REQUEST_SHENFENZHENGFANMIAN);// 这里用startActivityForResult方法，在关闭相机的时候会返回一个你所拍摄的相片
			break;
		case activity_user_message_id.btn_next:
			// Validation and sending run only when the positive button is pressed.
			new AlertDialog.Builder(UserMessageActivity.this).setTitle(R.string.dialog_tijiao_title).setMessage(R.string.dialog_tijiao_msg).setPositiveButton(R.string.dialog_tijiao_btndown, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					phone = etPhone.getText().toString().trim();
					address = etAddress.getText().toString().trim();
					String parkname = "";

					moneyTmp = money.getText().toString().trim();
					workCompany = workcompany.getText().toString().trim();
					if (spnPark.getSelectedItem() != null) {
						parkname = spnPark.getSelectedItem().toString().trim();
					}

					// Turns the chosen display name back into an id. If two parks share the same
					// (cut) name, the first one wins.
					if (parkEntitys != null) {
						for (int i = 0; i < parkEntitys.length; i++) {
							ParkEntity tempPark = parkEntitys[i];
							if (parkname.equals(tempPark.getName())) {
								changyongzuchedian = tempPark.getId();
								break;
							}
						}
					}
					email = etEmail.getText().toString().trim();
					jinjilianxirenxingming = et_jinjilianxirenxingming.getText().toString().trim();
					jinjilianxirenshouji = et_jinjilianxirenshouji.getText().toString().trim();
					String regex = "\\w+@\\w+(\\.\\w{2,3})*\\.\\w{2,3}";
					// The checks run in order and the first failure shows its toast; nothing is
					// sent until all pass.
					if ("".equals(phone)) {
						Toast.makeText(UserMessageActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
					} else if (!VerficationUtil.isMobileNONew(phone)) {
						Toast.makeText(UserMessageActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(address)) {
						Toast.makeText(UserMessageActivity.this, "通讯地址不能为空！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(jiazhao) && "".equals(TEMP_FILE)) {
						Toast.makeText(UserMessageActivity.this, "驾照照片不能为空！", Toast.LENGTH_SHORT).show();
					} else if ("0".equals(ownerType) && "".equals(bankPhoto) && "".equals(TEMP_FILE1)) {
						Toast.makeText(UserMessageActivity.this, "信用卡照片不能为空！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(shenfenzheng) && "".equals(TEMP_FILE2)) {
						Toast.makeText(UserMessageActivity.this, "身份证照片正面不能为空！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(shenfenzhengFanmian) && "".equals(TEMP_FILE3)) {
						Toast.makeText(UserMessageActivity.this, "身份证照片反面不能为空！", Toast.LENGTH_SHORT).show();
					} else if (!"".equals(email) && !email.matches(regex)) {
						Toast.makeText(UserMessageActivity.this, "电子邮件格式不对！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(workCompany)) {
						Toast.makeText(UserMessageActivity.this, "请输入工作单位！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(jinjilianxirenxingming)) {
						Toast.makeText(UserMessageActivity.this, "请输入紧急联系人姓名！", Toast.LENGTH_SHORT).show();
					} else if ("".equals(jinjilianxirenshouji)) {
						Toast.makeText(UserMessageActivity.this, "请输入紧急联系人手机！", Toast.LENGTH_SHORT).show();
					} else if ((int) jinjilianxirenguanxiSp.getSelectedItemId() != 0) {
						Toast.makeText(UserMessageActivity.this, "请选择关系为家人！", Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is opened here and closed by the MSG_SUBMIT branch.
						progressDialog = ProgressDialog.show(UserMessageActivity.this, UserMessageActivity.this.getResources().getString(R.string.notice), "正在提交更新，照片上传需要一分钟时间，请耐心等待...");
						submit();
					}
				}
			}).setNegativeButton(R.string.dialog_tijiao_btnnext,
			// 由于 Dialog消失将自动调用 dialog.cancel方法，所以这里不需要做特别的事
					null).show();
			break;

		case activity_user_message_id.btn_return:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread: turns the retaken photos into strings, builds the JSON payload,
	 * sends it with saveUserInfoPv2V2 and reports through MSG_SUBMIT.
	 */
	private void submit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bundle bundle = new Bundle();
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				// Only retaken photos are converted; for the others the new* fields stay "" and
				// are sent that way.
				if (!"".equals(TEMP_FILE)) {
					newJiazhao = CommonUtils.File2String(TEMP_FILE, "1");
				}
				if (!"".equals(TEMP_FILE1)) {
					newBankPhoto = CommonUtils.File2String(TEMP_FILE1, "2");
				}
				if (!"".equals(TEMP_FILE2)) {
					newShenfenzheng = CommonUtils.File2String(TEMP_FILE2, "2");
				}
				if (!"".equals(TEMP_FILE3)) {
					newShenfenzhengFanmian = CommonUtils.File2String(TEMP_FILE3, "2");
				}
				String relationShipStr = "家人";
				// Same index-to-text mapping as relation, with any other id falling back to the
				// first entry.
				switch ((int) jinjilianxirenguanxiSp.getSelectedItemId()) {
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
				try {
					// userId is read again from preferences at send time, and payType is always
					// sent as an empty string.
					String userInfoJson = new JSONStringer().object().key("userId").value(getSharedPreferences("_cache", Context.MODE_PRIVATE).getString("userId", "")).key("driveLicensePhoto").value(newJiazhao).key("bankPhoto").value(newBankPhoto).key("idPhoto")
							.value(newShenfenzheng).key("idPhotoFanmian").value(newShenfenzhengFanmian).key("payType").value("").key("zfMoney").value(moneyTmp).key("email").value(email).key("address").value(address).key("wangdian").value(changyongzuchedian).key("workCompany")
							.value(workCompany).key("jinjilianxirenxingming").value(jinjilianxirenxingming).key("jinjilianxirenshouji").value(jinjilianxirenshouji).key("relationShip").value(relationShipStr).endObject().toString();

					set.put("userInfoJson", userInfoJson);

					String rs = wsClient.soapGetInfo("saveUserInfoPv2V2", set);
					rs = rs.replace("：", ":");
					JSONTokener jsonTokener = new JSONTokener(rs);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String status = jsonObject.getString("status");
					// "1" means saved, "0" is reported as empty, and "-1" or any exception as an
					// error; all three become one MSG_SUBMIT message.
					if ("0".equals(status)) {
						jsonObject.getString("content");
						bundle.putString(BUNDLE_EMPTY, "暂无数据！");
					} else if ("1".equals(status)) {
						bundle.putString(BUNDLE_SUCCESS, "获取成功！");
					} else if ("-1".equals(status)) {
						bundle.putString(BUNDLE_ERROR, "访问服务器失败");
					}
				} catch (Exception e) {
					bundle.putString(BUNDLE_ERROR, "访问服务器失败");
				}
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SUBMIT;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// 获取个人信息
	private void getUserInfo() {
		// Fetches the profile with getUserInfoPv2 on a worker thread and hands the raw text to the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("userId", userId);

				try {
					String rs = wsClient.soapGetInfo("getUserInfoPv2", set);
					rs = rs.replace("：", ":");
					data.putString(BUNDLE_CONTENT, rs);

				} catch (Exception e) {
					// Any failure, including a null reply from soapGetInfo, is reported as a
					// timeout.
					LogUtil.e(TAG, e.getMessage());
					Message msg = mHandler.obtainMessage();
					data.putBoolean("isConnect", false);
					msg.what = MSG_CONNECT_INTERNET_TIMEOUT;
					msg.setData(data);
					mHandler.sendMessage(msg);
					// Returning here makes the timeout the only message sent for this run.
					return;
				}

				Message msg = mHandler.obtainMessage();
				msg.what = MSG_GETUSERINFO;
				msg.setData(data);
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_JIAZHAO) {// 相机四个按钮
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// The decoder rounds this down to a power of two, so it acts as 8. Example: a
				// 4000×3000 photo is shown at 500×375.
				options.inSampleSize = 10; // width，hight设为原来的十

				imgbtnJiazhao.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE, options));
			} else {
				// On cancel the path goes back to what it was before the camera opened, so a photo
				// taken earlier is still used.
				TEMP_FILE = oldTempFile;
			}
		} else if (requestCode == REQUEST_BANKPHOTO) {
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 10; // width，hight设为原来的十

				imgbtnBankPhoto.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE1, options));
			} else {
				TEMP_FILE1 = oldTempFile;
			}
		} else if (requestCode == REQUEST_SHENFENZHENG) {
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 10; // width，hight设为原来的十

				imgbtnShenfenzheng.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE2, options));
			} else {
				TEMP_FILE2 = oldTempFile;
			}
		} else if (requestCode == REQUEST_SHENFENZHENGFANMIAN) {
			if (resultCode == RESULT_OK) {
				LogUtil.e(TAG, "camara return");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 10; // width，hight设为原来的十
				imgbtnShenfenzhengFanmian.setImageBitmap(BitmapFactory.decodeFile(TEMP_FILE3, options));
			} else {
				TEMP_FILE3 = oldTempFile;
			}
		}
	}

	/**
	 * Each path is set when its camera button is pressed, and stays "" until then. A cancelled
	 * camera puts back oldTempFile, the path as it was before the camera was opened.
	 */
	private String TEMP_FILE = "";
	private String TEMP_FILE1 = "";
	private String TEMP_FILE2 = "";
	private String TEMP_FILE3 = "";
	private String oldTempFile = "";
	/**
	 * Upload strings built by submit from the TEMP_FILE paths; they stay "" for photos not
	 * retaken.
	 */
	private String newJiazhao = "";
	private String newBankPhoto = "";
	private String newShenfenzheng = "";
	private String newShenfenzhengFanmian = "";

	/**
	 * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it; if closing the stream
	 * throws, it returns "" even though the encoding is done.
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

	/**
	 * Both callbacks are empty; the relationship is read straight from the spinner when the form
	 * is confirmed and submitted.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Pairs a park's server id with the name shown in the spinner; instances fill parkEntitys in
	 * the same order as parks.
	 */
	class ParkEntity {
		private String id;
		private String name;

		public ParkEntity() {
			super();
		}

		public ParkEntity(String id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
