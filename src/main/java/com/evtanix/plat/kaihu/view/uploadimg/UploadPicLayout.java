/*
 * Frame layout for a single picture slot. It inflates an image view, a CertUploadView and a
 * placeholder, and tracks upload progress through the certView states 0, 1, 2 and 3. A pick starts
 * from notifyAction (gallery) or confirm (camera permission or OCR). onActivityResult validates
 * the returned Uri, copies gallery picks to a temp file named from requestCode and shows a
 * preview. It then hands the result to OCR when a permissionCallback is set, compresses
 * asynchronously when a StateListener is set, or decodes synchronously and calls uploadFile.
 * uploadFile reports the path and a parameter map to ImageSelectListener and disables clicks.
 * Detaching releases OCR, the message handler and certView.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.util.ActivityLauncher;
import com.evtanix.plat.kaihu.util.BitmapUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageCompressor;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.PermissionHelper;
import com.evtanix.plat.kaihu.util.ServiceHelper;
import com.evtanix.plat.kaihu.util.ToastUtils;
import com.evtanix.plat.kaihu.manager.ImageManager;
import com.evtanix.plat.kaihu.manager.OcrManager;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.view.CertUploadView;
import com.evtanix.plat.kaihu.view.PhotoChooseDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadPicLayout extends FrameLayout {
    private CertUploadView certView;
    /**
     * Created lazily by getHandler and set back to null on detach, so the next getHandler call
     * builds a fresh one.
     */
    private a.g.a.g.g handler;
    private ImageView imageView;
    private OcrManager.Callback permissionCallback;
    /**
     * Filled only from camera results in onActivityResult and reported only for the takePhotoApp
     * source; it keeps the last camera values until a new camera result arrives.
     */
    private String pictureSize;
    private View placeholderView;
    private String previewSize;

    public interface ImageActionListener {
        void onConfirm(int i);

        void onOpenAlbum(int i);

        void onReset(int i);

        void onTakePhoto(int i);
    }

    public interface ImageSelectListener {
        int onImageSelected(int i, String str, String str2, Map<String, String> map);
    }

    public interface StateListener {
        void onFailed(int i);

        void onLoaded(int i);
    }

    /**
     * Each call builds a new dialog, and its listener holds both this layout and that dialog.
     */
    final PhotoChooseDialog createDialog() {
        PhotoChooseDialog dialog = new PhotoChooseDialog(getContext());
        dialog.setOnChooseListener(new PicDialogListener(this, dialog));
        return dialog;
    }

    /**
     * The file is keyed by requestCode, so two layouts with the same code, including the default
     * -1, share one temp file.
     */
    final File getTempFile() {
        return FileUtils.getImageFile(getContext(), this.requestCode);
    }

    /**
     * Bound to the main looper, so its messages run on the UI thread.
     */
    final a.g.a.g.g getHandler() {
        if (this.handler == null) {
            this.handler = new UploadHandler(this, getContext(), Looper.getMainLooper());
        }
        return this.handler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The OCR manager is released, pending handler messages are dropped and the handler
        // reference is cleared; certView is released last.
        OcrManager.getInstance().release();
        a.g.a.g.g currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeAllMessage();
            this.handler = null;
        }
        this.certView.release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View.inflate(getContext(), 2131296435, this);
        this.imageView = (ImageView) findViewById(2131165459);
        this.certView = (CertUploadView) findViewById(2131166043);
        this.placeholderView = findViewById(2131165475);
        // State 0 is also the state restoreImage sets when no temp file exists.
        setCertState(0);
        setOnClickListener(new PicClickListener(this));
    }

    /**
     * Decodes the Uri at a display size chosen by isOcr. OCR images are shown as decoded. Other
     * images are rotated: rotation 90 adds 180 and a portrait bitmap adds 90, so a 600x800 photo
     * with rotation 90 turns 270, and a landscape one with rotation 0 is not turned. Returns the
     * shown bitmap, or null when decoding fails.
     */
    private Bitmap showBitmap(Uri uri) {
        Bitmap bitmap = ServiceHelper.decodeBitmap(getContext(), uri, ServiceHelper.getDisplaySize(this.isOcr));
        if (bitmap != null) {
            if (this.isOcr) {
                this.imageView.setImageBitmap(bitmap);
            } else {
                int degree = 0;
                if (this.rotation == 90) {
                    degree = 0 + 180;
                }
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    degree += 90;
                }
                bitmap = ImageCompressor.rotate(degree, bitmap);
                this.imageView.setImageBitmap(bitmap);
            }
            Logger.log("UploadPicLayout", "showWid " + bitmap.getWidth() + " showHei " + bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * The linked map keeps its insertion order, so the image number and source come before the
     * sizes. The origin figures are read from the temp file and the final figures from the output
     * file, both on disk.
     */
    private Map buildParams(int sourceType) {
        String originPath = getTempFile().getPath();
        String finalPath = getOutputFile(getContext()).getPath();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("imageNo", this.imageType);
        putSourceParam(params, sourceType);
        putOriginSize(originPath, params);
        putFinalSize(finalPath, params);
        putOriginFileSize(originPath, params);
        putFinalFileSize(finalPath, params);
        return params;
    }

    private void setCertState(int state) {
        this.certView.setState(state);
    }

    /**
     * The gallery result comes back under requestCode; the listener is told afterwards with the
     * same code.
     */
    public void notifyAction() {
        openAlbum(getContext());
        ImageActionListener imageActionListener = this.actionListener;
        if (imageActionListener != null) {
            imageActionListener.onOpenAlbum(this.requestCode);
        }
    }

    /**
     * State 3 marks the slot as cleared and re-enables clicks that uploadFile turned off.
     */
    public void clearImage() {
        setCertState(3);
        setClickable(true);
        File tempFile = getTempFile();
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    public void showImage() {
        if (this.showPlaceholder) {
            this.placeholderView.setVisibility(0);
        }
        setCertState(2);
        setClickable(true);
    }

    /**
     * Returns true and shows the saved temp file with state 2 when it exists; otherwise sets state
     * 0 and returns false.
     */
    public boolean restoreImage() {
        File tempFile = getTempFile();
        if (tempFile.exists()) {
            showBitmap(Uri.fromFile(tempFile));
            setCertState(2);
            return true;
        }
        setCertState(0);
        return false;
    }

    /**
     * A null file changes nothing. Otherwise the listener gets the path, image type and
     * parameters, the state becomes 1, and clicks stay off until clearImage or showImage turns
     * them back on.
     */
    public void uploadFile(File lastUpload, int sourceType) {
        if (lastUpload != null) {
            this.placeholderView.setVisibility(8);
            if (this.imageSelectListener != null) {
                this.imageSelectListener.onImageSelected(this.requestCode, lastUpload.getPath(), this.imageType, buildParams(sourceType));
            }
            setCertState(1);
            setClickable(false);
        }
    }

    private void openAlbum(Context context) {
        Intent pickIntent = new Intent("android.intent.action.PICK");
        pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            ActivityLauncher.startForResult(context, pickIntent, this.requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showRes(context, 2131493577);
        }
    }

    /**
     * Reads only the bounds; any dimension that is not positive, as left when the image cannot be
     * read, makes the Uri invalid.
     */
    private boolean isValidImage(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ServiceHelper.decodeBounds(getContext(), uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Runs asynchronously: the compressed image is written to the output file with maxHeight as
     * its size limit, and CompressCallback receives the source Uri and sourceType for the
     * follow-up.
     */
    private void compressAndNotify(Uri uri, int sourceType) {
        File target = getOutputFile(getContext());
        ImageCompressor.Builder builder = ImageCompressor.with(getContext());
        builder.load(ServiceHelper.getPath(getContext(), uri));
        builder.setTargetFile(target);
        builder.setMaxSize(this.maxHeight);
        builder.setListener(new CompressCallback(this, uri, sourceType));
        builder.launch();
    }

    private void putFinalFileSize(String finalPath, Map<String, String> result) {
        // Integer division rounds down, so 1535 bytes gives "1kb", and a missing file, whose
        // length is 0, gives "0kb".
        result.put("finalSize", (new File(finalPath).length() / 1024) + "kb");
    }

    /**
     * Camera permission is requested when no permissionCallback is set or OCR mode is on;
     * otherwise OCR starts, with a flag that is true only for image type "6A". The action listener
     * is told in either case.
     */
    public void confirm() {
        if (this.permissionCallback == null || this.isOcr) {
            requestCameraPermission(getContext());
        } else {
            ServiceHelper.startOcr(getContext(), "6A".equals(this.imageType), this.permissionCallback, true);
        }
        ImageActionListener imageActionListener = this.actionListener;
        if (imageActionListener != null) {
            imageActionListener.onConfirm(this.requestCode);
        }
    }

    /**
     * Every layout that keeps the default fileName "temp_image.jpg" writes to the same output
     * file.
     */
    private File getOutputFile(Context context) {
        return new File(FileUtils.getImageDir(context), this.fileName);
    }

    /**
     * Restores the default drawable and deletes the temp file; the certView state and clickability
     * are left as they were.
     */
    public void reset() {
        this.imageView.setImageResource(2130968735);
        File tempFile = getTempFile();
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Example: 10 gives takePhotoApp plus the stored picture and preview sizes, 11 gives
     * takePhotoSystem, 12 gives localOcr, and any other value, including 0 for gallery picks,
     * gives album.
     */
    private void putSourceParam(Map<String, String> result, int sourceType) {
        if (sourceType == 10) {
            result.put("source", "takePhotoApp");
            result.put("pictureSize", this.pictureSize);
            result.put("previewSize", this.previewSize);
        } else if (sourceType == 11) {
            result.put("source", "takePhotoSystem");
        } else if (sourceType == 12) {
            result.put("source", "localOcr");
        } else {
            result.put("source", "album");
        }
    }

    /**
     * Decodes with sampling at maxWidth, scales into a maxWidth by maxWidth box (800 by 800 by
     * default), compresses with maxHeight as the limit (230 by default) and writes the result to
     * the output file.
     */
    private File decodeFile(Uri selectedImage) {
        ImageManager.Size size = new ImageManager.Size(this.maxWidth, this.maxWidth);
        Bitmap bitmap = ServiceHelper.scaleBitmap(ServiceHelper.decodeSampled(getContext(), selectedImage, this.maxWidth), size);
        File decoded = ServiceHelper.writeToFile(ServiceHelper.compressBitmap(bitmap, this.maxHeight), getOutputFile(getContext()));
        // The intermediate bitmap is recycled once it has been written, because only the file is
        // used afterwards.
        if (!(bitmap == null || bitmap.isRecycled())) {
            bitmap.recycle();
        }
        return decoded;
    }

    private void requestCameraPermission(Context context) {
        PermissionHelper.request(context, new CameraPermissionCallback(this, context), new Permission[]{Permission.CAMERA});
    }

    /**
     * A bounds-only decode reads the dimensions without loading pixels; the values are joined as
     * width "X" height.
     */
    private void putOriginSize(String originPath, Map<String, String> result) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(originPath, options);
        result.put("originWidHei", options.outWidth + "X" + options.outHeight);
    }

    private void putFinalSize(String finalPath, Map<String, String> result) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(finalPath, options);
        result.put("finalWidHei", options.outWidth + "X" + options.outHeight);
    }

    /**
     * One value serves two roles: it names the temp file and it is the request code for the
     * gallery pick.
     */
    public UploadPicLayout setRequestCode(int requestCode2) {
        this.requestCode = requestCode2;
        return this;
    }

    private void putOriginFileSize(String originPath, Map<String, String> result) {
        result.put("originSize", (new File(originPath).length() / 1024) + "kb");
    }

    public UploadPicLayout setPermissionCallback(OcrManager.Callback permissionCallback2) {
        this.permissionCallback = permissionCallback2;
        return this;
    }

    public UploadPicLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private int rotation = 0;
    /**
     * Compared with "6A" in confirm and onActivityResult to set the flag passed to the OCR calls.
     */
    private String imageType = "6A";
    int requestCode = -1;
    private int maxWidth = 800;
    /**
     * Used as a compression size limit rather than as a height.
     */
    private int maxHeight = 230;
    private String fileName = "temp_image.jpg";
    private ImageSelectListener imageSelectListener = null;
    StateListener stateListener = null;
    ImageActionListener actionListener = null;
    private boolean showPlaceholder = false;
    boolean isOcr = false;

    public UploadPicLayout setFileName(String fileName2) {
        this.fileName = fileName2;
        return this;
    }

    public UploadPicLayout setImageType(String imageType2) {
        this.imageType = imageType2;
        return this;
    }

    public UploadPicLayout setOcr(boolean ocr) {
        this.isOcr = ocr;
        return this;
    }

    public UploadPicLayout setPlaceholder(boolean show) {
        this.showPlaceholder = show;
        return this;
    }

    public UploadPicLayout setStateListener(StateListener listener) {
        this.stateListener = listener;
        return this;
    }

    public UploadPicLayout setImageSelectListener(ImageSelectListener listener) {
        this.imageSelectListener = listener;
        return this;
    }

    public UploadPicLayout setMaxWidth(int width) {
        this.maxWidth = width;
        return this;
    }

    public UploadPicLayout setActionListener(ImageActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    public UploadPicLayout(@NonNull Context context) {
        super(context);
    }

    public UploadPicLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Despite its name, the first parameter is compared with -1 (Activity.RESULT_OK). Cancelled or
     * empty results return null silently; an unreadable image shows a toast and returns null. An
     * "is_take_photo" value of 0 (also the default) marks a gallery pick, which is copied into the
     * temp file. Other values store the camera's sizes and rotation before the preview is drawn.
     * Example: a gallery pick with a permissionCallback set goes to OCR and uploads nothing here.
     */
    public Bitmap onActivityResult(int resultCode, Intent data) {
        Bitmap showBitmap;
        Log.d("UploadPicLayout", "onActivityResult " + this.requestCode + " " + resultCode + data);
        if (resultCode != -1 || data == null || data.getData() == null) {
            return null;
        }
        Uri selectedImage = data.getData();
        if (!isValidImage(selectedImage)) {
            String error = getContext().getString(2131493397);
            ToastUtils.showText(getContext(), error);
            return null;
        }
        int sourceType = data.getIntExtra("is_take_photo", 0);
        if (sourceType == 0) {
            // The copy happens before showBitmap and before any hand-off, so restoreImage and
            // buildParams can later read the temp file.
            ServiceHelper.copyUriToFile(getContext(), selectedImage, getTempFile());
        } else {
            this.pictureSize = data.getStringExtra("picture_size");
            this.previewSize = data.getStringExtra("preview_size");
            this.rotation = data.getIntExtra("oritation", 0);
        }
        showBitmap = showBitmap(selectedImage);
        if (this.permissionCallback != null && sourceType == 0) {
            ServiceHelper.handleOcrIntent(getContext(), "6A".equals(this.imageType), data, this.permissionCallback);
        } else if (this.stateListener != null) {
            compressAndNotify(selectedImage, sourceType);
        } else {
            processUri(selectedImage, sourceType);
        }
        return showBitmap;
    }

    /**
     * Returns null for a null or recycled bitmap. Otherwise it compresses to a bitmap limit and
     * then a stream limit, both chosen by isOcr, writes the bytes to the temp file, previews that
     * file and returns it.
     */
    public File saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream baos = ServiceHelper.compressStream(ServiceHelper.compressBitmap(bitmap, ServiceHelper.getBitmapLimit(this.isOcr)), ServiceHelper.getStreamLimit(this.isOcr));
        Logger.log("UploadPicLayout", "baos  ocr   " + (baos.toByteArray().length / 1024));
        File tempFile = getTempFile();
        ServiceHelper.writeToFile(baos, tempFile);
        showBitmap(Uri.fromFile(tempFile));
        return tempFile;
    }

    /**
     * A null Uri is ignored. Otherwise the image is decoded on the calling thread and uploadFile
     * receives the output file.
     */
    public void processUri(Uri uri, int sourceType) {
        if (uri != null) {
            uploadFile(decodeFile(uri), sourceType);
        }
    }

    public UploadPicLayout setMaxHeight(int size) {
        this.maxHeight = size;
        return this;
    }

    /**
     * False before inflation, while certView is still null; after that it depends only on
     * certView's uploaded flag.
     */
    public boolean hasImage() {
        CertUploadView certUploadView = this.certView;
        return certUploadView != null && certUploadView.isUploaded();
    }
}
