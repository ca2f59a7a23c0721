/*
 * Shows a member's review status from string flags passed in the launching Intent, and offers one
 * button leading to the screen that fixes the first unmet requirement. onCreate reads the extras,
 * and findViews derives the status text, the review-result line and the visible button from them;
 * onClick forwards the flags to the chosen screen and finishes. A separate timing scheme shares
 * tempTime: PowerRunnable measures its handingBusiness work and posts its message to mHandler only
 * within TIMEOUT, while ConnectInternetTimeout waits TIMEOUT and posts a timeout message when the
 * last measured run reached it. mHandler closes progressDialog and shows a toast on failures.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.util.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class NewtishiActivity extends Activity implements View.OnClickListener{
    
    // 展示提示语
    private TextView newtishiTv;
    // 激活按钮
    private Button jihuoBtn;
    // 展示审核结果
    private TextView shenheresultTv;
    // 驾驶证按钮
    private Button jiashizhengBtn;
    // 身份证按钮
    private Button shenfenzhengBtn;
    
    /**
     * Flag values are compared only against "0", "1" and "2"; a missing extra leaves a field null,
     * which matches none of them.
     */
    String userId;
    String userName;
    String jujueshenheFlg;
    String jiashizhengFlg;
    String shenfenFlg;
    String jihuoFlg;
    String shenheResult;
    EditText jihuoEt;

    Button btn_return;
    
    
    private static final String TAG = "NewtishiActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      //日志调试
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        
        setContentView(R.layout.newtishi);
        
        // All seven values come from the launching Intent's extras, so this screen expects to be
        // started with a bundle.
        userId = getIntent().getExtras().getString("userId");
        userName = getIntent().getExtras().getString("userName");
        jujueshenheFlg = getIntent().getExtras().getString("jujueshenheFlg");
        jiashizhengFlg = getIntent().getExtras().getString("jiashizhengFlg");
        shenfenFlg = getIntent().getExtras().getString("shenfenFlg");
        jihuoFlg = getIntent().getExtras().getString("jihuoFlg");
        shenheResult = getIntent().getExtras().getString("shenheResult");
        
        findViews();
    }

    
    private void findViews() {
      //后退
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);
        
        // 提示语
        newtishiTv = (TextView) findViewById(R.id.newtishiTv);
        // 审核结果
        shenheresultTv = (TextView) findViewById(R.id.shenheresultTv);
        // 驾驶证按钮
        jiashizhengBtn = (Button) findViewById(R.id.jiashizhengBtn);
        jiashizhengBtn.setOnClickListener(this);
        // 身份证按钮
        shenfenzhengBtn = (Button) findViewById(R.id.shenfenzhengBtn);
        shenfenzhengBtn.setOnClickListener(this);
        // 激活按钮
        jihuoBtn = (Button) findViewById(R.id.jihuoBtn);
        jihuoBtn.setOnClickListener(this);
        
        // 提示语变量
        String tishiTmp = "";
        // 判断拒绝审核状态
        if ("0".equals(jujueshenheFlg)) {
            // 提示语
            tishiTmp = "您目前处于 拒绝审核 状态";
        } else {
            // The checks run in a fixed priority: rejected review, then driver's licence, then ID,
            // then card activation; the first "0" decides the text, and if nothing matches, the
            // text stays empty.
            if ("0".equals(jiashizhengFlg)) {
                // 提示语
                tishiTmp = "您目前处于 资料修订 状态";
            } else {
                if ("0".equals(shenfenFlg)) {
                    // 提示语
                    tishiTmp = "您目前处于 资料修订 状态";
                } else {
                    if ("0".equals(jihuoFlg)) {
                        // 提示语
                        tishiTmp = "您目前处于 会员卡未激活 状态";
                    } else {
                        // Reached only when no flag is "0"; for example, jujueshenheFlg "1",
                        // jiashizhengFlg "1", shenfenFlg "2" and jihuoFlg "1" land here and show
                        // the application-pending text.
                        if ("2".equals(shenfenFlg)) {
                            // 提示语
                            tishiTmp = "您目前处于 申请激活 状态";
                        } else {
                            if ("1".equals(jihuoFlg)) {
                                // 提示语
                                tishiTmp = "您目前处于 申请激活 状态";
                            }
                        }
                    }
                }
            }
        }
        
        LogUtil.e(TAG,"tishiTmp:"+tishiTmp);
        
        newtishiTv.setText(tishiTmp);
        
        // Hidden by default; shown below only in the rejected or resubmission states, and only
        // when shenheResult is non-empty.
        shenheresultTv.setVisibility(View.GONE);
        
        
        if (  "0".equals(jiashizhengFlg) || "0".equals(shenfenFlg) ||"0".equals(jujueshenheFlg) ){
            
            if(shenheResult != null && !"".equals(shenheResult)){
                shenheresultTv.setVisibility(View.VISIBLE);}
            
             // The text is set even when empty or null, but in that case the view stays hidden.
             shenheresultTv.setText(shenheResult);
        }
        
        
        // In the rejected state this block is skipped, so the three buttons keep their layout
        // visibility; otherwise all are hidden and at most one is shown, in the same priority as
        // the status text.
        if (!"0".equals(jujueshenheFlg)) {
            jiashizhengBtn.setVisibility(View.GONE);
            shenfenzhengBtn.setVisibility(View.GONE);
            jihuoBtn.setVisibility(View.GONE);
            if ("0".equals(jiashizhengFlg)) {
                jiashizhengBtn.setVisibility(View.VISIBLE);
                jiashizhengBtn.setText("重新提交驾驶证信息");
            } else {
                // Example: jiashizhengFlg "1" and shenfenFlg "0" leave only the ID button visible,
                // labelled for resubmission.
                if ("0".equals(shenfenFlg)) {
                    shenfenzhengBtn.setVisibility(View.VISIBLE);
                    shenfenzhengBtn.setText("重新提交身份信息");
                } else {
                    if ("0".equals(jihuoFlg)) {
                        jihuoBtn.setVisibility(View.VISIBLE);
                        jihuoBtn.setText("激活会员卡");
                    }
                }
            }
        }
        
    }
    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        // Built for every click; the three forwarding cases attach it, while the return case
        // starts IndexFromWebActivity without extras. shenheResult is not forwarded.
        Bundle bundleTmp = new Bundle();
        bundleTmp.putString("userId", userId);
        bundleTmp.putString("userName", userName); 
        bundleTmp.putString("jujueshenheFlg", jujueshenheFlg);
        bundleTmp.putString("jiashizhengFlg", jiashizhengFlg);
        bundleTmp.putString("shenfenFlg", shenfenFlg);
        bundleTmp.putString("jihuoFlg", jihuoFlg);
        
        switch (v.getId()) {
        case R.id.btn_return:
            startActivity(new Intent()
            .setClassName("com.fenreren.ars.sharedcar",
                    "com.fenreren.ars.sharedcar.IndexFromWebActivity"));
           // Calling finish() after each start removes this screen, so Back from the next screen
           // does not return here.
           finish();
        break;
        case R.id.jiashizhengBtn:
        //重新上传驾驶证
            
            startActivity(new Intent()
            .setClassName("com.fenreren.ars.sharedcar",
                    "com.fenreren.ars.sharedcar.EditJiashizhengActivity").putExtras(bundleTmp));
            finish();
        break;
        case R.id.shenfenzhengBtn:
            //重新上传身份证
          
            startActivity(new Intent()
            .setClassName("com.fenreren.ars.sharedcar",
                    "com.fenreren.ars.sharedcar.EditShenfenActivity").putExtras(bundleTmp));
            finish();
        break;
        case R.id.jihuoBtn:
            startActivity(new Intent()
            .setClassName("com.fenreren.ars.sharedcar",
                    "com.fenreren.ars.sharedcar.JihuoActivity").putExtras(bundleTmp));
            finish();
        break;
        default:
        break;
    }
        
    }
    //等待提示框
    private ProgressDialog progressDialog;
    
    // 超时时间
    private static final long TIMEOUT = 10 * 1000;

    /**
     * Message codes handled by mHandler; PowerRunnable posts whatever msgWhat it was given.
     */
    private static final int MSG_CONNECT_INTERNET_TIMEOUT = 0;
    private static final int MSG_CONNECT_INTERNET = 1;
    
    // 本次线程运行时间
    private long tempTime;
    
    // 链接后台超时线程
    public class ConnectInternetTimeout implements Runnable {
        
        @Override
        public void run() {
            // Interrupting this thread during the sleep returns without posting, which cancels the
            // timeout.
            try {
                // 休眠时间
                Thread.sleep(TIMEOUT);
            } catch (InterruptedException e) {
                // 直接返回
                return;
            }
            
            // tempTime holds the last duration written by PowerRunnable; the timeout posts only if
            // that run took at least 10000 ms, and a tempTime still at zero posts nothing.
            if (tempTime >= TIMEOUT) {

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_CONNECT_INTERNET_TIMEOUT;

                Bundle data = new Bundle();
                // The bundle carries the timeout in milliseconds, but the timeout branch of
                // mHandler does not read it.
                data.putLong("connectInternetTimeout", TIMEOUT);

                msg.setData(data);

                mHandler.sendMessage(msg);
            }
        }
        
    }

    /**
     * 消息handler
     */
    private Handler mHandler = new Handler() {
        
        public void handleMessage(Message msg) {

            
            
            LogUtil.e(TAG, "what==" + msg.what);

            switch (msg.what) {
            case MSG_CONNECT_INTERNET_TIMEOUT:
                // The dialog is dismissed and cleared so a later message finds it null and skips
                // it; the toast below shows whether or not a dialog was open.
                if (progressDialog != null) {
                    progressDialog.setMessage("网络连接超时！");
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                
                Toast.makeText(NewtishiActivity.this, "连接超时请重试！", Toast.LENGTH_SHORT).show();
                
                LogUtil.e(TAG, "timeout------");
                break;
            case MSG_CONNECT_INTERNET:
                LogUtil.e(TAG, "connnet check------");
                
                // A missing "isConnect" key reads as false, which takes the failure branch.
                boolean isConnect = msg.getData().getBoolean("isConnect");
                
                LogUtil.e(TAG, "state==" + isConnect);
                if (isConnect) {
                 // "连接成功！"
                    if (progressDialog != null) {
                        progressDialog.setMessage("连接成功！");
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } else {
                    // "连接失败！"
                    if (progressDialog != null) {
                        progressDialog.setMessage("连接失败！");
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    
                    Toast.makeText(NewtishiActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
                    
                }
                
                break;
            default:
                break;
            }
            // Also drops any other queued messages with the same code, so one delivered result
            // clears duplicates waiting behind it.
            removeMessages(msg.what);
        };
        
    };
    
    /**
     * Subclasses supply the work in handingBusiness; run times that work and reports through
     * mHandler.
     */
    public abstract class PowerRunnable implements Runnable {
        private Bundle bundle;

        /**
         * Stays -1 until set through the constructor or setMsgWhat.
         */
        private int msgWhat = -1;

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

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {

            // 记录起始时间
            long startTime = System.currentTimeMillis();
            // 业务处理
            handingBusiness();

            // 记录结束时间
            long endTime = System.currentTimeMillis();

            // The duration is written while holding the activity's monitor, then read back below
            // to decide whether to post.
            synchronized (NewtishiActivity.this) {
                NewtishiActivity.this.tempTime = endTime - startTime;
            }

            LogUtil.e(TAG, "tempTime:" + NewtishiActivity.this.tempTime);

            // A run longer than TIMEOUT posts nothing and leaves reporting to
            // ConnectInternetTimeout: 12000 ms returns here, 3000 ms posts msgWhat with the
            // bundle, and exactly 10000 ms still posts.
            if (NewtishiActivity.this.tempTime > TIMEOUT) {
                LogUtil.e(TAG, "return.....");
                // 直接返回
                return;
            } else {// 成功

                Message msg = mHandler.obtainMessage();

                msg.what = msgWhat;
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }

        }

        /**
         * Runs on the thread executing run(), between the two timestamps, so its duration is what
         * gets measured.
         */
        public abstract void handingBusiness();
    }
    
    
    
}
