/*
 * Five severity levels stored by PlatformException. Four of them have a matching is-predicate;
 * info is compared directly.
 */
package com.dalrolio.capital.model.exception;

public enum ExceptionSeverity
{
    warning,
    error,
    fatal,
    recover,
    info;

    public boolean isWarning()
    {
        return this == warning;
    }

    public boolean isError()
    {
        return this == error;
    }

    public boolean isFatal()
    {
        return this == fatal;
    }

    public boolean isRecover()
    {
        return this == recover;
    }
}
