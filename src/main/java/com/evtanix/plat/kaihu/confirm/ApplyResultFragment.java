package com.evtanix.plat.kaihu.confirm;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.activity.BaseActivity;

/**
 * Base of the fragments a step screen shows in its content area (BaseActivity.showFrament): the
 * screen picks the fragment class from the broker's settings and the fragment works through it.
 */
public class ApplyResultFragment extends Fragment {

    protected BaseActivity activity;

    /**
     * The fragment class must have a public no-argument constructor.
     */
    public static ApplyResultFragment newInstance(Class<? extends ApplyResultFragment> cls, BaseActivity activity) {
        try {
            ApplyResultFragment fragment = cls.newInstance();
            fragment.activity = activity;
            return fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system re-creates gets its screen here.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }
}
