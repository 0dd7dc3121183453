/*
 * Sends ETI orders and mass quotes: each message built by the protocol object gets a sequence
 * number and trader id from the OMS, is written to its output and logged. Sending happens only
 * while the OMS is connected, either on the caller's thread or, if the global property is set, on
 * a private worker thread. Mass quotes are split per product before building, and the grouping
 * hooks keep each mass quote to one product and one kind of action.
 */
package com.dorrovan.mmm.api.eurex.eti.oms;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.internal.Nullable;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIParsersUtil;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.fix.versions.FixProtocolETI;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import quickfix.Message;

public class ETIOrderExecutor extends FixOrderExecutor {
	private static final Logger log = Logger.getLogger(ETIOrderExecutor.class);

	private final ETIOms etiOms;
	/**
	 * One worker thread runs queued sends in submission order, so messages leave in the order
	 * sendMessage was called.
	 */
	private ExecutorService exec = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("ETIOrderExecutor-%d").build());
	/**
	 * Read once at construction, so later property changes are not seen.
	 */
	private boolean useExternalThreadForSendingMessage = GlobalProperties.getInstance().getETIUseExternalThreadForSendingMessage();


	public ETIOrderExecutor(FixProtocol fixProtocol, ETIOms oms) {
		super(fixProtocol, null, oms);
		etiOms = oms;
	}

	/**
	 * Sequence number and trader id are set right before the send on the sending thread, so they
	 * are stamped in send order. Send failures go to the platform exception handler and are never
	 * thrown to the caller.
	 */
	private void sendAndLogMessage(Message message) {
		final Group msg = (Group)message;
		etiOms.setNextMsgSeq(msg);
		etiOms.setTraderId(msg);
		try {
			etiOms.fixOut.send(msg);
			etiOms.logMessage(msg);
			if (log.isDebugEnabled()) {
				log.debug(getClass().getSimpleName() + " sent: " + message);
			}
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException("Error sending ETI message: " + message, ExceptionSeverity.error, e));
		}
	}

	@Override
	protected boolean sendMessage(final Message message) {
		if (etiOms.isConnected()) {
			if (useExternalThreadForSendingMessage) {
				exec.execute(() -> sendAndLogMessage(message));
			} else {
				sendAndLogMessage(message);
			}
			return true;
		} else {
			log.error(getClass().getSimpleName() + " not ready for sending, ETI oms is not connected");
		}
		return false;
	}

	@Override
	public boolean isMassQuoteSupported() {
		return true;
	}

	@Override
	public boolean isMassQuoteDelete(final MassQuote massQuote) {
		for (final TwoSidedQuote twoSidedQuote : massQuote.getQuotes()) {
			if (twoSidedQuote.getSellAmount() > 0 || twoSidedQuote.getBuyAmount() > 0)
				return false;
		}

		return true;
	}

	@Override
	public boolean executeMassQuote(final MassQuote quote) {
		boolean status = true;

		final Map<Integer, MassQuote> massQuotes = new HashMap<>();
		for (final TwoSidedQuote twoSidedQuote : quote.getQuotes()) {
			final int productNum = EMDIParsersUtil.getProductNum(twoSidedQuote.getTradable());
			MassQuote massQuote = massQuotes.get(productNum);
			if (null == massQuote) {
				massQuote = new MassQuote(quote.getQuoteId(), quote.getUserReference(), quote.getAccount());
				massQuotes.put(productNum, massQuote);
			}
			massQuote.addQuote(twoSidedQuote);
		}
		for (final MassQuote massQuote : massQuotes.values()) {

			final Message message = fixProtocol.executeMassQuote(massQuote);
			if (message != null) {
				sendMessage(message);
			} else {
				status = false;
			}
		}

		return status;
	}

	@Override
	public boolean canAddQuoteToMassQuote(MassQuote massQuote, final TwoSidedQuote quote) {
		if (0 == massQuote.getQuotes().size()) {
			return true;
		}
		final TwoSidedQuote firstQuote = massQuote.getQuotes().get(0);
		final boolean isModify = FixProtocolETI.getAction(firstQuote) == FixProtocolETI.Action.MODIFY;
		final boolean isNewModify = FixProtocolETI.getAction(quote) == FixProtocolETI.Action.MODIFY;
		return EMDIParsersUtil.getProductNum(firstQuote.getTradable()).equals(EMDIParsersUtil.getProductNum(quote.getTradable())) && massQuote.isNotFull() && isModify == isNewModify;
	}

	@Override
	public boolean shouldUseSameUserRefInsideMassQuote() {
		return true;
	}

	@Override
	public boolean shouldUseNewUserRefForTwoSidedQuoteCancel() {
		return true;
	}

	public void activateQuotes(BaseAsset baseAsset, @Nullable TradableType tradableType, boolean quotesActive) {
		sendMessage(((FixProtocolETI)fixProtocol).activateQuotes(baseAsset, tradableType, quotesActive));
	}

	public void setMarketProtectionParameters(BaseAsset baseAsset, @Nullable TradableType tradableType, int timeFrameInMillis, int delta) {
		sendMessage(((FixProtocolETI)fixProtocol).setMarketProtectionParameters(baseAsset, tradableType, timeFrameInMillis, delta));
	}
}
