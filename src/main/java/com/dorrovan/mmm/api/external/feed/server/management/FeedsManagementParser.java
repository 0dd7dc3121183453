/*
 * Answers security definition requests from management clients. handleSecurityDefinitionRequest
 * checks the request type, the product and the optional security type, and replies with a session
 * Reject on the first failure. Otherwise it asks FeedsManager for matching definitions and sends
 * one SecurityDefinition per security, each built by createSecurityDefinition. Every reply goes
 * through the acceptor, which is set after construction by setAcceptor and must be in place before
 * any request arrives.
 */
package com.dorrovan.mmm.api.external.feed.server.management;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.google.inject.internal.Nullable;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPILegDefinition;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPISecurityDefinition;
import com.dorrovan.mmm.api.external.feed.server.module.FeedsManager;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import java.util.Collection;

import quickfix.IntField;
import quickfix.SessionID;
import quickfix.field.CFICode;
import quickfix.field.Factor;
import quickfix.field.LegMaturityDate;
import quickfix.field.LegMaturityMonthYear;
import quickfix.field.LegProduct;
import quickfix.field.LegRatioQty;
import quickfix.field.LegSecurityExchange;
import quickfix.field.LegSecurityID;
import quickfix.field.LegSecurityType;
import quickfix.field.LegSide;
import quickfix.field.LegSymbol;
import quickfix.field.LegStrikePrice;
import quickfix.field.MarketDepth;
import quickfix.field.MaturityDate;
import quickfix.field.MaturityMonthYear;
import quickfix.field.Product;
import quickfix.field.PutOrCall;
import quickfix.field.RefSeqNum;
import quickfix.field.SecurityDesc;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.field.SecurityResponseID;
import quickfix.field.SecurityResponseType;
import quickfix.field.SecuritySubType;
import quickfix.field.SecurityType;
import quickfix.field.SessionRejectReason;
import quickfix.field.Side;
import quickfix.field.StrikePrice;
import quickfix.field.Text;
import quickfix.field.TotNoRelatedSym;
import quickfix.fix50.SecurityDefinition;
import quickfix.fixt11.Reject;

public class FeedsManagementParser {
	private final FeedsManager manager;
	private FeedsManagementAcceptor acceptor;
	
	public FeedsManagementParser(FeedsManager manager) {
		this.manager = manager;
	}

