/*
 * Computes a stock trade's fee breakdown as two-decimal strings. It either backs out the
 * commission and rate from a known total fee, or builds the total from a rate given per 10000 of
 * trade value. Both paths share calcTransferFee, charged only when sh is true, and calcCommission,
 * charged only when buy is false. Both wrap their numbers in FeeResult, which formats every amount
 * with HALF_UP rounding.
 */
package com.evtanix.plat.kaihu.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 各种费用计算
 */

public class FeeCalculator {

    /**
     * Takes sum as the total fee, treats what is left after the transfer fee and the sell-side
     * charge as commission, and expresses it per 10000 of trade value. Example: sh, sell, price
     * 10, count 1000, sum 25 gives 0.2 and 10 for the two charges, so commission is 14.8 and rate
     * is 14.8, with base rate 2.5 and changed false.
     */
    public static FeeResult calculateFromSum(boolean sh, boolean buy, float price, float count, float sum) {
        BigDecimal bdPrice = new BigDecimal(price);
        BigDecimal bdCount = new BigDecimal(count);
        BigDecimal bdSum = new BigDecimal(sum);
        BigDecimal bd25 = new BigDecimal(2.5);

        boolean changed = false;
        BigDecimal bdComm = calcCommission(buy, bdPrice, bdCount);
        BigDecimal bdTransfer = calcTransferFee(sh, bdPrice, bdCount);
        BigDecimal bdFinalTax = bdSum.subtract(bdTransfer).subtract(bdComm);
        BigDecimal totalTax = bdFinalTax.setScale(2, BigDecimal.ROUND_HALF_UP);
        // The rounded value is kept only when it equals 5 exactly, so the test against 5 below
        // sees 5.00 for a remainder such as 4.999; any other remainder keeps its full precision.
        if (totalTax.compareTo(new BigDecimal(5)) != 0) {
            totalTax = bdFinalTax;
        }
        BigDecimal totalRate = totalTax.multiply(new BigDecimal(10000)).divide(bdPrice.multiply(bdCount), 10, RoundingMode.HALF_UP);
        BigDecimal finalRate = totalRate;
        // A commission of exactly 5 marks the rate as inexact. A computed rate above 2.5 is then
        // reported as 2.5, with the computed rate as base rate, while a lower rate is reported as
        // is, with 2.5 as base rate.
        if (totalTax.compareTo(new BigDecimal(5)) == 0 && totalRate.compareTo(bd25) != 0) {
            changed = true;
            if (totalRate.compareTo(bd25) == 1) {
                finalRate = new BigDecimal(bd25.floatValue());
            } else {
                finalRate = totalRate;
                totalRate = bd25;
            }
        } else {
            finalRate = totalRate;
            totalRate = bd25;
        }
        return new FeeResult(finalRate, bdSum, totalTax, bdTransfer, bdComm, changed, totalRate);
    }

    public static FeeResult calculateFromRate(boolean sh, boolean buy, float price, float count, float rate) {
        BigDecimal bdPrice = new BigDecimal(price);
        BigDecimal bdCount = new BigDecimal(count);
        BigDecimal bdRate = new BigDecimal(rate);

        // The rate is per 10000 of trade value and the result is raised to a floor of 5; for
        // example, value 10000 at rate 2.5 gives 2.5, which becomes 5. So commissionBelowMin is
        // always false on this path.
        BigDecimal bdComm = bdPrice.multiply(bdCount).multiply(bdRate).divide(new BigDecimal(10000), 10, RoundingMode.HALF_UP);
        bdComm = bdComm.compareTo(new BigDecimal(5)) == -1 ? new BigDecimal(5) : bdComm;
        BigDecimal bdTransfer = calcTransferFee(sh, bdPrice, bdCount);
        BigDecimal bdFinalTax = calcCommission(buy, bdPrice, bdCount);
        BigDecimal sum = bdComm.add(bdTransfer).add(bdFinalTax);
        return new FeeResult(bdRate, sum, bdComm, bdTransfer, bdFinalTax);
    }

    private static BigDecimal calcCommission(boolean buy, BigDecimal bdPrice, BigDecimal bdCount) {
        return buy ? new BigDecimal(0) : bdPrice.multiply(bdCount).divide(new BigDecimal(1000), 10, RoundingMode.HALF_UP);
    }

    private static BigDecimal calcTransferFee(boolean sh, BigDecimal bdPrice, BigDecimal bdCount) {
        return sh ? bdPrice.multiply(bdCount).multiply(new BigDecimal(2)).divide(new BigDecimal(100000), 10, RoundingMode.HALF_UP) : new BigDecimal(0);
    }

    public static class FeeResult {
        private String sum;
        private String rate;
        private String commission;
        private String baseRate;
        private String transferFee;
        private String stampDuty;
        private boolean inaccurateRate;
        private boolean commissionBelowMin;

        public FeeResult(BigDecimal rate, BigDecimal sum, BigDecimal commission,
                         BigDecimal transferFee, BigDecimal stampDuty){
            this(rate, sum, commission, transferFee, stampDuty, false, new BigDecimal(2.5));
        }

        public FeeResult(BigDecimal rate, BigDecimal sum, BigDecimal commission, BigDecimal transferFee,
                         BigDecimal stampDuty, boolean inaccurateRate, BigDecimal baseRate) {
            this.rate = format(rate);
            this.sum = format(sum);
            this.commission = format(commission);
            this.transferFee = format(transferFee);
            this.stampDuty = format(stampDuty);
            this.baseRate = format(baseRate);
            setInaccurateRate(inaccurateRate);
            this.commissionBelowMin = commission.compareTo(new BigDecimal(5)) == -1;
        }

        private String format(BigDecimal decimal) {
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return decimal.toString();
        }

        public String getCommission() {
            return commission;
        }

        public String getRate() {
            return rate;
        }

        public String getBaseRate() {
            return baseRate;
        }

        public String getStampDuty() {
            return stampDuty;
        }

        public String getSum() {
            return sum;
        }

        public String getTransferFee() {
            return transferFee;
        }

        public boolean isInaccurateRate() {
            return inaccurateRate;
        }

        public boolean isCommissionBelowMin() {
            return commissionBelowMin;
        }

        public void setInaccurateRate(boolean inaccurateRate) {
            this.inaccurateRate = inaccurateRate;
        }
    }
}
