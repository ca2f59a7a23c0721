package com.fenreren.ars.sharedcar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 信用卡有效期选择框：只选年和月，日固定为1号并隐藏。
 * 用Holo主题，DatePicker显示为滚轮，才能找到日的那一列。
 */
public class CreditPickerDialog extends DatePickerDialog {

	@SuppressWarnings("deprecation")
	public CreditPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
		super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, 1);
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = dayId == 0 ? null : getDatePicker().findViewById(dayId);
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}