	public void setAcceptor(FeedsManagementAcceptor acceptor) {
		this.acceptor = acceptor;
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, so a request with both a
	 * wrong request type and an unknown product is rejected only for the type. Each reject carries
	 * the request's MsgSeqNum as RefSeqNum.
	 */
	public void handleSecurityDefinitionRequest(SessionID sessionID, int msgSeqNum, SecurityReqID requestId, int requestType, int product, @Nullable String securityType) {
		if (requestType != SecurityRequestType.REQUEST_LIST_SECURITIES) {
			Reject rejectMessage = this.generateRejectMessage(msgSeqNum, SessionRejectReason.VALUE_IS_INCORRECT, "SecurityRequestType should be equal to REQUEST_LIST_SECURITIES");
			this.acceptor.sendMessageToClient(rejectMessage, sessionID);
			return;
		}

		// The product number is looked up as a base asset's Pegasus id, the same id that is
		// written back in Product on each reply.
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(product);
		if (baseAsset == null) {
			Reject rejectMessage = this.generateRejectMessage(msgSeqNum, SessionRejectReason.VALUE_IS_INCORRECT, "Unknown product " + product);
			this.acceptor.sendMessageToClient(rejectMessage, sessionID);
			return;
		}

		// type stays null when SecurityType was omitted, and null is passed to the manager as the
		// filter; the four recognised codes map to tradable types and any other code is rejected.
		TradableType type = null;
		if (securityType != null) {
			if (securityType.equals("OPT")) {
				type = TradableType.option;
				
			} else if (securityType.equals("FUT")) {
				type = TradableType.future;
				
			} else if (securityType.equals("MLEG")) {
				type = TradableType.multiLeg;
				
			} else if (securityType.equals("CS")) {
				type = TradableType.stock;
				
			} else {
				Reject rejectMessage = this.generateRejectMessage(msgSeqNum, SessionRejectReason.VALUE_IS_INCORRECT, "Unknown security type " + securityType);
				this.acceptor.sendMessageToClient(rejectMessage, sessionID);
				return;
			}
		}
		
		Collection<MarketAPISecurityDefinition> result = this.manager.getFixDataResult(baseAsset, type);
		// A null result gets a single SecurityDefinition with response type 6 and no security
		// fields, unlike the type 4 used for each returned security; an empty collection instead
		// sends nothing at all.
		if (result == null) {
			SecurityDefinition securityDefinition = new SecurityDefinition();
			securityDefinition.setField(requestId);
			securityDefinition.setField(new SecurityResponseType(6));
			this.acceptor.sendMessageToClient(securityDefinition, sessionID);
			return;
		}
		
		int numOfSecurities = result.size();
		
		// Replies are numbered from 1. For three securities the client receives SecurityResponseID
		// "1", "2" and "3", each with TotNoRelatedSym 3, so it can tell when the list is complete.
		int counter = 1;
		for (MarketAPISecurityDefinition definition : result) {
			SecurityDefinition securityDefinition = this.createSecurityDefinition(definition, requestId, numOfSecurities, counter);
			
			this.acceptor.sendMessageToClient(securityDefinition, sessionID);
			
			++counter;
		}
	}
	
	/**
	 * id, exchange, baseAsset, type and marketDepth are written unconditionally, so every
	 * definition must carry them; the other fields are optional and left out when null.
	 */
	private SecurityDefinition createSecurityDefinition(MarketAPISecurityDefinition definition, SecurityReqID requestId, int numOfSecurities, int counter) {
		SecurityDefinition securityDefinition = new SecurityDefinition();
		
		// The request's own SecurityReqID field object is echoed so the client can match each
		// reply to its request.
		securityDefinition.setField(requestId);
		securityDefinition.setField(new SecurityResponseType(4));
		securityDefinition.setField(new TotNoRelatedSym(numOfSecurities));
		securityDefinition.setField(new SecurityResponseID(String.valueOf(counter)));
		
		securityDefinition.setField(new SecurityID(definition.id));
		securityDefinition.setField(new SecurityExchange(definition.exchange.name()));
		securityDefinition.setField(new Product(definition.baseAsset.getPegasusId()));
		
		securityDefinition.setField(this.createSecurityType(definition.type));
		
		if (definition.monthYear != null) {
			securityDefinition.setField(new MaturityMonthYear(definition.monthYear.year + definition.monthYear.month.jpMonthIndex));
		}

		if (definition.expiryDate != null) {
			// Dates are formatted as yyyyMMdd; the same format is used for leg maturity dates
			// below.
			securityDefinition.setField(new MaturityDate(DateUtils.dateToString(definition.expiryDate, "yyyyMMdd")));
		}
		
		if (definition.strikePrice != null) {
			// The strike is converted through its string form before being parsed to a double.
			securityDefinition.setField(new StrikePrice(Double.parseDouble(definition.strikePrice.toString())));
		}

		if (definition.callPut != null) {
			securityDefinition.setField(new PutOrCall(definition.callPut.isCall() ? PutOrCall.CALL : PutOrCall.PUT));
		}
		
		securityDefinition.setField(new MarketDepth(definition.marketDepth));

		// custom tag: period type
		if (definition.periodType != null) {
			securityDefinition.setField(new IntField(7010, definition.periodType));
		}
		
		if (definition.cfiCode != null) {
			securityDefinition.setField(new CFICode(definition.cfiCode));
		}
		
		if (definition.securityDesc != null) {
			securityDefinition.setField(new SecurityDesc(definition.securityDesc));
		}
		
		if (definition.displayFactor != null) {
			securityDefinition.setField(new Factor(definition.displayFactor.floatValue()));
		}
		
		if (definition.orderPriceDenominator != null) {
			securityDefinition.setField(new Factor(definition.orderPriceDenominator.intValue()));
		}
		
		if (definition.marketId != null) {
			// marketId is sent as its decimal string in SecuritySubType.
			securityDefinition.setField(new SecuritySubType(String.valueOf(definition.marketId)));
		}
		
		// custom tags 7000-7006: the Omnet series components
		if (definition.series != null) {
			OmnetSeries series = definition.series;
			
			securityDefinition.setField(new IntField(7000, (int)series.country.getValue()));
			securityDefinition.setField(new IntField(7001, (int)series.market.getValue()));
			securityDefinition.setField(new IntField(7002, (int)series.instrumentGroup.getValue()));
			securityDefinition.setField(new IntField(7003, (int)series.modifier.getValue()));
			securityDefinition.setField(new IntField(7004, (int)series.commodity.getValue()));
			securityDefinition.setField(new IntField(7005, (int)series.expirationDate.getValue()));
			securityDefinition.setField(new IntField(7006, (int)series.strikePrice.getValue()));
		}
		
		// legs must not be null; an empty collection yields a definition with no leg groups. Each
		// leg becomes one NoLegs group, appended in iteration order.
		for (MarketAPILegDefinition legDefinition : definition.legs) {
			SecurityDefinition.NoLegs legGroup = new SecurityDefinition.NoLegs();
			
			// LegSymbol is the group's delimiter field: without it the receiver cannot parse the legs
			legGroup.set(new LegSymbol(legDefinition.id));
			legGroup.set(new LegSecurityID(legDefinition.id));
			legGroup.set(new LegSecurityExchange(legDefinition.exchange.name()));
			legGroup.set(new LegProduct(legDefinition.baseAsset.getPegasusId()));
			// The leg type reuses createSecurityType and sends only its string value, so an
			// unsupported leg type fails the whole definition, just as an unsupported security
			// type does.
			legGroup.set(new LegSecurityType(createSecurityType(legDefinition.type).getValue()));
			
			if (legDefinition.monthYear != null) {
				legGroup.setField(new LegMaturityMonthYear(legDefinition.monthYear.year + legDefinition.monthYear.month.jpMonthIndex));
			}
	
			if (legDefinition.expiryDate != null) {
				legGroup.setField(new LegMaturityDate(DateUtils.dateToString(legDefinition.expiryDate, "yyyyMMdd")));
			}
	
			if (legDefinition.strikePrice != null) {
				legGroup.setField(new LegStrikePrice(Double.parseDouble(legDefinition.strikePrice.toString())));
			}
	
			// tag 1358: leg put/call indicator
			if (legDefinition.callPut != null) {
				// The leg indicator goes out through a generic IntField as 1 for a call and 0 for
				// a put.
				legGroup.setField(new IntField(1358, (legDefinition.callPut.isCall() ? 1 : 0)));
			}
			
			// ratio and side are required on every leg; the ratio is narrowed to a float.
			legGroup.setField(new LegRatioQty(legDefinition.ratio.floatValue()));

			legGroup.setField(new LegSide(legDefinition.side.isBuy() ? Side.BUY : Side.SELL));
			
			securityDefinition.addGroup(legGroup);
		}
		
		return securityDefinition;
	}
	
	/**
	 * The same mapping serves securities and legs. Any type outside the four cases throws
	 * PlatformException, which aborts the definition being built and the rest of the reply loop.
	 */
	private SecurityType createSecurityType(TradableType type) {
		switch (type) {
			case stock:
				return QuickFixConstants.COMMON_STOCK_SECURITY_TYPE;
			case option:
				return QuickFixConstants.OPTION_SECURITY_TYPE;
			case future:
				return QuickFixConstants.FUTURE_SECURITY_TYPE;
			case multiLeg:
				return QuickFixConstants.MLEG_SECURITY_TYPE;
			default:
				throw new PlatformException("Can't handle tradable type " + type);
		}
		
	}
	
	private Reject generateRejectMessage(int refSeqNum, int reason, String text) {
		// Builds a FIXT 1.1 session-level Reject that points back at the offending message through
		// RefSeqNum, with a reason code and readable text.
		Reject reject = new Reject(new RefSeqNum(refSeqNum));
		reject.setField(new SessionRejectReason(reason));
		reject.setField(new Text(text));
		
		return reject;
	}
}
