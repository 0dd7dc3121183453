/*
 * Declares read access to one FIX repeating group of a market-data message: the raw group, the
 * instrument it refers to, the common entry fields (type, price, size and update action), and
 * generic typed getters by tag number. Getters throw FieldNotFound for absent tags, which
 * isSetField lets callers test for first.
 */
package com.dorrovan.mmm.api.fix.feedhandler.marketdata;

import com.dalrolio.capital.model.entity.Tradable;

import java.math.BigDecimal;

import quickfix.FieldNotFound;
import quickfix.Group;

public interface GroupWrapper {

	public Group getGroup();

	public Tradable getTradable() throws FieldNotFound;

	public char getMDEntryType() throws FieldNotFound;

	public double getMDEntryPx() throws FieldNotFound;

	public double getMDEntrySize() throws FieldNotFound;

	public boolean isSetMDEntrySize();

	public char getMDUpdateAction() throws FieldNotFound;

	public boolean isSetField(int field);

	public int getIntField(int field) throws FieldNotFound;

	public double getDoubleField(int field) throws FieldNotFound;

	public char getCharField(int field) throws FieldNotFound;

	public String getStringField(int field) throws FieldNotFound;

	public boolean getBooleanField(int field) throws FieldNotFound;

	public BigDecimal getDecimalField(int field) throws FieldNotFound;

}
