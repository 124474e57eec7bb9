/*
 * Downloads an upgrade package whose URL comes in the "download" extra of the starting intent,
 * shows progress in a custom notification with id 100, then passes the finished file to
 * installation. onHandleIntent creates the notification, its manager and a pending intent as
 * fields, then starts a FileDownloader. The downloader's listener builds Messages and passes them
 * straight to the handler's handleMessage, so the handler code runs on whichever thread calls the
 * listener. The handler reads those fields, so it depends on onHandleIntent having set them first.
 * Before installing, installApk copies the running app's channel value into the downloaded file.
 */
package com.evtanix.plat.kaihu.update;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.base.lib.net.FileDownloader;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.ApkInstaller;
import com.evtanix.plat.kaihu.util.ChannelUtil;
import com.evtanix.plat.kaihu.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 升级客户端后台Service
 */
@SuppressLint("HandlerLeak")
public class AppUpgradeService extends IntentService {
	static final String TAG = AppUpgradeService.class.getSimpleName();
	private String downloadUrl;
	/**
	 * These three are created in onHandleIntent and read by the handler; they stay null until an
	 * intent with a non-empty download URL arrives.
	 */
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent contentPendingIntent = null;

	/**
	 * Message codes are 0 for a finished download with the file path in obj, 1 for a progress
	 * percent in obj as an Integer, and 2 for a cancel or failure; any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// Hides the progress block, shows the completion text and restores the content
				// intent, then cancels notification 100 and starts installation; obj must be
				// non-null here, or toString throws.
				notification.contentView.setViewVisibility(
						R.id.app_upgrade_progressblock, View.GONE);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentIntent = contentPendingIntent;
				notification.contentView.setTextViewText(
						R.id.app_upgrade_progresstext, "下载完成。");
				notificationManager.notify(100, notification);
				notificationManager.cancel(100);
				String filePath = msg.obj.toString();
				installApk(new File(filePath));
				break;
			}
			case 1: {
				// The unboxing needs an Integer in obj; a value of 42 sets the bar to 42 out of
				// 100 and the text to "42%".
				int progress = (Integer) msg.obj;
				notification.contentView.setProgressBar(
						R.id.app_upgrade_progressbar, 100, progress, false);
				notification.contentView.setTextViewText(
						R.id.app_upgrade_progresstext, progress + "%");
				notificationManager.notify(100, notification);
				break;
			}
			case 2:
				// Cancel and failure both only remove the notification; no retry is made.
				notificationManager.cancel(100);
				break;
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	public final void installApk(File file) {
		// 对download 文件添加渠道号;
		try {
			// Reads the channel from the running app and writes the same channel into the
			// downloaded file, so the new package carries it; any exception is printed and
			// installation goes on.
			Context context = AppUpgradeService.this;
			String md5 = "test_d4a8dfdaca4553f81766b2a131ca160b"; // 测试环境的md5
			String oldChannel = ChannelUtil.getChannel(context,
					"gupiaokaihu", md5);
			// A null channel makes trim throw, and the catch below absorbs that.
			oldChannel = oldChannel.trim();
			LogUtil.debug(TAG, "oldChannel " + oldChannel);
			ChannelUtil.writeChannel(file, oldChannel, "gupiaokaihu");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String apk = file.getPath();
		// When external storage is not mounted, the parent directory gets mode 755 and the file
		// gets 644, which lets other processes such as the package installer read them.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 处理无sd卡问题
			try {
				Runtime.getRuntime().exec("chmod 755 " + new File(apk).getParent());
				Runtime.getRuntime().exec("chmod 644 " + apk);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri uri = Uri.fromFile(file);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context such
		// as this Service.
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		ApkInstaller.install(this, install);
	}

	public AppUpgradeService() {
		// IntentService uses this name for its worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getExtras();
		// Nothing happens when the intent has no extras or when the "download" value is null or
		// empty.
		if (data != null) {
			downloadUrl = data.getString("download");
			if (!TextUtils.isEmpty(downloadUrl)) {
				// 启动下载服务
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				notification.contentView = new RemoteViews(getApplication()
						.getPackageName(), R.layout.app_upgrade_notification);
				Intent contentIntent = new Intent();
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentIntent.setClass(getApplication().getApplicationContext(),
						AppUpgradeService.class);
				// The request code is the app_name resource id, and FLAG_UPDATE_CURRENT replaces
				// the extras of an existing matching PendingIntent.
				contentPendingIntent = PendingIntent.getActivity(this,
						R.string.app_name, contentIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.icon = R.drawable.logo;
				notification.tickerText = "开始下载";
				notification.contentIntent = contentPendingIntent;
				notification.contentView.setProgressBar(
						R.id.app_upgrade_progressbar, 100, 0, false);
				notification.contentView.setTextViewText(
						R.id.app_upgrade_progresstext, "0%");
				// Cancelling and then notifying id 100 replaces any notification left from an
				// earlier download with a fresh one at 0%.
				notificationManager.cancel(100);
				notificationManager.notify(100, notification);

				FileDownloader downloader = new FileDownloader(getApplication(),
						downloadUrl, "");
				downloader.prepare();
				// The listener is set before start() is called, so callbacks raised by the
				// download reach the handler.
				downloader.setListener(new FileDownloader.DownloadListener() {
					@Override
					public final void onCancel() {
						// 移除下载通知
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.handleMessage(msg);
					}

					@Override
					public final void onProgress(int progress) {
						Log.d(TAG, "onProgress " + progress);
						// 发送进度消息
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = progress;
						handler.handleMessage(msg);
					}

					@Override
					public final void onFailed(int what, String response) {
						Log.d(TAG, "onFailed " + what + " " + response);
						// 发送下载失败消息
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.handleMessage(msg);
					}

					@Override
					public final void onSuccess(String fname) {
						Log.d(TAG, "onSuccess " + fname);
						// 下载成功，启动安装任务
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = fname;
						handler.handleMessage(msg);
					}
				});
				downloader.start();
			}
		}
	}
}
