/*
 * Edits the user's profile: it fills in name, gender, car model and plate from the intent extras,
 * then sends the edited values. On submit, change sends them together with the mobile number and
 * password stored in the "LOGIN" preferences to url_changeinfo on a worker thread. The result goes
 * back through myMessageHandler, which closes the submit dialog, finishes on "0" and shows a
 * failure toast otherwise.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormeto.autoclub.net.CheckNet;
import com.dormeto.autoclub.net.HttpUtil;
import com.dormeto.autoclub.util.DialogUtil;
import com.dormeto.autoclub.util.ToastUtil;

/**
 * 修改资料界面
 */
public class ChangeInfoActivity extends Activity {

	private Button backButton; // 返回按钮
	private Button submitButton; // 提交按钮
	private TextView titleTextView; // 标题
	private EditText nameEditText; // 姓名
	private RadioButton manRadioButton; // 男
	private RadioButton womenRadioButton; // 女
	private RadioButton noRadioButton; // 未选择
	private EditText modelEditText; // 车型
	private EditText carNoEditText; // 车牌
	private String name; // 姓名
	/**
	 * The same codes are read in setData and written by the submit listener.
	 */
	private String gender; // 性别(0未选择，1男，2女)
	private String model; // 车型
	private String carNo; // 车牌

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeinfo);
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
			String nameStr = nameEditText.getText().toString().trim();
			String modelStr = modelEditText.getText().toString().trim();
			// No field is required here. Empty strings are sent as they are, unlike the password
			// and login screens.
			String carNoStr = carNoEditText.getText().toString().trim();
			String genderStr;
			// The reverse of the mapping in setData. For example, choosing the woman option sends
			// "2", and no checked option sends "0".
			if (manRadioButton.isChecked()) {
				genderStr = "1";
			} else if (womenRadioButton.isChecked()) {
				genderStr = "2";
			} else {
				genderStr = "0";
			}
			change(nameStr, genderStr, modelStr, carNoStr);
		}
	};

	// 查找组件
	private void findView() {
		backButton = (Button) findViewById(R.id.btn_back);
		submitButton = (Button) findViewById(R.id.btn_submit);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		nameEditText = (EditText) findViewById(R.id.et_name);
		manRadioButton = (RadioButton) findViewById(R.id.radio_man);
		womenRadioButton = (RadioButton) findViewById(R.id.radio_woman);
		noRadioButton = (RadioButton) findViewById(R.id.radio_no);
		modelEditText = (EditText) findViewById(R.id.et_model);
		carNoEditText = (EditText) findViewById(R.id.et_carNo);
	}

	// 设置数据
	private void setData() {
		titleTextView.setText("修改资料");
		Bundle extras = getIntent().getExtras();
		// Opened without extras, the fields stay empty and the submit still works from whatever
		// the user types.
		if (extras != null) {
			name = extras.getString("name");
			gender = extras.getString("gender");
			model = extras.getString("model");
			carNo = extras.getString("carNo");
			// 设置姓名、车型、车牌
			nameEditText.setText(name);
			modelEditText.setText(model);
			carNoEditText.setText(carNo);
			// 设置性别
			if (gender.equals("1")) // 男
			{
				manRadioButton.setChecked(true);
			} else if (gender.equals("2")) // 女
			{
				womenRadioButton.setChecked(true);
			} else { // 未选择
				noRadioButton.setChecked(true);
			}
		}
	}

	// 为各控件注册监听器
	private void setListeners() {
		backButton.setOnClickListener(backButton_clickListener);
		submitButton.setOnClickListener(submitButton_clickListener);
	}

	// 修改个人资料
	private void change(final String name, final String gender,
			final String model, final String plateno) {
		// When checkNet returns false, no dialog is shown and no request is made.
		if (CheckNet.checkNet(this)) {
			DialogUtil.showSubmitDialog(this);
			new Thread() {
				public void run() {
					Looper.prepare();
					// The stored credentials identify the user on the server. They come from
					// LoginActivity, so this screen expects a prior login.
					SharedPreferences sharedPreferences = getSharedPreferences(
							"LOGIN", MODE_PRIVATE);
					String mobileNo = sharedPreferences
							.getString("mobile", "");
					String password = sharedPreferences.getString("pwd", "");
					String url = getText(R.string.url_changeinfo).toString();
					// Arguments are passed by position after the URL: mobile, password, name,
					// gender, model, plate.
					String result = HttpUtil.getData(url, mobileNo, password,
							name, gender, model, plateno);
					Message message = new Message();
					message.what = 0;
					message.obj = result;
					// myMessageHandler was created with the activity on the main thread, so
					// handleMessage runs there and may touch views and dialogs.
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
			// Trimming lets a reply such as " 0\n" count as success. A null or empty reply falls
			// to the last failure branch.
			String result = message.obj == null ? null : ((String) message.obj).trim();
			// 解析返回的数据
			if (result != null && !result.equals("")) {
				if (result.equals("0")) // 修改成功
				{
					// Only an exact "0" finishes the screen. Any other code, for example "1",
					// keeps the form open with its edits.
					finish();
					ToastUtil.showMessage(ChangeInfoActivity.this, "资料修改成功！");
				} else {
					ToastUtil.showMessage(ChangeInfoActivity.this, "资料修改失败！");
				}
			} else {
				ToastUtil.showMessage(ChangeInfoActivity.this, "资料修改失败！");
			}
			super.handleMessage(message);
		}
	};
}
