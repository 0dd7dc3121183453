/*
 * Lists tradable subtypes, each pairing a display name with a fixed integer code in declaration
 * order (0 to 3). toString returns the display name, and the is-methods compare by identity.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;

public enum TradableSubType implements BarakModel {

	bondCorp("BondCorp",0), bondGov("BondGov",1),
	stockOption("StockOption",2),
	optionFuture("OptionFuture",3);

	@Display("שם")
	private String theName;

	private int sivronTradableType;

	TradableSubType(String name, int sivronTradableType){
		this.theName = name;
		this.sivronTradableType = sivronTradableType;
	}

	@Override
	public String toString(){
		return theName;
	}

	public int getSivronTradableType(){
		return sivronTradableType;
	}

	/**
	 * Matches on the constant name, ignoring case, so "BONDCORP" and "BondCorp" both give
	 * bondCorp; an unknown or null argument falls through the loop and returns null.
	 */
	public static TradableSubType fromString(String name){
		for(TradableSubType tt : values()){
			if(tt.name().equalsIgnoreCase(name))
				return tt;
		}
		return null;
	}

	public String getTheName(){
		return theName;
	}

	public boolean isBondCorp(){
		return this==bondCorp;
	}
	public boolean isBondGov(){
		return this==bondGov;
	}
	public boolean isStockOption(){
		return this==stockOption;
	}
	public boolean isOptionFuture(){
		return this==optionFuture;
	}

}
