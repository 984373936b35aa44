/*
 * Sends a roadside rescue request made of a type, an optional cause, a contact number, an address
 * and the last known coordinates. setData reads the saved login from the "LOGIN" preferences and
 * calls getLocation. getLocation starts the map manager held on the application object and builds
 * the location listener, which onResume registers and onPause removes. Each fix updates the stored
 * coordinates and asks for a reverse geocode, whose address fills the location field. Submitting
 * runs the HTTP request on a worker thread and reports the reply through myMessageHandler on the
 * UI thread.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormeto.autoclub.map.BMapApiDemoApp;
import com.dormeto.autoclub.net.CheckNet;
import com.dormeto.autoclub.net.HttpUtil;
import com.dormeto.autoclub.util.DialogUtil;
import com.dormeto.autoclub.util.ToastUtil;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public class RescueActivity extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescue);
        findView();
        setData();
        setListeners();
    }

    // onResume是系统执行完onCreate()后自动执行的
    protected void onResume() {
        // onResume runs after onCreate, so getLocation has already built mLocationListener and it
        // is non-null here; the manager is started again after each onPause stopped it.
        BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
        app.mBMapMan.getLocationManager().requestLocationUpdates(
                mLocationListener);
        app.mBMapMan.start();
        super.onResume();
    }

    // 暂停应用程序时释放GPS
    protected void onPause() {
        // 移除LocationListener监听
        BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
        // Removing the listener and stopping the manager keeps fixes from arriving while the
        // screen is hidden; onResume undoes both steps.
        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
        app.mBMapMan.stop();
        super.onPause();
    }

    private Button backButton;
    private Button submitButton;
    private TextView titleTextView;

    private RadioGroup typeRadioGroup;
    private RadioButton otherRadioButton;
    private EditText otherEditText;
    private EditText mobileNoEditText;
    private EditText locationEditText;
    private RadioButton r1RadioButton;
    private RadioButton r2RadioButton;
    private RadioButton r3RadioButton;
    private RadioButton r4RadioButton;

    /**
     * Account number from preferences, or an empty string when none is saved. It is sent as the
     * account field even if the user types a different contact number. It prefills the contact
     * field only when the "login" flag is true.
     */
    private String mobileNo;


    /**
     * Degrees from the latest fix; if no fix arrived before submit they stay 0.0 and are sent as
     * zeros.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    private MKSearch mMKSearch;
    private Thread sosThread; // 发送救援信息的线程
    private LocationListener mLocationListener = null; // 位置监听器

    private void findView() {
        backButton = (Button) this.findViewById(R.id.btn_back);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        titleTextView = (TextView) this.findViewById(R.id.tv_title);
        typeRadioGroup = (RadioGroup) this.findViewById(R.id.rg_type);
        otherRadioButton = (RadioButton) this.findViewById(R.id.rdo_other);
        otherEditText = (EditText) this.findViewById(R.id.et_other);
        mobileNoEditText = (EditText) this.findViewById(R.id.et_mobileNo);
        locationEditText = (EditText) this.findViewById(R.id.et_location);
        r1RadioButton = (RadioButton) this.findViewById(R.id.rdo_1);
        r2RadioButton = (RadioButton) this.findViewById(R.id.rdo_2);
        r3RadioButton = (RadioButton) this.findViewById(R.id.rdo_3);
        r4RadioButton = (RadioButton) this.findViewById(R.id.rdo_4);

        /*
         * OnTouch
         * 功能：设置按EditText选中，android为了按EditText焦点在EditText上面，不能出现弹出键盘，所以给EditText的onTouch事件
         * 设置FocusableInTouchMode为true，这样就可以弹出键盘
         */
        mobileNoEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 设置mobileNoEditText在触屏条件下为焦点
                mobileNoEditText.setFocusableInTouchMode(true);
                // Returning false leaves the touch unconsumed, so the field still handles it
                // normally, for example by focusing and placing the cursor.
                return false;
            }
        });

        locationEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 设置locationEditText在触屏条件下为焦点
                locationEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    private void setData() {
        titleTextView.setText("救援");
        SharedPreferences preferences = getSharedPreferences("LOGIN",
                MODE_PRIVATE);
        mobileNo = preferences.getString("mobile", "");
        //获取登录状态
        boolean isLogin = preferences.getBoolean("login", false);
        if(isLogin){
            mobileNoEditText.setText(mobileNo);
        }

        // getLocation has to run here in onCreate, because onResume registers the
        // mLocationListener it creates.
        getLocation();
    }

    private void setListeners() {
        backButton.setOnClickListener(backButton_clickListener);
        submitButton.setOnClickListener(submitButton_clickListener);
        typeRadioGroup
                .setOnCheckedChangeListener(typeRadioGroup_checkedChangeListener);
    }

    // 返回按钮单击事件
    View.OnClickListener backButton_clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            back();
        }
    };

    // 提交按钮单击事件
    View.OnClickListener submitButton_clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The four radio buttons map to codes "1" to "4"; with none of them checked, including
            // when the other option is chosen, the code is "0", and only "0" makes a typed cause
            // mandatory. For example, with r3 checked the type is "3" and an empty cause passes.
            String type = "";
            if (r1RadioButton.isChecked()) {
                type = "1";
            } else if (r2RadioButton.isChecked()) {
                type = "2";
            } else if (r3RadioButton.isChecked()) {
                type = "3";
            } else if (r4RadioButton.isChecked()) {
                type = "4";
            } else {
                type = "0";
            }

            String cause = otherEditText.getText().toString().trim();
            if (cause == null || cause.equals("")) {
                cause = "";
            }

            String location = locationEditText.getText().toString().trim();
            String contact = mobileNoEditText.getText().toString().trim();

            // Validation checks the contact, then the cause for type "0", then the location, and
            // stops at the first gap. Each failing field is made focusable in touch mode first so
            // requestFocus can take focus there and show the error.
            if (contact == null || contact.equals("")) {
                mobileNoEditText.setFocusableInTouchMode(true);
                mobileNoEditText.requestFocus();
                mobileNoEditText.setError("请输入联系电话！");
            } else if (type.equals("0")
                    && (cause == null || cause.equals(""))) {
                otherEditText.setFocusableInTouchMode(true);
                otherEditText.requestFocus();
                otherEditText.setError("请输入救援原因！");
            } else if (location == null || location.equals("")) {
                locationEditText.setFocusableInTouchMode(true);
                locationEditText.requestFocus();
                locationEditText.setError("请输入当前位置！");
            } else {
                // The account number and coordinates come from stored fields rather than the form;
                // only the contact and address are typed values.
                sendSOS(mobileNo, type, cause, contact, location, longitude,
                        latitude);
            }
        }
    };

    // 其他按钮选中事件
    RadioGroup.OnCheckedChangeListener typeRadioGroup_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The cause field is visible only while the other option is checked. Hiding it with
            // GONE keeps its text, which is still sent as the cause for types "1" to "4".
            if (checkedId == otherRadioButton.getId()) {
                otherEditText.setVisibility(View.VISIBLE);
                otherEditText.requestFocus();
            } else {
                otherEditText.setVisibility(View.GONE);
            }
        }
    };

    private void getLocation() {
        BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
        // The manager lives on the application object and is created and initialised with the app
        // key only the first time; later visits just start it.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey,
                    new BMapApiDemoApp.MyGeneralListener());
        }
        app.mBMapMan.start();

        // 搜索
        mMKSearch = new MKSearch();
        mMKSearch.init(app.mBMapMan, new MySearchListener());

        // 设置通过LocationListener方式，手机地位变更直接显示
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    // GeoPoint takes integer microdegrees, latitude first: a longitude of
                    // 116.4041234 truncates to 116404123. The largest value, 180 × 1e6 =
                    // 180000000, fits in an int.
                    int lon = (int) (longitude * 1e6);
                    int lat = (int) (latitude * 1e6);
                    // The answer arrives in MySearchListener.onGetAddrResult and overwrites the
                    // location field, so a later fix can replace an address the user typed.
                    mMKSearch.reverseGeocode(new GeoPoint(lat, lon));
                } else {
                    // 提示不能定位到位置
                    ToastUtil.showMessage(RescueActivity.this, "无法取得当前位置");
                }
            }
        };
    }

    /**
     * Only onGetAddrResult does any work, since this screen issues only reverse-geocode requests;
     * a null result leaves the field as it is.
     */
    public class MySearchListener implements MKSearchListener {
        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {
            if (res != null) {
                locationEditText.setText(res.strAddr);
            }
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result,
                int error) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int error) {
        }

        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int error) {
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult result, int error) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result,
                int error) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result,
                int error) {
        }
    }

    // 发送救援信息
    private void sendSOS(final String mobile, final String type,
            final String cause, final String contact, final String location,
            final double longitude, final double latitude) {

        if (CheckNet.checkNet(RescueActivity.this)) {
            DialogUtil.showSubmitDialog(RescueActivity.this);
            // As in registration, the blocking HTTP call runs off the UI thread and posts its
            // possibly null result with what 0.
            sosThread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    String url = RescueActivity.this.getText(R.string.url_sos)
                            .toString();
                    String result = HttpUtil.getData(url, mobile, type, cause,
                            contact, location, longitude, latitude);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    myMessageHandler.sendMessage(msg);
                }
            };
            sosThread.start();
        }
    }

    /**
     * Created on the main thread, so replies are handled on the UI thread. Only what 0 is handled:
     * a "0" reply closes the screen and then toasts success, while null, blank or any other reply
     * toasts failure and keeps the form.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                DialogUtil.closeDialog();

                String result = msg.obj == null ? null : ((String) msg.obj).trim();
                if (result == null || result.equals("")) {
                    ToastUtil.showMessage(RescueActivity.this, "救援发送失败！");
                } else {
                    if (result.equals("0")) {
                        back();
                        ToastUtil.showMessage(RescueActivity.this, "救援发送成功！");
                    } else {
                        ToastUtil.showMessage(RescueActivity.this, "救援发送失败！");
                    }
                }
                break;
            }
            }
            // Runs for every message after the switch; by then the sending thread has already
            // posted its result.
            sosThread.interrupt(); // 中断发送线程
            super.handleMessage(msg);
        }
    };

    private void back() {
        finish();
    }  
}
