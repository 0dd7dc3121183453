package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.maya;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;

import org.apache.log4j.Logger;

/**
 * <pre>
 * DW Keep Alive Response Message
 * Protocol: DW
 * 
 *  Message Information
 *  Message Type *                  HE ( 0x48 0x45 )
 *  Total Message Length *          20
 * 
 *  #   Field                    Type  Offset Length  Remarks
 * 1    Message Type *          String   1-2  2       HE ( 0x48 0x45 )
 * 2    Message Length *        String   3-4  2       20
 * 3    Time Stamp *            String   5-17 13      "dd/mm/yy HH:mm"  
 * 4    Seperator *                      18
 * 5    Keep Alive Response Code String  19-20 2       1 or 2
 * </pre>
 */
public class HEMsgParser extends K300MsgParser {

	@SuppressWarnings("unused")
	private final static Logger log = Logger.getLogger(HEMsgParser.class);

	/**
	 * The length is passed through unchanged; the parser is registered as a Maya-type parser.
	 */
	public HEMsgParser(int msgLength) {
		super(msgLength, ParserType.Maya);
	}

	/**
	 * Keep-alive responses carry nothing this handler acts on, so the body is deliberately empty
	 * and the message is consumed without effect.
	 */
	@Override
	public void parseMsg() {

	}
}
