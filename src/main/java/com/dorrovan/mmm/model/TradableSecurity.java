/*
 * Holds 39 independent double settings for a security. By name they group into position
 * restrictions, stock, option and construct limits, coefficients, security frames, money-moved and
 * short values, and value, amount and limit triples for bonds, MAKAM, warrants and rights. One
 * positional constructor sets them all together. Each can later be read or overwritten through its
 * own getter and setter, and toString prints them all. The class computes nothing from them and
 * checks none of them.
 */
package com.dorrovan.mmm.model;

public class TradableSecurity {

    /**
     * Every field is a plain double stored exactly as given. Negative, zero, NaN or infinite
     * values are kept unchanged, and no field is derived from another.
     */
    private double positionRestrictionTA;
    private double positionRestrictionDollar;

    /**
     * The stock group has a value and an amount field here, and its limit sits apart as
     * stockMaxLimit below. The amount is a double, so a fractional value such as 2.5 is kept as
     * is.
     */
    private double maxStocksValue;
    private double maxStocksAmount;

    /**
     * These three coefficients are stored side by side, and nothing in this class links the
     * in-basket and not-in-basket values or applies either one.
     */
    private double stockCoefficientInBasket;
    private double stockCoefficientNotInBasket;
    private double demandCoefficient;

    /**
     * The stock and option money values sit here, apart from the stock and option limit fields
     * that follow.
     */
    private double stockValueInMoney;
    private double optionValueInMoney;

    /**
     * The option group has an amount and a limit but no value field of its own. The contructAndC1
     * group has value, amount and limit fields, in that order.
     */
    private double stockMaxLimit;
    private double optionMaxAmount;
    private double optionMaxLimit;
    private double contructAndC1MaxValue;
    private double contructAndC1MaxAmount;
    private double contructAndC1MaxLimit;


    /**
     * There are five securityFrame fields, one per suffix, and each changes only through the
     * constructor or its own setter.
     */
    private double securityFrameTA;
    private double securityFrameDOLLAR;
    private double securityFrameBANK;
    private double securityFrameEURO;
    private double securityFrameOptions;

    /**
     * MoneyMoved and ShortValue fields come in pairs for TA75, GovermentBond and stocks, while
     * TA25 has only a ShortValue. The two GovermentBond fields start with an uppercase letter,
     * unlike their constructor parameters and setter parameters.
     */
    private double TA25ShortValue;
    private double TA75MoneyMoved;
    private double TA75ShortValue;
    private double GovermentBondMoneyMoved;
    private double GovermentBondShortValue;
    private double stocksMoneyMoved;

    private double stocksShortValue;


    /**
     * The bond, MAKAM, warrant and right groups each have Value, Amount and Limit fields in that
     * order, and the constructor takes them in the same order.
     */
    private double maxBondValue;
    private double maxBondAmount;
    private double maxBondLimit;

    private double maxMAKAMValue;
    private double maxMAKAMAmount;
    private double maxMAKAMLimit;

    private double maxWarrantValue;
    private double maxWarrantAmount;
    private double maxWarrantLimit;

    private double maxRightValue;
    private double maxRightAmount;
    private double maxRightLimit;

