/*
 * Holds a fixed table of named int constants and nothing else: the class is final, its only
 * constructor is private, and every field is public static final with a literal value, so callers
 * read values as R$id.name without creating an object. Because each initializer is a constant
 * expression, the Java compiler copies the value into any class that reads it, so readers need no
 * setup, no call order and share no mutable state. Names are listed in character order, which is
 * why FILL and STROKE, starting with capitals, come before lowercase names such as above_album.
 */
package com.evtanix.plat.kaihu;

/**
 * Declared final so no subclass can be made; together with the private constructor at the end, the
 * class serves only as a namespace for the constants below. Reading one of these constant fields
 * from another class does not trigger initialization of this class, because the value is already
 * copied into the reader.
 */
public final class R$id {
    /**
     * FILL and STROKE sit first because uppercase letters sort before lowercase ones. FILL's
     * 2131230722 is the smallest value here, and every constant in the class lies between it and
     * wv_kaihu_guide's 2131231329, a span of 607.
     */
    public static final int FILL = 2131230722;
    /**
     * Each value is positive and below Integer.MAX_VALUE (2147483647), so it fits an int exactly
     * and == comparison between two of these constants is exact.
     */
    public static final int STROKE = 2131230726;
    public static final int above_album = 2131230728;
    public static final int accessibility_action_clickable_span = 2131230729;
    /**
     * There are 32 accessibility_custom_action_N fields, suffixes 0 to 31, ordered by name as text
     * rather than as numbers. For example, _1 holds 2131230731, _10 holds 2131230732 and _2 holds
     * 2131230742. Code that needs the constant for index n must therefore map n to the named field
     * explicitly; adding n to the value of _0 gives the wrong field.
     */
    public static final int accessibility_custom_action_0 = 2131230730;
    public static final int accessibility_custom_action_1 = 2131230731;
    public static final int accessibility_custom_action_10 = 2131230732;
    public static final int accessibility_custom_action_11 = 2131230733;
    public static final int accessibility_custom_action_12 = 2131230734;
    public static final int accessibility_custom_action_13 = 2131230735;
    public static final int accessibility_custom_action_14 = 2131230736;
    public static final int accessibility_custom_action_15 = 2131230737;
    public static final int accessibility_custom_action_16 = 2131230738;
    public static final int accessibility_custom_action_17 = 2131230739;
    public static final int accessibility_custom_action_18 = 2131230740;
    public static final int accessibility_custom_action_19 = 2131230741;
    public static final int accessibility_custom_action_2 = 2131230742;
    public static final int accessibility_custom_action_20 = 2131230743;
    public static final int accessibility_custom_action_21 = 2131230744;
    public static final int accessibility_custom_action_22 = 2131230745;
    public static final int accessibility_custom_action_23 = 2131230746;
    public static final int accessibility_custom_action_24 = 2131230747;
    public static final int accessibility_custom_action_25 = 2131230748;
    public static final int accessibility_custom_action_26 = 2131230749;
    public static final int accessibility_custom_action_27 = 2131230750;
    public static final int accessibility_custom_action_28 = 2131230751;
    public static final int accessibility_custom_action_29 = 2131230752;
    public static final int accessibility_custom_action_3 = 2131230753;
    public static final int accessibility_custom_action_30 = 2131230754;
    public static final int accessibility_custom_action_31 = 2131230755;
    public static final int accessibility_custom_action_4 = 2131230756;
    public static final int accessibility_custom_action_5 = 2131230757;
    public static final int accessibility_custom_action_6 = 2131230758;
    public static final int accessibility_custom_action_7 = 2131230759;
    public static final int accessibility_custom_action_8 = 2131230760;
    public static final int accessibility_custom_action_9 = 2131230761;
    /**
     * camelCase names such as actiDetail and underscore names such as action_bar share one
     * character ordering. At the first difference, "actiD" against "actio", the uppercase D (code
     * 68) sorts before the lowercase o (code 111), so actiDetail comes first and holds the smaller
     * value.
     */
    public static final int actiDetail = 2131230762;
    public static final int actiIv = 2131230763;
    public static final int actiLogos = 2131230764;
    public static final int action_bar = 2131230765;
    public static final int action_bar_activity_content = 2131230766;
    public static final int action_bar_container = 2131230767;
    public static final int action_bar_root = 2131230768;
    public static final int action_bar_spinner = 2131230769;
    public static final int action_bar_subtitle = 2131230770;
    public static final int action_bar_title = 2131230771;
    public static final int action_container = 2131230772;
    public static final int action_context_bar = 2131230773;
    public static final int action_divider = 2131230774;
    public static final int action_image = 2131230775;
    public static final int action_menu_divider = 2131230776;
    public static final int action_menu_presenter = 2131230777;
    public static final int action_mode_bar = 2131230778;
    public static final int action_mode_bar_stub = 2131230779;
    public static final int action_mode_close_button = 2131230780;
    public static final int action_text = 2131230781;
    public static final int actions = 2131230782;
    public static final int activity_chooser_view_content = 2131230783;
    public static final int add = 2131230784;
    public static final int alertTitle = 2131230785;
    /**
     * Word-like names such as always, never, forever, on and off are plain int constants like the
     * rest, not booleans or enum values. Passing one where another of these ints is expected still
     * compiles, so a swapped name is not caught by the type checker.
     */
    public static final int always = 2131230786;
    public static final int app_upgrade_progressbar = 2131230787;
    public static final int app_upgrade_progressblock = 2131230788;
    public static final int app_upgrade_progresstext = 2131230789;
    public static final int async = 2131230790;
    public static final int award_edging = 2131230791;
    public static final int background_shadow = 2131230792;
    public static final int banner_under_view = 2131230793;
    public static final int barrier = 2131230794;
    public static final int baseLayout = 2131230795;
    public static final int beginning = 2131230796;
    public static final int bg_transparent = 2131230797;
    public static final int blocking = 2131230798;
    public static final int bottom = 2131230799;
    public static final int bottom_divider = 2131230800;
    public static final int btnLayout = 2131230801;
    public static final int btn_album = 2131230802;
    public static final int btn_calculator = 2131230803;
    public static final int btn_camera = 2131230804;
    public static final int btn_cancel = 2131230805;
    public static final int btn_close = 2131230806;
    public static final int btn_continue = 2131230807;
    public static final int btn_go_qs = 2131230808;
    public static final int btn_immediately_accept_prize = 2131230809;
    public static final int btn_jump_url = 2131230810;
    public static final int btn_kaihu_progress = 2131230811;
    public static final int btn_negative = 2131230812;
    public static final int btn_ok = 2131230813;
    public static final int btn_open_log = 2131230814;
    public static final int btn_open_log_tip = 2131230815;
    public static final int btn_open_map = 2131230816;
    public static final int btn_positive = 2131230817;
    public static final int btn_reload = 2131230818;
    public static final int btn_search = 2131230819;
    public static final int btn_share = 2131230820;
    /**
     * No field in this class holds 2131230821, the number between btn_share and btn_tell, so names
     * that sit next to each other do not always differ by one. Look constants up by name, never by
     * adding or subtracting from a neighbour's value.
     */
    public static final int btn_tell = 2131230822;
    public static final int btn_tg_save = 2131230823;
    public static final int btn_tougu = 2131230824;
    public static final int buttonPanel = 2131230825;
    public static final int button_container = 2131230826;
    public static final int cancel = 2131230827;
    public static final int capture_logcat = 2131230828;
    public static final int cb_select = 2131230829;
    public static final int center_divider = 2131230830;
    public static final int cert_backBtn = 2131230832;
    public static final int cert_bottomLayout = 2131230833;
    public static final int cert_chongpai_btn = 2131230834;
    public static final int cert_promptTakePhotoPutInner = 2131230835;
    public static final int cert_takePhoto = 2131230836;
    public static final int chains = 2131230837;
    public static final int checkUpdateLayout = 2131230838;
    public static final int checkVerTv = 2131230839;
    public static final int checkbox = 2131230840;
    public static final int checked = 2131230841;
    public static final int choose_cancel = 2131230842;
    public static final int choose_grant = 2131230843;
    public static final int chronometer = 2131230844;
    public static final int clear = 2131230845;
    public static final int clear_logcat = 2131230846;
    public static final int clickVideo = 2131230847;
    public static final int collapseActionView = 2131230848;
    public static final int commentContent = 2131230849;
    public static final int commentLv = 2131230851;
    public static final int commentTime = 2131230852;
    public static final int comp_calculator_layout = 2131230853;
    public static final int comp_hot_qs_under_view = 2131230854;
    public static final int comp_kh_progress_layout = 2131230855;
    public static final int comp_kh_progress_title_tip = 2131230856;
    public static final int comp_kh_progress_top_layout = 2131230857;
    public static final int comp_kh_progress_under_view = 2131230858;
    public static final int comp_nearby_qs_under_view = 2131230859;
    public static final int comp_pic_oper_under_view = 2131230860;
    public static final int comp_realtime_under_view = 2131230861;
    public static final int comp_recommend_under_view = 2131230862;
    public static final int comp_tab_more_ques = 2131230863;
    public static final int configLayout = 2131230864;
    /**
     * Because every field is a constant variable, the compiler inlines values such as content's
     * 2131230865 into any code that reads it. Editing a value here takes effect in another class
     * only after that class is recompiled. Being constants, these fields can also serve as case
     * labels in a switch over an int.
     */
    public static final int content = 2131230865;
    public static final int contentLabel = 2131230866;
    public static final int contentLayout = 2131230867;
    public static final int contentPanel = 2131230868;
    public static final int custom = 2131230869;
    public static final int customPanel = 2131230870;
    public static final int data_btn = 2131230872;
    public static final int datePicker = 2131230873;
    public static final int decor_content_parent = 2131230874;
    public static final int default_activity_button = 2131230875;
    public static final int dele_iv = 2131230876;
    public static final int dele_iv2 = 2131230877;
    public static final int dialog_button = 2131230878;
    public static final int dialog_container = 2131230879;
    public static final int disableHome = 2131230882;
    public static final int divider = 2131230883;
    public static final int divider_top = 2131230884;
    public static final int edit_query = 2131230885;
    public static final int end = 2131230886;
    public static final int errorTv = 2131230887;
    public static final int error_layout = 2131230888;
    public static final int et_commission_rate = 2131230889;
    public static final int et_count = 2131230890;
    public static final int et_jump_url = 2131230891;
    public static final int et_price = 2131230892;
    /**
     * et_qs_id (2131230893) and et_qsid (2131230894) differ only by an underscore, yet they are
     * separate constants. Referring to the wrong one compiles without error and yields a different
     * integer.
     */
    public static final int et_qs_id = 2131230893;
    public static final int et_qsid = 2131230894;
    public static final int et_sum_charge = 2131230896;
    public static final int et_tg_name = 2131230897;
    public static final int et_tgid = 2131230898;
    public static final int et_yybid = 2131230899;
    public static final int expand_activities_button = 2131230900;
    public static final int expand_webview = 2131230901;
    public static final int expanded_menu = 2131230902;
    public static final int extraInfo = 2131230903;
    public static final int fl_tip = 2131230904;
    public static final int forever = 2131230905;
    public static final int fragment = 2131230906;
    public static final int fragmentContentLayout = 2131230907;
    public static final int gone = 2131230909;
    public static final int gridview_bankcards = 2131230911;
    public static final int gridview_hot_kaihu = 2131230912;
    public static final int group_divider = 2131230913;
    public static final int help_video_iv = 2131230915;
    public static final int home = 2131230916;
    public static final int homeAsUp = 2131230917;
    public static final int hotLogo = 2131230919;
    public static final int hot_qs_layout = 2131230920;
    public static final int hot_qs_title_tip = 2131230921;
    public static final int hxOcrView = 2131230922;
    public static final int icon = 2131230923;
    public static final int icon_group = 2131230924;
    public static final int id_self_video = 2131230925;
    public static final int ifRoom = 2131230926;
    public static final int image = 2131230927;
    public static final int indicator = 2131230928;
    public static final int info = 2131230929;
    public static final int invisible = 2131230930;
    public static final int italic = 2131230931;
    public static final int item_kh_progress = 2131230932;
    public static final int iv = 2131230933;
    public static final int iv1 = 2131230934;
    public static final int iv2 = 2131230935;
    public static final int iv_arrow = 2131230936;
    public static final int iv_arrow_right = 2131230937;
    public static final int iv_camera = 2131230938;
    public static final int iv_content = 2131230939;
    public static final int iv_delete = 2131230940;
    public static final int iv_loading = 2131230941;
    public static final int iv_logo = 2131230942;
    public static final int iv_menu_select = 2131230943;
    public static final int iv_niu = 2131230944;
    public static final int iv_pic_verify_code = 2131230946;
    public static final int iv_qs_logo = 2131230947;
    public static final int iv_recommend = 2131230948;
    public static final int iv_record = 2131230949;
    public static final int iv_scale = 2131230950;
    public static final int iv_start_page = 2131230951;
    public static final int kaihuBtn = 2131230952;
    public static final int kaihuGuide = 2131230953;
    public static final int kaihu_dialog_strategy_btnBottomTip_tv = 2131230954;
    public static final int kaihu_dialog_strategy_btnTopTip_tv = 2131230955;
    public static final int kaihu_dialog_strategy_close_iv = 2131230956;
    public static final int kaihu_dialog_strategy_content_tv = 2131230957;
    public static final int kaihu_dialog_strategy_iv = 2131230958;
    public static final int kaihu_dialog_strategy_title_tv = 2131230959;
    public static final int kaihu_face_bio_assary = 2131230960;
    public static final int kaihu_glide_tag_id = 2131230961;
    public static final int kaihu_gridview = 2131230962;
    public static final int kaihu_listview_view_holder = 2131230963;
    public static final int kaihu_live_detection_mask = 2131230964;
    public static final int kaihu_live_detection_mask_arc = 2131230965;
    public static final int kaihu_live_detection_tip = 2131230966;
    public static final int kaihu_ocr_center_frame_guide_iv = 2131230968;
    public static final int kaihu_ocr_center_guide_back_iv = 2131230969;
    public static final int kaihu_ocr_center_guide_front_iv = 2131230970;
    public static final int kaihu_ocr_mask_bottom = 2131230971;
    public static final int kaihu_ocr_mask_left = 2131230972;
    public static final int kaihu_ocr_mask_right = 2131230973;
    public static final int kaihu_ocr_mask_rl = 2131230974;
    public static final int kaihu_ocr_mask_top = 2131230975;
    public static final int kaihu_ocr_page_change_iv = 2131230976;
    public static final int kaihu_ocr_page_change_rl = 2131230977;
    public static final int kaihu_ocr_page_close_iv = 2131230978;
    public static final int kaihu_ocr_scan_iv = 2131230979;
    public static final int kaihu_ocr_scan_rl = 2131230980;
    public static final int kaihu_ocr_scan_tv = 2131230981;
    public static final int kaihu_ocr_take_photo_bottom_iv = 2131230982;
    public static final int kaihu_ocr_take_photo_iv = 2131230983;
    public static final int kaihu_ocr_take_photo_rl = 2131230984;
    public static final int kaihu_ocr_take_photo_tv = 2131230985;
    public static final int kaihu_scrollview = 2131230986;
    public static final int kaihu_take_photo_again = 2131230987;
    public static final int kaihu_take_photo_error_again = 2131230988;
    public static final int kaihu_take_photo_error_rl = 2131230989;
    public static final int kaihu_take_photo_error_tip_left_iv = 2131230990;
    public static final int kaihu_take_photo_error_tip_ll = 2131230991;
    public static final int kaihu_take_photo_error_tip_tv = 2131230992;
    public static final int kaihu_take_photo_finish = 2131230993;
    public static final int kaihu_take_photo_finish_rl = 2131230994;
    public static final int kaihu_take_photo_mask_rl = 2131230995;
    public static final int kaihu_take_photo_normal = 2131230996;
    public static final int kaihu_webview = 2131230997;
    public static final int keyboard_layout = 2131230998;
    public static final int keyboard_view = 2131230999;
    public static final int kh_about_tv = 2131231001;
    public static final int kh_advice_layout = 2131231002;
    public static final int kh_award_layout = 2131231003;
    public static final int kh_progress_layout = 2131231007;
    public static final int kh_sale_layout = 2131231008;
    public static final int layout_cur_province = 2131231010;
    public static final int layout_first_in = 2131231011;
    public static final int layout_float_layer = 2131231012;
    public static final int layout_kaihu = 2131231013;
    public static final int layout_recommend = 2131231015;
    public static final int layout_record_info = 2131231016;
    public static final int layout_single_video = 2131231017;
    public static final int left = 2131231018;
    public static final int leftLayout = 2131231019;
    public static final int leftMidView = 2131231020;
    public static final int leftTextView = 2131231021;
    public static final int line = 2131231022;
    public static final int line1 = 2131231023;
    public static final int line3 = 2131231024;
    public static final int listMode = 2131231025;
    public static final int list_item = 2131231026;
    public static final int listview = 2131231027;
    public static final int listview_province = 2131231028;
    public static final int listview_qs = 2131231029;
    public static final int listview_sort = 2131231030;
    public static final int ll_btns = 2131231032;
    public static final int ll_calculator_result = 2131231033;
    public static final int ll_changjiang = 2131231034;
    public static final int ll_commission_rate = 2131231035;
    public static final int ll_gridview_dialog = 2131231037;
    public static final int ll_img_content = 2131231038;
    public static final int ll_result_commission_reta = 2131231039;
    public static final int ll_result_service_charge = 2131231040;
    public static final int ll_sum_charge = 2131231041;
    public static final int loadingIv = 2131231042;
    public static final int loading_layout = 2131231043;
    public static final int loading_pager = 2131231044;
    public static final int locationTv = 2131231045;
    public static final int logo = 2131231046;
    public static final int lv = 2131231047;
    public static final int lv_content = 2131231048;
    public static final int lv_qs = 2131231049;
    public static final int main_layout_account = 2131231051;
    public static final int main_tab_account = 2131231052;
    public static final int main_tab_open_account = 2131231053;
    public static final int main_tab_well_chosen = 2131231054;
    public static final int main_tab_wt_qs = 2131231055;
    public static final int mark_layout = 2131231056;
    public static final int message = 2131231057;
    public static final int midInfo_iv = 2131231058;
    public static final int midSmallTxt = 2131231060;
    public static final int midTxt = 2131231061;
    public static final int mid_divider = 2131231062;
    public static final int middle = 2131231063;
    public static final int multiply = 2131231064;
    public static final int nameLayout = 2131231065;
    public static final int nearby_qs_title_tip = 2131231066;
    public static final int never = 2131231067;
    public static final int newVerDot = 2131231068;
    public static final int noResultTv = 2131231069;
    public static final int no_history = 2131231071;
    public static final int none = 2131231072;
    public static final int normal = 2131231073;
    public static final int notification_background = 2131231074;
    public static final int notification_main_column = 2131231075;
    public static final int notification_main_column_container = 2131231076;
    public static final int ocr_back = 2131231077;
    public static final int ocr_back_id_card = 2131231078;
    public static final int ocr_bank_tv = 2131231079;
    public static final int ocr_mask_view = 2131231080;
    public static final int off = 2131231081;
    public static final int okButton = 2131231082;
    public static final int on = 2131231083;
    public static final int onlineNumText = 2131231084;
    public static final int packed = 2131231085;
    public static final int parent = 2131231086;
    public static final int parentPanel = 2131231087;
    public static final int pb_loading = 2131231088;
    public static final int percent = 2131231089;
    public static final int permission_content = 2131231090;
    public static final int permission_title = 2131231091;
    public static final int pick_name_tv = 2131231093;
    public static final int pick_tips_tv = 2131231094;
    public static final int privacyRelativeLayout = 2131231095;
    public static final int pro_upload_photo = 2131231096;
    public static final int progress_circular = 2131231097;
    public static final int progress_horizontal = 2131231098;
    public static final int qs1Layout = 2131231099;
    public static final int qs2Layout = 2131231100;
    public static final int qsIv1 = 2131231101;
    public static final int qsIv2 = 2131231102;
    public static final int qsLayout = 2131231103;
    public static final int qsName = 2131231104;
    public static final int qsName1 = 2131231105;
    public static final int qsName2 = 2131231106;
    public static final int qs_detail_indicate_line = 2131231107;
    public static final int question_tip = 2131231108;
    public static final int question_tip_iv = 2131231109;
    public static final int question_tip_layout = 2131231110;
    public static final int question_tip_square_iv = 2131231111;
    public static final int question_tip_tv = 2131231112;
    public static final int radio = 2131231113;
    /**
     * radioGroup and radiogroup are distinct constants, 2131231114 and 2131231115. Java names are
     * case-sensitive, so a one-letter case change in a reference silently selects the other value.
     * The capital G sorts before the lowercase g, which places radioGroup first.
     */
    public static final int radioGroup = 2131231114;
    public static final int radiogroup = 2131231115;
    public static final int ratingbar = 2131231116;
    public static final int rb_buy = 2131231118;
    public static final int rb_sell = 2131231122;
    public static final int rb_shanghai_a = 2131231123;
    public static final int rb_shenzhen_a = 2131231124;
    public static final int realtime_comment_layout = 2131231125;
    public static final int realtime_comment_title_tip = 2131231126;
    public static final int recognize_result = 2131231127;
    public static final int recognize_result_sl = 2131231128;
    public static final int recommendList = 2131231129;
    public static final int record_countdown = 2131231130;
    public static final int record_sparkle_iv = 2131231131;
    public static final int record_speaking_iv = 2131231132;
    public static final int record_start_iv = 2131231133;
    public static final int record_viewstub = 2131231134;
    public static final int recording_anim_layout = 2131231135;
    public static final int refreshLayout = 2131231136;
    public static final int replyContent = 2131231137;
    public static final int result = 2131231138;
    /**
     * rightIv, rightLayout and rightTextView appear here ahead of rg_container, though their
     * values 2131231145, 2131231146 and 2131231149 are larger than rg_container's 2131231140.
     * Declaration order has no effect on a static final field with a literal initializer, so a
     * line's position does not tell its value. The numbers from 2131231140 to 2131231150 are
     * spread over this entry and the ones that follow.
     */
    public static final int rightIv = 2131231145;
    public static final int rightLayout = 2131231146;
    public static final int rightTextView = 2131231149;
    public static final int rg_container = 2131231140;
    public static final int rg_transaction_obj = 2131231142;
    public static final int rg_transaction_way = 2131231143;
    public static final int right = 2131231144;
    public static final int rightMidView = 2131231147;
    public static final int rightRow = 2131231148;
    public static final int right_icon = 2131231150;
    public static final int right_side = 2131231151;
    public static final int riskVideoLayout = 2131231152;
    public static final int rlShare = 2131231153;
    public static final int rl_control_btn = 2131231154;
    public static final int rl_number_keyboard_title = 2131231155;
    public static final int rl_self_video = 2131231156;
    public static final int rl_video = 2131231157;
    public static final int rl_waiting = 2131231158;
    public static final int sale_edging = 2131231159;
    public static final int saveConfigExit = 2131231160;
    public static final int scoreLayout = 2131231162;
    public static final int scoreTag = 2131231163;
    public static final int screen = 2131231164;
    public static final int scrollIndicatorDown = 2131231165;
    public static final int scrollIndicatorUp = 2131231166;
    public static final int scrollView = 2131231167;
    /**
     * scrollView and scrollview form the same case-only pair as radioGroup and radiogroup:
     * scrollView holds 2131231167 and scrollview holds 2131231168. Check the exact spelling when
     * choosing between them.
     */
    public static final int scrollview = 2131231168;
    public static final int scrollview_content = 2131231169;
    public static final int sdk_award_layout = 2131231170;
    public static final int sdk_comp_recommend_under_view = 2131231171;
    public static final int sdk_progress_layout = 2131231172;
    public static final int searchEt = 2131231173;
    public static final int searchLayout = 2131231174;
    public static final int search_badge = 2131231175;
    public static final int search_bar = 2131231176;
    public static final int search_button = 2131231177;
    public static final int search_close_btn = 2131231178;
    public static final int search_edit_frame = 2131231179;
    public static final int search_go_btn = 2131231180;
    public static final int search_mag_icon = 2131231181;
    public static final int search_plate = 2131231182;
    public static final int search_src_text = 2131231183;
    public static final int search_voice_btn = 2131231184;
    public static final int select_dialog_listview = 2131231185;
    public static final int sf_view_video = 2131231186;
    public static final int share_gift_edging = 2131231187;
    public static final int share_gift_layout = 2131231188;
    public static final int shortcut = 2131231189;
    public static final int showCustom = 2131231190;
    public static final int showHome = 2131231191;
    public static final int showTitle = 2131231192;
    public static final int spacer = 2131231193;
    public static final int split_action_bar = 2131231194;
    public static final int spread = 2131231195;
    public static final int spread_inside = 2131231196;
    public static final int src_atop = 2131231197;
    public static final int src_in = 2131231198;
    public static final int src_over = 2131231199;
    public static final int standard = 2131231200;
    public static final int start = 2131231201;
    public static final int stepText = 2131231202;
    public static final int submenuarrow = 2131231204;
    public static final int submit_area = 2131231205;
    public static final int surface_local = 2131231206;
    public static final int surface_remote = 2131231207;
    public static final int sv_content = 2131231208;
    public static final int tabMode = 2131231209;
    public static final int tag_accessibility_actions = 2131231210;
    public static final int tag_accessibility_clickable_spans = 2131231211;
    public static final int tag_accessibility_heading = 2131231212;
    public static final int tag_accessibility_pane_title = 2131231213;
    public static final int tag_screen_reader_focusable = 2131231214;
    public static final int tag_transition_group = 2131231215;
    public static final int tag_unhandled_key_event_manager = 2131231216;
    public static final int tag_unhandled_key_listeners = 2131231217;
    public static final int takePhotoLayout = 2131231218;
    public static final int take_photo_change_camera_iv = 2131231219;
    public static final int take_photo_flash_iv = 2131231220;
    public static final int take_photo_normal_back_page = 2131231221;
    public static final int take_photo_normal_close_page = 2131231222;
    public static final int take_photo_normal_finish_tv = 2131231223;
    public static final int take_photo_normal_preview_ll = 2131231224;
    public static final int take_photo_normal_rl = 2131231225;
    public static final int take_photo_normal_take_rl = 2131231226;
    public static final int tb_commission_rate = 2131231227;
    public static final int tb_service_charge = 2131231230;
    public static final int text = 2131231232;
    public static final int text2 = 2131231233;
    public static final int textSpacerNoButtons = 2131231234;
    public static final int textSpacerNoTitle = 2131231235;
    public static final int time = 2131231237;
    public static final int tip_three_account = 2131231238;
    public static final int title = 2131231239;
    public static final int titleDividerNoCustom = 2131231240;
    public static final int titleLabel = 2131231241;
    public static final int titleLayout = 2131231242;
    public static final int title_template = 2131231243;
    public static final int toggleLeakCanary = 2131231244;
    public static final int toggleLogOpen = 2131231245;
    public static final int toggleServerTest = 2131231246;
    public static final int toggleUmeng = 2131231247;
    public static final int toggleWhiteDevice = 2131231248;
    public static final int toggle_location_error = 2131231249;
    public static final int top = 2131231251;
    public static final int topPanel = 2131231252;
    public static final int top_divider = 2131231253;
    public static final int top_layout = 2131231254;
    public static final int tv = 2131231255;
    public static final int tvVersionName = 2131231256;
    public static final int tv_account_apply_tip = 2131231257;
    public static final int tv_account_apply_title = 2131231258;
    public static final int tv_business = 2131231259;
    public static final int tv_clear = 2131231260;
    public static final int tv_commission = 2131231261;
    public static final int tv_commission_rate = 2131231262;
    public static final int tv_content = 2131231263;
    public static final int tv_content2 = 2131231264;
    public static final int tv_cur_province = 2131231265;
    public static final int tv_current_location = 2131231266;
    public static final int tv_finish = 2131231267;
    public static final int tv_id_card_rotate = 2131231268;
    public static final int tv_keep_speaker_open = 2131231269;
    public static final int tv_location = 2131231270;
    public static final int tv_more = 2131231271;
    public static final int tv_name = 2131231272;
    public static final int tv_no_more = 2131231273;
    public static final int tv_order_tel = 2131231274;
    public static final int tv_phone = 2131231275;
    public static final int tv_prize_score = 2131231276;
    public static final int tv_prompt = 2131231277;
    public static final int tv_qs_name = 2131231278;
    public static final int tv_recomment = 2131231279;
    public static final int tv_record_info = 2131231280;
    public static final int tv_result_tip = 2131231281;
    public static final int tv_service_charge = 2131231283;
    public static final int tv_sort_condition = 2131231284;
    public static final int tv_stamp_duty = 2131231285;
    public static final int tv_start_tip_down = 2131231286;
    public static final int tv_start_tip_ll = 2131231287;
    public static final int tv_start_tip_up = 2131231288;
    public static final int tv_tabs = 2131231289;
    public static final int tv_text_tip = 2131231290;
    public static final int tv_time = 2131231291;
    public static final int tv_tip = 2131231292;
    public static final int tv_title = 2131231293;
    public static final int tv_transfer_fee = 2131231294;
    public static final int tv_understand_algorithm = 2131231295;
    public static final int tv_wait_prompt = 2131231296;
    public static final int unchecked = 2131231300;
    public static final int uniform = 2131231301;
    public static final int up = 2131231302;
    public static final int upArrow = 2131231303;
    public static final int updateTime = 2131231304;
    public static final int uploadPhotoTv = 2131231305;
    public static final int useLogo = 2131231306;
    public static final int userComment = 2131231307;
    public static final int versionPrompt = 2131231308;
    public static final int video_record_ai_bottom_btn_layout = 2131231310;
    public static final int video_up_prompt = 2131231311;
    public static final int video_witness_prompt_tv = 2131231313;
    public static final int view_broker_loading = 2131231314;
    public static final int view_line = 2131231315;
    public static final int view_list_view = 2131231316;
    public static final int view_order_tel = 2131231317;
    public static final int view_state_bg = 2131231318;
    public static final int viewpager = 2131231319;
    /**
     * wb_content holds 2131231320 and webview_inspect holds 2131231322, and no field here holds
     * the number between them. As elsewhere in the class, the values are not contiguous, so no
     * range of them can be walked by counting.
     */
    public static final int wb_content = 2131231320;
    public static final int webview_inspect = 2131231322;
    public static final int withText = 2131231323;
    public static final int wrap = 2131231324;
    public static final int wrap_content = 2131231325;
    public static final int wv = 2131231326;
    public static final int wv_acti_detail = 2131231327;
    public static final int wv_content = 2131231328;
    /**
     * wv_kaihu_guide holds 2131231329, the largest value in the class, and it closes the listing.
     * A new constant placed after it by name would need a value that no existing field already
     * uses.
     */
    public static final int wv_kaihu_guide = 2131231329;

    /**
     * The private no-argument constructor stops other classes from creating an instance with new.
     * Since it is the only constructor, the compiler adds no public default one. The empty body is
     * enough because the class has no instance state to set up.
     */
    private R$id() {
    }
}
