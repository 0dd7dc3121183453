/*
 * Marks an option as call or put, each carrying the one-letter code 'C' or 'P' that getValue
 * returns.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.PositionPart;

public enum CallPut implements BarakModel, PositionPart {

	Call('C'), Put('P');

	private CallPut(char value) {

		this.value = value;
	}

	@Display(value = "שם")
	private char value;

	public char getValue() {

		return value;
	}

	public boolean isCall() {

		return this == Call;
	}

	public boolean isPut() {

		return this == Put;
	}

	public String getName() {

		// Returns the constant name itself, "Call" or "Put", not the letter code.
		return name();
	}

}
