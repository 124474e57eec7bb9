/*
 * Scores how alike two strings are. Each string has common Chinese and ASCII sentence punctuation
 * stripped, and every remaining character is converted to pinyin, joined by single spaces. The
 * Levenshtein distance is then taken over the characters of the two resulting strings and divided
 * by the longer length, so the score falls in [0,1].
 */
package com.example.lib_speech.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.PinyinConverter;

/**
 * 用编辑距离求文本相似度
 *
 */
public class EditDistanceUtil {

    /**
     * 计算两个str的编辑距离（将两个原始字符串转换为拼音后计算）
     *
     * @param context
     * @param str1
     * @param str2
     * @return [0,1]，1表示两个str完全相同，数值越小表示差别越大
     */
    public static float calculateEditDistance(Context context, String str1, String str2) {
        // Null or empty input becomes an empty string, so two empty inputs score 1 and one empty
        // input against a non-empty one scores 0.
        str1 = getPinyinAndSpace(context, str1);
        str2 = getPinyinAndSpace(context, str2);
        return calculateEditDistance(str1.toCharArray(), str2.toCharArray());
    }

    /**
     * 去除中英文标点符号，中文转拼音并用空格拼接
     *
     * @param context
     * @param str
     * @return
     */
    public static String getPinyinAndSpace(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Only these six marks, in full-width and ASCII form, are removed. Other punctuation and
        // whitespace stay and are converted like any other character.
        str = str.replace("。", "").replace(".", "")
                .replace("？", "").replace("?", "")
                .replace("，", "").replace(",", "")
                .replace("；", "").replace(";", "")
                .replace("！", "").replace("!", "");

        if (TextUtils.isEmpty(str)) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // 获取汉字的拼音
            strBuilder.append(PinyinConverter.getInstance(context).toPinyin(String.valueOf(str.charAt(i))));
            strBuilder.append(" ");
        }
        // Drops the space appended after the last character. The string is non-empty here, so the
        // builder holds at least one character.
        return strBuilder.substring(0, strBuilder.length() - 1);
    }

    /**
     * 计算两个字符串的编辑距离
     *
     * @param str1
     * @param str2
     * @return [0,1]，1表示相同，数值越小表示差别越大
     */
    public static float calculateEditDistance(char[] str1, char[] str2) {
        int len1 = str1.length;
        int len2 = str2.length;
        // 两个空字符串视为完全相同
        if (len1 == 0 && len2 == 0) {
            return 1;
        }
        // 初始化状态
        int[][] dp = new int[len1 + 1][len2 + 1];
        for (int i = 0; i <= len1; i++) {
            dp[i][0] = i;
        }
        for (int j = 0; j <= len2; j++) {
            dp[0][j] = j;
        }

        int a, b, c, tmp;
        // 动态规划求最小编辑距离
        for (int i = 1; i <= len1; i++) {
            for (int j = 1; j <= len2; j++) {
                // Each cell keeps the cheapest of deletion (a), insertion (b) or
                // match/substitution (c). For example, "ab" against "ac" ends with dp[2][2] = 1.
                tmp = str1[i - 1] == str2[j - 1] ? 0 : 1;
                a = dp[i - 1][j] + 1;
                b = dp[i][j - 1] + 1;
                c = dp[i - 1][j - 1] + tmp;
                dp[i][j] = Math.min(Math.min(a, b), c);
            }
        }
        //字符串相似度
        return 1 - ((float) dp[len1][len2]) / Math.max(len1, len2);
    }

}
