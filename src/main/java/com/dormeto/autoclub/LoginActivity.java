/*
 * Signs the user in: it checks that mobile number and password are not empty, then sends both to
 * url_user_login on a worker thread. myMessageHandler gets the reply on the main thread. On "0" it
 * saves login=true, the mobile number and the password in the "LOGIN" preferences, which
 * AutoClubActivity, ChangeInfoActivity and ChangePasswordActivity read later. Codes 1, 2 and 3 get
 * their own messages and anything else gets a general failure.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormeto.autoclub.net.CheckNet;
import com.dormeto.autoclub.net.HttpUtil;
import com.dormeto.autoclub.util.DialogUtil;
import com.dormeto.autoclub.util.ToastUtil;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

	private Button backButton; // 返回按钮
	private Button submitButton; // 登录按钮
	private Button registerButton; // 注册按钮
	private TextView titleTextView; // 标题
	private EditText mobileNoEditText; // 手机号码
	private EditText passwordEditText; // 密码
	/**
	 * Set by the click listener and read later by both the worker thread and the handler. The
	 * saved values are therefore the ones sent, unless another submit overwrites them first.
	 */
	private String mobileNo; // 手机号码
	private String password; // 密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
		setData();
		setListeners();
	}

	// 返回按钮的单击监听器
	OnClickListener backButton_clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 登录按钮的单击监听器
	OnClickListener submitButton_clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mobileNo = mobileNoEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			// Mobile is checked before password, so only one error shows at a time. Input of only
			// spaces counts as empty.
			if (mobileNo == null || mobileNo.equals("")) {
				mobileNoEditText.requestFocus();
				mobileNoEditText.setError("请输入手机号码！");
			} else if (password == null || password.equals("")) {
				passwordEditText.requestFocus();
				passwordEditText.setError("请输入密码！");
			} else {
				login();
			}
		}
	};

	// 注册按钮的单击监听器
	OnClickListener registerButton_clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
	};

	// 查找组件
	private void findView() {
		backButton = (Button) findViewById(R.id.btn_back);
		submitButton = (Button) findViewById(R.id.btn_submit);
		registerButton = (Button) findViewById(R.id.btn_register);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		mobileNoEditText = (EditText) findViewById(R.id.et_mobileNo);
		passwordEditText = (EditText) findViewById(R.id.et_password);
	}

	// 设置数据
	private void setData() {
		titleTextView.setText("登录");
	}

	// 为各控件注册监听器
	private void setListeners() {
		backButton.setOnClickListener(backButton_clickListener);
		submitButton.setOnClickListener(submitButton_clickListener);
		registerButton.setOnClickListener(registerButton_clickListener);
	}

	// 用户登录
	private void login() {
		// With no network, nothing is sent and no dialog opens.
		if (CheckNet.checkNet(this)) {
			DialogUtil.showSubmitDialog(this);
			new Thread() {
				public void run() {
					Looper.prepare();
					String url = getText(R.string.url_user_login).toString();
					// Mobile number and password are sent by position after the URL.
					String result = HttpUtil.getData(url, mobileNo, password);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					myMessageHandler.sendMessage(message);
				}
			}.start();
		}
	}

	// 消息处理
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			DialogUtil.closeDialog(); // 关闭对话框
			// Trimmed so a reply like "3\n" still matches its code. A null reply skips to the
			// general failure message.
			String result = message.obj == null ? null : ((String) message.obj).trim();
			// 解析返回的数据
			if (result != null && !result.equals("")) {
				if (result.equals("0"))// 登录成功
				{
					SharedPreferences sharedPreferences = getSharedPreferences(
							"LOGIN", MODE_PRIVATE);
					// Three separate commits. Writing login=true is what makes AutoClubActivity's
					// onResume switch its button to the personal info screen.
					sharedPreferences.edit().putBoolean("login", true).commit();
					sharedPreferences.edit()
							.putString("mobile", mobileNo).commit();
					sharedPreferences.edit().putString("pwd", password)
							.commit();
					ToastUtil.showMessage(LoginActivity.this, "登录成功！");
					finish(); // 关闭当前Activity
				} else if (result.equals("1")) {
					ToastUtil.showMessage(LoginActivity.this, "手机号码或密码为空！");
				} else if (result.equals("2")) {
					ToastUtil.showMessage(LoginActivity.this, "手机号码格式错误！");
				} else if (result.equals("3")) {
					ToastUtil.showMessage(LoginActivity.this, "手机号码或密码错误！");
				} else {
					ToastUtil.showMessage(LoginActivity.this, "登录失败！");
				}
			} else {
				ToastUtil.showMessage(LoginActivity.this, "登录失败！");
			}
			super.handleMessage(message);
		}
	};
}
