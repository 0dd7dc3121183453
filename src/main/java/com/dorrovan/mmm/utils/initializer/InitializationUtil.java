package com.dorrovan.mmm.utils.initializer;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

/**
 * Polls InitializationSubject instances on the GlobalTimer until each one initializes.
 */
public class InitializationUtil {

    /**
     * This method will activate the  <code>isValidForInit()</code>, <code>initializeSubject()</code>, <code>setInitialized(boolean)</code>
     * pattern on the subject to assist the initialization start of the object
     *
     * Checking is done every second with a 1 sec. delay. To change the delay use the other signupSubject method
     *
     * @param subject to sign up for initialization requests
     */
    public static void signupSubject(final InitializationSubject subject) {
        signupSubject(subject, 1000);
    }

    /**
     * This method will activate the  <code>isValidForInit()</code>, <code>initializeSubject()</code>, <code>setInitialized(boolean)</code>
     * pattern on the subject to assist the initialization start of the object
     *
     * Checking is done every second
     *
     * @param subject to sign up for initialization requests
     * @param delayInMillis - delay time (time from start until first time check is performed) in millisec
     */
    public static void signupSubject(final InitializationSubject subject, int delayInMillis) {
        // The task removes itself only after success; until then it keeps firing every 1000 ms
        // regardless of the delay argument.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                                        @Override
                                        public void onTimer() {
                                            try {
                                                if (tryToInitializeSubject(subject)) {
                                                    // Marked initialized after initializeSubject has
                                                    // run, so a subject whose isInitialized reads this
                                                    // flag is not initialized twice.
                                                    subject.setInitialized(true);

                                                    // release the task from the timer once the subject is initialized
                                                    GlobalTimer.getInstance().releaseIfTaskExist(this);
                                                }
                                            } catch (Exception e) {
                                                // Any failure in the check or in initialization is
                                                // rethrown as PlatformException, so the task is not
                                                // released here and may keep firing.
                                                throw new PlatformException("Failed while trying to init itself  because of exception: " + e.getMessage(), ExceptionSeverity.error, e);
                                            }
                                        }
                                    }, delayInMillis, 1000);
    }


    /**
     * This method checks the prerequisites of the subject and if passed will initialize it.
     * If the subject is already initialized, it will do nothing
     *
     * @param subject to try and init
     * @return true if the subject is initialized
     */
    private static boolean tryToInitializeSubject(InitializationSubject subject) {
        // An already initialized subject counts as success, letting the task release itself
        // without calling initializeSubject again.
        boolean isInitialized = true;
        if (!subject.isInitialized()) {
            boolean isValidForInit = subject.isValidForInit();
            if (isValidForInit) {
                subject.initializeSubject();
            }
            // Success equals validity: initializeSubject is only attempted when the subject is
            // valid, and the result reflects that check.
            isInitialized = isValidForInit;
        }
        return isInitialized;
    }

}
