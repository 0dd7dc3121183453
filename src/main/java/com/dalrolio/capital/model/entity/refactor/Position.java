/*
 * States the read-only figures every position exposes, amounts, open orders, value, activity and
 * volumes, plus clear to reset them.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Tradable;

import org.jetbrains.annotations.Nullable;

public interface Position {

    /**
     * Either getter may return null, as a composite position does for both.
     */
    @Nullable Account getAccount();
    @Nullable Tradable getTradable();
    int getTotalAmount();
    int getStartAmount();
    float getTotalActivitySum();
    float getAmountDoneTodayPositionValue();
    int getAmountDoneToday();
    int getCurrentBuyOpenOrderAmount();
    int getCurrentSellOpenOrderAmount();
    int getOutstandingPosition();
    float getPositionValue();

    int getVolume();
    int getBuyVolume();
    int getSellVolume();
    double getVolumeValue();

    void clear();
}
