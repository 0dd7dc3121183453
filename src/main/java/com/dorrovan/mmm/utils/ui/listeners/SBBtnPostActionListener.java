/*
 * Callback run after SBBtnActionListener updates its components; defaultImpl is a shared no-op.
 */
package com.dorrovan.mmm.utils.ui.listeners;

public interface SBBtnPostActionListener{
    void actionHappened(boolean selected);

    SBBtnPostActionListener defaultImpl = new EmptyImpl();
    class EmptyImpl implements SBBtnPostActionListener{
        @Override
        public void actionHappened(boolean selected) {}
    }
}
