/*
 * Builds FIX 4.4 heartbeat messages (MsgType 0) by patching a byte template chosen by how many
 * digits the sequence number has. createTemplate lays out the header with zero-filled sequence and
 * SendingTime placeholders, fixes the body length into the header and stores a partial checksum
 * without the placeholders. prepareHeartbeatResponse then copies the sequence number and UTC
 * timestamp in place and finishes the checksum. The returned array is the template's own buffer,
 * reused by later calls with the same digit count.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs;

import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.stopwatch.MyStaticStopWatch;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.FIXToken;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMConstants;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class HeartbeatResponse {
    public static final char soh = 1;
    public static final char eq = 61;
    private final Template[] templates;
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");

    @SuppressWarnings("boxing")
    public HeartbeatResponse(final String senderCompID, final String senderSubID, final String targetCompID) {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // There is one template for each sequence width from 1 to 7 digits, at index digits minus
        // one.
        templates = new Template[7];
        for (int seqDigits = 1; seqDigits < 8; seqDigits++) {
            templates[seqDigits - 1] = createTemplate(senderCompID, senderSubID, targetCompID, seqDigits);
        }
    }

    private static Template createTemplate(final String senderCompID, final String senderSubID, final String targetCompID, final int seqDigits) {
        String msgSeqNumTemplate = StringUtils.padWithZeros("", seqDigits);
        String templateStr = "";
        
        String beginStringTag = "" + FIXToken.BeginString + eq + "FIX.4.4" + soh;
        templateStr += beginStringTag;
        
        // Only two digits are reserved here; the block below widens the placeholder when the body
        // needs more.
        String bodyLengthTag = "" + FIXToken.BodyLength + eq + "00" + soh;
        templateStr += bodyLengthTag;
        
        templateStr +=  "" + FIXToken.MsgType + eq + "0" + soh;
        templateStr += "" + FIXToken.MsgSeqNum + eq + msgSeqNumTemplate + soh;
        int msgSeqNumOffset = templateStr.length() - (msgSeqNumTemplate.length() + 1);

        templateStr += "" + FIXToken.SenderCompID + eq + senderCompID + soh;
        templateStr += "" + FIXToken.SenderSubID + eq + senderSubID + soh;
        templateStr += "" + FIXToken.TargetCompID + eq + targetCompID + soh;
        templateStr += "" + FIXToken.SendingTime + eq + "yyyyMMdd-HH:mm:ss.SSS" + soh;
        int sendingTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);

        // Measured before widening. The added zeros sit inside the BodyLength field, which the
        // body length excludes, so the value stays correct.
        int bodyLegnth = templateStr.length() - (beginStringTag.length() + bodyLengthTag.length());
        // For example, a 123-character body gives extraDigits 1: one zero is inserted before the
        // field's SOH, and both later offsets move right by one.
        int extraDigits = String.valueOf(bodyLegnth).length() - 2;
        if (extraDigits > 0) {
            templateStr = beginStringTag + bodyLengthTag.substring(0, bodyLengthTag.length() - 1)
                    + StringUtils.padWithZeros("", extraDigits)
                    + templateStr.substring(beginStringTag.length() + bodyLengthTag.length() - 1);
            msgSeqNumOffset += extraDigits;
            sendingTimeOffset += extraDigits;
        }
        // The body-length placeholder here is "00", widened above for a longer body, so the offset
        // backs up three characters.
        int bodyLengthOffset = beginStringTag.length() + bodyLengthTag.length() - 3;

        byte[] templateBA = templateStr.getBytes();
        
        byte[] bodyLengthBA = String.valueOf(bodyLegnth).getBytes();
        System.arraycopy(bodyLengthBA, 0, templateBA, bodyLengthOffset, bodyLengthBA.length);
        templateStr = new String(templateBA);
        
        // Only one timestamp placeholder is subtracted, since a heartbeat has SendingTime but no
        // TransactTime.
        int checkSumTemp = calcTotal(templateStr) - calcTotal(msgSeqNumTemplate) - calcTotal("yyyyMMdd-HH:mm:ss.SSS");
        String checksumTag = "" + FIXToken.CheckSum + eq + "000" + soh;
        templateStr += checksumTag;
        templateBA = templateStr.getBytes();
        return new Template(templateBA, checkSumTemp, msgSeqNumOffset, sendingTimeOffset);
    }

    private static int calcTotal(final String data) {
        int checkSumTemp = 0;
        int length = data.length();
        for (int i = 0; i < length; i++) {
            checkSumTemp += data.charAt(i);
        }
        return checkSumTemp;
    }

    private static class Template {
        private final byte[] templateBA;
        private final int checkSumTemp;
        private final int msgSeqNumOffset;
        private final int sendingTimeOffset;

        @SuppressWarnings("boxing")
        private Template(final byte[] templateBA, final int checkSumTemp, final int msgSeqNumOffset, final int sendingTimeOffset) {
            this.templateBA = templateBA;
            this.checkSumTemp = checkSumTemp;
            this.msgSeqNumOffset = msgSeqNumOffset;
            this.sendingTimeOffset = sendingTimeOffset;
        }
    }

    /**
     * The sequence must be 0 to 9,999,999 so its digits exactly fill the chosen slot. Larger
     * values still select the 7-digit template.
     */
    public byte[] prepareHeartbeatResponse(final int seq, final long timestamp) {
        int seqIndex = digitsNum(seq) - 1;
        Template template = templates[seqIndex];
        byte[] templateBA = template.templateBA;
        String seqStr = String.valueOf(seq);
        byte[] seqStrBA = seqStr.getBytes();
        System.arraycopy(seqStrBA, 0, templateBA, template.msgSeqNumOffset, seqStrBA.length);
        String timestampStr = timestampFormat.format(timestamp);
        byte[] timestmapBA = timestampStr.getBytes();
        System.arraycopy(timestmapBA, 0, templateBA, template.sendingTimeOffset, timestmapBA.length);
        // Adds the live sequence and timestamp characters to the template's partial sum; modulo
        // 256 gives the FIX checksum.
        int checkSumTemp = template.checkSumTemp + calcTotal(seqStr) + calcTotal(timestampStr);
        int checkSum = checkSumTemp % 256;
        byte[] checkSumBA = String.valueOf(checkSum).getBytes();
        // Restores the checksum placeholder, then writes the digits right-aligned before the
        // trailing SOH, so a short checksum keeps the leading placeholder characters.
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
    public static void main(final String[] args) throws Exception {
        final HeartbeatResponse nso = new HeartbeatResponse("SENDERCO", "5551", "JPM");
        // Parses a fixed time with the same UTC format, so every loop iteration produces the same
        // heartbeat for sequence 2.
        long timestamp = nso.timestampFormat.parse("20110224-15:41:29.552").getTime();
        for (int i = 0; i < 100000; i++) {
            MyStaticStopWatch.start();
            byte[] bytes = nso.prepareHeartbeatResponse(2, timestamp);
            MyStaticStopWatch.end();
            MyStaticStopWatch.printTime();
            System.out.println(new String(bytes));
        }
    }
    // TEST CODE ENDS //
}
