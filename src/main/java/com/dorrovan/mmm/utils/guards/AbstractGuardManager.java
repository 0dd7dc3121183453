/*
 * Holds shared guard manager state: the on/off and partial activation flags, the open or closed
 * gateway flag, and listener lists for both. openGW opens the gateway only after isGwValidForOpen
 * and the check list both pass, and reports a violation otherwise; closeGW always closes. Every
 * gateway change notifies the registered GWStateChangeListeners. reportGuardViolation is the
 * common path for guard failures: it may close the gateway, always logs, may show a message and
 * may throw GuardException, with closing and throwing both gated on
 * isCloseProgramOnGuardViolation.
 */
package com.dorrovan.mmm.utils.guards;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.GuardException;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.modules.api.ActivationListeners;
import com.dorrovan.mmm.modules.ui.cheklist.module.CheckListData;
import com.dorrovan.mmm.modules.ui.cheklist.module.CheckListItemModel;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import javolution.util.FastList;

import org.apache.log4j.Logger;

public abstract class AbstractGuardManager extends GuardManager {

    private static final Logger log = Logger.getLogger(AbstractGuardManager.class);

    protected boolean active = true;
    /**
     * volatile so readers on other threads see the latest open or closed value.
     */
    protected volatile boolean gwOpen = false;
    protected boolean partiallyActive = false;

    protected final ActivationListeners activationListeners = new ActivationListeners();
    protected final FastList<GWStateChangeListener> onGWStateChangeListeners = new FastList<>();

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
        if (log.isInfoEnabled()) log.info("Guards Status - " + (active ? "ON" : "OFF"));
        // Listeners are told on every call, even when the value did not change; setPartiallyActive
        // below notifies no one.
        activationListeners.activationChanged(active);
    }

    @Override
    public void setPartiallyActive(boolean active) {
        this.partiallyActive = active;
        if (log.isInfoEnabled()) log.info("Guards Status - " + (active ? "HALF ON" : "HALF OFF"));
    }

    @Override
    public boolean isPartiallyActive() {
        return partiallyActive;
    }

    @Override
    public final void registerActivationListener(ActivationListener listener) {
        activationListeners.registerLast(listener);
    }

    @Override
    public final boolean isGwOpen() {
        return gwOpen;
    }

    @Override
    public void openGW() {

        if (!isGwValidForOpen()) {
            // Passes closeGW true, so with close-on-violation on the gateway is explicitly closed
            // and listeners hear it; no exception is thrown.
            reportGuardViolation(true, false, true, "would not open gateway until all value guards are" +
                    " reset. check in the Guards UI");
            return;
        }

        if (!checkListFilled()) {
            reportGuardViolation(true, false, true, "Check List not verified");
            return;
        }

        gwOpen = true;
        if (log.isInfoEnabled()) log.info("Guards GW - Opened");
        notifyGWStateChanged();
    }

    /**
     * True when the check list is turned off, when it is empty, or when every item is active; the
     * first inactive item ends the scan.
     */
    protected boolean checkListFilled(){
        boolean returnValue = true;

        if (GlobalProperties.getInstance().isShowCheckList()) {
            ObservableCopyOnWriteArrayList<CheckListItemModel> checkItemList = CheckListData.getInstance().getCheckItemList();


            for (CheckListItemModel checkListItemModel : checkItemList) {
                if (!checkListItemModel.isActive()) {
                    returnValue = false;
                    break;
                }
            }
        }

        return returnValue;
    }


    @Override
    public boolean isGwValidForOpen() {
        return true;
    }

    @Override
    public void closeGW() {
        gwOpen = false;
        if (log.isInfoEnabled()) log.info("Guards GW - Closed");
        notifyGWStateChanged();
    }

    @Override
    public final void registerGWListener(GWStateChangeListener listener) {
        onGWStateChangeListeners.add(listener);
    }

    @Override
    public final void removeGWListener(GWStateChangeListener listener) {
        onGWStateChangeListeners.remove(listener);
    }

    /**
     * Walks the FastList nodes strictly between its head and tail markers, skips null values and
     * passes the current gwOpen to each listener.
     */
    private void notifyGWStateChanged() {
        for (FastList.Node<GWStateChangeListener> n = onGWStateChangeListeners.head(), end = onGWStateChangeListeners.tail();
             (n = n.getNext()) != end && n != null; ) {
            GWStateChangeListener value = n.getValue();
            if (value != null) value.gatewayStateChanged(gwOpen);
        }
    }

    @Override
    public final void reportGuardViolation(boolean exception, String cause) {
        // Short form: closes the gateway when close-on-violation is on and shows no UI message.
        reportGuardViolation(true, exception, false, cause);
    }

    @Override
    public final void reportGuardViolation(boolean closeGW, boolean exception, boolean notifyUI, String cause) {
        // Closing comes before the throw so the gateway is shut even as the GuardException unwinds
        // the caller; with close-on-violation off the violation is only logged and optionally
        // shown.
        if (closeGW && isCloseProgramOnGuardViolation()) {
            closeGW();
        }

        log.error(cause);

        if (notifyUI) {
            PlatformEnvironment.getInstance().dispatchRecoverableMessage(cause);
        }

        if (exception && isCloseProgramOnGuardViolation()) {
            throw new GuardException(cause, ExceptionSeverity.error);
        }
    }

    @Override
    public void clear() {
    }
}
