/*
 * Full-area overlay that switches between a loading animation and an error message. The shorter
 * constructors chain to the three-argument one, which inflates the layout and caches its views, so
 * every field is set before any state call. setState and setStateWithColor choose the panel and
 * the background, and hiding the view stops the animation. Every touch event is consumed, so views
 * underneath get none while it is shown.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

public class LoadingPager extends RelativeLayout {

  private ImageView loadingImage;

  private View errorLayout;

  private View loadingLayout;

  private TextView promptText;

  private TextView errorText;

  private AnimationDrawable loadingAnimation;

  private View stateBackground;

  public LoadingPager(Context context) {
    this(context, null);
  }

  public LoadingPager(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  public LoadingPager(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.kaihu_view_loading, this, true);
    loadingLayout = findViewById(R.id.loading_layout);
    loadingImage = (ImageView) findViewById(R.id.iv_loading);
    // The cast requires the layout's image to hold an AnimationDrawable; the start and stop calls
    // later use this reference.
    loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
    errorLayout = findViewById(R.id.error_layout);
    promptText = (TextView) findViewById(R.id.tv_prompt);
    errorText = (TextView) findViewById(R.id.errorTv);
    stateBackground = findViewById(R.id.view_state_bg);
  }

  /**
   * A null or empty message falls back to the default failure text. The animation is stopped
   * because its panel is hidden.
   */
  private void showError(String errorStr) {
    if (TextUtils.isEmpty(errorStr)) {
      errorText.setText(R.string.kaihu_load_fail_tip);
    } else {
      errorText.setText(errorStr);
    }
    errorLayout.setVisibility(View.VISIBLE);
    loadingLayout.setVisibility(View.GONE);
    if (loadingAnimation.isRunning()) {
      loadingAnimation.stop();
    }
  }

  private void showLoading() {
    errorLayout.setVisibility(View.GONE);
    loadingLayout.setVisibility(View.VISIBLE);
    if (!loadingAnimation.isRunning()) {
      loadingAnimation.start();
    }
  }

  public boolean isErrorShown() {
    // Both checks need this pager and the panel to be shown, and return false before the views
    // exist.
    return errorLayout != null && errorLayout.isShown() && isShown();
  }

  public boolean isLoadingShown() {
    return loadingLayout != null && loadingLayout.isShown() && isShown();
  }

  /**
   * Set state of Loading view and show/hidden loading view.
   * @param state 2 shows the error page, any other value shows the loading view;
   *              3 uses the translucent background.
   * @param message message string show in error page.
   */
  public void setState(int state, String message) {
    // Example: state 3 keeps the loading panel but uses the translucent background, while state 2
    // shows the error with the page background. An empty message leaves the earlier prompt text in
    // place.
    int bgColor = R.color.kaihu_bg_page;
    if (state == 2) {
      showError(message);
    } else {
      if (state == 3) {
        bgColor = R.color.kaihu_progress_dialog_out_bg;
      }
      if (!TextUtils.isEmpty(message)) {
        promptText.setText(message);
      }
      showLoading();
    }
    stateBackground.setBackgroundColor(getResources().getColor(bgColor));
  }

  /**
   * Same as setState, except that the caller supplies a colour resource id, which is resolved
   * through getColor and not used as a colour value.
   */
  public void setStateWithColor(int state, String message, int bgColor) {
    if (state == 2) {
      showError(message);
    } else {
      if (!TextUtils.isEmpty(message)) {
        promptText.setText(message);
      }
      showLoading();
    }
    stateBackground.setBackgroundColor(getResources().getColor(bgColor));
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility != VISIBLE) {
      if (loadingAnimation != null && loadingAnimation.isRunning()) {
        loadingAnimation.stop();
      }
    }
  }
}
