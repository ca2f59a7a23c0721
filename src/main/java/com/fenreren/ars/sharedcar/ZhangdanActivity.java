package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.dao.ZhangdanDBDao;
import com.fenreren.ars.sharedcar.entity.Zhangdan;
import com.fenreren.ars.sharedcar.ui.MyListView;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 账单明细：分页取回的账单存在本地user_bills表里，列表显示表中的全部账单。
 */
public class ZhangdanActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ZhangdanActivity";
	private static final int MSG_CONNECT_INTERNET = 1;
	private static final int MSG_GETZHANGDAN = 21;

	Button ret_zhangdan_btn;
	MyListView zhangdanLv;
	ZhangdanDBDao zhangdanDBDao;
	List<Zhangdan> data = new ArrayList<Zhangdan>();
	int nextpage = 1;
	int pagesize = 10;
	private BaseAdapter adapter;
	private WsClient wsClient;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.zhangdan);

		ret_zhangdan_btn = (Button) findViewById(R.id.ret_zhangdan_btn);
		ret_zhangdan_btn.setOnClickListener(this);
		zhangdanDBDao = new ZhangdanDBDao(this);

		zhangdanLv = (MyListView) findViewById(R.id.zhangdanLv);
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.zhangdan_item, null);
				Zhangdan zhangdan = data.get(position);
				((TextView) view.findViewById(R.id.tv_zhangdan_bianhao)).setText(String.valueOf(zhangdan.getInfoId()));
				((TextView) view.findViewById(R.id.tv_zhangdan_leixing)).setText(zhangdan.getBillType());
				((TextView) view.findViewById(R.id.tv_orderid)).setText(String.valueOf(zhangdan.getOrderId()));
				((TextView) view.findViewById(R.id.tv_jine)).setText(zhangdan.getAmount() + "元");
				((TextView) view.findViewById(R.id.tv_zhifu_fangshi)).setText(zhangdan.getPayType());
				((TextView) view.findViewById(R.id.tv_zhifu_shijian)).setText(zhangdan.getPayTime());
				((TextView) view.findViewById(R.id.tv_zhifu_zhuangtai)).setText(zhangdan.getStatus());
				return view;
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return data.size();
			}
		};
		zhangdanLv.setAdapter(adapter);
		zhangdanLv.setonFootRefreshListener(new MyListView.OnFootRefreshListener() {
			@Override
			public void onFootRefresh(int pageNo) {
				nextpage = pageNo;
				requestInternetData();
			}
		});
		zhangdanLv.setonRefreshListener(new MyListView.OnRefreshListener() {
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
		case R.id.ret_zhangdan_btn:
			finish();
			break;
		}
	}

	// 在工作线程里取第nextpage页的账单
	private void requestInternetData() {
		final int page = nextpage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
				set.put("userIdStr", getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "0"));
				set.put("pageLimiteStr", String.valueOf(pagesize));
				set.put("pageNoStr", String.valueOf(page));
				Message msg = mHandler.obtainMessage(MSG_GETZHANGDAN, page, 0);
				try {
					msg.obj = wsClient.soapGetInfo("getZhangdan", set);
				} catch (Exception e) {
					LogUtil.e(TAG, "getZhangdan: " + e);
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
				Toast.makeText(ZhangdanActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_GETZHANGDAN:
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener((String) msg.obj).nextValue();
					String status = jsonObject.getString("status");
					// 没有账单（0）或出错（-1）时清空列表并提示
					if (!"1".equals(status)) {
						zhangdanDBDao.deleteAll();
						data.clear();
						zhangdanLv.setCount(0);
						Toast.makeText(ZhangdanActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
					} else {
						JSONObject content = jsonObject.getJSONObject("content");
						JSONArray zhangdanList = content.getJSONArray("zhangdanList");
						// 第一页时清空本地账单，其余页追加
						if (msg.arg1 == 1) {
							zhangdanDBDao.deleteAll();
						}
						for (int i = 0; i < zhangdanList.length(); i++) {
							JSONObject o = zhangdanList.getJSONObject(i);
							Zhangdan zhangdan = new Zhangdan();
							zhangdan.setInfoId(Integer.parseInt(o.getString("infoId")));
							zhangdan.setUserId(Integer.parseInt(o.getString("userId")));
							zhangdan.setOrderId(Integer.parseInt(o.getString("orderId")));
							zhangdan.setBillType(o.getString("billType"));
							zhangdan.setAmount(o.getString("amount"));
							zhangdan.setPayType(o.getString("payType"));
							zhangdan.setStatus(o.getString("status"));
							zhangdan.setPayTime(o.getString("payTime"));
							zhangdanDBDao.add(zhangdan);
						}
						data = zhangdanDBDao.findAll();
						zhangdanLv.setCount(Integer.parseInt(content.getString("count")));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtil.e(TAG, "getZhangdan: " + e);
					Toast.makeText(ZhangdanActivity.this, R.string.t_got_anerror, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			zhangdanLv.onRefreshComplete();
			zhangdanLv.onFootRefreshComplete();
		}
	};
}
