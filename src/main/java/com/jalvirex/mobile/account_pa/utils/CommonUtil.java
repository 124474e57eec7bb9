/*
 * Grouped UI and app helpers: screen-sized dialogs, one reused toast, string access to a single
 * preference file, package info, and an optional daily log file for events. Static fields keep
 * state between calls: dialog holds the info dialog that showInfoDialog reuses, metric is filled
 * by getScreenInfo, and defaultSkinColor stays empty until initDefaultSkinColor runs.
 */
package com.jalvirex.mobile.account_pa.utils;

import com.solvator.app.sdk.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paphone.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 通用工具类
 */
public class CommonUtil

{
	/**
	 * Info dialog shared across showInfoDialog calls; set back to null on dismiss so the next call
	 * builds a fresh one.
	 */
	public static Dialog dialog = null;
	/**
	 * Single toast reused by toast(), so a new message replaces the text on screen instead of
	 * queuing another toast.
	 */
	private static Toast mToast = null;
	/**
	 * Null until getScreenInfo runs; then holds the default display's metrics from that call.
	 */
	public static DisplayMetrics metric;
	/**
	 * Maps a skin key to a six-digit hex color string with no leading '#'.
	 */
	public static HashMap<String, String> defaultSkinColor = new HashMap<String, String>();

	/** TD事件记录本地log */
	public static void TDOnEvent(Context content, String talkingDataLabel, String remark){
		// Runs only when the global logging flag is set; each call appends one "time --- label ___
		// remark" line to a file named after the current day in yyyy-MM-dd.txt form, so each day
		// gets its own file.
		if(GlobalConstants.talkingDataLog) {
			SimpleDateFormat logSdFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat logTimesdFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
			long time = System.currentTimeMillis();
			String dateStr = logSdFormat.format(time);
			String timeStr = logTimesdFormat.format(time);
			String message = "\n" + timeStr + " --- " + talkingDataLabel + " ___ " + remark;
			String rootPath = Environment.getExternalStorageDirectory() + "/TalkingDataLog";
			File file = new File(rootPath);
			if (!file.exists())
				file.mkdirs();
			file = new File(rootPath, dateStr + ".txt");
			OutputStreamWriter writer = null;
			try {
				// Append mode keeps earlier events from the same day; write and close errors are
				// swallowed.
				writer = new OutputStreamWriter(new FileOutputStream(file, true));
				writer.write(message);
			} catch (Exception e) {} finally {
				try {
					if (writer != null) {
						writer.flush();
						writer.close();
					}
				} catch (Exception e) {}
			}
		}
	}

    /**
     *
     * @param layout 传入R.layout.xxx
     * @param mGravity bottom:评估提示框 center:说明框
     */

    public static Dialog createDialog(int layout, Activity context, String mGravity) {
        Dialog dialog = null;


        // Any gravity other than "bottom", "center" or "top", including null, leaves the window's
        // default gravity.
        dialog = CustomDialogFactory.globalDialog(context,layout);


        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();


        if ("bottom".equals(mGravity)) {

            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if ("center".equals(mGravity)) {
            window.setGravity(Gravity.CENTER);
        } else if ("top".equals(mGravity)) {
            window.setGravity(Gravity.TOP | Gravity.LEFT);
        }


        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The dialog spans the full display width and wraps its content in height.
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = metrics.widthPixels;
        window.setAttributes(lp);

        return dialog;
    }

	/**
	 * Same as createDialog except the width is three quarters of the display: 1080 pixels wide
	 * gives (int)(1080*0.75) = 810.
	 */
	public static Dialog createPermissionDialog(int layout, Activity context, String mGravity) {
		Dialog dialog = null;

		dialog = CustomDialogFactory.globalDialog(context,layout);


		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();


		if ("bottom".equals(mGravity)) {

			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		} else if ("center".equals(mGravity)) {
			window.setGravity(Gravity.CENTER);
		} else if ("top".equals(mGravity)) {
			window.setGravity(Gravity.TOP | Gravity.LEFT);
		}


		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = (int)(metrics.widthPixels * 0.75);
		window.setAttributes(lp);

		return dialog;
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getAppVersionName(Context context) {
		// Stays an empty string if the package lookup throws.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			PLogger.e("CommonUtil~~~error", e.toString());
		}
		return versionName;
	}

	/**
	 * 手机分辨率
	 */
	public static void getScreenInfo(Activity activity) {
		// Replaces the shared metric field with the default display's metrics; callers read
		// CommonUtil.metric afterwards, since nothing is returned.
		metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
	}

	/**
	 * 从Sharepreference获取String值
	 *
	 * @param context
	 *            上下文
	 * @param name
	 *            键值
	 * @param key
	 *            默认值
	 */

	public static String getSpString(Context context, String name, String key) {
		// Reads from the private preference file "sp_sp", the same file putSpString writes.
		return context.getSharedPreferences("sp_sp", Context.MODE_PRIVATE).getString(name, key);
	}

	/**
	 * 获取targetSdkVersion
	 */
	public static int getTargetSdkVersion(Context context) {
		// 19 is returned when the package info can't be read.
		int targetSdkVersion = 19;
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
			PLogger.e("CommonUtil", e.getMessage());
		}
		return targetSdkVersion;
	}

