/*
 * Lists history records from DbManager for the qs ids QsManager currently knows, showing an empty
 * layout when there are none. The activity owns the query cursor: the adapter reads rows from it,
 * onItemClick moves it to the tapped row, and onDestroy closes it. Tapping a row saves its phone
 * number, then continues or opens that qs, and mClickable blocks further taps until the open
 * reports a failure.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.config.SdkConfig;
import com.evtanix.plat.kaihu.sdk.database.DbManager;
import com.evtanix.plat.kaihu.sdk.jump.JumpListener;
import com.evtanix.plat.kaihu.sdk.manager.ImageLoader;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.PhoneValidator;
import com.evtanix.plat.kaihu.sdk.view.divider.DividerListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryRecordActi extends BaseActivity implements AdapterView.OnItemClickListener {

    private Cursor mCursor;
    /**
     * Set false on a tap and set back to true only by the JumpListener's onFailure, so a second
     * tap cannot start another open while one is running.
     */
    private boolean mClickable = true;

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setContentView(R.layout.acti_history);
        setMidTextRes(R.string.history_record);
        initList();
    }

    private void initList() {
        DividerListView mList = (DividerListView) findViewById(R.id.history_list);
        mList.init(this);
        View emptyLayout = findViewById(R.id.ll_no_record);
        String[] qsIds = QsManager.getInstance().getQsIds();
        // Only records for the qs ids currently held by QsManager are queried.
        this.mCursor = DbManager.getInstance(this).queryHistory(qsIds);
        if (this.mCursor.getCount() != 0) {
            emptyLayout.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            // autoRequery true asks the CursorAdapter to re-run the query when the cursor's
            // content changes.
            HistoryAdapter adapter = new HistoryAdapter(this, this.mCursor, true);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(this);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the cursor after closing makes the guard in onItemClick ignore any later taps.
        if (this.mCursor != null) {
            this.mCursor.close();
            this.mCursor = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores taps past the cursor's row count and taps made while an open is still running.
        if (this.mCursor != null && this.mCursor.getCount() > position && this.mClickable) {
            this.mClickable = false;
            this.mCursor.moveToPosition(position);

            String phoneNo = this.mCursor.getString(this.mCursor.getColumnIndex("phone_no"));
            String qsId = this.mCursor.getString(this.mCursor.getColumnIndex("qs_id"));
            String currStep = this.mCursor.getString(this.mCursor.getColumnIndex("curr_step"));

            Qs qs = QsManager.getInstance().findQsById(qsId);

            // The phone number is stored only when PhoneValidator accepts it.
            if (PhoneValidator.isPhoneNo(phoneNo)) {
                SdkConfig.savePhoneNo(this, phoneNo);
            }

            if (qs != null) {
                // For qs id "59" whose current step equals one of two string resources, the flow
                // is continued and this page closes at once; any other qs is opened with a
                // callback that finishes the page on success or re-enables taps on failure.
                if ("59".equals(qs.getQsId())
                        && (getString(R.string.open_account_base_info).equals(currStep)
                        || getString(R.string.sec_transactions).equals(currStep))) {
                    AppUtils.continueQs(this, qs);
                    finish();
                } else {
                    AppUtils.openQsWithCallback(this, qs, getIntentString("from"), true, false, new JumpListener() {
                        @Override
                        public void onFailure() {
                            HistoryRecordActi.this.mClickable = true;
                        }

                        @Override
                        public void onSuccess() {
                            HistoryRecordActi.this.finish();
                        }
                    });
                }
            }
        }
    }

    class HistoryAdapter extends CursorAdapter {
        private LayoutInflater inflater;

        public HistoryAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.d("HistoryRecordActi", "bindView");
            ImageView icon = (ImageView) view.findViewById(R.id.home_header_icon);
            TextView name = (TextView) view.findViewById(R.id.item_main_title);
            TextView phoneNo = (TextView) view.findViewById(R.id.item_phone);
            TextView progress = (TextView) view.findViewById(R.id.item_title);
            TextView date = (TextView) view.findViewById(R.id.item_timer);
            String qsId = cursor.getString(cursor.getColumnIndex("qs_id"));
            String phone = cursor.getString(cursor.getColumnIndex("phone_no"));
            String step = cursor.getString(cursor.getColumnIndex("curr_step"));
            String time = cursor.getString(cursor.getColumnIndex("update_time"));

            // update_time is read as epoch milliseconds in a string and shown as month and day
            // only.
            Date formatdate = new Date(Long.parseLong(time));
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM月dd日");
            time = mSimpleDateFormat.format(formatdate);

            // An empty step is shown with a default label.
            if (TextUtils.isEmpty(step)) {
                step = HistoryRecordActi.this.getString(R.string.info_open_account);
            }

            Qs qs = QsManager.getInstance().findQsById(qsId);
            // Rows whose qs is unknown to QsManager are hidden with GONE but keep their position
            // in the cursor.
            if (qs != null) {
                view.setVisibility(View.VISIBLE);
                ImageLoader.options(HistoryRecordActi.this).load(qs.getQsLogoUrl()).placeholder(R.drawable.qs_loading_img).into(icon);
                name.setText(qs.getName());

                if (PhoneValidator.isPhoneNo(phone)) {
                    phoneNo.setText(phone);
                } else {
                    phoneNo.setText("");
                }

                progress.setText(step);
                date.setText(time);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * super.getView creates or reuses the row via newView and bindView; the white bar is then
         * shown only on the first row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View bar = view.findViewById(R.id.white_bar);
            bar.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Log.d("HistoryRecordActi", "newView");
            // Inflates with the parent for layout params but without attaching, since the ListView
            // adds the row itself.
            View view = inflater.inflate(R.layout.item_home_header, parent, false);
            return view;
        }
    }
}
