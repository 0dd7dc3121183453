/*
 * Holds per-tradable feed state, chiefly a gate that buffers messages until a snapshot has been
 * applied. receiveMessage queues messages while no snapshot has arrived. receiveSnapshot then
 * opens the gate and replays the queued messages that are newer than lastAssimilatedMessage, in
 * queue order. setOnSnapshotPhase records a trading phase with its sequence number, and
 * setPhaseAfterSnapshot applies that phase only if no message at or past that number was
 * assimilated.
 */
package com.dorrovan.mmm.api.mx.feedHandler.util;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;

public class MXHSVTradableExt implements TradableExt {
	
	public String externalCode;
	public String hsvfSymbol;
	public String securityDesc;
	public boolean lostPackets;
	public int tradableMultiplier;
	
	/**
	 * Sequence number of the last message applied or accepted; it stays 0 until one is.
	 */
	private int lastAssimilatedMessage = 0;

	public MXHSVTradableExt(String externalCode) {
		// A null code throws NullPointerException from trim.
		this.externalCode = externalCode.trim();
	}
	
	/* Messages received before the snapshot are buffered and replayed once it arrives. */
	private boolean receivedSnapshot = MXHSVProperties.instance.isSnapshotServer();
	private Header<MXHSVMessage> messagesToParse = new Header<>();
	private TradingPhase phaseForSnapshot;
	private int phaseSeqNum;

	public void receiveSnapshot(MXHSVFeedHandler feedHandler) {
		this.receivedSnapshot = true;
		Node<MXHSVMessage> node = this.messagesToParse.next();
		while (node.isNotHeader()) {
			// Skips messages at or below the last assimilated number. For example, with last = 10
			// and a queue of 9, 11, 12, message 9 is dropped, 11 and 12 are parsed, and last ends
			// at 12.
			if (this.lastAssimilatedMessage < node.value.getSeqNumber()) {
				node.value.parseMessage(feedHandler);
				this.lastAssimilatedMessage = node.value.getSeqNumber();
			}
			// Every node is removed whether it was parsed or skipped, so the queue is empty when
			// the loop ends.
			node.remove();
			node = node.next();
 		}
	}

	public boolean receivedSnapshot() {
		return this.receivedSnapshot;
	}

	/**
	 * A true result tells the caller to process the message now, and only the sequence number is
	 * recorded here; false means it was buffered for replay.
	 */
	public boolean receiveMessage(MXHSVMessage message) {
		if (!this.receivedSnapshot) {
			this.messagesToParse.addLast(message);
		}
		else {
			this.lastAssimilatedMessage = message.getSeqNumber();
		}
		return this.receivedSnapshot;
	}
	
	public int getLastAssimilatedMessage() {
		return this.lastAssimilatedMessage;
	}

	public void setOnSnapshotPhase(TradingPhase tp, int seqNum) {
		this.phaseForSnapshot = tp;
		this.phaseSeqNum = seqNum;
	}

	public void setPhaseAfterSnapshot(Tradable tradable) {
		if (this.phaseForSnapshot != null
		 && this.lastAssimilatedMessage < this.phaseSeqNum) {
			tradable.setTradingPhase(this.phaseForSnapshot);
			tradable.setTradingStatus(MXHSVParsingUtils.getTradingStatus(this.phaseForSnapshot));
		}
	}
	
}
