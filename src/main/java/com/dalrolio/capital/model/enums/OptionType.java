/*
 * Option kinds whose labels equal their constant names; fromString resolves a label through a map
 * built once at class load.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.closures.OtherClosures;

import java.util.Map;

@UIBindable
public enum OptionType implements BarakModel {
	Call	("Call"),
	Put		("Put"),
	Call1	("Call1"),
	Future	("Future")
	;

	@Display("שם")
	private String name;

	/**
	 * Initialized after the constants exist, because static fields run in order after them;
	 * fromString returns null for any string missing from it.
	 */
	private static final Map<String, OptionType> stringToOptionType =
			Predicates.from(OptionType.values()).byUnique(OtherClosures.toString);

	OptionType(String optionTypeStr){
		name = optionTypeStr;
	}

	public String getName() {
		return name;
	}

	public String toString(){
		return getName();
	}

	public static OptionType fromString(String optionTypeStr){
		return stringToOptionType.get(optionTypeStr);
	}

    /**
     * True only for Call; Call1 gives false.
     */
    public boolean isCall() {
        return Call.equals(this);
    }
}
