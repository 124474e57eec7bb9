/*
 * A bottom-anchored dialog that fills the screen width and half the screen height and shows a list
 * of strings. setItems binds the strings through ListAdapter2 and installs a click handler. The
 * click handler dismisses the dialog and passes the tapped position to an ItemSelectListener.
 * After a delay it compares the list's height with the window height and, when the list fills the
 * window, shows an up-arrow hint that hides itself on the first scroll. setItems works on views
 * from the content layout, which is set in the constructor.
 */
package com.evtanix.plat.kaihu.view;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.ThreadUtil;

import java.util.List;

/**
 * 自定义的ListView ，内部采用的是Dialog形式，出向是从下向上伸出
 */
public class ListDialog extends Dialog {
    /**
     * Optional; when it is null, taps only dismiss the dialog.
     */
    private ItemSelectListener itemSelectedListener;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public ListDialog(Context context) {
        this(context, R.style.KaihuGridAndListDialog);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
        setupWindow();
    }

    private void setupWindow() {
        // set content
        int viewId = R.layout.kaihu_view_list_view;
        setContentView(viewId);
        // Touching outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // On a 1920 px tall screen this gives a 960 px window; setItems later compares the list
        // height against this value.
        int windowHeight = outMetrics.heightPixels / 2;

        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
        win.setGravity(Gravity.BOTTOM);
    }

    /**
     * 设置项目选择监听器
     *
     * @param listener
     */
    public void setItemSelectedListener(ItemSelectListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * ListView的适配器
     *
     */
    class ListAdapter2 extends BaseAdapter {

        /**
         * 选项列表
         */
        private List<String> items;
        private LayoutInflater inflater;

        /**
         * 构造方法
         *
         * @param items 选项列表
         */
        public ListAdapter2(List<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // A null list shows no rows instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int pos) {
            // The row id is the position itself, so the id that onItemClick receives equals
            // position.
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only the text is rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kaihu_item_experience_list, null);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * 设置列表数据并刷新
     *
     * @param items
     */
    public void setItems(final List<String> items) {
        // The ListView comes from the content layout set in setupWindow, which must already be in
        // place.
        final ListView listView = (ListView) findViewById(R.id.view_list_view);
        listView.setAdapter(new ListAdapter2(items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs. position is the adapter position
                // of the tapped item.
                dismiss();
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(position);
                }
            }
        });
        // Deferred through ThreadUtil with 500 as the delay argument. The ListView height is only
        // known after layout, and a height of 0 read too early would never show the arrow.
        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                // For example, with a 960 px window, a list measured at 960 px or more counts as
                // filling the window, and the arrow is shown.
                if (listView.getHeight() >= getWindow().getAttributes().height) {
                    //表明需要向上翻
                    findViewById(R.id.upArrow).setVisibility(View.VISIBLE);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // The first change of scroll state of any kind hides the hint.
                            findViewById(R.id.upArrow).setVisibility(View.GONE);
                            //滚动过一次后就不要再监听了
                            listView.setOnScrollListener(null);
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {

                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface ItemSelectListener {
        /**
         * 选项选择
         *
         * @param pos 选择的item序号
         */
        void onItemSelected(int pos);
    }
}
