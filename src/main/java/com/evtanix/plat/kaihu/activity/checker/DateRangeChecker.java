/*
 * Validates a certificate's end date against its start date and today, toasting the first rule
 * that fails and returning false.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

import com.evtanix.plat.kaihu.util.DateValidator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.evtanix.plat.kaihu.R;

/**
 * 证件有效期校验：截止日期为"长期"，或为 yyyyMMdd 且晚于起始日期、未过期。
 */
public class DateRangeChecker extends FieldChecker {

    public DateRangeChecker(Context context) {
        super(context);
    }

    public boolean check(String startDate, String endDate) {
        if (isEmpty(endDate)) {
            return fail(R.string.info_confirm_error_end_date);
        }
        // Any text containing 长期 passes at once, so no date checks apply to it.
        if (endDate.contains("长期")) {
            return true;
        }
        // Both dates are yyyyMMdd strings, so string order equals date order: 20301231 after
        // 20200101 passes, while an end date equal to the start fails.
        if (!DateValidator.isValidDate(endDate) || endDate.compareTo(startDate) <= 0) {
            return fail(R.string.info_confirm_error_end_date);
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        if (endDate.compareTo(today) < 0) {
            return fail(R.string.info_confirm_error_expired);
        }
        return true;
    }
}
