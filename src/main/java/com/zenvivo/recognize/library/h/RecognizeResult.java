/*
 * Carries one final recognition result: gender, text, emotion and raw data, set once by the
 * constructor. Only the text has a getter; the other fields can be read only through toString.
 */
package com.zenvivo.recognize.library.h;

/**
 * 最终结果
 */
public class RecognizeResult {
    /**
     * sex    性别检测结果
     */
    private String sex;
    /**
     * result  识别结果
     */
    private String result;
    /**
     * emotion  检测结果
     */
    private String emotion;
    /**
     * 原始数据
     */
    private String raw;

    /**
     * Any argument may be null; toString then prints it as null.
     */
    public RecognizeResult(String sex, String result, String emotion, String raw) {
        this.sex = sex;
        this.result = result;
        this.emotion = emotion;
        this.raw = raw;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RecognizeResult{" +
                "sex='" + sex + '\'' +
                ", result='" + result + '\'' +
                ", emotion='" + emotion + '\'' +
                ", raw='" + raw + '\'' +
                '}';
    }
}
