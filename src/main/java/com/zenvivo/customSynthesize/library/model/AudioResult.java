/*
 * Holds one synthesis result: its order within a total of sum pieces, its pinyin and text, and a
 * single Timestamp. The fields are set only in the constructor and read through getters.
 */
package com.zenvivo.customSynthesize.library.model;

public class AudioResult {

    private int order;
    private int sum;
    private String pinyin;
    private String text;
    private Timestamp timestamps;

    public AudioResult(int order, int sum, String pinyin, String text, Timestamp timestamps) {
        this.order = order;
        this.sum = sum;
        this.pinyin = pinyin;
        this.text = text;
        this.timestamps = timestamps;
    }

    public int getOrder() {
        return order;
    }

    public int getSum() {
        return sum;
    }

    public String getText() {
        return text;
    }

    public String getPinyin() {
        return pinyin;
    }

    public Timestamp getTimestamps() {
        return timestamps;
    }
}
