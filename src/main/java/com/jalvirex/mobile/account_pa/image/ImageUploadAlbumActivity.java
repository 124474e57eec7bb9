/*
 * Lets the user pick a gallery image, shows it scaled in a preview screen and, once confirmed,
 * uploads it with request parameters copied from the launching intent. onCreate builds the
 * parameters and the file name, then doAction opens the picker; onActivityResult hands the
 * returned Uri to a worker thread that decodes a screen-sized bitmap and posts the preview build
 * back through picStateHandler. The OK button starts UploadImage, whose result returns through the
 * same handler to dealUploadResut; on success that calls imgState in mKhWebView and closes the
 * screen. progressDialog, optionBitmap and imgOriginPath are shared between the UI thread, worker
 * threads and the connectivity receiver, which closes the screen when the network drops.
 */
package com.jalvirex.mobile.account_pa.image;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvator.a.a.a_2;
import com.pingan.paphone.utils.Params;
import com.jalvirex.mobile.account_pa.activity.BaseActivitry;
import com.jalvirex.mobile.account_pa.tasks.UploadImage;
import com.jalvirex.mobile.account_pa.tools.ImageUtil;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import org.json.JSONObject;

/**
 * 从相册选择图片，预览后上传
 */
public class ImageUploadAlbumActivity extends BaseActivitry implements View.OnClickListener {
    TextView tvbut_ok;
    TextView tv_close;
    ImageView img_preview;
    /**
     * builderRootPanel overwrites the inflated buttons' ids with these two values so the switch in
     * onClick can match them as constants.
     */
    public static final int BACK_BUTTON_ID = 135004162;
    public static final int OK_BUTTON_ID = 135004163;

    /**
     * dealUploadResut calls imgState on this view after a successful upload; nothing in this class
     * assigns it.
     */
    public static KHWebView mKhWebView;
    public static String base64Str = null;

    /**
     * 上传文件名
     */
    private String filename;
    /**
     * Evaluated once, when the class is loaded, from the external storage root.
     */
    private static final String PATH = Environment
            .getExternalStorageDirectory() + "/pingan";

    /**
     * 返回文件全路径
     */
    public String getImageFileName() {
        return PATH + "/" + filename;
    }

