/*
 * Maps each style name to a fixed integer ID: 46 constants running from 2131558400 to 2131558445
 * in steps of one, one per line. The class has no state or logic. The values are compile-time
 * constants copied into any class that uses them, so callers see a change only after recompiling.
 */
package com.evtanix.plat.kaihu;

public final class R$style {
   /**
    * The run starts at 2131558400, above every value in R$layout, R$mipmap and R$raw, so a style
    * ID never collides with any of those.
    */
   public static final int AlertActivity_AlertStyle = 2131558400;
   public static final int AppBaseTheme = 2131558401;
   public static final int AppTheme = 2131558402;
   public static final int CenterLockableButtonStyle = 2131558403;
   /**
    * RalvilixOpenAccountTheme takes 2131558404 purely by its position between
    * CenterLockableButtonStyle and DialogStyle; the values follow line order, not the names.
    */
   public static final int RalvilixOpenAccountTheme = 2131558404;
   public static final int DialogStyle = 2131558405;
   public static final int GraySingleButton = 2131558406;
   public static final int MultipleButton = 2131558407;
   public static final int PhotoTipBg = 2131558408;
   public static final int SingleButton = 2131558409;
   public static final int WelcomeStyle = 2131558410;
   public static final int WhiteSingleButton = 2131558411;
   public static final int Widget_CameraView = 2131558412;
   public static final int appStyle = 2131558413;
   public static final int confirmDialog = 2131558414;
   public static final int cusRatingBar = 2131558415;
   public static final int customMultipleButton = 2131558416;
   public static final int dialogOptions = 2131558417;
   public static final int dialog_animation = 2131558418;
   public static final int dialog_animation_scale = 2131558419;
   public static final int fragment_account_item = 2131558420;
   public static final int gridAndListDialog = 2131558421;
   public static final int identity_text_style = 2131558422;
   public static final int itemInPage = 2131558423;
   public static final int item_content_style = 2131558424;
   public static final int logoTheme = 2131558425;
   public static final int main_tab_bottom = 2131558426;
   public static final int main_tab_bottom_2 = 2131558427;
   public static final int noTitleDialog = 2131558428;
   public static final int open_account_edittext = 2131558429;
   public static final int open_account_item = 2131558430;
   public static final int orderTelDialog = 2131558431;
   public static final int pakh_video_dialog = 2131558432;
   public static final int photoDialog = 2131558433;
   public static final int protocolDetailDialog = 2131558434;
   public static final int pwd_txt_style = 2131558435;
   public static final int qs_detail_radio = 2131558436;
   public static final int redLine = 2131558437;
   public static final int return_visit_style = 2131558438;
   public static final int risk_level_table_title = 2131558439;
   public static final int risk_level_table_value = 2131558440;
   public static final int split_line_style = 2131558441;
   public static final int stepText = 2131558442;
   public static final int three_part_edit_style = 2131558443;
   public static final int three_part_text_style = 2131558444;
   /**
    * Last style, 2131558445, which is 2131558400 plus 45 and so the 46th entry.
    */
   public static final int wt_text_style = 2131558445;

   /**
    * Empty public constructor; all members are static, so no instance is ever needed.
    */
   public R$style() {
   }
}
