/*
 * Gives each layout name a fixed integer ID that other code passes wherever a layout is referred
 * to by number. The class keeps no state and has no logic beyond an empty constructor. Its 142
 * values run from 2131296256 to 2131296397 with no gaps, one per line, so no two layouts share an
 * ID. Every field is a compile-time constant, so Java copies its value into each class that reads
 * it. A changed number here therefore reaches callers only after they are recompiled.
 */
package com.evtanix.plat.kaihu;

/**
 * Final and made only of static constants, so nothing subclasses it and nothing needs an instance;
 * because every value is a literal, these names can also serve as case labels in a switch.
 */
public final class R$layout {
   /**
    * First ID of the run; each later entry is exactly one higher, so an entry's offset is its
    * value minus 2131296256, e.g. page_main at 2131296335 sits 79 places after this one.
    */
   public static final int activity_ralvilix_open_account = 2131296256;
   public static final int activity_clip_photo = 2131296257;
   public static final int activity_edit_nickname = 2131296258;
   public static final int activity_login = 2131296259;
   public static final int activity_my_account = 2131296260;
   public static final int activity_pakh_video = 2131296261;
   public static final int activity_plugin_setting = 2131296262;
   public static final int activity_sina_share = 2131296263;
   public static final int app_upgrade_notification = 2131296264;
   public static final int bank_tip = 2131296265;
   public static final int cardlist = 2131296266;
   public static final int cardsrstedit = 2131296267;
   public static final int cc_refresh_header = 2131296268;
   public static final int comp_about_kh = 2131296269;
   public static final int comp_commission_calculator = 2131296270;
   public static final int comp_hot_qs = 2131296271;
   public static final int comp_kh_progress = 2131296272;
   public static final int comp_nearby_qs = 2131296273;
   public static final int comp_pic_oper = 2131296274;
   public static final int comp_realtime_comment = 2131296275;
   public static final int comp_recommend = 2131296276;
   public static final int comp_updown_text = 2131296277;
   public static final int date_picker_dialog = 2131296278;
   public static final int dialog_bank_gridview = 2131296279;
   public static final int dialog_charge_cal = 2131296280;
   /**
    * dialog_confirm (2131296281) and dialog_confirm2 (2131296282) are separate constants one
    * apart; nothing here derives one from the other, so callers must name the one they want.
    */
   public static final int dialog_confirm = 2131296281;
   public static final int dialog_confirm2 = 2131296282;
   public static final int dialog_feedback = 2131296283;
   public static final int dialog_feedback_item = 2131296284;
   public static final int dialog_map = 2131296285;
   public static final int dialog_photo_obtain_choose = 2131296286;
   public static final int dialog_protocol_detail = 2131296287;
   public static final int dialog_show_image = 2131296288;
   public static final int dialog_show_image2 = 2131296289;
   public static final int dialog_upload_notify = 2131296290;
   public static final int fragment_account = 2131296291;
   public static final int fragment_acti_detail = 2131296292;
   public static final int fragment_kaihu = 2131296293;
   public static final int fragment_kaihu_guide = 2131296294;
   public static final int fragment_progress_audit = 2131296295;
   public static final int fragment_user_comment = 2131296296;
   public static final int fragment_well_chosen = 2131296297;
   public static final int idcardpreview = 2131296298;
   public static final int include_alertheader = 2131296299;
   public static final int item_alertbutton = 2131296300;
   public static final int item_experience_list = 2131296301;
   public static final int item_history_list = 2131296302;
   public static final int item_hot_qs_gridview = 2131296303;
   public static final int item_msg_list = 2131296304;
   public static final int item_order_tel = 2131296305;
   public static final int item_pick_data_list = 2131296306;
   public static final int item_province_listview = 2131296307;
   public static final int item_quanshang_list = 2131296308;
   public static final int item_quanshang_wt_list = 2131296309;
   public static final int item_sort_popup = 2131296310;
   public static final int item_tts_customer_server = 2131296311;
   public static final int item_user_comment = 2131296312;
   public static final int keyboard_preview = 2131296313;
   public static final int keyboard_with_title = 2131296314;
   /**
    * The five layout_alertview entries occupy 2131296315 to 2131296319 as plain separate IDs, so
    * the choice between the actionsheet, alert, horizontal and vertical forms rests with the
    * calling code, not with this class.
    */
   public static final int layout_alertview = 2131296315;
   public static final int layout_alertview_actionsheet = 2131296316;
   public static final int layout_alertview_alert = 2131296317;
   public static final int layout_alertview_alert_horizontal = 2131296318;
   public static final int layout_alertview_alert_vertical = 2131296319;
   public static final int layout_bury_point_window = 2131296320;
   public static final int layout_img_verify_code = 2131296321;
   public static final int layout_risk_level_table = 2131296322;
   public static final int layout_setting_popwindow = 2131296323;
   public static final int layout_svprogresshud = 2131296324;
   public static final int map_video_datouzhao = 2131296325;
   public static final int map_video_shenfenzheng = 2131296326;
   public static final int nativepreview = 2131296327;
   public static final int no_more_push_msg = 2131296328;
   public static final int notice_dialog = 2131296329;
   public static final int page_base = 2131296330;
   public static final int page_browser = 2131296331;
   public static final int page_config = 2131296332;
   public static final int page_function = 2131296333;
   public static final int page_history = 2131296334;
   public static final int page_main = 2131296335;
   public static final int page_msg_center = 2131296336;
   public static final int page_msg_detail = 2131296337;
   public static final int page_pa_video = 2131296338;
   public static final int page_pa_wait = 2131296339;
   public static final int page_province_choose = 2131296340;
   public static final int page_qs_detail = 2131296341;
   public static final int page_qs_search = 2131296342;
   public static final int page_start = 2131296343;
   public static final int page_sub_comment = 2131296344;
   public static final int page_take_photo = 2131296345;
   public static final int page_video = 2131296346;
   public static final int page_video_dw_new = 2131296347;
   public static final int page_video_play = 2131296348;
   public static final int page_video_record = 2131296349;
   public static final int page_video_record_tts = 2131296350;
   public static final int page_waiting_and_video = 2131296351;
   public static final int pakh_alert_dialog = 2131296352;
   public static final int pakh_video_dialog_1 = 2131296353;
   public static final int pakh_video_dialog_2 = 2131296354;
   public static final int pakh_webview_layout = 2131296355;
   public static final int popup_sort = 2131296356;
   public static final int popupview = 2131296357;
   public static final int recommender_empty = 2131296358;
   public static final int recommender_noempty = 2131296359;
   /**
    * record_texture_view (2131296360) and record_texture_view_21 (2131296361) are independent IDs;
    * the suffix only distinguishes the names and changes nothing about how the values are used.
    */
   public static final int record_texture_view = 2131296360;
   public static final int record_texture_view_21 = 2131296361;
   public static final int safe_exit_dialog = 2131296362;
   public static final int sdk_recommend = 2131296363;
   public static final int self_help_video = 2131296364;
   public static final int soft_keyboard = 2131296365;
   public static final int splash_activity_layout = 2131296366;
   public static final int start_page = 2131296367;
   public static final int surface_view = 2131296368;
   public static final int texture_view = 2131296369;
   /**
    * The six uex_anychat entries take 2131296370 to 2131296375 in one unbroken block.
    */
   public static final int uex_anychat_common_toastview = 2131296370;
   public static final int uex_anychat_dialog_calling = 2131296371;
   public static final int uex_anychat_dialog_title = 2131296372;
   public static final int uex_anychat_main_layout = 2131296373;
   public static final int uex_anychat_video_activity = 2131296374;
   public static final int uex_anychat_video_session = 2131296375;
   public static final int uex_ralvilix_camera_layout = 2131296376;
   public static final int ui_softupdate_progress = 2131296377;
   public static final int upload_idcard_layout = 2131296378;
   public static final int upload_pic_layout = 2131296379;
   public static final int upload_tip_info_error = 2131296380;
   public static final int upload_tip_info_succ = 2131296381;
   public static final int uploadcard_land = 2131296382;
   public static final int uploadcard_port = 2131296383;
   public static final int view_banner = 2131296384;
   public static final int view_broker_loading = 2131296385;
   public static final int view_header = 2131296386;
   public static final int view_list_view = 2131296387;
   public static final int view_loading = 2131296388;
   public static final int view_main_bottom_tab = 2131296389;
   public static final int view_no_more_footer = 2131296390;
   public static final int view_order_tel = 2131296391;
   public static final int view_share_dialog_view = 2131296392;
   public static final int view_svprogressdefault = 2131296393;
   public static final int view_upload_cert = 2131296394;
   public static final int view_wellchosen_recommend = 2131296395;
   public static final int view_wt_head = 2131296396;
   /**
    * Last ID, 2131296397, which closes the count at 142; an added entry keeps the run unbroken
    * only by taking 2131296398, and reusing any value above would make two layouts
    * indistinguishable.
    */
   public static final int webview_layout_with_titlebar = 2131296397;

   /**
    * Public but empty; since every member is static, an instance carries nothing and creating one
    * has no effect.
    */
   public R$layout() {
   }
}
