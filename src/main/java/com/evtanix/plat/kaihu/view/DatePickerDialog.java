/*
 * An AlertDialog that wraps a DatePicker inflated from a layout, with the calendar view hidden.
 * The positive button reports the picked year, month and day to a DateSetCallback. The negative
 * button has a null listener, so it only dismisses the dialog. Each date change re-runs
 * DatePicker.init with this dialog as the listener. The current date is saved to the
 * instance-state Bundle under the keys "year", "month" and "day" and restored from them.
 */
package com.evtanix.plat.kaihu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.CommonUtil;

public class DatePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private final DatePicker datePicker;
    /**
     * May be null; in that case the OK button only dismisses the dialog.
     */
    private final DateSetCallback callBack;

    public DatePickerDialog(Context context, DateSetCallback callBack,
                            int year, int monthOfYear, int dayOfMonth) {
        // A theme of 0 leaves AlertDialog on its default dialog theme.
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
    }

    public DatePickerDialog(Context context, int theme,
                            DateSetCallback callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        this.callBack = callBack;
        // Uses the dialog's own context so that button texts and the inflated layout pick up the
        // dialog theme.
        Context themeContext = getContext();
        setButton(BUTTON_POSITIVE, themeContext.getText(R.string.kaihu_ok), this);
        setButton(BUTTON_NEGATIVE, themeContext.getText(R.string.kaihu_cancel),
                (OnClickListener) null);
        setIcon(0);
        setTitle("请选择时间");

        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setView then hosts it inside the AlertDialog body.
        View view = inflater.inflate(R.layout.kaihu_date_picker_dialog, null);
        setView(view);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);

        // initialize state
        updateDate(year, monthOfYear, dayOfMonth);
    }

    public DatePicker getPickerView() {
        return getDatePicker();
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    /**
     * Only the positive button is wired to this listener, so which is not checked.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (callBack != null) {
            // Clearing focus commits a value still being typed into a spinner field, so the
            // getters below read the edited value.
            datePicker.clearFocus();
            callBack.onDateSet(datePicker, datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    /**
     * Re-applies the changed date through init, which keeps this dialog registered as the
     * listener.
     */
    public void onDateChanged(DatePicker view, int year, int month,
                              int day) {
        updateDate(year, month, day);
    }

    /**
     * Month is zero-based, as DatePicker expects. Any exception from init, such as a date outside
     * the picker's range, is printed and swallowed, so the picker keeps its previous date.
     */
    private void updateDate(int year, int month, int day) {
        try {
            datePicker.init(year, month, day, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the values that onSaveInstanceState stored under these same keys; the keys in both
        // methods have to match.
        int year = CommonUtil.getIntBundle(savedInstanceState, "year");
        int month = CommonUtil.getIntBundle(savedInstanceState, "month");
        int day = CommonUtil.getIntBundle(savedInstanceState, "day");
        updateDate(year, month, day);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    public interface DateSetCallback {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

}
