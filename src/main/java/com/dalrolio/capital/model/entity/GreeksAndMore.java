/*
 * Accumulates option sensitivities together with position figures: value, activity sum, NLX value,
 * value for interest and commission. Values come in through the full constructor, a delta-only
 * constructor or setters. addGreeks and subtractGreeks then fold another instance in or out field
 * by field, so a running total can be built over many positions and later corrected by removing
 * one of them. The copy constructor duplicates every field, giving a separate object to accumulate
 * into without touching the source.
 */
package com.dalrolio.capital.model.entity;

public class GreeksAndMore {
    private float delta = 0f;
    private double adjustedDelta = 0;
    private float deltaInMoney = 0f;

    private float vega = 0f;
    private float gamma = 0f;
    private double adjustedGamma = 0;
    private double compositeGamma = 0;
    private float theta = 0f;
    private float vanna = 0f;
    private double adjustedVanna = 0;
    private float vomma = 0f;

    private float normalizedVega = 0f;
    private float normalizedVomma = 0f;
    private double speed;                // Rate of change of gamma in relation to spot price (dGamma/dSpot)
    private double ultima;
    private double zomma;                // Rate of change of gamma in relation to implied volatility (dGamma/dVol)
    private double dvdt;

    /**
     * These position figures are summed and subtracted along with the Greeks in addSubtractGreeks.
     */
    private float positionValue = 0f;
    private float positionActivitySum =0f;
    private float positionValueNLX = 0f;
    private float positionValueForInterest = 0;

    private float commission = 0;

    /**
     * The parameter order differs from the field order, and many neighbouring parameters share a
     * type, so swapped arguments still compile; callers must follow this exact sequence.
     * totalActivitySum is stored in positionActivitySum.
     */
    public GreeksAndMore(float delta, float vega, float gamma, float theta,
                         float vanna, float vomma, double speed, double ultima,
                         double zomma, double dvdt, float positionValue, float totalActivitySum,
                         float normalizedVega, float normalizedVomma, double adjustedDelta,
                         double adjustedGamma, double adjustedVanna, float deltaInMoney,
                         float positionValueNLX, double compositeGamma, float positionValueForInterest,
                         float commission) {
        this.delta = delta;
        this.vega = vega;
        this.gamma = gamma;
        this.theta = theta;
        this.vanna = vanna;
        this.vomma = vomma;
        this.speed = speed;
        this.ultima = ultima;
        this.zomma = zomma;
        this.dvdt = dvdt;
        this.positionValue = positionValue;
        this.positionActivitySum = totalActivitySum;
        this.normalizedVega = normalizedVega;
        this.normalizedVomma = normalizedVomma;
        this.adjustedDelta = adjustedDelta;
        this.adjustedGamma = adjustedGamma;
        this.adjustedVanna = adjustedVanna;
        this.deltaInMoney = deltaInMoney;
        this.positionValueNLX = positionValueNLX;
        this.compositeGamma = compositeGamma;
        this.positionValueForInterest = positionValueForInterest;
        this.commission = commission;
    }

    /**
     * Every field starts at zero, so a fresh instance is a neutral starting point for addGreeks.
     */
    public GreeksAndMore() {
    }

    /**
     * The first argument sets both delta and adjustedDelta. For example, 0.5f gives delta 0.5 and
     * adjustedDelta 0.5, while vega, gamma and the other Greeks stay at zero.
     */
    public GreeksAndMore(float adjustedDelta, float positionValue, float positionActivitySum,
                         float deltaInMoney, float commission) {
        delta = adjustedDelta;
        this.adjustedDelta = adjustedDelta;
        this.positionValue = positionValue;
        this.positionActivitySum = positionActivitySum;
        this.deltaInMoney = deltaInMoney;
        this.commission = commission;
    }

    public GreeksAndMore(GreeksAndMore from) {
        // positionActivitySum goes into the totalActivitySum slot, and every other value sits at
        // its matching position, so the copy equals the source field for field.
        this(from.delta, from.vega, from.gamma, from.theta, from.vanna, from.vomma,
                from.speed, from.ultima, from.zomma, from.dvdt, from.positionValue,
                from.positionActivitySum, from.normalizedVega, from.normalizedVomma,
                from.adjustedDelta, from.adjustedGamma, from.adjustedVanna, from.deltaInMoney,
                from.positionValueNLX, from.compositeGamma, from.positionValueForInterest, from.commission);
    }

    public float getDelta() {
        return delta;
    }

    public double getAdjustedDelta() {
        return adjustedDelta;
    }

    public float getDeltaInMoney() {
        return deltaInMoney;
    }

    public float getVega() {
        return vega;
    }

    public float getGamma() {
        return gamma;
    }

    public double getAdjustedGamma() {
        return adjustedGamma;
    }

    public double getCompositeGamma() {
        return compositeGamma;
    }

    public float getTheta() {
        return theta;
    }

    public float getVanna() {
        return vanna;
    }

    public double getAdjustedVanna() {
        return adjustedVanna;
    }

