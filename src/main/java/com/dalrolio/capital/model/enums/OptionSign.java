/*
 * Two-value marker for the long or short side of an option.
 */
package com.dalrolio.capital.model.enums;

public enum OptionSign {

	Long,
	Short;

}
