/*
 * Holds one broker's data as parsed from a server JSON object, with plain getters over it.
 * initizlize first runs initizlizeLite, which fills the basic fields that brokers under
 * maintenance also carry (id, name, logo, status, labels, business list, H5 config). It then reads
 * the rest: video room and login values, texts and links, and feature flags. Most flags are true
 * only when their JSON value reads as the string "1", and a few keep a default when the key is
 * missing. Nested H5Config parses the "kh_h5" sub-object, and ExtFunc holds the flags decoded from
 * the "ext_func" text.
 */
package com.evtanix.plat.kaihu.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纪商信息
 *
 */
public class Qs implements JsonSerializable, Serializable {

    /**
     * Fixed stream id for Java serialization. H5Config and ExtFunc are inner (non-static) classes,
     * so serializing either one also writes the enclosing Qs object.
     */
    private static final long serialVersionUID = -1855331513594309694L;

    /**
     * 后台维护中经纪商
     */
    public static final int STATUS_MAINTENANCE = 0;
    /**
     * 正常使用的经纪商
     */
    public static final int STATUS_NORMAL = 1;

    /**
     * 事业部对应的Id类型
     */
    /** 推荐人工号 */
    public static final int TYPE_ADD_ID_EMP = 1;
    /** 客户号，资金账号 */
    public static final int TYPE_ADD_ID_CLIENT = 2;

    /** 以下是全数据 **/

    /** 对应的接口形式，1新流程，2通用接口 */
    private String suitableProperty;

    /** H5开户配置 */
    private H5Config h5Config;

    /**
     * 是否需要签署协议，默认true，服务端返回时以服务端为准
     */
    private boolean needSignAgreement = true;

    /**
     * 是否需要安装证书，默认true，服务端返回时以服务端为准
     */
    private boolean needInstallCert = true;

    /** 显示的标签 */
    private List<String> qsLabelList;

    /** 显示的活动logo */
    private List<String> actiLogoList;
    /** The business-hall services the firm offers ("wt_gem_board", "wt_third_bank", ...). */
    private String[] busiList;

    /** 回访未通过时的挽留信息 */
    private String urgentNotice;
    /** 经纪人假期时间 */
    private String kaihuTime;

    /** 经纪商是否加载爱基金 */
    private boolean showAijijin;

    /** 经纪人信息弹框中是否显示头像 */
    private boolean qsShowKhHeadpic;

    /** 是否显示经纪人信息弹框 */
    private boolean qsShowInfoDialog;

    /**
     * Read only by initizlize from "referrer_label", so a broker filled through initizlizeLite
     * alone returns null here.
     */
    private String referrerLabel;

    /**
     * The value "1" makes isCaiRenHui true and "2" makes isSidiServer true; any other value or a
     * missing key makes both false.
     */
    private String belongServer;// 所属服务端标识
    private boolean qsSupportSingleVideo;// 该券商是否支持单人视频，默认为false

    // 是否显示活动图标
    private boolean qsShowActiveIcon;

    /**
     * Video login values are stored exactly as received; optString gives an empty string when the
     * key is missing.
     */
    private String anychatLoginBaseUserName;
    private String anychatLoginPassword;
    /**
     * Room id and add type stay 0 on a fresh object unless the server sends a parseable integer
     * string. For example "12" gives 12, while "12a" only logs the NumberFormatException and keeps
     * the previous value.
     */
    private int anychatRoomBaseId;
    private int anychatRoomAddType;

    private boolean videoParamsFromServer;//视频参数来自服务端
    private boolean isNeedEncryptPW;//是否需要加密密码
    /**
     * Null on a fresh object, and it stays null when "ext_func" is missing or empty.
     */
    private ExtFunc mExtFunc;
    /**
     * Exposed twice, through needImgCode() and isPicCodeRequired(), which both return this field.
     */
    private boolean needImgCode;

    private boolean canStartVideo;//是否可以启动视频

    /**
     * Unlike most flags, it is overwritten only when the cluster key is non-empty. A missing key
     * therefore leaves false on a fresh object and keeps the earlier value on a repeated parse.
     */
    private boolean supportAnychatJiqun;//是否支持视频集群

