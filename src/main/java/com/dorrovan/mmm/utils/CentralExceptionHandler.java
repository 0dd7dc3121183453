/*
 * Routes uncaught throwables to a response. Exceptions on an AWT event queue thread may be only
 * logged, depending on a property read once at class load. Other exceptions go by type. A
 * PlatformException acts by severity: a warning sends a message; an error sends a recoverable
 * message and starts recovery, and plays a sound at most once per configured delay window; a fatal
 * one sends a fatal message and then takes the generic path. The generic path exits the process
 * with status 1 unless closeOnException is off and the user declines the dialog.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class CentralExceptionHandler {

	private static final Logger log = Logger
			.getLogger(CentralExceptionHandler.class);

	/**
	 * Read once, when the class is initialized.
	 */
	private static final boolean ignoreSwingExceptions;
	
	private final PlatformEnvironment platformEnvironment;

    /**
     * A severity's presence means its sound played recently; a timer task removes it after
     * getDelayBetweenReactions. Only error severity uses it.
     */
    private final Map<ExceptionSeverity, Boolean> exceptionsSoundsMap;
	
	static {
		ignoreSwingExceptions = GlobalProperties.getInstance()
	            .ignoreEventDispatcherThreadExceptions();
	}
	
	public CentralExceptionHandler(PlatformEnvironment platformEnvironment) {
		this.platformEnvironment = platformEnvironment;

        exceptionsSoundsMap = new ConcurrentHashMap<ExceptionSeverity, Boolean>();

	}

	public void handleException(final Thread t, final Throwable e) {
		// Matched by thread name, so any thread whose name contains that text is treated the same
		// way.
		if (ignoreSwingExceptions
				&& t.getName().contains("AWT-EventQueue")) {

			if (e instanceof PlatformException) {
				PlatformUIUtils.reportErrorMsg(
								"EventDispatchThread uncaught exception ignored: "
										+ e.getMessage(), (PlatformException) e);
				// Logs the stack of thread t, while the exception itself goes to reportErrorMsg.
				log.error(java.util.Arrays.toString(t.getStackTrace()));
			} else {
				
				log.error("EventDispatchThread uncaught exception ignored:", e);
				log.error(Arrays.toString(t.getStackTrace()));
			}			
		} else {
			handleException(e);
		}
	}

	public void handleException(final Throwable e) {
		
		if (e instanceof PlatformException) {
			handlePlatformException((PlatformException) e);
		} else {
			handleGenericException(e);	
		}				
	}

	private void handleGenericException(Throwable e) {
		log.error("central exception handler : closing all module and deleting all orders\n",
				e);
		
		// in very big exception handling we close the application 
		boolean closeApp = true;
		
		// With closeOnException on, the app closes without asking; otherwise only the OK/Yes
		// answer closes, and No, Cancel or closing the dialog keep it running.
		if (!GlobalProperties.getInstance().closeOnException()) {
		    int ok = JOptionPane
                    .showConfirmDialog(null,
                            "Fatal exception occurred, do you want to close the application?");
			if(ok != JOptionPane.OK_OPTION) {
			    closeApp = false;
			}
		}

		if (closeApp) {
			platformEnvironment.prepareToClose(null);
			// prepareToClose runs before the exit; the lines below are reached only when the user
			// declines.
			System.exit(1);
		}

		GlobalTimer.getInstance().releaseAllTasks();
		log.error("exception was thrown !!! closing the application\n"
				+ e.getMessage());

		
	}

	private void handlePlatformException(PlatformException e) {

		ExceptionSeverity exceptionSeverity = e.getExceptionSeverity();

		// A severity that matches none of the three checks is dropped without being logged.
		if (exceptionSeverity == ExceptionSeverity.warning) {
			handleWarningException(e);
		}
		
		if (exceptionSeverity == ExceptionSeverity.error) {
			handleErrorException(e);
		}
		
		if (exceptionSeverity == ExceptionSeverity.fatal) {
			handleFatalException(e);
		}
	}

	private void suspendOperationForShortTime(final ExceptionSeverity exceptionSeverity) {
		// Marks the severity first, then schedules its removal, throttling repeated sounds for
		// that window.
		exceptionsSoundsMap.put(exceptionSeverity, true);	
				
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				CentralExceptionHandler.this.exceptionsSoundsMap.remove(exceptionSeverity);				
			}
		}, GlobalProperties.getInstance().getDelayBetweenReactions());		
	}
	
	private void handleFatalException(PlatformException e) {
		log.error("central exception handler : fatal found :\n", e);
		platformEnvironment.dispatchFatalMessage(e.getMessage());
		handleGenericException(e);
		
	}

	private void handleErrorException(PlatformException e) {
		log.error("central exception handler : error found :\n", e);
		Boolean suspend = exceptionsSoundsMap.get(e.getExceptionSeverity());	
		
		// Null means no sound has played in the current window; the messages and recovery below
		// run every time regardless.
		if (suspend == null) {
			SoundUtil.play("emergency");
			suspendOperationForShortTime(e.getExceptionSeverity());		
		}
		
		
		platformEnvironment.dispatchRecoverableMessage(e.getMessage());
		platformEnvironment.prepareToRecover(e.getMessage());	
	}

	private void handleWarningException(PlatformException e) {
		log.error("central exception handler : warning found :\n", e);
		platformEnvironment.dispatchWarningMessage(e.getMessage());
	}
	
	
}
