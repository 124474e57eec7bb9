/*
 * Exposes native Android features to the page shown in a KHWebView through @JavascriptInterface
 * methods. Most calls take (succ, fail, args): args is a JSON string, and succ and fail name JS
 * functions. Results go back through execCallback, which builds a JS call with an escaped string
 * argument and runs it with mKhWebView.callJSDirectly. A private SharedPreferences file named by
 * spName holds the recommender fields and any key/value pairs the page writes, and several methods
 * read it back. Fields keep the dialogs that are showing, so a new request replaces the old one
 * and iLayerClose can close them all. Camera, video, device info, theme and download calls go to
 * the main screen found by mainActivity().
 */
package com.jalvirex.mobile.account_pa.js;

import com.solvator.app.sdk.R;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.plat.kaihu.jsbridge.ThsKhBridge;
import com.evtanix.plat.kaihu.pa.activity.AppVersion;
import com.pingan.dialog.PaAlertDialog;
import com.pingan.dialog.PaDismissListener;
import com.pingan.dialog.PaItemClickListener;
import com.pingan.dialog.PaProgressHud;
import com.pingan.paphone.GlobalConstants;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.jalvirex.mobile.account_pa.activity.BaseActivitry;
import com.jalvirex.mobile.account_pa.activity.BaseWebActivity;
import com.jalvirex.mobile.account_pa.activity.CommonWebActivity;
import com.jalvirex.mobile.account_pa.activity.MainActivity;
import com.jalvirex.mobile.account_pa.js.impl.SoftKeyBoardPluginImpl;
import com.jalvirex.mobile.account_pa.js.impl.StartThirdAppPluginImpl;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.NetUtils;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.utils.StringHelper;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method the page calls runs on the thread the WebView uses for JS calls. Dialogs,
 * toasts, system services and preferences use realActivity, while page navigation and callbacks
 * use the web activity and view held by the base class.
 */
public class KHJsApi extends BaseWebViewJsApi {

    /**
     * Tag for every PLogger call in this class.
     */
    private static final String TAG = "KHJsApi";
    /**
     * Event id and labels sent to CommonUtil.TDOnEvent by the listeners of the recommender input
     * dialog: 0105 for the name field, 0106 for the number field, 0107 for cancel and 0108 for
     * confirm.
     */
    private static String EVENNT_ID01 = "01-开户须知页面";
    private static String LABEL0105 = "0105-点击推荐人姓名输入框";
    private static String LABEL0106 = "0106-点击推荐人编码输入框";
    private static String LABEL0107 = "0107-点击推荐人信息弹出框取消按钮";
    private static String LABEL0108 = "0108-点击推荐人信息弹出框确定按钮";
    /**
     * Activity used for dialogs, system services, preferences and starting activities. It is kept
     * apart from the web activity passed to the base class.
     */
    private Activity realActivity;
    /**
     * The only message code kHandler receives. iMsg posts it with a delay and removes pending
     * copies before it posts again.
     */
    private static final int DISMISS = 0;
    /**
     * Name of the private preference file that every get and set method here reads or writes.
     */
    public static final String spName = "sp_sp";

