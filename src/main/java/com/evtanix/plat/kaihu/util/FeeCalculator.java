/*
 * Computes stock trade fees with BigDecimal from float inputs. calculateFeeRaw builds the total
 * from a commission rate, while calculateFeeWithRounding works backwards from a known total to the
 * commission and its rate. Both use the shared stamp tax and transfer fee helpers and return a
 * FeeResult that stores every value as a two-decimal string. Rates are per ten-thousand of the
 * trade value, which is price times amount.
 */
package com.evtanix.plat.kaihu.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FeeCalculator {

    public static FeeResult calculateFeeWithRounding(boolean isSell, boolean noTransferFee, float price, float amount, float fee) {
        // new BigDecimal(float) keeps the exact binary value, so 0.1f becomes
        // 0.100000001490116..., not 0.1.
        BigDecimal priceBD = new BigDecimal(price);
        BigDecimal amountBD = new BigDecimal(amount);
        BigDecimal feeBD = new BigDecimal(fee);
        BigDecimal bd25 = new BigDecimal(2.5d);
        BigDecimal stampTax = calculateStampTax(isSell, priceBD, amountBD);
        BigDecimal transferFee = calculateTransferFee(noTransferFee, priceBD, amountBD);
        // Commission is whatever remains of the given total after stamp tax and transfer fee are
        // taken out.
        BigDecimal feeBD1 = feeBD.subtract(stampTax).subtract(transferFee);
        BigDecimal commission = feeBD1.setScale(2, BigDecimal.ROUND_HALF_UP);
        // 四舍五入后不等于5元时使用未舍入的值
        if (commission.compareTo(new BigDecimal(5)) != 0) {
            commission = feeBD1;
        }
        // Example: price 10, amount 100, buy, fee 6 gives transfer fee 1, commission 5, and rate
        // 5*10000/1000 = 50. A zero price or amount makes divide throw ArithmeticException.
        BigDecimal commissionRate = commission.multiply(new BigDecimal(10000)).divide(priceBD.multiply(amountBD), 10, RoundingMode.HALF_UP);

        /***********************************调整参数***************************************/
        boolean adjuest;
        BigDecimal referenceRate;
        // Only a commission of exactly 5 with a rate other than 2.5 is adjusted; compareTo ignores
        // scale, so 5.00 also counts. When the rate is above 2.5, the computed rate moves to
        // referenceRate and 2.5 is reported instead, so the example above reports 2.5 with
        // reference 50.
        if (commission.compareTo(new BigDecimal(5)) == 0 && commissionRate.compareTo(bd25) != 0) { //佣金最低5块钱
            adjuest = true;
            if (commissionRate.compareTo(bd25) == 1) {
                referenceRate = commissionRate;
                float rate = bd25.floatValue();
                commissionRate = new BigDecimal(rate);
            } else {
                referenceRate = bd25;
            }
        } else {
            adjuest = false;
            referenceRate = bd25;
        }
        return new FeeResult(commissionRate, feeBD, commission, stampTax, transferFee, adjuest, referenceRate);
    }

    //真实计算：佣金= 交易金额*费率，最低收5块钱
    public static FeeResult calculateFeeRaw(boolean isSell, boolean noTransferFee, float price, float amount, float rate) {
        BigDecimal priceBD = new BigDecimal(price);
        BigDecimal amountBD = new BigDecimal(amount);
        BigDecimal rateBD = new BigDecimal(rate);
        //股票费用 = 交易价格 * 数量 * 佣金费率 / 10000
        BigDecimal feeBD = priceBD.multiply(amountBD).multiply(rateBD).divide(new BigDecimal(10000), 10, RoundingMode.HALF_UP);
        if (feeBD.compareTo(new BigDecimal(5)) == -1) {
            feeBD = new BigDecimal(5);
        }
        // 印花税 = 交易价格 * 数量 * 2 / 100000(卖出)
        BigDecimal stampTax = calculateStampTax(isSell, priceBD, amountBD);
        // 过户费 = 交易价格 * 数量 / 1000
        BigDecimal transferFee = calculateTransferFee(noTransferFee, priceBD, amountBD);

        // 合计
        BigDecimal feeTotal = feeBD.add(stampTax).add(transferFee);

        // 费率, 合计, 股票费用, 印花税, 过户费
        return new FeeResult(rateBD, feeTotal, feeBD, stampTax, transferFee);
    }

    private static BigDecimal calculateStampTax(boolean isSell, BigDecimal priceBD, BigDecimal amountBD) {
        if (isSell) {
            BigDecimal stampTaxRate = new BigDecimal(2);
            // Two per hundred thousand of trade value, charged only on sells.
            return priceBD.multiply(amountBD).multiply(stampTaxRate).divide(new BigDecimal(1000 * 100), 10, RoundingMode.HALF_UP);
        } else
            return new BigDecimal(0);
    }

    private static BigDecimal calculateTransferFee(boolean noTransferFee, BigDecimal priceBD, BigDecimal amountBD) {
        if (noTransferFee) {
            return new BigDecimal(0);
        } else {
            // One per thousand of trade value, unless it is waived.
            return priceBD.multiply(amountBD).divide(new BigDecimal(1000), 10, RoundingMode.HALF_UP);
        }
    }

    /**
     * Built once from BigDecimals, with every value rounded half-up to two decimals, so a rate of
     * 2.4999 reads "2.50".
     */
    public static class FeeResult {
        private String commission; // 佣金
        private String amount; // 合计花费
        private String stampTax; // 印花税
        private String transferFee; // 过户费
        private String commissionRate; //股票费率
        private String referenceRate; //参考费率
        private boolean adjusted; //true 表示佣金率被调整
        private boolean belowMinimum; //true 表示佣金低于5元

        public FeeResult(BigDecimal commissionRate, BigDecimal amount, BigDecimal commission, BigDecimal stampTax, BigDecimal transferFee) {
            this(commissionRate, amount, commission, stampTax, transferFee, false, new BigDecimal(2.5d));
        }

        public FeeResult(BigDecimal commissionRate, BigDecimal amount, BigDecimal commission, BigDecimal stampTax, BigDecimal transferFee, boolean adjusted, BigDecimal referenceRate) {
            this.commissionRate = format(commissionRate);
            this.amount = format(amount);
            this.commission = format(commission);
            this.stampTax = format(stampTax);
            this.transferFee = format(transferFee);
            this.referenceRate = format(referenceRate);
            this.setAdjusted(adjusted);
            // Uses the unrounded commission, so 4.996 counts as below the minimum even though it
            // displays as "5.00"; calculateFeeRaw never produces this case because it floors
            // commission at 5.
            this.belowMinimum = commission.compareTo(new BigDecimal(5)) == -1;
        }

        private String format(BigDecimal value) {
            return value.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        public String getCommission() {
            return commission;
        }

        public String getCommissionRate() {
            return commissionRate;
        }

        public String getReferenceRate() {
            return referenceRate;
        }

        public String getTransferFee() {
            return transferFee;
        }

        public String getAmount() {
            return amount;
        }

        public String getStampTax() {
            return stampTax;
        }

        public boolean isAdjusted() {
            return adjusted;
        }

        public boolean isBelowMinimum() {
            return belowMinimum;
        }

        public void setAdjusted(boolean adjusted) {
            this.adjusted = adjusted;
        }
    }

}
