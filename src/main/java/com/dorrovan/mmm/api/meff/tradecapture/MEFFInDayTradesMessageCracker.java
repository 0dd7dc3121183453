/*
 * Handles FIX messages from the MEFF drop copy session. Execution reports of type TRADE become
 * InDayTrade records added to the services trade feed. Network status responses raise UI popups,
 * with a sound for the down states. Admin Reject messages are reported as errors, and other
 * application message types are accepted by empty handlers and dropped.
 */
package com.dorrovan.mmm.api.meff.tradecapture;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServerServicesImpl;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.ExecType;
import quickfix.field.Side;
import quickfix.fix50.BusinessMessageReject;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.IOI;
import quickfix.fix50.MessageCracker;
import quickfix.fix50.NetworkCounterpartySystemStatusResponse;
import quickfix.fix50.News;
import quickfix.fix50.OrderCancelReject;
import quickfix.fix50.OrderMassCancelReport;
import quickfix.fix50.QuoteStatusReport;
import quickfix.fix50.RegistrationInstructionsResponse;
import quickfix.fix50.TradeCaptureReport;
import quickfix.fixt11.Reject;

/**
 * This is the Handler of incoming MEFF drop copy fix messages
 */

public class MEFFInDayTradesMessageCracker extends MessageCracker implements MyMessageCracker {
    private static final Logger log = Logger.getLogger(MEFFInDayTradesMessageCracker.class);

    //Cross reference to services because we want to add the trades to the trade feed
    private final InDayTradesServerServicesImpl services;

    /**
     * The services instance receives every trade built from a fill.
     */
    public MEFFInDayTradesMessageCracker(InDayTradesServerServicesImpl services) {
        this.services = services;
    }

    @Override
    public String getFixVersion() {
        return "FIXT.1.1";
    }

    //todo raise feed-down event on admin messages
    @Override
    public void crackAdminMessage(Message message) throws FieldNotFound {
        // Only Reject is acted on among admin messages; a reject without Text is reported as
        // reason=null.
        if (message instanceof Reject) {
            Reject rejectMessage = (Reject) message;
            String error = null;
            if (rejectMessage.isSetText()) {
                error = rejectMessage.getText().getValue();
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    /**
     * Only reports with ExecType TRADE become trades and other execution reports are ignored; a
     * missing LastQty, LastPx, Account, Symbol, Side or OrderID throws FieldNotFound before
     * anything is added.
     */
    @Override
    public void onMessage(ExecutionReport executionReport, SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {

        //we receive fill notification
        if (executionReport.getExecType().getValue() == ExecType.TRADE) {

            // LastQty is narrowed to float and rounded to the nearest int, so 2.5 becomes 3 and
            // 2.4 becomes 2; the price stays a float.
            int fillAmount = Math.round((float) executionReport.getLastQty().getValue());
            float fillPrice = (float) executionReport.getLastPx().getValue();
            String account = executionReport.getAccount().getValue();
            String securityID = executionReport.getSymbol().getValue();
            // Any side other than BUY is recorded as sell.
            BuySell side = executionReport.getSide().getValue() == Side.BUY ? BuySell.buy : BuySell.sell;
            // The order ID is used as the trade ID.
            String tradeID = executionReport.getOrderID().getValue();
            log.info("Received trade notification: securityID=" + securityID + ", fillPrice=" + fillPrice + ", fillAmount=" + fillAmount + ", tradeID=" + tradeID + ", account=" + account + ", side=" + side);

            services.addTrade(new InDayTrade(tradeID, securityID, account, fillAmount, fillPrice, side));
        }
    }

    /**
     * These message types are accepted and dropped without any action.
     */
    @Override
    public void onMessage(OrderCancelReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    @Override
    public void onMessage(OrderMassCancelReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    @Override
    public void onMessage(QuoteStatusReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {

    }

    @Override
    public void onMessage(News message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    @Override
    public void onMessage(NetworkCounterpartySystemStatusResponse message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        try {
            NetworkCounterpartySystemStatusResponse.NoCompIDs group = new NetworkCounterpartySystemStatusResponse.NoCompIDs();
            // Only the first NoCompIDs group is read.
            message.getGroup(1, group); //TODO we ignore the other group elements
            // Values 1 to 4 each raise a popup, with a stop sound for 2 and 3; any other value is
            // ignored.
            int status = group.getStatusValue().getValue();

            //raise popups for all cases
            switch (status) {
                case 1:
                    PlatformUIUtils.reportInfoMsg("Network connected!");
                    break;

                case 2:
                    SoundUtil.play(SoundUtil.TRADE_STOP);
                    PlatformUIUtils.reportErrorMsg("Network Down! Expected up");
                    break;

                case 3:
                    SoundUtil.play(SoundUtil.TRADE_STOP);
                    PlatformUIUtils.reportErrorMsg("Network Down! Expected Down");
                    break;

                case 4:
                    PlatformUIUtils.reportInfoMsg("Network In Process");
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a missing group or status field, is logged here and not
            // rethrown.
            log.error("Could not parse NetworkCounterpartySystemStatusResponse message: " + message);
        }
    }


    @Override
    public void onMessage(RegistrationInstructionsResponse message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    @Override
    public void onMessage( TradeCaptureReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    @Override
    public void onMessage(IOI message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {

    }

    @Override
    public void onMessage(BusinessMessageReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

}
