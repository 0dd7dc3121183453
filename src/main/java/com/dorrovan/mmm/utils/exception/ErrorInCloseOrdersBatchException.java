package com.dorrovan.mmm.utils.exception;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

/**
 * An exception thrown when an error occurs in closing the OrdersBatch
 */
public class ErrorInCloseOrdersBatchException extends PlatformException {
    /**
     * Construct the exception thrown when an error occurs in closing the OrdersBatch
     *
     * @param message           The exception message
     * @param exceptionSeverity The severity of the exception
     * @param cause             The cause of the exception
     */
    public ErrorInCloseOrdersBatchException(String message, ExceptionSeverity exceptionSeverity, Exception cause) {
        // Only passes the arguments to PlatformException; it adds no state of its own.
        super(message, exceptionSeverity, cause);
    }
}
