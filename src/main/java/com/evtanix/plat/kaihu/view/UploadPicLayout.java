/*
 * Lets the user pick a picture from the camera or the gallery, shows it, compresses it into a file
 * and hands that file to an upload listener, while a progress view shows a numeric status. A tap
 * opens a choice sheet; the camera or gallery is launched for a result with this view's index as
 * request code, and the hosting screen must pass the result to onActivityResult. That method
 * checks the image, shows it, then compresses it either in the background (when a compress
 * listener is set) or at once. The file is then given to the upload listener with a JSON report,
 * and the host reports back through onUploadSuccess or onUploadFailed.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.app.handler.BaseHandler;
import com.base.app.handler.ContextHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.camera.CameraSizeUtil.ImageLoadOption;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.ActivityLauncher;
import com.evtanix.plat.kaihu.util.BitmapUtil;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.evtanix.plat.kaihu.util.ImageCompressor;
import com.evtanix.plat.kaihu.util.ImageUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片视图
 */
public class UploadPicLayout extends FrameLayout {
    /**
     * uploadpiclayout
     */
    private static final String ULP_TAG = "UploadPicLayout";

    private ImageView imageView;
    private View successView;
    private CertUploadView progressView;
    private BaseHandler handler;
    /**
     * Taken from the "oritation" extra of a camera result; showPic adds 180 degrees of rotation
     * when it is 90.
     */
    private int orientation = 0;

    /**
     * Both sizes come from camera result extras and are reported only for source 10.
     */
    private String pictureSize;
    private String previewSize;

    /**
     * Passed unchanged to the upload listener and written into the report JSON.
     */
    private String imageNo = "6A";
    /**
     * 对应每个图片视图的索引
     */
    private int index = -1;
    /**
     * 压缩的最大宽高
     */
    private int maxSize = 800;
    /**
     * 压缩质量
     */
    private int quality = 230;

    /**
     * Name of the compressed output file in the image directory; both compression paths write to
     * it, and createReportJson reads the final size from it.
     */
    private String tempFileName = "temp_image.jpg";

    /**
     * The listeners are optional and each call site skips a null one; a non-null compressListener
     * also selects the background compression path.
     */
    private UploadListener uploadListener = null;
    private CompressListener compressListener = null;
    private PicActionListener actionListener = null;
    /**
     * Read only in onUploadSuccess to decide whether the success marker becomes visible.
     */
    private boolean showSuccess = false;
    /**
     * 标记用户的拍照来源。
     */
    private boolean takePhotoApp = false;

    /**
     * Child views are looked up in onFinishInflate, so the layout must be inflated from XML before
     * any method that touches imageView or progressView runs.
     */
    public UploadPicLayout(@NonNull Context context) {
        super(context);
    }

