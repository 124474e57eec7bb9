package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;

/**
 * Nothing is set up when this activity starts: initPage is left empty.
 */
public class InfoConfirmActivity extends BaseAbsActivity {

    @Override
    public void initPage(Bundle bundle) {
    }

}
