/*
 * Shows a list of strings in a dialog pinned to the bottom of the screen at half its height.
 * Tapping an item dismisses the dialog and reports the item's position. After a short delay the
 * list's height is compared with the window's; if the list fills it, a scroll hint appears and is
 * hidden by the first scroll.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.util.MainThreadHelper;

import java.util.List;

public class ListDialog extends Dialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int pos);
    }

    /**
     * While it is null, a tap only dismisses the dialog.
     */
    private OnItemSelectedListener itemSelectedListener;

    public ListDialog(Context context) {
        this(context, R.style.ListDialog);
    }

    /**
     * For example, a 1920px-tall display gives a full-width window 960px tall; touching outside it
     * cancels the dialog.
     */
    private void initView() {
        setContentView(R.layout.khsdk_dialog_list);
        setCanceledOnTouchOutside(true);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int displayHeight = dm.heightPixels;

        Window dialogWindow = getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                displayHeight / 2);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listr) {
        itemSelectedListener = listr;
    }

    /**
     * Needs the content view set in the constructor; each call replaces the adapter and the click
     * listener.
     */
    public void setItems(List<String> items) {
        final ListView lv = (ListView) findViewById(R.id.lv);
        ListAdapter2 adp2 = new ListAdapter2(items);
        lv.setAdapter(adp2);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(position);
                }
            }
        });

        // The check runs 500 ms later, once the list has had time to lay out and has a real
        // height.
        MainThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // show the scroll hint when the list fills the dialog; hide it once the user scrolls
                if (lv.getHeight() >= getWindow().getAttributes().height) {
                    findViewById(R.id.txt_scroll_hint).setVisibility(View.VISIBLE);

                    // The listener removes itself after the first scroll-state change, so the hint
                    // hides once and is not touched again.
                    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            findViewById(R.id.txt_scroll_hint).setVisibility(View.GONE);
                            lv.setOnScrollListener(null);
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        }
                    });
                }
            }
        }, 500);

    }

    /**
     * A null list counts as empty; item IDs are simply the positions.
     */
    class ListAdapter2 extends BaseAdapter {

        private List<String> items;
        private LayoutInflater inflater;

        public ListAdapter2(List<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = null;
            // Inflates a row only when there is no recycled view; otherwise it reuses the old row
            // and just changes its text.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.khsdk_dialog_list_item, null);
            }
            ((TextView) convertView.findViewById(R.id.txt))
                    .setText(getItem(position));

            v = convertView;

            return v;
        }

    }
}
