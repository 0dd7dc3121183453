/*
 * Binds a module to the client-server link once a connection is reported. connected() registers
 * inbound request listeners that let a peer switch the module and the guard manager on or off and
 * open or close the gateway. It also registers outbound listeners that publish those states, order
 * events and platform messages through ServerDispatcher. A ServerAppGuardian on the keep-alive
 * topic switches the module off when keep-alives stop. Each inbound listener changes state only
 * when the requested value differs from the current one, and returns true once it finds its token.
 */
package com.dorrovan.mmm.utils.clientserver.server;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.CSToken;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryRequestListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.server.CSServerManager;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.modules.api.context.NewAbstractModuleContext;
import com.dorrovan.mmm.modules.ui.components.PlatformMsgSeverity;
import com.dorrovan.mmm.modules.utils.MessageListener;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;

public class ServerModuleWrapper<E extends Module<? extends Tradable,? extends NewAbstractModuleContext>>  implements ConnectionListener {
    protected final E module;

    public ServerModuleWrapper(E module) {
        this.module = module;
    }

    @Override
    public void connected() {
        // All wiring happens on connection rather than in the constructor, and each call registers
        // a new set of listeners.
        setupModuleActivation();
        setupGuardManager();
        setupOrdersPublish();
        setupErrorMsgPublish();
        setupAppGuardian();
    }

    private void setupModuleActivation() {
        CSServerManager.instance.registerRequestListener(CSTopic.ModuleActivationStatus, new CSQueryRequestListener() {
            @Override
            public boolean requestReceived(CSMessage msg) {
                Node<CSKeyVal> node = msg.keyvals.next();
                for ( ; node.isNotHeader(); node=node.next() ) {
                    CSKeyVal kv = node.value;
                    if (kv.safeToken == CSToken.ModuleStatus) {
                        // Any value other than "true", ignoring case, parses as false, so a
                        // malformed status switches the module off.
                        boolean on = Boolean.parseBoolean(kv.value);
                        // Skipping the call when the state already matches avoids a redundant on
                        // or off on the module.
                        if (module.isEnabled()!=on) {
                            if (on)
                                module.on();
                            else
                                module.off("Off by remote server");
                        }
                        // Returns true as soon as the status token is handled and ignores any
                        // later key-values; false means the message carried no status token.
                        return true;
                    }
                }
                return false;
            }
        });

        module.registerUIActivationListener(new ActivationListener() {
            public void activationChanged(boolean active) {
                // Publishes UI activation changes so peers see the module's current state.
                ServerDispatcher.publishModuleActivationStatus(active);
            }
        });
    }

    private void setupGuardManager() {
        // listen for guard manager activation
        CSServerManager.instance.registerRequestListener(CSTopic.GuardManagerStatus, new CSQueryRequestListener() {
            @Override
            public boolean requestReceived(CSMessage msg) {
                Node<CSKeyVal> node = msg.keyvals.next();
                for ( ; node.isNotHeader(); node=node.next() ) {
                    CSKeyVal kv = node.value;
                    // One topic carries two kinds of request, told apart by token, and only the
                    // first matching key-value in the message is acted on.
                    if (kv.safeToken == CSToken.GuardManagerStatus) {
                        boolean active = Boolean.parseBoolean(kv.value);
                        GuardManager guardsManager = GuardManager.getInstance();
                        if (guardsManager.isActive() != active)
                            guardsManager.setActive(active);
                        return true;
                    } else if (kv.safeToken == CSToken.GuardManagerGWStatus) {
                        boolean gwOpen = Boolean.parseBoolean(kv.value);
                        GuardManager guardsManager = GuardManager.getInstance();
                        // As with the module status, the gateway is only opened or closed when the
                        // requested state differs from the current one.
                        if (guardsManager.isGwOpen() != gwOpen) {
                            if (gwOpen)
                                guardsManager.openGW();
                            else
                                guardsManager.closeGW();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // publish guard manager activation to clients
        GuardManager.getInstance().registerActivationListener(new ActivationListener() {
            public void activationChanged(boolean active) {
                ServerDispatcher.publishGuardManagerStatus(active);
            }
        });
        // publish guard manager gateway opened/closed
        GuardManager.getInstance().registerGWListener(new GWStateChangeListener() {
            public void gatewayStateChanged(boolean gwOpen) {
                ServerDispatcher.publishGuardManagerGWStatus(gwOpen);
            }
        });

    }

    private void setupOrdersPublish() {
        // The dispatcher implements both the order-change and the deal listener interfaces and is
        // registered with the module context's OMS.
        module.getModuleContext().getOMS().register(new ServerOrdersEventsDispatcher());
    }

    private void setupErrorMsgPublish() {
        PlatformEnvironment.getInstance().registerMessageListener(new MessageListener() {
            public void appendFatalErrorMessage(String message) {
                ServerDispatcher.publishPlatformMessage(PlatformMsgSeverity.Fatal, message);
            }

            public void appendRecoverableErrorMessage(String message) {
                ServerDispatcher.publishPlatformMessage(PlatformMsgSeverity.Recoverable, message);
            }

            public void appendWarningMessage(String message) {
                ServerDispatcher.publishPlatformMessage(PlatformMsgSeverity.Warning, message);
            }

            public void appendInformationMessage(String message) {
                ServerDispatcher.publishPlatformMessage(PlatformMsgSeverity.Information, message);
            }

            // A clear request has nothing to publish.
            public void clear() {}
        });
    }

    private void setupAppGuardian() {
        // The guardian starts its check timer as soon as it is constructed, but stays idle until
        // the first keep-alive arrives on this topic.
        CSServerManager.instance.registerRequestListener(CSTopic.AppGuardianKA, new ServerAppGuardian(module));
    }
}
