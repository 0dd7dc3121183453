package com.dalrolio.capital.conversion;

/**
 * Thrown when a value cannot be turned to or from its text form; unchecked, as ConversionService
 * callers do not catch it.
 */
public class ConversionException extends RuntimeException
{
    /**
     * Keeps the underlying failure as the cause, so its stack trace is reported along with the
     * message.
     */
    public ConversionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
