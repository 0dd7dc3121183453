/*
 * Carries a positions server result: a code, a status text and an optional list of deals, with set
 * copying another message's fields into this one.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dalrolio.capital.model.positionsserver.DealBean;

import java.util.ArrayList;
import java.util.List;

public class PositionsMessage {
    private PositionResultCode code ;
    private String statusMessage;
    private List<DealBean> dealsList;

    /**
     * Leaves every field null.
     */
    public PositionsMessage() {
    }

    public PositionsMessage(PositionResultCode code, String statusMessage){
        this.code = code;
        this.statusMessage = statusMessage;
        this.dealsList = null;
    }

    /**
     * The list is created on the first added deal, so getDealsList returns null until addDeal or
     * setDealsList is called.
     */
    public void addDeal(DealBean deal){
        if (dealsList == null)
            dealsList = new ArrayList<DealBean>();
        dealsList.add(deal);
    }

    public PositionResultCode getCode() {
        return code;
    }

    public void setCode(PositionResultCode code) {
        this.code = code;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public List<DealBean> getDealsList() {
        return dealsList;
    }

    public void setDealsList(List<DealBean> dealsList) {
        this.dealsList = dealsList;
    }

    @Override
    public String toString() {
        return "PositionsMessage{" +
                "code=" + code +
                ", statusMessage='" + statusMessage + '\'' +
                ", dealsList=" + dealsList +
                '}';
    }

    /**
     * Copies the list reference, not the deals, so both messages then share one list and an
     * addDeal on either shows in both, unless that list was null.
     */
    public void set(PositionsMessage other) {
        this.code = other.code;
        this.statusMessage = other.statusMessage;
        this.dealsList = other.dealsList;
    }
}
