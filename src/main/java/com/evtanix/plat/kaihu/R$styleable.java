/*
 * Describes the attributes of eight view names. Each int[] lists the attribute IDs for one view,
 * and each int constant named View_attr is an index into that view's array. Code reading
 * attributes takes the array first and then uses the index constants to pick positions, so each
 * constant must stay matched to the slot it names. The arrays are built once when the class
 * initializes: autofitTextViewAttrs at its declaration and the other seven in the static block.
 */
package com.evtanix.plat.kaihu;

public final class R$styleable {
   /**
    * Indices 0 to 3 match the four elements of autofitTextViewAttrs; for example
    * AutofitTextView_sizeToFit = 3 selects 2130903065.
    */
   public static final int AutofitTextView_maxTextSize = 0;
   public static final int AutofitTextView_minTextSize = 1;
   public static final int AutofitTextView_precision = 2;
   public static final int AutofitTextView_sizeToFit = 3;
   /**
    * CameraView_flash = 4 selects 2130903049, the last of five; index 0 pairs with 16843038, the
    * only value in cameraViewAttrs outside the 2130903040 to 2130903071 run.
    */
   public static final int CameraView_android_adjustViewBounds = 0;
   public static final int CameraView_aspectRatio = 1;
   public static final int CameraView_autoFocus = 2;
   public static final int CameraView_facing = 3;
   public static final int CameraView_flash = 4;
   public static final int CircleImageView_border_color = 0;
   public static final int CircleImageView_border_overlay = 1;
   public static final int CircleImageView_border_width = 2;
   /**
    * Declared out of numeric order, yet indices 0 to 6 each match exactly one slot of
    * listViewAttrs; e.g. ListView_android_overScrollHeader = 5 picks 16843458. All seven values in
    * that array lie below 2130903040.
    */
   public static final int ListView_android_divider = 1;
   public static final int ListView_android_dividerHeight = 2;
   public static final int ListView_android_entries = 0;
   public static final int ListView_android_footerDividersEnabled = 4;
   public static final int ListView_android_headerDividersEnabled = 3;
   public static final int ListView_android_overScrollFooter = 6;
   public static final int ListView_android_overScrollHeader = 5;
   /**
    * RoundProgressBar_textSize = 7 indexes the eighth and last element of roundProgressBarAttrs,
    * 2130903070.
    */
   public static final int RoundProgressBar_max = 0;
   public static final int RoundProgressBar_roundColor = 1;
   public static final int RoundProgressBar_roundProgressColor = 2;
   public static final int RoundProgressBar_roundWidth = 3;
   public static final int RoundProgressBar_style = 4;
   public static final int RoundProgressBar_textColor = 5;
   public static final int RoundProgressBar_textIsDisplayable = 6;
   public static final int RoundProgressBar_textSize = 7;
   /**
    * The names ending in 2 index their own array, svCircleProgressBar2Attrs, separate from
    * RoundProgressBar's; SVCircleProgressBar2_style2 = 4 picks 2130903067.
    */
   public static final int SVCircleProgressBar2_max2 = 0;
   public static final int SVCircleProgressBar2_roundColor2 = 1;
   public static final int SVCircleProgressBar2_roundProgressColor2 = 2;
   public static final int SVCircleProgressBar2_roundWidth2 = 3;
   public static final int SVCircleProgressBar2_style2 = 4;
   /**
    * SwipeRefreshLayout_refresh_threshold = 3 picks 2130903057, the last of four.
    */
   public static final int SwipeRefreshLayout_enable_loading = 0;
   public static final int SwipeRefreshLayout_enable_refresh = 1;
   public static final int SwipeRefreshLayout_load_threshold = 2;
   public static final int SwipeRefreshLayout_refresh_threshold = 3;
   public static final int ViewPagerIndicator_dot_size = 0;
   public static final int ViewPagerIndicator_horizontal_margin = 1;
   public static final int ViewPagerIndicator_selected_res = 2;
   public static final int ViewPagerIndicator_unselected_res = 3;
   /**
    * Every array is in ascending order, and across all eight arrays each of the 32 values from
    * 2130903040 to 2130903071 appears exactly once, so no such attribute is listed under two
    * views.
    */
   public static final int[] autofitTextViewAttrs = new int[]{2130903054, 2130903055, 2130903056, 2130903065};
   /**
    * Declared without an initializer; as a static final field it must be assigned exactly once,
    * which the static block does.
    */
   public static final int[] cameraViewAttrs;
   public static final int[] circleImageViewAttrs;
   public static final int[] listViewAttrs;
   public static final int[] roundProgressBarAttrs;
   public static final int[] svCircleProgressBar2Attrs;
   public static final int[] swipeRefreshLayoutAttrs;
   public static final int[] viewPagerIndicatorAttrs;

   static {
      // One local variable is reused, but each step allocates a new array before storing it, so
      // every field refers to its own array and none share storage.
      int[] attrs = new int[]{16843038, 2130903040, 2130903041, 2130903048, 2130903049};
      cameraViewAttrs = attrs;
      attrs = new int[]{2130903042, 2130903043, 2130903044};
      circleImageViewAttrs = attrs;
      attrs = new int[]{16842930, 16843049, 16843050, 16843310, 16843311, 16843458, 16843459};
      listViewAttrs = attrs;
      attrs = new int[]{2130903052, 2130903058, 2130903060, 2130903062, 2130903066, 2130903068, 2130903069, 2130903070};
      roundProgressBarAttrs = attrs;
      attrs = new int[]{2130903053, 2130903059, 2130903061, 2130903063, 2130903067};
      svCircleProgressBar2Attrs = attrs;
      attrs = new int[]{2130903046, 2130903047, 2130903051, 2130903057};
      swipeRefreshLayoutAttrs = attrs;
      attrs = new int[]{2130903045, 2130903050, 2130903064, 2130903071};
      viewPagerIndicatorAttrs = attrs;
   }

   /**
    * Empty public constructor; every member is static, so nothing depends on an instance.
    */
   public R$styleable() {
   }
}
