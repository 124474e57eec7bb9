/*
 * Time range for one piece of text. Start and end can be changed after creation, while the text
 * and its length are fixed by the constructor.
 */
package com.zenvivo.customSynthesize.library.model;

import android.text.TextUtils;

public class Timestamp {
    private int startTime;
    private int endTime;
    private String text;
    private int length;

    public Timestamp(int startTime, int endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        // A null or empty text is stored as an empty string and leaves length at 0, so getText
        // never returns null; for "hello" length is 5.
        if (!TextUtils.isEmpty(text)) {
            length = text.length();
        } else {
            this.text = "";
        }
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "Timestamp{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", text=" + text +
                ", length=" + length +
                '}';
    }
}
