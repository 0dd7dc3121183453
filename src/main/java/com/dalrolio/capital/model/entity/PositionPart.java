/*
 * Empty marker interface with no methods; OptionMonthSettings extends it.
 */
package com.dalrolio.capital.model.entity;

public interface PositionPart {
}
