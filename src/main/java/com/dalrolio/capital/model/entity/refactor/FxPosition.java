/*
 * Models a position in a currency pair as two FxSimplePosition legs, one for the lead currency and
 * one for the base currency, both built in the constructor. Every Position metric, volumes
 * included, is read from the lead leg only. The base leg is reached through getOnlineBasePosition
 * and getBaseTotalAmount, and clear resets both legs.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.FxPair;

public class FxPosition extends TradablePosition {

    /**
     * Kept next to the TradablePosition superclass state so that both legs are built from the same
     * pair.
     */
    protected final FxPair fxPair;
	protected final FxSimplePosition onlineLeadPosition;
	protected final FxSimplePosition onlineBasePosition;
	
	
	public FxPosition(FxPair fxPair) {
		super(fxPair);
        this.fxPair = fxPair;
		this.onlineLeadPosition = new FxSimplePosition(
		        fxPair, fxPair.getLeadCurrency());
		this.onlineBasePosition = new FxSimplePosition(
		        fxPair, fxPair.getBaseCurrency());
	}
	
	/**
	 * Delegates to the lead leg, so getTotalAmount and getLeadTotalAmount always return the same
	 * number.
	 */
	public int getTotalAmount() {
		return onlineLeadPosition.getTotalAmount();
	}

    public int getStartAmount() {
        return onlineLeadPosition.getStartAmount();
    }

    public float getTotalActivitySum() {
        return onlineLeadPosition.getTotalActivitySum();
    }

    public float getAmountDoneTodayPositionValue() {
        return onlineLeadPosition.getAmountDoneTodayPositionValue();
    }

    public int getAmountDoneToday() {
        return onlineLeadPosition.getAmountDoneToday();
    }

    public int getCurrentBuyOpenOrderAmount() {
        return onlineLeadPosition.getCurrentBuyOpenOrderAmount();
    }

    public int getCurrentSellOpenOrderAmount() {
        return onlineLeadPosition.getCurrentSellOpenOrderAmount();
    }

    public float getPositionValue() {
        return onlineLeadPosition.getPositionValue();
    }

    public int getOutstandingPosition() {
        return onlineLeadPosition.getOutstandingPosition();
    }

    /**
     * Resets both legs; each leg's own clear decides which of its fields go back to zero.
     */
    public void clear() {
        onlineLeadPosition.clear();
        onlineBasePosition.clear();
    }

    public int getVolume() {
        return onlineLeadPosition.getVolume();
    }

    public int getBuyVolume() {
        return onlineLeadPosition.getBuyVolume();
    }

    public int getSellVolume() {
        return onlineLeadPosition.getSellVolume();
    }

    public double getVolumeValue() {
        return onlineLeadPosition.getVolumeValue();
    }

    public FxSimplePosition getOnlineLeadPosition() {
		return onlineLeadPosition;
	}
	
	public FxSimplePosition getOnlineBasePosition() {
		return onlineBasePosition;
	}

    public int getLeadTotalAmount() {
        return onlineLeadPosition.getTotalAmount();
    }

    /**
     * The only metric taken from the base leg; a caller wanting both sides reads it alongside
     * getLeadTotalAmount.
     */
    public int getBaseTotalAmount() {
        return onlineBasePosition.getTotalAmount();
    }

    /**
     * Joins both legs' strings with no separator, lead leg first.
     */
    public String toString(){
		return onlineLeadPosition.toString() + onlineBasePosition.toString();
	}

}
