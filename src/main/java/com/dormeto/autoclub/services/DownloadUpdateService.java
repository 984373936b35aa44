/*
 * Downloads a file in the background while showing its progress in a notification, then opens the
 * package installer. onCreate must run first, because onStartCommand uses the notification manager
 * and the handler it creates. onStartCommand reads the "name" and "url" extras, shows 0%, and
 * starts a worker thread that calls download. The thread then posts back through the handler to
 * cancel the notification, install or toast a failure, and stop the service.
 */
package com.dormeto.autoclub.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.dormeto.autoclub.R;
import com.dormeto.autoclub.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载应用：在通知栏显示进度，下载完成后打开安装界面
 */
public class DownloadUpdateService extends Service {

	/**
	 * Every update uses this one id, so each notify replaces the previous one, and concurrent
	 * downloads share a single notification.
	 */
	private static final int NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A Handler built with no arguments uses the looper of the thread that creates it;
		// onCreate runs on the main thread, so posted work runs there.
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String name = intent.getStringExtra("name");
		final String url = intent.getStringExtra("url");
		showProgress(name, 0);
		new Thread() {
			@Override
			public void run() {
				final File file = download(name, url);
				// The toast and startActivity are posted to the main thread rather than run on the
				// worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						notificationManager.cancel(NOTIFICATION_ID);
						if (file != null) {
							install(file);
						} else {
							ToastUtil.showMessage(DownloadUpdateService.this, name + "下载失败！");
						}
						// The no-argument stopSelf stops the service regardless of any later start
						// requests.
						stopSelf();
					}
				});
			}
		}.start();
		// After being killed, the service is not restarted, so an interrupted download is not
		// resumed.
		return START_NOT_STICKY;
	}

	// 下载文件，失败时返回null
	private File download(String name, String url) {
		// The file is named after the URL's last path segment; for example,
		// .../files/violation.apk becomes violation.apk. An existing file with that name is
		// overwritten.
		File file = new File(getExternalFilesDir(null), url.substring(url.lastIndexOf("/") + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength returns -1 when the server sends no length; the length > 0 check
			// then skips progress updates.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			int percent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// The long arithmetic avoids int overflow: 30,000,000 bytes times 100 would exceed
				// Integer.MAX_VALUE. An update is sent only when the whole percent rises, so there
				// are at most 100 per download.
				if (length > 0 && done * 100L / length > percent) {
					percent = (int) (done * 100L / length);
					showProgress(name, percent);
				}
			}
			// An exception thrown while writing skips these closes and returns null from the
			// catch.
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 在通知栏显示下载进度
	private void showProgress(String name, int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.update_statusbar);
		views.setImageViewResource(R.update_id.ivLogo, R.drawable.ic_launcher);
		views.setTextViewText(R.update_id.tv_name, name);
		// The maximum is 100 and the bar is determinate, so percent maps directly to its fill.
		views.setProgressBar(R.update_id.pbDownload, 100, percent, false);
		views.setTextViewText(R.update_id.tvProcess, percent + "%");
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContent(views)
				.setOngoing(true).build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	// 打开安装界面
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
