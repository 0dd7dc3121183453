/*
 * Subclass that adds nothing; it builds the same hidden message window from the given listener.
 */
package com.dorrovan.mmm.api.sivron.agent;

import com.dorrovan.mmm.api.sivron.agent.sml.NewSivronMessageListener;

public class TransparentNativeWindowTest extends TransparentNativeWindow {
    public TransparentNativeWindowTest(NewSivronMessageListener nsml) {
        super(nsml);
    }
}
