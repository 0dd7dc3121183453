/*
 * Applies a property change sent by a remote peer to one target object: it collects path, value,
 * type name and category from the message's key-values and hands the parsed value to the manual
 * property binder.
 */
package com.dorrovan.mmm.utils.clientserver.server;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.Type;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryRequestListener;
import com.dorrovan.mmm.utils.bindings.manual.ManualPropertyBinder;

public class PropertyChangeRequestHandler implements CSQueryRequestListener {

    private final Object target;

    public PropertyChangeRequestHandler(Object target) {
        this.target = target;
    }

    public boolean requestReceived(CSMessage msg) {
        String  path = null, value = null;
        Type type = null;
        String  category = null;
        Node<CSKeyVal> node = msg.keyvals.next();
        // Walks the list from the node after msg.keyvals until it reaches a header node; entries
        // with no safeToken are skipped, and a repeated token overwrites the earlier value.
        for ( ; node.isNotHeader(); node=node.next()) {
            CSKeyVal kv = node.value;
            if (kv.safeToken!=null)
                switch (kv.safeToken) {
                    case PropertyChangePath:
                        path = kv.value;
                        break;
                    case PropertyChangeValue:
                        value = kv.value;
                        break;
                    case PropertyChangeType:
                        try {
                            type = Type.valueOf(kv.value);
                        } catch (Exception ex) {
                            // An unknown type name aborts the whole request without touching the
                            // target.
                            return false;
                        }
                        break;
                    case PropertyChangeCategory:
                        category = kv.value;
                        break;
                }
        }

        // All four fields are required; if any is missing the request is ignored.
        if (path!=null && value!=null && category!=null && type!=null) {
            Object valueObj = type.parse(value);
            ManualPropertyBinder.binder.setProperty(target, path, valueObj, null, type.realClass, category);
        }

        return false;
    }
}
