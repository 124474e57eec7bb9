/*
 * Collects the audio packages of synthesized speech, possibly spread over several requests when
 * long text is sent in slices. Each package is renumbered into one running order for the whole
 * utterance, and its timestamps are shifted past the audio already received. Its body is saved as
 * a numbered mp3 file and it is forwarded to SpeechPlayer as an AudioChunk. The counters are
 * shared state that resetState clears, which happens after errors and network loss. When every
 * expected package has arrived, the session is ended and, if TextSplitter still has text left,
 * another request is sent.
 */
package com.zenvivo.customSynthesize.library.util;

import android.content.Context;

import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.model.AudioChunk;
import com.zenvivo.customSynthesize.library.model.AudioResult;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.recognize.library.kh.network.NetworkListener;
import com.zenvivo.recognize.library.kh.network.NetworkStatusReceiver;
import com.zenvivo.customSynthesize.library.playback.SpeechPlayer;
import com.zenvivo.customSynthesize.library.session.RequestManager;
import com.zenvivo.customSynthesize.library.session.state.SessionState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SynthesizeDataManager implements NetworkListener {
    /**
     * Created lazily by getInstance. The private constructor registers it as a network listener,
     * so a single registration exists per instance.
     */
    private static SynthesizeDataManager instance;
    private SpeechPlayer speechPlayer = SpeechPlayer.getInstance(); // 播放音频辅助类
    /**
     * Starts at 1 and rises by one after each saved file, so after n saves it is n + 1.
     */
    private int fileIndex = 1; // 保存音频的序号
    /**
     * Counts every call to onPackageReceived, including empty payloads. The completion check
     * compares this count, not receivedPackageCount.
     */
    private int receivedCount = 0; // 收到数据包个数
    private int receivedPackageCount; // 已收到数据包个数
    /**
     * Static and grows by each segment's sum when that segment's order-1 package arrives. For two
     * slices of 3 and 2 packages it ends at 5.
     */
    public static int expectedPackageCount; // 需收到数据包个数
    private File audioDir; // mp3文件保存路径
    /**
     * End time of the last finished segment, used as the offset for the next segment's timestamps.
     */
    private int addedSum = 0;  // 已添加的总数

    private SynthesizeDataManager() {
        NetworkStatusReceiver.getInstance().addListener(this);
    }

    /**
     * Shifts the timestamps through the Timestamp returned by getTimestamps. For example, if
     * segment one ends at 3000 ms, a package of segment two spanning 0–500 ms becomes 3000–3500
     * ms.
     */
    private void dealResultAndAddToList(AudioResult result) {
        result.getTimestamps().setEndTime(result.getTimestamps().getEndTime() + addedSum);//每个时间戳end时间需要累加addedSum
        result.getTimestamps().setStartTime(result.getTimestamps().getStartTime() + addedSum);//每个时间戳start时间同样需要累加addedSum
        LogUtils.debugWithLabel("dealResultAndAddToList getStart：" + result.getTimestamps().getStartTime(), "语音合成数据管理");
        LogUtils.debugWithLabel("dealResultAndAddToList getEnd：" + result.getTimestamps().getEndTime(), "语音合成数据管理");
        // Only the segment's last package (order equals sum) moves the offset. The other packages
        // of that segment all keep the same offset.
        if (result.getOrder() == result.getSum()) {//更新时间相加的总数
            addedSum = result.getTimestamps().getEndTime();
            LogUtils.debugWithLabel("dealResultAndAddToList mAddSum：" + addedSum, "语音合成数据管理");
        }
        speechPlayer.addResult(result);
    }

    public synchronized static SynthesizeDataManager getInstance() {
        if (instance == null) {
            instance = new SynthesizeDataManager();
        }
        return instance;
    }

    /**
     * True once as many files have been saved as packages are expected. Both counters start from
     * the values set by resetState.
     */
    private boolean isAllPackagesProcessed() {
        return fileIndex == expectedPackageCount + 1;
    }

    private boolean isAudioDirMissing() {
        if (audioDir == null) {
            LogUtils.error("wav 文件路径未初始化");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Allows a save only while neither the non-empty package count nor the save count has passed
     * the expected total.
     */
    private boolean canSaveMoreFiles() {
        LogUtils.debug(" audioFile hasNotReachSendCount1" + (receivedPackageCount <= expectedPackageCount) + (fileIndex <= expectedPackageCount));
        return receivedPackageCount <= expectedPackageCount && fileIndex <= expectedPackageCount;
    }

    public File getAudioFile(int index) {
        if (isAudioDirMissing()) {
            return null;
        }
        // Files are named by global package order, e.g. index 3 gives 3.mp3 in the audio
        // directory.
        return new File(audioDir, index + ".mp3");
    }

    @Override
    public void onNetworkAvailable() {
    }

    @Override
    public void onNetworkUnavailable() {
        LogUtils.error("语音合成--网络连接已断开");
        // Acts only if some expected packages are still outstanding. Once every package has
        // arrived, losing the network changes nothing.
        if (receivedCount < expectedPackageCount) {
            LogUtils.error("语音合成--停止播放");
            speechPlayer.stopSpeaking();
            speechPlayer.sendError(-2001, "网络状态不可用");
            SessionState.setActive(false);
            deleteAudioFiles();
            resetState();
        }
    }

    /**
     * Resolves to the app's files directory plus synthesize/audio and creates it if needed. Until
     * this runs, saving, deleting and getAudioFile log an error and do nothing or return null.
     */
    public void initAudioDir(Context context) {
        String filesDirPath = context.getFilesDir().getAbsolutePath();
        String targetDirName = "synthesize/audio";
        String synthesizeFilePath = filesDirPath + "/" + targetDirName;

        audioDir = new File(synthesizeFilePath);

        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
    }

    /**
     * Stops playback before reporting the error. It then deletes saved files and clears the
     * counters so the next utterance starts numbering from 1.
     */
    public void handleError(ErrorInfo errorInfo) {
        speechPlayer.stopSpeaking();
        SynthesizeChannel.setStatus(0);
        SessionState.setActive(false);
        speechPlayer.sendError(errorInfo.getCode(), errorInfo.getMessage());
        deleteAudioFiles();
        resetState();
    }

    /**
     * Turns a segment-local order into a global one. First slice, sum 3: its order-1 package makes
     * expected 3, lastSum 0, global order 1. Second slice, sum 2: its order-1 package makes
     * expected 5, lastSum 3, global order 4. This relies on each segment's order-1 package
     * arriving before its other packages, because lastSum is read from the current expected total.
     */
    public void onPackageReceived(byte[] audioData, AudioResult result) {
        LogUtils.debug(audioData.length + "数据包长度");
        int packageOrder = result.getOrder();  // 当前收到的数据包序号
        int packageTotalCount = result.getSum();//当前音频包可以被拆分成的总数
        // An empty payload skips all processing but still counts toward receivedCount below.
        if (audioData.length > 0) {
            receivedPackageCount++;
            LogUtils.debug("packageOrder before：" + packageOrder);
            if (packageOrder == 1) {//如果是第一个音频包头，则累计
                expectedPackageCount = expectedPackageCount + packageTotalCount;
                speechPlayer.cancelTimeoutTask();
                LogUtils.debug(" 把接收到第一个包的定时器关掉");
                speechPlayer.setAudioCount(expectedPackageCount);
            }
            int lastSum = expectedPackageCount - packageTotalCount;  // 上一段合成的总报数
            packageOrder = packageOrder + lastSum;  // 本报的接受序号
            LogUtils.debug("收到语音数据包：" + receivedPackageCount);
            LogUtils.debug("packageOrder after：" + packageOrder);
            LogUtils.debug("packageTotalCount ：" + packageTotalCount);
            // Global order 1 marks a new utterance, so files and queued results from the previous
            // one are cleared. This runs before the new result is queued, so that result survives.
            if (packageOrder == 1) {
                deleteAudioFiles();
                speechPlayer.clearResults();
            }
            LogUtils.debug("mLastPackageOrder ："+lastSum);
            if (result.getOrder() == 1) { // 停止超时计时器
                speechPlayer.cancelTimeoutTask();
                LogUtils.debug("收到第一个数据包，停止超时计时");
            }
            LogUtils.debug("调用  dealResultAndAddToList ："+result.toString());
            dealResultAndAddToList(result);
            // Files are saved and playback started only when SynthesizeConfig's auto check is on.
            // Chunks are sent to the player either way.
            if (SynthesizeConfig.getInstance().isAutoCheck()) {
                LogUtils.debug("audioFile hasNotReachSendCount()) " + canSaveMoreFiles());
                if (canSaveMoreFiles()) {
                    LogUtils.debug("audioFile saveMp3File");
                    // The file is named by the global order, while fileIndex only counts how many
                    // saves were made.
                    saveMp3File(packageOrder, audioData);
                    fileIndex++;
                }
                // Playback starts once per utterance, at global package 1, with the expected count
                // known at that moment.
                if (packageOrder == 1 && speechPlayer != null) {
                    speechPlayer.startSpeaking(expectedPackageCount);
                }
            }
            // Final only when the splitter has no text left and this is the last global package.
            boolean isFinal = TextSplitter.getInstance().isFinished() && packageOrder == expectedPackageCount;
            AudioChunk chunk = new AudioChunk(expectedPackageCount, packageOrder, isFinal, result.getPinyin(), result.getText(), audioData);
            speechPlayer.sendResult(chunk);
            if (isFinal) {
                SynthesizeChannel.ready = false;
            }
            if (isAllPackagesProcessed()) {
                LogUtils.verbose("处理的数据包数量：" + (fileIndex - 1));
            }
        }
        receivedCount++;
        // Reached when every package expected so far has arrived. Status and session are cleared
        // before the next slice is requested, because that request goes out while the splitter
        // still has text left.
        if (receivedCount == expectedPackageCount) {
            LogUtils.verbose("接收到数据包的数量：" + receivedCount);
            SynthesizeChannel.setStatus(0);
            speechPlayer.sendSpeakText(audioDir.getAbsolutePath());
            SpeechPlayer.getInstance().setEnabled(true);
            SessionState.setActive(false);
            if (!TextSplitter.getInstance().isFinished()) {
                RequestManager.getInstance().send(SynthesizeChannel.requestUrl, RequestManager.getInstance().getSessionId(), RequestManager.getInstance().getToken(), true);
            }
        }
    }

    /**
     * Deletes nothing unless the player reports ready. It removes only the directory's direct
     * entries.
     */
    public void deleteAudioFiles() {
        if (isAudioDirMissing()) {
            return;
        }
        if (speechPlayer.isReady()) {
            LogUtils.debug("deleteAudioFiles");
            File[] files = audioDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Also clears the static expected count, so the next order-1 package starts a fresh total.
     */
    public void resetState() {
        // 重置用来记录合成音频数量的变量值。
        expectedPackageCount = 0;
        receivedPackageCount = 0;
        fileIndex = 1;
        receivedCount = 0;
        addedSum = 0;
    }

    /**
     * audioData must hold at least 4 bytes, which are skipped. A 1004-byte package writes 1000
     * bytes. An IOException is printed and swallowed, leaving that file missing.
     */
    private void saveMp3File(int packageOrder, byte[] audioData) {
        if (isAudioDirMissing()) {
            return;
        }
        File audioFile = getAudioFile(packageOrder);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        try {
            if (audioFile.createNewFile()) {
                // 取出audioData的File前四个字节
                byte[] audioBody = new byte[audioData.length - 4];
                System.arraycopy(audioData, 4, audioBody, 0, audioBody.length);
                RandomAccessFile raf = new RandomAccessFile(audioFile, "rw");
                raf.write(audioBody);
                raf.close();
                LogUtils.debug("saveMp3File：" + audioFile.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
