/*
 * Handles incoming FIX messages for the in-day trades drop copy. An admin Reject is reported to
 * the UI along with its text. A trade capture report with transaction type 0 and exactly one side
 * becomes an InDayTrade that is passed to the services object. Reports with any other transaction
 * type are ignored, and reports with more than one side are only logged.
 */
package com.dorrovan.mmm.api.nlx.tradecapture;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServerServicesImpl;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.AllocID;
import quickfix.field.Side;
import quickfix.fix50.MessageCracker;
import quickfix.fix50.TradeCaptureReport;
import quickfix.fixt11.Reject;

public class NLXInDayTradesMessageCracker extends MessageCracker implements MyMessageCracker {

	private static final Logger log = Logger.getLogger(NLXInDayTradesMessageCracker.class);
	private final InDayTradesServerServicesImpl services;

	public NLXInDayTradesMessageCracker(InDayTradesServerServicesImpl services) {
		this.services = services;
	}

	@Override
	public String getFixVersion(){
		return "FIXT.1.1";
	}

	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {
		if(message instanceof Reject){
			Reject rejectMessage = (Reject)message;
			// When the reject carries no Text field, error stays null and the reported message
			// reads "reason=null".
			String error = null;
			if(rejectMessage.isSetText()){
				error = rejectMessage.getText().getValue();
			}
			PlatformUIUtils.reportErrorMsg("Fix rejected message, reason="+error);
		}
	}

	public void onMessage(TradeCaptureReport message, SessionID sessionID) throws FieldNotFound,UnsupportedMessageType, IncorrectTagValue {

		if (message.getTradeReportTransType().getValue() == 0)
		{
			// The quantity is rounded to the nearest whole unit, e.g. 10.6 becomes 11.
			int fillAmount = Math.round((float)message.getLastQty().getValue());
			float fillPrice = (float)message.getLastPx().getValue();
			String securityID = message.getSymbol().getValue();
			String tradeID = message.getTradeID().getValue();

			int noSides = message.getNoSides().getValue();
			if (noSides == 1)
			{
				Group group = message.getGroup(1, quickfix.field.NoSides.FIELD);
				// A Side value of '1' means buy; any other character is treated as sell.
				BuySell side = (group.getField(new Side()).getValue() == '1') ? BuySell.buy : BuySell.sell;
				String account = group.getField(new AllocID()).getValue();
				// Tags 453, 452 and 448 are the standard FIX NoPartyIDs, PartyRole and PartyID.
				// getInt throws FieldNotFound when the side group has no 453 count.
				int partiesNum = group.getInt(453);
				
				// A party with role 12 overrides the account taken from AllocID
				for (int i = 1; i <= partiesNum; i++) {
					Group partyGroup = group.getGroup(i, 453);
					int partyRole = partyGroup.getInt(452);
					// When several parties have role 12, the last one read sets the account.
					if (partyRole == 12) {
						account = partyGroup.getString(448);
					}
				}
				log.info("Received trade notification: securityID="+securityID+", fillPrice="+fillPrice+", fillAmount="+fillAmount+", tradeID="+tradeID+", account="+account+", side="+ side );
				services.addTrade(new InDayTrade(tradeID,securityID, account ,fillAmount, fillPrice,side));
			}
			else
			{
				log.info("Two sides message: "+message);
			} 
		}
	}




}
