/*
 * Decodes a cancel-notification body from a ByteBuffer into public fields, followed by a counted
 * group of order entries. deSerialize reads the fixed fields in wire order and uses the noOrders
 * byte to size the orders array. It hands the same buffer to each entry, so the position advances
 * across all of them. toString walks that array, so it should run only after deSerialize.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextCancelNotificationList extends EuronextResponse {

    public int clOrdID; //: FIXINT;

    public int listID; //: FIXINT;

    public char[] origCompID = new char[5]; //: FIXSTRING5;

    public int returnCode; //: FIXINT;

    public char lastRptRequested; //: FIXCHAR;

    public char[] riskID = new char[5]; //: FIXSTRING5;

    public char ordStatus; //: FIXCHAR;

    public byte noOrders; //: FIXONEBYTE;

    public EuronextCancelNotificationOrder[] orders;

    /**
     * Non-static inner class, so an entry can only be created through an enclosing list object, as
     * deSerialize does; each entry takes 12 bytes, an int then a long.
     */
    public class EuronextCancelNotificationOrder {

        public int origClOrdID; //: FIXINT;
        public long orderId; //: FIXLONG;

        public void deSerialize(ByteBuffer content) {
            origClOrdID = content.getInt();
            orderId = content.getLong();
        }

        @Override
        public String toString() {
            return "EuronextCancelNotificationOrder{" +
                    "origClOrdID=" + origClOrdID +
                    ", orderId=" + orderId +
                    '}';
        }
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        clOrdID = content.getInt();
        listID = content.getInt();
        for (int i = 0; i < origCompID.length; i++) {
            origCompID[i] = (char) content.get();
        }
        // Wire order differs from declaration order: lastRptRequested comes before returnCode, so
        // these reads must keep this sequence.
        lastRptRequested = (char) content.get();
        returnCode = content.getInt();
        for (int i = 0; i < riskID.length; i++) {
            riskID[i] = (char) content.get();
        }
        ordStatus = (char) content.get();
        // The fixed part is 4 + 4 + 5 + 1 + 4 + 5 + 1 + 1 = 25 bytes; with noOrders 3 the body
        // spans 25 + 3 × 12 = 61 bytes. A count of zero gives an empty array, which toString loops
        // over without output.
        noOrders = content.get();
        orders = new EuronextCancelNotificationOrder[noOrders];
        for (int i = 0; i < noOrders; i++) {
            EuronextCancelNotificationOrder order = new EuronextCancelNotificationOrder();
            order.deSerialize(content);
            orders[i] = order;
        }
    }

    @Override
    public String toString() {
        String ordersStr="";
        for (EuronextCancelNotificationOrder order : orders) {
            ordersStr = ordersStr + order.toString();
        }

        return "EuronextCancelNotificationList{" +
                "clOrdID=" + clOrdID +
                ", listID=" + listID +
                ", origCompID=" + Arrays.toString(origCompID) +
                ", returnCode=" + returnCode +
                ", lastRptRequested=" + lastRptRequested +
                ", riskID=" + Arrays.toString(riskID) +
                ", ordStatus=" + ordStatus +
                ", noOrders=" + noOrders +
                ordersStr +
                '}';
    }
}