    private String qsHotline;//券商热线
    private String qsActiveInfoRich;//券商活动信息富文本
    private String qsOpenGuideRich;//券商开户引导富文本
    private String qsActivityAwardUrl;//券商活动奖励链接

    private String serveContentUrl;//服务内容url
    private String activityTabUrl;//券商活动信息链接
    /**
     * Unlike the other tab and link fields, this one is read by initizlizeLite from "default_tab",
     * so brokers under maintenance carry it too.
     */
    private String defaultTabName;//券商活动默认tab名称

    private String referrerName;//推荐人姓名
    /**
     * Set only when "qs_is_limit" equals "1". isUnlimited returns its negation, so a missing key
     * means unlimited.
     */
    private boolean limited;//是否有开户限制
    private String limitInfo;//开户限制提示信息
    private boolean needConfirmInfo;//身份信息提交前是否需要确认

    /**
     * Each flag is true only when its value inside "ext_func" equals the string "1". For example
     * {"face_check":"1","webrtc":"0"} gives face_check true and webrtc false, and absent keys give
     * false.
     */
    public class ExtFunc implements Serializable{
        public boolean face_check;
        public boolean vocie_check;
        public boolean bank_ocr;
        public boolean id_ocr;
        public boolean ocr_pop;
        public boolean webrtc;
    }
    /**
     * Null input leaves the object untouched. initizlizeLite runs first so the basic fields are in
     * place before the full ones. Each call overwrites the fields, except the few guarded by a
     * non-empty check and the lists that are replaced only when the JSON carries them.
     */
    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            initizlizeLite(jsonObject);

            shortName = jsonObject.optString("qs_shortname");
            // Only the exact string "1" counts; "true" or a missing key give false.
            backTrade = "1".equals(jsonObject.optString("back_trade"));

