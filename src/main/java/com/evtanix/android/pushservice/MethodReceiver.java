/*
 * Receives push-service broadcasts and dispatches on the intent action: method calls sent by an
 * app, heartbeats, package removals and system shutdown. For METHOD intents it first starts
 * PushService if the service is not detected. It then routes the "method" extra to PushManager
 * once isPushReady confirms both PushService.instance and the PushManager singleton exist. A local
 * needkill flag records whether any branch took charge, and if none did the receiver kills its own
 * process. Heartbeats and package removals restart the service when it is not running, and
 * shutdown closes the PushManager connection.
 */
package com.evtanix.android.pushservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.evtanix.android.core.log.LogUtil;
import com.evtanix.android.core.push.FeedbackFormatter;
import com.evtanix.android.core.push.IntentExtras;
import com.evtanix.android.core.push.PushManager;
import com.evtanix.android.pushservice.util.FeedbackCache;
import com.evtanix.android.pushservice.util.PushUtils;

import java.util.List;

/**
 * push单独功能的广播，处理的action有：<br>
 * 1、上行方法调用：com.evtanix.android.push.action.METHOD<br>
 * Intent中含有：method<br>
 * 2、心跳：com.evtanix.android.push.action.HEARTBEAT<br>
 * 3、监控是否被卸载：android.intent.action.PACKAGE_REMOVED<br>
 * 4、系统关机：android.intent.action.ACTION_SHUTDOWN<br>
 * 
 */
public class MethodReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// needkill starts true, and every branch that starts the service or hands the request to
		// PushManager clears it; for example, method_bind arriving while the service is reported
		// running but PushService.instance is null leaves it true, and the process is killed at
		// the end.
		boolean needkill = true;
		if ("com.evtanix.android.push.action.METHOD".equals(intent.getAction())) {// 处理APP发来的命令
			String method = intent.getStringExtra("method");
			// This check runs before the method is even inspected, so any request that finds the
			// service down starts it and can never lead to the kill below.
			if (isServiceNotRunning(context)) {
				startPushService(context);
				needkill = false;
			}
			if ("method_start".equals(method)) {// startpush
				// The first test uses PushUtils and the fallback uses the ActivityManager scan, so
				// needkill stays true only when both report the service absent.
				if (isServiceNotRunning(context)) {
					startPushService(context);
					needkill = false;
				} else if (isServiceRunning(context)) {
					needkill = false;
				}
			} else if ("method_bind".equals(method)) {// bindApp
				// Each PushManager branch acts only when isPushReady holds; otherwise needkill
				// keeps its value.
				if (isPushReady()) {
					LogUtil.debug("MethodReceiver", "广播接受绑定操作请求");
					PushManager.getInstance().bindApp(intent);
					needkill = false;
				}
			} else if ("method_unbind".equals(method)) {
				LogUtil.debug("MethodReceiver", "MethodReceiver_onReceive:info=method,UNBIND");
				if (isPushReady()) {
					PushManager.getInstance().unbindApp(intent);
					needkill = false;
				}
			} else if ("method_addtags".equals(method)) {// addTags
				if (isPushReady()) {
					LogUtil.debug("MethodReceiver", "MethodReceiver_onReceive:info=method,ADDTAGS");
					PushManager.getInstance().addTags(intent);
					needkill = false;
				}
			} else if ("method_deltags".equals(method)) {// delTags
				LogUtil.debug("MethodReceiver", "MethodReceiver_onReceive:info=method,DELTAGS");
				if (isPushReady()) {
					PushManager.getInstance().deleteTags(intent);
					needkill = false;
				}
			} else if ("method_feedback".equals(method)) {// Feedback
				LogUtil.debug("MethodReceiver", "MethodReceiver_onReceive:info=method,FEEDBACK");
				if (isPushReady()) {
					PushManager.getInstance();
					String appId = IntentExtras.getAppId(intent);
					String pushId = intent == null ? null : intent.getStringExtra("push_id");
					String type = intent != null ? intent.getStringExtra("type") : null;
					// FeedbackFormatter.format can return null, in which case nothing is cached,
					// yet needkill is still cleared because push was ready.
					String feedback = FeedbackFormatter.format(appId, pushId, IntentExtras.getUserId(intent), type);
					if (feedback != null) {
						// 缓存回馈
						FeedbackCache.save(PushContextHolder.getInstance().getContext(), feedback);
						LogUtil.debug("ConnectionManager", "缓存回馈");
					}
					needkill = false;
				}
			} else {
				// An unknown or missing method value never kills the process.
				needkill = false;
			}
			if (needkill) {
				// This kills the process that is running this receiver.
				Process.killProcess(Process.myPid());
			}
		} else if ("com.evtanix.android.push.action.HEARTBEAT".equals(intent.getAction())) {// 心跳
			LogUtil.debug("MethodReceiver", "心跳触发");
			// The heartbeat decides with the ActivityManager scan rather than with PushUtils.
			if (isServiceRunning(context)) {
				// 触发心跳
				PushManager.getInstance().sendHeartbeat();
			} else {
				LogUtil.debug("MethodReceiver", "心跳触发发现自己的服务不存在");
				// 触发启动push服务
				ensureServiceRunning(context);
			}
		} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {// APP卸载
			LogUtil.debug("MethodReceiver", "客户端卸载： " + intent.getDataString());
			// 通知push当前应用被卸载
			if (isPushReady() && PushManager.getInstance().getRegistry() != null) {
				PushManager.getInstance().getRegistry().onAppRemoved(intent.getDataString());
			}
			// 确保服务开启
			ensureServiceRunning(context);
		} else if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
			LogUtil.debug("MethodReceiver", "系统关机");
			// This only closes an existing connection; when there is none, shutdown does nothing.
			if (PushManager.getInstance() != null && PushManager.getInstance().getConnection() != null) {
				PushManager.getInstance().getConnection().close();
			}
		}
	}

	/** 确保服务开启 */
	private static void ensureServiceRunning(Context context) {
		// This starts the service only when PushUtils reports it absent, so repeated heartbeats do
		// not send a start for a service that is already running.
		if (isServiceNotRunning(context)) {
			startPushService(context);
		}
	}

	/** pushservice是否没有运行 */
	private static boolean isServiceNotRunning(Context context) {
		return !PushUtils.isServiceRunning(context, "com.evtanix.android.pushservice.PushService");
	}

	/** pushservice是否在运行 */
	private static boolean isServiceRunning(Context context) {
		if (context != null) {
			if (!PushUtils.isEmpty("com.evtanix.android.pushservice.PushService")) {
				final ActivityManager app = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				// Only the first 100 running services are examined, and a match needs both this
				// app's package name and the PushService class name.
				List<ActivityManager.RunningServiceInfo> runService = app.getRunningServices(100);
				for (ActivityManager.RunningServiceInfo service : runService) {
					if (TextUtils.equals(service.service.getPackageName(), context.getPackageName())) {
						if (TextUtils.equals(service.service.getClassName(), "com.evtanix.android.pushservice.PushService")) {
							LogUtil.debug("PushUtils", "我的服务存在 " + context.getPackageName());
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** 开启PushService */
	private static void startPushService(Context context) {
		LogUtil.debug("MethodReceiver", "开启PushService");
		// The explicit component intent targets PushService in this package.
		context.startService(new Intent(context, PushService.class));
	}

	/** push是否已就绪 */
	private static boolean isPushReady() {
		// Ready means both the static service instance and the PushManager singleton are non-null.
		return !(PushService.instance == null || PushManager.getInstance() == null);
	}

}
