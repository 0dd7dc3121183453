/*
 * Platform exception type for FIX feed errors; each constructor passes its arguments unchanged to
 * the matching PlatformException constructor.
 */
package com.dorrovan.mmm.api.fix;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

/**
 * Adds no state or behaviour of its own, so callers can also catch it as a PlatformException.
 */
public class FixFeedException extends PlatformException {
    public FixFeedException(String message, ExceptionSeverity exceptionSeverity, Exception cause) {
        super(message, exceptionSeverity, cause);
    }

    public FixFeedException(String message, ExceptionSeverity exceptionSeverity) {
        super(message, exceptionSeverity);
    }

    public FixFeedException(String message) {
        super(message);
    }

    public FixFeedException(String message, Exception cause) {
        super(message, cause);
    }
}
