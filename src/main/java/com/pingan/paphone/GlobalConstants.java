package com.pingan.paphone;

/**
 * The PA module's shared settings and session values. The server addresses are filled by
 * PAKHVideoSdk.setEnv for the chosen environment; the rest by the main screen and the H5 page.
 */
public class GlobalConstants {

    /** The channel configuration last fetched (getNativeAppConfig), as JSON text. */
    public static String configJson = "";
    /** "1": the upload URL comes from the channel configuration; "0": from the page's arguments. */
    public static String Real_Carmera_Type = "1";
    /** The plug-in package the module's screens are started in. */
    public static String pluginPackage;
    /** 1 account opening, 2 policy. */
    public static int BUSINESS_TYPE = 1;

    public static String user_id = "";
    public static String user_name = "";
    public static String tel_num = "";

    public static String SERVICE_URL = "";
    public static String SERVICE_URL_TYPE = "0";
    public static String serverPath = "";
    public static String serverPathLocal = "";
    public static String serverPathLocal_FAT = "";
    public static String serverPathLocal_UAT = "";
    public static String serverPathLocal_PRO = "";
    public static String MCP_URL_PRE = "";
    public static String Connected_Video_Flag_URL = "";

    public static String OPENACC_APP_ID = "";
    public static String OPENACC_APP_ID_FAT = "";
    public static String OPENACC_APP_ID_UAT = "";
    public static String OPENACC_APP_ID_PRO = "";
    public static String OPENACC_APP_SECRET = "";
    public static String OPENACC_APP_SECRET_FAT = "";
    public static String OPENACC_APP_SECRET_UAT = "";
    public static String OPENACC_APP_SECRET_PRO = "";
    public static String OPENACC_CHECK_CHANNEL_URL = "";
    public static String OPENACC_CHECK_CHANNEL_URL_FAT = "";
    public static String OPENACC_CHECK_CHANNEL_URL_UAT = "";
    public static String OPENACC_CHECK_CHANNEL_URL_PRO = "";
    public static String OPENACC_SAVE_HANGUP_URL = "";
    public static String OPENACC_SAVE_HANGUP_URL_FAT = "";
    public static String OPENACC_SAVE_HANGUP_URL_UAT = "";
    public static String OPENACC_SAVE_HANGUP_URL_PRO = "";

    /** Smallest compression (kB) of an uploaded picture, from the channel configuration. */
    public static int picompressionMin;
    public static String screenshotsType = "";
    public static boolean talkingDataLog = false;
}
