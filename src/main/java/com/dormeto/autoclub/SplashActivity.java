/*
 * Runs the launch check that decides whether to refresh the car list before opening the main
 * screen. onStart asks the server for a version number on a worker thread, and the handler
 * compares it with the version stored in the "UPDATE" preferences. When the server's number is
 * higher, getData downloads the list and each car icon, and the handler then saves the list and
 * the new version. Every failure path goes through exFinish, which still opens the main screen if
 * a list was cached earlier and otherwise shows a toast and exits. Worker threads report back only
 * through myMessageHandler, using what codes 0, 1 and 2.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dormeto.autoclub.authcode.AuthCode;
import com.dormeto.autoclub.net.CheckNet;
import com.dormeto.autoclub.net.HttpUtil;
import com.dormeto.autoclub.util.ToastUtil;
import com.dormeto.autoclub.util.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SplashActivity extends Activity {
	
	/**
	 * Set by the version reply (what 0) and read by the list reply (what 1), so the version check
	 * must run before getData; it is stored only once the list itself has been saved.
	 */
	private int serverCode = 0;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}
	
	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible; without a network the app falls
		// back to whatever list is cached.
		if (CheckNet.checkNet(this)) 
		{
			// 获取服务器最新版本号
			getServerCode();
		}
		else
		{
			exFinish();
		}
		super.onStart();
	}
	
	private void register()
	{
		if (CheckNet.checkNet(this)) 
		{
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					// The device id is appended directly to the register URL, and the reply comes
					// back as what 2.
					String url = getText(R.string.url_register).toString() + imei;
					String result = HttpUtil.getData(url);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					myMessageHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void getData()
	{
		if (CheckNet.checkNet(this)) 
		{
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					// Uses the same base URL as the version check, with "list" instead of "ver" as
					// the suffix.
					String uri = getText(R.string.url_update).toString() + "list";
					String result = HttpUtil.getData(uri);
					// start get car icon
					if(result != null){
						String[] carInfos = result.split("\n");
						for (int i = 0; i < carInfos.length; i++) {
							String carInfo = carInfos[i];
							// Each line of the list is one car record with "|"-separated fields,
							// and index 3 is the icon URL. A line with fewer than four fields
							// has no icon and is skipped. For example, "a|b|c|img/bmw.png" saves
							// the icon as "bmw.png".
							String[] fields = carInfo.split("\\|");
							if (fields.length < 4) continue;
							String iconUrl = fields[3];
							// icon name
							String iconName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
							// get car icon
							Bitmap iconBmp = HttpUtil.getIcon(iconUrl);
							if(iconBmp != null){
								try {
									// Files are named after the last path segment of the icon URL,
									// so two URLs ending in the same name overwrite each other's
									// file.
									FileOutputStream fos = openFileOutput(iconName, MODE_PRIVATE);
									// PNG is lossless, so the quality argument of 100 has no
									// effect here.
									iconBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
									fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// end get car icon
					Message msg = new Message();
					// Sent even when result is null, because the handler treats a null list as a
					// failed update.
					msg.what = 1;
					msg.obj = result;
					myMessageHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void getServerCode()
	{
		if (CheckNet.checkNet(this)) 
		{
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					String uri = getText(R.string.url_update).toString() + "ver";
					String result = HttpUtil.getData(uri);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					myMessageHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Built on the UI thread at field initialisation, so handleMessage runs on the main thread and
	 * can show dialogs and start activities.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: 
					SharedPreferences prefs = getSharedPreferences("UPDATE", MODE_PRIVATE);
					String ver = (String) msg.obj;
					if (ver != null) {
						// The reply must be integer text, and trim drops surrounding whitespace;
						// other text falls back like a failed reply. The stored version defaults
						// to 0, so on first run any server version above 0 triggers a download.
						try {
							serverCode = Integer.parseInt(ver.trim());
						} catch (NumberFormatException e) {
							exFinish();
							break;
						}
						// For example, with a stored version of 3, a reply of "4" downloads the
						// list, while "3" opens the main screen directly.
						if (serverCode > prefs.getInt("ver", 0))
						{
							ToastUtil.showMessage(SplashActivity.this, "发现新数据，程序将自动更新！");
							getData();
						}
						else
						{
							// start activity
							startActivity();
						}
					}
					else
					{
						exFinish();
					}
					break;
				case 1:
					String data = (String) msg.obj;
					if (data != null) 
					{
						SharedPreferences dPrefs = getSharedPreferences("DATA", MODE_PRIVATE);
						// The data is written before the version, so a failed download keeps the
						// old version number and the update is retried on the next launch.
						dPrefs.edit().putString("data", data).commit();
						
						SharedPreferences uPrefs = getSharedPreferences("UPDATE", MODE_PRIVATE);
						uPrefs.edit().putInt("ver", serverCode).commit();
						
						startActivity();
					}
					else
					{
						exFinish();
					}
					break;
				case 2:
					String result = (String) msg.obj;
					result = result.trim();
					if (result != null) {
						// A reply of "0" means the phone is not registered: a notice is shown, and
						// dismissing it exits. Any other reply saves the encoded id and continues
						// into the version check.
						if (result.equals("0")) {
							SharedPreferences preferences = getSharedPreferences("REG", MODE_PRIVATE);
							preferences.edit().putString("reg", AuthCode.authcodeEncode("", getText(R.string.key).toString())).commit();
							noRegistration();
						} else {
							SharedPreferences preferences = getSharedPreferences("REG", MODE_PRIVATE);
							preferences.edit().putString("reg", AuthCode.authcodeEncode(imei, getText(R.string.key).toString())).commit();
							if (CheckNet.checkNet(SplashActivity.this))
							{
								// A successful registration joins the same version-check flow that
								// onStart begins.
								getServerCode();
							}
							else
							{
								exFinish();
							}
						}
					} else {
						exFinish();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	public void settingNet() {
		Dialog alertDialog = new AlertDialog.Builder(this)
			.setTitle("设置网络")
			.setMessage("无网络连接，请打开网络进行注册！")
			.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings screen by its explicit component name
						// so the user can turn on networking.
						Intent mIntent = new Intent("/");
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						mIntent.setComponent(comp);
						mIntent.setAction("android.intent.action.VIEW");
						startActivity(mIntent);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					exit();
				}
			}).create();
		alertDialog.show();
	}
	
	private void noRegistration()
	{
		new AlertDialog.Builder(this)
		.setTitle("提醒")
		.setMessage("您的手机尚未注册！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					exit();
				}
			}).show();
	}
	
	/**
	 * An overload with no arguments, separate from Activity.startActivity(Intent); finish() drops
	 * the splash screen so Back does not return to it.
	 */
	private void startActivity()
	{
		// 启动主界面
		Intent intent = new Intent(this, AutoClubActivity.class);
		startActivity(intent);
		finish();
	}
	
    // 有缓存数据则进入主界面，否则退出程序
	private void exFinish()
	{
		SharedPreferences dPrefs = getSharedPreferences("DATA", MODE_PRIVATE);
		String data = dPrefs.getString("data", "");
		// An empty default means nothing was ever cached, so a first run with no network or a
		// failed reply ends in exit.
		if (data != null && !data.equals("")) {
			startActivity();
		} else {
			ToastUtil.showMessage(SplashActivity.this, "数据获取失败，程序将自动退出！");
			exit();
		}
	}
	
	private void exit() {
		Util.exit(SplashActivity.this);
	}
}
