/*
 * Shows a row of operation banner images from HomeDataManager; tapping one performs its jump link
 * and reports a stats event. showData rebuilds the row on each call. It hides the component when
 * the list is null or empty. Otherwise it sizes every image by how many there are, clears the
 * container and adds one ImageView per entry. Each view carries its data entry as a tag, which the
 * click handler reads back.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.model.ImageOperData;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicOper extends BaseComp {
	//广告条图片
	int imgWidth;
	/**
	 * Together with imgWidth, the size shared by every image in the current row, set by
	 * initImgSize before the views are created.
	 */
	int imgHeight;

	public PicOper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PicOper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicOper(Context context) {
		super(context);
	}

	@Override
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.kaihu_component_pic_oper, this, true);
		underView = findViewById(R.id.v_under);
	}
	
	@Override
	public void showData() {
		addImageViews();
	}

	private void addImageViews() {
		List<ImageOperData> picList = HomeDataManager.getInstance().getImageOperList();
		if (picList == null || picList.size() == 0) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		initImgSize(picList.size());
		LinearLayout layout = (LinearLayout) findViewById(R.id.banner_layout);
		// Clearing first stops repeated showData calls from appending duplicate images.
		layout.removeAllViews();
		for (ImageOperData data : picList) {
			layout.addView(createImageView(data));
		}
	}
	
	private void initImgSize(int picSize) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// One or two images each get half of the screen width minus the horizontal margin, at a
		// 16:7 ratio. For example, a 1080 px screen and a 40 px margin give 520 x 227. Three or
		// more use a fixed item width at a 2:1 ratio.
		if (picSize == 1 || picSize == 2) {
			imgWidth = (screenWidth - getResources().getDimensionPixelSize(R.dimen.a_index_scatter_layout_margin_horizontal)) / 2;
			imgHeight = (int) (imgWidth * 7d / 16d);
		} else {
			imgWidth = getResources().getDimensionPixelSize(R.dimen.a_index_pic_oper_item_width);
			imgHeight = (int) (imgWidth * 0.5);
		}
	}
	
	private ImageView createImageView(ImageOperData imageData) {
		int imgHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.a_index_imageview_margin_horizontal);
		ImageView imageView = new ImageView(getContext());
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		// The margins are added on both sides, on top of imgWidth.
		mLayoutParams.setMargins(imgHorizontalMargin, 0, imgHorizontalMargin, 0);
		imageView.setLayoutParams(mLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The cast requires an Activity context; any other context throws ClassCastException.
		ImageLoader.with((Activity) getContext()).setUrl(imageData.getImgUrl())
			.setPlaceholder(R.drawable.fd_a_ic_default_oper).into(imageView);
		imageView.setTag(imageData);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageOperData imageData = (ImageOperData) v.getTag();
				// Entries without a jump URL ignore taps and report nothing.
				if (imageData != null && !TextUtils.isEmpty(imageData.getJumpUrl())) {
					Jump jump = Jump.fromUrl(imageData.getJumpUrl());
					AppUtils.performJump(getContext(), jump);
					Map<String, String> operData = new HashMap<String, String>();
					// String.valueOf turns a null name into the text "null" instead of putting
					// null in the map.
					operData.put("operate_name", String.valueOf(imageData.getName()));
					StatsReporter.trackEventWithParams(getContext(), "g_click_jx_tpyyw", operData);
				}
			}
		});
		return imageView;
	}

}
