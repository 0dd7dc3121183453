/*
 * Holds delta, vega, gamma and theta for one row of a deal's Greek summary, or a text-only row
 * when built with just a description. The getters return null for zero or missing values, and
 * gamma is scaled by 100 when read. resetSum overwrites the four values with totals taken straight
 * from the raw fields of other instances.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.annotations.Display;
import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.modules.utils.converters.IntegerConverter;
import com.dorrovan.mmm.modules.utils.converters.NumberConverter;

public class OtcDealDetailSummary extends Model {
	@Display(value="", editable=false)
	private String description;
	
	@Display(value="Delta", editable=false, converter=NumberConverter.class)
	private Float delta;
	@Display(value="Vega", editable=false, converter=IntegerConverter.class)
	private Float vega;
	@Display(value="Gamma", editable=false, converter=NumberConverter.class)
	private Float gamma;
	@Display(value="Theta", editable=false, converter=IntegerConverter.class)
	private Float theta;
	
	public OtcDealDetailSummary(String description) {
		this.description = description;
	}
	
	public OtcDealDetailSummary(Float delta, Float vega, Float gamma, Float theta) {
		this.delta = delta;
		this.vega = vega;
		this.gamma = gamma;
		this.theta = theta;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Float getDelta() {
		// Zero and null both come back as null, so callers can't tell "no value" from "exactly
		// zero".
		return this.delta == null || this.delta == 0 ? null : this.delta;
	}

	public void setDelta(Float delta) {
		this.delta = delta;
	}

	public Float getVega() {
		return this.vega == null || this.vega == 0 ? null : this.vega;
	}

	public void setVega(Float vega) {
		this.vega = vega;
	}

	public Float getGamma() {
		// Example: a stored 0.0125 reads as 1.25, and a stored zero or null reads as null.
		return this.gamma == null || this.gamma == 0 || this.gamma == null ? null : this.gamma*100;
	}

	public void setGamma(Float gamma) {
		this.gamma = gamma;
	}

	public Float getTheta() {
		return this.theta == null || this.theta == 0 ? null : this.theta;
	}

	public void setTheta(Float theta) {
		this.theta = theta;
	}

	public void resetSum(Iterable<OtcDealDetailSummary> sumLegs) {
		// Zeroing first means each call starts a fresh total instead of adding to an earlier one.
		this.delta = 0f;
		this.vega = 0f;
		this.gamma = 0f;
		this.theta = 0f;
		
		// The legs' fields are read directly rather than through their getters, so gamma is summed
		// unscaled and null parts are skipped. For example, deltas 0.5 and null give 0.5, and an
		// empty iterable leaves zeros, which the getters then return as null.
		for (OtcDealDetailSummary legDetailSum : sumLegs) {
			if (legDetailSum.delta != null)
				this.delta += legDetailSum.delta;
			
			if (legDetailSum.vega != null)
				this.vega += legDetailSum.vega;
			
			if (legDetailSum.gamma != null)
				this.gamma += legDetailSum.gamma;
			
			if (legDetailSum.theta != null)
				this.theta += legDetailSum.theta;
		}
		
	}
}
