package cn.com.ralvilix.chinastockopenaccount.plugin.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.image.BitmapLoader;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

import java.io.File;

/**
 * 扩展插件
 */
public class ImagePickerPlugin extends WebPlugin {

    public ImagePickerPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    /**
     * On API 19 and later the document-id lookup is tried first. Any exception there, such as a
     * URI that is not a document URI, falls back to querying the URI directly. Older APIs go
     * straight to the direct query.
     */
    private File resolveFile(Uri uri) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                return resolveDocumentFile(uri);
            } catch (Exception e) {
                //按文档方式解析失败，改用普通查询
                return resolveQueryFile(uri);
            }
        } else {
            return resolveQueryFile(uri);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private File resolveDocumentFile(Uri imageUri) {
        //Android 4.4版本之后的系统使用这段方法处理图片
        // 如果是document类型的Uri，则通过document id处理
        Cursor cursor = null;
        try {
            String docId = DocumentsContract.getDocumentId(imageUri);
            // A document id such as "image:42" yields "42". An id with no colon throws
            // ArrayIndexOutOfBoundsException, which resolveFile catches before trying the plain
            // query.
            String id = docId.split(":")[1]; // 解析出数字格式的id
            String column = MediaStore.Images.Media.DATA;
            String[] projection = {column};

            // Looks the numeric id up in the external images table and asks only for the path
            // column.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media._ID + "=?", new String[]{id}, null);

            // A null cursor makes this line throw NullPointerException, which also sends
            // resolveFile to the fallback query.
            int columnIndex = cursor.getColumnIndex(projection[0]);

            // No matching row returns null, which onActivityResult2 treats as a missing image.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new File(cursor.getString(columnIndex));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null cursor raises NullPointerException here, which is swallowed so the method returns
     * null.
     */
    private File resolveQueryFile(Uri uri) {
        //4.4以前的系统使用这种方法处理图片
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        String path = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            cursor.close();
        } catch (NullPointerException ignored) {
        }

        // A null path comes from either a row-less result or a null cursor, and becomes null
        // rather than a File.
        return path == null ? null : new File(path);
    }

    private void launchPicker() {
        openGallery();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result code produces neither a toast nor a
        // callback.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // A result without a data URI is reported with a storage-permission toast and an empty
            // callback value.
            if(uri == null) {
                Toast.makeText(this.context, "请打开存储空间权限", Toast.LENGTH_SHORT).show();
                invokeCallback("uexImageonPickerClosed", "");
                return;
            }

            File file = resolveFile(uri);
            if (file != null && file.exists()) {
                try {
                    // BitmapLoader is called with 800, 600 and 70. A null result is sent as an
                    // empty string. Otherwise the bytes are sent as a data URI whose base64 uses
                    // NO_WRAP, so it has no line breaks inside the JavaScript argument.
                    byte[] data1 = BitmapLoader.loadFileAsJpeg(file.getAbsolutePath(), 800f, 600f, 70);
                    invokeCallback("uexImageonPickerClosed", data1 == null ? "" : "data:image/jpg;base64," + Base64.encodeToString(data1, Base64.NO_WRAP));
                    return;

                } catch (Exception e) {
                    Toast.makeText(this.context,"请打开存储空间权限",Toast.LENGTH_LONG).show();
                    invokeCallback("uexImageonPickerClosed", "");
                }
            } else {
                Toast.makeText(this.context, "图片不存在", Toast.LENGTH_SHORT).show();
                invokeCallback("uexImageonPickerClosed", "");
            }
        }
    }

    /**
     * The chooser opens only when external storage is mounted. Otherwise a toast is shown and the
     * page gets no callback at all.
     */
    public void openGallery() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Intent intent = new Intent();

            intent.setType("image/*");//选择图片

            intent.setAction(Intent.ACTION_GET_CONTENT);

            // The chooser's result returns through onActivityResult2.
            startPluginActivity(intent, 7);

            return;
        }
        Toast.makeText(context, "请先加载SD卡", Toast.LENGTH_SHORT).show();
    }

    /**
     * The options argument is ignored; every call opens the same image chooser.
     */
    @JavascriptInterface
    public void openPicker(String options) {
        launchPicker();
    }
}
