package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenreren.ars.sharedcar.adapter.AvailableTimeListAdapter;
import com.fenreren.ars.sharedcar.entity.ArsCarInfo;
import com.fenreren.ars.sharedcar.entity.AvailableTime;
import com.fenreren.ars.sharedcar.util.FindCarUtils;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.fenreren.ars786.util.webservice.WsClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆详情与预订：显示车辆信息和可用时段，选择取车、还车时间后预订（需登录）。
 */
public class CarDetailActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CarDetailActivity";
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final int MSG_CAR_INFO = 31;
	private static final int MSG_BOOK = 32;
	private static final int MSG_FAIL = 1;

	private ProgressDialog progressDialog;
	private WsClient wsClient;
	private String car_info_id;
	private String userId;

	private TextView get_car_time_tv;
	private TextView return_car_time_tv;
	private ListView availableTimeList;
	private ArrayList<AvailableTime> availableTimes = new ArrayList<AvailableTime>();
	private Calendar getCarTime;
	private Calendar returnCarTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		wsClient = WsClient.getInstance().initWsClient(this);
		setContentView(R.layout.car_info_detail);
		car_info_id = getIntent().getStringExtra("car_info_id");
		userId = getSharedPreferences("_cache", MODE_PRIVATE).getString("userId", "");
		getCarTime = FindCarUtils.rentStartTimeFormat(null);
		returnCarTime = (Calendar) getCarTime.clone();

		findViewById(R.car_info_detail_id.go_back_view).setOnClickListener(this);
		findViewById(R.car_info_detail_id.submit_view).setOnClickListener(this);
		get_car_time_tv = (TextView) findViewById(R.car_info_detail_id.get_car_time_tv);
		get_car_time_tv.setOnClickListener(this);
		return_car_time_tv = (TextView) findViewById(R.car_info_detail_id.return_car_time_tv);
		return_car_time_tv.setOnClickListener(this);
		availableTimeList = (ListView) findViewById(R.car_info_detail_id.availableTimeList);

		progressDialog = ProgressDialog.show(this, getText(R.string.t_pg_title), getText(R.string.t_pg_loading));
		LinkedHashMap<String, Object> set = new LinkedHashMap<String, Object>();
		set.put("carInfoId", car_info_id);
		request("getCarInfoById", set, MSG_CAR_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.car_info_detail_id.go_back_view:
			finish();
			break;
		case R.car_info_detail_id.get_car_time_tv:
			pickTime(true);
			break;
		case R.car_info_detail_id.return_car_time_tv:
			pickTime(false);
			break;
		case R.car_info_detail_id.submit_view:
			book();
			break;
		}
	}

	/** 先选日期再选时间，结果写入取车或还车时间 */
	private void pickTime(final boolean getCar) {
		final Calendar cal = (Calendar) (getCar ? getCarTime : returnCarTime).clone();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				cal.set(year, month, day);
				new TimePickerDialog(CarDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, minute);
						if (getCar) {
							getCarTime = cal;
						} else {
							returnCarTime = cal;
						}
						showTimes();
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showTimes() {
		get_car_time_tv.setText(TIME_FORMAT.format(getCarTime.getTime()));
		return_car_time_tv.setText(TIME_FORMAT.format(returnCarTime.getTime()));
	}

	private void book() {
		// 登录拦截
		if (userId == null || "".equals(userId)) {
			new AlertDialog.Builder(this).setTitle("提示信息").setMessage("您目前处于未登录状态，此功能需要登陆才能使用！")
					.setPositiveButton("马上登陆", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent().setClassName("com.fenreren.ars.sharedcar",
									"com.fenreren.ars.sharedcar.LoginActivity").putExtra("activityFrom", TAG));
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("继续使用", null).show();
			return;
		}
		String start = TIME_FORMAT.format(getCarTime.getTime());
		// 租期最长72小时
		if (!returnCarTime.after(getCarTime)
				|| FindCarUtils.rentEndTimeFormat(start, returnCarTime).before(returnCarTime)) {
			Toast.makeText(this, getText(R.string.t_time_overflow), Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, getText(R.string.t_pg_title), getText(R.string.t_pg_loading));
		LinkedHashMap<String, Object> set = new LinkedHashMap<String, Object>();
		set.put("userId", userId);
		set.put("carInfoId", car_info_id);
		set.put("startTime", start);
		set.put("endTime", TIME_FORMAT.format(returnCarTime.getTime()));
		request("bookCar", set, MSG_BOOK);
	}

	private void request(final String method, final LinkedHashMap<String, Object> set, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(what);
				try {
					msg.getData().putString("result", wsClient.soapGetInfo(method, set));
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
					msg.what = MSG_FAIL;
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
			try {
				switch (msg.what) {
				case MSG_FAIL:
					Toast.makeText(CarDetailActivity.this, getText(R.string.t_network_fail), Toast.LENGTH_SHORT).show();
					break;
				case MSG_CAR_INFO:
					JSONObject result = new JSONObject(msg.getData().getString("result"));
					if ("1".equals(result.getString("status"))) {
						showCar(result.getJSONObject("carInfo"), result.getJSONArray("availableTime"));
					} else {
						Toast.makeText(CarDetailActivity.this, getText(R.string.t_no_carinfo), Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_BOOK:
					JSONObject booked = new JSONObject(msg.getData().getString("result"));
					String status = booked.getString("status");
					if ("1".equals(status)) {
						Toast.makeText(CarDetailActivity.this, getText(R.string.t_order_suc), Toast.LENGTH_SHORT).show();
						finish();
					} else if ("0".equals(status)) {
						Toast.makeText(CarDetailActivity.this, getText(R.string.t_time_booked) + booked.optString("msg"),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CarDetailActivity.this, booked.optString("msg"), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString());
				Toast.makeText(CarDetailActivity.this, getText(R.string.t_got_anerror), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void showCar(JSONObject car, JSONArray times) throws Exception {
		ArsCarInfo carInfo = new ArsCarInfo();
		carInfo.setCar_prod_name(car.getString("car_prod_name"));
		carInfo.setCar_plates(car.getString("car_plates"));
		carInfo.setCar_color(car.getString("car_color"));
		carInfo.setDay_per_hourStr(car.getString("day_per_hourStr"));
		carInfo.setAll_dayStr(car.getString("all_dayStr"));
		((TextView) findViewById(R.car_info_detail_id.car_type)).setText(carInfo.getCar_prod_name());
		((TextView) findViewById(R.car_info_detail_id.car_plates)).setText(carInfo.getCar_plates());
		((TextView) findViewById(R.car_info_detail_id.car_color)).setText(carInfo.getCar_color());
		((TextView) findViewById(R.car_info_detail_id.per_hour)).setText(carInfo.getDay_per_hourStr());
		((TextView) findViewById(R.car_info_detail_id.all_day)).setText(carInfo.getAll_dayStr());
		// 车辆图片同车辆列表，按车型选择
		ImageView car_img = (ImageView) findViewById(R.car_info_detail_id.car_img);
		if ("名爵MG3".equals(carInfo.getCar_prod_name().trim())) {
			car_img.setImageResource(R.drawable.carimg_mg3);
		}
		if ("标致2008".equals(carInfo.getCar_prod_name().trim())) {
			car_img.setImageResource(R.drawable.carimg_2008);
		}
		if ("菲亚特菲翔".equals(carInfo.getCar_prod_name().trim())) {
			car_img.setImageResource(R.drawable.carimg_viaggio);
		}

		availableTimes.clear();
		for (int i = 0; i < times.length(); i++) {
			AvailableTime time = new AvailableTime();
			time.setPark_name(times.getJSONObject(i).getString("park_name"));
			time.setEnter_time(times.getJSONObject(i).getString("enter_time"));
			time.setLeave_time(times.getJSONObject(i).getString("leave_time"));
			availableTimes.add(time);
		}
		availableTimeList.setAdapter(new AvailableTimeListAdapter(getLayoutInflater(), availableTimes));
		// 默认取车时间为第一个可用时段的开始，还车时间为该时段的结束（最长72小时）
		if (!availableTimes.isEmpty()) {
			getCarTime = FindCarUtils.rentStartTimeFormat(availableTimes.get(0).getEnter_time());
			Calendar leave = Calendar.getInstance();
			leave.setTime(FindCarUtils.stringToDate(availableTimes.get(0).getLeave_time(), "yyyy-MM-dd HH:mm"));
			returnCarTime = FindCarUtils.rentEndTimeFormat(TIME_FORMAT.format(getCarTime.getTime()), leave);
			showTimes();
		}
	}
}
