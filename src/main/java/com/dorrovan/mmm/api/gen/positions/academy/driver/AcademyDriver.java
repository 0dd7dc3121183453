/*
 * Every ten seconds, polls the positions server and sends each portfolio's positions to a
 * ReplicationWriter. On the first run, or after a failure, the connection, writer and set of known
 * portfolios are rebuilt together. For each portfolio not seen before, the driver subscribes
 * itself and pushes the current positions through positionChanged. Later changes reach
 * positionChanged by subscription. Any throwable drops all three pieces of state, so the next tick
 * starts fresh, and consecutive failures are counted toward an audible alarm.
 */
package com.dorrovan.mmm.api.gen.positions.academy.driver;

import com.dalrolio.capital.model.enums.ExchangeEnum;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServices;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionServerDealHappenedListener;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerPositionChangedListener;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AcademyDriver implements IPositionsServerPositionChangedListener, IPositionServerDealHappenedListener {
  private static final Logger log = Logger.getLogger(AcademyDriver.class);
  /**
   * Polling period in milliseconds: 10000 ms between runs.
   */
  private static final int TEN_SECONDS = 10000;
  private static final int NO_DELAY = 0;
  /**
   * handleError runs when the counter, checked before it is incremented, is above this value. The
   * first failure sees 0, so the alarm first sounds on the 12th consecutive failure and again on
   * every failure after that.
   */
  private static final int MAX_NUMBER_OF_FAILURES = 10;
  private ReplicationWriter replicationWriter;
  private PositionsServerServices positionServer;
  private HashMap<String, PortfolioBean> portfolios;
  /**
   * Consecutive failed ticks; any tick that completes sets it back to 0.
   */
  private int failureCounter = 0;

  /**
   * Enable the driver.
   *
   * @return true in case the enable started successfully.
   */
  public boolean start() {

    // Runs at once and then every ten seconds on the GlobalTimer.
    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
      public void onTimer() {
        try {
          // A null server means either the first run or a reset by the catch block; writer, server
          // and portfolio map are always rebuilt together.
          if (positionServer == null) {
            AcademyDriver.log.info("Connecting with server");
            replicationWriter = new ReplicationWriter();
            positionServer = PositionsServerServices.getInstance();
            portfolios = new HashMap<String, PortfolioBean>();
            AcademyDriver.log.info("connection creation success");
          }
          HashMap<String, PortfolioBean> beanHashMap = positionServer.getAllPortfolios();
          if (beanHashMap != null) {
            for (PortfolioBean portfolioBean : beanHashMap.values()) {
              // Portfolios already in the map are skipped, so their positions are not pushed again
              // on later ticks. A portfolio is recorded only after its positions are pushed, so a
              // throw part-way means it is retried after the reset.
              if (!portfolios.containsKey(portfolioBean.getPortfolioName())) {
                AcademyDriver.log.info("Found new portfolio " + portfolioBean.getPortfolioName());
                Map<String, PositionBean> forPortfolio = positionServer.getPositionsForPortfolio(portfolioBean.getPortfolioName());
                // Subscribes before replaying the current positions, so a change arriving
                // meanwhile is still delivered through positionChanged.
                positionServer.subscribeToPortfolio(portfolioBean.getPortfolioName(), AcademyDriver.this);
                if (forPortfolio != null) {
                  for (PositionBean positionBean : forPortfolio.values()) {
                    positionChanged(positionBean, portfolioBean);
                  }
                }
                portfolios.put(portfolioBean.getPortfolioName(), portfolioBean);

              }
            }
          }
          failureCounter = 0;
        } catch (Throwable e) {
          AcademyDriver.log.info("Failure number " + failureCounter + " !!!!! ");
          if (failureCounter > MAX_NUMBER_OF_FAILURES) {
            handleError();
          }
          // Unsubscribe errors are only logged, so the reset below always runs.
          if (positionServer != null) {
            try {
              positionServer.unSubscribeToAll();
            } catch (Exception unsubscribeError) {
              AcademyDriver.log.error("Failed to unsubscribe from portfolios", unsubscribeError);
            }
          }
          // Nulling these makes the next tick reconnect; positionChanged copies the writer into a
          // local first, so a reset between ticks causes a skipped write.
          replicationWriter = null;
          positionServer = null;
          portfolios = null;
          failureCounter++;
          // Pauses this timer task for one second before the next scheduled run.
          ThreadUtils.sleep((int) GlobalTimer.SECOND);
        }
      }
    }, NO_DELAY, TEN_SECONDS);
    return true;
  }

  /**
   * Plays an alert and logs a banner, then unsubscribes from all portfolios. Any exception from
   * these steps, including the unsubscribe, is logged under the same message.
   */
  private void handleError() {
    try {
      SoundUtil.play("error.wav");
      log.error("#################################################");
      log.error("##################    ERROR    ##################");
      log.error("#################################################");
      positionServer.unSubscribeToAll();
    } catch (Exception e) {
      log.error("Fail to play error.wave alert", e);
    }
  }

  public static void main(String[] args) {
    AcademyDriver adapter = new AcademyDriver();
    adapter.start();
  }

  @Override
  public void positionChanged(PositionBean position, PortfolioBean portfolioBean) {
    System.out.println("PortfolioBean : " + portfolioBean.getPortfolioName() + " Received a position " + position.getTradable().getTradableName() + " - " + position.getAmountDoneToday());
    String instrumentId = position.getTradableEntity().getTradableId();
    Double startAmount = new Integer(position.getStartAmount()).doubleValue();
    Double amountDoneToday = new Integer(position.getAmountDoneToday()).doubleValue();
    // The total activity sum is stored with its sign flipped, e.g. 1500.0 from the server becomes
    // -1500.0.
    Double activitySum = new Float(-position.getTotalActivitySum()).doubleValue();
    // Every position is written with exchange TA, whatever the tradable.
    ExchangeEnum exchange = ExchangeEnum.TA;
    // The portfolio name is used as the account number; base price and strike are fixed at 0.
    DriverPosition driverPosition = new DriverPosition(portfolioBean.getPortfolioName(), instrumentId, startAmount, amountDoneToday, activitySum, 0d, 0d);
    driverPosition.setExchange(exchange.name());
    driverPosition.setExchange(exchange.name());
    ReplicationWriter writer = replicationWriter;
    if (writer != null) {
      writer.write(driverPosition);
    }
  }

  @Override
  public void dealHappened(DealBean deal, boolean isInitialSubscription) {
    System.out.println("YEY");
  }
}
