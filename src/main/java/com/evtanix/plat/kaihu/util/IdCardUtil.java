/*
 * Holds public lookup tables keyed by two-digit region codes and by letters, plus a mobile-number
 * test. The tables are filled once by the static block, and isMobileNumber is the only method with
 * logic. checkWeights has 17 per-digit weights, and checkChars has 11 entries at indices 0 to 10.
 */
package com.evtanix.plat.kaihu.util;

import java.util.HashMap;
import java.util.Map;

public class IdCardUtil {


    //地区编码
    public static final String[] regionCodes = new String[]{
            "11", "12", "13", "14", "15", //北京市、天津市、河北省、山西省、内蒙古自治区
            "21", "22", "23", //辽宁省、吉林省、黑龙江省
            "31", "32", "33", "34", "35", "36", "37", //上海市、江苏省、浙江省、安徽省、福建省、江西省、山东省
            "41", "42", "43", "44", "45", "46", //河南省、湖北省、湖南省、广东省、广西壮族自治区、海南省
            "50", "51", "52", "53", "54", //重庆市、四川省、贵州省、云南省、西藏自治区
            "61", "62", "63", "64", "65", //陕西省、甘肃省、青海省、宁夏回族自治区、新疆维吾尔自治区
            "71", "81", "82", "91" //台湾省、香港特别行政区、澳门特别行政区、国外
    };

    //每位加权因子
    public static final int[] checkWeights = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    //身份证验证
    public static final String[] checkChars = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};

    //省份
    public static Map<String, String> regionNames = new HashMap<String, String>();

    public static Map<String, Integer> letterValues = new HashMap<String, Integer>();

    /**
     * Holds ten letters, each mapped to its position in the alphabet, for example A to 1, N to 14
     * and Z to 26.
     */
    public static Map<String, Integer> letterWeights = new HashMap<String, Integer>();

    static {
        // Fills regionNames with the same 35 codes as regionCodes; regionCodes keeps the listed
        // order, while this HashMap has no defined iteration order.
        regionNames.put("11", "北京");
        regionNames.put("12", "天津");
        regionNames.put("13", "河北");
        regionNames.put("14", "山西");
        regionNames.put("15", "内蒙古");
        regionNames.put("21", "辽宁");
        regionNames.put("22", "吉林");
        regionNames.put("23", "黑龙江");
        regionNames.put("31", "上海");
        regionNames.put("32", "江苏");
        regionNames.put("33", "浙江");
        regionNames.put("34", "安徽");
        regionNames.put("35", "福建");
        regionNames.put("36", "江西");
        regionNames.put("37", "山东");
        regionNames.put("41", "河南");
        regionNames.put("42", "湖北");
        regionNames.put("43", "湖南");
        regionNames.put("44", "广东");
        regionNames.put("45", "广西");
        regionNames.put("46", "海南");
        regionNames.put("50", "重庆");
        regionNames.put("51", "四川");
        regionNames.put("52", "贵州");
        regionNames.put("53", "云南");
        regionNames.put("54", "西藏");
        regionNames.put("61", "陕西");
        regionNames.put("62", "甘肃");
        regionNames.put("63", "青海");
        regionNames.put("64", "宁夏");
        regionNames.put("65", "新疆");
        regionNames.put("71", "台湾");
        regionNames.put("81", "香港");
        regionNames.put("82", "澳门");
        regionNames.put("91", "国外");
        // Keys are one-letter Strings, so a lookup needs an uppercase String, not a char.
        letterValues.put("A", 10);
        letterValues.put("B", 11);
        letterValues.put("C", 12);
        letterValues.put("D", 13);
        letterValues.put("E", 14);
        letterValues.put("F", 15);
        letterValues.put("G", 16);
        letterValues.put("H", 17);
        letterValues.put("J", 18);
        letterValues.put("K", 19);
        letterValues.put("L", 20);
        letterValues.put("M", 21);
        letterValues.put("N", 22);
        letterValues.put("P", 23);
        letterValues.put("Q", 24);
        letterValues.put("R", 25);
        letterValues.put("S", 26);
        letterValues.put("T", 27);
        letterValues.put("U", 28);
        letterValues.put("V", 29);
        letterValues.put("X", 30);
        letterValues.put("Y", 31);
        letterValues.put("W", 32);
        letterValues.put("Z", 33);
        letterValues.put("I", 34);
        letterValues.put("O", 35);

        letterWeights.put("A", 1);
        letterWeights.put("B", 2);
        letterWeights.put("C", 3);
        letterWeights.put("R", 18);
        letterWeights.put("U", 21);
        letterWeights.put("Z", 26);
        letterWeights.put("X", 24);
        letterWeights.put("W", 23);
        letterWeights.put("O", 15);
        letterWeights.put("N", 14);

    }

    /**
     * 校验手机号
     */
    public static boolean isMobileNumber(String mobile) {
        // Returns true for any 11-character string that starts with "1", such as "10000000000";
        // the other characters are not inspected, and null gives false.
        boolean result = false;
        if (mobile != null) {
            result = mobile.length() == 11 && mobile.startsWith("1");
        }
        return result;
    }
}