    /**
     * All 39 parameters are double and positional, so swapping two arguments still compiles and
     * silently stores each value in the other's field. Callers must follow the exact declaration
     * order.
     */
    public TradableSecurity(double positionRestrictionTA, double positionRestrictionDollar,
            double maxStocksValue, double maxStocksAmount, double stockCoefficientInBasket,
            double stockCoefficientNotInBasket, double demandCoefficient,
            double stockValueInMoney, double optionValueInMoney, double stockMaxLimit,
            double optionMaxAmount, double optionMaxLimit, double contructAndC1MaxValue,
            double contructAndC1MaxAmount, double contructAndC1MaxLimit, double securityFrameTA,
            double securityFrameDOLLAR, double securityFrameBANK, double securityFrameEURO,
            double securityFrameOptions, double TA25ShortValue, double TA75MoneyMoved,
            double TA75ShortValue, double govermentBondMoneyMoved,
            double govermentBondShortValue, double stocksMoneyMoved, double stocksShortValue,
            double maxBondValue, double maxBondAmount, double maxBondLimit, double maxMAKAMValue,
            double maxMAKAMAmount, double maxMAKAMLimit, double maxWarrantValue,
            double maxWarrantAmount, double maxWarrantLimit, double maxRightValue,
            double maxRightAmount, double maxRightLimit) {
        // Each parameter is copied into the field of the same name. Only the two GovermentBond
        // parameters differ from their fields, in the case of their first letter.
        this.positionRestrictionTA = positionRestrictionTA;
        this.positionRestrictionDollar = positionRestrictionDollar;
        this.maxStocksValue = maxStocksValue;
        this.maxStocksAmount = maxStocksAmount;
        this.stockCoefficientInBasket = stockCoefficientInBasket;
        this.stockCoefficientNotInBasket = stockCoefficientNotInBasket;
        this.demandCoefficient = demandCoefficient;
        this.stockValueInMoney = stockValueInMoney;
        this.optionValueInMoney = optionValueInMoney;
        this.stockMaxLimit = stockMaxLimit;
        this.optionMaxAmount = optionMaxAmount;
        this.optionMaxLimit = optionMaxLimit;
        this.contructAndC1MaxValue = contructAndC1MaxValue;
        this.contructAndC1MaxAmount = contructAndC1MaxAmount;
        this.contructAndC1MaxLimit = contructAndC1MaxLimit;
        this.securityFrameTA = securityFrameTA;
        this.securityFrameDOLLAR = securityFrameDOLLAR;
        this.securityFrameBANK = securityFrameBANK;
        this.securityFrameEURO = securityFrameEURO;
        this.securityFrameOptions = securityFrameOptions;
        this.TA25ShortValue = TA25ShortValue;
        this.TA75MoneyMoved = TA75MoneyMoved;
        this.TA75ShortValue = TA75ShortValue;
        this.GovermentBondMoneyMoved = govermentBondMoneyMoved;
        this.GovermentBondShortValue = govermentBondShortValue;
        this.stocksMoneyMoved = stocksMoneyMoved;
        this.stocksShortValue = stocksShortValue;
        this.maxBondValue = maxBondValue;
        this.maxBondAmount = maxBondAmount;
        this.maxBondLimit = maxBondLimit;
        this.maxMAKAMValue = maxMAKAMValue;
        this.maxMAKAMAmount = maxMAKAMAmount;
        this.maxMAKAMLimit = maxMAKAMLimit;
        this.maxWarrantValue = maxWarrantValue;
        this.maxWarrantAmount = maxWarrantAmount;
        this.maxWarrantLimit = maxWarrantLimit;
        this.maxRightValue = maxRightValue;
        this.maxRightAmount = maxRightAmount;
        this.maxRightLimit = maxRightLimit;
    }

    /**
     * Getters return the stored field unchanged. Setters overwrite it with no check and no
     * synchronization, so any holder of an instance can change a setting after construction.
     */
    public double getPositionRestrictionTA() {
        return positionRestrictionTA;
    }

    /**
     * A call such as setPositionRestrictionTA(-5) stores -5 as it is, because no setter checks
     * range or sign.
     */
    public void setPositionRestrictionTA(double positionRestrictionTA) {
        this.positionRestrictionTA = positionRestrictionTA;
    }

    public double getPositionRestrictionDollar() {
        return positionRestrictionDollar;
    }

    public void setPositionRestrictionDollar(double positionRestrictionDollar) {
        this.positionRestrictionDollar = positionRestrictionDollar;
    }

    public double getMaxStocksValue() {
        return maxStocksValue;
    }

    public void setMaxStocksValue(double maxStocksValue) {
        this.maxStocksValue = maxStocksValue;
    }

    public double getMaxStocksAmount() {
        return maxStocksAmount;
    }

    public void setMaxStocksAmount(double maxStocksAmount) {
        this.maxStocksAmount = maxStocksAmount;
    }

    public double getStockCoefficientInBasket() {
        return stockCoefficientInBasket;
    }

    public void setStockCoefficientInBasket(double stockCoefficientInBasket) {
        this.stockCoefficientInBasket = stockCoefficientInBasket;
    }

    public double getStockCoefficientNotInBasket() {
        return stockCoefficientNotInBasket;
    }

    public void setStockCoefficientNotInBasket(double stockCoefficientNotInBasket) {
        this.stockCoefficientNotInBasket = stockCoefficientNotInBasket;
    }

    public double getDemandCoefficient() {
        return demandCoefficient;
    }

    public void setDemandCoefficient(double demandCoefficient) {
        this.demandCoefficient = demandCoefficient;
    }

    public double getStockValueInMoney() {
        return stockValueInMoney;
    }

    public void setStockValueInMoney(double stockValueInMoney) {
        this.stockValueInMoney = stockValueInMoney;
    }

    public double getOptionValueInMoney() {
        return optionValueInMoney;
    }

    public void setOptionValueInMoney(double optionValueInMoney) {
        this.optionValueInMoney = optionValueInMoney;
    }

    public double getStockMaxLimit() {
        return stockMaxLimit;
    }

    public void setStockMaxLimit(double stockMaxLimit) {
        this.stockMaxLimit = stockMaxLimit;
    }

