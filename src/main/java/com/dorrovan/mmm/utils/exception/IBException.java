package com.dorrovan.mmm.utils.exception;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

/**
 * This exception handles IB specific exceptions
 */

public class IBException extends PlatformException {
    /**
     * Constructs an exception that handles IB specific exceptions
     * @param message The message to be displayed
     * @param exceptionSeverity The severity of the exception
     * @param cause The cause of the exception
     */
    public IBException(String message, ExceptionSeverity exceptionSeverity, Exception cause) {
        // Adds no fields; the type alone lets callers catch these errors apart from other platform
        // exceptions.
        super(message,exceptionSeverity, cause);
    }

    /**
     * Constructs an exception that handles IB specific exceptions
     * @param message The message to be displayed
     * @param exceptionSeverity The severity of the exception
     */
    public IBException(String message, ExceptionSeverity exceptionSeverity) {
        // No cause is kept, for errors raised directly rather than wrapped.
        super(message,exceptionSeverity);
    }
}
