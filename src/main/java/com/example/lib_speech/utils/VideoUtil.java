/*
 * Converts and combines audio and video files. It turns PCM into WAV by prefixing a 44-byte
 * header, encodes raw input into an AAC track in an MP4 through MediaCodec and MediaMuxer,
 * extracts sound tracks from an MP4, and muxes a PCM recording into an existing MP4 as an extra
 * AAC track. The merge runs from the callback entry point on a pool thread into the String-path
 * overload, which sets the video aside and calls the File overload to encode and mux. Caught
 * failures are logged or printed and surface as false or a plain return rather than as exceptions.
 */
package com.example.lib_speech.utils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.print.PrintHelper;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ThreadPoolUtils;
import com.evtanix.plat.kaihu.util.FileUtils2;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.todoroo.aacenc.AACEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 音视频合成处理
 *
 */

public class VideoUtil {
    private static final String LOG = "VideoUtil";

    /**
     * Passed as the timeout to both dequeueInputBuffer and dequeueOutputBuffer in wav2Acc.
     */
    private static final int CODEC_TIMEOUT_IN_MS = 5000;

    /**
     * Size of the read array in wav2Acc. Each read is also capped by the codec input buffer's
     * limit.
     */
    private static final int BUFFER_SIZE = 48000;

    private static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";

    /**
     * Sample rate of the AAC format in wav2Acc and the divisor used to turn bytes read into
     * presentation time. pcm2Wav writes the same rate as a literal.
     */
    private static final int SAMPLING_RATE = 16000;

    private static final int COMPRESSED_AUDIO_FILE_BIT_RATE = 64000;

