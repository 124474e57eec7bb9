/*
 * Turns a JSON object from the server into a Serializable record and exposes it through getters
 * and flag checks. initizlize fills the whole record and starts by calling initizlizeLite, which
 * reads only the summary fields: id, name, logo, status, score, commission, labels, activity logos
 * and the nested kh_h5 block. A caller holding only summary data can therefore use the lite method
 * alone. Most flags are true only when their key holds the string "1". Missing string keys become
 * empty strings, but numbers, both lists, ExtFunc and H5Config change only when usable data
 * arrives.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Qs implements JsonSerializable, Serializable {

    /**
     * 线上正常
     */
    public static final int STATUS_NORMAL = 1;

    /**
     * 线上维护
     */
    public static final int STATUS_MAINTENANCE = 0;

    /**
     * 需要员工执业证编号
     */
    public static final int TYPE_ADD_ID_EMP = 1;

    /**
     * 需要客户身份证编号
     */
    public static final int TYPE_ADD_ID_CLIENT = 2;

    /**
     * Fixed so Java serialization stays compatible; changing it makes instances serialized with
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1855331513594309694L;
    private String shortName;
    private boolean backTrade;
    private int anychatRoomBaseId;
    /**
     * Null until initizlize finds a non-empty ext_func value that parses as a JSON object; each
     * successful parse installs a fresh ExtFunc, so flags from an earlier parse never carry over.
     */
    private ExtFunc mExtFunc;
    private int anychatRoomAddType;
    private String anychatLoginBaseUserName;
    private String anychatLoginPassword;
    private boolean isNeedEncryptPW;
    private String kaihuTime;
    private String urgentNotice;
    /**
     * Raw code compared by isCaiRenHui ("1") and isSidiServer ("2"); any other value, including
     * the empty string from a missing key, makes both checks false.
     */
    private String belongServer;
    private boolean qsSupportSingleVideo;
    /**
     * 是否需要安装CA证书
     */
    private boolean needInstallCert = true;
    private boolean showAijijin;
    private boolean qsShowKhHeadpic;

    private boolean qsShowInfoDialog;

    private String offlineTip;

    private boolean qsShowActiveIcon;
    /**
     * 券商活动认证图标分组
     */
    private List<String> actiLogoList;

    /**
     * Filled from online_status with STATUS_NORMAL as fallback, so a missing key reads as 1;
     * compare it against STATUS_NORMAL and STATUS_MAINTENANCE.
     */
    private int brokerStaus;
    /**
     * Starts true and is changed only by a non-empty qs_is_sign_agreement: no key keeps true, "0"
     * gives false, "1" gives true.
     */
    private boolean needSignAgreement = true;

    private boolean needImgCode;

    /**
     * Stays false unless qs_anychat_cluster is non-empty; unlike most "1" flags it keeps its
     * previous value when the key is absent.
     */
    private boolean supportAnychatJiqun;

    private String qsId;

    private String name;

    private String qsLogoUrl;

    private String qsPinyin;

    private String qsHotline;

    /**
     * Parsed from the score string; stays 0 on a fresh object, or keeps its earlier value, when
     * the string is empty or not a number.
     */
    private float qsScore;

    private float qsCommission;

    private String qsProvince;

    /**
     * Null until a non-empty labels array arrives; getQsShowTabs joins it for display.
     */
    private List<String> qsLabelList;

    private String qsOpenGuideRich;

    private String qsActiveInfoRich;

    /**
     * 活动领奖链接
     */
    private String qsActivityAwardUrl;

    private boolean videoParamsFromServer;
    /**
     * H5配置
     */
    private H5Config h5Config;

    /**
     * 该券商是否是活动券商
     */
    private boolean isActivityBroker;

    private String defaultTabName;

    /**
     * 服务内容界面网址
     */
    private String serveContentUrl;

    private String activityTabUrl;

    private String referrerLabel;

    /**
     * Set to "1" at the end of every initizlize call, so after a full parse isNewInterface is true
     * and isCommonInterface is false; after initizlizeLite alone it is null and both checks are
     * false.
     */
    private String suitableProperty;

    private boolean canStartVideo;

    public List<String> getActiLogoList() {
        return actiLogoList;
    }

    public String getActivityTabUrl() {
        return activityTabUrl;
    }

    public String getAnychatLoginBaseUserName() {
        return anychatLoginBaseUserName;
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

    public int getBrokerStaus() {
        return brokerStaus;
    }

    public String getDefaultTabName() {
        return defaultTabName;
    }

    public ExtFunc getExtFunc() {
        return mExtFunc;
    }

    public H5Config getH5Config() {
        return h5Config;
    }

    public String getHotLine() {
        return qsHotline;
    }

    public String getKaihuTime() {
        return kaihuTime;
    }

    public String getName() {
        return name;
    }

    public String getOfflineTip() {
        return offlineTip;
    }

    public String getQsActiveInfoRich() {
        return qsActiveInfoRich;
    }

    public String getQsActivityAwardUrl() {
        return qsActivityAwardUrl;
    }

    public float getQsCommission() {
        return qsCommission;
    }

    public String getQsId() {
        return qsId;
    }

    public String getQsLogoUrl() {
        return qsLogoUrl;
    }

    public String getQsOpenGuideRich() {
        return qsOpenGuideRich;
    }

    public String getQsPinyin() {
        return qsPinyin;
    }

    public String getQsProvince() {
        return qsProvince;
    }

    public float getQsScore() {
        return qsScore;
    }

    /**
     * Joins the labels with " • " between items, e.g. ["A","B","C"] gives "A • B • C" and ["A"]
     * gives "A"; a null list gives the empty string.
     */
    public String getQsShowTabs() {
        StringBuilder sb = new StringBuilder();
        if (qsLabelList != null) {
            int size = qsLabelList.size();
            for (int i = 0; i < size; i++) {
                sb.append(qsLabelList.get(i));
                // The separator goes after every item except the last, so the result never ends
                // with " • ".
                if (i != size - 1) {
                    sb.append(" • ");
                }
            }
        }
        return sb.toString();
    }

    public String getReferrerLabel() {
        return referrerLabel;
    }

    public String getServeContentUrl() {
        return serveContentUrl;
    }

    public String getUrgentNotice() {
        return urgentNotice;
    }

    /**
     * A null argument leaves the object untouched; the lite fields are read first, then this
     * method adds the rest, none of which the lite method sets.
     */
    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            initizlizeLite(jsonObject);
            shortName = jsonObject.optString("qs_shortname");
            // Only the exact string "1" gives true; a missing key yields "" and therefore false.
            backTrade = "1".equals(jsonObject.optString("back_trade"));
            String roomBaseIdString = jsonObject.optString("qs_anychatroombaseid");
            // An empty value skips parsing; a non-numeric value prints the stack trace and leaves
            // anychatRoomBaseId at its previous value, 0 on a fresh object.
            if (!TextUtils.isEmpty(roomBaseIdString)) {
                try {
                    anychatRoomBaseId = Integer.parseInt(roomBaseIdString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Read as text and parsed below, so the value may arrive as a JSON string; optString
            // also renders a nested object as its JSON text, which parses back the same way.
            String qsExtFunc = jsonObject.optString("ext_func");
            if (!TextUtils.isEmpty(qsExtFunc)) {
                try {
                    JSONObject extFuncObj = new JSONObject(qsExtFunc);
                    String faceCheck = extFuncObj.optString("face_check");
                    String vocieCheck = extFuncObj.optString("vocie_check");
                    String bankOcr = extFuncObj.optString("bank_ocr");
                    String idOcr = extFuncObj.optString("id_ocr");
                    String ocrPop = extFuncObj.optString("ocr_pop");
                    String webrtc = extFuncObj.optString("webrtc");
                    // Reached only when the text parsed as a JSON object; malformed text throws at
                    // the parse above, the empty catch swallows it, and mExtFunc keeps its
                    // previous value, null on a fresh object.
                    setExtFunc(new ExtFunc());
                    getExtFunc().bank_ocr = "1".equals(bankOcr);
                    getExtFunc().face_check = "1".equals(faceCheck);
                    getExtFunc().id_ocr = "1".equals(idOcr);
                    getExtFunc().ocr_pop = "1".equals(ocrPop);
                    getExtFunc().vocie_check = "1".equals(vocieCheck);
                    getExtFunc().webrtc = "1".equals(webrtc);
                } catch (Exception e) {
                }
            }
            String anychatRoomAddTypeStr = jsonObject.optString("qs_anychatroomaddtype");
            if (!TextUtils.isEmpty(anychatRoomAddTypeStr)) {
                try {
                    anychatRoomAddType = Integer.parseInt(anychatRoomAddTypeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Copied verbatim; a missing key gives the empty string, not null.
            anychatLoginBaseUserName = jsonObject.optString("qs_anychatloginbaseusername");
            anychatLoginPassword = jsonObject.optString("qs_anychatloginpassword");

            videoParamsFromServer = "1".equals(jsonObject.optString("qs_video_params_from_server"));

            isNeedEncryptPW = "1".equals(jsonObject.optString("qs_isneedencryptpw"));
            kaihuTime = jsonObject.optString("qs_kaihu_time");
            urgentNotice = jsonObject.optString("qs_urgent_notice");
            showAijijin = "1".equals(jsonObject.optString("qs_is_show_aijijin"));
            qsShowKhHeadpic = "1".equals(jsonObject.optString("qs_show_kh_headpic"));
            qsShowInfoDialog = "1".equals(jsonObject.optString("qs_show_info_dialog"));
            belongServer = jsonObject.optString("qs_belong_server");
            qsSupportSingleVideo = "1".equals(jsonObject.optString("qs_support_single_video"));
            qsShowActiveIcon = "1".equals(jsonObject.optString("show_activity"));
            needImgCode = "1".equals(jsonObject.optString("qs_need_imgcode"));
            canStartVideo = "1".equals(jsonObject.optString("can_video"));
            // The next three flags keep their current value (true, true and false on a fresh
            // object) when the key is missing or empty, and otherwise become true only for "1".
            String needSignStr = jsonObject.optString("qs_is_sign_agreement");
            if (!TextUtils.isEmpty(needSignStr)) {
                needSignAgreement = "1".equals(needSignStr);
            }
            String installCertStr = jsonObject.optString("qs_is_install_cert");
            if (!TextUtils.isEmpty(installCertStr)) {
                needInstallCert = "1".equals(installCertStr);
            }
            String qsJiQun = jsonObject.optString("qs_anychat_cluster");
            if (!TextUtils.isEmpty(qsJiQun)) {
                supportAnychatJiqun = "1".equals(qsJiQun);
            }

            qsHotline = jsonObject.optString("hotline");
            qsActiveInfoRich = jsonObject.optString("activity");
            qsOpenGuideRich = jsonObject.optString("profile");
            qsActivityAwardUrl = jsonObject.optString("qs_activity_award_url");
            serveContentUrl = jsonObject.optString("serve_content_url");
            activityTabUrl = jsonObject.optString("activity_tab_url");
            referrerLabel = jsonObject.optString("referrer_label");
            // Overrides any earlier value, so isNewInterface is true after every full parse.
            suitableProperty = "1";
        }
    }

    /**
     * Can be called alone for summary data; a null argument is ignored. A JSONException from
     * reading an array element propagates out of this method, and initizlize then stops before
     * reading its own fields.
     */
    public void initizlizeLite(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            setOfflineTip(jsonObject.optString("offline_tip"));
            // optInt falls back to STATUS_NORMAL when the key is missing or cannot be read as a
            // number, e.g. "0" gives STATUS_MAINTENANCE and "abc" gives STATUS_NORMAL.
            setBrokerStaus(jsonObject.optInt("online_status", STATUS_NORMAL));
            qsId = jsonObject.optString("broker_id");
            name = jsonObject.optString("broker_name");
            // kh_logo wins; logo is used only when kh_logo is missing or empty.
            qsLogoUrl = jsonObject.optString("kh_logo");
            if (TextUtils.isEmpty(qsLogoUrl)) {
                qsLogoUrl = jsonObject.optString("logo");
            }
            qsProvince = jsonObject.optString("headquarter");
            defaultTabName = jsonObject.optString("default_tab");
            String qsCommissionStr = jsonObject.optString("commission");
            // "3.5" becomes 3.5f; an empty string skips parsing and an unparseable one prints the
            // stack trace, both keeping the previous commission.
            if (!TextUtils.isEmpty(qsCommissionStr)) {
                try {
                    qsCommission = Float.parseFloat(qsCommissionStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String qsScoreStr = jsonObject.optString("score");
            if (!TextUtils.isEmpty(qsScoreStr)) {
                try {
                    qsScore = Float.parseFloat(qsScoreStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            qsPinyin = jsonObject.optString("acronym");
            JSONArray jsonArray = jsonObject.optJSONArray("labels");
            // An empty or missing array leaves qsLabelList as it was, null on a fresh object; a
            // non-empty one replaces it with a list presized to the array length.
            if (jsonArray != null && jsonArray.length() != 0) {
                int length = jsonArray.length();
                qsLabelList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    qsLabelList.add(jsonArray.getString(i));
                }
            }

            JSONArray activities = jsonObject.optJSONArray("activities");
            // Same rule as labels: actiLogoList is replaced only by a non-empty activities array.
            if (activities != null && activities.length() != 0) {
                int length = activities.length();
                actiLogoList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    actiLogoList.add(activities.getString(i));
                }
            }

            // A fresh H5Config is built only when kh_h5 is an object; otherwise the previous
            // h5Config, null on a fresh object, remains.
            JSONObject kh_h5 = jsonObject.optJSONObject("kh_h5");
            if (kh_h5 != null) {
                h5Config = new H5Config();
                h5Config.initizlize(kh_h5);
            }
        }
    }

    public boolean isActivityBroker() {
        return isActivityBroker;
    }

    public boolean isBackTrade() {
        return backTrade;
    }

    public boolean isCaiRenHui() {
        return "1".equals(belongServer);
    }

    public boolean isCanStartVideo() {
        return canStartVideo;
    }

    public boolean isCommonInterface() {
        return "2".equals(suitableProperty);
    }

    /**
     * True only when kh_h5 was present and its h5_url is non-empty; false while h5Config is null.
     */
    public boolean isH5KH() {
        return h5Config != null && h5Config.isH5KH();
    }

    public boolean isNeedEncryptPW() {
        return isNeedEncryptPW;
    }

    public boolean isNeedInstallCert() {
        return needInstallCert;
    }

    public boolean isNewInterface() {
        return "1".equals(suitableProperty);
    }

    public boolean isQsShowActiveIcon() {
        return qsShowActiveIcon;
    }

    public boolean isShowAijijin() {
        return showAijijin;
    }

    public boolean isShowInfoDialog() {
        return qsShowInfoDialog;
    }

    public boolean isShowKhHeadpic() {
        return qsShowKhHeadpic;
    }

    /**
     * True only when belongServer is "2", so it and isCaiRenHui can never both be true.
     */
    public boolean isSidiServer() {
        return "2".equals(belongServer);
    }

    public boolean isSupportAnychatJiqun() {
        return supportAnychatJiqun;
    }

    public boolean isSupportSingleVideo() {
        return qsSupportSingleVideo;
    }

    public boolean needImgCode() {
        return needImgCode;
    }

    public boolean needSignAgreement() {
        return needSignAgreement;
    }

    public void setActivityBroker(boolean activityBroker) {
        isActivityBroker = activityBroker;
    }

    /**
     * Accepts any int without checking it against STATUS_NORMAL or STATUS_MAINTENANCE.
     */
    public void setBrokerStaus(int brokerStaus) {
        this.brokerStaus = brokerStaus;
    }

    public void setExtFunc(ExtFunc extFunc) {
        this.mExtFunc = extFunc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOfflineTip(String offlineTip) {
        this.offlineTip = offlineTip;
    }

    public boolean videoParamsFromServer() {
        return videoParamsFromServer;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing Qs; all flags start false and
     * initizlize sets each to true only when its ext_func key is "1".
     */
    public class ExtFunc implements Serializable {
        /**
         * 远程见证视频是否使用webrtc
         */
        public boolean webrtc;

        /**
         * 远程见证语音校验
         */
        public boolean vocie_check;

        /**
         * 银行卡ocr功能控制
         */
        public boolean bank_ocr;

        /**
         * 身份证ocr功能
         */
        public boolean id_ocr;

        /**
         * 身份证ocr功能(参数 ocr_pop)
         */
        public boolean ocr_pop;

        /**
         * 人脸比对功能
         */
        public boolean face_check;
    }

    /**
     * Non-static inner class filled from the kh_h5 object by initizlizeLite.
     */
    public final class H5Config implements JsonSerializable, Serializable {

        // 正式环境
        public static final String ENV_PRODUCTION = "production";
        // 测试环境
        public static final String ENV_TEST = "local";
        // 预发环境
        public static final String ENV_PRO = "simulation";
        private String h5Url;
        private String h5Version;
        private String h5IndexPath;
        private int statusColor;
        private String js;
        private String jsUrl;

        public String getH5IndexPath() {
            return h5IndexPath;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getH5Version() {
            return h5Version;
        }

        public String getJs() {
            return js;
        }

        public String getJsUrl() {
            return jsUrl;
        }

        public int getStatusColor() {
            return statusColor;
        }

        /**
         * Unlike Qs.initizlize there is no null check, so a null argument throws
         * NullPointerException; initizlizeLite only calls it with a non-null object. Missing keys
         * give empty strings.
         */
        @Override
        public void initizlize(JSONObject jsonObject) throws JSONException {
            h5Url = jsonObject.optString("h5_url");
            h5Version = jsonObject.optString("h5_version");
            h5IndexPath = jsonObject.optString("h5_index");
            try {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", e.g. "#FF0000"
                // gives 0xFFFF0000; an empty or invalid string throws, and statusColor keeps its
                // previous value, 0 on a fresh object.
                statusColor = Color.parseColor(jsonObject.optString("h5_color"));
            } catch (Exception e) {
                // 颜色格式无效时保留原值
            }

            js = jsonObject.optString("h5_js");
            jsUrl = jsonObject.optString("h5_js_url");
        }

        /**
         * Returns false for an empty h5_url even though the kh_h5 block existed.
         */
        public boolean isH5KH() {
            return !TextUtils.isEmpty(h5Url);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return null;
        }
    }

}
