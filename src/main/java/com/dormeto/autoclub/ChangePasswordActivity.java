/*
 * Changes the password: it checks that the three fields are filled and that new and confirmation
 * match, then posts the old and new passwords with the stored mobile number to url_changepwd on a
 * worker thread. myMessageHandler receives the reply on the main thread and closes the submit
 * dialog. On "0" it clears login, mobile and pwd in the "LOGIN" preferences and opens
 * LoginActivity, so the user must sign in again with the new password. AutoClubActivity's onResume
 * then sees the login flag as false.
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
 * 修改密码界面
 */
public class ChangePasswordActivity extends Activity {

	private Button backButton; // 返回按钮
	private Button submitButton; // 提交按钮
	private TextView titleTextView; // 标题
	private EditText oldPwdEditText; // 旧密码
	private EditText newPwdEditText; // 新密码
	private EditText affirmPwdEditText; // 确认密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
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

	// 提交按钮的单击监听器
	OnClickListener submitButton_clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String oldPwdStr = oldPwdEditText.getText().toString().trim();
			String newPwdStr = newPwdEditText.getText().toString().trim();
			String affirmPwdStr = affirmPwdEditText.getText().toString().trim();
			// Checks run in order and only the first failing field gets focus and an error.
			// Because values are trimmed, input of only spaces counts as empty.
			if (oldPwdStr == null || oldPwdStr.equals("")) {
				oldPwdEditText.requestFocus();
				oldPwdEditText.setError("请输入旧密码！");
			} else if (newPwdStr == null || newPwdStr.equals("")) {
				newPwdEditText.requestFocus();
				newPwdEditText.setError("请输入新密码！");
			} else if (affirmPwdStr == null || affirmPwdStr.equals("")) {
				affirmPwdEditText.requestFocus();
				affirmPwdEditText.setError("请输入确认密码！");
			} else if (!newPwdStr.equals(affirmPwdStr)) {
				affirmPwdEditText.requestFocus();
				affirmPwdEditText.setError("两次密码输入不一致！");
			} else {
				change(oldPwdStr, newPwdStr);
			}
		}
	};

	// 查找组件
	private void findView() {
		backButton = (Button) findViewById(R.id.btn_back);
		submitButton = (Button) findViewById(R.id.btn_submit);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		oldPwdEditText = (EditText) findViewById(R.id.et_oldPwd);
		newPwdEditText = (EditText) findViewById(R.id.et_newPwd);
		affirmPwdEditText = (EditText) findViewById(R.id.et_affirmPwd);
	}

	// 设置数据
	private void setData() {
		titleTextView.setText("修改密码");
	}

	// 为各控件注册监听器
	private void setListeners() {
		backButton.setOnClickListener(backButton_clickListener);
		submitButton.setOnClickListener(submitButton_clickListener);
	}

	// 修改用户密码
	private void change(final String password, final String newpasswd) {
		if (CheckNet.checkNet(this)) {
			DialogUtil.showSubmitDialog(this);
			new Thread() {
				public void run() {
					// Prepares a Looper on the worker thread before the network call. The reply is
					// still delivered through the main-thread handler below.
					Looper.prepare(); // 创建Looper
					SharedPreferences sharedPreferences = getSharedPreferences(
							"LOGIN", MODE_PRIVATE);
					String mobileNo = sharedPreferences
							.getString("mobile", "");
					String url = getText(R.string.url_changepwd).toString();
					// Arguments go by position: mobile, old password, new password.
					String result = HttpUtil.getData(url, mobileNo, password,
							newpasswd);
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
			// Trimmed so whitespace around the code is ignored. A null or blank reply is treated
			// as failure.
			String result = message.obj == null ? null : ((String) message.obj).trim();
			// 解析返回的数据
			if (result != null && !result.equals("")) {
				if (result.equals("0")) // 修改成功
				{
					ToastUtil.showMessage(ChangePasswordActivity.this, "密码修改成功！");
					// 用户退出登录
					SharedPreferences sharedPreferences = getSharedPreferences(
							"LOGIN", MODE_PRIVATE);
					// Each key is written in its own synchronous commit. Resetting login to false
					// makes other screens treat the user as logged out.
					sharedPreferences.edit().putBoolean("login", false)
							.commit();
					sharedPreferences.edit().putString("mobile", "").commit();
					sharedPreferences.edit().putString("pwd", "").commit();
					// 跳转到登录页面
					Intent intent = new Intent(ChangePasswordActivity.this,
							LoginActivity.class);
					// The new password is not saved, so LoginActivity starts with empty fields and
					// the user re-enters it.
					startActivity(intent);
					finish(); // 关闭当前Activity;
				} else {
					ToastUtil.showMessage(ChangePasswordActivity.this, "密码修改失败！");
				}
			} else {
				ToastUtil.showMessage(ChangePasswordActivity.this, "密码修改失败！");
			}
			super.handleMessage(message);
		}
	};
}
