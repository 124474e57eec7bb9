/*
 * Keeps one checked radio button among buttons at any depth under this layout. addView walks each
 * new child's subtree and gives every radio button one shared listener, plus an id if it has none.
 * When a button turns on, setCheckedId unchecks the previous one by id and tells the group's
 * listener; check() does the same from code. protectFromCheckedChange mutes the shared listener
 * while the group flips buttons itself, so those flips do not re-enter setCheckedId.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup whose radio buttons may sit at any depth inside nested layouts; at most one of them
 * is checked at a time.
 */
public class NestRadioGroup extends LinearLayout {
    private int checkedId = -1;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener listener;

    /**
     * Uncheck events are ignored; only a button turning on changes the selection.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public NestRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void check(int id) {
        // Re-checking the current id returns without a listener call. A −1 always goes through, so
        // clearCheck reports to the listener even when nothing was checked.
        if (id != -1 && id == checkedId) {
            return;
        }
        if (id != -1) {
            View view = findViewById(id);
            if (view instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) view).setChecked(true);
                protectFromCheckedChange = false;
            }
        }
        setCheckedId(id);
    }

    public void clearCheck() {
        check(-1);
    }

    private void setCheckedId(int id) {
        // The old button is found by id under this group; the new one is already checked, by a tap
        // or by check().
        if (checkedId != -1 && checkedId != id) {
            View old = findViewById(checkedId);
            if (old instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) old).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Hooks the child's subtree as it stands at the moment it is added.
        watch(child);
    }

    /**
     * Hooks every radio button under view, and takes over one that arrives checked.
     */
    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A generated id lets checkedId and findViewById refer to this button.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                // Sets the field directly, with no listener call and no uncheck; with several
                // pre-checked buttons, the last one walked is recorded.
                checkedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }
}
