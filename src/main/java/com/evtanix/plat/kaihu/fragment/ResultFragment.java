/*
 * Result page with an icon, a title, a message and one action button, drawn from resource ids set
 * before the view is created. Subclasses call setContent in their constructors, and that body runs
 * after the field defaults here, so their values win. setAction replaces the button's default
 * closing of the screen with starting an intent for a result.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;

/**
 * 开户结果页：图标、标题、说明和一个按钮。按钮打开设置的下一步页面（等待其结果），
 * 没有下一步时关闭所在页面。
 */
public class ResultFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only through setActivity. While it is null, clicks on the button do nothing.
     */
    protected BaseActivity activity;
    private int iconRes = R.drawable.kaihu_ic_result_wait;
    private int titleRes;
    private int messageRes;
    /**
     * Default label, replaced together with the intent by setAction.
     */
    private int actionRes = R.string.kaihu_result_done;
    private Intent actionIntent;
    private int requestCode;

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    protected void setContent(int iconRes, int titleRes, int messageRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * The button starts intent for requestCode instead of closing the page.
     */
    void setAction(int actionRes, Intent intent, int requestCode) {
        this.actionRes = actionRes;
        this.actionIntent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kaihu_fragment_apply_result, container, false);
        ((ImageView) root.findViewById(R.id.iv_result_icon)).setImageResource(iconRes);
        // A zero id leaves the layout's own text in place, as happens for the message when
        // setContent passes 0.
        if (titleRes != 0) {
            ((TextView) root.findViewById(R.id.tv_result_title)).setText(titleRes);
        }
        if (messageRes != 0) {
            ((TextView) root.findViewById(R.id.tv_result_message)).setText(messageRes);
        }
        Button action = (Button) root.findViewById(R.id.btn_result_action);
        action.setText(actionRes);
        action.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_result_action && activity != null) {
            // requestCode stays 0 unless setAction gave one. Without setAction the button finishes
            // the screen.
            if (actionIntent != null) {
                activity.startActivityForResult(actionIntent, requestCode);
            } else {
                activity.finish();
            }
        }
    }
}
