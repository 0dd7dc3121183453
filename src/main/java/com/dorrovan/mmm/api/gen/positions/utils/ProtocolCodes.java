/*
 * Request kinds and their success or failure status codes.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

public class ProtocolCodes {
    public enum RequestCode{
        GET_DEALS, SAVE_DEALS, REMOVE_DEALS;
    }

    public enum RequestStatus {
        Successful, Failed;
    }
}
