/*
 * Collects a mobile number and a password typed twice, checks them on the device, then sends them
 * to the registration URL from resources. Because the listeners use the fields that findView
 * fills, onCreate binds the views, sets the title and attaches listeners in that order. A valid
 * submit starts a worker thread for the HTTP call. Its reply string comes back as a Message to
 * myMessageHandler, which closes the progress dialog and maps the reply code to a toast, closing
 * the screen only on success.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormeto.autoclub.net.CheckNet;
import com.dormeto.autoclub.net.HttpUtil;
import com.dormeto.autoclub.util.DialogUtil;
import com.dormeto.autoclub.util.ToastUtil;

public class RegisterActivity extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // findView must run before setData and setListeners, since both dereference the view
        // fields it assigns; in the other order they would throw NullPointerException.
        findView();
        setData();
        setListeners();
    }

    private Button backButton;
    private Button submitButton;
    private TextView titleTextView;
    private EditText mobileNoEditText;
    private EditText passwordEditText;
    private EditText affirmPasswordEditText;

    private void findView() {
        backButton = (Button) this.findViewById(R.id.btn_back);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        titleTextView = (TextView) this.findViewById(R.id.tv_title);
        mobileNoEditText = (EditText) this.findViewById(R.id.et_mobileNo);
        passwordEditText = (EditText) this.findViewById(R.id.et_password);
        affirmPasswordEditText = (EditText) this
                .findViewById(R.id.et_affirmPassword);

    }

    private void setData() {
        titleTextView.setText("注册");
    }

    private void setListeners() {
        backButton.setOnClickListener(backButton_clickListener);
        submitButton.setOnClickListener(submitButton_clickListener);
    }

    // 返回按钮
    View.OnClickListener backButton_clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            RegisterActivity.this.finish();
        }
    };

    // 提交按钮
    View.OnClickListener submitButton_clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each input is trimmed, so a field holding only spaces counts as empty, and
            // surrounding spaces are never sent.
            String mobileNo = mobileNoEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            String affirmPassword = affirmPasswordEditText.getText().toString()
                    .trim();

            // Checks run in field order and stop at the first failure, so one tap marks at most
            // one field; the match check compares trimmed values, so "abc" and "abc " are equal.
            if (mobileNo == null || mobileNo.equals("")) {
                mobileNoEditText.requestFocus();
                mobileNoEditText.setError("请输入手机号码！");
            } else if (password == null || password.equals("")) {
                passwordEditText.requestFocus();
                passwordEditText.setError("请输入密码！");
            } else if (affirmPassword == null || affirmPassword.equals("")) {
                affirmPasswordEditText.requestFocus();
                affirmPasswordEditText.setError("请输入确认密码！");
            } else if (!password.equals(affirmPassword)) {
                affirmPasswordEditText.requestFocus();
                affirmPasswordEditText.setError("两次密码输入不一致！");
            } else {
                // 调用注册方法
                register(mobileNo, password);
            }
        }
    };

    // 调用注册方法
    private void register(final String mobile, final String password) {

        // When checkNet returns false this method shows no dialog and starts no thread.
        if (CheckNet.checkNet(RegisterActivity.this)) {
            DialogUtil.showSubmitDialog(RegisterActivity.this);
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    String url = RegisterActivity.this.getText(
                            R.string.url_user_register).toString();
                    // The blocking HTTP call runs off the UI thread; its result, which may be
                    // null, travels in msg.obj with what set to 0.
                    String result = HttpUtil.getData(url, mobile, password);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    myMessageHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * The handler is built as a field while the activity is constructed on the main thread, so it
     * binds to the main Looper and handleMessage runs on the UI thread, where dialogs and toasts
     * may be touched.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtil.closeDialog();
            String result = msg.obj == null ? null : ((String) msg.obj).trim();
            if (result == null || result.equals("")) {
                ToastUtil.showMessage(RegisterActivity.this, "注册失败！");
            } else {
                // Reply codes: "0" is success and closes the screen; "1" means an empty number or
                // password, "2" a bad number format, "3" a number already registered; null, blank
                // or any other code gives the generic failure toast and keeps the form open.
                if (result.equals("0")) {
                    ToastUtil.showMessage(RegisterActivity.this, "注册成功！");
                    RegisterActivity.this.finish();
                } else if (result.equals("1")) {
                    ToastUtil.showMessage(RegisterActivity.this, "手机号码或密码为空！");
                } else if (result.equals("2")) {
                    ToastUtil.showMessage(RegisterActivity.this, "手机号码格式错误！");
                } else if (result.equals("3")) {
                    ToastUtil.showMessage(RegisterActivity.this, "手机号码已被注册！");
                } else {
                    ToastUtil.showMessage(RegisterActivity.this, "注册失败！");
                }
            }
            super.handleMessage(msg);
        }
    };

}
