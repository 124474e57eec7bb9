/*
 * Holds the pieces of a long text and a cursor over them, handing out one request-sized slice per
 * call. English slices take up to 300 words each. Other text takes whole pieces until adding the
 * next one would pass 300 characters. Callers reset, load with setSplitTextArray, then call
 * getCurrSendTextArray until isFinished is true. One shared instance is created with
 * double-checked locking on a volatile field.
 */
package com.zenvivo.customSynthesize.library.util;

import java.util.Arrays;

public class TextSplitter {
    private String[] textArray;  // 待发送的文本数组
    private int position = 0;  // 下一个待发送的文本数组下标
    private boolean isEnglish = false;  // 是否为纯英文文本
    private static volatile TextSplitter instance;

    /**
     * Caps English arrays longer than 300 words at 300 words past the cursor, e.g. 750 words at
     * position 600 gives 750. Everything else uses the full length and is limited by characters in
     * the loop.
     */
    private int computeMaxIndex() {
        int result = textArray.length;
        if (isEnglish && textArray.length > 300) {
            result = position + 300;
            if (result > textArray.length) {
                result = textArray.length;
            }
        }
        return result;
    }

    public static TextSplitter getInstance() {
        if (instance == null) {
            synchronized (TextSplitter.class) {
                if (instance == null) {
                    instance = new TextSplitter();
                }
            }
        }
        return instance;
    }

    /**
     * Does not move the cursor, so reset must come first or a new array is read from an old
     * position.
     */
    public void setSplitTextArray(String[] textArray, boolean isEnglish) {
        this.textArray = textArray;
        this.isEnglish = isEnglish;
        LogUtils.debug("setSpiltTextArray -> " + Arrays.toString(this.textArray));
        LogUtils.debug("setSpiltTextArray length -> " + textArray.length);
        LogUtils.debug("setSpiltTextArray mIsPureEng -> " + this.isEnglish);
    }

    /**
     * textArray must be loaded first. Once the cursor is at the end, this returns an empty string
     * and leaves the cursor unchanged.
     */
    public String getCurrSendTextArray() {
        StringBuilder str = new StringBuilder();
        LogUtils.debug("getCurrSendTextArray before -> " + this.position);
        final int calcCurrMax = computeMaxIndex();
        LogUtils.debug("calcCurrMax -> " + calcCurrMax);
        for (int i = this.position; i < calcCurrMax; i++) {
            if (isEnglish) {
                this.position = i + 1;
            } else {
                // The break happens only when the slice already holds text. A single piece longer
                // than 300 characters is still sent alone, so the cursor always advances. Pieces
                // of 200 and 150 characters give a first slice of 200 and a cursor of 1.
                if (str.length() > 0 && str.length() + textArray[i].length() > 300) {
                    this.position = i;
                    break;
                }
            }
            // Pinning position past the last index is what isFinished checks for.
            if (i == textArray.length - 1) {
                this.position = textArray.length;
            }
            str.append(this.textArray[i]);
            LogUtils.debug("getCurrSendTextArray mSpiltTextArray -> " + this.textArray[i]);
            // Each English word is followed by a space, including the last one.
            if (isEnglish) {
                str.append(" ");
            }
        }
        LogUtils.debug("getCurrSendTextArray after -> " + this.position);
        LogUtils.debug("getCurrSendTextArray str.length() -> " + str.length());
        return str.toString();
    }

    /**
     * Finished means position has moved past the last index. A null array counts as
     * finished.
     */
    public boolean isFinished() {
        if (textArray == null) {
            return true;
        }
        return position >= textArray.length;
    }

    public void reset() {
        LogUtils.debug("reset");
        position = 0;
        textArray = null;
        isEnglish = false;
    }
}
