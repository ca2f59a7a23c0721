/*
 * Runs the first registration step: the screen loads the list of open cities, sends the phone
 * number to get an SMS code, checks the form, and submits the account. Each server call runs on
 * its own worker thread. The worker posts a Message to mHandler, and mHandler updates the UI on
 * the thread that built the activity. Workers report their outcome as a single Bundle key named by
 * one of the BUNDLE_* constants. A registration that succeeds passes the returned userId to
 * RegistTwoActivity. The city chosen in the spinner sets both the submitted city and the agreement
 * page that is opened.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.entity.Opencity;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * 首先填写手机号，点击获取验证码，发送短信验证码到手机上
 * 手机获取验证码后填写验证码，填写密码，确认密码并勾选协议
 * 输入正确后，即可点击下一步进入第二步的填写
 */
public class RegistFirstActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "RegistFirstActivity";

    /**
     * 连接网络超时
     */
    private final static int MSG_CONNECT_INTERNET_TIMEOUT = 0;

    /**
     * Message code for the registration result. GetCityRunnable also posts it when the city
     * request throws, so the handler shows a connection-failure toast for both.
     */
    private final static int MSG_CONNECT_INTERNET = 1;

    /**
     * 获取验证码
     */
    private final static int MSG_VERIFICATION = 2;

    /**
     * Message code for a city-list response that arrived without an exception; the raw response
     * travels under BUNDLE_CONTENT.
     */
    private final static int MSG_GETCITY = 21;

    /**
     * BUNDLE_FAIL, BUNDLE_SUCCESS and BUNDLE_ERROR are the keys for the verification-code request;
     * the BUNDLE_LOGIN_* and BUNDLE_LOCAL_ERROR keys are for registration.
     */
    private final static String BUNDLE_FAIL = "fail";

    private final static String BUNDLE_SUCCESS = "success";
    private final static String BUNDLE_ERROR = "error";//访问服务器失败

    private final static String BUNDLE_LOGIN_JUMP = "login_jump";//跳转
    private final static String BUNDLE_LOGIN_FAIL = "login_fail";//返回的json
    private final static String BUNDLE_LOCAL_ERROR = "local_error";//连接错误

    private final static String BUNDLE_CONTENT = "content";

    /**
     * 连接网络超时
     */
    private final static long TIMEOUT = 1000000L;
    /**
     * Shared with the worker threads. requestInternetData sets it to TIMEOUT, and PowerRunnable
     * overwrites it with the measured elapsed milliseconds. ConnectInternetTimeout only posts its
     * message while it is still at least TIMEOUT.
     */
    private long tempTime;

    private EditText etPhone;
    private EditText etVerificationNum;
    private Button btnGetVerificationNum;
    private EditText etPassword;
    private EditText etRepeatPassword;
    private Button btnNext;
    private Button btnReturn;
    private CheckBox chkAgreement;
    private TextView tvAgreement;

    /**
     * Holds the code content returned by a successful getTelStatus call. The Next button accepts
     * the form only when the typed code equals this value.
     */
    private String serverVerficationNum = "----";

    private ProgressDialog progressDialog;
    /**
     * Blocks a second registration request while one is in flight. It is cleared after a
     * registration is started and set back to true when the MSG_CONNECT_INTERNET reply is handled.
     */
    private boolean clickFlg = true;

    private Spinner citySp;
    /**
     * Filled only from a successful city response. Each entry pairs a city name with its py value,
     * and cityStrList holds the same names in the same order for the spinner adapter.
     */
    private List<Opencity> cityList = new ArrayList<Opencity>();
    private List<String> cityStrList = new ArrayList<String>();

    private WsClient wsClient;
    private String phoneNum = "";
    private String verificationNum = "";
    private String password = "";
    private String repeatPassword = "";
    /**
     * Set only by SpinnerSelectedListener. It becomes the "city" field of the registration JSON.
     */
    private String city;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Name of the city to preselect in the spinner, read from the "_cache" preferences.
     */
    protected String topcity;
    /**
     * Spinner index to preselect. It stays 0 when no loaded city matches topcity.
     */
    protected int currentId = 0;

    /**
     * The city request is started before setupViews. This is fine because its result is always
     * delivered through mHandler, which runs on this same thread only after onCreate returns, and
     * by then citySp is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        wsClient = WsClient.getInstance().initWsClient(this);
        topcity = this.getSharedPreferences("_cache", MODE_PRIVATE).getString("topCity", "");
        // An empty or blank stored value falls back to 烟台.
        if (topcity == null || topcity.trim().equals("")) {
            topcity = "烟台";
        }
        setContentView(R.layout.activity_regist_first);
        this.requestInternetData(GetCityRunnable.class);//1.服务器返回城市列表
        setupViews();//2.next
    }

    /**
     * Binds the form widgets and routes the buttons and the agreement text to onClick. Checking
     * the agreement box opens AgreementActivity for the file currently in androidFileName.
     * Unchecking it opens nothing.
     */
    private void setupViews() {
        etPhone = (EditText) findViewById(R.activity_regist_first_id.et_phone);//手机
        etVerificationNum = (EditText) findViewById(R.activity_regist_first_id.et_verification_num);//验证码
        btnGetVerificationNum = (Button) findViewById(R.activity_regist_first_id.btn_verification);//获取验证码
        btnGetVerificationNum.setOnClickListener(this);
        etPassword = (EditText) findViewById(R.activity_regist_first_id.et_password);//密码
        etRepeatPassword = (EditText) findViewById(R.activity_regist_first_id.et_repeat_password);//重复密码
        btnNext = (Button) findViewById(R.activity_regist_first_id.btn_next);//下一步
        btnNext.setOnClickListener(this);
        btnReturn = (Button) findViewById(R.activity_regist_first_id.btn_return);//返回
        btnReturn.setOnClickListener(this);
        chkAgreement = (CheckBox) findViewById(R.activity_regist_first_id.chk_read);
        chkAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startActivity(new Intent()
                                    .setClassName(
                                            "com.fenreren.ars.sharedcar",
                                            "com.fenreren.ars.sharedcar.AgreementActivity")
                                    .putExtra("show_html", 3)
                                    .putExtra("file_path", androidFileName)
                    );
                }
            }
        });
        tvAgreement = (TextView) findViewById(R.activity_regist_first_id.tv_agreement);
        tvAgreement.setOnClickListener(this);
        this.citySp = (Spinner) findViewById(R.activity_regist_first_id.citySp);
    }

    /**
     * Shows a non-cancelable progress dialog, starts the timeout watcher, and then runs the given
     * PowerRunnable subclass on a new thread. The class's first public constructor is called with
     * this activity as its only argument, which matches the hidden outer-instance parameter of a
     * no-argument inner class such as GetCityRunnable. Any reflection failure is rethrown
     * unchecked.
     */
    private void requestInternetData(Class clazz) {
        progressDialog = ProgressDialog.show(RegistFirstActivity.this, getString(R.string.notice),
                "正在连接服务器...", true, false);
        // Resetting to TIMEOUT marks "no result yet" for ConnectInternetTimeout. TIMEOUT is
        // 1,000,000 ms, about 16.7 minutes.
        tempTime = TIMEOUT;
        new Thread(new ConnectInternetTimeout()).start();

        try {
            new Thread((Runnable) clazz.getConstructors()[0].newInstance(this)).start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends tel, password and city as one JSON string under the "userInfoJson" parameter of
     * registerAccountNew, then posts MSG_CONNECT_INTERNET. Status "0" carries an error text,
     * status "1" carries content.userId, and status "-1" or any exception becomes
     * BUNDLE_LOCAL_ERROR.
     */
    private void registAcc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
                String userInfoJson = "";
                try {
                    userInfoJson = new JSONStringer().object().key("tel").value(phoneNum)
                            .key("password").value(password)
                            .key("city").value(city)
                            .endObject().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                set.put("userInfoJson", userInfoJson);
                try {
                    // Full-width colons in the reply are turned into ASCII colons so that
                    // JSONTokener can parse it.
                    String rs = wsClient.soapGetInfo("registerAccountNew", set).replace("：", ":");
                    JSONTokener jsonTokener = new JSONTokener(rs);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    //1.2.返回的信息
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        //1.3.有输入错误
                        String failRs = jsonObject.getString("content");
                        bundle.putString(BUNDLE_LOGIN_FAIL, failRs);
                    } else if ("1".equals(status)) {
                        String successRs = jsonObject.getJSONObject("content").getString("userId");
                        bundle.putString(BUNDLE_LOGIN_JUMP, successRs);
                    } else if ("-1".equals(status)) {
                        bundle.putString(BUNDLE_LOCAL_ERROR, "访问服务器失败");
                    }
                } catch (Exception e) {
                    bundle.putString(BUNDLE_LOCAL_ERROR, "访问服务器失败");
                }

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CONNECT_INTERNET;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Dispatches the four clickable views. Only btn_next and btn_verification read the form
     * fields, and both copy the trimmed phone into phoneNum for the worker threads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.activity_regist_first_id.btn_next:
                verificationNum = etVerificationNum.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                repeatPassword = etRepeatPassword.getText().toString().trim();
                phoneNum = etPhone.getText().toString().trim();
                // Accepts exactly 11 digits beginning 13, 15 or 18. For example, 13812345678
                // passes, while 17012345678 and 1381234567 (10 digits) fail.
                if ("".equals(phoneNum) || !Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$").matcher(phoneNum).matches()) {
                    Toast.makeText(RegistFirstActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(verificationNum) || !serverVerficationNum.equals(verificationNum)) {
                    // Checks run in order and only the first failure is toasted. A code is
                    // rejected when empty or when it differs from serverVerficationNum, so it can
                    // match only after a getTelStatus reply with status "1".
                    LogUtil.e(TAG, "serverVerficationNum mismatch");
                    Toast.makeText(RegistFirstActivity.this, "验证码不正确！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(password)) {
                    Toast.makeText(RegistFirstActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (!Pattern.compile("^[A-Za-z0-9]{6,20}$").matcher(password).matches()) {
                    // Requires 6 to 20 ASCII letters or digits after trimming. For example,
                    // "abc12" (5 characters) and "abc 123" (inner space) are rejected.
                    Toast.makeText(RegistFirstActivity.this, "密码必须在6-20个字符之间", Toast.LENGTH_SHORT).show();
                } else if ("".equals(repeatPassword)) {
                    Toast.makeText(RegistFirstActivity.this, "请再次输入密码！", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(repeatPassword)) {
                    Toast.makeText(RegistFirstActivity.this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
                } else if (!chkAgreement.isChecked()) {
                    Toast.makeText(RegistFirstActivity.this, "请阅读并同意共享租车会员协议！", Toast.LENGTH_SHORT).show();
                } else {
                    // While a request is in flight, clickFlg is false, so further valid clicks
                    // only set it false again and show no new dialog.
                    if (clickFlg) {
                        progressDialog = ProgressDialog.show(RegistFirstActivity.this,
                                getResources().getString(R.string.notice),
                                "正在进行验证...");
                        registAcc();
                    }
                    clickFlg = false;
                }
                break;
            case R.activity_regist_first_id.btn_return:
                startActivity(new Intent()
                        .setClassName(
                                "com.fenreren.ars.sharedcar",
                                "com.fenreren.ars.sharedcar.IndexFromWebActivity")
                );
                finish();
                break;
            case R.activity_regist_first_id.btn_verification:
                phoneNum = etPhone.getText().toString().trim();
                // Unlike btn_next, this branch skips the empty check, because the pattern already
                // rejects an empty string.
                if (!Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$").matcher(phoneNum).matches()) {
                    Toast.makeText(RegistFirstActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = ProgressDialog.show(RegistFirstActivity.this,
                            getResources().getString(R.string.notice),
                            "正在获取验证码，请稍候。。。");
                    //保存手机号
                    SharedPreferences sp = RegistFirstActivity.this.getSharedPreferences("_cache", MODE_PRIVATE);
                    // The phone number is stored under "phone" in "_cache" before the code is
                    // requested. commit writes synchronously on the UI thread.
                    sp.edit().putString("phone", phoneNum).commit();
                    getVerificationNum();
                }
                break;
            case R.activity_regist_first_id.tv_agreement:
                startActivity(new Intent()
                                .setClassName(
                                        "com.fenreren.ars.sharedcar",
                                        "com.fenreren.ars.sharedcar.AgreementActivity")
                                .putExtra("show_html", 3)
                                .putExtra("file_path", androidFileName)
                );
                break;
            default:
                break;
        }

    }

    /**
     * Asks getTelStatus for the phone in phoneNum and posts MSG_VERIFICATION. Status "1" puts the
     * content, which the handler keeps as the expected code, under BUNDLE_SUCCESS. Status "0" puts
     * the server text under BUNDLE_FAIL, and status "-1" or an exception puts BUNDLE_ERROR.
     */
    private void getVerificationNum() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
                set.put("tel", phoneNum);
                try {
                    String rs = wsClient.soapGetInfo("getTelStatus", set).replace("：", ":");
                    JSONTokener jsonTokener = new JSONTokener(rs);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    //1.2.返回的信息
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        //1.3.有输入错误
                        String failRs = jsonObject.getString("content");
                        bundle.putString(BUNDLE_FAIL, failRs);
                    } else if ("1".equals(status)) {
                        String successRs = jsonObject.getString("content");
                        bundle.putString(BUNDLE_SUCCESS, successRs);
                    } else if ("-1".equals(status)) {
                        bundle.putString(BUNDLE_ERROR, "访问服务器失败");
                    }
                } catch (Exception e) {
                    bundle.putString(BUNDLE_ERROR, "访问服务器失败");
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_VERIFICATION;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built on the thread that constructs the activity, so every worker's Message is handled there
     * and can touch views. Each branch that ends a request dismisses and clears the progress
     * dialog first.
     */
    private Handler mHandler = new Handler() {
        // Fallback spinner contents, used when the city response has status "-1" or "0". After a
        // successful response it is replaced by the server's city names.
        private String[] cityNames = {"烟台"};

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_INTERNET:
                    //1.3.有输入错误
                    //1.4.返回json
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // The outcome is read from the first key in the bundle, and each worker stores
                    // its one result under one of the BUNDLE_* keys.
                    String key = msg.getData().keySet().iterator().next();
                    if (BUNDLE_LOGIN_FAIL.equals(key)) {
                        Toast.makeText(RegistFirstActivity.this, msg.getData().getString(BUNDLE_LOGIN_FAIL), Toast.LENGTH_SHORT).show();
                    } else if (BUNDLE_LOGIN_JUMP.equals(key)) {
                        String joinStatusValue = msg.getData().getString(BUNDLE_LOGIN_JUMP);
                        if ("".equals(joinStatusValue)) {
                            Toast.makeText(RegistFirstActivity.this, "注册失败，请重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            Bundle bundleTmp = new Bundle();
                            bundleTmp.putString("userId", msg.getData().getString(BUNDLE_LOGIN_JUMP));
                            startActivity(new Intent()
                                            .setClassName(
                                                    "com.fenreren.ars.sharedcar",
                                                    "com.fenreren.ars.sharedcar.RegistTwoActivity")
                                            .putExtras(bundleTmp)
                            );
                            finish();
                        }
                    } else if (BUNDLE_LOCAL_ERROR.equals(key)) {
                        Toast.makeText(RegistFirstActivity.this, "服务器连接失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Re-enables the Next button after any registration reply, including a
                    // city-request failure routed to this message code.
                    clickFlg = true;
                    break;
                case MSG_VERIFICATION:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    key = msg.getData().keySet().iterator().next();
                    if (BUNDLE_FAIL.equals(key)) {
                        Toast.makeText(RegistFirstActivity.this, msg.getData().getString(BUNDLE_FAIL), Toast.LENGTH_SHORT).show();
                    } else if (BUNDLE_SUCCESS.equals(key)) {
                        // Keeps the code from the reply for the comparison in the btn_next branch.
                        serverVerficationNum = msg.getData().getString(BUNDLE_SUCCESS);
                        Toast.makeText(RegistFirstActivity.this, "短信发送成功到" + etPhone.getText().toString() + "请注意查收", Toast.LENGTH_SHORT).show();
                    } else {
                        if (BUNDLE_ERROR.equals(key)) {
                            Toast.makeText(RegistFirstActivity.this, msg.getData().getString(BUNDLE_ERROR), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // The timeout message is received but triggers no UI change.
                case MSG_CONNECT_INTERNET_TIMEOUT:
                    //1.5.timeout
                    break;

                // Parses the getCitys reply. The status must be a JSON string, otherwise the cast
                // throws and is caught below, leaving the spinner hidden in its layout state.
                case MSG_GETCITY:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String rs = msg.getData().getString(BUNDLE_CONTENT);
                    JSONTokener cityTokener = new JSONTokener(rs);
                    try {
                        JSONObject cityResult = (JSONObject) cityTokener.nextValue();
                        String status = (String) cityResult.get("status");
                        // On a failed status, the raw reply text is toasted and the spinner shows
                        // only the fallback name. cityList stays empty, so selecting it sets city
                        // but leaves androidFileName unchanged.
                        if ("-1".equals(status) || "0".equals(status)) {
                            Toast.makeText(RegistFirstActivity.this,
                                    rs, Toast.LENGTH_SHORT
                            ).show();
                            cityAdapter = new ArrayAdapter<String>(RegistFirstActivity.this,
                                    android.R.layout.simple_spinner_item, cityNames
                            );
                            citySp.setAdapter(cityAdapter);
                            citySp.setOnItemSelectedListener(new SpinnerSelectedListener());
                            citySp.setVisibility(View.VISIBLE);
                        } else if ("1".equals(status)) {
                            JSONArray cityContent = (JSONArray) cityResult.get("content");
                            // The names in cityList and in cityStrList share indexes, so a spinner
                            // position also indexes cityList.
                            for (int i = 0; i < cityContent.length(); i++) {
                                JSONObject jsonObject = cityContent.getJSONObject(i);
                                Opencity opencity = new Opencity();
                                opencity.setCity(jsonObject.getString("city"));
                                opencity.setPy(jsonObject.getString("py"));
                                cityList.add(opencity);
                                cityStrList.add(jsonObject.getString("city"));
                            }
                            cityNames = cityStrList.toArray(new String[cityStrList.size()]);
                            cityAdapter = new ArrayAdapter<String>(RegistFirstActivity.this,
                                    android.R.layout.simple_spinner_item, cityNames
                            );
                            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            citySp.setAdapter(cityAdapter);
                            LogUtil.e(TAG, "cityList:" + cityList.size());
                            // Finds the index of topcity among the loaded cities. For example,
                            // with cities [A, 烟台, B] and topcity 烟台, currentId becomes 1. With no
                            // match it stays 0.
                            for (int i = 0; i < cityList.size(); i++) {
                                Opencity tmpOpencity = cityList.get(i);
                                if (topcity.equals(tmpOpencity.getCity())) {
                                    currentId = i;
                                    break;
                                }
                            }
                            // The listener is attached after setSelection. The spinner still
                            // reports the initial selection to it, which is how city and
                            // androidFileName get their first values.
                            citySp.setSelection(currentId);
                            citySp.setOnItemSelectedListener(new SpinnerSelectedListener());
                            citySp.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        }

    };
    /**
     * Page that AgreementActivity opens. It keeps this initial value until a spinner selection
     * finds the city in cityList.
     */
    public String androidFileName = "xieyimobileyantainohead.jsp";

    /**
     * Maps a spinner choice to the submitted city and to the agreement file name, built from that
     * city's py value. For example, py "abc" gives "xieyimobileabcnohead.jsp".
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            city = cityAdapter.getItem(position).toString();
            LogUtil.e(TAG, "cityList:" + cityList.size());
            for (int i = 0; i < cityList.size(); i++) {
                Opencity tmpOpencity = cityList.get(i);
                if (city.equals(tmpOpencity.getCity())) {
                    androidFileName = "xieyimobile" + tmpOpencity.getPy() + "nohead.jsp";
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 连接网络超时
     */
    public class ConnectInternetTimeout implements Runnable {

        /**
         * Sleeps for the full TIMEOUT and then checks whether any PowerRunnable has recorded a
         * time below it. An interrupt ends the watcher silently.
         */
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
     * Base class for the timed background request. Subclasses do the network work in
     * handingBusiness and store the Bundle and message code with the setters, and run then posts
     * them to mHandler. The run method also records the elapsed time in tempTime for the timeout
     * watcher.
     */
    public abstract class PowerRunnable implements Runnable {

        private Bundle bundle;

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        /**
         * Stays -1 unless the constructor or handingBusiness sets it, and -1 matches no case in
         * mHandler.
         */
        private int msgWhat = -1;

        /**
         * Reachable from GetCityRunnable because nested classes share private access within the
         * outer class.
         */
        private PowerRunnable() {

        }

        public PowerRunnable(int msgWhat) {
            this.msgWhat = msgWhat;
        }

        public int getMsgWhat() {
            return msgWhat;
        }

        public void setMsgWhat(int msgWhat) {
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();// 现在的时间
            handingBusiness();
            long endTime = System.currentTimeMillis();// 返回结果的时间
            // The write is locked on the activity, but ConnectInternetTimeout reads tempTime
            // without that lock.
            synchronized (RegistFirstActivity.this) {
                tempTime = endTime - startTime;
            }
            LogUtil.e(TAG, "tempTime:" + tempTime);
            // 超时直接返回
            if (tempTime > TIMEOUT) {
                // A result that took longer than TIMEOUT is dropped and never posted, so its
                // progress dialog is not dismissed here.
                LogUtil.e(TAG, "return.....");
                return;
            }


            Message msg = mHandler.obtainMessage();
            msg.what = msgWhat;// 通知主线程，修改ui
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        public abstract void handingBusiness();

    }

    /**
     * Loads the open cities with an empty parameter map. A reply without an exception is posted as
     * MSG_GETCITY, with the whole response under BUNDLE_CONTENT, for the handler to parse.
     */
    public class GetCityRunnable extends PowerRunnable {

        Bundle data = new Bundle();

        String rs = "";

        public GetCityRunnable() {

            super();
        }

        @Override
        public void handingBusiness() {
            LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
            try {
                rs = wsClient.soapGetInfo("getCitys", set);
                data.putString(BUNDLE_CONTENT, rs);
            } catch (Exception e) {
                // A failed call is routed to MSG_CONNECT_INTERNET with BUNDLE_LOCAL_ERROR, so the
                // handler shows "服务器连接失败！" and dismisses the dialog.
                data.putString(BUNDLE_LOCAL_ERROR, "访问服务器失败");
                setBundle(data);
                setMsgWhat(MSG_CONNECT_INTERNET);
                return;
            }
            setBundle(data);
            setMsgWhat(MSG_GETCITY);
        }

    }

}
