/*
 * Shows the logged-in user's profile and offers logout, editing the profile and changing the
 * password. onStart reads the "login" flag from the "LOGIN" preferences and closes the screen if
 * it is false; otherwise it fetches the profile. The fetch runs on a worker thread using the
 * stored mobile number and password, and a progress dialog stays open until the reply reaches
 * myMessageHandler. That reply is split into name, gender, model and car number, which fill the
 * views and are also passed to the edit screen.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormeto.autoclub.net.CheckNet;
import com.dormeto.autoclub.net.HttpUtil;
import com.dormeto.autoclub.util.DialogUtil;
import com.dormeto.autoclub.util.ToastUtil;

public class UserInfoActivity extends Activity {
	
	private Button backButton;
	private Button cancelButton;
	private Button changeInfoButton;
	private Button changePasswordButton;
	private TextView titleTextView;
	private TextView nameTextView;
	private TextView mobileNoTextView;
	private TextView typeTextView;
	private TextView carNoTextView;
	private String name;
	private String gender;
	private String model;
	private String carNo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		findView();
		setData();
		setListeners();
	}

	@Override
	protected void onStart() {
		SharedPreferences prefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
		boolean login = prefs.getBoolean("login", false);
		if (login) 
		{
			// Refetches on every start, so returning from the edit screen shows the updated
			// profile.
			getData();
		}
		else
		{
			finish();
		}
		
		super.onStart();
	}

	private void findView() {
		backButton = (Button) findViewById(R.id.btn_back);
		// The layout's login button is reused as the logout button; setData relabels it and makes
		// it visible.
		cancelButton = (Button) findViewById(R.id.btn_login);
		changeInfoButton = (Button) findViewById(R.id.btn_changeInfo);
		changePasswordButton = (Button) findViewById(R.id.btn_changePaw);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		mobileNoTextView = (TextView) findViewById(R.id.tv_mobileNo);
		typeTextView = (TextView) findViewById(R.id.tv_type);
		carNoTextView = (TextView) findViewById(R.id.tv_carNo);
	}
	
	private void setData()
	{
		titleTextView.setText("个人资料");
		cancelButton.setText("注销");
		cancelButton.setVisibility(View.VISIBLE);
		SharedPreferences preferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
		mobileNoTextView.setText(preferences.getString("mobile", ""));
	}
	
	private void getData()
	{
		getInfo();
	}
	
	private void setListeners() {
		backButton.setOnClickListener(backButton_clickListener);
		cancelButton.setOnClickListener(cancelButton_clickListener);
		changeInfoButton.setOnClickListener(changeInfoButton_clickListener);
		changePasswordButton.setOnClickListener(changePasswordButton_clickListener);
	}
	
	
	View.OnClickListener backButton_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener cancelButton_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences prefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
			// Logout clears the flag and both stored credentials, so a later onStart here finds
			// the user logged out.
			prefs.edit().putBoolean("login", false).commit();
			// 清除登录信息
			prefs.edit().putString("mobile", "").commit();
			// 清除登录信息
			prefs.edit().putString("pwd", "").commit();
			
			ToastUtil.showMessage(UserInfoActivity.this, "注销成功！");
			
			finish();
		}
	};
	
	View.OnClickListener changeInfoButton_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(UserInfoActivity.this, ChangeInfoActivity.class);
			Bundle bundle = new Bundle();
			// These fields stay null until a profile reply has been parsed, so tapping edit before
			// that, or after a failed fetch, passes nulls.
			bundle.putString("name", name);
			bundle.putString("gender", gender);
			bundle.putString("model", model);
			bundle.putString("carNo", carNo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	View.OnClickListener changePasswordButton_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
		}
	};
	
	private void getInfo() {
		if (CheckNet.checkNet(this)) 
		{
			// The dialog is closed by the handler on the reply; with no network nothing is shown
			// or fetched, and the views keep their previous text.
			DialogUtil.showDialog(UserInfoActivity.this);
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					// get login information
					SharedPreferences prefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
					String mobileNo = prefs.getString("mobile", "");
					String password = prefs.getString("pwd", "");
					String result = HttpUtil.getData(getText(R.string.url_getinfo).toString(), mobileNo, password);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					myMessageHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			String result = (String) msg.obj;
			// A null reply becomes an empty array and takes the failure branch. For example,
			// "Li\n1\nSedan\nA123" sets the name view to "Li先生".
			String[] arrInfo = result == null ? new String[0] : result.split("\n");
			if (arrInfo.length >= 4) {
				// name, gender, model, carNo on separate lines
				name = arrInfo[0].trim();
				gender = arrInfo[1].trim();
				model = arrInfo[2].trim();
				carNo = arrInfo[3].trim();
				// Gender code "1" adds a male title, "2" adds a female title, and any other value
				// shows the bare name.
				if (gender.equals("1")) 
				{
					nameTextView.setText(name + "先生");
				} 
				else if (gender.equals("2")) 
				{
					nameTextView.setText(name + "女士");
				} else {
					nameTextView.setText(name);
				}
				typeTextView.setText(model);
				carNoTextView.setText(carNo);
			} else {
				ToastUtil.showMessage(UserInfoActivity.this, "个人资料获取失败！");
			}
			super.handleMessage(msg);
		}
	};


}
