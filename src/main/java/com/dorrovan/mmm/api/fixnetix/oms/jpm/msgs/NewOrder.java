package com.dorrovan.mmm.api.fixnetix.oms.jpm.msgs;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.stopwatch.MyStaticStopWatch;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.FIXToken;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NewOrder {
  public final static char soh = '\u0001';
  public final static char eq = '=';
  private final BuySellTemplates[][][] templates;
  private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
  private final NumberFormat priceFormat;

  public NewOrder(String account, String senderCompID, String senderSubID, String targetCompID, String maturityMonthYear) {
    timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    templates = new BuySellTemplates[7][3][5];
    for (int seqDigits = 1; seqDigits < 8; seqDigits++) {
      for (int amountDigits = 1; amountDigits < 4; amountDigits++) {
        for (int priceDigits = 2; priceDigits < 7; priceDigits++) {

          Template buyTemplate = createTemplate(account, senderCompID, senderSubID, targetCompID, maturityMonthYear,
              BuySell.buy, seqDigits, amountDigits, priceDigits);
          Template sellTemplate = createTemplate(account, senderCompID, senderSubID, targetCompID, maturityMonthYear,
              BuySell.sell, seqDigits, amountDigits, priceDigits);
          templates[seqDigits - 1][amountDigits - 1][priceDigits - 2] = new BuySellTemplates(buyTemplate, sellTemplate);
        }
      }
    }
    priceFormat = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
    priceFormat.setMaximumFractionDigits(2);
    priceFormat.setMinimumFractionDigits(2);
    priceFormat.setGroupingUsed(false);
  }

  private static Template createTemplate(String account,
      String senderCompID,
      String senderSubID,
      String targetCompID,
      String maturityMonthYear,
      BuySell action,
      int seqDigits,
      int amountDigits,
      int priceDigits) {
    String msgSeqNumTemplate = StringUtils.padWithZeros("", seqDigits);
    String orderQtyTemplate = StringUtils.padWithZeros("", amountDigits);
    String priceTemplate = StringUtils.padWithZeros("", priceDigits) + ".00";

    String templateStr = "";
    String beginStringTag = ("" + FIXToken.BeginString) + eq + "FIX.4.4" + soh;
    templateStr += beginStringTag;
    String bodyLengthTag = ("" + FIXToken.BodyLength) + eq + "000" + soh;
    templateStr += bodyLengthTag;
    templateStr = templateStr + ("" + FIXToken.MsgType) + eq + "D" + soh;
    templateStr += ("" + FIXToken.MsgSeqNum) + eq + msgSeqNumTemplate + soh;
    int msgSeqNumOffset = templateStr.length() - (msgSeqNumTemplate.length() + 1);
    templateStr += ("" + FIXToken.SenderCompID) + eq + senderCompID + soh;
    templateStr += ("" + FIXToken.SenderSubID) + eq + senderSubID + soh;
    templateStr += ("" + FIXToken.TargetCompID) + eq + targetCompID + soh;
    templateStr = templateStr + ("" + FIXToken.SendingTime) + eq + "yyyyMMdd-HH:mm:ss.SSS" + soh;
    int sendingTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);
    templateStr = templateStr + ("" + FIXToken.ClOrdID) + eq + "N110001298562127962" + soh;
    int clOrdIDOffset = templateStr.length() - ("N110001298562127962".length() + 1);
    templateStr += ("" + FIXToken.Side) + eq + (action.isBuy() ? '1' : '2') + soh;
    templateStr = templateStr + ("" + FIXToken.TransactTime) + eq + "yyyyMMdd-HH:mm:ss.SSS" + soh;
    int transactTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);
    templateStr = templateStr + ("" + FIXToken.OrdType) + eq + '2' + soh;
    templateStr += ("" + FIXToken.OrderQty) + eq + orderQtyTemplate + soh;
    int orderQtyOffset = templateStr.length() - (orderQtyTemplate.length() + 1);
    templateStr = templateStr + ("" + FIXToken.Symbol) + eq + "FDAX" + soh;
    templateStr += ("" + FIXToken.Price) + eq + priceTemplate + soh;
    int priceOffset = templateStr.length() - (priceTemplate.length() + 1);
    templateStr = templateStr + ("" + FIXToken.HandlInst) + eq + '1' + soh;
    templateStr = templateStr + ("" + FIXToken.TimeInForce) + eq + '0' + soh;
    templateStr += ("" + FIXToken.Account) + eq + account + soh;
    templateStr = templateStr + ("" + FIXToken.SecurityType) + eq + "FUT" + soh;
    templateStr += ("" + FIXToken.MaturityMonthYear) + eq + maturityMonthYear + soh;
    templateStr = templateStr + ("" + FIXToken.CFICode) + eq + "F" + soh;
    templateStr = templateStr + ("" + FIXToken.ExDestination) + eq + "XEUR" + soh;
    int bodyLegnth = templateStr.length() - (beginStringTag.length() + bodyLengthTag.length());
    int bodyLengthOffset = beginStringTag.length() + bodyLengthTag.length() - 4;
    byte[] templateBA = templateStr.getBytes();
    byte[] bodyLengthBA = String.valueOf(bodyLegnth).getBytes();
    System.arraycopy(bodyLengthBA, 0, templateBA, bodyLengthOffset, bodyLengthBA.length);
    templateStr = new String(templateBA);
    int checkSumTemp = (((
        calcTotal(templateStr)
        - calcTotal(msgSeqNumTemplate))
        - 2 * calcTotal("yyyyMMdd-HH:mm:ss.SSS"))
        - calcTotal("N110001298562127962"))
        - calcTotal(orderQtyTemplate)
        - calcTotal(priceTemplate);

    String checksumTag = ("" + FIXToken.CheckSum) + eq + "000" + soh;
    templateStr += checksumTag;
    templateBA = templateStr.getBytes();
    return new Template(templateBA, checkSumTemp, msgSeqNumOffset,
        sendingTimeOffset,
        clOrdIDOffset,
        transactTimeOffset,
        orderQtyOffset,
        priceOffset);
  }

  private static int calcTotal(String data) {
    int checkSumTemp = 0;
    int length = data.length();
    for (int i = 0; i < length; i++)
      checkSumTemp += data.charAt(i);
    return checkSumTemp;
  }

  public byte[] prepareNewOrder(int seq, long timestamp, String orderURef, BuySell action, int amount, float price) {
    int seqIndex = digitsNum(seq) - 1;
    int amountIndex = digitsNum(amount) - 1;
    int priceIndex = digitsNum(price) - 2;
    BuySellTemplates bsTemplates = templates[seqIndex][amountIndex][priceIndex];
    Template template = action.isBuy() ? bsTemplates.buyTemplate : bsTemplates.sellTemplate;
    byte[] templateBA = template.templateBA;

    String seqStr = String.valueOf(seq);
    byte[] seqStrBA = seqStr.getBytes();
    System.arraycopy(seqStrBA, 0, templateBA, template.msgSeqNumOffset, seqStrBA.length);

    String timestampStr = this.timestampFormat.format(Long.valueOf(timestamp));
    byte[] timestmapBA = timestampStr.getBytes();
    System.arraycopy(timestmapBA, 0, templateBA, template.sendingTimeOffset, timestmapBA.length);

    byte[] uRefBA = orderURef.getBytes();
    System.arraycopy(uRefBA, 0, templateBA, template.clOrdIDOffset, uRefBA.length);
    System.arraycopy(timestmapBA, 0, templateBA, template.transactTimeOffset, timestmapBA.length);

    String amountStr = String.valueOf(amount);
    byte[] amountBA = amountStr.getBytes();
    System.arraycopy(amountBA, 0, templateBA, template.orderQtyOffset, amountBA.length);

    String priceStr = priceFormat.format(price);
    byte[] priceBA = priceStr.getBytes();
    System.arraycopy(priceBA, 0, templateBA, template.priceOffset, priceBA.length);

    int checkSumTemp = ((((template.checkSumTemp
        + calcTotal(seqStr))
        + 2 * calcTotal(timestampStr))
        + calcTotal(orderURef))
        + calcTotal(amountStr))
        + calcTotal(priceStr);
    checkSumTemp %= 256;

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

  private static class BuySellTemplates {
    private final Template buyTemplate;
    private final Template sellTemplate;

    private BuySellTemplates(Template buyTemplate, Template sellTemplate) {
      this.buyTemplate = buyTemplate;
      this.sellTemplate = sellTemplate;
    }
  }

  private static class Template {
    private final byte[] templateBA;
    private final int checkSumTemp;
    private final int msgSeqNumOffset;
    private final int sendingTimeOffset;
    private final int clOrdIDOffset;
    private final int transactTimeOffset;
    private final int orderQtyOffset;
    private final int priceOffset;

    private Template(byte[] templateBA, int checkSumTemp,
        int msgSeqNumOffset,
        int sendingTimeOffset,
        int clOrdIDOffset,
        int transactTimeOffset,
        int orderQtyOffset,
        int priceOffset) {
      super();
      this.templateBA = templateBA;
      this.checkSumTemp = checkSumTemp;
      this.msgSeqNumOffset = msgSeqNumOffset;
      this.sendingTimeOffset = sendingTimeOffset;
      this.clOrdIDOffset = clOrdIDOffset;
      this.transactTimeOffset = transactTimeOffset;
      this.orderQtyOffset = orderQtyOffset;
      this.priceOffset = priceOffset;
    }

  }

  public static void main(String[] args) {
    NewOrder nso = new NewOrder("A00000", "SENDER", "5551", "JPM", "201103");
    for (int i = 0; i < 100000; i++) {
      MyStaticStopWatch.start();
      byte[] bytes = nso.prepareNewOrder(40, 1298562127962L, "N110001298562127962", BuySell.buy, 1, 7125.5F);
      MyStaticStopWatch.end();
      MyStaticStopWatch.printTime();
      System.out.println(new String(bytes));
    }

  }
}
