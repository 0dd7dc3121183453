/*
 * Wraps a SimplePosition in a Log entry so that a change of position can be recorded under a
 * calling class and a LogType. Equality and hashing extend the base Log rules, which compare only
 * the calling class and the log type, by also comparing the held position. The sequential id that
 * Log assigns therefore never makes two entries differ.
 */
package com.dalrolio.capital.util.logger;

import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.util.logger.log.Log;

public class PositionChanged extends Log {
	private final SimplePosition accountPosition;

	public PositionChanged(Class clazz, LogType logType, SimplePosition accountPosition) {
		super(clazz, logType);
		this.accountPosition = accountPosition;
	}


	public SimplePosition getAccountPosition() {
		return accountPosition;
	}

	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (!(o instanceof PositionChanged)) return false;
	    if (!super.equals(o)) return false;

	    PositionChanged that = (PositionChanged) o;

	    if (accountPosition != null ? !accountPosition.equals(that.accountPosition) : that.accountPosition != null)
	        return false;

	    return true;
	}

	@Override
	public int hashCode() {
	    int result = super.hashCode();
	    result = 31 * result + (accountPosition != null ? accountPosition.hashCode() : 0);
	    return result;
	}

	@Override
	public String toString() {
		// Prints only the position, so the log type and calling class from Log do not appear in
		// this text.
		return "PositionChanged{" +
				"accountPosition='" + accountPosition + '\'' +
				'}';
	}
}
