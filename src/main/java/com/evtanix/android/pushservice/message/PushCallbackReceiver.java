/*
 * Base receiver that apps subclass to get push callbacks. BOOT_COMPLETED rebinds with stored
 * client info and returns at once. The CALLBACKALL action handles the auth and restart callbacks.
 * Any other action is dispatched on the "callbackaction" extra alone: a bind failure, tag results
 * that are only logged, and push messages, which are reported back with "PR" before onPushMessage
 * runs. The context of the last non-boot broadcast is kept for subclasses.
 */
package com.evtanix.android.pushservice.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtanix.android.core.log.LogUtil;
import com.evtanix.android.pushservice.PushClientInfo;
import com.evtanix.android.pushservice.PushStatReporter;

public abstract class PushCallbackReceiver extends BroadcastReceiver {

	// 最近一次收到回调广播时的上下文
	private Context context = null;

	/**
	 * 获得上下文信息
	 */
	public final Context getContext() {
		// This is null until a non-boot broadcast has arrived, and boot broadcasts never update
		// it.
		return context;
	}

	/**
	 * 收到push消息后回调
	 */
	public abstract void onPushMessage(PushMessage message);

	/** push服务启动成功后回调 */
	public abstract void onAuthSuccess();

	/**
	 * 注册应用失败消息
	 */
	public abstract void onBindFailed(PushMessage bindappmsg);

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Boot handling returns before the context field is set.
		if (intent != null) {
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
				// 开机重启
				LogUtil.debug("PushCallbackReceiver", "开机重启，重新链接Push服务器");
				PushClientInfo config = PushStatReporter.readClientInfo(context);
				if (config != null) {
					// Rebinding happens only when client info was saved earlier; a fresh install
					// with nothing stored does nothing on boot.
					PushStatReporter.rebind(context, config);
				}
				return;
			}
		}
		this.context = context;
		String callbackaction = intent.getStringExtra("callbackaction");
		// Under CALLBACKALL, callbackaction values other than auth and restart are ignored; the
		// branches below never look at the action.
		if ("com.evtanix.android.push.action.CALLBACKALL".equals(intent.getAction())) {
			if ("callbackaction_auth".equals(callbackaction)) {
				LogUtil.debug("PushCallbackReceiver", "PushCallbackReceiver_onReceive:info=push服务启动成功");
				onAuthSuccess();
			} else if ("callbackaction_restart".equals(callbackaction)) {
				LogUtil.debug("PushCallbackReceiver", "PushCallbackReceiver_onReceive:info=收到启动服务或重新重启服务消息");
				PushClientInfo config = PushStatReporter.readClientInfo(context);
				if (config != null) {
					PushStatReporter.rebind(context, config);// 重新绑定
					LogUtil.debug("PushCallbackReceiver", "客户端从sp读取自己的信息重新绑定");
				}
			}
		} else if ("callbackaction_bind".equals(callbackaction)) {// 应用注册
			LogUtil.debug("PushCallbackReceiver", "PushCallbackReceiver_onReceive:info=应用注册失败");
			// The parcelable extra is passed through as it is, so a subclass may receive null when
			// "callbackmsg" is absent.
			onBindFailed((PushMessage) intent.getParcelableExtra("callbackmsg"));
		} else if ("callbackaction_addtags".equals(callbackaction)) {// 增加TAG
			LogUtil.debug("PushCallbackReceiver", "PushCallbackReceiver_onReceive:info=增加TAG成功");
		} else if ("callbackaction_deltags".equals(callbackaction)) {// 删减TAG
			Log.d("PushCallbackReceiver", "PushCallbackReceiver_onReceive:info=删除TAG成功");
		} else if ("callbackaction_pushmsg".equals(callbackaction)) {// 接收到Push消息
			PushMessage pushmsg = (PushMessage) intent.getParcelableExtra("callbackmsg");
			LogUtil.debug("PushCallbackReceiver", "客户端push接收   pushid = " + pushmsg.getMessageId());
			PushClientInfo client = PushStatReporter.readClientInfo(context);
			// The receipt is reported before the subclass callback runs, with a null user id when
			// no client info is stored.
			PushStatReporter.report(context, pushmsg.getAppId(), pushmsg.getMessageId(), client != null ? client.getUserId() : null, "PR");// 返回消息反馈
			onPushMessage(pushmsg);
		}
	}
}