	/**
	 * 判断手机是否有SD卡。
	 *
	 * @return 有SD卡返回true，没有返回false。
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInputFromWindow(Activity context) {
		InputMethodManager maanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (maanger != null) {
			// Hides the keyboard through the decor view's window token; nothing happens if the
			// service is unavailable.
			maanger.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
		}

	}

	/** 皮肤设置默认背景色 */
	public static void initDefaultSkinColor() {
		// put overwrites existing keys, so calling this again resets the eight entries.
		defaultSkinColor.put("kh", "e95405");
		defaultSkinColor.put("jrjkh", "e95405");
		defaultSkinColor.put("jykh", "af292e");
		defaultSkinColor.put("ljskh", "5d6bc3");
		defaultSkinColor.put("jgjbdkh", "af292e");
		defaultSkinColor.put("jybdkh", "af292e");
		defaultSkinColor.put("jgjkh", "af292e");
		defaultSkinColor.put("lxcfkh", "e95405");
	}

	/**
	 * 向SharedPreference中写入字符串，如果对应地key已有数据则覆盖，如果没有则添加
	 */
	public static Boolean putSpString(Context context, String name, String key) {

		// commit writes synchronously and returns whether it succeeded, boxed into a Boolean.
		return context.getSharedPreferences("sp_sp", Context.MODE_PRIVATE).edit().putString(name, key).commit();
	}

	public static AlertDialog showAlert(final Activity activity, String message) {
		// Shows a non-cancelable alert at once, so its single button, which dismisses it, is the
		// only way to close it.
		return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
	}

	/**
	 * 显示说明提示框
	 *
	 * @param title 标题
	 */
    public static Dialog showInfoDialog(Activity mContext, String content, String title, String tag) {
        // A dialog is built and titled only when none is open; a call made while one is still
        // shown reuses it, keeping the first title and changing only the content.
        if (dialog == null) {
            dialog = createDialog(R.layout.pakh_info_dialog, mContext, "center");
            (((TextView) dialog.findViewById(R.id.tv_pakh_dialog_title))).setText(title);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The identity check stops an older dialog's dismiss callback from clearing a
                    // newer dialog held in the field.
                    if (dialog == d) {
                        dialog = null;
                    }
                }
            });
        }
        ((TextView) dialog.findViewById(R.id.tv_pakh_dialog_content)).setText(content);
        // The OK listener is replaced on every call, so only the latest one is attached.
        dialog.findViewById(R.id.btn_pakh_dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    // Any dismissal clears the static reference, so the next call creates a
                    // new dialog.
                    dialog = null;
                }
            }
        });
        dialog.show();

        return dialog;
    }

    public static void toast(Context context, String msg) {
        // The toast keeps the context of the first call; later calls only change the text and show
        // it again.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }

        mToast.show();
    }
}
