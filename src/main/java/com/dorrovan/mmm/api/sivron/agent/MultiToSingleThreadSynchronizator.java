/*
 * Funnels native agent calls onto one designated thread. A call made on that thread runs at once.
 * From any other thread the call is wrapped in an InvokableImpl and stored in a concurrent map
 * under a fresh integer key. The key then travels as message 2048 to the given window, either sent
 * or posted. invokeFunctionsInThread(key) takes the entry out and runs it. After either path, a
 * non-zero long result or a false Bool return reads the agent's last error through the injected
 * functions. That error goes to the listener if there is one, or is thrown as a SivronException.
 */
package com.dorrovan.mmm.api.sivron.agent;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.UInt;
import com.jniwrapper.win32.ui.Wnd;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.exception.SivronException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;

public class MultiToSingleThreadSynchronizator {
    private static final Logger log = Logger.getLogger(MultiToSingleThreadSynchronizator.class);
    /**
     * Static, so keys stay unique across every synchronizer in the JVM; numbering starts at 1.
     */
    private static final AtomicInteger keysGenerator = new AtomicInteger(1);
    private final Thread mainThread;
    private final Wnd hWnd;
    private ConcurrentMap<Integer, InvokableImpl> invokables;
    private Function getLastErrorFunction;
    private Function getErrorStringFunction;


    public MultiToSingleThreadSynchronizator(Thread mainThread, Wnd hWnd) {
        this.mainThread = mainThread;
        this.hWnd = hWnd;
        this.invokables = new ConcurrentHashMap<Integer, InvokableImpl>();
    }

    /**
     * Must be set before any call can fail, because handleLastError invokes it unconditionally.
     */
    public void setGetLastErrorFunction(Function getLastErrorFunction) {
        this.getLastErrorFunction = getLastErrorFunction;
    }

    public void setGetErrorStringFunction(Function getErrorStringFunction) {
        this.getErrorStringFunction = getErrorStringFunction;
    }

    public void invoke(Function function, Parameter returnParameter, Parameter... parameters) {
        invoke(null, function, false, returnParameter, parameters);
    }

    public void invokeWListener(InvokableListener listener, Function function, Parameter returnParameter, Parameter... parameters) {
        invoke(listener, function, false, returnParameter, parameters);
    }

    /**
     * A null listener means agent errors are thrown as SivronException rather than delivered to a
     * callback.
     */
    public void invoke(@Nullable InvokableListener listener, Function function, boolean sync, Parameter returnParameter, Parameter... parameters) {

        if (isAgentThread()) {

            long result = function.invoke(returnParameter, parameters);
            // Both checks can fire for one call, so a Bool-returning function whose result is also
            // non-zero reads the last error twice.
            handleResult(result, listener);
            if (returnParameter instanceof Bool) {
                handleResult((Bool) returnParameter, listener);
            }
            if (listener != null) {
                listener.postInvocation();
            }
        } else {
            // queue the call and let the agent thread pick it up by key
            int tempKey = keysGenerator.getAndIncrement();
            invokables.put(tempKey, new InvokableImpl(listener, function, returnParameter, parameters));
            if (sync) {
                // With sync the message is sent and the caller waits for the window to handle it;
                // otherwise it is posted and this method returns at once.
                hWnd.sendMessageEx(2048, tempKey, 1);
            } else {
                hWnd.postMessage(2048, tempKey, 1);
            }
        }
    }

    public boolean isAgentThread() {
        return Thread.currentThread().equals(mainThread);
    }

    public void invokeFunctionsInThread(int key) {

        // remove makes each key run at most once; an unknown or already-used key is ignored.
        InvokableImpl invokable = invokables.remove(key);
        if (invokable != null) {
            try {
                // InvokableImpl.invoke catches its own exceptions, so a SivronException here comes
                // from handleLastError when the listener is null.
                long result = invokable.invoke();
                Parameter returnParameter = invokable.getReturnParameter();
                handleResult(result, invokable.listener);
                if ((returnParameter != null) && (returnParameter instanceof Bool)) {
                    handleResult((Bool) returnParameter, invokable.listener);
                }
                if (invokable.listener != null) {
                    invokable.listener.postInvocation();
                }

            } catch (SivronException ex) {

                // Codes 13 and 15 match NOT_EXIST and PENDING in SivronErrorCode. These and the
                // invalid-request code are shown to the user and logged without rethrowing; every
                // other code propagates to the caller.
                if ((ex.getErrorCode() == SivronException.INVALID_REQUEST_ERROR_CODE) || ex.getErrorCode() == 13 || ex.getErrorCode() == 15) {
                    PlatformUIUtils.reportErrorMsg(ex.getMessage());
                    log.error(ex.getMessage() + " Temporary handling - Exception in MultiToSingleTS one of 13,15,16 -> " + SivronException.INVALID_REQUEST_ERROR_CODE, ex);
                } else {
                    log.error("Exception in MultiToSingleTS - -> " + SivronException.INVALID_REQUEST_ERROR_CODE);
                    throw ex;
                }
            }

        }
    }

    private void handleResult(Bool returnParameter, InvokableListener listener) {
        if (!returnParameter.getValue()) {
            handleLastError(listener);
        }
    }

    /**
     * Zero counts as success; any other value, including -1 from a failed InvokableImpl, triggers
     * the last-error lookup.
     */
    private void handleResult(long result, InvokableListener listener) {
        if (result == 0)
            return;
        handleLastError(listener);
    }

    private void handleLastError(InvokableListener listener) {
        long errorValue = getLastError();
        // A zero last-error value reports nothing, even when the call's result looked like a
        // failure.
        if (errorValue != 0) {
            // Element 1 is normally this method's own frame, because element 0 is getStackTrace
            // itself on most JVMs.
            StackTraceElement stackT = Thread.currentThread().getStackTrace()[1];
            // fromId returns null for values outside 0 to 16, so the Cause text can read null.
            SivronErrorCode sivronErrorCode = SivronErrorCode.fromId(String.valueOf(errorValue));

            String errorMessage = stackT.getClassName() + " ::  " + stackT.getMethodName()
                    + " failed with error code " + errorValue + ", ie:" + getErrorString(errorValue) + ", Cause : " + sivronErrorCode;
            log.error(errorMessage);

            // With no listener the exception escapes: to the caller on the direct path, or to
            // invokeFunctionsInThread's catch on the queued path.
            if (listener == null) {
                throw new SivronException(errorMessage, ExceptionSeverity.error, new Exception(errorMessage), (int) errorValue);
            } else {
                listener.handleInvocationError(sivronErrorCode, errorMessage, errorValue);
            }
        }
    }

    private long getLastError() {
        UInt error = new UInt();
        // The function takes no arguments and writes the code into the UInt return parameter.
        getLastErrorFunction.invoke(error);
        return error.getValue();
    }

    private String getErrorString(long code) {
        UInt error = new UInt(code);
        // A fixed 200-character ANSI buffer receives the message text for the given code.
        AnsiString ansiString = new AnsiString(200);
        getErrorStringFunction.invoke(null, error, ansiString);
        return ansiString.getValue();
    }

}
