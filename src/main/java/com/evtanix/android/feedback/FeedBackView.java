/*
 * A LinearLayout panel, inflated from XML and hosted in a Dialog, that offers share, feedback and
 * close buttons. Any click first dismisses the dialog passed to setDialog. It then either shares
 * shareContent through ShareHelper or opens FeedBackActivity with feedbackUrl; the close button
 * only dismisses.
 */
package com.evtanix.android.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

public class FeedBackView extends LinearLayout implements View.OnClickListener {
	
	private Button closeButton;
	private Button feedbackButton;
	private Button shareButton;
	private TextView titleView;
	private String shareContent = null;
	private String feedbackUrl = null;
	private Dialog dialog;
	
	@Override
	public void onClick(View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (v == shareButton) {
			ShareHelper.share(getContext(), shareContent);
		} else if (v == feedbackButton) {
			Context context = getContext();
            String url = feedbackUrl;
            // FeedBackActivity throws when its URL extra is missing, so a null or empty URL is
            // filtered out here and the click does nothing more.
            if (url != null && !"".equals(url) && context != null) {
	            Intent intent = new Intent(context, FeedBackActivity.class);
	            intent.putExtra("feedback_url_key", url);
	            context.startActivity(intent);
            }
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		// Width becomes 85% of the screen, e.g. 1080 px gives 918. The change goes into the layout
		// params the parent reads on later passes, not into the size super just measured.
		getLayoutParams().width = (int)(outMetrics.widthPixels * 0.85);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must contain these ids. If a button is missing, findViewById returns
		// null and setOnClickListener throws.
		titleView = (TextView) findViewById(R.id.feedback_title);
		shareButton = (Button) findViewById(R.id.feedback_share);
		feedbackButton = (Button) findViewById(R.id.feedback_open);
		closeButton = (Button) findViewById(R.id.feedback_close);
		shareButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);	
		closeButton.setOnClickListener(this);
	}

	public FeedBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
