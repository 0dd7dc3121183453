/*
 * Callback contract for messages at four severities, fatal down to informational, plus a request
 * to clear everything shown.
 */
package com.dorrovan.mmm.modules.utils;

public interface MessageListener {
    void appendFatalErrorMessage(String msg);

    void appendRecoverableErrorMessage(String msg);

    void appendWarningMessage(String msg);

    void appendInformationMessage(String msg);

    void clear();
}
