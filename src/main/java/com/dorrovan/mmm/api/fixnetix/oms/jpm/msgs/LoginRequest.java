package com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs;

import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.stopwatch.MyStaticStopWatch;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.FIXToken;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMConstants;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LoginRequest {
  public final static char soh = '\u0001';
  public final static char eq = '=';
  private final Template[] templates;
  private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");

  public LoginRequest(String senderCompID, String senderSubID, String targetCompID, int heartbeat,
      boolean resetSeq) {
    timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    templates = new Template[7];
    for (int seqDigits = 1; seqDigits < 8; seqDigits++) {

      templates[seqDigits - 1] = createTemplate(senderCompID, senderSubID, targetCompID, seqDigits, heartbeat,
          resetSeq);
    }
  }

  private static Template createTemplate(String senderCompID, String senderSubID, String targetCompID,
      int seqDigits, int heartbeat, boolean resetSeq) {
    String msgSeqNumTemplate = StringUtils.padWithZeros("", seqDigits);
    String templateStr = "";
    String beginStringTag = ("" + FIXToken.BeginString) + eq + "FIX.4.4" + soh;
    templateStr += beginStringTag;
    String bodyLengthTag = ("" + FIXToken.BodyLength) + eq + "00" + soh;
    templateStr += bodyLengthTag;
    templateStr = templateStr + ("" + FIXToken.MsgType) + eq + "A" + soh;
    templateStr += ("" + FIXToken.MsgSeqNum) + eq + msgSeqNumTemplate + soh;
    int msgSeqNumOffset = templateStr.length() - (msgSeqNumTemplate.length() + 1);
    templateStr += ("" + FIXToken.SenderCompID) + eq + senderCompID + soh;
    templateStr += ("" + FIXToken.SenderSubID) + eq + senderSubID + soh;
    templateStr += ("" + FIXToken.TargetCompID) + eq + targetCompID + soh;
    templateStr = templateStr + ("" + FIXToken.SendingTime) + eq + "yyyyMMdd-HH:mm:ss.SSS" + soh;
    int sendingTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);
    templateStr = templateStr + ("" + FIXToken.EncryptMethod) + eq + '0' + soh;
    templateStr += ("" + FIXToken.HeartBtInt) + eq + heartbeat + soh;
    if (resetSeq) {
      templateStr = templateStr + ("" + FIXToken.ResetSeqNumFlag) + eq + 'Y' + soh;
    }
    int bodyLegnth = templateStr.length() - (beginStringTag.length() + bodyLengthTag.length());
    int extraDigits = String.valueOf(bodyLegnth).length() - 2;
    if (extraDigits > 0) {
      templateStr = beginStringTag + bodyLengthTag.substring(0, bodyLengthTag.length() - 1)
          + StringUtils.padWithZeros("", extraDigits)
          + templateStr.substring(beginStringTag.length() + bodyLengthTag.length() - 1);
      msgSeqNumOffset += extraDigits;
      sendingTimeOffset += extraDigits;
    }
    int bodyLengthOffset = beginStringTag.length() + bodyLengthTag.length() - 3;
    byte[] templateBA = templateStr.getBytes();
    byte[] bodyLengthBA = String.valueOf(bodyLegnth).getBytes();
    System.arraycopy(bodyLengthBA, 0, templateBA, bodyLengthOffset, bodyLengthBA.length);
    templateStr = new String(templateBA);
    int checkSumTemp = (calcTotal(templateStr) - calcTotal(msgSeqNumTemplate)) - calcTotal("yyyyMMdd-HH:mm:ss.SSS");
    String checksumTag = ("" + FIXToken.CheckSum) + eq + "000" + soh;
    templateStr += checksumTag;
    templateBA = templateStr.getBytes();

    return new Template(templateBA, checkSumTemp, msgSeqNumOffset, sendingTimeOffset);
  }

  private static int calcTotal(String data) {
    int checkSumTemp = 0;
    int length = data.length();
    for (int i = 0; i < length; i++)
      checkSumTemp += data.charAt(i);
    return checkSumTemp;
  }

  public byte[] prepareLoginReq(int seq, long timestamp) {
    int seqIndex = digitsNum(seq) - 1;
    Template template = this.templates[seqIndex];
    byte[] templateBA = template.templateBA;

    String seqStr = String.valueOf(seq);
    byte[] seqStrBA = seqStr.getBytes();
    System.arraycopy(seqStrBA, 0, templateBA, template.msgSeqNumOffset, seqStrBA.length);

    String timestampStr = this.timestampFormat.format(Long.valueOf(timestamp));
    byte[] timestmapBA = timestampStr.getBytes();
    System.arraycopy(timestmapBA, 0, templateBA, template.sendingTimeOffset, timestmapBA.length);

    int checkSumTemp = ((template.checkSumTemp + calcTotal(seqStr)) + calcTotal(timestampStr)) % 256;
    byte[] checkSumBA = String.valueOf(checkSumTemp).getBytes();

    System.arraycopy(JPMConstants.checkSumTemplateBA,
        0,
        templateBA,
        templateBA.length - 1 - JPMConstants.checkSumTemplateBA.length,
        JPMConstants.checkSumTemplateBA.length);

    System.arraycopy(checkSumBA,
        0,
        templateBA,
        templateBA.length - 1 - checkSumBA.length,
        checkSumBA.length);

    return templateBA;
  }

  private static int digitsNum(double d) {
    if (d < 10.0D)
      return 1;
    if (d < 100.0D)
      return 2;
    if (d < 1000.0D)
      return 3;
    if (d < 10000.0D)
      return 4;
    if (d < 100000.0D)
      return 5;
    if (d < 1000000.0D) {
      return 6;
    }
    return 7;
  }

  private static class Template {
    private final byte[] templateBA;
    private final int checkSumTemp;
    private final int msgSeqNumOffset;
    private final int sendingTimeOffset;

    private Template(byte[] templateBA, int checkSumTemp, int msgSeqNumOffset, int sendingTimeOffset) {
      super();
      this.templateBA = templateBA;
      this.checkSumTemp = checkSumTemp;
      this.msgSeqNumOffset = msgSeqNumOffset;
      this.sendingTimeOffset = sendingTimeOffset;
    }
  }

  public static void main(String[] args) throws Exception {
    LoginRequest nso = new LoginRequest("SENDER", "5551", "JPM", 30, true);
    long timestamp = nso.timestampFormat.parse("20110224-15:40:59.537").getTime();
    for (int i = 0; i < 100000; i++) {
      MyStaticStopWatch.start();
      byte[] bytes = nso.prepareLoginReq(1, timestamp);
      MyStaticStopWatch.end();
      MyStaticStopWatch.printTime();
      System.out.println(new String(bytes));
    }

  }
}
