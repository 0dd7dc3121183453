/*
 * Marker interface with no members, used only to tag implementing types.
 */
package com.dalrolio.capital.model.entity;

public interface TradableETSExt {
}
