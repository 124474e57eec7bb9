/*
 * Holds the string keys, action names and integer result codes shared by the H5 bridge tasks. ATN_
 * values are compared with a request's action or written as a reply's action, and the other
 * strings name fields inside the JSON. Each member is a compile-time constant, so Java inlines the
 * values into the classes that use them, and a changed value takes effect there only after they
 * are recompiled. Renaming a constant leaves the JSON unchanged, while editing a value changes
 * what is sent.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

public class H5KhField {
    //JavaScript 参数
    public final static String RSPID = "rspId";
    public final static String REQID = "reqId";
    /**
     * ACTION and PARAM are the top-level keys of a reply: the action name goes under "action" and
     * the field object under "param". BaseVideoRecordTask writes the literal "action", which
     * equals this value, so both must change together.
     */
    public final static String ACTION = "action";
    public final static String PARAM = "param";
    public final static String TYPE = "type";

    /**
     * USER_ID is the key under which LcVideoKhTask returns the user id for a getUserId request.
     */
    public final static String USER_ID = "userId";
    public final static String USER_NO = "userNo";
    //获取用户信息字段
    public final static String MOBILE_TEL = "mobileTel";
    /**
     * This value is lowercase "idcard", unlike the camelCase of its neighbours, and must be
     * matched exactly.
     */
    public final static String ID_CARD = "idcard";
    public final static String BELONGS = "belongs";


    public final static String TG_ID = "tgId";
    public final static String TG_NAME = "tgName";
    public final static String TG_YYBID = "tgYybId";
    public final static String CLIENT_ID = "clientId";


    //注册页面返回键
    public final static String KEY = "key";
    public final static String TIP_CONTENT = "tipContent";
    public final static String EXPECT_ANSWER = "expectAnswer";



    //Js Action
    public final static String ATN_REGISTER_KEY_PRESSED = "registerKeyPressed";
    //打开html页面
    public final static String ATN_GOTO_HTML = "goToHtml";
    //打开其他应用的webView
    public final static String ATN_OPEN_NEW_HTML = "openNewHtml";
    //手机拍照
    public final static String ATN_TAKE_PHOTO = "takePhoto";

    //保存到相册
    public final static String ATN_SAVE_IMAGE = "saveImage";
    public final static String IMG_DATA = "imgData";
    public final static String IMG_NAME = "imgName";
    //相册选择图片
    public final static String ATN_PICK_ALBUM = "pickAlbum";

    public final static String ATN_RECORD_H5LOG = "recordH5Log";
    public final static String LOG = "log";
    public final static String ATN_GOTO_TRADE = "goToTrade";

    /**
     * 设备信息
     */

    //获取机器码
    public final static String ATN_GET_CLIENT_ENV = "getClientEnv";
    //获取网络类型
    public final static String ATN_GET_NETWORK_TYPE = "getNetworkType";
    /**
     * NETWORK_TYPE, like PACKAGE_NAME and the channel keys below, is a field key, while the ATN_
     * constants are action values.
     */
    public final static String NETWORK_TYPE = "networkType";
    // 获取应用包名和渠道信息
    public final static String ATN_GET_CHANNEL_INFO = "getChannelInfo";
    public final static String PACKAGE_NAME = "packageName";
    public final static String CHANNEL_ID = "channelId";
    public final static String CHANNEL_NAME = "channelName";
    /**
     * VIDEO_RECORD is the action in every rspVideoRecordWeb reply; VIDEO_DATA and VIDEO_THUMBNAIL
     * are its param keys.
     */
    public final static String VIDEO_RECORD = "videoRecord";
    public static final String VIDEO_RECORD_AI = "videoRecordAi";
    public final static String VIDEO_DATA = "videoData";
    public final static String VIDEO_THUMBNAIL = "videoThumbnail";
    public final static String VIDEO_RESULT = "videoResult";
    public final static String RECORD_OPEN_VOICE_CHECK = "openVoiceCheck";
    public final static String RECORD_CONTENT = "recordContent";
    public final static String RECORD_MAX_TIME = "maxRecordTime";
    public final static String RECORD_MINI_TIME = "miniRecordTime";
    public final static String RECORD_TYPE = "recordType";
    public final static String RECORD_PAGE_TITLE = "recordPageTitle";

    public final static String ATN_GET_TG_INFO = "getTgInfo";
    public final static String TEL_NO = "telNo";
    public final static String PRACTICE_NO = "practiceNo";


    public final static String ERROR_NO = "errorNo";
    public final static String ERROR_INFO = "errorInfo";
    public final static String STEP = "step";
    public final static String CHANNEL_KEY = "channelKey";

    public final static String EXTRA_INFO = "extraInfo";
    public final static String G_MATCHRATE = "gMatchRate";
    //js主动弹起app键盘
    public final static String ATN_KEYBOARD = "keyboard";

    /**
     * LIVE_DETECTION is the action LiveDetectionTask sends, paired under PARAM with the JSONObject
     * carried by message 16900.
     */
    public final static String LIVE_DETECTION = "liveDetection";

    public final static String MOTION_ARRAY = "motionArray";
    public final static String MOTION_BETWEEN_TIME = "motionBetweenTime";
    public final static String MOTION_FRAME = "motionFrame";
    public final static String MOTION_PASS_FRAME = "motionPassFrame";
    public final static String MOTION_TYPE = "motionType";
    public final static String MOTION_TIP = "motionTip";
    public final static String NEED_MOTION_TIP_TTS = "motionTipTts";
    public final static String NEED_MOTION_VOLUME_PERCENT = "volumePercent";
    /**
     * Both volume defaults are stored as strings, such as "0.7" and "0.5", so a reader has to
     * parse them before using them as numbers.
     */
    public final static String NEED_MOTION_VOLUME_PERCENT_DEFAULT = "0.7";
    public final static String VIDEO_RECORD_AI_VOLUME_PERCENT_MIN_DEFAULT = "0.5";

    //活体检测录制开关
    public final static String NEED_VIDEO = "needVideo";
    //活体检测返回检测视频
    public final static String MEDIA_URL = "mediaUrl";
    //活体检测返回首帧图片
    public final static String NEED_PHOTO = "needPhoto";
    public final static String NEED_VIDEOTHUMBNAIL = "needVideoThumbnail";
    public final static String DETECTION_PHOTO = "detectionPhoto";
    public final static String DETECTION_VIDEO = "detectionVideo";
    public final static String DETECTION_TIME = "detectionTime";
    public final static String DETECTION_MAX_TIME = "detectionMaxTime";
    public final static String DETECTION_PREPARE_TIME = "detectionPrepareTime";
    public final static String DETECTION_RETRY_COUNT = "retryCount";
    public final static String IS_SDK = "isSdk";

    //视频见证
    public final static String ATN_VIDEO_WITNESS = "videoWitness";
    /**
     * Unlike the other action values this one is snake_case, "video_waiting_time", and the JSON
     * must use that exact spelling.
     */
    public final static String ATN_VIDEO_WAITING_TIME = "video_waiting_time";
    public final static String ZEGO_VIDEO_WITNESS = "jgVideoWitness";
    public final static String IS_DEBUG = "isDebug";
    public final static String ANYCHAT_DATA = "anychatData";
    public final static String ANYCHAT_RSP = "anychatRsp";
    public final static String CONTENT = "content";

    //获取手机号
    public final static String ATN_GET_PHONE_NUM = "getPhoneNum";

    public final static String AUTH_STATUS = "authStatus";
    public final static String AUTH_CODE = "authCode";
    public static final String IS_ATTACHED_SIGN = "isAttachedSign";
    public static final String GET_COMM_SIGNINFO = "getCommSignInfo";
    public static final String ADDR = "addr";
    /**
     * These locate codes, like COMMON_ERR_NOT_SUPPORT below, are strings such as "-10", so they
     * must be compared with equals and not as integers.
     */
    public static final String ERR_LOCATE_NETWORK = "-10";
    public static final String ERR_LOCATE_OTHER = "-12";
    public static final String ATN_GET_PHONE_ACCESSTOKEN = "getPhoneAccessToken";
    public static final String TOKEN = "token";
    public static final String PARAM_SECRET_KEY = "secretKey";
    public static final String PARAM_ACCOUNT = "account";
    public static final String PARAM_URL = "url";
    public static final String ATN_JUMP_APP = "jumpApp";
    public static final String AES_KEY = "aesKey";
    public static final String AES_NONCE = "aesNonce";


    public static final String COMMON_ERR_NOT_SUPPORT = "-1000";

    /**
     * The video result codes are ints from -1 to 7 with no 0. INTERRUPT (2) and RECORD_ERR (5) are
     * declared last but fill the gaps, so each value from 1 to 7 is taken once, and a new code
     * needs an unused value such as 8.
     */
    public static final int VIDEO_RESULT_UNPASS = -1; //视频录制结果未通过
    public static final int VIDEO_RESULT_PASSED = 1; //视频录制通过
    public static final int VIDEO_RESULT_USER_EXIT = 3; //通用消息类型-中断开户流程
    public static final int VIDEO_RESULT_NETWORK_ERR = 4; //网络错误
    public static final int VIDEO_RESULT_IDCARD_ERR = 6; //身份证明图丢失
    public static final int VIDEO_RESULT_DEVICE_ERR = 7; //摄像头不可用
    public static final int VIDEO_RESULT_INTERRUPT = 2;
    public static final int VIDEO_RESULT_RECORD_ERR = 5;


    public static final String ATN_STEP_SYNC = "stepSync";

    //银行卡OCR
    public static final String ATN_BANK_OCR = "card_local_ocr";
    /**
     * NUMBER equals the "number" key that BankPhotoTask writes as a literal, so the two must stay
     * in step.
     */
    public static final String NUMBER = "number";

    public static final String ATN_HIDE_BROKRE_DIALOG = "hideLoadingPage";

    public static final String DATA = "data";

    public static final String ATN_UPDATEINFO = "updateInfo";

    /**
     * ATN_CUSTOMER_SERVICE and ATN_GET_USER_ID are the two actions LcVideoKhTask tells apart.
     */
    public static final String ATN_CUSTOMER_SERVICE = "customerService";
    public static final String ATN_CALL_TEL = "callTel";

    public static final String PKG_BROWSER = "browser";

    public static final String ATN_COPY = "copy";

    public static final String ATN_SHOW_DATE_PICK = "showDatePick";

    //查询用户协议状态
    public static final String QUERY_AUTHORIZATION = "queryAuthorization";

    // 查询协议类型
    public static final String AUTH_TYPE = "authType";

    //查询协议
    public static final String READ_RECORD = "readRecord";

    public static final String CUSTOMER = "customerName";
    public static final String RECOGNIZE_ID = "recognizeId";

    /** 获取用户ID **/
    public static final String ATN_GET_USER_ID = "getUserId";

    /** 开户中心 */
    public static final String ATN_EXIT_KAIHU = "exitKaihu";

    // 获取经纬度信息
    public static final String ATN_GET_LOCATION = "getLocation";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String COUNTRY = "country";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String DIRECTION = "direction";

    public final static String ATN_SHOW_PRIVACY_ALERT = "showPrivacyAlert";

    public final static String HIDE = "hide";
    public final static String SHOW = "show";

    // 获取IP地址
    public final static String ATN_GET_IP_ADDRESS = "getIpAddress";
    public final static String IP_ADDRESS = "ipAddress";

    public final static String ATN_GET_MAC_ADDRESS = "getMacAddress";
    public final static String MAC_ADDRESS = "macAddress";

    public static final String RSA_VERSION = "rsaVersion";//rsa公钥版本号

    public static final String QRCODE_ID = "qrcodeId";
    /**
     * AUTH_TYPES is "types", a different key from AUTH_TYPE ("authType"), so the two cannot be
     * swapped.
     */
    public static final String AUTH_TYPES = "types";

    public final static String IS_END_DATE = "isEndDate";
    public final static String INIT_DATE = "initDate";
    public final static String OUT_DATE = "outDate";

}
