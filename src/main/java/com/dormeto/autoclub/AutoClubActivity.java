/*
 * Builds the main grid from records saved as text in the "DATA" preferences, loading each entry's
 * icon from a private file and falling back to the launcher icon when that fails. onCreate calls
 * findView, getData, setData and setListeners in that order, because each step uses the views or
 * the list filled by the step before it. onResume re-reads the "login" flag from the "LOGIN"
 * preferences, which sets both the top button's label and the screen it opens. Tapping the first
 * grid item opens RescueActivity. Any other item either launches another app by package and class,
 * shows a notice, or offers to start DownloadUpdateService. The back key asks for confirmation
 * before calling Util.exit.
 */
package com.dormeto.autoclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.dormeto.autoclub.adapter.MainGvAdapter;
import com.dormeto.autoclub.entity.AutoClub;
import com.dormeto.autoclub.services.DownloadUpdateService;
import com.dormeto.autoclub.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class AutoClubActivity extends Activity {

	/**
	 * Refreshed on every onResume. It picks both the button text and whether a click opens
	 * UserInfoActivity or LoginActivity.
	 */
	private boolean isLogin; // 是否登录
	private Button loginButton; // 登录或个人资料按钮
	private Button backButton; // 返回按钮
	private GridView mainGridView; // 列表选择控件
	/**
	 * Filled once by getData in record order. A grid position is used directly as an index into
	 * this list, so list order must match the adapter's item order.
	 */
	private ArrayList<AutoClub> autoClubList = new ArrayList<AutoClub>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoclub);
		// Views must be found before setData and setListeners use them, and getData must fill the
		// list before setData hands it to the adapter.
		findView();
		getData();
		setData();
		setListeners();
	}

	@Override
	protected void onResume() {
		System.out.println("onResume");
		// Read here rather than in onCreate, so returning from LoginActivity or
		// ChangePasswordActivity, which write this flag, updates the label at once.
		isLogin = getSharedPreferences("LOGIN", MODE_PRIVATE).getBoolean("login", false);
		if (isLogin) {
			loginButton.setText("个人资料");
		} else {
			loginButton.setText("登录");
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the back key stops the activity from finishing directly. Leaving only happens
		// through the confirm button of exitDialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 登录或个人资料按钮的单击监听器
	OnClickListener loginButton_clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isLogin) {
				Intent intent = new Intent(AutoClubActivity.this,
						UserInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AutoClubActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	// mainGridView的项目单击监听器
	OnItemClickListener mainGridView_itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			// The first item always opens RescueActivity. The app fields of the record at index 0
			// are never looked at.
			case 0:
				Intent intent = new Intent(AutoClubActivity.this,
						RescueActivity.class);
				startActivity(intent);
				break;
			default:
				// The entry's local name becomes the dialog title and is later sent as the
				// download name.
				showDialog(autoClubList.get(position).getLocalName(), position);
				break;
			}
		}
	};

	// 查找组件
	private void findView() {
		loginButton = (Button) findViewById(R.id.btn_login);
		backButton = (Button) findViewById(R.id.btn_back);
		mainGridView = (GridView) findViewById(R.id.gv_main);
	}

	// 获取数据
	private void getData() {
		// 从SharedPreferences中读取数据
		String strAutoClub = getSharedPreferences("DATA", MODE_PRIVATE).getString("data",
				"");
		if (strAutoClub != null) {
			// One record per line. A blank line, such as the one after a trailing newline, or any
			// line with fewer than eight fields is skipped. Fields after index 7 are ignored.
			String[] arrayAutoClub = strAutoClub.split("\n");
			for (int i = 0; i < arrayAutoClub.length; i++) {
				// split takes a regular expression, so the pipe must be escaped to be matched
				// literally.
				String[] records = arrayAutoClub[i].split("\\|");
				if (records.length < 8) continue; // 空行或不完整的记录
				AutoClub item = new AutoClub();
				item.setId(records[0]);
				item.setSign(records[1]);
				item.setLocalName(records[2]); // 名称
				item.setIconUrl(records[3]); // 图标网址
				// The icon file name is the text after the last slash, for example
				// "icons/club.png" gives "club.png". With no slash, lastIndexOf gives -1, so +1
				// gives 0 and the whole field is used.
				item.setIconName(records[3].substring(records[3]
						.lastIndexOf("/") + 1)); // 图标名
				item.setSoftName(records[4]); // 软件名称
				item.setPackageName(records[5]); // 应用程序包名
				item.setActivityName(records[6]); // 应用程序类名
				item.setSoftUrl(records[7]); // 软件网址
				Bitmap bitmap = null;
				try {
					// A missing file throws FileNotFoundException, which is caught as an
					// IOException and leaves bitmap null. decodeStream also returns null for data
					// it cannot decode; both cases reach the fallback below.
					FileInputStream bitmapStream = openFileInput(item
							.getIconName());
					bitmap = BitmapFactory.decodeStream(bitmapStream);
					bitmapStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 如果不存在，默认显示应用图标
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}
				item.setIcon(bitmap); // 图标
				autoClubList.add(item);
			}
		}
	}

	// 设置数据
	private void setData() {
		// The main screen has nothing to go back to. INVISIBLE still keeps the button's space in
		// the layout.
		backButton.setVisibility(View.INVISIBLE);
		loginButton.setVisibility(View.VISIBLE);
		mainGridView.setAdapter(new MainGvAdapter(this, autoClubList));
	}

	// 为各控件注册监听器
	private void setListeners() {
		loginButton.setOnClickListener(loginButton_clickListener);
		mainGridView.setOnItemClickListener(mainGridView_itemClickListener);
	}

	// 对话框
	private void showDialog(final String title, int position) {
		// The ACTION_VIEW intent gets an explicit component below, so only that package and class
		// can receive it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		final AutoClub autoClub = autoClubList.get(position);
		// 如果此项应用的信息为空，显示提示对话框
		if (autoClub.getSoftName().equals(" ")
				|| autoClub.getPackageName().equals(" ")
				|| autoClub.getActivityName().equals(" ")
				|| autoClub.getSoftUrl().equals(" ")) {
			// A field holding exactly one space marks an entry with no app, so only a notice is
			// shown. Any other value, even an empty string, goes on to the launch check.
			new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setMessage("暂时没有" + title + "软件，请使用其他功能！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		} else {
			intent.setClassName(autoClub.getPackageName(),
					autoClub.getActivityName());
			// 查看此项应用的页面是否存在
			List<ResolveInfo> acts = getPackageManager().queryIntentActivities(
					intent, 0);
			if (acts.size() > 0) {
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提醒")
						.setMessage("您还没有安装" + title + "软件，请点击确定下载并安装！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// This new intent shadows the outer one. The extras "name"
										// and "url" are the only data passed to
										// DownloadUpdateService.
										Intent intent = new Intent(
												AutoClubActivity.this,
												DownloadUpdateService.class);
										Bundle bundle = new Bundle();
										bundle.putString("name", title); // 此项应用的名称
										bundle.putString("url",
												autoClub.getSoftUrl()); // 此项应用的网址
										intent.putExtras(bundle);
										startService(intent);
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			}
		}
	}

	// 退出对话框
	private void exitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setMessage("确定要退出车友行吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.exit(AutoClubActivity.this);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
}
