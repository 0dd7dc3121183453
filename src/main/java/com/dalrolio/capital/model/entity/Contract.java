/*
 * Interface over a put and a call at one strike, exposing buying and selling values, losses,
 * validity checks and the available amount.
 */
package com.dalrolio.capital.model.entity;

public interface Contract {

    float getBuyingValue();

    float getSellingValue();

    Strike getStrike();

    Put getPut();

    Call getCall();

    void setCall(Call call);

    void setPut(Put put);

    boolean isValidForBuying();

    boolean isValidForSelling();

    float getSellLoss();

    float getBuyLoss();

    int getAmountAvailble();
}
