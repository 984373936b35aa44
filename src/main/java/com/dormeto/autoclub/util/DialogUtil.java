/*
 * Keeps at most one progress dialog in a static field. Each show first closes the one before it,
 * and closeDialog dismisses the dialog and clears the field, so calling it again does nothing.
 */
package com.dormeto.autoclub.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框：同一时间只显示一个
 */
public class DialogUtil {

	private static ProgressDialog dialog;

	// 加载对话框
	public static void showDialog(Context context) {
		show(context, "正在加载，请稍候...");
	}

	// 提交对话框
	public static void showSubmitDialog(Context context) {
		show(context, "正在提交，请稍候...");
	}

	// 关闭对话框
	public static void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private static void show(Context context, String message) {
		closeDialog();
		// The dialog is indeterminate and not cancelable, so Back cannot dismiss it; closeDialog
		// is the only way to close it.
		dialog = ProgressDialog.show(context, null, message, true, false);
	}
}
