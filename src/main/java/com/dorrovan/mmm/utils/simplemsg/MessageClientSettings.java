package com.dorrovan.mmm.utils.simplemsg;

/**
 * Command bytes sent at offset HLen of each message, right after the length header.
 */
public class MessageClientSettings {

    /**
     * market time publish
     */
    public final static byte Time = 't';

    /**
     * is sent each time the stop all / avoid all happens
     */
    public final static byte StopAll = 's';

    /**
     * first is called when mmm log in, requesting the directions once
     */
    public final static byte GetDirections = 'd';

    /**
     * is called when directions are set
     */
    public final static byte SendDirections = 'i';

    /**
     * first is called when mmm log in, requesting approves once
     */
    public final static byte GetOrderApproves = 'c';

    /**
     * is called by order manager together with a guid, approves or denies
     */
    public final static byte SendOrderApproves = 'f';
}