    public float getVomma() {
        return vomma;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getUltima() {
        return ultima;
    }

    public void setUltima(double ultima) {
        this.ultima = ultima;
    }


    public double getZomma() {
        return zomma;
    }

    public void setZomma(double zomma) {
        this.zomma = zomma;
    }

    public double getDvdt() {
        return dvdt;
    }

    public void setDvdt(double dvdt) {
        this.dvdt = dvdt;
    }

    public float getPositionValue() {
        return positionValue;
    }

    /**
     * This getter reads positionActivitySum; setTotalActivitySum and setPositionActivitySum both
     * write that same field.
     */
    public float getTotalActivitySum() {
        return positionActivitySum;
    }

    public void setTotalActivitySum(float totalActivitySum) {
        this.positionActivitySum = totalActivitySum;
    }

    public float getNormalizedVega() {
        return normalizedVega;
    }

    public float getNormalizedVomma() {
        return normalizedVomma;
    }

    /**
     * This value changes only through the full constructor, the copy constructor or addGreeks and
     * subtractGreeks, since there is no setter for it.
     */
    public float getPositionValueNLX() {
        return positionValueNLX;
    }

    public float getPositionValueForInterest() {
        return positionValueForInterest;
    }

    /**
     * Adds each field of the argument into this instance, building up a total.
     */
    public void addGreeks(GreeksAndMore greeksAndMore) {
        addSubtractGreeks(greeksAndMore, 1);

    }

    /**
     * Removes a component added earlier. Adding and then subtracting the same instance restores
     * the values, up to float rounding.
     */
    public void subtractGreeks(GreeksAndMore greeksAndMore) {
        addSubtractGreeks(greeksAndMore, -1);
    }

    /**
     * multiply is 1 or -1. Each field is updated from the other instance's getter, and together
     * these lines cover every field. Example: with delta 0.3, passing an instance with delta 0.2
     * and multiply -1 gives about 0.1. The float fields pick up float rounding with each step.
     */
    private void addSubtractGreeks(GreeksAndMore greeksAndMore, int multiply) {
        delta += multiply * greeksAndMore.getDelta();
        adjustedDelta += multiply*  greeksAndMore.getAdjustedDelta();
        deltaInMoney += multiply * greeksAndMore.getDeltaInMoney();
        vega += multiply * greeksAndMore.getVega();
        gamma += multiply *  greeksAndMore.getGamma();
        adjustedGamma += multiply * greeksAndMore.getAdjustedGamma();
        compositeGamma += multiply * greeksAndMore.getCompositeGamma();
        theta += multiply * greeksAndMore.getTheta();
        vanna += multiply * greeksAndMore.getVanna();
        adjustedVanna += multiply * greeksAndMore.getAdjustedVanna();
        vomma += multiply * greeksAndMore.getVomma();
        zomma += multiply * greeksAndMore.getZomma();
        ultima += multiply * greeksAndMore.getUltima();
        speed += multiply * greeksAndMore.getSpeed();
        dvdt += multiply * greeksAndMore.getDvdt();
        normalizedVega += multiply * greeksAndMore.getNormalizedVega();
        normalizedVomma += multiply * greeksAndMore.getNormalizedVomma();

        // Position value, activity sum, NLX value, value for interest and commission combine the
        // same way as the Greeks, so totals stay consistent with one another.
        positionValue += multiply * greeksAndMore.getPositionValue();
        positionActivitySum += multiply * greeksAndMore.getTotalActivitySum();

        positionValueNLX += multiply * greeksAndMore.getPositionValueNLX();
        positionValueForInterest  += multiply * greeksAndMore.getPositionValueForInterest();
        commission  += multiply * greeksAndMore.getCommission();
    }


    public void setDelta(float delta) {
        this.delta = delta;
    }

    public void setAdjustedDelta(double adjustedDelta) {
        this.adjustedDelta = adjustedDelta;
    }

    public void setDeltaInMoney(float deltaInMoney) {
        this.deltaInMoney = deltaInMoney;
    }

    public void setVega(float vega) {
        this.vega = vega;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    public void setAdjustedGamma(double adjustedGamma) {
        this.adjustedGamma = adjustedGamma;
    }

    public void setCompositeGamma(double compositeGamma) {
        this.compositeGamma = compositeGamma;
    }

    public void setTheta(float theta) {
        this.theta = theta;
    }

    public void setVanna(float vanna) {
        this.vanna = vanna;
    }

    public void setAdjustedVanna(double adjustedVanna) {
        this.adjustedVanna = adjustedVanna;
    }

    public void setVomma(float vomma) {
        this.vomma = vomma;
    }

    public void setNormalizedVega(float normalizedVega) {
        this.normalizedVega = normalizedVega;
    }

    public void setNormalizedVomma(float normalizedVomma) {
        this.normalizedVomma = normalizedVomma;
    }

    public void setPositionValue(float positionValue) {
        this.positionValue = positionValue;
    }

    public void setPositionActivitySum(float positionActivitySum) {
        this.positionActivitySum = positionActivitySum;
    }

    /**
     * When adjusted is true, the double adjustedDelta is narrowed to float, which can lose
     * precision.
     */
    public float getDelta(final boolean adjusted) {
        return (adjusted ? (float)getAdjustedDelta() : getDelta());
    }

    public float getCommission() {
        return commission;
    }

    public void setCommission(float commission) {
        this.commission = commission;
    }
}