    private static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Logs an IOException instead of throwing, so finally blocks can call it on streams that are
     * null or already closed.
     */
    private static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(LOG, "close failed", e);
            }
        }
    }

    /**
     * 合并视频和音频
     *
     * @param videoPath
     * @param audioPath
     */
    public static void mergeVideoAndAudio(final String videoPath, final String audioPath,
                                          final PrintHelper.OnPrintFinishCallback callback) {
        // Runs the blocking merge on the pool, then calls onFinish on the main thread. The
        // callback fires whether or not the merge worked, because the String overload reports
        // nothing, and callback must not be null.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                VideoUtil.mergeVideoAndAudio(videoPath, audioPath);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Writes wavFilePath as a 44-byte header followed by the raw bytes of pcmFile, described as
     * 16-bit mono PCM at 16000 Hz. Returns false if the PCM file is missing, the header cannot be
     * built or has the wrong size, or any read or write fails.
     */
    public static boolean pcm2Wav(File pcmFile, String wavFilePath) {
        if (!pcmFile.exists()) {
            return false;
        }
        int totalAudioLen = 0;
        int totalDataLen = 0;

        totalAudioLen = (int) pcmFile.length();
        // The RIFF size counts everything after the first 8 bytes of the file: the 36 remaining
        // header bytes plus the audio. For example, 32000 PCM bytes give 32036.
        totalDataLen = totalAudioLen + 36;

        //WAVE文件格式
        WaveHeader header = new WaveHeader();

        header.fileLength = totalDataLen;
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 1;
        header.SamplesPerSec = 16000;
        // With 1 channel and 16 bits, BlockAlign is 2 bytes per frame, and AvgBytesPerSec is 16000
        // * 2 = 32000.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.SamplesPerSec * header.BlockAlign;
        header.DataHdrLeth = totalAudioLen;

        byte[] h = null;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.e("PcmToWav", e1.getMessage());
            return false;
        }

        // Any header other than the standard 44-byte PCM header would misplace the audio data, so
        // the conversion is abandoned.
        if (h.length != 44) {
            return false;
        }
        File f = new File(wavFilePath);
        if (f.exists()) {
            f.delete();
        }

        //WAV文件插入文件头，生成最终的WAV文件
        OutputStream os = null;
        InputStream is = null;
        try {
            byte[] bytes = new byte[4 * 1024];
            os = new BufferedOutputStream(new FileOutputStream(wavFilePath));
            os.write(h, 0, h.length);

            is = new BufferedInputStream(new FileInputStream(pcmFile));
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        } catch (IOException ioe) {
            Log.e("PcmToWav", ioe.getMessage());
            return false;
        } finally {
            closeSilently(is);
            closeSilently(os);
        }

        Log.i("PcmToWav", "pcm2Wav  success!" + new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date()));
        return true;
    }

    /**
     * Copies every track whose handler type is "soun" from videoPath into audioPath, joined end to
     * end by AppendTrack into one track. With no sound track, a movie without tracks is written.
     * An IOException is printed and swallowed, so callers cannot tell success from failure.
     */
    public static void video2Voice(File videoPath, File audioPath) {
        try {
            Movie video = MovieCreator.build(videoPath.getAbsolutePath());

            List<Track> audioTracks = new LinkedList<Track>();
            for (Track t : video.getTracks()) {
                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);
                }
            }

            Movie out = new Movie();
            if (audioTracks.size() > 0) {
                out.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            Container container = new DefaultMp4Builder().build(out);
            @SuppressWarnings("resource")
            FileChannel fc = new RandomAccessFile(audioPath.getAbsoluteFile(), "rw").getChannel();
            try {
                container.writeContainer(fc);
            } finally {
                fc.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds inFile byte for byte to an AAC-LC encoder configured for mono audio at SAMPLING_RATE
     * and COMPRESSED_AUDIO_FILE_BIT_RATE, and muxes the result into an MPEG-4 file at outFile.
     * MediaMuxer needs API 18.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void wav2Acc(File inFile, File outFile) {

        FileInputStream fis = null;
        MediaMuxer mediaMuxer = null;
        MediaCodec codec = null;
        try {
            fis = new FileInputStream(inFile);

            // 文件转换输出路径
            String mOutFilepath = outFile.getAbsolutePath();
            mediaMuxer = new MediaMuxer(mOutFilepath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, SAMPLING_RATE, 1);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, COMPRESSED_AUDIO_FILE_BIT_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

            codec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

            MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();

            byte[] tempBuffer = new byte[BUFFER_SIZE];
            boolean hasMoreData = true;

            double presentationTimeUs = 0;
            int audioTrackIdx = 0;

            int totalBytesRead = 0;
            int percentComplete = 0;

            // Loops until the latest output buffer's flags include END_OF_STREAM.
            // outBuffInfo is reused, so it holds the most recent buffer.
            do {
                int inputBufIndex = 0;
                // Queues input until no input buffer frees up within the timeout (index -1) or the
                // file is exhausted. End of file is sent as an empty buffer flagged END_OF_STREAM,
                // after which hasMoreData stops further input.
                while (inputBufIndex != -1 && hasMoreData) {
                    inputBufIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);

                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                        dstBuf.clear();
                        int bytesRead = fis.read(tempBuffer, 0, dstBuf.limit());
                        Log.e("bytesRead", "Readed " + bytesRead);
                        if (bytesRead == -1) {
                            hasMoreData = false;
                            codec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            totalBytesRead += bytesRead;
                            dstBuf.put(tempBuffer, 0, bytesRead);
                            codec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
                            // Timestamp for the next chunk, counting 2 bytes per sample. For
                            // example, 32000 bytes read gives 16000 samples and 1,000,000 us at
                            // 16000 Hz; the first chunk is stamped 0.
                            presentationTimeUs = 1000000l * (totalBytesRead / 2) / SAMPLING_RATE;
                        }
                    }
                }
                // 编码数据在输出缓冲区的索引 如果设置了输出缓冲区，这将是有效的索引
                int outputBufIndex = 0;

                // Drains encoded output until a dequeue times out with INFO_TRY_AGAIN_LATER, so
                // each pass of the outer loop alternates a burst of input with a full drain.
                while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 检查是否有更多的编码输出。
                    outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo, CODEC_TIMEOUT_IN_MS);
                    if (outputBufIndex >= 0) {
                        // 编码数据总是从这个输出缓冲区中获取
                        ByteBuffer encodedData = codecOutputBuffers[outputBufIndex];
                        // 偏移量为包含编码数据的编码缓冲区中的偏移量
                        encodedData.position(outBuffInfo.offset);
                        // size 是编码数据的字节数
                        encodedData.limit(outBuffInfo.offset + outBuffInfo.size);

                        // Codec-config buffers are not written as samples, because the muxer
                        // already gets that setup data through the output format passed to
                        // addTrack.
                        if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && outBuffInfo.size != 0) {
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        } else {
                            // writeSampleData needs a started muxer, which only happens in the
                            // INFO_OUTPUT_FORMAT_CHANGED branch below.
                            mediaMuxer.writeSampleData(audioTrackIdx, codecOutputBuffers[outputBufIndex], outBuffInfo);
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        }

                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // 输出格式版本变化，改变出 muxer 和track
                        MediaFormat outputFormat = codec.getOutputFormat();
                        Log.v(LOG, "Output format changed - " + outputFormat);
                        // The single track is added and the muxer started only once the real
                        // output format is known. A muxer accepts no new tracks after start, so
                        // this branch must run only once per encode.
                        audioTrackIdx = mediaMuxer.addTrack(outputFormat);
                        mediaMuxer.start();
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.e(LOG, "Output buffers changed during encode!");
                        codecOutputBuffers = codec.getOutputBuffers();
                    } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // 不处理
                    } else {
                        Log.e(LOG, "Unknown return code from dequeueOutputBuffer - " + outputBufIndex);
                    }
                }

                // Progress is bytes consumed over the input file size; for example, 24000 of 96000
                // bytes gives 25. The value is only logged.
                percentComplete = (int) Math.round(((float) totalBytesRead / (float) inFile.length()) * 100.0);
                Log.v(LOG, "Conversion % - " + percentComplete);
            } while ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
            // On the normal path the codec is stopped, then the muxer is stopped and released. The
            // finally block releases codec and muxer again on every path.
            fis.close();
            codec.stop();
            mediaMuxer.stop();
            mediaMuxer.release();

            Log.v(LOG, "Compression done ...");
        } catch (FileNotFoundException e) {
            Log.e(LOG, "File not found!", e);
        } catch (IOException e) {
            Log.e(LOG, "IO exception!", e);
        } finally {
            closeSilently(fis);
            if (codec != null) {
                codec.release();
            }
            if (mediaMuxer != null) {
                try {
                    // A release failure is caught and logged so it cannot escape the finally
                    // block.
                    mediaMuxer.release();
                } catch (IllegalStateException e) {
                    Log.e(LOG, "Muxer release failed", e);
                }
            }
        }
        return;
    }


    /**
     * Copies the video to "_temp", deletes the original, then writes the merged file under the
     * original path. When the merge fails, the temp copy is moved back to the original path;
     * otherwise it is deleted. The PCM file is deleted in every case.
     */
    public static void mergeVideoAndAudio(String videoPath, String audioPath) {

        // Both paths must be non-empty; otherwise nothing is copied, merged or deleted.
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(audioPath)) {
            File pcmFile = new File(audioPath);
            File videoFile = new File(videoPath);
            File tempVideoFile = new File(videoPath + "_temp");
            FileUtils2.copyFile(videoFile, tempVideoFile);

            // From here until the merge or the rename succeeds, tempVideoFile is the only copy of
            // the video, and the merge writes to the now-empty original path.
            deleteFile(videoFile);
            if (!mergeVideoAndAudio(tempVideoFile, pcmFile, videoFile)) {
                tempVideoFile.renameTo(videoFile);
            }

            KaiHuLogger.debug(LOG, "mergeFile: " + videoFile.length());
            KaiHuLogger.debug(LOG, "pcmFile: " + pcmFile.length());
            KaiHuLogger.debug(LOG, "tempVideoFile: " + tempVideoFile.length());

            deleteFile(tempVideoFile);
            deleteFile(pcmFile);
        }
    }

    /**
     * Encodes the PCM into an "_acc" file next to it and adds it to the video as an extra AAC
     * track. Any exception is printed and swallowed, and false returned; the "_acc" file is always
     * deleted.
     */
    public static boolean mergeVideoAndAudio(File videoFile, File pcmFileFile, File mergeFile) {
        File tempAudio = null;
        FileOutputStream fos = null;
        try {
            // The AAC output is named after the PCM file plus "_acc", so it is created in the PCM
            // file's directory.
            tempAudio = new File(pcmFileFile.getAbsolutePath() + "_acc");
            AACEncoder aacEncoder = new AACEncoder();
            // The literals 64000 and 16000 equal COMPRESSED_AUDIO_FILE_BIT_RATE and SAMPLING_RATE
            // but are written out, so changing those constants does not affect this encoder. The
            // whole PCM file is passed to encode in one call.
            aacEncoder.init(64000, 1, 16000, 16, tempAudio.getAbsolutePath());
            aacEncoder.encode(FileUtils2.readFileBytes(pcmFileFile));
            aacEncoder.uninit();

            Movie originalVideo = MovieCreator.build(videoFile.getAbsolutePath());
            // The AAC track is added beside the video's existing tracks without replacing any of
            // them, so a video that already has sound ends up with two audio tracks.
            originalVideo.addTrack(new AACTrackImpl(new FileDataSourceImpl(tempAudio)));
            Container container = new DefaultMp4Builder().build(originalVideo);
            fos = new FileOutputStream(mergeFile);
            container.writeContainer(fos.getChannel());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            deleteFile(tempAudio);
            FileUtils2.closeQuietly(fos);
        }
    }
}