    /**
     * The recommender dialog that is showing, or null. Its button handlers set it back to null
     * after they dismiss it, so recommenderPlugin can tell whether one is still open.
     */
    private Dialog mDialog = null;

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that creates KHJsApi.
     * It ignores msg.what and closes the iMsg alert only if it is still showing, so a late message
     * does no harm.
     */
    Handler kHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
        }
    };
    /**
     * The button-less message dialog from iMsg. kHandler closes it after its timeout, and
     * iLayerClose can close it sooner.
     */
    private PaAlertDialog alert;
    private PaAlertDialog alertView;

    /**
     * The web activity and the view go to the base class. The separate activity is kept as
     * realActivity for UI and system calls.
     */
    public KHJsApi(BaseWebActivity BaseActivity, Activity activity, KHWebView webView) {
        super(BaseActivity, webView);
        realActivity = activity;
    }


    /**
     * The main screen that camera, video, device info, theme and download calls act on: the page's
     * own screen, or, for a page in CommonWebActivity, the main screen it was opened from.
     */
    private MainActivity mainActivity() {
        // The page's own screen comes first when it is the main screen.
        if (mBaseWebActivity instanceof MainActivity) {
            return (MainActivity) mBaseWebActivity;
        }
        // Otherwise this returns the first MainActivity in the shared open-activity list, in list
        // order.
        for (Activity activity : BaseActivitry.activities) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        // carmeraPlugin, deviceInfoPlugin and videoPlugin do not catch this, so it leaves those JS
        // calls as an exception. downloadPAZQ and renderThemeColor catch it and only print it.
        throw new IllegalStateException("no open-account main screen is open");
    }

    /**
     * 检测是否安装了 com.hundsun.winner.pazq 应用
     */
    public static boolean isPAZQAvilible(Context context) {
        // Walks every entry from getInstalledPackages(0) and compares the package name exactly. It
        // returns false when the list is null or nothing matches.
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.hundsun.winner.pazq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测是否安装了微信APP
     */
    public static boolean isWeixinAvilible(Context context) {
        // Same scan as isPAZQAvilible, for the package id com.tencent.mm. openWeChat uses the
        // result to decide whether to launch that app.
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 事件统计。
     *
     * @param args
     *         {"eventId":"xx","label":"xxx"}
     */
    @JavascriptInterface
    public void TDOnEvent(String succ, String fail, String args) {
        // optString gives "" for a missing key, so an event can be logged with an empty id or
        // label. Bad JSON and any other exception are dropped quietly, and no JS callback is made
        // either way.
        try {
            JSONObject jsonObject = new JSONObject(args);
            String eventId = jsonObject.optString("eventId");
            String label = jsonObject.optString("label");
            CommonUtil.TDOnEvent(realActivity, eventId, label);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void calendarPlugin(String succ, String fail, String args) {
        try {
            // The picker opens on today's date. succ is called only when the user sets a date, and
            // fail is never used.
            final Calendar c = Calendar.getInstance();
            OnDateSetListener onDateSetListener = new OnDateSetListener() {

                /**
                 * month  参数要+1
                 */
                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int dayOfMonth) {
                    // DatePicker months start at 0, so 1 is added, and month and day get a leading
                    // zero below 10. For example, month index 2 and day 5 come out as "-03-05"
                    // after the year.
                    execCallback(succ, "" + year + "-" + (month + 1 < 10 ? "0" : "") + (month + 1) + "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth);
                }

            };
            // Calendar.DATE is the day of the month, the value the dialog expects as its initial
            // day.
            DatePickerDialog dialog = new DatePickerDialog(realActivity, onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void callPhonePlugin(String succ, String fail, String args) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call. An empty or missing "tel" shows a toast and starts nothing. No JS
        // callback is made.
        try {

            JSONObject jsonObject = new JSONObject(args);
            String tel = jsonObject.optString("tel");
            if (TextUtils.isEmpty(tel)) {
                CommonUtil.toast(realActivity, "电话号码不能为空");
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            realActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开照相机拍照
     */
    @JavascriptInterface
    public void carmeraPlugin(String succ, String fail, String args) {
        PLogger.i(TAG, "-----carmeraPlugin---------");

        // The raw args string goes to startCamera unparsed. Any exception from mainActivity() is
        // not caught here.
        MainActivity mainActivity = mainActivity();
        mainActivity.startCamera(args);
    }

    @JavascriptInterface
    public void changeDialogInfoPlugin(String succ, String fail, String args) {
        // "content" is read with getString, which throws when the key is missing, so nothing is
        // shown in that case. "title" is optional and defaults to "".
        try {

            JSONObject jsonObject = new JSONObject(args);
            String changePromptInfo = jsonObject.optString("title");
            String changeInfo = jsonObject.getString("content");
            CommonUtil.showInfoDialog(realActivity, changeInfo, changePromptInfo, null);
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void clearZsPlugin(String succ, String fail, String args) {
	    CommonUtil.toast(realActivity, "clearZsPlugin 还未开发，请联系开发人员");
    }

    /**
     * 关闭APP
     */
    @JavascriptInterface
    public void closeAppPlugin(String succ, String fail, String args) {
        // Closes every open screen of the shared list, then this page's own web activity.
        List<Activity> activities = BaseActivitry.activities;
        if (activities != null && activities.size() != 0) {
            // The iterator removes each activity before finishing it. That empties the shared list
            // without a ConcurrentModificationException, which a remove on the list during a
            // for-each loop would raise.
            for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
                Activity activity = it.next();
                it.remove();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }


        // The web activity is finished even when the list was null or empty.
        mBaseWebActivity.finish();
    }

    /**
     * 复制内容到剪贴板
     *
     * @param args
     *         {"text":"复制的文本"}
     */
    @JavascriptInterface
    public void copyToClipboard(String succ, String fail, String args) {
        //{"text":"复制的文本"}
        JSONObject jsonObject = null;
        String clipboardText = null;
        // getString throws a JSONException for a missing "text" key. It is caught, clipboardText
        // stays null, and the isEmpty check below returns without touching the clipboard.
        try {
            jsonObject = new JSONObject(args);
            clipboardText = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(clipboardText)) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) realActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with the fixed label "Label". It replaces whatever the clipboard
        // held.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", clipboardText));

    }

    @JavascriptInterface
    public void createKeyPlugin(String succ, String fail, String args) {
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public void deviceInfoPlugin(String succ, String fail, final String args)
            throws JSONException {
        // Passes both the args and the succ function name, so MainActivity can answer the page
        // itself. An exception from mainActivity() is not caught here.
        MainActivity main = mainActivity();
        main.getDeviceInfo(args, succ);
    }

    @JavascriptInterface
    public void downloadPAZQ(String succ, String fail, String args) {
        PLogger.i(TAG, "===downloadPAZQ===");
        // The catch also covers mainActivity() throwing when no main screen is open, so the page
        // gets no error back.
        try {
            mainActivity().downlo1adPAZQ(args);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void execCallback(final String cbStr, final String args) {
        // A null args gives a call with no argument, as the dialog buttons use it, for example
        // "done()". Otherwise args is escaped and wrapped in single quotes: cbStr "onOk" with args
        // it's becomes onOk('it\'s'). cbStr is inserted as given, so it must be a callable JS
        // expression. The method is itself exposed to JS.
        if (args == null) {
            mKhWebView.callJSDirectly(cbStr + "()");
        } else {
            mKhWebView.callJSDirectly(cbStr + "('" + escapeJs(args) + "')");
        }
    }

    // 转义后放入JS单引号字符串中
    private static String escapeJs(String value) {
        // The backslash must be replaced first. Input a'b\c becomes a'b\\c, then a\'b\\c. In the
        // reverse order the backslash added before the quote would be doubled again to a\\'b, and
        // the quote would end the JS string.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @JavascriptInterface
    public void fileIsExitsPlugin(String succ, String fail, String args) {
    }

    @JavascriptInterface
    public String getIMEI() {

        // The value from getDeviceId goes back as the direct return value of the JS call. Nothing
        // is caught here, so an exception from the telephony service leaves the call as an
        // exception.
        TelephonyManager telephonyManager = (TelephonyManager) realActivity
                .getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = telephonyManager.getDeviceId();

        return deviceId;

    }

    /**
     * 获取设备MAC地址 和IP地址
     */
    @JavascriptInterface
    public void getIpMacPLugin(String succ, String failed, String args) {

        // On success the page gets "MAC|IP", the two NetUtils results joined by a pipe. Any
        // exception sends a fixed network error message to the failed callback.
        try {
            String MAC = NetUtils.getLocalMacAddressFromWifiInfo(realActivity);
            String IP = NetUtils.getLocalIpAddress();
            execCallback(succ, MAC + "|" + IP);
        } catch (Exception e) {
            execCallback(failed, "网络有异常，请检查");
        }
    }

    @JavascriptInterface
    public void getPhoneNoPlugin(String succ, String fail, String args) {
        try {
            TelephonyManager phoneMgr = (TelephonyManager) realActivity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNo = "";

            if (!TextUtils.isEmpty(phoneNo)) {
                execCallback(succ, phoneNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getRecommenderName() {
        // Returns "" when nothing is stored. setRecommenderName writes the same "recommenderName"
        // key.
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        return sp.getString("recommenderName", "");

    }

    @JavascriptInterface
    public String getRecommenderNo() {
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        return sp.getString("recommenderNo", "");
    }

    @JavascriptInterface
    public void getRecommenderPlugin(String succ, String fail, String args) {
        PLogger.i(TAG, "-----getRecommenderPlugin------");
        String recommenderName = getRecommenderName();
        String recommenderNo = getRecommenderNo();
        try {
            JSONObject object = new JSONObject();
            object.put("recommenderName", recommenderName);
            object.put("recommenderNo", recommenderNo);
            execCallback(succ, object.toString());
        } catch (Exception e) {

        }
    }

    /**
     * 获取SDK版本、渠道信息
     */
    @JavascriptInterface
    public String getSdkProperties(String key) {
        // The asset file is opened and parsed on every call, and try-with-resources closes the
        // stream. A missing key returns null from Properties.getProperty, while a read failure
        // returns "".
        Properties properties = new Properties();
        try {
            try (InputStream in = realActivity.getAssets().open("pakh.app.sdk.properties")) {
                properties.load(in);
            }
            return properties.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public String getSpString(String key) {
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 获取字数,一个汉字按两个字数计算
     */
    @JavascriptInterface
    public int getWordCount(String inputString) {
        // Every char outside 0x00 to 0xFF is replaced by two asterisks before the length is taken.
        // For example, "ab" followed by two Chinese characters becomes "ab****", which gives 6. A
        // null input throws NullPointerException.
        return inputString.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    /**
     * 隐藏软键盘
     */
    @JavascriptInterface
    public void hide(String succ, String fail, String args) {
        // The keyboard is hidden only when some view in realActivity has focus, because its window
        // token is needed. HIDE_NOT_ALWAYS leaves a keyboard open if the user forced it to show.
        InputMethodManager imm = (InputMethodManager) realActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = realActivity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The single-button alert from iAlert that is showing, replaced on each call.
     */
    private PaAlertDialog iAlert;

    @JavascriptInterface
    public void iAlert(final String callback, String fail, String args) {
        // Any iAlert still showing is closed first, so only one exists at a time. The button text
        // defaults when "button" is absent. The title is fixed, and "content" defaults to "".
        try {
            JSONObject jsonObject = new JSONObject(args);
            String content = jsonObject.optString("content");
            String type = jsonObject.optString("type");
            String btn = jsonObject.optString("button", "确定");
            if (iAlert != null && iAlert.isShowing()) {
                iAlert.dismiss();
            }
            iAlert = new PaAlertDialog("提示信息", content, null, new String[]{btn},
                    null, mKhWebView.getContext(), PaAlertDialog.DialogType.Alert,
                    new PaItemClickListener() {

                        @Override
                        public void onItemClick(Object dialog, int position) {
                            // The callback runs before the dialog closes and gets no argument, so
                            // the page learns only that the button was pressed.
                            KHJsApi.this.execCallback(callback, null);
                            iAlert.dismiss();

                        }
                    });
            iAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two-button dialog from iConfirm that is showing, replaced on each call.
     */
    private PaAlertDialog iConfirmAlert;

    @JavascriptInterface
    public void iConfirm(final String succ, final String fail, String args) {
        // Button labels default when "buttonY" or "buttonN" is missing. The dialog uses the web
        // view's context.
        try {
            JSONObject jsonObject = new JSONObject(args);
            String content = jsonObject.optString("content");
            String buttonY = jsonObject.optString("buttonY", "确定");
            String buttonN = jsonObject.optString("buttonN", "取消");
            if (iConfirmAlert != null && iConfirmAlert.isShowing()) {
                iConfirmAlert.dismiss();
            }
            iConfirmAlert = new PaAlertDialog("提示信息", content, null, new String[] {
                    buttonY, buttonN }, null, mKhWebView.getContext(),
                    PaAlertDialog.DialogType.Alert, new PaItemClickListener() {

                @Override
                public void onItemClick(Object dialog, int position) {
                    // Position 0 is buttonY and calls succ. Every other position calls fail, with
                    // no argument in either case.
                    if (position == 0) {
                        KHJsApi.this.execCallback(succ, null);
                    } else {
                        KHJsApi.this.execCallback(fail, null);
                    }
                    iConfirmAlert.dismiss();

                }
            }, true);
            iConfirmAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void iLayerClose(String succ, String fail, String args) {
        if (iAlert != null && iAlert.isShowing()) {
            iAlert.dismiss();
        }
        if (iConfirmAlert != null && iConfirmAlert.isShowing()) {
            iConfirmAlert.dismiss();
        }
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        if (svProgressHUD != null && svProgressHUD.isShowing()) {
            svProgressHUD.dismiss();
        }
    }


    /**
     * Static, so one HUD reference is shared by every KHJsApi instance, and a later iLoading or
     * iLayerClose call from any page can dismiss it.
     */
    public static PaProgressHud svProgressHUD;

    @JavascriptInterface
    public void iLoading(String succ, String fail, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing "state" reads as false, so such a call only dismisses. "content" defaults
            // when it is absent.
            boolean state = jsonObject.optBoolean("state");
            String msg = jsonObject.optString("content", "请等待...");
            if(state){
                // A HUD that is showing is dismissed before a new one is built and stored in its
                // place.
                if (svProgressHUD != null && svProgressHUD.isShowing()) {
                    svProgressHUD.dismiss();
                }
                svProgressHUD = new PaProgressHud(mKhWebView.getContext());
                svProgressHUD.setMessage(msg);

            }else{
                if (svProgressHUD != null && svProgressHUD.isShowing()) {
                    svProgressHUD.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void iMsg(String succ, String fail, String args) {

        try {
            JSONObject jsonObject = new JSONObject(args);
            // "time" is the auto-close delay in milliseconds, 2000 when it is absent. "type" is
            // read but not passed to the dialog.
            String type = jsonObject.optString("type");
            String content = jsonObject.optString("content");
            long time = jsonObject.optLong("time", 2000);
            // Removing the pending message keeps an old timer from closing the new alert early.
            // For example, a first call with 2000 ms and a second call 500 ms later with 5000 ms
            // would otherwise see the second alert close after 1500 ms.
            kHandler.removeMessages(DISMISS);
            if (alert != null && alert.isShowing()) {
                alert.dismiss();
            }
            alert = new PaAlertDialog("提示信息", content, null, null, null, mKhWebView.getContext(), PaAlertDialog.DialogType.Alert,
                    null);
            alert.setCancelable(true);
            alert.show();
            // When the user closes the alert first, its pending timer is removed, so no dismissal
            // stays queued.
            alert.setOnDismissListener(new PaDismissListener() {
                @Override
                public void onDismiss(Object dialog) {
                    kHandler.removeMessages(DISMISS);
                }
            });
            kHandler.sendEmptyMessageDelayed(DISMISS, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void inputRecommenderInfo(String title, final String name,
                                     final String recommenderNo) {
        DisplayMetrics dm = new DisplayMetrics();
        this.realActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDialog = new Dialog(realActivity, R.style.recommender_dialog);
        mDialog.setContentView(R.layout.recommender_empty);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.title);
        final EditText tvRecommenderName = (EditText) mDialog
                .findViewById(R.id.recommender_name);
        final EditText tvRecommenderNo = (EditText) mDialog
                .findViewById(R.id.recommender_no);
        tvTitle.setText(title);
        tvRecommenderName.setHint("请输入" + name);
        tvRecommenderNo.setHint("请输入" + recommenderNo);

        // Back and outside touches cannot close the dialog, so only its two buttons can.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setLayout(dm.widthPixels, LayoutParams.WRAP_CONTENT);
        tvRecommenderName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // call native interface to statistics
                CommonUtil.TDOnEvent(realActivity, EVENNT_ID01, LABEL0105);

            }
        });
        tvRecommenderName.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // call native interface to statistics
                    CommonUtil.TDOnEvent(realActivity, EVENNT_ID01, LABEL0105);
                }

            }
        });

        tvRecommenderNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // call native interface to statistics
                CommonUtil.TDOnEvent(realActivity, EVENNT_ID01, LABEL0106);

            }
        });
        tvRecommenderNo.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // call native interface to statistics
                    CommonUtil.TDOnEvent(realActivity, EVENNT_ID01, LABEL0106);
                }

            }
        });

        // Cancel logs event 0107 and closes without saving anything.
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // call native interface to statistics
                CommonUtil.TDOnEvent(realActivity, EVENNT_ID01, LABEL0107);

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // Validation runs in order: empty name, name weight over 50, empty number, number length
        // over 50. The first failure shows a toast and leaves the dialog open.
        mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // call native interface to statistics
                CommonUtil.TDOnEvent(realActivity, EVENNT_ID01, LABEL0108);

                if (mDialog != null) {
                    if (TextUtils.isEmpty(tvRecommenderName.getEditableText()
                            .toString())) {
                        CommonUtil.toast(realActivity, name + "不能为空");
                        return;
                    }

                    if (getWordCount(tvRecommenderName.getText().toString()) > 50) {
                        CommonUtil.toast(realActivity, "请输入正确的" + name);
                        return;
                    }

                    if (TextUtils.isEmpty(tvRecommenderNo.getEditableText()
                            .toString())) {
                        CommonUtil.toast(realActivity, recommenderNo + "不能为空");
                        return;
                    }

                    if (tvRecommenderNo.getEditableText().toString().length() > 50) {
                        CommonUtil.toast(realActivity, "请输入正确的" + recommenderNo);
                        return;
                    }

                    // Both values are saved with commit before the dialog closes, so
                    // getRecommenderPlugin and recommenderPlugin see them at once.
                    setRecommenderName(tvRecommenderName.getEditableText()
                            .toString());
                    setRecommenderNo(tvRecommenderNo.getEditableText()
                            .toString());

                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        mDialog.show();
        // The listener is set after show(). It hides the keyboard on every dismissal, including
        // the one recommenderPlugin makes when it replaces this dialog.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                CommonUtil.hideSoftInputFromWindow(realActivity);
            }
        });
    }

    /**
     * 网络是否可用
     */
    @JavascriptInterface
    public void isNetAvailablePlugin(String succ, String fail, String args) {
        // "available" is sent as the string "true" or "false", not as a JSON boolean. On failure
        // no callback is made.
        JSONObject data = new JSONObject();
        String result;
        try {
            if(NetUtils.isNetworkAvailable(realActivity)){
                data.put("available","true");
            }else{
                data.put("available","false");
            }
            result = data.toString();
            execCallback(succ, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void notifyForData(String succ, String fail, String args) {
        // Creates a new bridge for each call. RspH5 keeps these args, so the reply can add the
        // request's channelType.
        PLogger.i(TAG, "###### notifyForData :" + args);

        ThsKhBridge tkb = new ThsKhBridge(realActivity);
        tkb.setIRspH5(new RspH5(args));
        tkb.reqThsApp(args);

    }

    /**
     *打开微信客户端
     */
    @JavascriptInterface
    public void openWeChat(String succ, String fail, String args) {
        // 调取微信是否安装
        if (isWeixinAvilible(realActivity.getApplicationContext())) {
            // 调用打开微信APP
            openWeChatReal();

        } else {
            Toast.makeText(
                    realActivity.getApplicationContext(),
                    "您暂未安装微信客户端，请下载安装后再关注示例金融公众号。", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Launches that package's launcher activity as an explicit component in a new task.
     * startActivity throws ActivityNotFoundException when the component is absent, so callers
     * check installation first, as openWeChat does.
     */
    public void openWeChatReal() {
        // 微信包名
        String name = "com.tencent.mm";
        String act = "com.tencent.mm.ui.LauncherUI";
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(name, act);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        realActivity.startActivity(intent);
    }

    /**
     * 弹出录入推荐信息界面或显示推荐信息
     */
    @JavascriptInterface
    public void recommenderPlugin(String succ, String fail, String args) {

        try {
            // An open recommender dialog is closed first, so only one exists and mDialog points to
            // the new one.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }

            JSONObject jsonObject = new JSONObject(args);
            String recommenderTitle = jsonObject.optString("recommenderTitle");
            String recommenderName = jsonObject.optString("recommenderName");
            String recommenderNo = jsonObject.optString("recommenderNo");
            // An empty title or label from the page is replaced by a fixed default text.
            if (TextUtils.isEmpty(recommenderTitle)) {
                recommenderTitle = "推荐人信息";
            }
            if (TextUtils.isEmpty(recommenderName)) {
                recommenderName = "推荐人姓名";
            }
            if (TextUtils.isEmpty(recommenderNo)) {
                recommenderNo = "推荐人编号";
            }

            // The input dialog opens only when both stored values are empty. For example, a stored
            // name "X" with an empty number goes to showRecommenderInfo instead.
            if (TextUtils.isEmpty(getRecommenderNo())
                    && TextUtils.isEmpty(getRecommenderName())) {
                // 若全为空，则弹出录入界面
                inputRecommenderInfo(recommenderTitle, recommenderName,
                        recommenderNo);
            } else {
                // 若不为空，则显示推荐人信息
                showRecommenderInfo(recommenderTitle, recommenderName,
                        recommenderNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void regVideoPlugin(String succ, String fail, String args) {
        // Copies the customer fields into static GlobalConstants fields. Missing keys store "".
        // Invalid JSON leaves the earlier values, which the log lines below still print.
        try {
            JSONObject obj = new JSONObject(args);
            //user_id 客户号
            GlobalConstants.user_id = obj.optString("user_id");
            //user_name 姓名，取自 cust_name
            GlobalConstants.user_name = obj.optString("cust_name");
            PLogger.i(TAG, "##############cust_name=" + GlobalConstants.user_name + "##############");
            //tel_num 联系电话
            GlobalConstants.tel_num = obj.optString("tel_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PLogger.i(TAG, "regVideoPlugin ---user_id=" + GlobalConstants.user_id);
    }

    /**
     * 设置主题色
     */
    @JavascriptInterface
    public void renderThemeColor(String succ, String fail, String args) {
        // The catch also covers mainActivity() throwing when no main screen is open.
        try {
            mainActivity().renderThemeColor(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setRecommenderName(String name) {
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("recommenderName", name).commit();
    }

    @JavascriptInterface
    public void setRecommenderNo(String recommenderNo) {
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("recommenderNo", recommenderNo).commit();
    }

    @JavascriptInterface
    public boolean setSPKeyValue(String key, String value) {
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    @JavascriptInterface
    public void showRecommenderInfo(String title, String name, String recommenderNo) {
        DisplayMetrics dm = new DisplayMetrics();
        this.realActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDialog = new Dialog(realActivity, R.style.recommender_dialog);
        mDialog.setContentView(R.layout.recommender_noempty);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setLayout(dm.widthPixels, LayoutParams.WRAP_CONTENT);

        ((TextView) mDialog.findViewById(R.id.title)).setText(title);

        TextView tvRecommenderName = (TextView) mDialog.findViewById(R.id.recommender_name);
        TextView tvRecommenderNo = (TextView) mDialog.findViewById(R.id.recommender_no);
        tvRecommenderName.setText(name + "：" + getRecommenderName());
        tvRecommenderNo.setText(recommenderNo + "：" + getRecommenderNo());

        // Cancel clears both stored values, so the next recommenderPlugin call opens the input
        // dialog again.
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setRecommenderName("");
                setRecommenderNo("");
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        // Confirm only closes the dialog and keeps the stored values.
        mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        mDialog.show();
    }

    /**
     * 调用虚拟键盘
     */
    @JavascriptInterface
    public void softKeyBoardPlugin(String succ, String fail, String args) {
        // Builds the impl with the activity, the web view and the raw args. No reference is kept
        // and no callback is made here.
        new SoftKeyBoardPluginImpl(realActivity, mKhWebView, args);
    }

    /**
     * 跳转三方app
     */
    @JavascriptInterface
    public void startThirdAppPlugin(String succ, String fail, String args) {

	    // Builds the impl with the activity and the raw args. No reference is kept and no callback
	    // is made here.
	    new StartThirdAppPluginImpl(realActivity, args);
    }

    /**
     * 修正参数中多出的引号后转发给 ThsKhBridge
     */
    @JavascriptInterface
    public void stepSyncPlugin(String succ, String fail, String args) {

        PLogger.i(TAG, "###### stepSyncPlugin :" + args);

        // 去掉包在 {} 外面多出的 \"
        String params = args.replace("\"{\"", "{\"").replace("\"}\"", "\"}");

        // Unlike notifyForData, no response handler is set on this bridge, so nothing is reported
        // back to the page here.
        ThsKhBridge tkb = new ThsKhBridge(realActivity);
        PLogger.i(TAG, "###### stepSyncPlugin :" + params);
        tkb.reqThsApp(params);
    }

    /**
     * 向H5返回皮肤色，当前固定为空字符串
     */
    @JavascriptInterface
    public void toH5deviceSkinColor(String succ, String fail, final String args) {
        JSONObject data = new JSONObject();
        String result;
        String SkinColor = "";
        try {
            data.put("SkinColor", SkinColor);
            result = data.toString();
            execCallback(succ, result);
        } catch (Exception e) {

        }
    }

    /**
     * 获取设备唯一标识
     */
    @JavascriptInterface
    public void toH5deviceUniqueId(String succ, String fail, final String args) {
        // org.json removes a key when it is put with a null value, so a null device id gives "{}"
        // to succ.
        String IMEI = this.getIMEI();
        JSONObject data = new JSONObject();
        String result;
        try {
            data.put("uniqueId", IMEI);
            result = data.toString();
            execCallback(succ, result);
        } catch (Exception e) {

        }
    }

    /**
     * 获取推荐人编号，aid、sid
     */
    @JavascriptInterface
    public void toH5recommenderNoId(String succ, String fail, String args) {
        PLogger.i(TAG, "-----toH5recommenderNoId------");

        String aid;
        String sid;
        String ouid;

        // When the stored "ownerId" equals "jybdkh", ignoring case, fixed aid, sid and ouid values
        // are used. Otherwise the stored ones are used, or "" when they are absent.
        if("jybdkh".equalsIgnoreCase(getSpString("ownerId"))){
            aid = "19033";
            sid = "190000127";
            ouid = "h5kaihua955118";
        }else{
            aid = this.getSpString("aid");
            sid = this.getSpString("sid");
            ouid = this.getSpString("ouid");
        }

        String recommenderNumber = this.getSpString("recommenderNoOrigin");
        String api = AppVersion.getVersion();

        JSONObject object = new JSONObject();
        try {
            // Only one leading V or v is removed, so "V1.2.3" becomes "1.2.3". A null version
            // throws inside try and is dropped, so no callback is made.
            if(api.startsWith("V") || api.startsWith("v")){
                api = api.substring(1);
            }
            object.put("sdkVersion", api);
            object.put("aid", aid);
            object.put("sid", sid);
            object.put("ouid", ouid);
            object.put("recommenderNo", recommenderNumber);
            PLogger.i(TAG, "toH5recommenderNoId:" + object.toString());
            execCallback(succ, object.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 读取 kh_temp 目录下的测试图片数据并回传给H5
     */
    @JavascriptInterface
    public void uploadPhotoPlugin(String succ, String fail, String agr) {

        // Reads 3.txt, 4.txt and 5.txt from the kh_temp folder on external storage. Each one is
        // sent to the page's imgState as (name, content).
        String fileDir = Environment.getExternalStorageDirectory() + "/kh_temp";

        for(int i=3; i < 6; i++){
            String fileName = String.valueOf(i);
            File file = new File(fileDir, fileName + ".txt");
            // The first missing file shows an alert and ends the loop. Files sent before it have
            // already reached the page.
            if (!file.exists()) {
                CommonUtil.showAlert(mBaseWebActivity, "测试数据不存在，请联系开发人员");
                return;
            }
            BufferedReader reader = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(
                        fileInputStream);
                reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String str = "";
                // readLine drops line breaks, so a multi-line file arrives as one joined string.
                // The reader uses the platform default charset.
                while ((str = reader.readLine()) != null) {
                    builder.append(str);
                }
                // The name and content are escaped the same way as execCallback arguments. A read
                // error skips only that file, quietly.
                mKhWebView.callJSDirectly("imgState('" + escapeJs(fileName) + "','" + escapeJs(builder.toString()) + "')");

            } catch (Exception e) {

            }finally{
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception e) {

                    }

                }
            }
        }
    }

    /**
     * 启动视频认证
     */
    @JavascriptInterface
    public void videoPlugin(String succ, String fail, String args) {
        // The raw args go to startVideo. An exception from mainActivity() is not caught here.
        MainActivity main = mainActivity();
        main.startVideo(args);
    }

    /**
     * 启动新的WebView
     */
    @JavascriptInterface
    public void webViewPlugin(String succ, String fail, String args) {
        PLogger.i(TAG, "###### webviewPlugin");

        try {
            JSONObject jsonObject = new JSONObject(args);
            String url = jsonObject.optString("url");
            String title = jsonObject.optString("title");
            //背景色，H5扩展字段
            String backgroundColor = jsonObject.optString("background-color");
            // An empty or missing "url" shows a toast and opens nothing.
            if ( StringHelper.isEmpty(url)){
                CommonUtil.toast(realActivity, "参数[0]:地址不能为空");
                return;
            }
            // The colors come from static fields on MainActivity. btnColor is passed on as it is.
            String startColor=MainActivity.startColor;
            String endColor=MainActivity.endColor;
            String btnColor = MainActivity.btnColor;
            // Only when both static colors are empty is the page's "background-color" used. If
            // that is also empty, the default skin color for the stored ownerId is used ("jykh"
            // when none is stored). It becomes startColor, and endColor is set to "".
            if(TextUtils.isEmpty(startColor) && TextUtils.isEmpty(endColor)){
                if(TextUtils.isEmpty(backgroundColor)){
                    backgroundColor = CommonUtil.defaultSkinColor
                            .get(getSpString("ownerId", "jykh"));
                }
                startColor = backgroundColor;
                endColor = "";
            }


            // The intent targets CommonWebActivity inside the plugin package. It is started for
            // result through DLPluginManager with realActivity as the caller.
            DLIntent mIntent = new DLIntent(GlobalConstants.pluginPackage, CommonWebActivity.class.getName());
            mIntent.putExtra("url", url);
            mIntent.putExtra("title", title);
            mIntent.putExtra("startColor", startColor);
            mIntent.putExtra("endColor", endColor);
            mIntent.putExtra("btnColor", btnColor);

            DLPluginManager.getInstance(realActivity.getApplicationContext())
                    .startPluginActivityForResult(realActivity, mIntent, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getSpString(String key, String defValue) {
        SharedPreferences sp = realActivity.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    @JavascriptInterface
    public void initZsPlugin(String succ, String fail, String args) {
    }

    /**
     * Reply handler for one notifyForData request. It keeps that request's args so the reply can
     * carry its channelType.
     */
    private class RspH5 implements ThsKhBridge.IRspH5 {

        String args;

        public RspH5(String args){
            this.args = args;
        }

        @Override
        public void rspH5(String s) {

            PLogger.i(TAG, "###### rspH5 :" + s);
            JSONObject jo = null;
            String tgId = "";
            String tgName = "";
            String tgYybId = "";
            String channelType = "";

            JSONObject tempResultObj = new JSONObject();
            try {
                jo = new JSONObject(s);
                String param = jo.optString("param");
                jo = new JSONObject(param);

                tgId = jo.optString("tgId");
                tgName = jo.optString("tgName");
                tgYybId = jo.optString("tgYybId");

                jo = new JSONObject(args);
                channelType = jo.optString("channelType");


                // All puts come after all parsing, so any JSONException above leaves the object
                // empty, and the page then receives "{}".
                tempResultObj.put("tgId", tgId);
                tempResultObj.put("tgName", tgName);
                tempResultObj.put("tgYybId", tgYybId);
                tempResultObj.put("channelType", channelType);

            } catch (JSONException e) {
                e.printStackTrace();

            }
            // getInfoFromNative is called whether parsing worked or not, with the JSON escaped for
            // a single-quoted JS string. The log line below prints the unescaped form.
            mKhWebView.callJSDirectly("getInfoFromNative('" + escapeJs(tempResultObj.toString()) + "')");
            PLogger.d(TAG, "getInfoFromNative('" + tempResultObj.toString() + "')");
        }
    }

    @JavascriptInterface
    public void signPlugin(String succ, String fail, String args) {
    }

    /**
     * 更新
     */
    @JavascriptInterface
    public void updateManagerPlugin(String succ, String succ2, String succ3) {

    }

}
