package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.misc;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.Date;

/**
 * <pre>
 * Timestamp Message
 * Protocol: G2DF5
 * 
 * Message Information
 * Message Type * 1 ( 0x31 )
 * Total Message Length *43
 * 
 * #   Field              Type   Offset Length Remarks
 * 1   Message Type *     Binary 1      1      1 (0x31)
 * 2   Time Stamp *       String 2-22   21     "dd/MM/yy HH:mm:ss.SSS"
 * 3 Separator *          String 27     1      32,255,255
 * 4 Message Sequence Nmb Binary 29     4      1 - 4294967295
 * </pre>
 */
public class TimestampMsgParser extends K300MsgParser {
	private static final String bursaTimeFormat = "dd/MM/yy HH:mm:ss.SSS";
	/**
	 * Counts every timestamp message seen by this parser instance; it only grows.
	 */
	private int msgCount = 0;
	private boolean marketTimeInit = false;

	public TimestampMsgParser(int msgLength) {
		super(msgLength, ParserType.Timestamp);
	}

	/**
	 * The first two timestamps are parsed but not published; from the third message on, every
	 * timestamp updates the market clock.
	 */
	@Override
	public void parseMsg() {
		msgCount++;
		// Bytes 1..21 hold the 21-character "dd/MM/yy HH:mm:ss.SSS" text; byte 0 is the message
		// type.
		String dateAndTime = new String(msgBA, 1, 21);
		Date date = DateUtils.stringToDate(bursaTimeFormat, dateAndTime);
		// Once set, the flag stays true, so the count only matters for the first three messages.
		if (!marketTimeInit && (msgCount > 2)) {
			marketTimeInit = true;
		}
		if (marketTimeInit) {
			MarketTimeManager.instance.marketTimeChanged(date.getTime());
		}
	}
}
