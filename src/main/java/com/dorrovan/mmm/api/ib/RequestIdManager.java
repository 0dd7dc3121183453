/*
 * Lazily created singleton that hands out increasing ids. Contract data ids start at 1. Order ids
 * continue from the last value given to nextValidId, so after nextValidId(100), getOrderId returns
 * 101.
 */
package com.dorrovan.mmm.api.ib;

public class RequestIdManager {
    private static RequestIdManager inst = null;

    private int contractDataReqId;
    private int orderId;

    public static RequestIdManager getInst(){
        if (inst ==null)
            inst = new RequestIdManager();
        return inst;
    }

    private RequestIdManager(){}

    public int getContractDataReqId() {
        contractDataReqId +=1;
        return contractDataReqId;
    }

    public int getOrderId() {
        orderId+=1;
        return orderId;
    }

    public void nextValidId(int orderId){
        this.orderId = orderId;
    }

}
