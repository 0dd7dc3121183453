/*
 * Pairs a put and a call on one strike and prices them as a synthetic position around the strike's
 * current value. Buying uses the call ask and the put bid. Selling uses the call bid and the put
 * ask. The two validity checks test exactly those quotes, so a caller runs isValidForBuying or
 * isValidForSelling before asking for the matching value or amount.
 */
package com.dalrolio.capital.model.entity;

public class ContractImpl implements Contract {
    private Put put;
    private Call call;
    private Strike strike;

    /**
     * Leaves put and call null until the setters run; every pricing method dereferences them.
     */
    public ContractImpl(Strike strike) {
        this.strike = strike;
    }

    /**
     * Both legs must report the same strike value as the strike, or construction throws instead of
     * building the contract.
     */
    public ContractImpl(Strike strike, Put put, Call call) {
        if(put.getStrikeValue() != call.getStrikeValue()) {
            throw new RuntimeException("Bad contract! call strike is ["+call.getStrikeValue()+"] put strike is ["+put.getStrikeValue()+"].");
        }
        if(put.getStrikeValue() != strike.getStrikeValue()) {
            throw new RuntimeException("Bad contract! call strike is ["+call.getStrikeValue()+"] and strike is ["+strike.getCurrentValue()+"].");
        }

        this.put = put;
        this.call = call;
        this.strike = strike;
    }


    /**
     * The leg spread is divided by 100 and added to the strike: call ask 250 and put bid 150 give
     * 100/100 = 1, so a strike current value of 1500 yields 1501.
     */
    public float getBuyingValue() {
        return (call.getAsk()- put.getBid())/100f + getStrike().getCurrentValue();
    }

    public float getSellingValue() {
        return (call.getBid()-put.getAsk())/100f + getStrike().getCurrentValue();
    }

    public Strike getStrike() {
        return strike;
    }

    public Put getPut() {
        return put;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }


    public void setPut(Put put) {
        this.put = put;
    }

    public boolean isValidForBuying() {
        return call != null && put != null && call.hasAsk() && put.hasBid();
    }

    public boolean isValidForSelling() {
        return call != null && put != null && call.hasBid() && put.hasAsk();
    }

    public float getSellLoss() {
        return call.getBsValue() - call.getBid() + put.getAsk() - put.getBsValue();
    }

    public float getBuyLoss() {
        return put.getBsValue() - put.getBid() + call.getAsk() - call.getBsValue();
    }

    /**
     * Size is capped by the thinner side of the buying quotes: a call ask amount of 5 and a put
     * bid amount of 3 give 3.
     */
    public int getAmountAvailble() {
        int callAmount = call.getAskAmount();
        int putAmount = put.getBidAmount();
        return Math.min(callAmount,putAmount);
    }


    @Override
    public String toString() {
        return "ContractImpl{" +
                ", strike="+strike+
                "put=" + put +
                ", call=" + call +
                '}';
    }
}
