/*
 * Background service that downloads an APK named by the "download" extra, shows progress in a
 * custom notification with id 100, and hands the file to the package installer. onStartCommand
 * builds the DownloadInfo and the notification, then starts a DownloadThread. The thread either
 * reuses an existing valid APK or calls DownloadManager with a shared UpgradeCallback, whose
 * callbacks update the notification. The callbacks post code 0 to the handler after a completed,
 * valid download and -1 on failure. The notification, contentIntent, downloadInfo, downloadFile
 * and lastProgress fields are shared, so onStartCommand must run before the thread and callbacks
 * touch them.
 */
package com.wbtech.ums.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.ApkInstaller;
import com.wbtech.ums.common.UmsLog;

import java.io.File;
import java.io.IOException;

@SuppressLint("HandlerLeak")
public class AppUpgradeService extends Service {
	
	NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent contentIntent = null;
	private File downloadDir = null;
	File downloadFile = null;
	private DownloadInfo downloadInfo;
	/**
	 * Starts at -1 so the first notification update fires once progress reaches 4 (-1 + 5);
	 * onStartCommand resets it for each request.
	 */
	private int lastProgress = -1;
	private Handler handler = new UpgradeHandler(this);
	/**
	 * Created on the first download and reused by later ones.
	 */
	private UpgradeCallback downloadListener;// 任务下载监听的对象
	
	protected final void startDownload(DownloadInfo info) {
        if (null == downloadListener) downloadListener = new UpgradeCallback();
        DownloadManager.getInstance().download(info, downloadListener);
    }
	
	/***
	 * 安装apk
	 *
	 * @param file
	 *            apk文件
	 */
	public final void installApk(final File file) {
		// When external storage isn't mounted, the APK sits under the app's private files dir, so
		// the dir and file are opened to other readers (755/644). This step uses the downloadDir
		// and downloadFile fields that DownloadThread sets, not the file argument.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				Runtime.getRuntime().exec("chmod 755 " + downloadDir);
				Runtime.getRuntime().exec(
						"chmod 644 " + downloadFile.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		ApkInstaller.install(this, intent);
	}
	
	/**
	 * A file counts as valid only if PackageManager can parse it as a package archive; any
	 * exception is treated as invalid.
	 */
	public final boolean isValidApk(String filename) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(filename,
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each early exit stops the service and returns START_NOT_STICKY, so the system doesn't
		// recreate it after killing it.
		if (intent == null) {
			AppUpgradeService.class.getName();
			UmsLog.log();
			this.stopSelf();
			return START_NOT_STICKY;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			AppUpgradeService.class.getName();
			UmsLog.log();
			this.stopSelf();
			return START_NOT_STICKY;
		}

		String remoteApkUrl = bundle.getString("download");
		if (remoteApkUrl == null) {
			AppUpgradeService.class.getName();
			UmsLog.log();
			this.stopSelf();
			return START_NOT_STICKY;
		}

		AppUpgradeService.class.getName();
		UmsLog.log();
		final String localApkPath;
		// Example: with external storage mounted the APK goes to
		// <external>/hexin/bankfinancing/download, otherwise to <filesDir>/download.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			localApkPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "hexin" + File.separator
					+ "bankfinancing" + File.separator + "download";
		} else {
			localApkPath = getFilesDir().getPath() + File.separator + "download";
		}
		final File dir = new File(localApkPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// The file name is the text after the last slash, e.g. ".../pkg/app.apk" gives "app.apk".
		// A URL without a slash leaves the name null.
		final int index = remoteApkUrl.lastIndexOf("/");
		String myUrl = null;
		if (index != -1) {
			myUrl = remoteApkUrl.substring(index + 1);
		}
		DownloadInfo info = new DownloadInfo();
		info.setDirPath(localApkPath);// 文件夹
		info.setUrl(remoteApkUrl);// 文件地址
		info.setFileName(myUrl);// 文件名称
		downloadInfo = info;
		lastProgress = -1;
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.app_upgrade_notification);

		Intent nullIntent = new Intent();
		nullIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		nullIntent.setClass(getApplication().getApplicationContext(),
				AppUpgradeService.class);
		contentIntent = PendingIntent.getActivity(this,
				R.string.app_name, nullIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification.icon = R.drawable.logo;
		notification.tickerText = "开始下载";
		notification.contentIntent = contentIntent;
		notification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
		// Cancelling id 100 first clears a notification left by an earlier run before the fresh
		// one at 0% is posted.
		notificationManager.cancel(100);
		notificationManager.notify(100, notification);

		DownloadThread t = new DownloadThread();
		t.start();
		// The download runs on its own thread, so this returns at once with the base Service's
		// restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	final class DownloadThread extends Thread {
		@Override
		public final void run() {
			// downloadDir is set only while null, so later starts keep the first directory even if
			// downloadInfo names another.
			if (downloadDir == null) {
				downloadDir = new File(downloadInfo.getDirPath());
			}
			if (!downloadDir.exists()) {
				if (!downloadDir.mkdirs()) {
					stopSelf();
					return;
				}
			}
			downloadFile = new File(downloadDir.getPath() + "/" + downloadInfo.getFileName());
			
			// An existing file that parses as an APK is installed right away, and no download
			// happens.
			if (downloadFile.exists() && downloadFile.isFile()) {
				if (isValidApk(downloadFile.getPath())) {
					installApk(downloadFile);
					notificationManager.cancel(100);
					stopSelf();
					return;
				}
			}

			// An exception from startDownload posts -1; either way, stopSelf follows once
			// startDownload returns.
			try {
				startDownload(downloadInfo);
			} catch (Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = -1;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			stopSelf();
		}
	}
	
	private final class UpgradeCallback implements DownloadTask.DownloadListener {
    	
    	@Override
		public final void onComplete() {
    		// 8 is View.GONE, which hides the progress block before the completion text is posted
    		// with a sound.
    		notification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, 8);
    		notification.defaults = Notification.DEFAULT_SOUND;
    		notification.contentIntent = contentIntent;
    		notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载完成。");
    		notificationManager.notify(100, notification);
            if (downloadFile.exists() && downloadFile.isFile()) {
                if (isValidApk(downloadFile.getPath())) {
                	Message msg = handler.obtainMessage();
                	msg.what = 0;
                	handler.sendMessage(msg);
                }
            }
    		// The notification is cancelled right after it is posted, whether or not the file
    		// passed the check.
    		notificationManager.cancel(100);
		}
		
    	@Override
		public final void onProgress(long writeLength, long contentLength) {
    		// Computed in floating point, e.g. 3400 of 10000 bytes gives 34. A zero contentLength
    		// doesn't throw: it yields Integer.MAX_VALUE, or 0 when nothing has been written.
    		int progress = (int) (1.0 * writeLength / contentLength * 100.0);
    		// The notification is redrawn only after progress grows by at least 5 points, e.g.
    		// after 34 the next update is at 39, which limits notification traffic.
    		if (progress >= lastProgress + 5) {
    			notification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, progress,
    					false);
    			notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, progress + "%");
    			notificationManager.notify(100, notification);
    			lastProgress = progress;
    		}
		}
		
    	@Override
		public final void onError() {
			// Download failures take the same -1 path as exceptions caught in DownloadThread.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			handler.sendMessage(msg);
		}
    }
}
