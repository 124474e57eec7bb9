/*
 * Starts a single-video recording screen from SingleVideoParams. When a session ID is present, the
 * helper first makes sure a matching audio file exists in the audio directory. That file's path
 * goes into videoParams.channel, and a missing file is downloaded on the thread pool. Download
 * results come back as messages 0 (success) or 1 (failure or cancel) to a main-looper handler,
 * which either launches the audio recording screen or shows a failure dialog. Without a session
 * ID, the text recording screen opens at once. The callback receives true when a screen is
 * launched and false when the failure dialog is cancelled.
 */
package com.evtanix.plat.kaihu.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.net.task.FileDownloader;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.khstep.video.AudioVideoRecordActi;
import com.evtanix.plat.kaihu.activity.khstep.video.TextVideoRecordActi;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.io.File;

public class SingleVideoHelper {

    public interface ResultCallback {
        void onResult(boolean result);
    }

    private SingleVideoParams videoParams;



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (activity != null) {
                        activity.dismissProgressDialog();
                    }
                    startRecord(AudioVideoRecordActi.createIntent(context, videoParams));
                    break;
                case 1:
                    if (activity != null) {
                        activity.dismissProgressDialog();
                    }
                    showLoadFailDialog();
                    break;
            }
        }
    };

    /**
     * Set only when the top of ActivityStackManager is a BaseActivity. It is used for the progress
     * dialog and can be null, while context is always the activity passed in.
     */
    private BaseActivity activity;
    private Context context;
    private ResultCallback listener;

    /**
     * The two activity references can differ: progress UI goes to the stack's top activity, while
     * launches and dialogs use the given one.
     */
    public SingleVideoHelper(SingleVideoParams params, Activity activity) {
        this.videoParams = params;
        final BasePluginActivity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity instanceof BaseActivity) {
            this.activity = (BaseActivity) topActivity;
        }
        this.context = activity;
    }

    public void setOnFinishListener(ResultCallback listener) {
        this.listener = listener;
    }

    private File getVideoDir() {
        return FileUtils.getAudioDir(context);
    }

    /**
     * The request code is videoParams.sourceType. The result callback fires as soon as the launch
     * is requested.
     */
    private void startRecord(Intent intent) {
        IntentUtils.startActivityForResult(context, intent, videoParams.sourceType);
        notifyResult(true);
    }

    /**
     * Shows a loading indicator only if one is not already showing, then downloads to the same
     * path that getAudioFile computed from the same string.
     */
    private void downloadAudio(final String url) {
        if (activity != null && !activity.isLoading()) {
            activity.showLoadingRes(R.string.kaihu_audio_loading);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String fileDir = getVideoDir().getAbsolutePath();
                String fileName = buildAudioFileName(url);
                String saveFilePath = fileDir + File.separator + fileName;


                //下载音频
                FileDownloader downloader = new FileDownloader(context, url, null, saveFilePath);
                downloader.setListener(new FileDownloader.DownloadListener() {
                    @Override
                    public void onSuccess(String savePath) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onCancelled() {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        KaiHuLogger.debug("SingleVideoHelper", errorCode + msg);
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
                downloader.start();
            }
        });
    }

    void notifyResult(boolean result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private File getAudioFile(String url) {
        File audioFile = null;
        try {
            File dir = getVideoDir();
            String filename = buildAudioFileName(url);
            audioFile = new File(dir, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioFile;
    }

    /**
     * Hashing the URL gives each source a fixed file name, so a file already downloaded is found
     * again by start().
     */
    private String buildAudioFileName(String url) {
        return HashUtils.hash(url) + ".mp3";
    }


    /**
     * The false result is reported only when the dialog is cancelled. If activity is null, the
     * dialog is still shown.
     */
    private void showLoadFailDialog() {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(context, true);
        dialog.setContentRes(R.string.kaihu_audio_load_fail);
        dialog.setPositiveButton(R.string.kaihu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyResult(false);
            }
        });

        dialog.show();
    }

    /**
     * Does nothing when params is null.
     */
    public void start() {
        SingleVideoParams params = videoParams;
        if (params == null) {
            return;
        }
        final String SESSION_ID = params.sessionId;
        if (!TextUtils.isEmpty(SESSION_ID)) {
            //有session_id 单视频音频

            KaiHuLogger.debug("SingleVideoHelper", "VIDEO_TYPE_SINGLE_AUDIO");
            // The session ID serves as both the download source and the input to the file-name
            // hash.
            File audioFile = getAudioFile(SESSION_ID);
            if (audioFile != null) {
                // channel is set before the existence check, so the recording screen gets the path
                // whether the file is already there or arrives later from the download.
                videoParams.channel = audioFile.getAbsolutePath();
                if (audioFile.exists()) {
                    startRecord(AudioVideoRecordActi.createIntent(context, videoParams));
                } else {
                    downloadAudio(SESSION_ID);
                }
            }

        } else {
            //没有session_id 文本视频单视频
            KaiHuLogger.debug("SingleVideoHelper", "VIDEO_TYPE_SINGLE_TEXT");
            if (activity != null) {
                activity.dismissProgressDialog();
            }
            startRecord(TextVideoRecordActi.newIntent(context, videoParams));
        }
    }
}
