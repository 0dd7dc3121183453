/*
 * Callbacks for a native invocation: one runs after each call, the other receives reported agent
 * errors.
 */
package com.dorrovan.mmm.api.sivron.agent;

public interface InvokableListener {
    void postInvocation();

    void handleInvocationError(SivronErrorCode errorCode, String errorMessage, long errorValue);
}
