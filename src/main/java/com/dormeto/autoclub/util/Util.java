/*
 * Ends the given activity; it calls finish and nothing more.
 */
package com.dormeto.autoclub.util;

import android.app.Activity;

/**
 * 公共方法
 */
public class Util {

	// 退出程序：关闭当前界面，其他界面此时都已关闭
	public static void exit(Activity activity) {
		activity.finish();
	}
}
