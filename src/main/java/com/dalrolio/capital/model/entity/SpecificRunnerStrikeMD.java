/*
 * Empty marker interface declaring no methods, only a type implementers share.
 */
package com.dalrolio.capital.model.entity;

public interface SpecificRunnerStrikeMD {

}
