/*
 * Checks that CommonUtil.showInfoDialog puts its title and its message into the dialog's title and
 * content views, then presses the dialog's OK button.
 */
package com.jalvirex.mobile.account_pa.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.solvator.app.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void infoDialogShowsItsTitleAndItsText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The message comes before the title in the argument list: "提示" is the title and the first
        // string is the content.
        Dialog dialog = CommonUtil.showInfoDialog(activity, "照片类别不能为空", "提示", "");

        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_pakh_dialog_title)).getText().toString());
        assertEquals("照片类别不能为空", ((TextView) dialog.findViewById(R.id.tv_pakh_dialog_content)).getText().toString());
        // The test fails if the OK button's click listener throws.
        dialog.findViewById(R.id.btn_pakh_dialog_ok).performClick();
    }
}
