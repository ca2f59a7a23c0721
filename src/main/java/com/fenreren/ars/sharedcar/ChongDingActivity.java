/*
 * Menu screen with two entries, account balance and bill details, each reachable through its row
 * layout or its image button. Every entry first passes dengluLanjieDialog, which treats a
 * non-empty userId from the "_cache" preferences as logged in. Without a login, a dialog offers to
 * open LoginActivity, which closes this screen, or to stay.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ChongDingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ChongDingActivity";

	private Button butReturn3;
	private RelativeLayout zhyeRl;
	private RelativeLayout zdxlRl;
	private ImageButton zhyeBtn;
	private ImageButton zdxlBtn;
	private String userId;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi2dingdan);

		butReturn3 = (Button) this.findViewById(R.external_3_id.btn_return);
		butReturn3.setOnClickListener(this);

		zdxlRl = (RelativeLayout) findViewById(R.external_3_id.zdxlRl);
		zdxlRl.setOnClickListener(this);
		zdxlBtn = (ImageButton) findViewById(R.external_3_id.zdxlBtn);
		zdxlBtn.setOnClickListener(this);

		zhyeRl = (RelativeLayout) findViewById(R.external_3_id.zhyeRl);
		zhyeRl.setOnClickListener(this);
		zhyeBtn = (ImageButton) findViewById(R.external_3_id.zhyeBtn);
		zhyeBtn.setOnClickListener(this);

		SharedPreferences preferences = getSharedPreferences("_cache", MODE_PRIVATE);
		// Read once per creation; an empty default means not logged in, and a later login only
		// counts after this activity is created again.
		userId = preferences.getString("userId", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Row and image button of each entry go to the same target, so each pair of cases is
		// identical.
		case R.external_3_id.zhyeRl:

			if (dengluLanjieDialog(userId)) {
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.AccountActivity"));
			}

			break;
		case R.external_3_id.zhyeBtn:

			if (dengluLanjieDialog(userId)) {
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.AccountActivity"));
			}
			break;
		case R.external_3_id.zdxlRl:

			if (dengluLanjieDialog(userId)) {
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.ZhangdanActivity"));
			}
			break;
		case R.external_3_id.zdxlBtn:

			if (dengluLanjieDialog(userId)) {
				startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
						"com.fenreren.ars.sharedcar.ZhangdanActivity"));
			}
			break;
		case R.external_3_id.btn_return:
			this.finish();
			break;
		}
	}

	// 登陆拦截，请登陆模态窗
	private Boolean dengluLanjieDialog(String userIdTmp) {
		// When not logged in, the dialog is shown asynchronously and false is returned at once, so
		// the caller never navigates on that path.
		Boolean b = false;
		// userId用户ID，若存在即已登陆，否则为空
		if (userIdTmp != null && !(userIdTmp.equals(""))) {

			b = true;

		} else {
			String loginMsg = "您目前处于未登录状态，此功能需要登陆才能使用！";
			// activityFrom是从何处的什么activity进入将此字串赋值即可，请按照此格式
			new AlertDialog.Builder(this).setTitle("提示信息").setMessage(loginMsg)
					.setPositiveButton("马上登陆",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Bundle bundleTmp = new Bundle();
									// Tells LoginActivity which screen sent the user, as the
									// "activityFrom" extra.
									bundleTmp.putString("activityFrom",
											"ChongDingActivity");
									startActivity(new Intent()
											.setClassName("com.fenreren.ars.sharedcar",
													"com.fenreren.ars.sharedcar.LoginActivity")
											.putExtras(bundleTmp));

									// 退出ProgressDialog
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									dialog.dismiss();
									// Closes this screen after launching login; a new instance
									// reads userId again in onCreate.
									finish();
								}
							})
					.setNegativeButton("继续使用",
							new DialogInterface.OnClickListener() {
								// Does nothing, so the dialog just closes and the user stays on
								// this screen.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
		return b;

	}

}
