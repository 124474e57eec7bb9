/*
 * Prepares synthesis requests. sendText measures the text and either sends it whole or sends the
 * next slice held by TextSplitter. Text counts as English unless it contains CJK unified
 * ideographs. English is split into words and other text is split after punctuation, each piece
 * keeping its delimiter. There are also a network check and a name lookup for request types.
 */
package com.zenvivo.customSynthesize.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.model.TtsParams;
import com.zenvivo.customSynthesize.library.playback.SpeechPlayer;
import com.zenvivo.customSynthesize.library.request.TokenBuilder;
import com.zenvivo.customSynthesize.library.session.state.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SynthesizeUtils {

    /**
     * Does nothing unless the channel is ready and a session is active. Length is the word count
     * for English text and the character count otherwise. Below 300 the whole text goes in one
     * request. Otherwise, on the first call (isAutoHandler false) the splitter is reset and
     * loaded, and each call sends its next slice. For a 350-character Chinese text, the first
     * request carries at most 300 characters.
     */
    public static void sendText(String text, TtsParams params, int type, boolean isAutoHandler) {
        if (SynthesizeChannel.ready && SessionState.isActive()) {
            SpeechPlayer.getInstance().setEnabled(false);
            byte[] header = TokenBuilder.buildHeader(31);
            text = text.trim();
            boolean pureEnglish = isPureEnglish(text);
            int textSplitLength;
            String[] splitTextArray = splitText(text, pureEnglish);
            if (pureEnglish) {
                textSplitLength = splitTextArray.length;
            } else {
                textSplitLength = text.length();
            }
            LogUtils.debug("textLen -> " + textSplitLength);
            byte[] textBytes;
            if (textSplitLength < 300) {
                textBytes = TokenBuilder.buildSynthesisRequest(1, 1, params, text);
                SynthesizeChannel.sendPackage(header, textBytes, type);
            } else {
                // Automatic follow-up calls keep the splitter's current position, so the next
                // slice continues where the last one stopped.
                if (!isAutoHandler) {
                    TextSplitter.getInstance().reset();
                    TextSplitter.getInstance().setSplitTextArray(splitTextArray, pureEnglish);
                }
                textBytes = TokenBuilder.buildSynthesisRequest(1, 1, params, TextSplitter.getInstance().getCurrSendTextArray());
                LogUtils.debug("textBytes -> " + new String(textBytes));
                SynthesizeChannel.sendPackage(header, textBytes, type);
            }
        }
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network, and true only for a
     * connected one.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Any character in U+4E00–U+9FFF makes the text non-English. Digits, punctuation, other
     * scripts and empty text all count as English.
     */
    private static boolean isPureEnglish(String text) {
        for (char c : text.toCharArray()) {
            // 中文字符的Unicode范围
            if (c >= 0x4E00 && c <= 0x9FFF) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits on the listed ASCII and full-width punctuation and on spaces, then appends each
     * delimiter to the piece before it. For "你好，世界。" the split gives "你好" and "世界", and the
     * matcher appends "，" and "。" to them in turn. Null or empty input returns null.
     */
    public static String[] splitChineseText(String text) {
        String[] result = null;
        if (!TextUtils.isEmpty(text)) {
            String tmp = "[~\\-?—;!，。、：？！； ]";
            Pattern pattern = Pattern.compile(tmp);
            Matcher matcher = pattern.matcher(text);
            result = pattern.split(text);
            if (result.length > 0) {
                int i = 0;
                while (i < result.length) {
                    if (matcher.find()) {
                        result[i] = result[i] + matcher.group();
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private static String[] splitText(String text, boolean pureEnglish) {
        String[] splitTextArray;
        if (pureEnglish) {
            LogUtils.debug("getSplitEnglish");
            splitTextArray = splitEnglishText(text);
        } else {
            LogUtils.debug("getSplitChina");
            splitTextArray = splitChineseText(text);
        }
        return splitTextArray;
    }

    /**
     * Splits on newlines, then on single spaces. Repeated spaces leave empty strings, which still
     * count as words.
     */
    private static String[] splitEnglishText(String text) {
        List<String> result = new ArrayList<>();
        String[] lines = text.split("\n");
        for (String line : lines) {
            result.addAll(Arrays.asList(line.split(" ")));
        }
        return result.toArray(new String[0]);
    }

    /**
     * Only type 0 has a name; any other value gives an empty string.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 0: return "语音合成";
            default: return "";
        }
    }
}
