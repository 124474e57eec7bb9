/*
 * Lists the firms from KaihuManager.getQsList. Tapping one stores it with SettingsUtil.saveQs and
 * then opens WtBusiListActi, which reads a firm key through SettingsUtil.getQsKey.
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

import java.util.List;

//委托业务的证券公司选择列表
public class WtQsListActi extends BaseActivity {
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_wt_qs);
        setMidText(R.string.select_qs);
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.addHeaderView(createDivider());
        lv.addFooterView(createDivider());
        // Shown when the adapter reports 0 rows, which includes a null list from KaihuManager.
        lv.setEmptyView(findViewById(R.id.emptyView));
        List<Qs> qsList = KaihuManager.getInstance().getQsList();//qsList证券列表
        lv.setAdapter(new QsAdapter(qsList));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header and footer dividers give a null item, which is skipped.
                Qs qs = (Qs) parent.getItemAtPosition(position);
                if (qs == null) return;
                SettingsUtil.saveQs(that, qs);
                goTo(WtBusiListActi.class);
            }
        });
    }

    /**
     * Makes a one-pixel-high gray line, sized with AbsListView.LayoutParams because it is added to
     * the ListView as a header or footer.
     */
    private View createDivider() {
        View view = new View(that);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundResource(R.color.text_color_gray);
        return view;
    }

    final class QsAdapter extends BaseAdapter {

        List<Qs> qsList;
        LayoutInflater inflater;

        public QsAdapter(List<Qs> qsList) {
            this.qsList = qsList;
            inflater = LayoutInflater.from(that);
        }

        /**
         * Has no null check of its own and is called from getItem and getView.
         */
        private Qs getQs(int position) {
            return qsList.get(position);
        }

        @Override
        public final int getCount() {
            return qsList != null ? qsList.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getQs(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_wt_qs, parent, false);
            }

            // The inflated row is cast straight to TextView, so item_wt_qs must have a TextView as
            // its root.
            TextView textView = (TextView) view;

            textView.setText(getQs(position).getName());
            return view;
        }
    }
}
