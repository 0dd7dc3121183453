/*
 * Holds no state; its constructor and handleMsg do nothing.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.handlers;

public class MCPITCHSpinMsgHandler
{
    public MCPITCHSpinMsgHandler()
    {

    }

    public void handleMsg()
    {

    }
}
