/*
 * Shows ad banners as a carousel. initViews inflates the layout, sets a five-second flip interval,
 * sizes the flipper's height from the screen width and finds the dot row. refreshBanners rebuilds
 * one image per ad from AdRepository, tagging each with its AdItem; it hides the component when
 * there are no ads and auto-flips only with two or more. onTouchEvent turns horizontal drags over
 * 50 px into previous or next, and a shorter gesture into navigation to the shown ad plus an
 * analytics event. The pause, resume and dot methods do nothing until initViews has set their
 * views.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.data.AdRepository;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.util.AdNavigator;
import com.evtanix.plat.kaihu.util.LogUtil;
import com.evtanix.plat.kaihu.model.AdItem;
import com.evtanix.plat.kaihu.model.AdTarget;
import com.evtanix.plat.kaihu.view.MyViewFlipper;
import com.evtanix.plat.kaihu.view.MyViewFlipper.FlipListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告轮播
 */
public class AdvViewFlipper extends BaseComp implements FlipListener {
    private MyViewFlipper flipper;
    private DotLayout dotLayout;
    /**
     * Position at ACTION_DOWN. Move and up events compare against it to tell a swipe from a tap.
     */
    private float touchDownX;
    private float touchDownY;
    
    public AdvViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AdvViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    final public void initViews() {
        View view = View.inflate(getContext(), R.layout.view_slideshow, this);
        flipper = (MyViewFlipper) view.findViewById(R.id.view_flipper);
        flipper.setFlipInterval(5000);
        flipper.setFlipListener(this);
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = flipper.getLayoutParams();
        // Height is a fixed share of the width. For example, 1080 px wide gives 338.4, which is
        // truncated to 338.
        layoutParams.height = (int) (displayWidth * 0.31333333333333335);
        LogUtil.log("AdvViewFlipper", "height:" + layoutParams.height);
        LogUtil.log("AdvViewFlipper", "display width:" + displayWidth);
        flipper.requestLayout();
        dotLayout = (DotLayout) view.findViewById(R.id.layout_dot);
        onInitViewsDone();
    }
    
    @Override
    final public void refreshBanners() {
        super.refreshBanners();
        List<AdItem> ads = AdRepository.getInstance(getContext()).getAds();
        int adCount = ads.size();
        //轮播前先停止，避免重复出现
        flipper.stopFlipping();
        // Children are cleared and the dot count reset together, so the dots match the images
        // added below.
        flipper.removeAllViews();
        dotLayout.setDotCount(adCount);
        
        if (adCount == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            
            for (int i = 0; i < adCount; i++) {
                AdItem item = ads.get(i);
                ImageView imageView = new ImageView(getContext());
                ImageLoader.getInstance(getContext()).load(item.getImageUrl())
                           .placeholder(R.drawable.def_banner)
                           .into(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The tag carries the AdItem so the tap branch in onTouchEvent can find which ad
                // is showing.
                imageView.setTag(item);
                flipper.addView(imageView);
            }
            
            // A single ad gets no animation and no auto-flip.
            if (adCount > 1) {
                flipper.setInAnimation(getContext(), R.anim.adv_slide_left_in);
                flipper.setOutAnimation(getContext(), R.anim.adv_slide_left_out);
                flipper.startFlipping();
            }
        }
    }
    
    @Override
    final public void pauseFlipping() {
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }
    
    @Override
    final public void resumeFlipping() {
        if (flipper != null) {
            flipper.startFlipping();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event first asks the parent not to intercept. onTouchEvent then hands the gesture
        // back for vertical moves and on release.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    final public void startDotAnimation() {
        if (dotLayout != null) {
            dotLayout.startAnimation();
        }
    }
    
    @Override
    final public void stopDotAnimation() {
        if (dotLayout != null) {
            dotLayout.stopAnimation();
        }
    }
    
    /**
     * 左右滑动切换广告，点击打开当前广告
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("AdvViewFilpper", "onTouch action " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction comes from the larger offset. Example: down at (100,50), move to
                // (160,70) gives movedX 60 and movedY 20, so the move is horizontal. Because 60 is
                // over 50, auto-flip pauses during the drag when there is more than one child.
                float movedX = Math.abs(touchDownX - event.getX());
                float movedY = Math.abs(touchDownY - event.getY());
                if (movedX > movedY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (flipper.getChildCount() > 1 &&
                            Math.abs(event.getX() - touchDownX) > 50.0F && flipper
                            .isFlipping
                                    ()) {
                        flipper.stopFlipping();
                    }
                }
                // A mainly vertical move returns the gesture to the parent. Equal offsets change
                // nothing.
                if (movedY > movedX) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // A drag over 50 px to the right shows the previous ad with right-slide
                // animations; one to the left shows the next with left-slide animations.
                if (event.getX() - touchDownX > 50.0F) {
                    if (flipper.getChildCount() > 1) {
                        flipper.setInAnimation(getContext(), R.anim.adv_slide_right_in);
                        flipper.setOutAnimation(getContext(), R.anim.adv_slide_right_out);
                        flipper.showPrevious();
                    }
                } else if (touchDownX - event.getX() > 50.0F) {
                    if (flipper.getChildCount() > 1) {
                        flipper.setInAnimation(getContext(), R.anim.adv_slide_left_in);
                        flipper.setOutAnimation(getContext(), R.anim.adv_slide_left_out);
                        flipper.showNext();
                    }
                } else {
                    // A gesture within 50 px either way counts as a tap. The displayed child's tag
                    // gives the ad to open and the ad_id to record.
                    int index = flipper.getDisplayedChild();
                    AdItem item = (AdItem) flipper.getChildAt(index).getTag();
                    AdTarget target = AdTarget.of(item.getTargetId());
                    AdNavigator.navigate(getContext(), target);
                    //加入后台统计
                    Map<String, String> props = new HashMap<>();
                    props.put("ad_id", item.getAdId());
                    Analytics.trackEvent(getContext(), "g_click_jx_banner_ad", props);
                }
                // After any release with more than one ad, auto-flip restarts if a drag paused it.
                if (flipper.getChildCount() > 1) {
                    if (!flipper.isFlipping()) {
                        flipper.startFlipping();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel only restarts auto-flip; it never navigates.
                if (flipper.getChildCount() > 1 && !flipper.isFlipping()) {
                    flipper.startFlipping();
                }
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events of each gesture coming to this view.
        return true;
    }
}