    public UploadPicLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadPicLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示图片
     *
     * @param uri localuri
     */
    private void showPic(Uri uri) {
        // The load option depends on whether the in-app camera is the source.
        ImageLoadOption option = BitmapUtil.getLoadOption(takePhotoApp);
        Bitmap bitmap = BitmapUtil.loadBitmap(getContext(), uri, option);
        if (bitmap != null) {
            if (takePhotoApp) {
                imageView.setImageBitmap(bitmap);
            } else {
                // Example: orientation 90 with a portrait bitmap (height greater than width) gives
                // 180 + 90 = 270 degrees; orientation 0 with a landscape bitmap gives 0, so no
                // turn.
                int degress = 0;
                if (orientation == 90) {
                    degress += 180;
                }
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    degress += 90;
                }
                bitmap = ImageCompressor.rotate(degress, bitmap);
                imageView.setImageBitmap(bitmap);
            }
            Logger.debug(ULP_TAG, "showWid " + bitmap.getWidth() + " " + "showHei " + bitmap
                    .getHeight());
        }
    }

    /**
     * 设置进度状态
     *
     * @param status status
     */
    private void setStatus(int status) {
        progressView.setStatus(status);
    }

    private File getTempFile() {
        // The temp file is keyed by index, so several views on one screen keep separate copies.
        return FileUtil.getTempImageFile(getContext(), index);
    }

    private PhotoChooseDialog createActionSheet() {
        // Notified on every tap, before the sheet is built or shown.
        if (actionListener != null) {
            actionListener.onClick(index);
        }

        // The in-app or system camera (takePhotoApp) is picked in startCamera.
        PhotoChooseDialog actionSheet = new PhotoChooseDialog(getContext());
        actionSheet.setOnChooseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any id other than the two buttons goes to onOtherSelected.
                int id = v.getId();
                if (R.id.btn_camera == id) {
                    // The camera or gallery is launched first; the listener is told afterwards.
                    pickImage(true);
                    if (actionListener != null) {
                        actionListener.onCameraSelected(index);
                    }
                } else if (R.id.btn_album == id) {
                    pickImage(false);
                    if (actionListener != null) {
                        actionListener.onAlbumSelected(index);
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.onOtherSelected(index);
                    }
                }
            }
        });
        return actionSheet;
    }

    private void pickImage(boolean isCamera) {
        if (isCamera) {
            startCamera(getContext());
        } else {
            startAlbum(getContext());
        }
    }

    /**
     * 开始拍照
     *
     * @param context context
     */
    private void startCamera(Context context) {
        // The camera writes toward this view's per-index temp file URI.
        Uri tempUri = Uri.fromFile(getTempFile());
        // No posture tip; size limit 1 is TakePhotoActivity's own default (this view compresses
        // the result itself).
        Intent intent = TakePhotoActivity.newIntent(context, takePhotoApp, tempUri, index, null, 1);
        // The request code is the index, so the host can route the result back to the matching
        // view.
        ActivityLauncher.startForResult(context, intent, index);
    }

    /**
     * 到相册选择图片
     *
     * @param context context
     */
    private void startAlbum(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Only the gallery launch catches a missing handler activity, showing a toast instead.
        try {
            ActivityLauncher.startForResult(context, intent, index);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.start_album_error);
        }
    }

    /**
     * 图片压缩
     *
     * @param originUri originUri
     */
    private void compressAndUpload(final Uri originUri, final int source) {
        // The compressor writes into the shared storage file, the same one compressToFile uses.
        final File targetFile = getStorageFile(getContext());

        ImageCompressor.with(getContext()).source(getRealPath(originUri))
                .target(targetFile).quality(quality).callback(new ImageCompressor
                .CompressCallback() {

            @Override
            public void onStart() {
                // Posting through the main-looper handler puts listener calls on the main thread,
                // whichever thread the compressor calls back on.
                getCompressHandler().sendEmptyMessage(200);
            }

            @Override
            public Bitmap onPreCompress(Bitmap originBmp) {
                return BitmapUtil.preprocess(originBmp);
            }

            @Override
            public void onFinish(File destFile) {
                // When the compressor yields no file, compressToFile runs as a fallback on the
                // callback's thread.
                if (destFile == null) {
                    destFile = compressToFile(originUri);
                }

                Message msg = getCompressHandler().obtainMessage();
                msg.what = 201;
                // arg2 carries the source code and obj the result file, so the handler can call
                // onImageReady.
                msg.arg2 = source;
                msg.obj = destFile;
                getCompressHandler().sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built lazily on the main looper; onDetachedFromWindow clears it, and a later call creates a
     * new one.
     */
    private BaseHandler getCompressHandler() {
        if (handler == null) {
            handler = new ContextHandler(getContext(), Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 200 signals start; 201 signals end and then hands the file on, so
                    // onCompressEnd always comes before the upload call.
                    if (msg.what == 200) {
                        if (compressListener != null) {
                            compressListener.onCompressStart(index);
                        }
                    } else if (msg.what == 201) {
                        if (compressListener != null) {
                            compressListener.onCompressEnd(index);
                        }
                        onImageReady((File) msg.obj, msg.arg2);
                    }
                }
            };
        }
        return handler;
    }

    /**
     * 图片压缩处理
     */
    private File compressToFile(Uri originUri) {
        // Bounds the decode to maxSize in both directions; the default 800 keeps each side within
        // 800 pixels.
        ImageLoadOption option = new ImageLoadOption(maxSize, maxSize);
        Uri resultUri = BitmapUtil.getScaledUri(getContext(), originUri, maxSize);
        Bitmap bitmap = BitmapUtil.decodeBitmap(resultUri, option);
        ByteArrayOutputStream os = ImageUtils.compressBitmapToSize(bitmap, quality);

        File dest = writeStreamToFile(getContext(), os);
        // The bitmap is recycled only after its bytes have been copied into the stream.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return dest;
    }

    private File writeStreamToFile(Context context, ByteArrayOutputStream os) {
        // A null stream yields a null file, which onImageReady ignores.
        if (os != null) {
            byte[] bytes = os.toByteArray();
            try {
                File file = getStorageFile(context);
                // An existing file is deleted and a missing one created; FileOutputStream then
                // creates or truncates it either way.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void onImageReady(File file, int source) {
        // A null file changes nothing: status stays as it was and the view stays clickable.
        if (file != null) {
            // Hides the marker from an earlier success before the new upload starts.
            successView.setVisibility(View.GONE);
            if (uploadListener != null) {
                // The int returned by the listener is ignored.
                uploadListener.upload(index, file.getPath(), imageNo, createReportJson(source));
            }
            // Status 1 with clicks disabled until onUploadSuccess or onUploadFailed makes the view
            // clickable again.
            setStatus(1);
            setClickable(false);
        }
    }

    /**
     * 判断是否是有效图片
     *
     * @param uri uri
     */
    private boolean isValidImage(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; a file that cannot be decoded leaves width and height at zero
        // or below, so it fails the check.
        options.inJustDecodeBounds = true;
        BitmapUtil.decodeUri(getContext(), uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return width > 0 && height > 0;
    }

    private void copyToTempFile(Uri uri) {
        // Used only for gallery results (source 0), so restoreFromTemp and the report can read the
        // original from the per-index temp file.
        String path = getRealPath(uri);
        if (!TextUtils.isEmpty(path)) {
            File destFile = getTempFile();
            try {
                FileInputStream fis = new FileInputStream(path);
                try {
                    FileOutputStream fos = new FileOutputStream(destFile);
                    try {
                        // Copies in 2048-byte chunks; each stream is closed in its own finally,
                        // and errors are swallowed, leaving a partial or missing temp file.
                        byte[] buf = new byte[2048];
                        int len = -1;
                        while ((len = fis.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getRealPath(Uri originUri) {
        // content URIs are resolved through the DATA column, file URIs give their path directly,
        // and any other scheme gives null.
        String scheme = originUri.getScheme();
        String path = null;
        Logger.debug(ULP_TAG, "scheme " + scheme);
        if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // The cast needs the view to live in an Activity context.
            Cursor cursor = ((Activity) getContext()).managedQuery(originUri, filePathColumn,
                                                                   null, null, null);
            // A null cursor or an empty result leaves the path null.
            if(cursor != null){
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
            }
        } else if ("file".equals(scheme)) {
            path = originUri.getPath();
        }
        Logger.debug(ULP_TAG, "path " + path);
        return path;
    }

    /**
     * 提交图片时上报数据
     * @param source 拍照来源
     * @return json对象
     */
    private JSONObject createReportJson(int source) {
        // For a file URI this is simply the temp file's path.
        String copyFile = getRealPath(Uri.fromFile(getTempFile()));
        String compressed = getStorageFile(getContext()).getPath();

        JSONObject json = new JSONObject();
        try {
            json.put("logType", "sendPic");
            json.put("imageNo", imageNo);

            // A missing file reports dimensions as -1X-1, because BitmapFactory sets outWidth and
            // outHeight to -1 on failure, and a size of 0kb.
            putSourceInfo(json, source);
            putOriginWidHei(copyFile, json);
            putFinalWidHei(compressed, json);
            putOriginSize(copyFile, json);

            putFinalSize(compressed, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private File getStorageFile(Context context) {
        // Every view left with the default name resolves to the same file in the image directory.
        return new File(FileUtil.getImageDir(context), tempFileName);
    }

    private void putSourceInfo(JSONObject json, int source) throws JSONException {
        // 10 means the in-app camera, 11 the system camera; any other value, including 0 from the
        // gallery, is reported as album.
        if(source == 10){
            json.put("source", "takePhotoApp");
            json.put("pictureSize", pictureSize);
            json.put("previewSize", previewSize);
        }else if(source == 11){
            json.put("source", "takePhotoSystem");
        }else {
            json.put("source", "album");
        }
    }

    private void putOriginWidHei(String copyFile, JSONObject json) throws JSONException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copyFile, options);
        json.put("originWidHei", options.outWidth + "X" + options.outHeight);
    }

    private void putOriginSize(String copyFile, JSONObject json) throws JSONException {
        File originFile = new File(copyFile);
        // Integer division, so 1536000 bytes becomes "1500kb" and anything under 1024 bytes
        // becomes "0kb".
        json.put("originSize", originFile.length() / 1024 + "kb");
    }

    private void putFinalWidHei(String compressed, JSONObject json) throws JSONException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed, options);
        json.put("finalWidHei", options.outWidth + "X" + options.outHeight);
    }

    private void putFinalSize(String compressed, JSONObject json) throws JSONException {
        File finalFile = new File(compressed);
        json.put("finalSize", finalFile.length() / 1024 + "kb");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated here, the status starts at 0, and the whole view opens the choice
        // sheet when tapped.
        inflate(getContext(), R.layout.upload_pic_layout, this);
        imageView = (ImageView) findViewById(R.id.iv_pic);
        progressView = (CertUploadView) findViewById(R.id.view_progress);
        successView = findViewById(R.id.iv_success);

        setStatus(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createActionSheet().show();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending messages stops compression callbacks from reaching a detached view.
        if(handler != null){
            handler.removeAllMessage();
            handler = null;
        }
        progressView.release();
    }

    public UploadPicLayout setShowSuccess(boolean show) {
        // Takes effect at the next onUploadSuccess.
        showSuccess = show;
        return this;
    }

    /**
     * 设置临时文件名称
     *
     * @param name name
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setTempFileName(String name) {
        // Must be set before compression runs, because every storage-file lookup reads this name.
        tempFileName = name;
        return this;
    }

    /**
     * 设置该图片视图的索引，每个图片视图都有一个唯一的索引
     *
     * @param index 序号
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setIndex(int index) {
        // The index keys the temp file, serves as the request code and is passed to every
        // listener, so set it before the first tap; it defaults to -1.
        this.index = index;
        return this;
    }

    /**
     * 设置图片编号
     *
     * @param imageNo 编号
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setImageNo(String imageNo) {
        this.imageNo = imageNo;
        return this;
    }

    /**
     * 设置拍照来源
     * @param takePhotoApp 是否是拍照app拍照
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setTakePhotoApp(boolean takePhotoApp){
        // Changes the bitmap load option, skips the rotation in showPic and is passed to
        // TakePhotoActivity.
        this.takePhotoApp = takePhotoApp;
        return this;
    }

    /**
     * 设置压缩监听器
     *
     * @param listener listener
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setCompressListener(CompressListener listener) {
        compressListener = listener;
        return this;
    }

    /**
     * 设置上传监听器
     *
     * @param listener listener
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setUploadListener(UploadListener listener) {
        uploadListener = listener;
        return this;
    }

    /**
     * 图片操作监听器
     * @param listener 监听器
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setActionListener(PicActionListener listener){
        actionListener = listener;
        return this;
    }

    /**
     * Shows a surviving temp copy with status 2 and no new upload, returning true; otherwise it
     * resets the status to 0 and returns false.
     */
    public boolean restoreFromTemp() {
        boolean visible = false;
        File file = getTempFile();
        if (file.exists()) {
            visible = true;
            showPic(Uri.fromFile(file));
            setStatus(2);
        } else {
            setStatus(0);
        }
        return visible;
    }

    public void onActivityResult(int resultCode, Intent data) {
        Log.d(ULP_TAG, "onActivityResult " + index + " " + resultCode + data);
        // 成功时。
        if (resultCode == Activity.RESULT_OK) {
            // Results that are not OK, or that carry no URI, are ignored silently.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (!isValidImage(uri)) {
                    String errorDesc  = getContext().getString(R.string.parser_file_error);
                    ToastUtil.showText(getContext(), errorDesc);
                    // An unreadable image is reported as an error and goes no further.
                    StatsReporter.reportError(getContext(), "parser_file_error", getClass().getName(), errorDesc, null);
                } else {
                    // A missing extra defaults to 0, which is treated as a gallery pick.
                    int source = data.getIntExtra("is_take_photo", 0);
                    if(source == 0){
                        copyToTempFile(uri);
                    }else {
                        pictureSize = data.getStringExtra("picture_size");
                        previewSize = data.getStringExtra("preview_size");
                        orientation = data.getIntExtra("oritation", 0);
                    }
                    // The picture is shown before compression starts.
                    showPic(uri);

                    if (compressListener != null) {
                        // With a compress listener the work runs through ImageCompressor; without
                        // one, compression and upload run at once on the calling thread.
                        compressAndUpload(uri, source);
                    } else {
                        onImageReady(compressToFile(uri), source);
                    }
                }
            }
        }
    }

    /**
     * 上传成功时调用此接口
     */
    public void onUploadSuccess() {
        if (showSuccess) {
            successView.setVisibility(View.VISIBLE);
        }
        // Status 2 is what hasImage checks; the view becomes clickable again so the user can pick
        // a new picture.
        setStatus(2);
        setClickable(true);
    }

    /**
     * 设置上传图片的最大尺寸
     * @param maxSize maxSize
     * @return UploadPicLayout.this
     */
    public UploadPicLayout setMaxSize(int maxSize) {
        // Read by compressToFile, so it applies from the next compression on.
        this.maxSize = maxSize;
        return this;
    }

    /**
     * 设置上传图片的质量
     * @param quality quaity
     * @return  UploadPicLayout.this
     */
    public UploadPicLayout setQuality(int quality) {
        // Used by both compression paths from the next compression on.
        this.quality = quality;
        return this;
    }

    /**
     * 上传失败时调用此接口
     */
    public void onUploadFailed() {
        // Status 3; deleting the temp copy means a later restoreFromTemp shows nothing.
        setStatus(3);
        setClickable(true);

        File temp = getTempFile();
        if(temp != null && temp.exists()){
            temp.delete();
        }
    }

    /**
     * 是否有进度条正在显示。
     * @return true if is showing
     */
    public boolean isProgressing(){
        // Checks for null so it is safe to call before inflation.
        return progressView != null && progressView.isProgressing();
    }

    /**
     * True when an image is uploaded here (or restored from the temp file), status 2.
     */
    public boolean hasImage() {
        return progressView != null && progressView.getState() == 2;
    }

    /**
     * reset upload pic layout.
     */
    public void reset(){
        // Clears the image and the temp copy but leaves the status and clickability unchanged.
        imageView.setImageResource(R.color.transparent);
        File temp = getTempFile();
        if(temp != null && temp.exists()){
            temp.delete();
        }
    }

    /**
     * Called once for each ready image; the host must then call onUploadSuccess or onUploadFailed,
     * because only those make the view clickable again.
     */
    public interface UploadListener {
        /**
         * 上传监听器
         * @param index index
         * @param path path
         * @param imageNo imageno
         * @param jsonObject json
         */
        int upload(int index, String path, String imageNo, JSONObject jsonObject);
    }

    /**
     * Used only on the background compression path, where start and end are both delivered on the
     * main thread.
     */
    public interface CompressListener {
        void onCompressStart(int index);

        void onCompressEnd(int index);
    }

    /**
     * onClick fires on every tap; one of the three choice callbacks follows when a sheet item is
     * chosen.
     */
    public interface PicActionListener{
        void onCameraSelected(int index);
        void onAlbumSelected(int index);
        void onOtherSelected(int index);
        void onClick(int index);
    }
}