            String anychatRoomBaseIdStr = jsonObject.optString("qs_anychatroombaseid");
            if(!TextUtils.isEmpty(anychatRoomBaseIdStr)) {
                try {
                    anychatRoomBaseId = Integer.parseInt(anychatRoomBaseIdStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // 接收扩展参数
            String extFuncStr = jsonObject.optString("ext_func");
            // optString also returns the text of a nested object, so "ext_func" may arrive either
            // as an object or as a JSON-encoded string.
            if(!TextUtils.isEmpty(extFuncStr)){
                try{
                    // Only this constructor can throw in the block, and it runs before setExtFunc.
                    // Malformed text is swallowed and leaves the earlier ExtFunc in place.
                    JSONObject jObject = new JSONObject(extFuncStr);
                    String face_check = jObject.optString("face_check");
                    String vocie_check = jObject.optString("vocie_check");
                    String bank_ocr = jObject.optString("bank_ocr");
                    String id_ocr = jObject.optString("id_ocr");
                    String ocr_pop = jObject.optString("ocr_pop");
                    String webrtc = jObject.optString("webrtc");
                    setExtFunc(new ExtFunc());
                    getExtFunc().bank_ocr = "1".equals(bank_ocr);
                    getExtFunc().face_check = "1".equals(face_check);
                    getExtFunc().id_ocr = "1".equals(id_ocr);
                    getExtFunc().ocr_pop = "1".equals(ocr_pop);
                    getExtFunc().vocie_check = "1".equals(vocie_check);
                    getExtFunc().webrtc = "1".equals(webrtc);
                }catch (Exception e){
                }
            }


            String anychatRoomAddTypeStr = jsonObject.optString("qs_anychatroomaddtype");
            if(!TextUtils.isEmpty(anychatRoomAddTypeStr)) {
                try {
                    anychatRoomAddType = Integer.parseInt(anychatRoomAddTypeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            anychatLoginBaseUserName = jsonObject.optString("qs_anychatloginbaseusername");
            anychatLoginPassword = jsonObject.optString("qs_anychatloginpassword");

            // From here on each flag is true only for the string "1"; "0", "true" or a missing key
            // give false.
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

            // A missing or empty value keeps the default true; any other value sets the flag to
            // whether it equals "1", so "0" gives false.
            String qs_is_sign_agreement = jsonObject.optString("qs_is_sign_agreement");
            if(!TextUtils.isEmpty(qs_is_sign_agreement)) {
                needSignAgreement = "1".equals(qs_is_sign_agreement);
            }

            String qs_is_install_cert = jsonObject.optString("qs_is_install_cert");
            if(!TextUtils.isEmpty(qs_is_install_cert)) {
                needInstallCert = "1".equals(qs_is_install_cert);
            }
            String qs_anychat_cluster = jsonObject.optString("qs_anychat_cluster");
            if(!TextUtils.isEmpty(qs_anychat_cluster)) {
                supportAnychatJiqun = "1".equals(qs_anychat_cluster);
            }

            qsHotline = jsonObject.optString("hotline");
            qsActiveInfoRich = jsonObject.optString("activity");
            qsOpenGuideRich = jsonObject.optString("profile");
            qsActivityAwardUrl = jsonObject.optString("qs_activity_award_url");

            serveContentUrl = jsonObject.optString("serve_content_url");
            activityTabUrl = jsonObject.optString("activity_tab_url");

            referrerLabel = jsonObject.optString("referrer_label");
            referrerName = jsonObject.optString("referrer_name");
            limited = "1".equals(jsonObject.optString("qs_is_limit"));
            limitInfo = jsonObject.optString("qs_limit_info");
            needConfirmInfo = "1".equals(jsonObject.optString("qs_need_confirm_info"));

            // Set to "1" after every full parse, so isNewInterface is true and isCommonInterface
            // false. An object filled only by initizlizeLite keeps null here, and both return
            // false.
            suitableProperty = "1";//默认新流程
        }
    }

    /**
     * 部分经纪人为后台维护中已取消，这些经纪商只有部分数据
     */
    public void initizlizeLite(JSONObject jsonObject) throws JSONException {

        // Fills the fields shared by brokers under maintenance and normal brokers; it can run
        // alone for a partial object and also runs first inside initizlize. Null input is ignored.
        if (jsonObject != null) {

            setOfflineTip(jsonObject.optString("offline_tip"));

            // A missing or non-numeric "online_status" falls back to STATUS_NORMAL, so brokerStaus
            // equals STATUS_MAINTENANCE only when the server sends 0.
            setBrokerStaus(jsonObject.optInt("online_status", STATUS_NORMAL));

            qsId = jsonObject.optString("broker_id");

            name = jsonObject.optString("broker_name");

            // Prefers "kh_logo"; the plain "logo" is used only when that is missing or empty.
            qsLogoUrl = jsonObject.optString("kh_logo");
            if (TextUtils.isEmpty(qsLogoUrl))
                qsLogoUrl = jsonObject.optString("logo");


            qsProvince = jsonObject.optString("headquarter");

            defaultTabName = jsonObject.optString("default_tab");

            // Commission and score stay 0 on a fresh object unless the text parses as a float, so
            // "4.5" gives 4.5f. Unparseable text only logs and keeps the prior value.
            String commission = jsonObject.optString("commission");
            if (!TextUtils.isEmpty(commission)) {
                try {
                    qsCommission = Float.parseFloat(commission);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String score = jsonObject.optString("score");
            if (!TextUtils.isEmpty(score)) {
                try {
                    qsScore = Float.parseFloat(score);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            qsPinyin = jsonObject.optString("acronym");

            // Labels and activity logos are replaced only by a non-empty array. An empty or
            // missing array keeps the previous list, which is null on a fresh object.
            JSONArray labels = jsonObject.optJSONArray("labels");
            if (labels != null && labels.length() != 0) {
                int length = labels.length();
                qsLabelList = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    qsLabelList.add(labels.getString(i));
                }
            }

            JSONArray acts = jsonObject.optJSONArray("activities");
            if (acts != null && acts.length() != 0) {
                int length = acts.length();
                actiLogoList = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    actiLogoList.add(acts.getString(i));
                }
            }

            // Any array that is present, even an empty one, replaces busiList with a new array of
            // the same length.
            JSONArray busi = jsonObject.optJSONArray("busi_list");
            if (busi != null) {
                busiList = new String[busi.length()];
                for (int i = 0; i < busiList.length; i++) {
                    busiList[i] = busi.getString(i);
                }
            }

            // A new H5Config is built only when "kh_h5" is a JSON object; otherwise the previous
            // config, null on a fresh object, is kept.
            JSONObject h5 = jsonObject.optJSONObject("kh_h5");
            if(h5 != null){
                h5Config = new H5Config();
                h5Config.initizlize(h5);
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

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

    /**
     * Settings of the H5 account-opening page read from "kh_h5"; its isH5KH is true once "h5_url"
     * is non-empty. As a non-static inner class, it cannot exist without an enclosing Qs.
     */
    public final class H5Config implements JsonSerializable, Serializable{

        public static final String ENV_TEST = "local";
        public static final String ENV_PRO = "simulation";
        public static final String ENV_PRODUCTION = "production";


        /** H5开户网页地址 */
        private String h5Url;

        /** H5开户包版本 */
        private String h5Version;

        /** H5开户网页入口路径 */
        private String h5IndexPath;

        /** JS文件的地址 */
        private String jsUrl;

        /** JS文件的内容 */
        private String js;

        /** H5开户页面状态栏颜色 */
        private int statusColor;

        public int getStatusColor() {
            return statusColor;
        }

        public String getJsUrl() {
            return jsUrl;
        }

        public String getH5Version() {
            return h5Version;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getH5IndexPath() {
            return h5IndexPath;
        }

        public String getJs() {
            return js;
        }

        @Override
        public void initizlize(JSONObject jsonObject) throws JSONException {
            h5Url = jsonObject.optString("h5_url");
            h5Version = jsonObject.optString("h5_version");
            h5IndexPath = jsonObject.optString("h5_index");
            try {
                // Color.parseColor accepts forms such as "#RRGGBB", so "#FF0000" gives 0xFFFF0000.
                // An empty or unknown value throws and is swallowed, leaving statusColor at its
                // previous value, which is 0 on a fresh object.
                statusColor = Color.parseColor(jsonObject.optString("h5_color"));
            }catch (Exception e){};
            js = jsonObject.optString("h5_js");
            jsUrl = jsonObject.optString("h5_js_url");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return null;
        }

        public boolean isH5KH(){
            return !TextUtils.isEmpty(h5Url);
        }
    }

    /** 经纪商简称 **/
    private String shortName;

    /** 对应的接口形式，1新流程 */
    public boolean isNewInterface() {
        return "1".equals(suitableProperty);
    }

    public boolean isSidiServer() {
        return "2".equals(belongServer);
    }

    public boolean isSupportSingleVideo() {
        return qsSupportSingleVideo;
    }

    public void setActivityBroker(boolean isActivityBroker) {
        this.isActivityBroker = isActivityBroker;
    }

    public boolean isActivityBroker() {
        return isActivityBroker;
    }


    /** 是否开户后回到交易，默认否 */
    private boolean backTrade;



    /** **************** 经纪商基本数据 **************** **/

    /** 券商ID */
    private String qsId;

    /** 券商名称 */
    private String name;

    /** 券商拼音缩写 */
    private String qsPinyin;

    /** 券商logo */
    private String qsLogoUrl;

    /** 券商所在地区 */
    private String qsProvince;

    /** 券商佣金比例 */
    private float qsCommission;
    /** 券商评分 */
    private float qsScore;


    /** 是否是活动券商 */
    private boolean isActivityBroker;

    /** 经纪商状态，是否后台维护中 */
    private int brokerStaus;

    /** 经纪商下线时向用户提示的信息 */
    private String offlineTip;


    public String getDefaultTabName() {
        return defaultTabName;
    }


    public H5Config getH5Config() {
        return h5Config;
    }

    /**
     * Null-safe: false when no "kh_h5" object was received, otherwise whether the page URL is set.
     */
    public boolean isH5KH(){
        return h5Config != null && h5Config.isH5KH();
    }

    public boolean isQsShowActiveIcon() {
        return qsShowActiveIcon;
    }

    public float getQsCommission() {
        return qsCommission;
    }

    public float getQsScore() {
        return qsScore;
    }


    /**
     * Compare it with STATUS_MAINTENANCE and STATUS_NORMAL; initizlizeLite defaults it to
     * STATUS_NORMAL.
     */
    public int getBrokerStaus() {
        return brokerStaus;
    }

    /**
     * 经纪商下线时向用户提示的信息
     */
    public String getOfflineTip() {
        return offlineTip;
    }


    /**
     * 是否开户后回到交易
     */
    public boolean isBackTrade() {
        return backTrade;
    }

    /**
     * 返回券商id
     */
    public String getQsId() {
        return qsId;
    }

    /**
     * 返回券商名称
     */
    public String getName() {
        return name;
    }

    /**
     * 返回券商logo
     */
    public String getQsLogoUrl() {
        return qsLogoUrl;
    }

    /**
     * 返回券商拼音
     */
    public String getQsPinyin() {
        return qsPinyin;
    }

    /**
     * 返回券商地区
     */
    public String getQsProvince() {
        return qsProvince;
    }

    /**
     * 返回经纪商是否放假以及放假的通知
     */
    public String getKaihuTime() {
        return kaihuTime;
    }

    /**
     * 返回回访未通过时的挽留信息
     */
    public String getUrgentNotice() {
        return urgentNotice;
    }


    public String getServeContentUrl() {
        return serveContentUrl;
    }

    /**
     * 是否显示图形验证码
     */
    public boolean needImgCode() {
        return needImgCode;
    }




    public void setOfflineTip(String offlineTip) {
        this.offlineTip = offlineTip;
    }

    public void setBrokerStaus(int brokerStaus) {
        this.brokerStaus = brokerStaus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowAijijin() {
        return showAijijin;
    }

    public boolean isShowKhHeadpic() {
        return qsShowKhHeadpic;
    }

    public boolean isShowInfoDialog() {
        return qsShowInfoDialog;
    }

    public boolean isCaiRenHui(){
        return "1".equals(belongServer);
    }

    public boolean videoParamsFromServer() {
        return videoParamsFromServer;
    }

    public void setExtFunc(ExtFunc extFunc) {
        mExtFunc = extFunc;
    }

    public ExtFunc getExtFunc() {
        return mExtFunc;
    }
    public String getReferrerLabel() {
        return referrerLabel;
    }

    public String[] getBusiList() {
        return busiList;
    }

    /**
     * 获取展示标签
     */
    public String getQsShowTabs() {

        // Joins the labels with a space, a bullet and a space between entries, with none after the
        // last. ["A","B","C"] gives "A • B • C", one label gives just that label, and a null list
        // gives an empty string.
        StringBuilder builder = new StringBuilder();

        if(qsLabelList != null) {

            int size = qsLabelList.size();

            for (int i=0;i<size;i++) {

                builder.append(qsLabelList.get(i));

                if (i != size - 1)
                    builder.append(" ").append("\u2022").append(" ");
            }
        }

        return builder.toString();
    }

    public String getHotLine() {
        return qsHotline;
    }

    public String getQsActiveInfoRich() {
        return qsActiveInfoRich;
    }

    public String getQsOpenGuideRich() {
        return qsOpenGuideRich;
    }

    public String getQsActivityAwardUrl() {
        return qsActivityAwardUrl;
    }

    public boolean isNeedEncryptPW() {
        return isNeedEncryptPW;
    }

    public boolean isCommonInterface() {
        return "2".equals(suitableProperty);
    }


    public boolean isCanStartVideo() {
        return canStartVideo;
    }
    /**
     * True unless the server sent a non-empty value other than "1".
     */
    public boolean needSignAgreement() {
        return needSignAgreement;
    }

    /**
     * Follows the same default-true rule as needSignAgreement.
     */
    public boolean isNeedInstallCert() {
        return needInstallCert;
    }

    public boolean isSupportAnychatJiqun() {
        return supportAnychatJiqun;
    }

    /** The broker's code, i.e. its id. */
    public String getCode() {
        return qsId;
    }

    /** Per-broker keys (e.g. the day a notice was shown) are kept under the broker id. */
    public String getKey() {
        return qsId;
    }

    public String getReferrerName() {
        return referrerName;
    }

    public boolean isUnlimited() {
        return !limited;
    }

    public String getLimitInfo() {
        return limitInfo;
    }

    /** The limit notice also tells how video witnessing is limited. */
    public String getVideoLimit() {
        return limitInfo;
    }

    /**
     * Returns the same field as needImgCode().
     */
    public boolean isPicCodeRequired() {
        return needImgCode;
    }

    public boolean needConfirmInfo() {
        return needConfirmInfo;
    }

}
