/*
 * Carries one broker's configuration as parsed from server JSON, and is Serializable so it can
 * travel inside intents or bundles. parseBaseInfo reads the listing fields: id, name, logo, online
 * status, commission, score, labels, activities and the H5 entry. parseJson runs parseBaseInfo
 * first, then reads the video-room, feature-switch, notice and strategy fields. Most switches are
 * true only for the string "1", and numeric strings that fail to parse leave the field at its
 * previous value. The nested H5Info holds the H5 jump data, and ExtFunc holds the feature switches
 * parsed from the ext_func string.
 */
package com.evtanix.plat.kaihu.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerInfo implements Serializable {
    /**
     * Built by parseJson from the "strategy" string, with each item given a policy equal to its
     * position counted from 1; it stays null until a non-empty strategy string is parsed.
     */
    private List<Strategy> strategies;

    private boolean backTrade;

    private String qsShortName;

    private int anychatRoomBaseId;

    private ExtFunc extFunc;

    private int anychatRoomAddType;

    private String anychatLoginUsername;

    private String anychatLoginPassword;

    private boolean videoParamsFromServer;

    private boolean needEncryptPassword;

    private String kaihuTime;

    private String urgentNotice;

    private boolean showAijijin;

    private boolean showKhHeadPic;

    private boolean showInfoDialog;

    /**
     * Starts true and changes only when qs_is_install_cert is non-empty, in which case only "1"
     * keeps it true; a missing key therefore keeps the current value.
     */
    private boolean installCert = true;

    /**
     * Filled by parseBaseInfo from the "activities" array; it stays null, or keeps an earlier
     * list, when that array is missing or empty.
     */
    private List<String> activities;

    private boolean anychatCluster;

    private String activity;

    private String profile;

    private String activityAwardUrl;

    private String serveContentUrl;

    private String activityTabUrl;

    /**
     * parseJson always sets this to "1", whatever the input holds.
     */
    private String tabEnabled;

    private H5Info khH5;

    private String brokerName;

    private String khLogo;

    private String brokerId;

    /**
     * Parsed from the "commission" string; a blank or unparsable value keeps the previous number.
     */
    private float commission;

    private float score;

    private String acronym;

    private String headquarter;

    /**
     * Label texts from the "labels" array, joined for display by getLabelsText.
     */
    private List<String> labels;

    private String offlineTip;

    /**
     * Comes from online_status, which defaults to 1 when the key is missing.
     */
    private int brokerStatus;

    private boolean showActivity;

    private String belongServer;

    private boolean activityBroker;

    /**
     * True only when a kh_h5 object was parsed and its h5_url is non-empty.
     */
    public boolean hasKhH5() {
        return khH5 != null && khH5.hasH5Url();
    }

    public boolean isShowActivity() {
        return showActivity;
    }

    public boolean isAnychatCluster() {
        return anychatCluster;
    }

    public void setActivityBroker(boolean activityBroker) {
        this.activityBroker = activityBroker;
    }

    public void setBrokerStatus(int brokerStatus) {
        this.brokerStatus = brokerStatus;
    }

    public void setExtFunc(ExtFunc extFunc) {
        this.extFunc = extFunc;
    }

    public void setOfflineTip(String offlineTip) {
        this.offlineTip = offlineTip;
    }

    public boolean isVideoParamsFromServer() {
        return videoParamsFromServer;
    }

    public List<String> getActivities() {
        return activities;
    }

    public String getActivityTabUrl() {
        return activityTabUrl;
    }

    public String getAnychatLoginUsername() {
        return anychatLoginUsername;
    }

    public String getAnychatLoginPassword() {
        return anychatLoginPassword;
    }

    public int getAnychatRoomAddType() {
        return anychatRoomAddType;
    }

    public int getAnychatRoomBaseId() {
        return anychatRoomBaseId;
    }

    public int getBrokerStatus() {
        return brokerStatus;
    }

    public ExtFunc getExtFunc() {
        return extFunc;
    }

    public H5Info getKhH5() {
        return khH5;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public String getOfflineTip() {
        return offlineTip;
    }

    public String getActivity() {
        return activity;
    }

    public String getActivityAwardUrl() {
        return activityAwardUrl;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public String getKhLogo() {
        return khLogo;
    }

    public String getProfile() {
        return profile;
    }

    public String getAcronym() {
        return acronym;
    }

    public String getHeadquarter() {
        return headquarter;
    }

    public float getScore() {
        return score;
    }

    /**
     * Joins the labels with " • " between items and none after the last, so ["A","B","C"] gives "A
     * • B • C". A null list gives an empty string.
     */
    public String getLabelsText() {
        StringBuilder labelsStrBuilder = new StringBuilder();
        if (labels != null) {
            int size = labels.size();
            for (int i = 0; i < size; i++) {
                labelsStrBuilder.append(labels.get(i));
                if (i != size - 1) {
                    labelsStrBuilder.append(" • ");
                }
            }
        }
        return labelsStrBuilder.toString();
    }

    public String getServeContentUrl() {
        return serveContentUrl;
    }

    public List<Strategy> getStrategies() {
        return strategies;
    }

    /**
     * A null object returns at once. Otherwise the base fields are read first, so every call also
     * refreshes the listing data before the detail fields are read.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return;
        }

        parseBaseInfo(jsonObj);

        qsShortName = jsonObj.optString("qs_shortname");

        // Only the exact string "1" enables back trade; "true", "01" or a missing key all give
        // false.
        backTrade = "1".equals(jsonObj.optString("back_trade"));

        // A blank or non-numeric room base id prints the stack trace and keeps the previous
        // integer.
        String anychatRoomBaseIdStr = jsonObj.optString("qs_anychatroombaseid");
        if (!TextUtils.isEmpty(anychatRoomBaseIdStr)) {
            try {
                anychatRoomBaseId = Integer.parseInt(anychatRoomBaseIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // ext_func is a JSON document stored as a string value, so it is parsed on its own. If it
        // is not valid JSON, the exception is dropped and extFunc keeps its earlier value.
        // Otherwise a fresh ExtFunc replaces it, and any switch missing from the document becomes
        // false.
        String extFuncStr = jsonObj.optString("ext_func");

        if (!TextUtils.isEmpty(extFuncStr)) {
            try {
                JSONObject extFuncJson = new JSONObject(extFuncStr);
                String face = extFuncJson.optString("face_check");
                // The voice switch is read from the key spelled "vocie_check".
                String voice = extFuncJson.optString("vocie_check");
                String bank = extFuncJson.optString("bank_ocr");
                String id = extFuncJson.optString("id_ocr");
                String ocrPop = extFuncJson.optString("ocr_pop");
                String webRtcStr = extFuncJson.optString("webrtc");
                String thsOcrStr = extFuncJson.optString("ths_ocr");
                String logRecordStr = extFuncJson.optString("logRecord");

                String ocrCameraQualityStr = extFuncJson.optString("ocrCameraQuality");
                String ocrAlbumQualityStr = extFuncJson.optString("ocrAlbumQuality");

                setExtFunc(new ExtFunc());
                getExtFunc().bankOcr = "1".equals(bank);
                getExtFunc().faceCheck = "1".equals(face);
                getExtFunc().idOcr = "1".equals(id);
                getExtFunc().ocrPop = "1".equals(ocrPop);
                getExtFunc().voiceCheck = "1".equals(voice);
                getExtFunc().webrtc = "1".equals(webRtcStr);
                getExtFunc().logRecord = "1".equals(logRecordStr);
                getExtFunc().ocrCameraQuality = "1".equals(ocrCameraQualityStr);
                getExtFunc().ocrAlbumQuality = "1".equals(ocrAlbumQualityStr);
            } catch (Exception e) {
            }
        }

        // Same rule as the room base id: a blank or unparsable value keeps the previous room add
        // type.
        String anychatRoomAddTypeStr = jsonObj.optString("qs_anychatroomaddtype");
        if (!TextUtils.isEmpty(anychatRoomAddTypeStr)) {
            try {
                anychatRoomAddType = Integer.parseInt(anychatRoomAddTypeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        anychatLoginUsername = jsonObj.optString("qs_anychatloginbaseusername");
        anychatLoginPassword = jsonObj.optString("qs_anychatloginpassword");

        videoParamsFromServer = "1".equals(jsonObj.optString("qs_video_params_from_server"));

        needEncryptPassword = "1".equals(jsonObj.optString("qs_isneedencryptpw"));

        kaihuTime = jsonObj.optString("qs_kaihu_time");

        urgentNotice = jsonObj.optString("qs_urgent_notice");

        showAijijin = "1".equals(jsonObj.optString("qs_is_show_aijijin"));

        showKhHeadPic = "1".equals(jsonObj.optString("qs_show_kh_headpic"));

        showInfoDialog = "1".equals(jsonObj.optString("qs_show_info_dialog"));
        belongServer = jsonObj.optString("qs_belong_server");

        showActivity = "1".equals(jsonObj.optString("show_activity"));

        // The value changes only when the key is present and non-empty, so a missing key keeps the
        // default of true instead of resetting it.
        String installCertStr = jsonObj.optString("qs_is_install_cert");
        if (!TextUtils.isEmpty(installCertStr)) {
            installCert = "1".equals(installCertStr);
        }

        // The same guard applies here: a missing or empty key leaves anychatCluster as it was.
        String anychatClusterStr = jsonObj.optString("qs_anychat_cluster");
        if (!TextUtils.isEmpty(anychatClusterStr)) {
            anychatCluster = "1".equals(anychatClusterStr);
        }

        activity = jsonObj.optString("activity");

        profile = jsonObj.optString("profile");

        activityAwardUrl = jsonObj.optString("qs_activity_award_url");

        serveContentUrl = jsonObj.optString("serve_content_url");

        activityTabUrl = jsonObj.optString("activity_tab_url");

        tabEnabled = "1";

        // The strategy list is a JSON array stored as a string. Each element is cast to
        // JSONObject, and the third element, for example, gets policy "3". strategies is replaced
        // by a new list before the loop, so a failure midway, such as a non-object element, is
        // caught and leaves only the items parsed up to that point.
        String strategyJsonStr = jsonObj.optString("strategy");
        if (!TextUtils.isEmpty(strategyJsonStr)) {
            try {
                JSONArray strategiesJson = new JSONArray(strategyJsonStr);
                strategies = new ArrayList<>();
                int length = strategiesJson.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = (JSONObject) strategiesJson.get(i);
                    Strategy strategy = new Strategy();
                    strategy.parseJson(obj);
                    String policy = String.valueOf(i + 1);
                    strategy.setPolicy(policy);
                    strategies.add(strategy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called on its own for listing data. A null object returns early, and a JSONException
     * from reading a label or activity entry propagates to the caller.
     */
    public void parseBaseInfo(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            return;
        }

        setOfflineTip(jsonObj.optString("offline_tip"));

        // Offline tip and status are set through the setters; a missing online_status yields 1.
        setBrokerStatus(jsonObj.optInt("online_status", 1));

        brokerId = jsonObj.optString("broker_id");

        brokerName = jsonObj.optString("broker_name");

        // Uses kh_logo when it is non-empty and falls back to the plain "logo" key otherwise.
        khLogo = jsonObj.optString("kh_logo");
        if (TextUtils.isEmpty(khLogo)) {
            khLogo = jsonObj.optString("logo");
        }
        headquarter = jsonObj.optString("headquarter");

        String commissionStr = jsonObj.optString("commission");
        if (!TextUtils.isEmpty(commissionStr)) {
            try {
                commission = Float.parseFloat(commissionStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A blank or unparsable score keeps the previous float, which starts at 0.
        String scoreStr = jsonObj.optString("score");
        if (!TextUtils.isEmpty(scoreStr)) {
            try {
                score = Float.parseFloat(scoreStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        acronym = jsonObj.optString("acronym");

        // The labels list is replaced only when the array exists and is non-empty, so an empty
        // array keeps the previous list.
        JSONArray labelsJson = jsonObj.optJSONArray("labels");
        if (labelsJson != null && labelsJson.length() != 0) {
            int length = labelsJson.length();
            labels = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                String label = labelsJson.getString(i);
                labels.add(label);
            }
        }

        JSONArray activitiesArrayJson = jsonObj.optJSONArray("activities");
        if (activitiesArrayJson != null && activitiesArrayJson.length() != 0) {
            int length = activitiesArrayJson.length();
            activities = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                String label = activitiesArrayJson.getString(i);
                activities.add(label);
            }
        }

        // A new H5Info is created only when kh_h5 is a JSON object; otherwise khH5 keeps its
        // earlier value, which starts as null.
        JSONObject khH5Json = jsonObj.optJSONObject("kh_h5");
        if (khH5Json != null) {
            khH5 = new H5Info();
            khH5.parseJson(khH5Json);
        }
    }

    public boolean isActivityBroker() {
        return activityBroker;
    }

    /**
     * True only when qs_belong_server was exactly "1".
     */
    public boolean isBelongServer() {
        return "1".equals(belongServer);
    }

    /**
     * Holds the H5 jump target and its display colour and user type, read from the kh_h5 object.
     */
    public final class H5Info implements Serializable {
        /**
         * 跳转到 H5 页信息描述
         */
        private String h5Url;
        private String userType;

        private int h5Color;

        public String getH5Url() {
            return h5Url;
        }

        public int getH5Color() {
            return h5Color;
        }

        public String getUserType() {
            return userType;
        }

        /**
         * All three reads share one try block. If h5_color is missing or is not a colour string,
         * Color.parseColor throws and the catch logs it. h5Url is already set by then, while
         * userType is not read and keeps its previous value.
         */
        public void parseJson(JSONObject json) throws JSONException {
            try {
                h5Url = json.optString("h5_url");
                String h5ColorStr = json.optString("h5_color");
                h5Color = Color.parseColor(h5ColorStr);
                userType = json.optString("user_type");
            } catch (Exception e) {
                KaiHuLogger.info("QS", e.getMessage());
            }
        }

        public boolean hasH5Url() {
            return !TextUtils.isEmpty(h5Url);
        }
    }

    /**
     * Feature switches filled directly through the public fields by BrokerInfo.parseJson, each
     * true only when its ext_func value is "1"; a new instance has every switch false.
     */
    public class ExtFunc implements Serializable {
        /**
         * 是否人脸识别
         */
        public boolean faceCheck;
        /**
         * 声音识别
         */
        public boolean voiceCheck;
        /**
         * 银行卡ocr
         */
        public boolean bankOcr;
        /**
         * 身份证ocr
         */
        public boolean idOcr;
        /**
         * Set from the ext_func key "ocr_pop".
         */
        public boolean ocrPop;
        /**
         * 是否调用webrtc
         */
        public boolean webrtc;
        /**
         * 是否需要记录日志
         */
        public boolean logRecord;
        /**
         * 从照相获取图片时是否需要校验图片质量
         */
        public boolean ocrCameraQuality;
        /**
         * 从相册获取图片时是否需要校验图片质量
         */
        public boolean ocrAlbumQuality;
    }

}
