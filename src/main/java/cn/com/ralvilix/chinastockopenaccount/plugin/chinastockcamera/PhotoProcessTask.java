package cn.com.ralvilix.chinastockopenaccount.plugin.chinastockcamera;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs on the background thread: writes the taken picture to photoPath in the app's files folder
 * and keeps it as a data URL in imageDataUrl, then tells resultHandler 1 (done) or 0 (failed).
 */
public class PhotoProcessTask implements Runnable {
    private final RalvilixCameraPlusActivity activity;

    public PhotoProcessTask(RalvilixCameraPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        byte[] data = activity.pictureData;
        if (data == null) {
            activity.resultHandler.sendEmptyMessage(0);
            return;
        }
        File file = new File(activity.getFilesDir(), "ralvilix_photo.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            RalvilixCameraPlusActivity.photoPath = file.getAbsolutePath();
            RalvilixCameraPlusActivity.imageDataUrl = "data:image/jpg;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
            activity.resultHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            activity.resultHandler.sendEmptyMessage(0);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
