/*
 * An interface that declares no methods; implementers take on no obligations.
 */
package com.dalrolio.capital.model.entity;

public interface MonthSettingsExt {

}
