/*
 * Handles back and exit for the web page: script calls back or finish, which post messages to a
 * Handler. The Handler either steps back in WebView history, closes the activity, or shows a
 * lazily built confirmation dialog. notifyBackKeyPress lets the page react to the back key through
 * a callback.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.R;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;


/**
 * 退出相关插件
 */
public class ExitDialogPlugin extends WebPlugin {

    private Dialog exitDialog;
    /**
     * Created without a Looper, so it runs on the thread that constructs the plugin;
     * JavascriptInterface methods run on a WebView background thread and post here before touching
     * the WebView or UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Goes back in history first and finishes the activity only when there is no page
                // to return to.
                case 1://返回上一个界面
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        activity.finish();
                    }
                    break;
                case 2://显示退出对话框
                    showExitDialog();
                    break;
            }
        }
    };

    public ExitDialogPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }


    /**
     * 通知返回键截获
     */
    public void notifyBackKeyPress() {
        invokeCallback("uexBackcbBackKeyPress", "");
    }


    /**
     * 返回，供给js调用的接口
     */
    @JavascriptInterface
    public void back() {
        handler.sendEmptyMessage(1);
    }

    /**
     * 展示退出的对话框
     */
    public void showExitDialog() {
        // Built once from the context and reused on later calls.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.ralvilixOpenAccount_quite_msg)
                    .setTitle(R.string.ralvilixOpenAccount_quite_title)
                    .setPositiveButton(R.string.ralvilixOpenAccount_ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The next line casts context to Activity, so the plugin must be
                            // created with an Activity context.
                            dialog.dismiss();
                            ((Activity)context).finish();
                        }
                    }).setNegativeButton(R.string.ralvilixOpenAccount_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }


        exitDialog.show();
    }

    /**
     * 展示退出对话框，供js调用接口
     */
    @JavascriptInterface
    public void finish() {
        handler.sendEmptyMessage(2);
    }
}
