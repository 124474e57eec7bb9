/*
 * String constants for action names and JSON keys used in bridge messages, plus integer result
 * codes and string error codes. ThsOperTask compares ATN_SHOW_PRIVACY_ALERT with a request's
 * handler name and writes ERROR_NO, ERROR_INFO and COMMON_ERR_NOT_SUPPORT into its not-supported
 * reply. Several values repeat strings from OperField, so both classes can name the same key.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

public class H5KhField {
    public static final String TYPE = "type";

    /**
     * Action names are compared with String.equals, which is exact and case-sensitive, so the
     * value, not the constant's name, is what has to match the page's string.
     */
    public static final String ATN_TAKE_PHOTO = "takePhoto";
    public static final String ATN_PICK_ALBUM = "pickAlbum";
    public static final String ATN_OPEN_NEW_HTML = "openNewHtml";
    public static final String ATN_COPY = "copy";
    public static final String ATN_SAVE_IMAGE = "saveImage";
    public static final String ATN_CALL_TEL = "callTel";
    public static final String ATN_SIGN_CERT = "signCert";
    public static final String ATN_CERT_INSTALL = "certInstall";
    public static final String ATN_IS_CERT_INSTALL = "isCertInstall";
    public static final String ATN_CREATE_PKCS10 = "createPKCS10";
    public static final String ATN_GET_NETWORK_TYPE = "getNetworkType";
    public static final String ATN_GET_USER_ID = "getUserId";
    public static final String ATN_GET_PHONE_NUM = "getPhoneNum";
    public static final String ATN_UPDATEINFO = "updateInfo";
    public static final String ATN_PUSH_PN = "pushPN";
    /**
     * This value uses underscores rather than camel case; keep it exactly as written.
     */
    public static final String ATN_VIDEO_WAITING_TIME = "video_waiting_time";
    public static final String ATN_GET_IP_ADDRESS = "getIpAddress";
    public static final String ATN_VIDEO_WITNESS = "videoWitness";
    public static final String ATN_STEP_SYNC = "stepSync";
    /**
     * The value card_local_ocr differs from the constant name, so search by value when tracing a
     * request.
     */
    public static final String ATN_BANK_OCR = "card_local_ocr";
    public static final String ATN_JUMP_APP = "jumpApp";
    public static final String ATN_GET_PHONE_ACCESSTOKEN = "getPhoneAccessToken";
    /**
     * The value is hideLoadingPage, not the words in the constant name; only the value takes part
     * in matching.
     */
    public static final String ATN_HIDE_BROKRE_DIALOG = "hideLoadingPage"; // 隐藏进度条
    public static final String ATN_EXIT_KAIHU = "exitKaihu";
    public static final String ATN_SHOW_DATE_PICK = "showDatePick";
    public static final String ATN_REGISTER_KEY_PRESSED = "registerKeyPressed";
    public static final String ATN_GET_CHANNEL_INFO = "getChannelInfo";
    public static final String ATN_CUSTOMER_SERVICE = "customerService";
    public static final String ATN_KEYBOARD = "keyboard"; // 键盘弹出/关闭
    public static final String ATN_GET_TG_INFO = "getTgInfo";
    public static final String ATN_RECORD_H5LOG = "recordH5Log"; // H5打日志
    public static final String ATN_SHOW_PRIVACY_ALERT = "showPrivacyAlert";
    /**
     * Same string as OperField.HANDLER_GET_LOCATION.
     */
    public static final String ATN_GET_LOCATION = "getLocation";
    public static final String ATN_GET_CLIENT_ENV = "getClientEnv";


    public static final String FLAG = "flag";
    public static final String SHOW = "show";
    public static final String HIDE = "hide";
    public static final String CONTENT = "content";
    public static final String MEDIA_URL = "mediaUrl";
    public static final String MOBILE_TEL = "mobileTel";
    public static final String P7CERT = "p7cert";
    public static final String PKCS10 = "pkcs10";
    public static final String IS_DEBUG = "isDebug";
    /**
     * ACTION and DATA equal OperField.ACTION and OperField.DATA, the keys createOperTask reads
     * from each request.
     */
    public static final String ACTION = "action";
    public static final String DATA = "data";
    /**
     * reqId and rspId differ from OperField's requestId and responseId; the reply built by
     * WebOperTask.rspWeb uses OperField's responseId.
     */
    public static final String REQID = "reqId";
    public static final String RSPID = "rspId";
    public static final String KEY = "key";
    public static final String ADDR = "addr";
    public static final String STEP = "step";
    public static final String USER_ID = "userId";
    public static final String PKG_BROWSER = "browser";

    public static final String CERT_SIGN = "certSign";
    /**
     * Install codes and sign codes both use 0 and 1, so a bare number only has meaning together
     * with the action that produced it.
     */
    public static final int CERT_INSTALL_SUCC = 0;
    public static final int CERT_INSTALL_FAIL = 1;

    public static final int SIGN_CERT_SUCC = 0;
    public static final int SIGN_CERT_FAIL = 1;
    public static final int SIGN_CERT_EMPTY = 2;

    public static final String ERROR_NO = "errorNo";
    public static final String ERROR_INFO = "errorInfo";
    /**
     * These codes are strings equal to OperField's location error codes; error numbers put as
     * strings reach the page as JSON strings, as COMMON_ERR_NOT_SUPPORT does in ThsOperTask.
     */
    public static final String ERR_LOCATE_NETWORK = "-10";
    public static final String ERR_LOCATE_PERMISSION = "-11";
    public static final String ERR_LOCATE_OTHER = "-12";
    public static final String TIP_INFO = "tipInfo";
    public static final String SHOW_INFO = "showInfo";
    public static final String PACKAGE_NAME = "packageName";

    public static final String NETWORK_TYPE = "networkType";
    public static final String IP_ADDRESS = "ipAddress";
    public static final String IS_SDK = "isSdk";
    public static final String NEED_LOCAL_OCR = "needLocalOcr";
    public static final String LOG = "log";
    public static final String PARAM = "param";
    public static final String SHOW_TIPS = "showTips";
    public static final String TIP_CONTENT = "tipContent";
    public static final String EXPECT_ANSWER = "expectAnswer";
    /**
     * The value reads miniRecordTime, with its words in a different order from the constant name.
     */
    public static final String RECORD_MINI_TIME = "miniRecordTime";
    public static final String RECORD_MAX_TIME = "maxRecordTime";
    public static final String RECORD_TYPE = "recordType";
    public static final String RECORD_PAGE_TITLE = "recordPageTitle";
    /**
     * The value openVoiceCheck has no record prefix, unlike the constant name.
     */
    public static final String RECORD_OPEN_VOICE_CHECK = "openVoiceCheck";
    public static final String RECORD_CONTENT = "recordContent";
    public static final String MD5 = "md5";
    public static final String BELONGS = "belongs";
    public static final String CHANNEL_KEY = "channelKey";
    public static final String CHANNEL_ID = "channelId";
    public static final String CHANNEL_NAME = "channelName";

    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    public static final String ROOM_PWD = "roomPwd";
    public static final String CLIENT_ID = "clientId";
    public static final String EXTRA_INFO = "extraInfo";

    public static final String ANYCHAT_IP = "anychatIp";
    public static final String ANYCHAT_PORT = "anychatPort";
    public static final String ANYCHAT_RSP = "anychatRsp";

    public static final String VIDEO_RESULT = "videoResult";
    public static final String DIRECTION = "direction";
    public static final String VIDEO_RECORD = "videoRecord";
    public static final String NEED_VIDEOTHUMBNAIL = "needVideoThumbnail";
    /**
     * The value starts with upper-case AI; org.json key lookups are case-sensitive.
     */
    public static final String VIDEO_AI_RECORD = "AIVideoRecord"; // 视频+ai模块
    public static final String VIDEO_THUMBNAIL = "videoThumbnail"; // 视频缩略图
    public static final String VIDEO_DATA = "videoData"; // 视频数据
    /**
     * Video result codes are -1 and 1 to 7; 0 matches none of them, and each value is distinct
     * within this group.
     */
    public static final int VIDEO_RESULT_PASSED = 1;
    public static final int VIDEO_RESULT_UNPASS = -1;
    public static final int VIDEO_RESULT_INTERRUPT = 2;
    public static final int VIDEO_RESULT_USER_EXIT = 3;
    public static final int VIDEO_RESULT_NETWORK_ERR = 4;
    public static final int VIDEO_RESULT_RECORD_ERR = 5;
    public static final int VIDEO_RESULT_IDCARD_ERR = 6;
    public static final int VIDEO_RESULT_DEVICE_ERR = 7;

    public static final String IS_ATTACHED_SIGN = "isAttachedSign";

    public static final String TG_YYBID = "tgYybId";
    public static final String TG_ID = "tgId";
    public static final String TG_NAME = "tgName";

    public static final String MAC_ADDRESS = "macAddress";

    public static final String QUERY_AUTHORIZATION = "queryAuthorization";
    public static final String AUTH_TYPES = "types";
    public static final String AUTH_TYPE = "authType";
    public static final String AUTH_STATUS = "authStatus";

    public static final String QRCODE_ID = "qrcodeId";
    public static final String RECOGNIZE_ID = "recognizeId";

    public static final String LOGIN_NAME = "loginName";
    public static final String LOGIN_PWD = "loginPwd";
    public static final String INIT_DATE = "initDate";
    public static final String IS_END_DATE = "isEndDate";
    public static final String OUT_DATE = "outDate";

    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";

    public static final String TEL_NO = "telNo";
    /**
     * CUSTOMER maps to customerName; use the value when building or reading JSON.
     */
    public static final String CUSTOMER = "customerName";
    public static final String PRACTICE_NO = "practiceNo"; // 从业人员编号

    /**
     * ThsOperTask puts this under ERROR_NO for every handler name except showPrivacyAlert.
     */
    public static final String COMMON_ERR_NOT_SUPPORT = "-1000";

    // 媒体类型字段
    public static final String IMG_TYPE = "imgType";
    public static final String IMG_DATA = "imgData";
    public static final String IMG_NAME = "imgName";
    /**
     * The value is all lower case, idcard.
     */
    public static final String ID_CARD = "idcard";
    public static final String NUMBER = "number";

    public static final String G_MATCHRATE = "gMatchRate";
}
