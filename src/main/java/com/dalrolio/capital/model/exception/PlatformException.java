/*
 * Unchecked exception that carries an ExceptionSeverity alongside its message and optional cause.
 * The constructors that take no severity delegate to the full ones with error as the default. The
 * severity is fixed at construction and read back through getExceptionSeverity.
 */
package com.dalrolio.capital.model.exception;

public class PlatformException extends RuntimeException
{

    private final ExceptionSeverity exceptionSeverity;



    public PlatformException(String msg_p, ExceptionSeverity exceptionSeverity_p, Exception e_p)
    {
        super(msg_p, e_p);
        this.exceptionSeverity = exceptionSeverity_p;
    }

    public PlatformException(String msg_p, ExceptionSeverity exceptionSeverity_p)
    {
        super(msg_p);
        this.exceptionSeverity = exceptionSeverity_p;
    }

    public PlatformException(String msg_p)
    {
        this(msg_p, ExceptionSeverity.error);
    }

    public PlatformException(String msg_p, Exception e_p)
    {
        this(msg_p, ExceptionSeverity.error, e_p);
    }

    public ExceptionSeverity getExceptionSeverity()
    {
        return exceptionSeverity;
    }
}