    public double getOptionMaxAmount() {
        return optionMaxAmount;
    }

    public void setOptionMaxAmount(double optionMaxAmount) {
        this.optionMaxAmount = optionMaxAmount;
    }

    public double getOptionMaxLimit() {
        return optionMaxLimit;
    }

    public void setOptionMaxLimit(double optionMaxLimit) {
        this.optionMaxLimit = optionMaxLimit;
    }

    public double getContructAndC1MaxValue() {
        return contructAndC1MaxValue;
    }

    public void setContructAndC1MaxValue(double contructAndC1MaxValue) {
        this.contructAndC1MaxValue = contructAndC1MaxValue;
    }

    public double getContructAndC1MaxAmount() {
        return contructAndC1MaxAmount;
    }

    public void setContructAndC1MaxAmount(double contructAndC1MaxAmount) {
        this.contructAndC1MaxAmount = contructAndC1MaxAmount;
    }

    public double getContructAndC1MaxLimit() {
        return contructAndC1MaxLimit;
    }

    public void setContructAndC1MaxLimit(double contructAndC1MaxLimit) {
        this.contructAndC1MaxLimit = contructAndC1MaxLimit;
    }

    public double getSecurityFrameTA() {
        return securityFrameTA;
    }

    public void setSecurityFrameTA(double securityFrameTA) {
        this.securityFrameTA = securityFrameTA;
    }

    public double getSecurityFrameDOLLAR() {
        return securityFrameDOLLAR;
    }

    public void setSecurityFrameDOLLAR(double securityFrameDOLLAR) {
        this.securityFrameDOLLAR = securityFrameDOLLAR;
    }

    public double getSecurityFrameBANK() {
        return securityFrameBANK;
    }

    public void setSecurityFrameBANK(double securityFrameBANK) {
        this.securityFrameBANK = securityFrameBANK;
    }

    public double getSecurityFrameEURO() {
        return securityFrameEURO;
    }

    public void setSecurityFrameEURO(double securityFrameEURO) {
        this.securityFrameEURO = securityFrameEURO;
    }

    public double getSecurityFrameOptions() {
        return securityFrameOptions;
    }

    public void setSecurityFrameOptions(double securityFrameOptions) {
        this.securityFrameOptions = securityFrameOptions;
    }

