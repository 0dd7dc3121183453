/*
 * Creates one instance each of five notification templates when the registry is built and exposes
 * them as public fields.
 */
package com.dorrovan.mmm.api.xetra.ets.feed;

import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_Error;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_InstrumentData;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_OrderStatus;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_SessionLogon;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_NOT_TraderLogon;

public class XETS_AMRegistry {
    
    /**
     * Final fields: each reference stays fixed for the registry's lifetime, though template
     * contents may still change.
     */
    public final XETSAM_NOT_SessionLogon sessionLogon = new XETSAM_NOT_SessionLogon();
    public final XETSAM_NOT_TraderLogon traderLogon = new XETSAM_NOT_TraderLogon();
    public final XETSAM_NOT_OrderStatus orderStatus = new XETSAM_NOT_OrderStatus();
    public final XETSAM_NOT_Error error = new XETSAM_NOT_Error();
    public final XETSAM_NOT_InstrumentData instrumentData = new XETSAM_NOT_InstrumentData();
    
}
