/*
 * Two product-group constants, each with a readable description from getDescription and no lookup
 * from text.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaMarketOperationProductGroup {
    FKI("KRX Futures KOSPI200"),
    OKI("K200 Options");

    private String description;

    KoreaMarketOperationProductGroup(String s) {
        this.description = s;
    }

    public String getDescription() {
        return description;
    }
}