    public double getTA25ShortValue() {
        return TA25ShortValue;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is needed. Without it the
     * assignment would change only the parameter.
     */
    public void setTA25ShortValue(double TA25ShortValue) {
        this.TA25ShortValue = TA25ShortValue;
    }

    public double getTA75MoneyMoved() {
        return TA75MoneyMoved;
    }

    public void setTA75MoneyMoved(double TA75MoneyMoved) {
        this.TA75MoneyMoved = TA75MoneyMoved;
    }

    public double getTA75ShortValue() {
        return TA75ShortValue;
    }

    public void setTA75ShortValue(double TA75ShortValue) {
        this.TA75ShortValue = TA75ShortValue;
    }

    public double getGovermentBondMoneyMoved() {
        return GovermentBondMoneyMoved;
    }

    public void setGovermentBondMoneyMoved(double govermentBondMoneyMoved) {
        // No this. prefix is needed here because the field name starts with an uppercase G and the
        // parameter with a lowercase one. Renaming the parameter to match the field would turn
        // this line into a self-assignment that leaves the field unchanged.
        GovermentBondMoneyMoved = govermentBondMoneyMoved;
    }

    public double getGovermentBondShortValue() {
        return GovermentBondShortValue;
    }

    public void setGovermentBondShortValue(double govermentBondShortValue) {
        // This setter relies on the same difference in the case of the first letter as
        // setGovermentBondMoneyMoved.
        GovermentBondShortValue = govermentBondShortValue;
    }

    public double getStocksMoneyMoved() {
        return stocksMoneyMoved;
    }

    public void setStocksMoneyMoved(double stocksMoneyMoved) {
        this.stocksMoneyMoved = stocksMoneyMoved;
    }

    public double getStocksShortValue() {
        return stocksShortValue;
    }

    public void setStocksShortValue(double stocksShortValue) {
        this.stocksShortValue = stocksShortValue;
    }

    public double getMaxBondValue() {
        return maxBondValue;
    }

    public void setMaxBondValue(double maxBondValue) {
        this.maxBondValue = maxBondValue;
    }

    public double getMaxBondAmount() {
        return maxBondAmount;
    }

    public void setMaxBondAmount(double maxBondAmount) {
        this.maxBondAmount = maxBondAmount;
    }

    public double getMaxBondLimit() {
        return maxBondLimit;
    }

    public void setMaxBondLimit(double maxBondLimit) {
        this.maxBondLimit = maxBondLimit;
    }

    public double getMaxMAKAMValue() {
        return maxMAKAMValue;
    }

    public void setMaxMAKAMValue(double maxMAKAMValue) {
        this.maxMAKAMValue = maxMAKAMValue;
    }

    public double getMaxMAKAMAmount() {
        return maxMAKAMAmount;
    }

    public void setMaxMAKAMAmount(double maxMAKAMAmount) {
        this.maxMAKAMAmount = maxMAKAMAmount;
    }

    public double getMaxMAKAMLimit() {
        return maxMAKAMLimit;
    }

    public void setMaxMAKAMLimit(double maxMAKAMLimit) {
        this.maxMAKAMLimit = maxMAKAMLimit;
    }

    public double getMaxWarrantValue() {
        return maxWarrantValue;
    }

    public void setMaxWarrantValue(double maxWarrantValue) {
        this.maxWarrantValue = maxWarrantValue;
    }

    public double getMaxWarrantAmount() {
        return maxWarrantAmount;
    }

    public void setMaxWarrantAmount(double maxWarrantAmount) {
        this.maxWarrantAmount = maxWarrantAmount;
    }

    public double getMaxWarrantLimit() {
        return maxWarrantLimit;
    }

    public void setMaxWarrantLimit(double maxWarrantLimit) {
        this.maxWarrantLimit = maxWarrantLimit;
    }

    public double getMaxRightValue() {
        return maxRightValue;
    }

    public void setMaxRightValue(double maxRightValue) {
        this.maxRightValue = maxRightValue;
    }

    public double getMaxRightAmount() {
        return maxRightAmount;
    }

    public void setMaxRightAmount(double maxRightAmount) {
        this.maxRightAmount = maxRightAmount;
    }

    public double getMaxRightLimit() {
        return maxRightLimit;
    }

    public void setMaxRightLimit(double maxRightLimit) {
        this.maxRightLimit = maxRightLimit;
    }

    @Override
    public String toString() {
        // Prints all 39 fields in declaration order, using Java's default double formatting, so
        // ten million appears as 1.0E7 and 0.5 as 0.5. A new field shows up here only if it is
        // added to this string by hand.
        return "TradableSecurity{" +
                "positionRestrictionTA=" + positionRestrictionTA +
                ", positionRestrictionDollar=" + positionRestrictionDollar +
                ", maxStocksValue=" + maxStocksValue +
                ", maxStocksAmount=" + maxStocksAmount +
                ", stockCoefficientInBasket=" + stockCoefficientInBasket +
                ", stockCoefficientNotInBasket=" + stockCoefficientNotInBasket +
                ", demandCoefficient=" + demandCoefficient +
                ", stockValueInMoney=" + stockValueInMoney +
                ", optionValueInMoney=" + optionValueInMoney +
                ", stockMaxLimit=" + stockMaxLimit +
                ", optionMaxAmount=" + optionMaxAmount +
                ", optionMaxLimit=" + optionMaxLimit +
                ", contructAndC1MaxValue=" + contructAndC1MaxValue +
                ", contructAndC1MaxAmount=" + contructAndC1MaxAmount +
                ", contructAndC1MaxLimit=" + contructAndC1MaxLimit +
                ", securityFrameTA=" + securityFrameTA +
                ", securityFrameDOLLAR=" + securityFrameDOLLAR +
                ", securityFrameBANK=" + securityFrameBANK +
                ", securityFrameEURO=" + securityFrameEURO +
                ", securityFrameOptions=" + securityFrameOptions +
                ", TA25ShortValue=" + TA25ShortValue +
                ", TA75MoneyMoved=" + TA75MoneyMoved +
                ", TA75ShortValue=" + TA75ShortValue +
                ", GovermentBondMoneyMoved=" + GovermentBondMoneyMoved +
                ", GovermentBondShortValue=" + GovermentBondShortValue +
                ", stocksMoneyMoved=" + stocksMoneyMoved +
                ", stocksShortValue=" + stocksShortValue +
                ", maxBondValue=" + maxBondValue +
                ", maxBondAmount=" + maxBondAmount +
                ", maxBondLimit=" + maxBondLimit +
                ", maxMAKAMValue=" + maxMAKAMValue +
                ", maxMAKAMAmount=" + maxMAKAMAmount +
                ", maxMAKAMLimit=" + maxMAKAMLimit +
                ", maxWarrantValue=" + maxWarrantValue +
                ", maxWarrantAmount=" + maxWarrantAmount +
                ", maxWarrantLimit=" + maxWarrantLimit +
                ", maxRightValue=" + maxRightValue +
                ", maxRightAmount=" + maxRightAmount +
                ", maxRightLimit=" + maxRightLimit +
                '}';
    }
}
