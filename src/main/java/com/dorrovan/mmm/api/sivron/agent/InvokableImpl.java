/*
 * Wraps one native function together with its return parameter and arguments, so the call can be
 * stored and run later on another thread. invoke() times the call, logs the elapsed milliseconds
 * and returns the function's raw result. Any exception is reported to the platform environment and
 * -1 is returned instead. The listener is kept public so the code that runs the call can route its
 * follow-up callbacks.
 */
package com.dorrovan.mmm.api.sivron.agent;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import org.apache.log4j.Logger;

public class InvokableImpl {
    private static final Logger log = Logger.getLogger(InvokableImpl.class);
    public final InvokableListener listener;
    private final Function function;
    private final Parameter returnParameter;
    private final Parameter[] parameters;

    public InvokableImpl(InvokableListener listener, Function function, Parameter returnParameter, Parameter... parameters) {
        this.listener = listener;
        this.function = function;
        this.returnParameter = returnParameter;
        this.parameters = parameters;
    }

    public Parameter getReturnParameter() {
        return returnParameter;
    }

    public long invoke() {
        try {
            long start = System.nanoTime();
            long result = function.invoke(returnParameter, parameters);
            long end = System.nanoTime();
            // The nanosecond difference divided by 1,000,000.0 gives fractional milliseconds, e.g.
            // 2,500,000 ns logs as 2.5.
            log.info("function : " + function.getName() + " was invoked," + "  timeInMillis=" + (end - start) / 1000000.0);
            return result;
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("fail to invoke invokable function " + e.getMessage(),
                    ExceptionSeverity.error, e));
            // -1 is non-zero, so handleResult in the synchronizer treats it as a failure and
            // queries the agent's last error.
            return -1;
        }
    }
}
