package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.adapter.ChongzhiListAdapter;
import com.fenreren.ars.sharedcar.ui.MyListView;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 账户余额和充值记录（分页，下拉刷新、上拉加载更多）。充值本身走支付SDK，这里不做。
 */
public class AccountActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AccountActivity";
	private static final int MSG_CONNECT_INTERNET = 1;
	private static final int MSG_GETCHONGZHI = 21;

	Button ret_chongzhi_btn;
	TextView accountTv;
	MyListView chongzhiLv;
	ChongzhiListAdapter adapter;
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	int nextpage = 1;
	int pagesize = 10;
	private WsClient wsClient;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.chongzhi);

		ret_chongzhi_btn = (Button) findViewById(R.id.ret_chongzhi_btn);
		ret_chongzhi_btn.setOnClickListener(this);
		accountTv = (TextView) findViewById(R.id.accountTv);

		chongzhiLv = (MyListView) findViewById(R.id.chongzhiLv);
		adapter = new ChongzhiListAdapter(this, getLayoutInflater(), data);
		chongzhiLv.setAdapter(adapter);
		chongzhiLv.setonFootRefreshListener(new MyListView.OnFootRefreshListener() {
			@Override
			public void onFootRefresh(int pageNo) {
				nextpage = pageNo;
				requestInternetData();
			}
		});
		chongzhiLv.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				nextpage = 1;
				requestInternetData();
			}
		});

		progressDialog = ProgressDialog.show(this, getString(R.string.notice), "正在连接服务器...", true, false);
		requestInternetData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ret_chongzhi_btn:
			finish();
			break;
		}
	}

	// 在工作线程里取第nextpage页的充值记录
	private void requestInternetData() {
		final int page = nextpage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("userIdStr", getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "0"));
				set.put("pageLimiteStr", String.valueOf(pagesize));
				set.put("pageNoStr", String.valueOf(page));
				Message msg = mHandler.obtainMessage(MSG_GETCHONGZHI, page, 0);
				try {
					msg.obj = wsClient.soapGetInfo("getChongzhi", set);
				} catch (Exception e) {
					LogUtil.e(TAG, "getChongzhi: " + e);
					msg.what = MSG_CONNECT_INTERNET;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case MSG_CONNECT_INTERNET:
				Toast.makeText(AccountActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_GETCHONGZHI:
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener((String) msg.obj).nextValue();
					if (!"1".equals(jsonObject.getString("status"))) {
						Toast.makeText(AccountActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
						break;
					}
					JSONObject content = jsonObject.getJSONObject("content");
					JSONArray chongzhiList = content.getJSONArray("chongzhiList");
					// 第一页替换已显示的记录，其余页追加
					if (msg.arg1 == 1) {
						data.clear();
					}
					for (int i = 0; i < chongzhiList.length(); i++) {
						JSONObject chongzhi = chongzhiList.getJSONObject(i);
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("updateTime", chongzhi.getString("updateTime"));
						item.put("money", chongzhi.getString("money") + "元");
						item.put("categoryDetail", chongzhi.getString("categoryDetail"));
						item.put("bianhao", chongzhi.getString("bianhao"));
						data.add(item);
					}
					accountTv.setText(content.getString("balance") + "元");
					adapter.notifyDataSetChanged();
					chongzhiLv.setCount(Integer.parseInt(content.getString("count")));
				} catch (Exception e) {
					LogUtil.e(TAG, "getChongzhi: " + e);
					Toast.makeText(AccountActivity.this, R.string.t_got_anerror, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			chongzhiLv.onRefreshComplete();
			chongzhiLv.onFootRefreshComplete();
		}
	};
}
