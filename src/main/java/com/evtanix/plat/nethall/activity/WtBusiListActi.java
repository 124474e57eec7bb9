/*
 * Shows the business items of the firm found for the saved key and opens the page for the tapped
 * one. Each key string from Qs.getBusiList becomes a BusiItem holding a title, a summary and one
 * flag. The adapter displays those items, and the click listener reads the flag to choose
 * GemBoardLoginActi, ThirdBankLoginActi or ForgetPwdActi and log a matching event.
 */
package com.evtanix.plat.nethall.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.SettingsUtil;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.model.Qs;

/**
 * 第二层委托业务列表
 */
public class WtBusiListActi extends BaseActivity {
    /**
     * Lists the business items of the firm whose key SettingsUtil.getQsKey returns. If KaihuManager
     * has no firm for that key, the list is left without an adapter.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setMidText(R.string.wt_busi_handle);
        setContentView(R.layout.page_wt_qs);

        //哪个证券公司的key
        String key = SettingsUtil.getQsKey(that);

        Qs qs = KaihuManager.getInstance().findQsExact(key);
        if (qs != null) {
            String[] qsBusiList = qs.getBusiList();
            ListView lv = (ListView) findViewById(R.id.lv);
            // The header and footer dividers count as list positions, and getItemAtPosition
            // returns null for them, which the listener below skips.
            lv.addHeaderView(createDivider());
            lv.addFooterView(createDivider());
            lv.setAdapter(new BusiItemAdapter(qsBusiList));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BusiItem busiItem = (BusiItem) parent.getItemAtPosition(position);
                    if (busiItem == null) return;
                    if (busiItem.isGemBoard) {//开通创业板
                        goTo(GemBoardLoginActi.class);
                        onEventWithNothing("kh_ywbl_btn_cybzq");
                    } else if (busiItem.isThirdBank) {//第三方银行接口
                        goTo(ThirdBankLoginActi.class);
                        onEventWithNothing("kh_ywbl_btn_sfcg");
                    } else if (busiItem.isForgetPwd) {//忘记交易密码
                        goTo(ForgetPwdActi.class);
                        onEventWithNothing("kh_ywbl_btn_wjmm");
                    }
                }
            });
        }
    }

    /**
     * Makes a one-pixel-high gray line; AbsListView.LayoutParams is needed because the view is
     * added to a ListView as a header or footer.
     */
    private View createDivider() {
        View view = new View(that);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundResource(R.color.text_color_gray);
        return view;
    }

    final class BusiItemAdapter extends BaseAdapter {

        LayoutInflater inflater;
        BusiItem[] items;

        /**
         * A null list leaves items null, which getCount reports as 0, so the list shows no rows.
         */
        public BusiItemAdapter(String[] busiList) {
            this.inflater = LayoutInflater.from(that);
            if (busiList != null) {
                items = new BusiItem[busiList.length];
                for (int i = 0; i < busiList.length; i++) {
                    String busi = busiList[i];
                    items[i] = new BusiItem(busi);
                }
            }
        }

        @Override
        public final int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_wt_busi, parent, false);
            }

            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView infoView = (TextView) view.findViewById(R.id.info);

            BusiItem item = items[position];

            //设置数据
            titleView.setText(item.title);
            infoView.setText((item.info));
            return view;
        }
    }

    final class BusiItem {

        String key;

        //title
        String title;

        //简介
        String info;

        boolean isThirdBank;//是否是第三方银行
        boolean isForgetPwd;//忘记交易密码
        boolean isGemBoard;//是否开通创业板

        /**
         * Only three keys are recognised. Any other key leaves title and info null and all three
         * flags false, so a tap on that row does nothing.
         */
        BusiItem(String key) {
            this.key = key;
            if ("wt_gem_board".equals(key)) {
                this.title = getString(R.string.wt_gem_board);
                this.info = getString(R.string.wt_gem_board_info);
                this.isGemBoard = true;
            } else if ("wt_third_bank".equals(key)) {
                this.title = getString(R.string.wt_third_bank);
                this.info = getString(R.string.wt_third_bank_info);
                this.isThirdBank = true;
            } else if ("wt_forget_password".equals(key)) {
                this.title = getString(R.string.wt_forget_pwd);
                this.info = getString(R.string.wt_forget_pwd_info);
                this.isForgetPwd = true;
            }
        }
    }
}
