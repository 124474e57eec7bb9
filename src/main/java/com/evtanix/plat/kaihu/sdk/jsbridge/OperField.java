/*
 * String keys, actions and handler names for bridge messages. createOperTask reads handlerName,
 * callbackId and data from a request, and action from inside data; rspWeb writes responseId,
 * handlerName and responseData, and copies action into the response data when that data is a
 * JSONObject.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

public class OperField {
	// web
	public static final String HANDLER_NAME = "handlerName";
	/**
	 * The callbackId read from a request is written back as responseId, so each reply carries its
	 * request's identifier.
	 */
	public static final String CALLBACK_ID = "callbackId";
	public static final String DATA = "data";
	public static final String ACTION = "action";
	/**
	 * The mixed case in QsID is kept as written, since JSON keys match exactly.
	 */
	public static final String QSID = "QsID";
	public static final String USERID = "userid";

	/**
	 * RESPONSE_ID, HANDLER_NAME and RESPONSE_DATA are the three top-level keys of every reply that
	 * WebOperTask.rspWeb builds.
	 */
	public static final String RESPONSE_ID = "responseId";
	public static final String RESPONSE_DATA = "responseData";
	public static final String POST_DATA = "postData";
	public static final String URL = "url";
	public static final String REQUEST_ID = "requestId";
	public static final String CANCEL_REQUEST_ID = "cancelRequestId";

	public static final String ACTION_SHARE = "share";
	public static final String ACTION_HTTP_REQUEST = "httpRequest";
	public static final String ACTION_CANCEL_REQUEST = "cancelHttpRequest";
	public static final String ACTION_YMTZ = "ymtz";
	public static final String ACTION_LOGIN = "login";

	public static final String HEADER = "header";
	public static final String TITLE = "title";
	public static final String WEBID = "webid";
	public static final String WEBID_LOCATION_PAGE = "LocationPage";
    public static final String WX_CONTENT = "wxContent";
    public static final String WB_CONTENT = "wbContent";
    public static final String PARAM = "param";
    public static final String TAB = "Tab";
	
	//share
	public static final String CONTENT = "content";
	public static final String SHARE_URL = "shareUrl";
	/**
	 * These values mix case styles, with WxPyShare beside QQshare and SMSshare, so copy them
	 * exactly.
	 */
	public static final String ACTION_WXPY_SHARE = "WxPyShare";
	public static final String ACTION_WXPYQ_SHARE = "WxPyqShare";
	public static final String ACTION_QRCODE_SHARE = "QRCodeShare"; // 分享二维码图片
	public static final String ACTION_QQ_SHARE = "QQshare";
	public static final String ACTION_QZONE_SHARE = "QZoneShare";
	public static final String ACTION_SMS_SHARE = "SMSshare";
	public static final String ACTION_SINA_SHARE = "SinaShare";
	
	// get location
	public static final String ERROR_NO = "errorNo";
	/**
	 * These error values equal H5KhField's string error codes.
	 */
	public static final String ERROR_INFO = "errorInfo";
	public static final String ERR_LOCATE_NETWORK = "-10"; // 网络异常
	public static final String ERR_LOCATE_PERMISSION = "-11"; // 无定位权限
	public static final String ERR_LOCATE_OTHER = "-12"; // 其他
	


	// thsweb interface action

	public static final String HANDLER_GET_LOCATION = "getLocation";
	public static final String HANDLER_START_APPLICATION = "startApplication";
	public static final String HANDLER_GET_APPINFO = "getAppInfo";
	public static final String HANDLER_GET_USRINFO = "getUserInfo";
	public static final String HANDLER_HEXIN_SHARE = "hexinShare";
	public static final String HANDLER_JSE_QUERY = "jse_query";
	public static final String HANDLER_JSE_QUERYALL = "jse_queryall";
	public static final String HANDLER_APPDATA = "getAppData";
	/**
	 * httpRequest also appears here as ACTION_HTTP_REQUEST.
	 */
	public static final String HANDLER_HTTP_REUEST = "httpRequest";
	public static final String HANDLER_KHH5 = "khh5";
	/**
	 * createOperTask returns null for this handler name, so no task is built or answered; every
	 * other handler name becomes a ThsOperTask.
	 */
	public static final String HANDLER_JUMP_PAGE = "jumpPage";
	public static final String HANDLER_JUMP_THS = "jumpThs";
	public static final String HANDLER_LC_KHH5 = "lc_khh5";
	public static final String HANDLER_RAZOR_STATIS = "razorStatis";
	public static final String HANDLER_THIRD_LOGIN_ACTION = "thirdLoginAction";

	public static final String METHOD = "method";
	public static final String ACCOUNT = "account";
}