    /**
     * 选择模式，来自 CAMERA_TYPE
     */
    int action;
    String img_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("UploadDebug", "-------ImageUploadAlbumActivity onCreate1----------");
        super.onCreate(savedInstanceState);
        Log.e("UploadDebug", "-------ImageUploadAlbumActivity onCreate2----------");
        that.requestWindowFeature(Window.FEATURE_NO_TITLE);
        that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        action = this.getIntent().getIntExtra("CAMERA_TYPE", 8437760);
        img_type = this.getIntent().getStringExtra("img_type");
        createParam(img_type);
        // With user_id "u1" and img_type "4" the name becomes "u1_4.jpg", so getImageFileName
        // returns PATH + "/u1_4.jpg".
        filename = this.getFileName(params.getString("user_id") + "_" + params.getString("img_type"));
        // Only action 8437761 opens the picker; with the default 8437760 or any other value
        // doAction does nothing.
        doAction();
        regNetStateReceiver();
    }

    protected void createParam(String img_type) {
        params = new Params();
        params.put("uuid", this.getIntent().getStringExtra("uuid"));
        params.put("user_id",
                this.getIntent().getStringExtra("user_id"));
        // The parameter keys differ from the intent extra names; the upload reads the parameters
        // by these keys.
        params.put("r", this.getIntent().getStringExtra("rodam"));
        params.put("signMsg",
                this.getIntent().getStringExtra("md5"));
        params.put("img_type", img_type);
        params.put("url", this.getIntent().getStringExtra("url"));
        params.put("clientinfo",
                this.getIntent().getStringExtra("clientinfo"));
        params.put("jsessionid", this.getIntent().getStringExtra("jsessionid"));
    }

    //判断网络是否断开的广播，断开后关闭当前界面
    BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is closed on every connectivity broadcast, including ones that report a
            // live connection; the screen is finished only when there is no active network or it
            // is not connected.
            closeImageProcessDialog();
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                Toast.makeText(that, "网络已经断开", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
    };
    private Params params = null;

    protected void regNetStateReceiver() {
        final IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(myReceiver, netFilter);
    }

    /**
     * The preview is detached before the old bitmap is recycled so the view never draws a recycled
     * bitmap; request code 2 is handled in onActivityResult together with code 1.
     */
    protected void startAlbum() {
        if (img_preview != null) {
            img_preview.setImageBitmap(null);
        }
        if (optionBitmap != null && !optionBitmap.isRecycled()) {
            optionBitmap.recycle();
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        this.that.startActivityForResult(intent, 2);
    }

    private void TDOnEvent(String eventid, String label) {
        CommonUtil.TDOnEvent(that, eventid, label);
    }


    /**
     * 处理上传结果
     */
    private void dealUploadResut(Bundle resultData) {
        // The Bundle comes from the MSG_IMG_UPLOAD_DONE message; "wrapped" holds the server reply
        // as JSON text and "source" the image path sent back to the page.
        Log.e("UploadDebug", "dealUploadResult: " + resultData.toString());
        final String wrapped = resultData.getString("wrapped");
        // 正常的错误标志errorNo == 0
        try {
            JSONObject jo;
            jo = new JSONObject(wrapped);
            // optString gives "" for a missing key, so a reply without errorNo takes the failure
            // branch.
            String errorNo = jo.optString("errorNo");
            if (null != errorNo && errorNo.equals("0")) {
                String img_type = params.getString("img_type");
                String img_path = resultData.getString("source");
                // For img_type "4" and path /a/b'c.jpg this runs imgState('4','/a/b\'c.jpg').
                mKhWebView.callJSDirectly("imgState('" + escapeJs(img_type)
                        + "','" + escapeJs(img_path) + "')");
                // 关闭当前窗口
                finish();
            } else {
                showAlertDialog("网络连接超时，请检查网络连接");
                return;
            }
        } catch (Exception e) {
            // Any exception, such as unparsable JSON, shows the same message as a nonzero errorNo.
            showAlertDialog("网络连接超时，请检查网络连接");
            return;
        } finally {
            // Runs on every path, so the waiting dialog is gone after success as well as after
            // failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * 转义拼入 JS 单引号字符串的值
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first: a\b'c becomes a\\b\'c, whereas escaping the quote first
        // would let the later pass double its new backslash and end the JS string early.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 弹出错误信息对话框
     */
    private void showAlertDialog(String note) {
        // The progress dialog is dismissed before the alert so the two do not stack.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A screen already closed, for example by a lost connection, has no window to show it in.
        if (that.isFinishing()) {
            return;
        }
        if (alertDialog != null) {
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(that).setCancelable(true)
                .setTitle("错误").setMessage(note)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field lets the next error build a fresh dialog.
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate; the bitmap is recycled here because the preview
        // is about to be discarded.
        unregisterReceiver(this.myReceiver);
        if (optionBitmap != null && !optionBitmap.isRecycled()) {
            optionBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * 选择图片后创建预览界面
     */
    private void builderRootPanel(Bitmap toSave, int type, int orientation) {
        LayoutInflater inflater = LayoutInflater.from(that);
        View view = inflater.inflate(a_2.g.s, null);
        // Each call replaces the whole content view, so choosing again rebuilds the buttons and
        // re-applies the fixed ids.
        this.setContentView(view);
        tvbut_ok = (TextView) view.findViewById(a_2.f.Z);
        img_preview = (ImageView) view.findViewById(a_2.f.q);
        tv_close = (TextView) view.findViewById(a_2.f.p);
        tvbut_ok.setId(OK_BUTTON_ID);
        tv_close.setId(BACK_BUTTON_ID);

        // In picking mode the close button is relabelled, and pressing it runs doAction, which
        // opens the picker again.
        if (action == 8437761) {
            tv_close.setText("重新选择");
        }
        if (toSave != null) {
            img_preview.setImageBitmap(toSave);
        }
        img_preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tvbut_ok.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    private String EVENT_ID07 = "07-上传影像页面";
    private String LABEL_0708 = "0708-点击使用照片按钮";
    private String LABEL_0713 = "0713-点击使用照片按钮";
    private String LABEL_0718 = "0718-点击使用照片按钮";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case BACK_BUTTON_ID:
                doAction();
                break;
            case OK_BUTTON_ID:
                // The dialog object is reused if present and made non-cancelable; it is dismissed
                // by dealUploadResut, showAlertDialog or the connectivity receiver.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(that);
                }
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle("请稍等...");
                progressDialog.setMessage("正在上传您的身份证信息，请您稍等！");

                progressDialog.show();
                //激活TD统计
                String td_img_type = params.getString("img_type");
                // img_type "3" logs label 0718, "4" logs 0708, and any other value logs 0713.
                if(td_img_type.equals("3")){
                    TDOnEvent(EVENT_ID07, LABEL_0718);
                }else if(td_img_type.equals("4")){
                    TDOnEvent(EVENT_ID07, LABEL_0708);
                }else{
                    TDOnEvent(EVENT_ID07, LABEL_0713);
                }
                // img_type "3" selects function 501526 and every other type 501525, stored in
                // params for the upload.
                if (params.getString("img_type").equals("3")) {
                    params.put("funcNo", "501526");
                } else {
                    params.put("funcNo", "501525");
                }
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                Log.e("UploadDebug", imgOriginPath);
                Log.e("UploadDebug", getImageFileName());
                // Uploads from imgOriginPath, set by the worker thread in
                // processAlbumReturnedData, to the local file name; the result returns through
                // picStateHandler, whose MSG_IMG_UPLOAD_DONE case casts msg.obj to a Bundle.
                new UploadImage(imgOriginPath, getImageFileName(), 512, 512, params, picStateHandler).start();
                break;

        }
    }

    private static final int MSG_SELECT_FAILED = 1;
    private static final int MSG_TAKE_FAILED = 2;
    public static final int MSG_IMG_UPLOAD_DONE = 3;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity; worker threads use it to run UI work there.
     */
    private Handler picStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both failure cases show a message and close the screen; the try keeps a failing
                // toast or finish from escaping the handler.
                case MSG_SELECT_FAILED:
                    try {
                        Toast.makeText(that, "获取图片失败,请在设置或手机管家或安全中心中允许读写SD卡权限", Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_TAKE_FAILED:
                    try {
                        Toast.makeText(that, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_IMG_UPLOAD_DONE:
                    // 关闭上传等待框，处理上传结果
                    dealUploadResut((Bundle) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("UploadDebug", "ImageUploadAlbumActivity onActivityResult");
        // -1 is Activity.RESULT_OK; the old preview and bitmap are released before the new image
        // is decoded, even for request codes the switch ignores.
        if (resultCode == -1) {
            if (img_preview != null) {
                img_preview.setImageBitmap(null);
            }
            if (optionBitmap != null && !optionBitmap.isRecycled()) {
                optionBitmap.recycle();
            }
            //选择图片处理相册数据
            switch (requestCode) {
                case 1:
                case 2:
                    processAlbumReturnedData(data);
                    break;
            }
        } else if (resultCode == 0) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * 异步处理相册选择后的图片，防止无响应
     */
    protected void processAlbumReturnedData(final Intent data) {
        try {
            // A missing result intent is reported as a selection failure on the handler rather
            // than thrown.
            if (data == null) {
                picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        Uri tempAlbumUri = data.getData();//获取uri
                        // Reset first so a failed conversion leaves an empty path instead of the
                        // previous image's path.
                        imgOriginPath = "";
                        try {
                            imgOriginPath = ImageUtil.uri2FilePath(that, tempAlbumUri);//转换路径
                        } catch (Exception e) {
                            e.printStackTrace();
                            picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                            return;
                        }
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Decoding runs off the UI thread and is scaled to the screen's pixel size
                        // to limit memory use.
                        optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath, dm.widthPixels, dm.heightPixels, false);//缩放
                        // The bitmap is handed to buildView, which posts the view work back to the
                        // handler's thread.
                        buildView(optionBitmap, 4, 1);
                    } catch (Exception e) {
                        picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
        }
    }

    /**
     * 关闭进度条
     */
    protected void closeImageProcessDialog() {
        // Callable from any thread, as the connectivity receiver does; the dismissal itself runs
        // on the UI thread.
        that.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected void buildView(final Bitmap b, final int imgType, final int operation) {
        // Views are touched only inside the posted Runnable, which runs on the handler's thread.
        picStateHandler.post(new Runnable() {
            @Override
            public void run() {
                builderRootPanel(b, imgType, operation);
            }
        });
    }

    private String getFileName(String name) {
        return name + ".jpg";
    }

    private void doAction() {

        switch (action) {
            case 8437761://选择图片
                startAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * alertDialog holds the error dialog currently shown by showAlertDialog.
     */
    public AlertDialog alertDialog;
    /**
     * Shared by onClick, dealUploadResut, showAlertDialog and closeImageProcessDialog; each sets
     * it to null after dismissing.
     */
    public ProgressDialog progressDialog;
    /**
     * Written by the decoding worker thread and read by onClick when the upload starts.
     */
    String imgOriginPath = "";

    /**
     * Replaced on each selection; startAlbum, onActivityResult and onDestroy recycle the previous
     * one.
     */
    Bitmap optionBitmap;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
