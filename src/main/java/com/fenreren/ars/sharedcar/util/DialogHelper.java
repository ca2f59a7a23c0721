/*
 * Builds and shows a one-button alert and returns it, so the caller can still dismiss it.
 */
package com.fenreren.ars.sharedcar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框
 */
public class DialogHelper {

	/**
	 * 显示只有一个确定按钮的对话框，点击按钮时执行onOk
	 */
	public static AlertDialog Confirm(Context ctx, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener onOk) {
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, onOk).setCancelable(false).create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog Confirm(Context ctx, int titleRes, int msgRes, int okTextRes,
			DialogInterface.OnClickListener onOk) {
		// Resolves the three string resources and delegates, so both overloads behave the same.
		return Confirm(ctx, ctx.getText(titleRes), ctx.getText(msgRes), ctx.getText(okTextRes), onOk);
	}
}
