/*
 * A dialog fixed to the bottom of the screen at half the screen height that lists strings.
 * showItems binds the list to an adapter and a click listener and schedules a ListHeightChecker.
 * Item picks reach the dialog's itemListener as an index.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.chinastockopenaccount.R;

import com.evtanix.plat.kaihu.util.MainHandler;

import java.util.List;

public class ListPickerDialog extends Dialog {
    /**
     * Package-visible so that ListItemClickListener can reach it. It stays null until
     * setItemSelectedListener is called.
     */
    OnIndexSelectedListener itemListener;

    public ListPickerDialog(Context context) {
        this(context, R.style.ListPickerDialog);
    }

    public ListPickerDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    private void initDialog() {
        // The content view must be set here, before showItems, so that findViewById can find the
        // list.
        setContentView(R.layout.list_picker_dialog_layout);
        setCanceledOnTouchOutside(true);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: on a 1920-pixel-tall display the dialog is 960 pixels high.
        int height = displayMetrics.heightPixels / 2;
        Window window = getWindow();
        // A width of -1 is MATCH_PARENT, so the dialog fills the screen width.
        window.setLayout(-1, height);
        window.setGravity(Gravity.BOTTOM);
    }

    public void showItems(List<String> items) {
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new StringListAdapter(items));
        listView.setOnItemClickListener(new ListItemClickListener(this));
        // ListHeightChecker receives the dialog and the list and runs after 500 ms, which gives
        // the new adapter time to lay out its rows.
        MainHandler.runDelayed(new ListHeightChecker(this, listView), 500L);
    }

    public void setItemSelectedListener(OnIndexSelectedListener itemSelectedListener) {
        this.itemListener = itemSelectedListener;
    }

    public interface OnIndexSelectedListener {
        public void onIndexSelected(int index);
    }

    class StringListAdapter extends BaseAdapter {
        private List<String> items;
        private LayoutInflater inflater;

        public StringListAdapter(List<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // A null list is shown as empty, so getItem and getView are never called on it.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row is reused as is. Only its text is replaced below.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_dialog_text, null);
            } else {
                view = convertView;
            }

            TextView textView = (TextView) view.findViewById(R.id.text);

            String item = getItem(position);
            textView.setText(item);

            return view;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids follow the list order.
            return position;
        }
    }


}
