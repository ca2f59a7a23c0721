/*
 * Shows the registration result screen; its return button opens LoginActivity with an
 * "activityFrom" extra and then finishes this activity.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.bugly.crashreport.CrashReport;

public class RegistResultActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "RegistResultActivity";
	
	private Button btnReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		setContentView(R.layout.activity_regist_result);
		setupViews();
	}
	
	private void setupViews() {
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_return:
			// The extra tells LoginActivity which screen it came from. Finishing here removes this
			// screen from the back stack.
			Bundle bundleTmp = new Bundle();
			bundleTmp.putString("activityFrom", "ContentActivity");
			startActivity(new Intent()
					.setClassName(
							"com.fenreren.ars.sharedcar",
							"com.fenreren.ars.sharedcar.LoginActivity")
					.putExtras(bundleTmp)
					);
			this.finish();
			break;
		default:
			break;
		}
		
	}
}
