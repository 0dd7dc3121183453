/*
 * Order rejection kinds, each tied to an ExceptionSeverity: Default and Throttle are fatal, and
 * the two too-late cases are warnings.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.exception.ExceptionSeverity;

public enum OMSRejectionEnum {

	Default(ExceptionSeverity.fatal),
	Throttle(ExceptionSeverity.fatal),
	TooLateToCancel(ExceptionSeverity.warning),
	TooLateToUpdate(ExceptionSeverity.warning),

	;

    /**
     * A plain string constant kept beside the enum; it is not one of its values.
     */
    public static final String selfMatchPreventionRejectReason = "SelfMatchPrevention";

    OMSRejectionEnum(ExceptionSeverity severity){
		this.severity = severity;
	}

	private ExceptionSeverity severity;

	public ExceptionSeverity getSeverity() {
		return severity;
	}

}
