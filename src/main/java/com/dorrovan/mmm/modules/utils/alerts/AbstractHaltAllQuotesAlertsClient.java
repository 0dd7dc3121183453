/*
 * Holds the endpoint and the Boolean alert listeners for a halt-all-quotes alerts client;
 * subclasses supply connect(), and the listener list is a protected field they can reach.
 */
package com.dorrovan.mmm.modules.utils.alerts;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

public abstract class AbstractHaltAllQuotesAlertsClient implements AlertsManager.AlertsSource
{
    protected final String ip;
    protected final int port;
    protected final String name;
    protected final Header<ValueChangeListener<Boolean>> listeners = new Header<>();

    public AbstractHaltAllQuotesAlertsClient(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
        // The name is fixed at construction from the endpoint, so host "host" and port 5000 give
        // "host:5000".
        this.name = ip + ":" + port;
    }

    public abstract void connect();

    @Override
    public String getName()
    {
        return name;
    }

    public void addListener(ValueChangeListener<Boolean> listener)
    {
        listeners.addLast(listener);
    }
}
