/*
 * Adapts a QuickFIX repeating group to the GroupWrapper interface by forwarding each typed getter
 * to the wrapped group. The market-data entry getters are shortcuts that pass a fixed FIX tag to
 * the generic char and double getters, so they throw FieldNotFound exactly when the group lacks
 * that tag. Subclasses must assign the group field and supply getTradable.
 */
package com.dorrovan.mmm.api.fix.feedhandler.marketdata;

import com.dalrolio.capital.model.entity.Tradable;

import java.math.BigDecimal;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.field.MDUpdateAction;

public abstract class AbstractGroupWrapper implements GroupWrapper {

	/**
	 * Set only by subclasses; every method below dereferences it, so it must be assigned before
	 * any call.
	 */
	protected Group group;

	@Override
	public Group getGroup() {
		return group;
	}

	@Override
	public abstract Tradable getTradable() throws FieldNotFound;

	@Override
	public char getMDEntryType() throws FieldNotFound {
		return getCharField(MDEntryType.FIELD);
	}

	@Override
	public double getMDEntryPx() throws FieldNotFound {
		return getDoubleField(MDEntryPx.FIELD);
	}

	@Override
	public double getMDEntrySize() throws FieldNotFound {
		return getDoubleField(MDEntrySize.FIELD);
	}

	@Override
	public boolean isSetMDEntrySize() {
		return group.isSetField(MDEntrySize.FIELD);
	}

	@Override
	public char getMDUpdateAction() throws FieldNotFound {
		return getCharField(MDUpdateAction.FIELD);
	}

	@Override
	public boolean isSetField(int field) {
		return group.isSetField(field);
	}

	@Override
	public int getIntField(int field) throws FieldNotFound {
		return group.getInt(field);
	}

	@Override
	public double getDoubleField(int field) throws FieldNotFound {
		return group.getDouble(field);
	}

	@Override
	public char getCharField(int field) throws FieldNotFound {
		return group.getChar(field);
	}

	@Override
	public String getStringField(int field) throws FieldNotFound {
		return group.getString(field);
	}

	@Override
	public boolean getBooleanField(int field) throws FieldNotFound {
		return group.getBoolean(field);
	}

	@Override
	public BigDecimal getDecimalField(int field) throws FieldNotFound {
		return group.getDecimal(field);
	}

}
