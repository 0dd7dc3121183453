/*
 * PlatformException subclass with no state of its own. Both constructors require an explicit
 * severity and pass it, with the message and optional cause, to the parent.
 */
package com.dalrolio.capital.model.exception;

public class GuardException extends PlatformException
{

    public GuardException(String msg, ExceptionSeverity exceptionSeverity_p, Exception e_p)
    {
        super(msg, exceptionSeverity_p, e_p);
    }

    public GuardException(String msg, ExceptionSeverity exceptionSeverity_p)
    {
        super(msg, exceptionSeverity_p);
    }
}
