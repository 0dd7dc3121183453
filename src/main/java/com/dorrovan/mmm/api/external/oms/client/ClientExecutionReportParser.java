/*
 * Adapts the FIX 5.0 execution report parser for the client side. Symbols are read from the
 * report's SecurityID field, and user notifications are shown to the user and, for two error
 * codes, escalated as platform exceptions.
 */
package com.dorrovan.mmm.api.external.oms.client;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSErrorCode;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50ExecutionReportParser;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.Message;

public class ClientExecutionReportParser extends Fix50ExecutionReportParser {

    protected static final Logger log = Logger.getLogger(ClientExecutionReportParser.class);

    public ClientExecutionReportParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected String getSymbol(ExecutionReport executionReport) throws FieldNotFound {
        return executionReport.getSecurityID().getValue();
    }

    @Override
    public void parseUserNotification(Message message) throws FieldNotFound {
        // Tag 58 is the standard FIX Text field. Either getter throws FieldNotFound when its tag
        // is absent, before anything is reported.
        int code = message.getInt(926);
        String error = message.getString(58);
        PlatformUIUtils.reportErrorMsg("Received user notification code " + code + ", text=" + error);

        // Every notification is displayed, but only GeneralError and Shutdown are passed to
        // PlatformEnvironment as an error-severity PlatformException.
        BarakOMSErrorCode errorCode = BarakOMSErrorCode.getByCode(code);
        if (errorCode == BarakOMSErrorCode.GeneralError
                || errorCode == BarakOMSErrorCode.Shutdown) {
            PlatformEnvironment.getInstance().handleException(
                    new PlatformException("Error in oms server, type=" + errorCode + ", text=" + error, ExceptionSeverity.error));
        }
    }
}
