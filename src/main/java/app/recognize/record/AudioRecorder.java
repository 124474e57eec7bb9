/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and writes it to a new file in the app's
 * files directory. startRecording names the file and calls startCapture, which builds and checks
 * the AudioRecord. Only if that succeeds does it start recordLoop on a separate thread and report
 * onStarted. Failures go to onError instead. The listener must be set before startRecording,
 * because startCapture calls it synchronously. Each filled block is passed to the shared
 * VoiceActivityDetector, and it is written to the file only when judged speech or when VAD is off
 * in config. stopCapture clears recording, which ends the loop, and releases the device.
 */
package app.recognize.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import app.recognize.RecognizeConfig;
import app.recognize.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音
 */
public class AudioRecorder {
    /**
     * 录音线程
     */
    private Thread recordThread;
    /**
     * 是否正在录音
     */
    private volatile boolean recording;
    /**
     * 录音文件
     */
    private File audioFile;
    /**
     * 语音音量
     */
    private double volume;
    /**
     * 录音缓存大小 (16k采样率)
     */
    private int bufferSize;
    /**
     * Called from startCapture on the thread that called startRecording, not on the record thread.
     */
    private RecordListener listener;
    private AudioRecord audioRecord;
    private Context context;
    private VoiceActivityDetector vad;

    AudioRecorder(Context context, VoiceActivityDetector vad) {
        this.context = context;
        // If this returns an error code instead of a size, the AudioRecord constructor throws and
        // the catch below reports -2005.
        this.bufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.vad = vad;
    }

    /**
     * 设置录音源，录音
     */
    private void startCapture() {
        int state;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            state = audioRecord.getState();
            if (state == AudioRecord.STATE_UNINITIALIZED) {
                stopCapture();
                listener.onError(-2005, "初始化录音失败");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(-2005, "初始化录音失败");
            return;
        }
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            stopCapture();
            listener.onError(-2005, "初始化录音失败");
            return;
        }
        // A device that opened but is not recording is reported as -2006 on SDK above 23. On SDK
        // 23 and below, the same state falls through to the next check and is reported as -2005.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (Build.VERSION.SDK_INT > 23) {
                stopCapture();
                listener.onError(-2006, "开始录音出错");
                return;
            }
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            stopCapture();
            listener.onError(-2005, "初始化录音失败");
            return;
        }
        // Must be set before the thread starts, or recordLoop would see false and exit at once.
        recording = true;
        startRecordThread();
        listener.onStarted();
    }

    /**
     * 获取文件名
     */
    private String newFileName() {
        // The millisecond timestamp keeps file names distinct across sessions.
        return "ivr_" + System.currentTimeMillis() + ".wav";
    }

    /**
     * 开启录音线程
     */
    private void startRecordThread() {
        recordThread = new Thread(new RecordTask(this));
        //开启录音线程
        recordThread.start();
    }

    /**
     * 获取录音音量
     */
    double getVolume() {
        // Holds the figure from the most recent read chunk, and is reset to 0 by stopCapture.
        return volume;
    }

    /**
     * 录音
     */
    final void recordLoop() {
        //用于缓存读取的数据
        byte[] data;
        //录音文件输出流
        FileOutputStream fileOutputStream = null;
        Logger2.info("开始录音，文件路径：" + audioFile.getAbsolutePath());
        try {
            // 12800 bytes are 6400 samples, which is 0.4 s at 16 kHz and eight 800-sample frames
            // for the VAD.
            data = new byte[12800];
            fileOutputStream = new FileOutputStream(audioFile);

            // Each outer pass fills one whole block unless recording stops or a read fails. An
            // early break leaves length short of the buffer size.
            while (recording) {
                int length = 0;
                //当前可读数据长度小于缓存长度
                while (recording && length < data.length) {
                    // 读到的数据
                    int readSize = audioRecord.read(data, length, data.length - length);
                    //错误
                    if (readSize < 0) {
                        break;
                    }
                    //已读数据长度
                    length += readSize;
                    //计算录音音量
                    computeVolume(data, length - readSize, readSize);
                }
                // The whole buffer is classified even after a short read, and its tail may then
                // hold bytes from the previous block. When the detector is not running it returns
                // 24, which counts as non-speech.
                boolean isSpeech = vad.process(data) == VoiceActivityDetector.VAD_SPEECH;
                //没有开启 VAD，一直都是在说话
                if (!RecognizeConfig.getInstance().getVadEnabled()) {
                    isSpeech = true;
                }
                //当前录音有效，且为非静音
                if (length > 0 && isSpeech) {
                    Logger2.info("写入文件");
                    // Writes only the filled length as raw PCM. AudioFileSender reads this same
                    // file concurrently.
                    fileOutputStream.write(data, 0, length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止录音，释放资源
     */
    void stopCapture() {
        // The recorder is stopped and released whenever it exists. The flags are reset in every
        // case, and clearing recording ends recordLoop.
        if (audioRecord != null) {
            try {
                //停止音频录制
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            //释放资源
            audioRecord.release();
        }
        recording = false;
        volume = 0;
        recordThread = null;
    }

    File getFile() {
        return audioFile;
    }

    void deleteFile() {
        // The file is removed only when the word-time option is enabled in config; otherwise it
        // stays on disk.
        if (audioFile != null && audioFile.exists()
                && RecognizeConfig.getInstance().getWordTimeEnabled()) {
            Logger2.info("删除录音文件，文件路径：" + audioFile.getAbsolutePath());
            audioFile.delete();
        }
    }

    /**
     * 开始录音
     */
    void startRecording() {
        // A fresh file is created for each recording, so getFile after this returns the new one.
        audioFile = new File(context.getFilesDir(), newFileName());
        startCapture();
    }

    /**
     * 计算音量
     */
    private void computeVolume(byte[] data, int offset, int length) {
        int value;
        double sum = 0;
        // Reads little-endian 16-bit samples two bytes at a time. Values at or above 32768 are
        // negative samples, folded to their magnitude: 0xFFFF becomes 0 and 0x8000 becomes 32767.
        for (int i = offset; i < offset + length; i += 2) {
            int minus = (data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8);
            value = (minus >= 32768 ? 65535 - minus : minus);
            sum += Math.abs(value);
        }
        // Divides by the byte count, not the sample count. For example, one sample of magnitude
        // 1000 in 2 bytes gives avg 500 and a volume of 10 * log10(251), about 24.
        double avg = sum / length;
        volume = 10 * Math.log10(1 + avg / 2);
    }

    void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
