/*
 * Works out stock trade fees in two directions: from a commission rate to a fee breakdown, or from
 * a total fee back to the effective rate. Both paths share calcStampDuty (sales only, one
 * thousandth of trade value) and calcTransferFee (Shanghai only, two hundred-thousandths of
 * value). Both wrap their amounts in FeeResult, which keeps each one as a two-decimal string.
 * Rates are per ten thousand of trade value, with 5 as the minimum commission and 2.5 as the base
 * rate.
 */
package com.evtanix.plat.kaihu.util;

import java.math.BigDecimal;

public class TradeFeeCalculator {

    /**
     * Holds amounts rounded half-up to two decimals, so callers get display strings rather than
     * numbers.
     */
    public static class FeeResult {
        private String rate;
        private String sum;
        private String commission;
        private String transferFee;
        private String stampDuty;
        private boolean inaccurate;
        private String baseRate;
        private boolean commissionUnderMin;

        /**
         * Uses a base rate of 2.5 and marks the result as accurate.
         */
        public FeeResult(BigDecimal rate, BigDecimal sum, BigDecimal commission, BigDecimal transferFee, BigDecimal stampDuty) {
            this(rate, sum, commission, transferFee, stampDuty, false, new BigDecimal(2.5));
        }

        private String format(BigDecimal number) {
            return number.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        }


        public String getCommission() {
            return commission;
        }

        public void setInaccurate(boolean inaccurate) {
            this.inaccurate = inaccurate;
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

        public boolean isInaccurate() {
            return inaccurate;
        }

        public boolean isCommissionUnderMin() {
            return commissionUnderMin;
        }

        public FeeResult(BigDecimal rate,
                         BigDecimal sum,
                         BigDecimal commission,
                         BigDecimal transferFee,
                         BigDecimal stampDuty,
                         boolean inaccurate,
                         BigDecimal baseRate) {

            this.rate = format(rate);
            this.sum = format(sum);
            this.commission = format(commission);
            this.transferFee = format(transferFee);
            this.stampDuty = format(stampDuty);
            this.baseRate = format(baseRate);
            setInaccurate(inaccurate);
            // Compares the unrounded commission with 5; calculateCommission raises commission to
            // at least 5, so this is never true for its results.
            commissionUnderMin = commission.compareTo(new BigDecimal(5)) == -1;
        }
    }

    /**
     * 根据 真实佣金资費
     * 计算出等效费率的值
     */
    public static FeeResult calculateRateFromSum(boolean shanghai,
                                                 boolean buying,
                                                 float price,
                                                 float count,
                                                 float sum) {
        BigDecimal bPrice = new BigDecimal(price);
        BigDecimal bCount = new BigDecimal(count);
        BigDecimal bSum = new BigDecimal(sum);
        // Base rate per ten thousand; the minimum-commission branch may swap it with the computed
        // rate.
        BigDecimal baseRate = new BigDecimal(2.5);
        BigDecimal stampDuty = calcStampDuty(buying, bPrice, bCount);
        BigDecimal transferFee = calcTransferFee(shanghai, bPrice, bCount);
        // Commission is whatever remains of the total after the fixed fees, so a total below those
        // fees gives a negative commission and rate.
        BigDecimal commission = bSum.subtract(transferFee).subtract(stampDuty);

        boolean inaccurate = false;

        // The float inputs seldom give exactly 5, so rounding to two decimals lets a total that
        // hit the minimum compare equal to 5.
        BigDecimal commissionScale = commission.setScale(2, BigDecimal.ROUND_HALF_UP);

        // 佣金保留两位小数后为5时，使用保留两位小数的值
        if (commissionScale.compareTo(new BigDecimal(5)) == 0) {
            commission = commissionScale;
        }

        // Example: commission 23.2 on price 10 × count 10000 gives 23.2 × 10000 / 100000 = 2.32.
        BigDecimal rate = commission
                .multiply(new BigDecimal(10000))
                .divide(bPrice.multiply(bCount), 10, BigDecimal.ROUND_HALF_UP);

        // A commission of exactly 5 means the minimum was charged, so the true rate cannot be told
        // from the total. Example: price 10, count 1000, Shanghai buy, total 5.2 gives transfer
        // fee 0.2, commission 5 and rate 5. That rate is above 2.5, so rate becomes 2.5, baseRate
        // becomes 5 and the result is marked inaccurate.
        if (commission.compareTo(new BigDecimal(5)) == 0 && rate.compareTo(baseRate) != 0) {
            // A computed rate below the base rate is kept as it is and only marked inaccurate.
            if (rate.compareTo(baseRate) == 1) {
                BigDecimal tmp = rate;
                rate = new BigDecimal(baseRate.floatValue());
                baseRate = tmp;
            }
            inaccurate = true;
        }

        return new FeeResult(rate, bSum, commission, transferFee, stampDuty, inaccurate, baseRate);
    }

    /**
     * Buying pays no stamp duty; selling pays value / 1000, e.g. 10 × 1000 shares gives 10.
     */
    private static BigDecimal calcStampDuty(boolean buying, BigDecimal price, BigDecimal count) {
        return buying ? new BigDecimal(0) : price
                .multiply(count)
                .divide(new BigDecimal(1000), 10, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 根据费率费用计算手续费佣金等
     *
     * @param shanghai 上海
     * @param buying   买入
     * @param price    价格
     * @param count    股数
     * @param rate     费率
     */
    public static FeeResult calculateCommission(boolean shanghai,
                                                boolean buying,
                                                float price,
                                                float count,
                                                float rate) {
        BigDecimal bPrice = new BigDecimal(price);
        BigDecimal bCount = new BigDecimal(count);
        BigDecimal bRate = new BigDecimal(rate);
        // Example: price 10, count 1000, rate 2.5 gives 10000 × 2.5 / 10000 = 2.5.
        BigDecimal commission = bPrice.multiply(bCount).multiply(bRate)
                .divide(new BigDecimal(10000), 10, BigDecimal.ROUND_HALF_UP);
        // Raises any commission below 5 to 5, so the 2.5 in the example above becomes 5.
        if (commission.compareTo(new BigDecimal(5)) == -1) {
            commission = new BigDecimal(5);
        }
        BigDecimal transferFee = calcTransferFee(shanghai, bPrice, bCount);
        BigDecimal stampDuty = calcStampDuty(buying, bPrice, bCount);
        // Continuing the example as a Shanghai sale: 5 + 0.2 transfer fee + 10 stamp duty = 15.2.
        BigDecimal sum = commission.add(transferFee).add(stampDuty);
        return new FeeResult(bRate, sum, commission, transferFee, stampDuty);
    }

    /**
     * Only Shanghai trades pay it, at value × 2 / 100000; e.g. value 10000 gives 0.2.
     */
    private static BigDecimal calcTransferFee(boolean shanghai, BigDecimal price, BigDecimal count) {
        return shanghai ? price
                .multiply(count)
                .multiply(new BigDecimal(2))
                .divide(new BigDecimal(100000), 10, BigDecimal.ROUND_HALF_UP)
                : new BigDecimal(0);
    }
}
