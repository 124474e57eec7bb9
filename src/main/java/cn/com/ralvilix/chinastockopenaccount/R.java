package cn.com.ralvilix.chinastockopenaccount;

public final class R {
    private R() {
        // No instances.
    }

    public static final class style {
        public static final int RalvilixOpenAccountTheme = 0x7f0d0004;
        public static final int Widget_CameraView = 0x7f0d000c;
        private style() {}
    }

    public static final class layout {
        public final static int uex_anychat_common_toastview = 0x7f090072;
        public static final int uex_anychat_dialog_calling = 0x7f090073;
        public static final int uex_anychat_dialog_title = 0x7f090074;
        public final static int uex_anychat_main_layout = 0x7f090075;
        public final static int uex_anychat_video_activity = 0x7f090076;
        public static final int uex_anychat_video_session = 0x7f090077;
        public final static int uex_ralvilix_camera_layout = 0x7f090078;
        public final static int surface_view = 0x7f090070;
        public final static int texture_view = 0x7f090071;
        public static final int activity_ralvilix_open_account = 0x7f090000;
        private layout() {}
    }
    public static final class id {

        public final static int frame_local_area = 0x7f07009e;
        public final static int surface_remote = 0x7f070191;
        public final static int surface_local = 0x7f07018f;
        public static final int video_session = 0x7f070201;

        public static final int uex_anychat_tv = 0x7f0701f2;
        public static final int btn_cancel = 0x7f070032;
        public static final int btn_endsession = 0x7f070035;

        public final static int uex_tv_clientNo = 0x7f0701f3;
        public static final int layout_dialogtitle = 0x7f0700dd;
        public static final int progress_calling = 0x7f070137;
        public static final int txt_dialog_prompt = 0x7f0701ef;
        public static final int txt_time = 0x7f0701f0;

        public final static int queue_btn1 = 0x7f070142;
        public final static int queue_show = 0x7f070143;
        public final static int queue_time = 0x7f070144;
        public final static int rl_opeartor = 0x7f07016f;
        public final static int texture_view = 0x7f07019e;
        public final static int surface_view = 0x7f070192;
        public final static int txt_toast = 0x7f0701f1;
        public final static int back = 0x7f070026;
        public final static int webView = 0x7f070215;
        public final static int ralvilix_camera = 0x7f070057;
        public final static int take_picture = 0x7f070198;
        public final static int ralvilix_ok = 0x7f070059;

        public final static int ralvilix_cancel = 0x7f070058;
        public final static int pfv = 0x7f070130;

        public static final int auto = 0x7f070023;
        public static final int front = 0x7f07009f;
        public static final int off = 0x7f070127;
        public static final int on = 0x7f07012a;
        public static final int redEye = 0x7f070157;
        public static final int torch = 0x7f0701ae;

        private id() {}
    }

    public static final class drawable {
        public static final int ralvilix_camera_bt_bg = 0x7f060032;
        public static final int ralvilix_camera_camera = 0x7f060033;
        public static final int ralvilix_camera_camera_land = 0x7f060034;
        public static final int ralvilix_camera_cancel = 0x7f060035;
        public static final int ralvilix_camera_ok = 0x7f060036;
        public static final int ralvilix_camera_ok_land = 0x7f060037;
        public static final int ralvilix_openaccount_video_bg = 0x7f060038;
        public static final int ralvilix_openaccount_video_cancel_bg = 0x7f060039;

        public static final int uex_header_img = 0x7f060140;

        public final static int uex_anychat_main_head = 0x7f06013e;

        public final static int uex_anychat_hall_top_background = 0x7f06013c;
        public final static int uex_anychat_main_background = 0x7f06013d;

        public final static int uex_anychat_button_pause_press = 0x7f060137;

        public final static int uex_anychat_toast_bg = 0x7f06013f;

        public static final int textfield_disabled = 0x7f06012c;
        public final static int uex_anychat_end_session_normal = 0x7f06013a;
        public final static int uex_anychat_end_session_pressed = 0x7f06013b;
        public final static int uex_anychat_end_session_bg = 0x7f060139;

        public static final int uex_anychat_button_background = 0x7f060136;

        public final static int uex_anychat_btn_pause = 0x7f060134;
        public final static int uex_anychat_btn_pause_normal = 0x7f060135;
        public final static int uex_anychat_dialog_bg = 0x7f060138;
        public final static int uex_jzyt_keyboard_back = 0x7f060141;
        public final static int uex_jzyt_keyboard_logo = 0x7f060142;
        public final static int uex_jzyt_keyboard_shift = 0x7f060143;
        private drawable() {}
    }

