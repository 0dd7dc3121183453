/*
 * Contract for a single strike price. It holds the call and put at that strike, their contract,
 * volatility inputs (an optional offset and separate bid and ask volatilities) and higher-order
 * Greek values. It also links to the owning strike group and to neighbouring lower and higher
 * strikes. Pricing, current value and balances are updated through explicit calc, refresh and
 * update calls rather than on each setter.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.OptionType;

public interface Strike {

    float getCurrentValue();

    float getStrikeValue();

    void setContract(Contract contract);

    /**
     * Takes the underlying price, interest and effective days to expiration as floats, whereas
     * calcBSAndGreeksNew below takes an int call/put flag and double time and interest.
     */
    void calcBlackScholesAndDelta(float underlyingPrice, float riskinterest, float effectiveDaysToExpiration);

    void calcBSAndGreeksNew(int callPutFlag, float price, double ttte, double interest);

    Call getCall();

    Put getPut();

    float getVolatility();

    void setVolatility(float volatility);

    void setStrikeGroup(StrikeGroup strikeGroup);

    Contract getContract();

    boolean hasFullContract();

    boolean isAroundMoney(int amount);

    StrikeGroup getStrikeGroup();

    /**
     * The lower and higher neighbour links are set separately, one direction per setter.
     */
    Strike getLowerStrike();

    void setLowerStrike(Strike lowerStrike);

    Strike getHigherStrike();

    void setHigherStrike(Strike higherStrike);

    float getRvega();

    void setRvega(float rvega);

    float getGrvega();

    void setGrvega(float grvega);

    float getVanna();

    void setVanna(float vanna);

    float getVomma();

    void setVomma(float vomma);

    void setCall(Call call);

    void setPut(Put put);

    int getOptionsBalance();

    void setOptionsBalance(int optionsBalance);

    int getOptionsBalanceDoneToday();

    void setOptionsBalanceDoneToday(int optionsBalanceDoneToday);

    double getTrendPosAvgSkew();

    void setTrendPosAvgSkew(double trendAvgStrikeSkew);

    int getTrendPosOptions();

    void setTrendPosOptions(int trendPosOptions);

    int getTrendPosOptionsBalance();

    void setTrendPosOptionsBalance(int trendPosOptionsBalance);

    float getVolatilityOffset();

    void setVolatilityOffset(float volatilityOffset);

    boolean isUseVolatilityOffsets();

    void setUseVolatilityOffsets(boolean useVolatilityOffsets);

    void refreshCurrentValue();

    void updateBalances();

    SpecificRunnerStrikeMD getSpecificRunnerMD();

    void setSpecificRunnerMD(SpecificRunnerStrikeMD specificRunnerMD);

    /**
     * getOptionByMoney takes no type argument, while getOptionByType selects the call or the put
     * by OptionType.
     */
    StockOption getOptionByMoney();

    StockOption getOptionByType(OptionType optionType);

    boolean isCoordinated();

    double calcAdjustedFactor(float askForLog);

    /**
     * Takes the call/put flag as a float and a string suffix, unlike the int flag of
     * calcBSAndGreeksNew.
     */
    float calcBSValueByCalculatedMarket(float c_p_flag, String suffix);

    void setLastUsedMarketForBSCalc(float baseInterval);

    double getTimeToExpiration();

    float getZomma();

    void setZomma(float zomma);

    float getUltima();

    void setUltima(float ultima);

    float getSpeed();

    void setSpeed(float speed);

    float getDvdt();

    void setDvdt(float dvdt);

    double getAdjustedGamma();

    double getAdjustedVanna();

    double getAdjustedFactor();

    float getAskVolatility();

    void setAskVolatility(float askVolatility);

    float getBidVolatility();

    void setBidVolatility(float bidVolatility);

    float getPositionVega();

    float getPositionDoneTodayVega();
}
