/*
 * Validates a certificate start date, failing with a toast for a blank or invalid yyyyMMdd value
 * or for a date after today.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

import com.evtanix.plat.kaihu.util.DateValidator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.evtanix.plat.kaihu.R;

/**
 * 证件起始日期校验：yyyyMMdd 格式且不晚于今天。
 */
public class StartDateChecker extends FieldChecker {

    public StartDateChecker(Context context) {
        super(context);
    }

    public boolean check(String startDate) {
        if (isEmpty(startDate) || !DateValidator.isValidDate(startDate)) {
            return fail(R.string.info_confirm_error_start_date);
        }
        // Today comes from the device clock in its default time zone.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // Fixed-width yyyyMMdd strings compare in date order, and only a later date fails, so
        // today itself passes.
        if (startDate.compareTo(today) > 0) {
            return fail(R.string.info_confirm_error_start_date_future);
        }
        return true;
    }
}