    public static final class dimen{
        public final static int candidate_font_height=0x7f050006;
        public final static int candidate_vertical_padding=0x7f050007;
        public final static int key_height=0x7f05029c;
        public final static int key_height_character=0x7f05029d;
        public final static int keyboard_title_arrow_inner_margin=0x7f05029e;
        public final static int keyboard_title_arrow_margin=0x7f05029f;
        public final static int keyboard_title_finish_textsize=0x7f0502a0;
        public final static int keyboard_title_logo_inner_margin=0x7f0502a1;
        public final static int keyboard_title_logotitle_textsize=0x7f0502a2;
        public final static int keyboard_titlebar_height=0x7f0502a3;
        private dimen() {}
    }
    public static final class string {

        public static final int secureinput = 0x7f0c029b;

        public static final int keyboard_code_next = 0x7f0c0177;

        public final static int keyboard_code_del = 0x7f0c0175;
        public final static int keyboard_code_0 = 0x7f0c016a;
        public final static int keyboard_code_1 = 0x7f0c016b;
        public final static int keyboard_code_2 = 0x7f0c016c;
        public final static int keyboard_code_3 = 0x7f0c016d;
        public final static int keyboard_code_4 = 0x7f0c016e;
        public final static int keyboard_code_5 = 0x7f0c016f;
        public final static int keyboard_code_6 = 0x7f0c0170;
        public final static int keyboard_code_7 = 0x7f0c0171;
        public final static int keyboard_code_8 = 0x7f0c0172;
        public final static int keyboard_code_9 = 0x7f0c0173;
        public final static int keyboard_code_clear = 0x7f0c0174;
        public final static int keyboard_code_hide = 0x7f0c0176;
        public final static int keyboard_code_null = 0x7f0c0178;
        public final static int keyboard_code_switch = 0x7f0c0179;
        public final static int keyboard_label_0 = 0x7f0c017a;
        public final static int keyboard_label_1 = 0x7f0c017b;
        public final static int keyboard_label_2 = 0x7f0c017c;
        public final static int keyboard_label_3 = 0x7f0c017d;
        public final static int keyboard_label_4 = 0x7f0c017e;
        public final static int keyboard_label_5 = 0x7f0c017f;
        public final static int keyboard_label_6 = 0x7f0c0180;
        public final static int keyboard_label_7 = 0x7f0c0181;
        public final static int keyboard_label_8 = 0x7f0c0182;
        public final static int keyboard_label_9 = 0x7f0c0183;
        public final static int keyboard_label_clear = 0x7f0c0184;
        public final static int keyboard_label_del = 0x7f0c0185;
        public final static int keyboard_label_go = 0x7f0c0186;
        public final static int keyboard_label_hide = 0x7f0c0187;
        public final static int keyboard_label_next = 0x7f0c0188;
        public final static int keyboard_label_null = 0x7f0c0189;
        public final static int keyboard_label_search = 0x7f0c018a;
        public final static int keyboard_label_send = 0x7f0c018b;
        public final static int finish = 0x7f0c00c5;

        public static final int ralvilixOpenAccount_cancle = 0x7f0c0066;
        public static final int ralvilixOpenAccount_ensure = 0x7f0c0067;
        public static final int ralvilixOpenAccount_quite_msg = 0x7f0c0068;
        public static final int ralvilixOpenAccount_quite_title = 0x7f0c0069;
        private string() {}
    }
    public static final class color {
        public final static int global_bg_night = 0x7f040044;
        public final static int candidate_background = 0x7f04001f;
        public final static int candidate_normal = 0x7f040020;
        public final static int candidate_other = 0x7f040021;
        public final static int candidate_recommended = 0x7f040022;

        public final static int uex_anychat_blue = 0x7f04009c;
        public final static int uex_anychat_dancen = 0x7f04009d;
        public final static int uex_anychat_trans = 0x7f04009e;
        public final static int uex_anychat_txt_general_bg = 0x7f04009f;
        private color() {}
    }
    public static final class attr {
        public static final int autoFocus = 0x7f030001;
        public static final int aspectRatio = 0x7f030000;
        public static final int flash = 0x7f030009;

        public static final int facing = 0x7f030008;

        private attr() {}
    }

    public static final class styleable{
        public static final int CameraView_autoFocus=2;
        public static final int[] CameraView = new int[] {
                android.R.attr.adjustViewBounds,
                R.attr.aspectRatio,
                R.attr.autoFocus,
                R.attr.facing,
                R.attr.flash
        };
        public static final int CameraView_facing=3;
        public static final int CameraView_aspectRatio=1;
        public static final int CameraView_android_adjustViewBounds=0;
        public static final int CameraView_flash=4;

        private styleable() {}
    }
}
