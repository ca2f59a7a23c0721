/*
 * Shows one of several remote HTML pages in a WebView, picked by the "show_html" intent extra, and
 * lets page scripts jump to other pages through a JavaScript bridge. Bridge calls become handler
 * messages, so the title change and the next load happen on the main thread. The title text serves
 * as the current-page state: the back button reads it together with agreeFlg to step back to an
 * earlier page or close the activity.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.util.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class AgreementActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "AgreementActivity";
	private static final int MSG_HYXY = 21;
	private static final int MSG_HYZC = 22;
	private static final int MSG_HYZD = 23;
	private static final int MSG_JFBZ = 24;
	private static final int MSG_HYJF = 25;
	
	private Button ret_agreement_btn;
	private TextView agreement_title;
	
	private WebView wvAgreement;
	private ProgressDialog proDlg;
	AgreementActivity ctx;
	
	/**
	 * False only when the agreement was reached from inside a page through the bridge, so back
	 * leads to the beginner page rather than closing.
	 */
	private boolean agreeFlg = true;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e(TAG, "what==" + msg.what);
			switch(msg.what) {
			case MSG_HYXY:
				// The agreement file name is built from the stored city pinyin, defaulting to
				// "yantai".
				SharedPreferences sharedPreferences = getSharedPreferences("_cache", Context.MODE_PRIVATE);
				String topCityPy = sharedPreferences.getString("topCityPy", "yantai");
				LogUtil.e(TAG, "topCityPy:" + topCityPy);
				agreement_title.setText("会员协议");
				wvAgreement.loadUrl("http://www.rental-site.example/jsp/upload/xieyimobile" + topCityPy + "nohead.html");
				agreeFlg = false;
				break;
			case MSG_HYZC:
				// Opens registration by explicit package and class name; this activity stays on
				// the back stack.
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar", "com.fenreren.ars.sharedcar.RegistFirstActivity"));
				break;
			case MSG_HYZD:
				agreement_title.setText("使用规则");
				wvAgreement.loadUrl("http://www.rental-site.example/android/use.html");
				break;
			case MSG_JFBZ:
				agreement_title.setText("计费标准");
				wvAgreement.loadUrl("http://www.rental-site.example/android/money.html");
				break;
			case MSG_HYJF:
				agreement_title.setText("积分规则");
				wvAgreement.loadUrl("http://www.rental-site.example/android/score.html");
				break;
			}
			
			// Drops queued duplicates so repeated script calls do not reload the same page again.
			removeMessages(msg.what);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		ctx = this;
		setContentView(R.layout.activity_agreement);
		// A missing extra gives -1 and lands in the default branch, which closes the activity, as
		// do 2 and any other unlisted value.
		int flag = getIntent().getIntExtra("show_html", -1);
		String filePath = getIntent().getStringExtra("file_path");
		ret_agreement_btn = (Button)findViewById(R.id.ret_agreement_btn);
		ret_agreement_btn.setOnClickListener(this);
		agreement_title = (TextView) findViewById(R.id.agreement_title);
		wvAgreement = (WebView)findViewById(R.id.wvAgreement);
		wvAgreement.getSettings().setJavaScriptEnabled(true);
		wvAgreement.getSettings().setLoadsImagesAutomatically(true);
		// Page scripts reach DemoJavaScriptInterface under the name "demo".
		wvAgreement.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		wvAgreement.setWebViewClient(new WebViewClient() {
			// One dialog is created on the first page load and reused for every later load.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (proDlg == null) {
                    proDlg = new ProgressDialog(ctx);
                    proDlg.setMessage("正在加载，请稍后。。。");
                    proDlg.setCancelable(false);
                }
                proDlg.show();
            }

			public void onPageFinished(WebView view, String url) {
                if (proDlg.isShowing()) {
                	proDlg.dismiss();
                }
                wvAgreement.setVisibility(View.VISIBLE);
            }
		});
		
		switch(flag) {
		case 0:
			agreement_title.setText("关于共享租车");
			wvAgreement.loadUrl("http://www.rental-site.example/android/about.html");
			break;
		case 1:
			agreement_title.setText("新手上路");
			wvAgreement.loadUrl("http://www.rental-site.example/android/xssl.html");
			break;
		case 3:
			agreement_title.setText("会员协议");
			// A null or blank path falls back to the fixed agreement page; otherwise the path is
			// appended under the upload folder.
			if(filePath == null || filePath.trim().equals("")) {
				wvAgreement.loadUrl("http://www.rental-site.example/jsp/upload/xieyimobileyantainohead.html");
			} else {
				wvAgreement.loadUrl("http://www.rental-site.example/jsp/upload/" + filePath);
			}
			agreeFlg = true;
			break;
		case 4:
			agreement_title.setText("取还车视频");
			wvAgreement.loadUrl("http://www.rental-site.example/android/video.html");
			agreeFlg = true;
			break;
		default:
			Toast.makeText(AgreementActivity.this, "页面找不到！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ret_agreement_btn:
			// Back from a rules, pricing or points page returns to the city agreement page instead
			// of closing.
			if(agreement_title.getText() != null 
					&& (agreement_title.getText().equals("使用规则") || agreement_title.getText().equals("计费标准") || agreement_title.getText().equals("积分规则"))) {
				SharedPreferences sharedPreferences = getSharedPreferences("_cache", Context.MODE_PRIVATE);
				String topCityPy = sharedPreferences.getString("topCityPy", "yantai");
				LogUtil.e(TAG, "topCityPy:" + topCityPy);
				agreement_title.setText("会员协议");
				wvAgreement.loadUrl("http://www.rental-site.example/jsp/upload/xieyimobile" + topCityPy + "nohead.html");
			} else if(agreement_title.getText() != null && (agreement_title.getText().equals("会员协议") && !agreeFlg)) {
				agreement_title.setText("新手上路");
				wvAgreement.loadUrl("http://www.rental-site.example/android/xssl.html");
			} else {
				finish();
			}
			break;
		}	
	}
	
	/**
	 * Methods here are called from page scripts off the main thread, so they only post message
	 * codes and let mHandler do the view work.
	 */
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void toHuiyuanxieyi() {
			Message msg = new Message();
			msg.what = MSG_HYXY;
			mHandler.sendMessage(msg);
		}
		@JavascriptInterface
		public void toZhuce() {
			Message msg = new Message();
			msg.what = MSG_HYZC;
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void toShiyongguize() {
			Message msg = new Message();
			msg.what = MSG_HYZD;
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void toJifeibiaozhun() {
			Message msg = new Message();
			msg.what = MSG_JFBZ;
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void toJifenguize() {
			Message msg = new Message();
			msg.what = MSG_HYJF;
			mHandler.sendMessage(msg);
		}
	}
}
