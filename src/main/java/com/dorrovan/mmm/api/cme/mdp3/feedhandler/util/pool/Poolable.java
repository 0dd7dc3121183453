/*
 * Contract for pooled wrappers: a used flag plus a clear() reset hook.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

public interface Poolable {

    boolean isUsed();

    void setUsed(boolean used);

    void clear();
}
