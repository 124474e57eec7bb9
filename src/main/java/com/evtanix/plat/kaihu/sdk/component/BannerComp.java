/*
 * Shows a looping image carousel of adverts read from the local database, advancing automatically
 * every five seconds. init inflates the layout and sizes the view from the display width. showData
 * reloads the adverts and hides the whole component when there are none; otherwise it installs a
 * fresh BannerAdapter and refreshes the page indicator. Tapping a page hands its Adv to a listener
 * that opens the advert's jump URL and reports a click event with its id. start and stop only
 * drive the carousel timer, so they depend on init having run first.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.db.DatabaseManager;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.model.Adv;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.ViewPagerCarousel;
import com.evtanix.plat.kaihu.sdk.view.ViewPagerIndicator;
import com.evtanix.plat.kaihu.sdk.view.loopviewpager.LoopViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carousel banner fed from the advert table (DatabaseManager). It hides itself when that list is empty.
 */
public class BannerComp extends BaseComp {

    private static final String TAG = "BannerComp";

    /**
     * Auto-advance period in milliseconds, handed to ViewPagerCarousel.
     */
    private static final int TIME_INTERVAL = 5000;
    private LoopViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;
    private ViewPagerCarousel mViewPagerCarousel;

    public BannerComp(Context context) {
        super(context);
    }

    public BannerComp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerComp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        View parent = View.inflate(getContext(), R.layout.view_banner, this);
        initView(parent);
    }

    private void initView(View parent) {
        mViewPager = parent.findViewById(R.id.vp);
        mViewPagerIndicator = parent.findViewById(R.id.vp_indicator);
        underView = parent.findViewById(R.id.view_under_banner);

        mViewPagerCarousel = new ViewPagerCarousel(mViewPager, TIME_INTERVAL);

        // Keeps up to three pages alive on each side of the current one, so pages are not rebuilt
        // and their images reloaded on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPagerIndicator.setViewPager(mViewPager);

        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // getLayoutParams returns the params the parent assigned, so init must run once this view
        // already has layout params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        //宽高比（750 x 235）
        layoutParams.height = (int) (displayWidth * 0.31333333333333335);
        Logger.debug(TAG, "height:" + layoutParams.height);
        Logger.debug(TAG, "display width:" + displayWidth);
        requestLayout();
    }

    @Override
    public void setUnderViewGone() {
        // Collapses the strip below the banner by zeroing its height, instead of setting it to
        // GONE as the base class does.
        ViewGroup.LayoutParams layoutParams = underView.getLayoutParams();
        layoutParams.height = 0;
        underView.setLayoutParams(layoutParams);
    }

    @Override
    public void showData() {
        super.showData();
        initData();
    }

    private void initData() {
        // The table is queried again on every showData call, so the pages reflect its current
        // contents; a null result counts as empty.
        List<Adv> advList = DatabaseManager.getInstance(getContext()).queryAdvs();

        int size = advList == null ? 0 : advList.size();

        if (size == 0) {
            //Banner没有内容，需要把banner区域隐藏
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            BannerAdapter adapter = new BannerAdapter(getContext(), advList);
            adapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
                @Override
                public void onClick(Adv adv) {
                    // Turns the advert's stored URL into a Jump and performs it, then reports the
                    // click with the advert id under ad_id.
                    Jump jump = Jump.fromUrl(adv.getJumpUrl());

                    AppUtils.performJump(getContext(), jump);
                    Map<String, String> arg = new HashMap<>();
                    arg.put("ad_id", adv.getAdvId());
                    StatsReporter.trackEventWithParams(getContext(), "g_click_jx_banner_ad", arg);
                }
            });
            // The indicator is refreshed after the adapter is set, so it picks up the new page
            // count.
            mViewPager.setAdapter(adapter);
            mViewPagerIndicator.refresh();
        }
    }

    @Override
    public void start() {
        mViewPagerCarousel.start();
    }

    @Override
    public void stop() {
        mViewPagerCarousel.stop();
    }

    /**
     * Builds one ImageView per advert. Each view is both the page and the key object returned from
     * instantiateItem, which is why isViewFromObject compares by identity.
     */
    public static class BannerAdapter extends PagerAdapter {

        private Context mContext;
        private List<Adv> mData;
        OnBannerItemClickListener onBannerItemClickListener;

        BannerAdapter(Context context, List<Adv> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = getImageView(mData.get(position));
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
            this.onBannerItemClickListener = onBannerItemClickListener;
        }

        private ImageView getImageView(Adv banner) {
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The Adv is stored as the view tag, so the shared click handler can recover which
            // advert was tapped.
            iv.setTag(banner);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Adv adv = (Adv) v.getTag();
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onClick(adv);
                    }
                }
            });

            // The context is cast to Activity, so the adapter must be built with an Activity
            // context; the placeholder drawable shows until the image arrives.
            ImageLoader.with((Activity) mContext)
                    .setUrl(banner.getImgUrl())
                    .setPlaceholder(R.drawable.def_banner)
                    .into(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setTag(banner);
            return iv;
        }

        public interface OnBannerItemClickListener {

            void onClick(Adv adv);
        }
    }
}
