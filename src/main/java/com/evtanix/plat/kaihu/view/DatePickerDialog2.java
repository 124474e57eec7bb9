/*
 * An alert dialog wrapping a DatePicker inflated from a layout, with its calendar view hidden. The
 * done button reports the chosen year, month and day to the listener, while cancel only dismisses.
 * The dialog registers itself as the picker's change listener through updateDate. It saves the
 * date into the instance state and restores it, so the selection survives recreation. Months are
 * 0-based as in Calendar.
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
import com.evtanix.plat.kaihu.util.AppUtils;

public class DatePickerDialog2 extends AlertDialog implements
        DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private final DatePicker datePicker;

    private final OnDateSetListener listener;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {
        /**
         * @param view
         *            The view associated with this listener.
         * @param year
         *            The year that was set.
         * @param monthOfYear
         *            The month that was set (0-11) for compatibility with
         *            {@link java.util.Calendar}.
         * @param dayOfMonth
         *            The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePickerDialog2(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        // Delegates with theme 0, leaving AlertDialog to choose its default theme.
        this(context, 0, callBack, year, monthOfYear, dayOfMonth);
    }

    public DatePickerDialog2(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        this.listener = callBack;
        Context myContext = getContext();

        // Only the positive button gets this dialog as listener, so onClick reports a date only
        // for done; the negative button's null listener just dismisses.
        setButton(BUTTON_POSITIVE, myContext.getText(R.string.date_time_done), this);
        setButton(BUTTON_NEGATIVE,
        		myContext.getText(R.string.cancel), (OnClickListener) null);
        setIcon(0);
        setTitle("请选择时间");

        LayoutInflater inflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fcb_dialog_date_picker, null);
        setView(view);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);

        datePicker.setCalendarViewShown(false);
        
        // initialize state
        updateDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Reached only from the done button; with no listener the click merely closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Clearing focus forces the dialog to commit any pending
            // changes, e.g. typed text in a NumberPicker.
            datePicker.clearFocus();
            listener.onDateSet(datePicker, datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    /**
     * Re-running init on every change keeps this dialog registered as the picker's listener with
     * the current date.
     */
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        updateDate(year, month, day);
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    private void updateDate(int year, int month, int day) {
        // Any exception from init is printed and swallowed, so the dialog still opens and the
        // picker keeps its previous date.
        try {
            datePicker.init(year, month, day, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = AppUtils.getInt(savedInstanceState, "year");
        int month = AppUtils.getInt(savedInstanceState, "month");
        int day = AppUtils.getInt(savedInstanceState, "day");
        // Goes through updateDate so the restored picker is again wired to this dialog as
        // listener.
        updateDate(year, month, day);
    }
}
