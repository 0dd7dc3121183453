/*
 * Abstract cover record for one hunted spread order. It holds the spread, its hunted and opposite
 * futures, the spread price and the opposite quantity, plus an active flag. The flag starts true
 * and only setDeleted turns it false.
 */
package com.dorrovan.mmm.modules.spreadHunter;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dorrovan.mmm.quoting.CoverInformation;

public abstract class SpreadHunterTag implements CoverInformation {

	protected MultiLeg spread;
	protected Future hunt;
	protected Future opposite;
	protected float spreadPrice;
	protected int oppositeAmount;
	protected boolean orderActive = true;
	
	/**
	 * Copies the five values but not the active flag, so a copy of a deleted tag starts active
	 * again.
	 */
	public SpreadHunterTag(SpreadHunterTag otherTag) {
		this(otherTag.getSpread(), otherTag.getHunt(), otherTag.getOpposite(), otherTag.getSpreadPrice(), otherTag.getOppositeAmount());
	}

	public SpreadHunterTag(MultiLeg spread, Future hunt, Future opposite, float spreadPrice, int oppositeAmount) {
		this.spread = spread;
		this.hunt = hunt;
		this.opposite = opposite;
		this.spreadPrice = spreadPrice;
		this.oppositeAmount = oppositeAmount;
	}

	public MultiLeg getSpread() {
		return spread;
	}

	public Future getHunt() {
		return hunt;
	}

	public Future getOpposite() {
		return opposite;
	}

	public float getSpreadPrice() {
		return spreadPrice;
	}

	public int getOppositeAmount() {
		return oppositeAmount;
	}

	public void setDeleted() {
		orderActive = false;
	}
	
	public boolean isActive() {
		return orderActive;
	}

	/**
	 * Dereferences spread, hunt and opposite, so a null in any of them makes this throw.
	 */
	public String toString() {
		return "Spread: " + spread.getNameForDisplay() + " @ " + spreadPrice + ", Hunt: " + hunt.getNameForDisplay() + ", opposite: " + opposite.getNameForDisplay() + ", qOpp: " + oppositeAmount;
	}
	
}
