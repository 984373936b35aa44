/*
 * Shows a short toast with the given text in the given context.
 */
package com.dormeto.autoclub.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {

	// 显示短时间的提示
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
