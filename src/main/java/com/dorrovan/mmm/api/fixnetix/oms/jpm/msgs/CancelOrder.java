/*
 * Builds FIX 4.4 order cancel requests (MsgType F) by patching byte templates built in advance, so
 * sending one does not format a whole message. There is one template per side and per digit count
 * of the sequence number and quantity. The constructor fills a grid of buy/sell pairs through
 * createTemplate, which records where each placeholder starts and a partial checksum without the
 * placeholders' character sums. prepareCancelOrder picks a template, copies the live values over
 * the placeholders, adds their sums back and writes the checksum. Each returned array is the
 * template's own buffer, so a later call on the same template overwrites it.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.stopwatch.MyStaticStopWatch;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.FIXToken;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMConstants;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CancelOrder {
    public static final char soh = 1;
    public static final char eq = 61;
    private final BuySellTemplates[][] templates;
    /**
     * Formats both SendingTime and TransactTime in UTC, and its 21-character output matches the
     * placeholder width. This instance is shared by every call, as are the template buffers.
     */
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");

    @SuppressWarnings("boxing")
    public CancelOrder(final String senderCompID, final String senderSubID, final String targetCompID, final String maturityMonthYear) {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	// The row is the number of sequence digits minus one (1–7) and the column is the number of
    	// quantity digits minus one (1–3). For example, seq 5 with quantity 12 uses
    	// templates[0][1].
    	templates = new BuySellTemplates[7][3];
    	for (int seqDigits = 1; seqDigits < 8; seqDigits++) {
            for (int amountDigits = 1; amountDigits < 4; amountDigits++) {
                Template buyTemplate = createTemplate(senderCompID, senderSubID, targetCompID, maturityMonthYear, BuySell.buy, seqDigits, amountDigits);
            	Template sellTemplate = createTemplate(senderCompID, senderSubID, targetCompID, maturityMonthYear, BuySell.sell, seqDigits, amountDigits);
            	templates[seqDigits - 1][amountDigits - 1] = new BuySellTemplates(buyTemplate, sellTemplate);
            }
        }
    }

	private static Template createTemplate(final String senderCompID, final String senderSubID, final String targetCompID, final String maturityMonthYear, final BuySell action, final int seqDigits, final int amountDigits) {
		// The zero-filled placeholders are exactly as wide as the digit count this template
		// serves, so a value with that many digits fills the slot with no padding.
		String msgSeqNumTemplate = StringUtils.padWithZeros("", seqDigits);
        String orderQtyTemplate = StringUtils.padWithZeros("", amountDigits);
        String templateStr = "";
        
        String beginStringTag = "" + FIXToken.BeginString + eq + "FIX.4.4" + soh;
        templateStr += beginStringTag;
        
        String bodyLengthTag = "" + FIXToken.BodyLength + eq + "000" + soh;
        templateStr += bodyLengthTag;
        
        templateStr +=  "" + FIXToken.MsgType + eq + "F" + soh;
        templateStr += "" + FIXToken.MsgSeqNum + eq + msgSeqNumTemplate + soh;
        // Each offset is the length so far minus the placeholder and its trailing SOH, which is
        // where the placeholder starts.
        int msgSeqNumOffset = templateStr.length() - (msgSeqNumTemplate.length() + 1);

        templateStr += "" + FIXToken.SenderCompID + eq + senderCompID + soh;
        templateStr += "" + FIXToken.SenderSubID + eq + senderSubID + soh;
        templateStr += "" + FIXToken.TargetCompID + eq + targetCompID + soh;
        templateStr += "" + FIXToken.SendingTime + eq + "yyyyMMdd-HH:mm:ss.SSS" + soh;
        int sendingTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);
        
        // ClOrdID and OrigClOrdID share a 19-character placeholder. The references passed to
        // prepareCancelOrder must have that length for the bytes and the checksum to line up.
        templateStr += "" + FIXToken.ClOrdID + eq + "N110001298562127962" + soh;
        int clOrdIDOffset = templateStr.length() - ("N110001298562127962".length() + 1);
        templateStr += "" + FIXToken.OrigClOrdID + eq + "N110001298562127962" + soh;
        int origClOrdIDOffset = templateStr.length() - ("N110001298562127962".length() + 1);

        // These are the FIX Side values: 1 for buy, 2 for sell.
        templateStr += "" + FIXToken.Side + eq + (action.isBuy() ? '1' : '2') + soh;
        templateStr += "" + FIXToken.TransactTime + eq + "yyyyMMdd-HH:mm:ss.SSS" + soh;
        int transactTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);

        templateStr += "" + FIXToken.OrderQty + eq + orderQtyTemplate + soh;
        int orderQtyOffset = templateStr.length() - (orderQtyTemplate.length() + 1);

        templateStr += "" + FIXToken.Symbol + eq + "FDAX" + soh;
        templateStr += "" + FIXToken.MaturityMonthYear + eq + maturityMonthYear + soh;
        
        // BodyLength counts every character after the BodyLength field up to, but not including,
        // the CheckSum field, which is only added later.
        int bodyLegnth = templateStr.length() - (beginStringTag.length() + bodyLengthTag.length());
        // Subtracting 4 steps back over the trailing SOH and the three-character placeholder to
        // its first character, which is where the length digits are copied.
        int bodyLengthOffset = beginStringTag.length() + bodyLengthTag.length() - 4;

        byte[] templateBA = templateStr.getBytes();
        
        byte[] bodyLengthBA = String.valueOf(bodyLegnth).getBytes();
        System.arraycopy(bodyLengthBA, 0, templateBA, bodyLengthOffset, bodyLengthBA.length);
        templateStr = new String(templateBA);
        
        // This is the sum of every character except the variable fields. The sequence and quantity
        // placeholders are removed once; the timestamp and reference placeholders are removed
        // twice, because each appears in two fields. prepareCancelOrder adds the real values' sums
        // back.
        int checkSumTemp = calcTotal(templateStr) - calcTotal(msgSeqNumTemplate) - 2* calcTotal("yyyyMMdd-HH:mm:ss.SSS") - 2 * calcTotal("N110001298562127962") - calcTotal(orderQtyTemplate);
        String checksumTag = "" + FIXToken.CheckSum + eq + "000" + soh;
        templateStr += checksumTag;
        templateBA = templateStr.getBytes();
        return new Template(templateBA, checkSumTemp, msgSeqNumOffset, sendingTimeOffset, clOrdIDOffset, origClOrdIDOffset, transactTimeOffset, orderQtyOffset);
	}

	/**
	 * Adds up character codes; the FIX checksum is this total modulo 256.
	 */
	private static int calcTotal(final String data) {
		int checkSumTemp = 0;
        int length = data.length();
        for (int i = 0; i < length; i++) {
            checkSumTemp += data.charAt(i);
        }
		return checkSumTemp;
	}

	private static class BuySellTemplates {
		private final Template buyTemplate;
		private final Template sellTemplate;

		private BuySellTemplates(final Template buyTemplate, final Template sellTemplate) {
			this.buyTemplate = buyTemplate;
			this.sellTemplate = sellTemplate;
		}
	}
	
	private static class Template {
		private final byte[] templateBA;
		private final int checkSumTemp;
		/**
		 * Start positions in templateBA of the placeholders to overwrite.
		 */
		private final int msgSeqNumOffset;
		private final int sendingTimeOffset;
		private final int clOrdIDOffset;
		private final int origClOrdIDOffset;
		private final int transactTimeOffset;
		private final int orderQtyOffset;

		@SuppressWarnings("boxing")
		private Template(final byte[] templateBA, final int checkSumTemp,
				final int msgSeqNumOffset, final int sendingTimeOffset,
				final int clOrdIDOffset, final int origClOrdIDOffset,
				final int transactTimeOffset, final int orderQtyOffset) {
			this.templateBA = templateBA;
			this.checkSumTemp = checkSumTemp;
			this.msgSeqNumOffset = msgSeqNumOffset;
			this.sendingTimeOffset = sendingTimeOffset;
			this.clOrdIDOffset = clOrdIDOffset;
			this.origClOrdIDOffset = origClOrdIDOffset;
			this.transactTimeOffset = transactTimeOffset;
			this.orderQtyOffset = orderQtyOffset;
		}
	}

    public byte[] prepareCancelOrder(final int seq, final long timestamp, final String cancelURef, final String orderURef, final BuySell action, final int amount) {
        // Sequence numbers of 10,000,000 or more still map to the 7-digit row. A quantity of 1000
        // or more gives column 3, which is outside the grid and throws
        // ArrayIndexOutOfBoundsException, so quantity must be 0–999.
        int seqIndex = digitsNum(seq) - 1;
        int amountIndex = digitsNum(amount) - 1;
        BuySellTemplates bsTemplates = templates[seqIndex][amountIndex];
        Template template = action.isBuy() ? bsTemplates.buyTemplate : bsTemplates.sellTemplate;
        byte[] templateBA = template.templateBA;
        String seqStr = String.valueOf(seq);
        byte[] seqStrBA = seqStr.getBytes();
        System.arraycopy(seqStrBA, 0, templateBA, template.msgSeqNumOffset, seqStrBA.length);
        String timestampStr = timestampFormat.format(timestamp);
        byte[] timestmapBA = timestampStr.getBytes();
        System.arraycopy(timestmapBA, 0, templateBA, template.sendingTimeOffset, timestmapBA.length);
        byte[] cancelURefBA = cancelURef.getBytes();
        System.arraycopy(cancelURefBA, 0, templateBA, template.clOrdIDOffset, cancelURefBA.length);
        byte[] orderURefBA = orderURef.getBytes();
        System.arraycopy(orderURefBA, 0, templateBA, template.origClOrdIDOffset, orderURefBA.length);
        // The same timestamp fills TransactTime, which matches the doubled timestamp term in the
        // checksum.
        System.arraycopy(timestmapBA, 0, templateBA, template.transactTimeOffset, timestmapBA.length);
        String amountStr = String.valueOf(amount);
        byte[] amountBA = amountStr.getBytes();
        System.arraycopy(amountBA, 0, templateBA, template.orderQtyOffset, amountBA.length);
        // Adds back the live values as many times as the template subtracted them: the timestamp
        // twice, and each reference once for its own field.
        int checkSumTemp = template.checkSumTemp + calcTotal(seqStr) + 2 * calcTotal(timestampStr) + calcTotal(cancelURef) + calcTotal(orderURef) + calcTotal(amountStr);
        int checkSum = checkSumTemp % 256;
        byte[] checkSumBA = String.valueOf(checkSum).getBytes();
    	// First restores the checksum placeholder just before the final SOH. The checksum digits
    	// are then written right-aligned against that SOH, so a short checksum keeps the leading
    	// placeholder characters in front of it.
    	System.arraycopy(JPMConstants.checkSumTemplateBA, 0, templateBA, templateBA.length - 1 - JPMConstants.checkSumTemplateBA.length, JPMConstants.checkSumTemplateBA.length);
        System.arraycopy(checkSumBA, 0, templateBA, templateBA.length - 1 - checkSumBA.length, checkSumBA.length);
        return templateBA;        
    }

	@SuppressWarnings("boxing")
	private static int digitsNum(final double d) {
        if (d < 10) {
            return 1;
        } else if (d < 100) {
            return 2;
        } else if (d < 1000) {
            return 3;
        } else if (d < 10000) {
            return 4;
        } else if (d < 100000) {
            return 5;
        } else if (d < 1000000) {
            return 6;
        } else {
            return 7;
        }
    }

    // TEST CODE STARTS //
    public static void main(final String[] args) {
        // Timing driver that builds one cancel per loop for sequence 5 and quantity 1, which is
        // template [0][0], and prints the time and the message.
        final CancelOrder nso = new CancelOrder("SENDERCO", "5551", "JPM", "201103");
        for (int i = 0; i < 100000; i++) {
            MyStaticStopWatch.start();
            byte[] bytes = nso.prepareCancelOrder(5, 1298562126231L,"N200001298562126228", "N100001298562126166",  BuySell.buy, 1);
            MyStaticStopWatch.end();
            MyStaticStopWatch.printTime();
            System.out.println(new String(bytes));
        }
    }
    // TEST CODE ENDS //
}
