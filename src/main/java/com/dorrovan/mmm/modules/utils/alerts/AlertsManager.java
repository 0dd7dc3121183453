/*
 * Gathers alert sources and turns their state changes into ModuleManager alertFromRabbit and
 * returnFromAlert calls. init may build a Rabbit-fed market monitor source, then one RT client per
 * configured ip:port. RT clients that connect are kept in both lists. Each market monitor message
 * raises an alert and starts a timer that clears it unless a newer message arrived first.
 * Automatic returns are held back while any source is still in alert. Each init call appends
 * sources again, and isInitialized only says that init finished at least once.
 */
package com.dorrovan.mmm.modules.utils.alerts;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.RabbitClient;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AlertsManager
{
    private static final Logger log = Logger.getLogger(AlertsManager.class);
    /**
     * Created eagerly; initAlerts runs init on this shared instance.
     */
    public static AlertsManager instance = new AlertsManager();

    /**
     * Every source is consulted by isInAlert and returnFromAlert; rtAlertsSources holds only the
     * RT clients whose connect succeeded.
     */
    private List<AlertsSource> alertsSources = new ArrayList<>();
    private List<AlertsSource> rtAlertsSources = new ArrayList<>();
    private boolean isInitialized = false;

    public static void initAlerts(ModuleManager moduleManager)
    {
        instance.init(moduleManager);
    }

    public void init(ModuleManager moduleManager)
    {
        // The market monitor source exists only when the configuration enables alerts on Rabbit.
        if (GlobalProperties.getInstance().alertsOnRabbit())
        {
            alertsSources.add(initAlertsFromMarketMonitor(moduleManager));
        }
        String[] rtHaltAllQuotesAddresses = GlobalProperties.getInstance().getRTHaltAllQuotesListenToIPAndPort();
        for (String ipAndPort : rtHaltAllQuotesAddresses)
        {
            AlertsSource alertsSource = initAlertsFromRT(moduleManager, ipAndPort);
            // A null result means connect failed, so that endpoint is skipped. A reflection
            // failure throws PlatformException instead, which aborts init before isInitialized is
            // set.
            if (alertsSource != null)
            {
                alertsSources.add(alertsSource);
            }
        }
        isInitialized = true;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * True as soon as any source reports an alert; with no sources it is false.
     */
    public boolean isInAlert()
    {
        for (AlertsSource alertsSource : alertsSources)
        {
            if (alertsSource.isInAlert())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isInRTAlert()
    {
        for (AlertsSource alertsSource : rtAlertsSources)
        {
            if (alertsSource.isInAlert())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when at least one RT client connected during init.
     */
    public boolean isListeningToRTAlerts()
    {
        return !rtAlertsSources.isEmpty();
    }

    /**
     * Returns the field itself, so changes made by a caller change what isInRTAlert sees.
     */
    public List<AlertsSource> getRtAlertsSources()
    {
        return rtAlertsSources;
    }

    /**
     * Alerts from a disabled source are dropped. Exceptions from ModuleManager are logged and not
     * rethrown into the listener or subscriber that called this.
     */
    private void onAlert(ModuleManager moduleManager, AlertsSource alertsSource, String message)
    {
        if (alertsSource.isEnabled())
        {
            try
            {
                moduleManager.alertFromRabbit(message);
            }
            catch (Exception e)
            {
                log.error("Error on alert from " + alertsSource.getName(), e);
            }
        }
    }

    private void returnFromAlert(ModuleManager moduleManager, AlertsSource alertsSource, String message, boolean autoReturn)
    {
        if (alertsSource.isEnabled())
        {
            // The scan covers every source, the caller included, so a caller whose own isInAlert
            // still returns true blocks its automatic return. That is why the market monitor timer
            // clears its flag before calling here.
            boolean inAnotherAlert = false;
            for (AlertsSource source : alertsSources)
            {
                if (source.isInAlert())
                {
                    inAnotherAlert = true;
                    break;
                }
            }
            // A manual return (autoReturn false) always goes through; an automatic one goes
            // through only when no source is in alert. For example, an RT alert ending while the
            // market monitor is still in alert does not return.
            if (!inAnotherAlert || !autoReturn)
            {
                try
                {
                    moduleManager.returnFromAlert(message, autoReturn);
                }
                catch (Exception e)
                {
                    log.error("Error on return from alert from " + alertsSource.getName(), e);
                }
            }
        }
    }

    /**
     * These three fields are shared by the anonymous source, the Rabbit subscriber and the timer
     * task; only the counter is volatile.
     */
    private boolean isInAlertFromMarketMonitor = false;
    private boolean isAlertFromMarketMonitorEnabled = true;
    private volatile int marketMonitorAlertCount = 0;
    private AlertsSource initAlertsFromMarketMonitor(final ModuleManager moduleManager)
    {
        RabbitClient client = new RabbitClient("Alerts From Alex Sample");
        final AlertsSource alertsSource = new AlertsSource()
        {
            @Override
            public String getName()
            {
                return "MarketMonitor";
            }

            @Override
            public boolean isInAlert()
            {
                // While disabled this reports false even if the flag is set, so a disabled monitor
                // does not hold back other sources' automatic returns.
                return isInAlertFromMarketMonitor && isAlertFromMarketMonitorEnabled;
            }

            @Override
            public boolean isEnabled()
            {
                return isAlertFromMarketMonitorEnabled;
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                isAlertFromMarketMonitorEnabled = enabled;
                // The setting changes module state only while a market monitor alert is active.
                // The new value is stored first, and both onAlert and returnFromAlert then check
                // isEnabled.
                if (isInAlertFromMarketMonitor)
                {
                    if (enabled)
                    {
                        onAlert(moduleManager, this, "EnabledOnAlert");
                    }
                    else
                    {
                        returnFromAlert(moduleManager, this, "DisabledOnAlert", false);
                    }

                }
            }
        };
        client.subscribe(RabbitClient.getProps().getProperty("routingKey"), new Subscriber<QueueingConsumer.Delivery>()
        {
            @Override public void onMessage(QueueingConsumer.Delivery delivery)
            {
                try
                {
                    String message = new String(delivery.getBody());
                    PlatformUIUtils.reportInfoMsg("message received from rabbit: " + message);

                    // A message is only reported, and raises no alert, unless closeModulesOnAlert
                    // is set.
                    if (GlobalProperties.getInstance().closeModulesOnAlert())
                    {
                        isInAlertFromMarketMonitor = true;
                        // Each message bumps the counter, and the timer keeps the value seen at
                        // this message so it can detect a newer one.
                        final int alertCount = ++marketMonitorAlertCount;
                        onAlert(moduleManager, alertsSource, message);

                        int minutesToOpenDelay = GlobalProperties.getInstance().minutesDelayAfterAlert();
                        // Zero or more means an automatic return after that many minutes. Any
                        // negative value gives a manual return after a fixed 2 minutes, which
                        // skips the other-alerts check in returnFromAlert.
                        final boolean autoReturn = minutesToOpenDelay > -1;
                        if (!autoReturn)
                        {
                            minutesToOpenDelay = 2;
                        }

                        final String returnMessage = "Return from rabbit alert after " + minutesToOpenDelay + " minutes";
                        // The delay is given in milliseconds, so 5 minutes becomes 5 * 60 * 1000 =
                        // 300000.
                        GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
                        {
                            @Override public void onTimer()
                            {
                                // With a 5 minute delay and messages at minute 0 and 3, the first
                                // timer fires at 5, sees count 2 against its 1 and returns. The
                                // second timer clears the alert at 8.
                                if (alertCount != marketMonitorAlertCount)
                                {
                                    return;
                                }
                                isInAlertFromMarketMonitor = false;
                                log.info(returnMessage + ", autoReturn=" + autoReturn);
                                returnFromAlert(moduleManager, alertsSource, returnMessage, autoReturn);
                            }
                        }, minutesToOpenDelay * 60 * 1000);
                    }
                }
                catch (Exception e)
                {
                    // Failures are reported to the UI and not rethrown to the Rabbit client.
                    PlatformUIUtils.reportErrorMsg("Error on alert from rabbit", e);
                }
            }
        });
        return alertsSource;
    }

    /**
     * Loaded by name at run time; the class must extend AbstractHaltAllQuotesAlertsClient and have
     * a (String, int) constructor.
     */
    private static final String alertsClientClassPath = "modules.rtalgo.alerts.RTHaltAllQuotesAlertsClient";
    private AlertsSource initAlertsFromRT(ModuleManager moduleManager, String ipAndPort)
    {
        // Only the first two parts are used. A missing port or a non-numeric port throws, and the
        // catch below rethrows it as PlatformException.
        String[] ipAndPortArr = ipAndPort.split(":");
        final AbstractHaltAllQuotesAlertsClient alertsClient;
        try
        {
            alertsClient = (AbstractHaltAllQuotesAlertsClient)ReflectionUtil
                    .getClassForName(alertsClientClassPath)
                    .getConstructor(String.class, int.class)
                    .newInstance(ipAndPortArr[0], Integer.parseInt(ipAndPortArr[1]));
            // A true value raises an alert through onAlert; a false value makes an automatic
            // return through returnFromAlert.
            alertsClient.addListener(new ValueChangeListener<Boolean>()
            {
                @Override
                public void valueChanged(Boolean isInAlert)
                {
                    String message = "AlertFromRT " + alertsClient.getName();
                    if (isInAlert)
                    {
                        onAlert(moduleManager, alertsClient, message);
                        PlatformUIUtils.reportInfoMsg(message);
                    }
                    else
                    {
                        String returnMessage = message + " Ended";
                        returnFromAlert(moduleManager, alertsClient, returnMessage, true);
                        PlatformUIUtils.reportInfoMsg(returnMessage);
                    }
                }
            });
        }
        catch (Exception e)
        {
            throw new PlatformException("Could not create alerts client by reflection", e);
        }
        // A connect failure is reported and yields null, and the client is never added to
        // rtAlertsSources.
        try
        {
            alertsClient.connect();
        }
        catch (Exception e)
        {
            PlatformUIUtils.reportErrorMsg("Could not connect to RT alerts " + ipAndPort, e);
            return null;
        }
        rtAlertsSources.add(alertsClient);
        return alertsClient;
    }

    /**
     * isInAlert feeds the aggregate checks and the other-alerts test, while isEnabled decides
     * whether onAlert and returnFromAlert act at all.
     */
    public interface AlertsSource
    {
        String getName();
        boolean isInAlert();
        boolean isEnabled();
        void setEnabled(boolean enabled);
    }
}
