/*
 * Reads a native error message from the Sivron server, splits it at fixed columns and, for a known
 * account, finds the order whose Sivron reference matches the first eleven characters. A match
 * among sent orders is reported to the SivronOMS as a rejection. A match among orders pending
 * deletion is reported as a failed cancel. Sent orders are searched first and the first match ends
 * handling, so a reference in both lists counts only as a reject.
 */
package com.dorrovan.mmm.api.sivron.oms.sml;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.ServerErrorsMsgHandler;
import com.dorrovan.mmm.api.sivron.oms.SivronOMS;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;

import org.apache.log4j.Logger;

public class SivronServerErrorsMsgHandler implements ServerErrorsMsgHandler {
    private static final Logger log = Logger.getLogger(SivronServerErrorsMsgHandler.class);

    private final SivronOMS sivronOMS;

    public SivronServerErrorsMsgHandler(final SivronOMS sivronOMS) {
        this.sivronOMS = sivronOMS;
    }

    @Override
    public void handle(final long lparam) {
        // Casts the native address to a pointer to an ANSI string of capacity 2500 so the text can
        // be read as a Java string.
        final Pointer pointer = new Pointer(new AnsiString(2500));
        final Pointer.Void originalPointer = new Pointer.Void(lparam);
        originalPointer.castTo(pointer);
        final AnsiString ansiString = (AnsiString) pointer.getReferencedObject();
        final String value = ansiString.getValue();

        // Ignore short messages (length <= 85)
        if (value.length() > 85) {
            // The reference is in columns 0-10, the account in 11-21, the time in 22-29 and the
            // code in 30-33. Columns 34-83 are skipped. The message runs from 84 to the end, so
            // the minimum length of 86 leaves at least two message characters.
            final String sivronRef = value.substring(0, 11);
            final String account = value.substring(11, 22);
            final String errTime = value.substring(22, 30);
            final String errorCode = value.substring(30, 34);
            final String errorMsg = value.substring(84);

            final OMSAccount omsAccount = sivronOMS.getAccount(account);
            if (omsAccount != null) {
                final OrderRegistry orderRegistry = omsAccount.getOrderRegistry();

                for (final Order order : orderRegistry.getSentOrders()) {
                    if (order != null && sivronRef.equals(order.getSivronRef())) {
                        log.error("Sivron reject: URef=" + order.getUserReference() + ", message=" + errorMsg + ", errorCode=" + errorCode);
                        sivronOMS.orderRejected(order, omsAccount, errorMsg);
                        return;
                    }
                }

                // This list is searched only when no sent order matched. If neither list matches,
                // the message is dropped without a log.
                for (final Order order : orderRegistry.getDeletedPendingOrders()) {
                    if (order != null && sivronRef.equals(order.getSivronRef())) {
                        log.error("Sivron cancel failure: URef=" + order.getUserReference() + ", message=" + errorMsg + ", errorCode=" + errorCode);
                        sivronOMS.orderCancledFailure(order, omsAccount, errorMsg);
                        return;
                    }
                }
            } else {
                // An unknown account is only logged, and no order is touched.
                log.warn("Received sivron error message for unknown account: " + account);
            }
        }
    }
}
