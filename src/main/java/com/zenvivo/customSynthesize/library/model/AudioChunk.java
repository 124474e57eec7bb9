/*
 * Holds one piece of synthesized audio with its place in a sequence, a finished flag and per-word
 * timestamps produced by JsonUtils.parseSegments. Callers read the audio through getAudioData and
 * the finished flag through isReceiveFinished; the other fields are shown only by toString.
 */
package com.zenvivo.customSynthesize.library.model;

import com.zenvivo.customSynthesize.library.util.JsonUtils;

import java.util.Arrays;

public class AudioChunk {

    private int tempSum;
    private int order;
    private boolean receiveFinished;
    private Timestamp[] timestamps;
    private byte[] audioData;

    private void parseTimestamps(String extra) {
        timestamps = JsonUtils.parseSegments(extra);
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes through it; on a chunk made with
     * the no-argument constructor audioData is null and this throws NullPointerException.
     */
    public byte[] getAudioData() {
        return audioData.clone();
    }

    public boolean isReceiveFinished() {
        return receiveFinished;
    }

    @Override
    public String toString() {
        return "AudioInfo{" +
                "tempSum=" + tempSum +
                ", order=" + order +
                ", isReceiveFinish=" + receiveFinished +
                ", singleWordTimestampArray='" + Arrays.toString(timestamps) + '\'' +
                ", audioData=" + (audioData == null ? "null" : String.valueOf(audioData.length)) +
                '}';
    }

    public AudioChunk() {
    }

    /**
     * Timestamps come only from pinyin. audioData is stored by reference, so later changes by
     * the caller show through.
     */
    public AudioChunk(int tempSum, int order, boolean receiveFinished, String pinyin, String text, byte[] audioData) {
        this.tempSum = tempSum;
        this.order = order;
        this.receiveFinished = receiveFinished;
        parseTimestamps(pinyin);
        this.audioData = audioData;
    }
}
