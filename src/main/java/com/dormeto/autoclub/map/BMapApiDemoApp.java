/*
 * Application subclass holding a public map manager field, null until set elsewhere, and a key
 * string. Its nested listener only logs any permission error code the map library reports.
 */
package com.dormeto.autoclub.map;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 程序的Application：保存地图管理器，救援界面第一次打开时创建它
 */
public class BMapApiDemoApp extends Application {

	public BMapManager mBMapMan = null;
	// 地图Key：程序不带Key
	public String mStrKey = "";

	// 地图的一般事件监听器
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int error) {
			Log.w("BMapApiDemoApp", "地图Key验证未通过：" + error);
		}
	}
}
