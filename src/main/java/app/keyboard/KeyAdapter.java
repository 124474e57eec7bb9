/*
 * Supplies the cells of one keyboard row to a grid. Each cell is a vertical LinearLayout that
 * wraps either a KeyButton or, at the delete position of the symbol bottom row, an icon image. The
 * caller sets the layout mode, the row number and the labels before the grid asks for views.
 * getView builds new cells, reuses a recycled one only when it holds a text key, and hides the
 * padding cells in the letter layout. Text keys report to the constructor's listener, and the icon
 * reports through DeleteClickListener.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Creates and returns {@link LinearLayout} cells to be put into a keyboard grid row.
 */
public class KeyAdapter extends BaseAdapter {
    /**
     * Package-private so DeleteClickListener can read it; it may be null, and both click paths
     * check for that.
     */
    KeyEventListener listener;
    /**
     * Row number given by the keyboard: 1 to 3 for grid rows, 4 for the symbol bottom row.
     */
    private int mode;
    private String[] items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyboard layout, 1 for letters or 3 for symbols, matching KeyboardView2's mode.
     */
    private int layoutMode;
    private int iconRes;

    public KeyAdapter(Context appContext, KeyEventListener keyEventListener, int disconnectsabouticon_exit_n) {
        context = appContext;
        inflater = LayoutInflater.from(appContext);
        listener = keyEventListener;
        this.iconRes = disconnectsabouticon_exit_n;
    }

    public void setMode(int rowMode) {
        this.mode = rowMode;
    }

    public void setItems(String[] keys) {
        items = keys;
        // Makes an attached grid rebind every cell, which is how a case toggle reaches the screen.
        notifyDataSetChanged();
    }

    public String[] getItems() {
        return items;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    @Override
    public int getCount() {
        // items must be set before the adapter is attached, because this reads its length.
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout currentRowLayout;
        // A recycled cell is reused only if its first child is a text key; an icon cell fails the
        // instanceof test and is rebuilt, so bindView's TextView cast always finds a TextView.
        if (convertView == null || !(((LinearLayout) convertView).getChildAt(0) instanceof TextView)) {
            currentRowLayout = createRowLayout();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(5, 0, 5, 0);
            // True only in the symbol layout's three-cell bottom row, for example [switch label,
            // symbol, delete label], where the delete label at position 2 is drawn as an image
            // instead.
            boolean isSecondRowLastItem = layoutMode == 3 && position == 2
                    && items[position].equalsIgnoreCase(KeyLabels.functionKeys[1]);
            if (isSecondRowLastItem) {
                ImageView deleteKeyView = new BorderImageView(context);
                RelativeLayout.LayoutParams bezelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bezelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                bezelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                deleteKeyView.setImageResource(iconRes);
                deleteKeyView.setScaleType(ImageView.ScaleType.CENTER);
                // The icon takes the natural height of a freshly built cell for position 1, which
                // in that bottom row is the symbol key, so it lines up with its neighbours.
                params.height = measureAdapterView(parent, this).getMeasuredHeight();
                deleteKeyView.setBackgroundColor(Color.parseColor(KeyboardView2.keyColor));
                deleteKeyView.setLayoutParams(bezelLayoutParams);
                deleteKeyView.setOnClickListener(new DeleteClickListener(this));
                currentRowLayout.addView(deleteKeyView, params);

            } else {
                View childView = createKeyView(items, position);
                currentRowLayout.addView(childView, params);
                if (this.layoutMode == 1) {
                    // Set on creation as well as on reuse, because a recycled cell may have been
                    // hidden for another position.
                    updateVisibility(position, currentRowLayout);
                }
            }

        } else {
            currentRowLayout = (LinearLayout) convertView;
            if (this.layoutMode == 1) {
                updateVisibility(position, currentRowLayout);
            }
            // Only the label text changes; the background, padding and click listener from
            // createKeyView stay as they were.
            bindView(position, currentRowLayout);
        }
        return currentRowLayout;
    }



    @NonNull
    private KeyButton createKeyView(String[] labels, int position) {
        KeyButton fillerButton = new KeyButton(context);
        fillerButton.setPadding(0,20,0,20);
        fillerButton.setupKey(labels[position], new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The first cell of the symbol bottom row, whether it holds the switch label or is empty,
        // gets the flat key colour instead of setupKey's gradient.
        if (layoutMode == 3 && position == 0 && (items[position].equalsIgnoreCase("") || items[position].equalsIgnoreCase(KeyLabels.switchKeys[2]))) {
            fillerButton.setupColoredKey(labels[position], Color.parseColor(KeyboardView2.keyColor), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // All text keys share one listener, so KeyButton.onClick picks the action from the label.
        fillerButton.setKeyListener(listener);
        return fillerButton;
    }

    @NonNull
    private View measureAdapterView(ViewGroup parent, KeyAdapter adapter) {
        // A separate, unattached cell is built just for measuring, so the adapter needs at least
        // two items.
        View viewM = adapter.getView(1, null, parent);

        viewM.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return viewM;
    }

    // hides the empty padding cells at both ends of the third letter row
    private void updateVisibility(int position, LinearLayout layout) {
        if (this.mode == 3) {
            // Example: the third letter row has 9 items after padding, so positions 0 and 8 are
            // GONE and 1 to 7 are VISIBLE.
            layout.setVisibility(position == 0 || position == items.length - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    private LinearLayout createRowLayout() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout currentRowLayout = new LinearLayout(context);
        currentRowLayout.setLayoutParams(params);
        currentRowLayout.setOrientation(LinearLayout.VERTICAL);
        return currentRowLayout;
    }

    private void bindView(int position, LinearLayout currentRowLayout) {
        TextView child = (TextView) currentRowLayout.getChildAt(0);
        if (this.mode == 1 || this.mode == 2) {
            child.setText(items[position]);
        }
        if (this.mode == 3) {
            child.setText(items[position]);
        }
    }
}
