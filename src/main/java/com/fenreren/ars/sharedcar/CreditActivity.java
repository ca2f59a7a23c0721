/*
 * Shows a menu with a back button and two entries, each a row plus an arrow button, that open
 * AddCreditActivity or BangdingCreditActivity by explicit class name; Bugly crash reporting is
 * initialized before the layout is set.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.bugly.crashreport.CrashReport;

public class CreditActivity extends Activity implements View.OnClickListener{
	Button ret_jifen_btn;
	RelativeLayout addCreditRl,yyxykxxRl;
	ImageButton addCreditBtn,yyxykxxBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化 Bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		setContentView(R.layout.credit);
		
		ret_jifen_btn = (Button) findViewById(R.id.ret_jifen_btn);
		ret_jifen_btn.setOnClickListener(this);
		
		addCreditRl = (RelativeLayout) findViewById(R.id.addCreditRl);
		addCreditBtn = (ImageButton) findViewById(R.id.addCreditBtn);
		yyxykxxRl = (RelativeLayout) findViewById(R.id.yyxykxxRl);
		yyxykxxBtn = (ImageButton) findViewById(R.id.yyxykxxBtn);
		addCreditRl.setOnClickListener(this);
		addCreditBtn.setOnClickListener(this);
		yyxykxxRl.setOnClickListener(this);
		yyxykxxBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// ret_jifen_btn closes this screen with finish(), returning to the activity that started
		// it; each row and its arrow button start the same target, and any other id does nothing.
		switch (v.getId()) {
		case R.id.ret_jifen_btn:
			finish();
			break;
		case R.id.addCreditRl:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AddCreditActivity");
			startActivity(intent);
			break;
		case R.id.addCreditBtn:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.AddCreditActivity");
			startActivity(intent);
			break;
		case R.id.yyxykxxRl:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.BangdingCreditActivity");
			startActivity(intent);
			break;
		case R.id.yyxykxxBtn:
			intent = new Intent().setClassName("com.fenreren.ars.sharedcar",
					"com.fenreren.ars.sharedcar.BangdingCreditActivity");
			startActivity(intent);
			break;
		}
	}

}
