/*
 * Layout inflater factory that replaces the framework Button, CheckBox and RadioButton tags with
 * the module's own widget classes. The activity then checks the onClick attributes of each view
 * created here.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.core.view.LayoutInflaterFactory;

import com.evtanix.plat.kaihu.view.EnsureClickButton;
import com.evtanix.plat.kaihu.view.FixedCheckBox;
import com.evtanix.plat.kaihu.view.FixedRadioButton;

/**
 * BaseAbsActivity 的 LayoutInflater 工厂，用自定义控件替换 Button、CheckBox、RadioButton
 */
class CustomViewInflaterFactory implements LayoutInflaterFactory {

    final BaseAbsActivity activity;

    final boolean ensureClickEnabled;

    CustomViewInflaterFactory(BaseAbsActivity base, boolean ensureEnabled) {
        activity = base;
        ensureClickEnabled = ensureEnabled;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        Button v = null;

        // Button is replaced only when ensureClickEnabled is set, while CheckBox and RadioButton
        // are always replaced. Names must match exactly, so fully qualified tags are not replaced.
        if (ensureClickEnabled && "Button".equals(name)) {
            v = new EnsureClickButton(context, attrs);
        }
        if ("CheckBox".equals(name)) {
            v = new FixedCheckBox(context, attrs);
        }
        if ("RadioButton".equals(name)) {
            v = new FixedRadioButton(context, attrs);
        }

        if (v != null) {
            activity.checkOnClickListener(v, attrs);
        }

        // Returning null lets the inflater create the view in its usual way.
        return v;
    }
}
