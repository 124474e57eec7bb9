/*
 * Opens the identity and tax steps against the local KaihuServer, taps their date fields and
 * drives the picker dialog returned by ShadowDialog.getLatestDialog. On the ID end-date
 * DatePickerDialog, the negative button applies the picked date and the neutral button sets the
 * long-term text. On the tax birthday DatePickerDialog2, the button labelled "确定" applies the
 * date. After each click the main looper is idled, so the field's text update runs before the
 * field is read.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.IdentityConfirmActi;
import com.evtanix.plat.kaihu.activity.khstep.PersonalTaxActi;
import com.evtanix.plat.kaihu.server.KaihuServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Date pickers as the steps open them: the ID card's end date takes the picked date on "complete"
 * or "长期" on the long-term button; the tax form's birthday takes the picked date on "确定".
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    @Test
    public void idCardEndDateIsPickedOrLongTerm() throws Exception {
        KaihuServer.startAndPoint();
        IdentityConfirmActi acti = Robolectric.buildActivity(IdentityConfirmActi.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView endDate = acti.findViewById(R.id.tv_end_date);

        endDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in updateDate count from zero, so (2031, 4, 9) is 9 May 2031, shown as 20310509.
        picker.getDatePicker().updateDate(2031, 4, 9);
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("20310509", endDate.getText().toString());

        endDate.performClick();
        // The field opens a new dialog on the second tap; only AlertDialog's getButton is needed
        // on it.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("长期", endDate.getText().toString());
    }

    @Test
    public void taxBirthdayIsTakenOnConfirm() throws Exception {
        KaihuServer.startAndPoint();
        PersonalTaxActi acti = Robolectric.buildActivity(PersonalTaxActi.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView birthday = acti.findViewById(R.id.text_birthday);

        birthday.performClick();
        DatePickerDialog2 picker = (DatePickerDialog2) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the field should read 1990-01-31.
        picker.getDatePicker().updateDate(1990, 0, 31);
        // Which of positive or negative carries the "确定" label is not assumed: both are checked,
        // and only the matching one is clicked.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if ("确定".contentEquals(picker.getButton(button).getText())) {
                picker.getButton(button).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals("1990-01-31", birthday.getText().toString());
    }
}
