/*
 * Eagerly created singleton hub. Each message is logged and then passed to every registered
 * listener. Exceptions go to a CentralExceptionHandler created on first use. Recover, close and
 * disconnect calls are forwarded to the module manager set by registerModuleManager; until one is
 * set they do nothing beyond logging. The delete-open-orders-on-recover flag is read from
 * GlobalProperties on first use unless a setter ran first, and each set is pushed to its
 * listeners.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.MessageListener;
import com.dalrolio.capital.settings.PlatformSetting;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * The platform's environment: routes messages to the registered message listeners, exceptions to
 * the central exception handler, and recover/close requests to the module manager.
 */
public class PlatformEnvironment {

    private static final Logger log = Logger.getLogger(PlatformEnvironment.class);

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static PlatformEnvironment instance = new PlatformEnvironment();

    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
    private final List<ValueChangeListener<Boolean>> deleteAllOpenOrdersOnRecoverListeners = new CopyOnWriteArrayList<ValueChangeListener<Boolean>>();
    /**
     * Created lazily in getExceptionHandler with this environment passed in.
     */
    private CentralExceptionHandler exceptionHandler;
    /**
     * Null until registerModuleManager runs. Every forwarding method checks it first.
     */
    private PlatformEnvironmentListener moduleManager;
    /**
     * Boxed so that null means the flag is not yet loaded.
     */
    private Boolean deleteAllOpenOrdersOnRecover;

    private PlatformEnvironment() {
    }

    public static PlatformEnvironment getInstance() {
        return instance;
    }

    /**
     * Synchronized so that only one handler is created.
     */
    private synchronized CentralExceptionHandler getExceptionHandler() {
        if (exceptionHandler == null) {
            exceptionHandler = new CentralExceptionHandler(this);
        }
        return exceptionHandler;
    }

    public void handleException(Throwable e) {
        getExceptionHandler().handleException(e);
    }

    public void handleException(Thread t, Throwable e) {
        getExceptionHandler().handleException(t, e);
    }

    public void registerMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    /**
     * Fatal and recoverable messages are both logged at error level; they differ only in the
     * listener method called.
     */
    public void dispatchFatalMessage(String msg) {
        log.error(msg);
        for (MessageListener listener : messageListeners) {
            listener.appendFatalErrorMessage(msg);
        }
    }

    public void dispatchRecoverableMessage(String msg) {
        log.error(msg);
        for (MessageListener listener : messageListeners) {
            listener.appendRecoverableErrorMessage(msg);
        }
    }

    public void dispatchWarningMessage(String msg) {
        log.warn(msg);
        for (MessageListener listener : messageListeners) {
            listener.appendWarningMessage(msg);
        }
    }

    public void dispatchInformationMessage(String msg) {
        log.info(msg);
        for (MessageListener listener : messageListeners) {
            listener.appendInformationMessage(msg);
        }
    }

    /**
     * Clears the messages of every registered listener.
     */
    public void clear() {
        for (MessageListener listener : messageListeners) {
            listener.clear();
        }
    }

    public void registerModuleManager(PlatformEnvironmentListener moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * After the first load the cached value is used, so later changes to the properties are not
     * picked up.
     */
    private synchronized boolean isDeleteAllOpenOrdersOnRecover() {
        if (deleteAllOpenOrdersOnRecover == null) {
            deleteAllOpenOrdersOnRecover = GlobalProperties.getInstance().deleteAllOpenOrdersOnRecover();
        }
        return deleteAllOpenOrdersOnRecover;
    }

    /**
     * The flag is written under the lock, and listeners are then called outside it. They are told
     * even when the new value equals the old one.
     */
    public void setDeleteAllOpenOrdersOnRecover(boolean delete) {
        synchronized (this) {
            deleteAllOpenOrdersOnRecover = delete;
        }
        for (ValueChangeListener<Boolean> listener : deleteAllOpenOrdersOnRecoverListeners) {
            listener.valueChanged(delete);
        }
    }

    public void addDeleteAllOpenOrdersOnRecoverListener(ValueChangeListener<Boolean> listener) {
        deleteAllOpenOrdersOnRecoverListeners.add(listener);
    }

    /**
     * After a recoverable error: deletes the open orders if so set, then lets the module manager
     * recover.
     */
    public void prepareToRecover(String msg) {
        // Returns before logging when there is no module manager.
        if (moduleManager == null) {
            return;
        }
        log.info("preparing to recover : " + msg);
        // Open orders are deleted before recover runs.
        if (isDeleteAllOpenOrdersOnRecover()) {
            moduleManager.deleteAllOpenOrders();
        }
        moduleManager.recover();
    }

    /**
     * Before the application closes: closes all modules, deletes all open orders and cleans up.
     */
    public void prepareToClose(JFrame frame) {
        // Logs even when no module manager is set. The frame's name is added only when a frame is
        // given.
        log.info("preparing to close" + (frame == null ? "" : " from " + frame.getName()));
        if (moduleManager == null) {
            return;
        }
        // Order of steps: close the modules with the shutdown flag set, then delete open orders,
        // then clean up. Deletion here is unconditional, unlike in prepareToRecover.
        moduleManager.closeAllModules("Application closing", true);
        moduleManager.deleteAllOpenOrders();
        moduleManager.cleanUp();
    }

    public void disconnectAllConnections() {
        if (moduleManager != null) {
            moduleManager.disconnectAllConnections();
        }
    }

    public SettingsLoader createSettingsLoader(String runnerClass, String userName, String accountNumber, String accountManager) {
        return SettingsLoader.create(runnerClass, userName, accountNumber, accountManager);
    }

    public SettingsLoader getSettingsLoader() {
        return SettingsLoader.getInstance();
    }

    /**
     * The first loaded setting of exactly this class, or null.
     */
    public <T extends PlatformSetting> T getSingleSettings(Class<T> settingsClass) {
        SettingsLoader settingsLoader = getSettingsLoader();
        // A null loader gives null instead of failing.
        if (settingsLoader == null) {
            return null;
        }
        Collection<T> settings = settingsLoader.getSettings(settingsClass);
        // "First" is the first element in the collection's iteration order; an empty collection
        // gives null.
        return settings.isEmpty() ? null : settings.iterator().next();
    }

    /**
     * A new wall-clock time on every call.
     */
    public Date getTime() {
        return new Date();
    }
}
