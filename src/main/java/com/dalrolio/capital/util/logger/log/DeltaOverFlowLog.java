/*
 * Logs a delta value together with the options delta. Equality adds both to the base class and
 * type check, matching delta within a tolerance and deltaOptions exactly.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.util.logger.LogType;

public class DeltaOverFlowLog extends Log {
	private float delta;
	private float deltaOptions;


	public DeltaOverFlowLog(Class clazz, LogType logType, float delta, float deltaOptions) {
		super(clazz, logType);
		this.delta = delta;
		this.deltaOptions = deltaOptions;

	}

	@Override
	public String toString() {
		// Puts a space before the delta, after the base text of type, message and calling class.
		return super.toString() + " delta : " + delta + " deltaOption : " + deltaOptions;
	}

	public float getDelta() {
		return delta;
	}

	public float getDeltaOptions() {
		return deltaOptions;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DeltaOverFlowLog)) return false;
		if (!super.equals(o)) return false;

		DeltaOverFlowLog that = (DeltaOverFlowLog) o;

		// Example: deltas 1.0 and 1.25 differ by 0.25 and pass, while 1.0 and 1.4 differ by 0.4
		// and fail.
		if (Math.abs(that.delta-delta)>0.3) return false;
		if (Float.compare(that.deltaOptions, deltaOptions) != 0) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// delta is left out, as equals matches deltas within 0.3. A deltaOptions of +0.0 maps to 0,
		// the same as floatToIntBits(+0.0f).
		result = 31 * result + (deltaOptions != +0.0f ? Float.floatToIntBits(deltaOptions) : 0);
		return result;
	}
}
