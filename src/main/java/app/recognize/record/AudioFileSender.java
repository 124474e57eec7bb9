/*
 * Streams a growing audio file to the session while the recorder is still writing it, on its own
 * thread. The caller sets the file, the finish callback and the recording flag, then calls start,
 * which runs sendAudio through SendTask. Each chunk read from the file is copied and passed to
 * SessionClient.sendAudio. Reaching end of file while recording means wait and read again.
 * Reaching it after setRecording(false) fires the callback once and ends the thread.
 */
package app.recognize.record;

import app.recognize.session.SessionClient;
import app.recognize.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音文件发送
 */
public class AudioFileSender {
    /**
     * Cleared through setRecording when capture stops; until then end of file means more data is
     * still coming.
     */
    private volatile boolean recording;
    /**
     * 发送线程
     */
    private Thread sendThread;
    /**
     * 录音文件
     */
    private File audioFile;
    /**
     * 是否正在发送
     */
    private volatile boolean sending;
    /**
     * Set to null after its single call, so the finish event cannot fire twice.
     */
    private SendCallback callback;

    /**
     * Runs on the send thread and keeps the file position between reads, so each loop sends only
     * bytes appended since the last read.
     */
    final void sendAudio() {
        if (audioFile == null) return;
        Logger2.info("开始发送语音数据");
        //随机读取
        try (RandomAccessFile file = new RandomAccessFile(audioFile, "rw")) {
            // The recorder writes 16 kHz 16-bit mono, which is 32000 bytes per second, so a full
            // buffer holds about 0.77 s of audio.
            byte[] bytes = new byte[24576];
            while (sending) {
                int len;
                //录音没有停止，而文件读取完成的话，sleep等待
                while (true) {
                    len = file.read(bytes);
                    // Leaves the wait loop when data arrived, or when recording has stopped and
                    // the file is fully drained; otherwise it polls every 500 ms.
                    if (len != -1 || !recording) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger2.debug("mIsRecording = " + recording);
                //录音结束
                if (len == -1 && !recording) {
                    if (callback != null) {
                        Logger2.info("语音数据发送完成");
                        callback.onSendFinished();
                        callback = null;
                    }
                    break;
                }
                // Copies exactly len bytes, because the session call takes the whole array and a
                // short final read must not send stale bytes.
                byte[] data = new byte[len];
                System.arraycopy(bytes, 0, data, 0, len);
                // Checked again because reset may have run during the read or sleep; a reset
                // sender sends nothing more.
                if (sending) {
                    SessionClient.sendAudio(data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing sending ends the send loop at its next check, and clearing the callback stops a
     * pending finish event from firing.
     */
    public void reset() {
        sending = false;
        callback = null;
        sendThread = null;
    }

    public void setFile(File file) {
        this.audioFile = file;
    }

    public void setRecording(boolean isRecording) {
        this.recording = isRecording;
        Logger2.debug("mIsRecording = " + this.recording);
    }

    /**
     * Setting sending before the thread starts is needed, since the loop exits at once if the flag
     * is false.
     */
    public void start() {
        sending = true;
        sendThread = new Thread(new SendTask(this));
        //开启发送线程
        sendThread.start();
    }

    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }

    interface SendCallback {
        void onSendFinished();
    }
}
