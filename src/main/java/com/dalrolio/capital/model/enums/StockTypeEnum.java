/*
 * Stock categories with Hebrew labels, which toString returns.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;

public enum StockTypeEnum implements BarakModel{

	StockTA25		("ת\"א 25"),
	StockTA75		("ת\"א 75"),
	remainder		("יתר"),
	Warrant			("כתב אופציה"), ;


	@Display("שם")
	private String name;


	StockTypeEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString(){
		return getName();
	}

	/**
	 * Matches the exact Hebrew label, not the constant name, so "StockTA25" gives null. No match
	 * or a null argument also gives null.
	 */
	public static StockTypeEnum fromName(String name){
		final StockTypeEnum[] types = StockTypeEnum.values();
		for(final StockTypeEnum type : types){
			if(type.getName().equals(name)){
				return type;
			}
		}
		return null;
	}
}
