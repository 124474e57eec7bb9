/*
 * A pull-to-refresh header that shows a rotating arrow and a status text while the user pulls,
 * then a spinning loading image while refreshing. initViews inflates the layout into this frame
 * and sizes it full width and 70dp high. onPull switches the text between the pull and release
 * messages around a progress of 1. startAnimation2 enters the refreshing state, and onFinish,
 * which detach also runs, returns to the pull state.
 */
package com.evtanix.plat.refreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.refreshlayout.RefreshComponent;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class RefreshView extends FrameLayout implements RefreshComponent {

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ImageView arrowImage;
    private TextView statusText;
    private ImageView loadingImage;

    private String pullText = "下拉刷新";
    private String releaseText = "释放刷新";
    private String refreshingText = "正在刷新";

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void log(String msg) {
        KaiHuLogger.debug("RefreshView", msg);
    }

    private void initViews() {
        View root = inflate(getContext(), R.layout.kaihu_view_header, null);
        arrowImage = root.findViewById(R.id.iv_arrow);
        statusText = root.findViewById(R.id.tv);
        loadingImage = root.findViewById(R.id.iv_loading);
        addView(root);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kaihu_anim_rotate);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, DisplayUtil.dpToPx(getContext(), 70));
        setLayoutParams(params);

    }

    @Override
    public void attach(SwipeRefreshLayout swipeRefreshLayout) {
        log("onAttach");
    }

    @Override
    public void detach() {

        onFinish();
    }

    @Override
    public void onScroll(float percent) {
        // Only progress below 1 turns the arrow here, so scrolling past the threshold leaves it
        // where it was.
        if (percent < 1) {
            float x = (float) Math.min(percent * 180, 180);
            arrowImage.setRotation(x);
        }
    }


    @Override
    public void onPull(float percent) {
        // Below 1 the pull text is set only when another message is showing, and above 1 the
        // release text is set. At exactly 1 neither branch runs, so the current message stays.
        if (percent < 1 && !statusText.getText().toString().equals(pullText)) {
            statusText.setText(pullText);
        }
        if (percent > 1 && !statusText.getText().equals(releaseText)) {
            statusText.setText(releaseText);
        }
        // Rotation is capped at 180 degrees; e.g. 0.75 gives 135, and any value from 1 up gives
        // 180.
        float x = (float) Math.min(percent * 180, 180);
        arrowImage.setRotation(x);
    }

    /**
     * Loaded once in initViews and reused each time refreshing starts.
     */
    Animation rotateAnimation;

    /**
     * Custom animation
     */
    @Override
    public void startAnimation2() {

        statusText.setText(refreshingText);
        arrowImage.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        // Clearing first makes the rotate animation restart from its beginning each time
        // refreshing begins.
        loadingImage.clearAnimation();
        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * Reset all animations to their initial state
     */
    @Override
    public void onFinish() {
        // Each step undoes one made by startAnimation2, so the header is ready for the next pull.
        statusText.setText(pullText);
        loadingImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);
        loadingImage.clearAnimation();
        loadingImage.invalidate();
        if (arrowImage.getVisibility() == View.GONE) {
            arrowImage.setVisibility(View.VISIBLE);
        }

        if (loadingImage.getVisibility() == View.VISIBLE) {
            loadingImage.setVisibility(View.GONE);
        }

    }

    @Override
    public View getView() {
        return this;
    }
}
