/*
 * Shows the latest account-opening record from the local history database as a card with broker
 * logo, name, phone, current step and date, and acts on it when tapped. showData and start both
 * rerun initData. initData queries history for the broker ids KaihuManager holds, reads only the
 * first row and always closes the cursor. The fields qsId, phoneNum and step keep that row so that
 * onClick later acts on the same record. The card stays hidden when there are no rows or when the
 * row's broker cannot be resolved.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.database.HistoryDbManager;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KaiHuProgress extends BaseComp implements View.OnClickListener{
	/**
	 * Source tag handed to the account-opening flow.
	 */
	private static final String JXKH = "jxkh";
	private ImageView logoIv;
	private TextView nameTv;
	private TextView phoneTv;
	private TextView stepTv;
	private TextView timeTv;
	
	private LinearLayout progressLayout;
	
	/**
	 * Set by initData from the first history row and null until a row has been read.
	 */
	private String qsId;
	private String phoneNum;
	private String step;
	
	public KaiHuProgress(Context context) {
		super(context);
	}
	
	@Override
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.kaihu_component_kaihu_progress, this, true);
		initView();
	}

	private void initView() {
		logoIv = (ImageView) findViewById(R.id.logo_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		stepTv = (TextView) findViewById(R.id.step_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// Hidden until initData finds a usable row.
		progressLayout.setVisibility(GONE);
		
		findViewById(R.id.bottom_btns).setVisibility(VISIBLE);
		TextView moreBtn = (TextView) findViewById(R.id.more_tv);
		moreBtn.setOnClickListener(this);
		findViewById(R.id.historyRecordBtn).setOnClickListener(this);
		findViewById(R.id.submitRegisterBtn).setOnClickListener(this);
		
	}
	/**
	 * Tolerates null so that initData can call it on every path, including when the query returned
	 * no cursor.
	 */
	private void closeCursor(Cursor mCursor) {
		if (mCursor != null) {
			mCursor.close();
		}
		
	}
	
	@Override
	public void showData() {
		super.showData();
		initData();
	}
	
	private void initData() {
		String qsIds[] = KaihuManager.getInstance().getQsIds();
		Cursor mCursor = HistoryDbManager.getInstance(getContext()).queryHistory(qsIds);
		// A null cursor skips all view updates and leaves the card as it was.
		if (mCursor != null) {
			if (mCursor.getCount() == 0) {				
				progressLayout.setVisibility(View.GONE);
			} else {
				progressLayout.setVisibility(View.VISIBLE);
				mCursor.moveToFirst();
				// Only the first row is read; any later rows are ignored.
				if (mCursor.isFirst()) {
					qsId = mCursor.getString(mCursor.getColumnIndex("qs_id"));
					step = mCursor.getString(mCursor.getColumnIndex("curr_step"));
					phoneNum = mCursor.getString(mCursor.getColumnIndex("phone_no"));
					// update_time must hold a millisecond timestamp as text, because it goes
					// through Long.parseLong into Date.
					String time = mCursor.getString(mCursor.getColumnIndex("update_time"));
				
					// A blank step falls back to a fixed string resource, and that text is what
					// onClick later compares against.
					if (TextUtils.isEmpty(step)) {
						step = getContext().getString(R.string.fd_a_kaihuing);
					}
					Qs qs = KaihuManager.getInstance().findQsLoose(qsId);
					Date date = new Date(Long.parseLong(time));
					// Formats month and day only; the year is dropped.
					String timeStr = new SimpleDateFormat("MM月dd日").format(date);
					if (qs != null) {						
						nameTv.setText(qs.getName());
						// An invalid number shows an empty field rather than the raw value.
						if (PhoneUtil.isValidPhone(phoneNum)) {
							phoneTv.setText(phoneNum);
						} else {
							phoneTv.setText("");
						}
						stepTv.setText(step);
						timeTv.setText(timeStr);
						
						// The cast requires the view to be created with an Activity context; any
						// other context throws ClassCastException.
						ImageLoader.with((Activity) getContext()).setUrl(qs.getQsLogoUrl())
							.setPlaceholder(R.drawable.fd_a_ic_default_qslogo).into(logoIv);
					} else {
						// If the row's broker cannot be resolved, the card is hidden rather than
						// shown with partial data.
						progressLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		
		closeCursor(mCursor);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submitRegisterBtn) {
			// The broker is resolved again from the stored qsId, so the tap acts on the row that
			// was last shown.
			Qs qs = KaihuManager.getInstance().findQsLoose(qsId);
			
			StatsReporter.trackEvent(getContext(), "g_click_jx_khjd");
			
			if (qs != null) {
				// Only a valid number is saved as the last phone number.
				if (PhoneUtil.isValidPhone(phoneNum)) {
					KaihuPrefs.setLastPhoneNum(getContext(), phoneNum);
				}

				// Opens the progress query only when the broker matches id "59" and the step text
				// exactly equals one of the two resubmit string resources. Every other case
				// re-enters account opening with the JXKH tag.
				if (QsMgr.isSameQs("59", qs.getQsId())
						&& (getContext().getString(R.string.fd_a_wait_resubmit).equals(step)
							|| getContext().getString(R.string.fd_a_wait_create_account_resubmit).equals(step))) {
					AppUtils.queryProgress(getContext(), qs);
				} else {
					AppUtils.openAccount(getContext(), qs, JXKH);
				}
			} else {
				// With no resolvable broker, the tap just hides the card.
				progressLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.more_tv) {
			// Both the "more" link and the history button open history, but only the "more" link
			// reports a stats event.
			StatsReporter.trackEvent(getContext(), "g_click_jx_khjd_more");
			IntentUtils.startActivityClass(getContext(), HistoryRecordActi.class);
		} else if (id == R.id.historyRecordBtn) {
			IntentUtils.startActivityClass(getContext(), HistoryRecordActi.class);
		}
	}

	public KaiHuProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KaiHuProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void start() {
		super.start();
		// Each start reads the database again, so the card is refreshed whenever the component
		// starts.
		initData();
	}
	
}
