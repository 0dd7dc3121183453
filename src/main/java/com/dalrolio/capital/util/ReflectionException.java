package com.dalrolio.capital.util;

/**
 * Unchecked failure of a reflective lookup, invocation or instantiation.
 */
public class ReflectionException extends RuntimeException {

    public ReflectionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying reflective failure as the cause.
     */
    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
