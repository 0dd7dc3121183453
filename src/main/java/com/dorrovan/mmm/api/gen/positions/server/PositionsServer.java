/*
 * Starts the positions server process: it opens a Hibernate session factory, builds the services
 * and maintenance objects on it, and exposes them to clients through JSON-RPC server wrappers and
 * message subscriptions. Deals arrive on a legacy subscription in GSON form or on one subscription
 * per portfolio that accepts GSON or the comma format of PositionServerSerializer; both paths feed
 * reportDealFromClient. Portfolios added later get a subscription through a PortfolioAddedListener
 * callback, and a timer task sends keep-alive calls through a services client.
 */
package com.dorrovan.mmm.api.gen.positions.server;

import com.dalrolio.capital.model.positionsserver.DealBean;
import com.google.gson.Gson;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServicesClient;
import com.dorrovan.mmm.api.gen.positions.serialization.PositionServerSerializer;
import com.dorrovan.mmm.api.gen.positions.utils.PositionServerConstants;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsChannelsServer;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public class PositionsServer {
    private static final Logger log = Logger.getLogger(PositionsServer.class);
    /**
     * Set by connectToDB and null until then; the services object is built from it.
     */
    SessionFactory sessionFactory;
    PositionsServerServicesImpl positionsServerServices;
    PositionsServerMaintenanceServices positionsServerMaintenanceServices;

    /**
     * One Gson instance is shared by the subscription callbacks; Gson is thread-safe for fromJson.
     */
    Gson gson = new Gson();

    /**
     * Called with a portfolio name so the server can add a deal subscription for it.
     */
    public interface PortfolioAddedListener {
        public void portfolioAdded(String portfolio);
    }

    /**
     * Runs from a folder holding GlobalProperties.properties, PositionsServer.properties and
     * log4j.xml (settings/PositionsServer).
     */
    public static void main(String[] args) {
        // Log4j is configured from the working directory before anything logs.
        DOMConfigurator.configure("./log4j.xml");
        new PositionsServer().run();
    }

    /**
     * Order matters: the database must be connected before the services are built from the session
     * factory, and both service objects must exist before the listeners that hand them to channels
     * start.
     */
    public void run() {
        connectToDB();
        positionsServerServices = new PositionsServerServicesImpl(sessionFactory);
        positionsServerMaintenanceServices = new PositionsServerMaintenanceServices(positionsServerServices);
        startListenToClients();
        startListenToClientsDeals();
        startPositionsServerMaintenanceListener();
        createKeepAliveProcess();
        log.info("Positions Server Starting");
    }

    public void connectToDB() {
        try {
            /*
                Load Hibernate configuration and Create the Hibernate SessionFactory
             */
            Configuration config = new AnnotationConfiguration().configure("HibernatePositionsServer.cfg.xml");
            // The configured URL contains the literal text schemaName, which is replaced by
            // positions.
            String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", "positions");
            String sql_db_password = GlobalProperties.getInstance().getSql_Db_Password();
            String sql_db_userName = GlobalProperties.getInstance().getSql_Db_UserName();

            // These values override the connection settings read from the Hibernate XML file.
            config.setProperty("hibernate.connection.url", dbUrl);
            config.setProperty("hibernate.connection.username", sql_db_userName);
            config.setProperty("hibernate.connection.password", sql_db_password);
            sessionFactory = config.buildSessionFactory();
        } catch (Exception e) {
            // Any failure, including a bad config file, becomes unchecked, so run stops before the
            // services are built.
            throw new RuntimeException(e);
        }
    }

    public void startListenToClients() {
        // The RPC loop runs on its own thread so run can go on to the later steps; an IOException
        // here ends only this thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicChannel.JsonRpcServerWrapper positionsServerImpl = PositionsChannelsServer.getInstance().getPositionsServer_ServerSide(positionsServerServices);
                    positionsServerImpl.mainloop();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        thread.start();
    }

    private void startListenToClientsDeals() {
        //legacy
        PositionsChannelsServer.getInstance().subscribeToClientsDealsOld_serverSide(new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery message) {
                String jsonString = new String(message.getBody());
                if (log.isInfoEnabled()) {
                    log.info("Received a new deal");
                }
                DealBean dealBean = gson.fromJson(jsonString, DealBean.class);
                positionsServerServices.reportDealFromClient(dealBean, PositionsServerServicesImpl.DealSource.ClientGSON);
            }
        });

        //new mechanism:
        for (String portfolio : positionsServerServices.getAllPortfolios().keySet()) {
            listenToPortfolioDeals(portfolio);
        }
        positionsServerServices.setPortfolioAddedListener(new PortfolioAddedListener() {
            @Override
            public void portfolioAdded(String portfolio) {
                listenToPortfolioDeals(portfolio);
            }
        });
    }

    private void listenToPortfolioDeals(String portfolio) {
        // Each portfolio subscribes under its own routing key derived from its name.
        String routingKey = PositionServerConstants.getRoutingKey(portfolio);
        PositionsChannelsServer.getInstance().subscribeToClientsDeals_serverSide(routingKey, new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery message) {
                byte[] body = message.getBody();
                String msgStr = new String(body);
                DealBean dealBean;
                PositionsServerServicesImpl.DealSource dealSource;
                // A body starting with '{' is taken as GSON JSON, anything else as the
                // comma-separated deal text; the DealSource passed on records which parser was
                // used.
                if (msgStr.startsWith("{")) {
                    if (log.isInfoEnabled()) {
                        log.info("Received a new deal GSON format");
                    }
                    dealBean = gson.fromJson(msgStr, DealBean.class);
                    dealSource = PositionsServerServicesImpl.DealSource.ClientGSON;
                } else {
                    if (log.isInfoEnabled()) {
                        log.info("Received a new deal");
                    }
                    dealBean = PositionServerSerializer.deserializeDeal(msgStr);
                    dealSource = PositionsServerServicesImpl.DealSource.Client;
                }
                positionsServerServices.reportDealFromClient(dealBean, dealSource);
            }
        });
    }


    public void startPositionsServerMaintenanceListener() {
        // Same thread pattern as startListenToClients, here serving the maintenance calls such as
        // createEODPosition.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicChannel.JsonRpcServerWrapper positionsServerMaintenance = PositionsChannelsServer.getInstance().getPositionsServerMaintenance_ServerSide(positionsServerMaintenanceServices);
                    positionsServerMaintenance.mainloop();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    public void close() {

        // A failure while closing channels is logged with its message and not rethrown.
        try {
            log.error("Closing all channels");
            PositionsChannelsServer.getInstance().closeAll();
        } catch (Exception e) {
            log.info(e.getMessage());
        }
    }

    public void createEODPosition() {
        positionsServerMaintenanceServices.createEODPosition();
    }

    public void printData() {
        // Writes the in-memory data to EODSaves/psDebugData.txt through the maintenance printData.
        positionsServerMaintenanceServices.printData("psDebugData.txt");
    }


    private void createKeepAliveProcess() {
        // One client is created here and reused by every run of the timer task.
        final PositionsServerServicesClient positionsServerServicesClient = new PositionsServerServicesClient();
        ScheduledTask refreshTask =
                new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        keepAlive(positionsServerServicesClient);
                    }
                };
        GlobalTimer.getInstance().scheduleTask(refreshTask, 1000L, 90000L);

    }

    private void keepAlive(PositionsServerServicesClient positionsServerServicesClient) {
        // Sends keepAlive with the fixed text Beep through the services client.
        positionsServerServicesClient.keepAlive("Beep");
    }
}
