/*
 * Records one futures deal as the amount held from the morning, the amount traded today and the
 * deal price; FutureSimplePosition keeps a list of these and values each one from the gap between
 * market price and deal price.
 */
package com.dalrolio.capital.model.entity.refactor.futures;

public class FutureDeal {

    /**
     * The two amounts are added together for the deal's full value, while amountDoneToday alone
     * gives today's value.
     */
    private int morningAmount, amountDoneToday;
    private float price;

    public FutureDeal(int morningAmount, int amountDoneToday, float price) {
        this.morningAmount = morningAmount;
        this.amountDoneToday = amountDoneToday;
        this.price = price;
    }

    public int getMorningAmount() {
        return morningAmount;
    }

    public void setMorningAmount(int morningAmount) {
        this.morningAmount = morningAmount;
    }

    public int getAmountDoneToday() {
        return amountDoneToday;
    }

    public void setAmountDoneToday(int amountDoneToday) {
        this.amountDoneToday = amountDoneToday;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "FutureDeal{" +
                "morningAmount=" + morningAmount +
                ", amountDoneToday=" + amountDoneToday +
                ", price=" + price +
                '}';
    }
}
