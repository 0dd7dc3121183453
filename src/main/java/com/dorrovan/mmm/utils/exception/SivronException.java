package com.dorrovan.mmm.utils.exception;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

/**
 * This exception handles Sivron specific exceptions
 */

public class SivronException extends PlatformException {
    /**
     * Public and not final, so any code may reassign it.
     */
    public static int INVALID_REQUEST_ERROR_CODE = 16;
    /**
     * Stays 0 unless the four-argument constructor sets it, so 0 means no code was given.
     */
    private int errorCode = 0;

    /**
     * Constructs an exception that handles Sivron specific exceptions
     * @param message The message to be displayed
     * @param exceptionSeverity The severity of the exception
     * @param e The cause of the exception
     */
    public SivronException(String message, ExceptionSeverity exceptionSeverity, Exception e) {
        // Leaves errorCode at 0.
        super(message,exceptionSeverity, e);
    }

    /**
     * Constructs an exception that handles Sivron specific exceptions
     * @param message The message to be displayed
     * @param exceptionSeverity The severity of the exception
     * @param cause The cause of the exception
     * @param errorCode The Sivron error code
     */
    public SivronException(String message, ExceptionSeverity exceptionSeverity, Exception cause, int errorCode) {
        super(message,exceptionSeverity, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return The Sivron error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
