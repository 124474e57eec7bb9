/*
 * Maps each drawable resource name to the int ID that the Android resource system uses to find
 * that drawable at run time, for calls such as Resources.getDrawable or
 * View.setBackgroundResource. Every value follows the standard 0xPPTTEEEE layout: package byte
 * 0x7f for the app's own resources, type byte 0x06 for drawables, and a 16-bit entry index in the
 * low half. The entries here run consecutively from 0x0000 to 0x0165 with no gaps and no repeats,
 * so each ID names exactly one drawable. The table holds no logic, and its one contract is that
 * these numbers agree with the packaged resource table; otherwise lookups return the wrong
 * drawable or throw Resources.NotFoundException.
 */
package com.evtanix.plat.kaihu;

/**
 * Every field is a public static final int with a constant initializer, so javac copies the number
 * into each class that reads it instead of reading this field at run time. A class compiled
 * against an older table keeps the old number until it is rebuilt. This table and every class that
 * uses it must therefore be compiled together, or a regenerated table with shifted entries will
 * leave stale IDs in place.
 */
public final class R$drawable {
    /**
     * Entry index 0, the start of the run. Decoding 0x7f060000 gives package 0x7f, type 0x06 and
     * entry 0x0000, and each constant below adds exactly one to the entry index.
     */
    public static final int _close = 0x7f060000;
    public static final int admin_feedback_bg = 0x7f060001;
    public static final int anim_loading = 0x7f060002;
    public static final int anim_loading_view = 0x7f060003;
    public static final int anim_page_loading = 0x7f060004;
    public static final int arrow_down_small = 0x7f060005;
    public static final int arrow_right = 0x7f060006;
    public static final int arrow_right_small = 0x7f060007;
    public static final int back_title_browser = 0x7f060008;
    public static final int back_white = 0x7f060009;
    /**
     * The entry field is hexadecimal, so 0x7f060009 is followed by 0x7f06000a, which is entry 10
     * and the eleventh drawable, not by 0x7f060010.
     */
    public static final int backbank = 0x7f06000a;
    public static final int bank_card_mask = 0x7f06000b;
    public static final int bank_tip_border = 0x7f06000c;
    public static final int bg_actionsheet_cancel = 0x7f06000d;
    public static final int bg_actionsheet_header = 0x7f06000e;
    /**
     * The four bg_alertbutton IDs run 0x0f to 0x12 in the order bottom, left, none, right, which
     * is their name order rather than any layout order.
     */
    public static final int bg_alertbutton_bottom = 0x7f06000f;
    public static final int bg_alertbutton_left = 0x7f060010;
    public static final int bg_alertbutton_none = 0x7f060011;
    public static final int bg_alertbutton_right = 0x7f060012;
    public static final int bg_alertview_alert = 0x7f060013;
    public static final int bg_common_dialog = 0x7f060014;
    public static final int bg_cursor = 0x7f060015;
    public static final int bg_dialog_white = 0x7f060016;
    public static final int bg_overlay_gradient = 0x7f060017;
    public static final int bg_svprogresshuddefault = 0x7f060018;
    public static final int bg_toggle_checked = 0x7f060019;
    public static final int bg_toggle_unchecked = 0x7f06001a;
    public static final int border = 0x7f06001b;
    public static final int browser_error = 0x7f06001c;
    public static final int browser_reload = 0x7f06001d;
    public static final int btn_bg_gray_disable = 0x7f06001e;
    public static final int btn_blue_hollow = 0x7f06001f;
    public static final int btn_keyboard_key = 0x7f060020;
    /**
     * Within these eight IDs, 0x21 to 0x28, each _down name comes right before its _up partner.
     * Every _down entry is odd (0x21, 0x23, 0x25, 0x27) and every _up entry is even, but nothing
     * here enforces that pairing beyond name order.
     */
    public static final int button_color_blue_down = 0x7f060021;
    public static final int button_color_blue_up = 0x7f060022;
    public static final int button_color_gray_down = 0x7f060023;
    public static final int button_color_gray_up = 0x7f060024;
    public static final int button_color_green_down = 0x7f060025;
    public static final int button_color_green_up = 0x7f060026;
    public static final int button_color_orange_down = 0x7f060027;
    public static final int button_color_orange_up = 0x7f060028;
    public static final int button_next = 0x7f060029;
    public static final int camera_button = 0x7f06002a;
    public static final int card_normal_mask = 0x7f06002b;
    public static final int cb_camera_flash = 0x7f06002c;
    /**
     * The five checkbox IDs, 0x2d to 0x31, sort by name: hollow, hollow_circle, seled,
     * seled_circle, unsel. Each _circle variant sits directly after its plain form.
     */
    public static final int checkbox_hollow = 0x7f06002d;
    public static final int checkbox_hollow_circle = 0x7f06002e;
    public static final int checkbox_seled = 0x7f06002f;
    public static final int checkbox_seled_circle = 0x7f060030;
    public static final int checkbox_unsel = 0x7f060031;
    /**
     * These eight ralvilix IDs, 0x32 to 0x39, sit between checkbox_unsel and circle, which breaks
     * the name ordering seen in the rest of the table. Code that expects a drawable's ID to follow
     * from where its name sorts is therefore not reliable here.
     */
    public static final int ralvilix_camera_bt_bg = 0x7f060032;
    public static final int ralvilix_camera_camera = 0x7f060033;
    public static final int ralvilix_camera_camera_land = 0x7f060034;
    public static final int ralvilix_camera_cancel = 0x7f060035;
    public static final int ralvilix_camera_ok = 0x7f060036;
    public static final int ralvilix_camera_ok_land = 0x7f060037;
    public static final int ralvilix_openaccount_video_bg = 0x7f060038;
    public static final int ralvilix_openaccount_video_cancel_bg = 0x7f060039;
    /**
     * circle takes entry 0x3a, directly after the last ralvilix ID at 0x39, so the run stays
     * gap-free across the out-of-order block.
     */
    public static final int circle = 0x7f06003a;
    public static final int cross_screen_face = 0x7f06003b;
    public static final int def_banner = 0x7f06003c;
    public static final int eye = 0x7f06003d;
    public static final int eyeclose = 0x7f06003e;
    public static final int first_hw = 0x7f06003f;
    /**
     * The flash group shows ASCII ordering: '_' (0x5F) sorts before the lowercase letters, so
     * flash_lamp at 0x41 and its _off and _on forms come before flashbank at 0x44.
     */
    public static final int flash = 0x7f060040;
    public static final int flash_lamp = 0x7f060041;
    public static final int flash_lamp_off = 0x7f060042;
    public static final int flash_lamp_on = 0x7f060043;
    public static final int flashbank = 0x7f060044;
    public static final int flashid = 0x7f060045;
    public static final int flashonbank = 0x7f060046;
    public static final int flashonid = 0x7f060047;
    public static final int flashonquad = 0x7f060048;
    public static final int head_icon_selector = 0x7f060049;
    public static final int home_icon_purse = 0x7f06004a;
    public static final int home_icon_safety = 0x7f06004b;
    public static final int home_icon_stock = 0x7f06004c;
    public static final int hot_comment_icon = 0x7f06004d;
    public static final int hungup_btn_background = 0x7f06004e;
    public static final int hungup_img = 0x7f06004f;
    public static final int ic_add = 0x7f060050;
    public static final int ic_add_photo = 0x7f060051;
    public static final int ic_arrow = 0x7f060052;
    public static final int ic_arrow_gray = 0x7f060053;
    public static final int ic_call = 0x7f060054;
    public static final int ic_cancel = 0x7f060055;
    public static final int ic_delete_cache = 0x7f060056;
    public static final int ic_download_app = 0x7f060057;
    public static final int ic_feedback = 0x7f060058;
    public static final int ic_get_award = 0x7f060059;
    public static final int ic_loading = 0x7f06005a;
    public static final int ic_msg_unsel = 0x7f06005b;
    public static final int ic_photo_cast_left = 0x7f06005c;
    public static final int ic_recommend = 0x7f06005d;
    public static final int ic_sale_department = 0x7f06005e;
    public static final int ic_search_progress = 0x7f06005f;
    public static final int ic_share_logo = 0x7f060060;
    public static final int ic_shared_gift = 0x7f060061;
    /**
     * The four ic_svstatus IDs are consecutive from 0x62 to 0x65 in the order error, info,
     * loading, success. Nothing in this table ties that order to any status value.
     */
    public static final int ic_svstatus_error = 0x7f060062;
    public static final int ic_svstatus_info = 0x7f060063;
    public static final int ic_svstatus_loading = 0x7f060064;
    public static final int ic_svstatus_success = 0x7f060065;
    public static final int ic_witness_camera = 0x7f060066;
    /**
     * The icon_ names fill the block from 0x67 to 0x8f, 41 entries.
     */
    public static final int icon_account_normal = 0x7f060067;
    public static final int icon_aijijin = 0x7f060068;
    public static final int icon_bank = 0x7f060069;
    public static final int icon_bufuhe = 0x7f06006a;
    public static final int icon_camera_btn_1_n = 0x7f06006b;
    /**
     * The three icon_certificate IDs run 0x6c to 0x6e in the order fail, ing, succ.
     */
    public static final int icon_certificate_fail = 0x7f06006c;
    public static final int icon_certificate_ing = 0x7f06006d;
    public static final int icon_certificate_succ = 0x7f06006e;
    public static final int icon_close = 0x7f06006f;
    public static final int icon_correct_pop = 0x7f060070;
    public static final int icon_customer_service = 0x7f060071;
    public static final int icon_default_head = 0x7f060072;
    public static final int icon_fail = 0x7f060073;
    public static final int icon_fuhe = 0x7f060074;
    public static final int icon_info = 0x7f060075;
    /**
     * The five icon_kaihu IDs are consecutive from 0x76 to 0x7a in the order apply, checking,
     * normal, succ, timeout.
     */
    public static final int icon_kaihu_apply = 0x7f060076;
    public static final int icon_kaihu_checking = 0x7f060077;
    public static final int icon_kaihu_normal = 0x7f060078;
    public static final int icon_kaihu_succ = 0x7f060079;
    public static final int icon_kaihu_timeout = 0x7f06007a;
    public static final int icon_known_charge = 0x7f06007b;
    public static final int icon_loading = 0x7f06007c;
    public static final int icon_more_qs = 0x7f06007d;
    public static final int icon_online_num = 0x7f06007e;
    public static final int icon_phone_white = 0x7f06007f;
    public static final int icon_pic_head = 0x7f060080;
    public static final int icon_plugin_setting = 0x7f060081;
    public static final int icon_qq = 0x7f060082;
    public static final int icon_ready_bankcard = 0x7f060083;
    public static final int icon_ready_idcard = 0x7f060084;
    public static final int icon_ready_network = 0x7f060085;
    public static final int icon_search_gray = 0x7f060086;
    public static final int icon_search_white = 0x7f060087;
    public static final int icon_selector_selected = 0x7f060088;
    public static final int icon_succ = 0x7f060089;
    public static final int icon_wechat = 0x7f06008a;
    public static final int icon_weibo = 0x7f06008b;
    public static final int icon_well_chosen_normal = 0x7f06008c;
    public static final int icon_wt_normal = 0x7f06008d;
    public static final int icon_x = 0x7f06008e;
    public static final int icon_xx = 0x7f06008f;
    public static final int id_card_negative = 0x7f060090;
    public static final int id_card_positive = 0x7f060091;
    public static final int id_negative_pictures = 0x7f060092;
    public static final int identity_card_photo = 0x7f060093;
    public static final int img_start = 0x7f060094;
    public static final int img_start_first = 0x7f060095;
    public static final int key_board_bg = 0x7f060096;
    public static final int key_board_press_bg = 0x7f060097;
    public static final int keyboard_shift_n = 0x7f060098;
    public static final int keyboard_shift_pre = 0x7f060099;
    public static final int launcher_icon = 0x7f06009a;
    public static final int line = 0x7f06009b;
    public static final int line_dash = 0x7f06009c;
    /**
     * loading_00 through loading_08 are contiguous, so an offset works inside this set: loading_00
     * + 8 is 0x7f06009d + 8 = 0x7f0600a5, which is loading_08.
     */
    public static final int loading_00 = 0x7f06009d;
    public static final int loading_01 = 0x7f06009e;
    public static final int loading_02 = 0x7f06009f;
    public static final int loading_03 = 0x7f0600a0;
    public static final int loading_04 = 0x7f0600a1;
    public static final int loading_05 = 0x7f0600a2;
    public static final int loading_06 = 0x7f0600a3;
    public static final int loading_07 = 0x7f0600a4;
    public static final int loading_08 = 0x7f0600a5;
    /**
     * Names sort as strings, so loading_10 to loading_14 come right after loading_1. loading_1 + 1
     * is 0x7f0600a7, which is loading_10, while loading_2 is 0x7f0600ac. Any arithmetic from
     * loading_1 toward later frames therefore lands on the wrong image.
     */
    public static final int loading_1 = 0x7f0600a6;
    public static final int loading_10 = 0x7f0600a7;
    public static final int loading_11 = 0x7f0600a8;
    public static final int loading_12 = 0x7f0600a9;
    public static final int loading_13 = 0x7f0600aa;
    public static final int loading_14 = 0x7f0600ab;
    /**
     * loading_2 through loading_9 are contiguous again: loading_2 + 7 is 0x7f0600ac + 7 =
     * 0x7f0600b3, which is loading_9.
     */
    public static final int loading_2 = 0x7f0600ac;
    public static final int loading_3 = 0x7f0600ad;
    public static final int loading_4 = 0x7f0600ae;
    public static final int loading_5 = 0x7f0600af;
    public static final int loading_6 = 0x7f0600b0;
    public static final int loading_7 = 0x7f0600b1;
    public static final int loading_8 = 0x7f0600b2;
    public static final int loading_9 = 0x7f0600b3;
    public static final int logo = 0x7f0600b4;
    public static final int logo_font = 0x7f0600b5;
    public static final int logo_sdk = 0x7f0600b6;
    public static final int logo_small = 0x7f0600b7;
    /**
     * The four mask_arrow corners run 0xb8 to 0xbb in the order bottom_left, bottom_right,
     * top_left, top_right.
     */
    public static final int mask_arrow_bottom_left = 0x7f0600b8;
    public static final int mask_arrow_bottom_right = 0x7f0600b9;
    public static final int mask_arrow_top_left = 0x7f0600ba;
    public static final int mask_arrow_top_right = 0x7f0600bb;
    public static final int me_head_camera = 0x7f0600bc;
    public static final int me_login_icon_code = 0x7f0600bd;
    public static final int me_login_icon_id = 0x7f0600be;
    public static final int ok_single_btn_seled_color = 0x7f0600bf;
    public static final int ok_single_btn_unsel_color = 0x7f0600c0;
    public static final int oper_pic_def = 0x7f0600c1;
    public static final int pakh_a_phone = 0x7f0600c2;
    public static final int pakh_app_im = 0x7f0600c3;
    public static final int pakh_common_back = 0x7f0600c4;
    public static final int pakh_first_loading = 0x7f0600c5;
    public static final int pakh_shenfenzheng_guohui = 0x7f0600c6;
    public static final int pakh_shenfenzheng_touxiang = 0x7f0600c7;
    public static final int pakh_video_dialog_bg = 0x7f0600c8;
    public static final int phone_edit_bg = 0x7f0600c9;
    public static final int photo = 0x7f0600ca;
    public static final int photobank = 0x7f0600cb;
    public static final int photoid = 0x7f0600cc;
    public static final int photoonid = 0x7f0600cd;
    /**
     * The unsuffixed popup_button_delete, at 0xce, comes before popup_button_delete2 and
     * popup_button_delete3, at 0xcf and 0xd0.
     */
    public static final int popup_button_delete = 0x7f0600ce;
    public static final int popup_button_delete2 = 0x7f0600cf;
    public static final int popup_button_delete3 = 0x7f0600d0;
    public static final int qs_detail_radio_bg = 0x7f0600d1;
    public static final int qs_logo_def = 0x7f0600d2;
    public static final int quadback = 0x7f0600d3;
    public static final int quadflash = 0x7f0600d4;
    public static final int quadphoto = 0x7f0600d5;
    public static final int ques_mark = 0x7f0600d6;
    public static final int ratingbar_prize = 0x7f0600d7;
    public static final int ratingbar_prize_large = 0x7f0600d8;
    public static final int red_dot = 0x7f0600d9;
    public static final int return_visit_bg = 0x7f0600da;
    /**
     * The three return_visit_bg IDs sort as the plain name, then _checked, then _uncheck, at 0xda
     * to 0xdc.
     */
    public static final int return_visit_bg_checked = 0x7f0600db;
    public static final int return_visit_bg_uncheck = 0x7f0600dc;
    public static final int risk_checkbox_unsel = 0x7f0600dd;
    public static final int risk_item_bottom_unsel = 0x7f0600de;
    public static final int risk_item_top_seled = 0x7f0600df;
    public static final int risk_item_top_unsel = 0x7f0600e0;
    /**
     * sample1, sample2 and sample3 are contiguous at 0xe1 to 0xe3, so sample1 + n gives
     * sample(n+1) for n from 0 to 2.
     */
    public static final int sample1 = 0x7f0600e1;
    public static final int sample2 = 0x7f0600e2;
    public static final int sample3 = 0x7f0600e3;
    /**
     * From 0xe4 to 0xeb, each sample pop name is followed directly by its _nega form. The plain
     * forms sit on even entries and the _nega forms on odd entries, for four pairs.
     */
    public static final int sample_correct_top_pop = 0x7f0600e4;
    public static final int sample_correct_top_pop_nega = 0x7f0600e5;
    public static final int sample_wrong_center_pop = 0x7f0600e6;
    public static final int sample_wrong_center_pop_nega = 0x7f0600e7;
    public static final int sample_wrong_left_pop = 0x7f0600e8;
    public static final int sample_wrong_left_pop_nega = 0x7f0600e9;
    public static final int sample_wrong_right_pop = 0x7f0600ea;
    public static final int sample_wrong_right_pop_nega = 0x7f0600eb;
    /**
     * scan_line_portrait_verti follows scan_line_portrait directly, at 0xed after 0xec.
     */
    public static final int scan_line_portrait = 0x7f0600ec;
    public static final int scan_line_portrait_verti = 0x7f0600ed;
    public static final int sdk_start_logo = 0x7f0600ee;
    public static final int sel_btn_left = 0x7f0600ef;
    public static final int sel_btn_right = 0x7f0600f0;
    public static final int sel_corner_btn_white = 0x7f0600f1;
    public static final int sel_corner_btn_white_red = 0x7f0600f2;
    public static final int sel_single_btn_red = 0x7f0600f3;
    public static final int sel_text_white = 0x7f0600f4;
    public static final int sel_white_bg_btn_hover = 0x7f0600f5;
    /**
     * The selector_ IDs run 0xf6 to 0x100, eleven consecutive entries, after the sel_ names at
     * 0xef to 0xf5. In ASCII order, "sel_" sorts before "selector".
     */
    public static final int selector_bottom_text_color = 0x7f0600f6;
    public static final int selector_button_bottom_corner_hover = 0x7f0600f7;
    public static final int selector_button_top_corner_hover = 0x7f0600f8;
    public static final int selector_corner_left = 0x7f0600f9;
    public static final int selector_corner_right = 0x7f0600fa;
    public static final int selector_dot = 0x7f0600fb;
    public static final int selector_listview_item = 0x7f0600fc;
    public static final int selector_normal_btn_hover = 0x7f0600fd;
    public static final int selector_self_video = 0x7f0600fe;
    public static final int selector_title_btn_hover = 0x7f0600ff;
    /**
     * Entry 256 is the first index that needs more than one byte. It still fits in the 16-bit
     * entry field, so 0x7f060100 does not spill into the type byte.
     */
    public static final int selector_white = 0x7f060100;
    public static final int setting = 0x7f060101;
    public static final int setting_pop_window = 0x7f060102;
    public static final int sha_base_line = 0x7f060103;
    public static final int sha_cursor_color = 0x7f060104;
    public static final int sha_white_coner = 0x7f060105;
    public static final int shape_button_next_normal = 0x7f060106;
    public static final int shape_button_next_pressed = 0x7f060107;
    public static final int shape_button_video_record = 0x7f060108;
    public static final int shape_four_corner = 0x7f060109;
    public static final int shape_gray_button_normal = 0x7f06010a;
    public static final int shape_gray_line = 0x7f06010b;
    public static final int shape_id_card_example = 0x7f06010c;
    public static final int shape_oval_normal = 0x7f06010d;
    public static final int shape_oval_selected = 0x7f06010e;
    public static final int shape_oval_tts_dot = 0x7f06010f;
    public static final int shape_photo_tip_bg = 0x7f060110;
    public static final int shape_progress_dialog_bg = 0x7f060111;
    public static final int shape_protocol_dialog = 0x7f060112;
    public static final int shape_rent_with_corner = 0x7f060113;
    public static final int shape_right_angle = 0x7f060114;
    public static final int shape_search_qs = 0x7f060115;
    public static final int shape_upload_bg_rent_with_corner = 0x7f060116;
    public static final int shape_upload_tip_info = 0x7f060117;
    public static final int shape_video_witness_prompt = 0x7f060118;
    public static final int shape_white_button_normal = 0x7f060119;
    public static final int sina_weibo = 0x7f06011a;
    public static final int single_video_face = 0x7f06011b;
    public static final int splash = 0x7f06011c;
    public static final int standout_close = 0x7f06011d;
    public static final int standout_scale = 0x7f06011e;
    /**
     * The star IDs, 0x11f to 0x123, sort as half_large, off, off_large, on, on_large. Each _large
     * form follows its base form, except star_half_large, which has no base form here.
     */
    public static final int star_half_large = 0x7f06011f;
    public static final int star_off = 0x7f060120;
    public static final int star_off_large = 0x7f060121;
    public static final int star_on = 0x7f060122;
    public static final int star_on_large = 0x7f060123;
    public static final int switch_camera = 0x7f060124;
    /**
     * The six sym_keyboard IDs run 0x125 to 0x12a in the order delete, done, return, search,
     * shift, space.
     */
    public static final int sym_keyboard_delete = 0x7f060125;
    public static final int sym_keyboard_done = 0x7f060126;
    public static final int sym_keyboard_return = 0x7f060127;
    public static final int sym_keyboard_search = 0x7f060128;
    public static final int sym_keyboard_shift = 0x7f060129;
    public static final int sym_keyboard_space = 0x7f06012a;
    public static final int take_photo_btn = 0x7f06012b;
    public static final int textfield_disabled = 0x7f06012c;
    public static final int tip = 0x7f06012d;
    public static final int tips_bg = 0x7f06012e;
    public static final int tipsbackground = 0x7f06012f;
    public static final int title_tip = 0x7f060130;
    public static final int toggle_green = 0x7f060131;
    public static final int tts_record_success = 0x7f060132;
    public static final int tv_btn = 0x7f060133;
    /**
     * The uex_anychat names fill 0x134 to 0x13f, twelve consecutive entries, followed by
     * uex_header_img and the three uex_jzyt keyboard IDs up to 0x143.
     */
    public static final int uex_anychat_btn_pause = 0x7f060134;
    public static final int uex_anychat_btn_pause_normal = 0x7f060135;
    public static final int uex_anychat_button_background = 0x7f060136;
    public static final int uex_anychat_button_pause_press = 0x7f060137;
    public static final int uex_anychat_dialog_bg = 0x7f060138;
    public static final int uex_anychat_end_session_bg = 0x7f060139;
    public static final int uex_anychat_end_session_normal = 0x7f06013a;
    public static final int uex_anychat_end_session_pressed = 0x7f06013b;
    public static final int uex_anychat_hall_top_background = 0x7f06013c;
    public static final int uex_anychat_main_background = 0x7f06013d;
    public static final int uex_anychat_main_head = 0x7f06013e;
    public static final int uex_anychat_toast_bg = 0x7f06013f;
    public static final int uex_header_img = 0x7f060140;
    public static final int uex_jzyt_keyboard_back = 0x7f060141;
    public static final int uex_jzyt_keyboard_logo = 0x7f060142;
    public static final int uex_jzyt_keyboard_shift = 0x7f060143;
    public static final int up_arrow = 0x7f060144;
    public static final int upload_bg = 0x7f060145;
    public static final int upload_id_watermarked = 0x7f060146;
    /**
     * The four upload_idcard corners, 0x147 to 0x14a, use the same bottom_left, bottom_right,
     * top_left, top_right order as the mask_arrow set.
     */
    public static final int upload_idcard_bottom_left = 0x7f060147;
    public static final int upload_idcard_bottom_right = 0x7f060148;
    public static final int upload_idcard_top_left = 0x7f060149;
    public static final int upload_idcard_top_right = 0x7f06014a;
    public static final int upload_photo_progress_bar = 0x7f06014b;
    public static final int vertical_screen_face = 0x7f06014c;
    public static final int video_arrow_right = 0x7f06014d;
    public static final int video_camera = 0x7f06014e;
    public static final int video_icon_sun = 0x7f06014f;
    public static final int video_icon_time = 0x7f060150;
    public static final int video_icon_wifi = 0x7f060151;
    public static final int video_play_icon = 0x7f060152;
    public static final int video_record_tts_customer_dialog = 0x7f060153;
    public static final int video_record_tts_customer_server = 0x7f060154;
    public static final int video_record_tts_head = 0x7f060155;
    /**
     * Name order puts sun between one and two, so video_record_waiting_one + 1 is 0x157, which is
     * _sun, and _two is at 0x158.
     */
    public static final int video_record_waiting_one = 0x7f060156;
    public static final int video_record_waiting_sun = 0x7f060157;
    public static final int video_record_waiting_two = 0x7f060158;
    public static final int video_single_video = 0x7f060159;
    public static final int vpi_circle_selected = 0x7f06015a;
    public static final int vpi_circle_unselected = 0x7f06015b;
    public static final int weixin_friend = 0x7f06015c;
    public static final int weixin_friends = 0x7f06015d;
    public static final int white_bg_drawable = 0x7f06015e;
    /**
     * The four witness_pane corners run 0x15f to 0x162 in the order down_left, down_right,
     * top_left, top_right.
     */
    public static final int witness_pane_down_left = 0x7f06015f;
    public static final int witness_pane_down_right = 0x7f060160;
    public static final int witness_pane_top_left = 0x7f060161;
    public static final int witness_pane_top_right = 0x7f060162;
    public static final int xiao_an_robot = 0x7f060163;
    public static final int yidaoboshi = 0x7f060164;
    /**
     * Last entry, 0x165, which is 357, so the table holds 358 drawable IDs. If a drawable is added
     * under an earlier name, every later entry shifts by one when the table is regenerated.
     */
    public static final int yidaoboshi96 = 0x7f060165;
}
