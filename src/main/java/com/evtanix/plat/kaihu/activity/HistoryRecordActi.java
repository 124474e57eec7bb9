/*
 * Lists account-opening history rows from HistoryDbManager for the broker names KaihuManager
 * supplies, and tapping a row reopens that broker's flow. initList opens one Cursor that the
 * HistoryCursorAdapter, onItemClick and onDestroy all share. Rows whose broker cannot be found are
 * bound but hidden, so list positions still match cursor positions. A tap disables further taps
 * until the jump either fails or the activity finishes.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.database.HistoryDbManager;
import com.evtanix.plat.kaihu.jump.JumpListener;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.PhoneUtil;
import com.evtanix.plat.kaihu.view.divider.DividerListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryRecordActi extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Opened in initList, read by the adapter and by item clicks, and closed and nulled in
     * onDestroy; onItemClick checks for null.
     */
    private Cursor cursor;

    /**
     * Cleared on each accepted tap and set back only by JumpListener.onFailure, because a
     * successful jump finishes the activity.
     */
    private boolean itemClickEnabled = true;

    /**
     * Opens the history list; from names the opener (e.g. "jxkh" for the history notification).
     */
    public static Intent newIntent(Context context, String from) {
        Intent intent = new Intent(context, HistoryRecordActi.class);
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * The query is filtered by the values from getQsNames. With zero rows the empty view is shown
     * and no adapter or click listener is attached, though the cursor stays open until onDestroy.
     */
    private void initList() {
        DividerListView listView = findViewById(R.id.lv_qs);
        listView.initDivider(this);
        View noDate = findViewById(R.id.no_history);

        String[] phoneNums = KaihuManager.getInstance().getQsNames();
        cursor = HistoryDbManager.getInstance(this).queryHistory(phoneNums);
        if (cursor.getCount() != 0) {
            noDate.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            HistoryCursorAdapter adapter = new HistoryCursorAdapter(HistoryRecordActi.this, cursor, true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else {
            noDate.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The count check keeps moveToPosition within the cursor, and the flag drops repeat taps
        // while a jump is pending.
        if (cursor != null && cursor.getCount() > position && itemClickEnabled) {
            itemClickEnabled = false;
            cursor.moveToPosition(position);
            String phoneNum = cursor.getString(cursor.getColumnIndex("phone_no"));
            String qsId = cursor.getString(cursor.getColumnIndex("qs_id"));
            String currStep = cursor.getString(cursor.getColumnIndex("curr_step"));

            BrokerInfo broker = KaihuManager.getInstance().findQsById(qsId);
            if (broker != null) {
                // For broker id "59", a current step equal to the check or success text opens the
                // broker directly and finishes at once. Every other case goes through
                // openQsPhoneInternal with this activity's "from" extra and waits for the
                // listener.
                if("59".equals(broker.getBrokerId()) && (getString(R.string.kaihu_check).equals(currStep) || getString(R.string.kaihu_success).equals(currStep))){
                    CommonUtil.openQsPhoneUnlessSpecial(this, broker);
                    finish();
                }else {
                    CommonUtil.openQsPhoneInternal(this, broker, getStringParam("from"), true, false, new JumpListener() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            itemClickEnabled = true;
                        }
                    });
                }
            }
        }
    }


    class HistoryCursorAdapter extends CursorAdapter {
        private LayoutInflater inflater;

        /**
         * autoRequery is passed as true by initList.
         */
        public HistoryCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context arg1, Cursor cursor) {
            Log.d("HistoryRecordActi", "bindView");
            ImageView icon = view.findViewById(R.id.iv_logo);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvPhone = view.findViewById(R.id.tv_phone);
            TextView tvStatus = view.findViewById(R.id.stepText);
            TextView createTime = view.findViewById(R.id.updateTime);

            String qsId = cursor.getString(cursor.getColumnIndex("qs_id"));
            String phoneNum = cursor.getString(cursor.getColumnIndex("phone_no"));
            String step = cursor.getString(cursor.getColumnIndex("curr_step"));
            String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));

            Date date = new Date(Long.parseLong(updateTime));
            String dateFormat = new SimpleDateFormat("MM月dd日").format(date);

            if (TextUtils.isEmpty(step)) {
                step = getString(R.string.kaihu_phone_code_title);
            }

            BrokerInfo broker = KaihuManager.getInstance().findQsById(qsId);
            if (broker != null) {
                // Visibility is set back explicitly because a recycled row may have been hidden
                // for an unknown broker earlier.
                view.setVisibility(View.VISIBLE);
                ImageLoader.with(HistoryRecordActi.this).setUrl(broker.getKhLogo()).setPlaceholder(R.drawable.kaihu_qs_logo_def).into(icon);

                tvName.setText(broker.getBrokerName());
                if (PhoneUtil.isValidPhone(phoneNum)) {
                    tvPhone.setText(phoneNum);
                } else {
                    // The phone text is cleared when invalid so a recycled view does not keep the
                    // previous row's number.
                    tvPhone.setText("");
                }
                tvStatus.setText(step);
                createTime.setText(dateFormat);
            } else {
                // 找不到对应券商时隐藏该条记录
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only the first position shows the top divider; both states are set because views are
            // recycled between positions.
            View view = super.getView(position, convertView, parent);
            View topDivider = view.findViewById(R.id.top_divider);
            topDivider.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
            return view;
        }

        @Override
        public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
            Log.d("HistoryRecordActi", "newView");
            View item = inflater.inflate(R.layout.kaihu_item_history_list, arg2, false);
            return item;
        }
    }

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        // The layout must be set before initList looks up its views.
        super.onInitContent(savedInstanceState);
        setContentView(R.layout.kaihu_page_history);
        setMidTitle(R.string.kaihu_my_kaihu_history);
        initList();
    }
}
