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

public class UpdateOrder {
    public static final char soh = '\u0001';
    public static final char eq = '=';
	private final BuySellTemplates[][][] templates;
	private final SimpleDateFormat timestampFormat;
	private final NumberFormat priceFormat;
	public UpdateOrder(String account, String senderCompID, String senderSubID, String targetCompID, String maturityMonthYear)
	{
		timestampFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");  
		timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		templates = new BuySellTemplates[7][3][(6 + 1) - 2];
		for(int seqDigits = 1 ; seqDigits < (7 + 1) ; seqDigits++) {
			for(int amountDigits = 1 ; amountDigits < (3 + 1) ; amountDigits++) {
				for(int priceDigits = 2 ; priceDigits < (6 + 1) ; priceDigits++) {
					Template buyTemplate = createTemplate(account,senderCompID,senderSubID,targetCompID,maturityMonthYear,BuySell.buy,seqDigits,amountDigits,priceDigits);
					Template sellTemplate = createTemplate(account,senderCompID,senderSubID,targetCompID,maturityMonthYear,BuySell.sell,seqDigits,amountDigits,priceDigits);
					templates[seqDigits-1][amountDigits-1][priceDigits-2] = new BuySellTemplates(buyTemplate, sellTemplate);
				}
			}
		}
		priceFormat = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
		priceFormat.setMaximumFractionDigits(2);
		priceFormat.setMinimumFractionDigits(2);
		priceFormat.setGroupingUsed(false);
	}
	
	private static Template createTemplate(
			String account, 
			String senderCompID, 
			String senderSubID, 
			String targetCompID, 
			String maturityMonthYear,
			BuySell action, 
			int seqDigits, 
			int amountDigits, 
			int priceDigits)
	{
		String msgSeqNumTemplate = StringUtils.padWithZeros("", seqDigits);
		String orderQtyTemplate = StringUtils.padWithZeros("", amountDigits);
		String priceTemplate = StringUtils.padWithZeros("", priceDigits) + ".00";
		String templateStr = "";
		final String beginStringTag = new StringBuilder().append("").append(FIXToken.BeginString).append(eq).append("FIX.4.4").append(soh).toString();
		templateStr += beginStringTag;
		final String bodyLengthTag = new StringBuilder().append("").append(FIXToken.BodyLength).append(eq).append("000").append(soh).toString();
		templateStr += bodyLengthTag;
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.MsgType).append(eq).append("G").append(soh).toString();
		templateStr += "" + FIXToken.MsgSeqNum + eq + msgSeqNumTemplate + soh;
		final int msgSeqNumOffset = templateStr.length() - (msgSeqNumTemplate.length() + 1);
		templateStr += "" + FIXToken.SenderCompID + eq + senderCompID + soh;
		templateStr += "" + FIXToken.SenderSubID + eq + senderSubID + soh;
		templateStr += "" + FIXToken.TargetCompID + eq + targetCompID + soh;
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.SendingTime).append(eq).append("yyyyMMdd-HH:mm:ss.SSS").append(soh).toString();
		final int sendingTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.ClOrdID).append(eq).append("N110001298562127962").append(soh).toString();
		final int clOrdIDOffset = templateStr.length() - ("N110001298562127962".length() + 1);
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.OrigClOrdID).append(eq).append("N110001298562127962").append(soh).toString();
		final int origClOrdIDOffset = templateStr.length() - ("N110001298562127962".length() + 1);
		templateStr += "" + FIXToken.Side + eq + (action.isBuy() ? '1' : '2') + soh;
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.TransactTime).append(eq).append("yyyyMMdd-HH:mm:ss.SSS").append(soh).toString();
		final int transactTimeOffset = templateStr.length() - ("yyyyMMdd-HH:mm:ss.SSS".length() + 1);
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.OrdType).append(eq).append('2').append(soh).toString();
		templateStr += "" + FIXToken.OrderQty + eq + orderQtyTemplate + soh;
		final int orderQtyOffset = templateStr.length() - (orderQtyTemplate.length() + 1);
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.Symbol).append(eq).append("FDAX").append(soh).toString();
		templateStr += "" + FIXToken.Price + eq + priceTemplate + soh;
		final int priceOffset = templateStr.length() - (priceTemplate.length() + 1);
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.HandlInst).append(eq).append('1').append(soh).toString();
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.TimeInForce).append(eq).append('0').append(soh).toString();
		templateStr += "" + FIXToken.Account + eq + account + soh;
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.SecurityType).append(eq).append("FUT").append(soh).toString();
		templateStr += "" + FIXToken.MaturityMonthYear + eq + maturityMonthYear + soh;
		templateStr = new StringBuilder().append(templateStr).append(FIXToken.ExDestination).append(eq).append("XEUR").append(soh).toString();
		final int bodyLegnth = templateStr.length() - (beginStringTag.length() + bodyLengthTag.length());
		final int bodyLengthOffset = beginStringTag.length() + bodyLengthTag.length() - "000".length()-1;
		byte[] templateBA = templateStr.getBytes();
		byte[] bodyLengthBA = String.valueOf(bodyLegnth).getBytes();
		System.arraycopy(bodyLengthBA, 0, templateBA, bodyLengthOffset, bodyLengthBA.length);
		templateStr = new String(templateBA);
		// checksum of the fixed parts only; the variable fields are added per message
		int checkSumTemp = calcTotal(templateStr) 
				- calcTotal(msgSeqNumTemplate) 
				- 2*calcTotal("yyyyMMdd-HH:mm:ss.SSS") 
				- 2*calcTotal("N110001298562127962") 
				- calcTotal(orderQtyTemplate) 
				- calcTotal(priceTemplate);

		
		String checksumTag = new StringBuilder().append("").append(FIXToken.CheckSum).append(eq).append("000").append(soh).toString();
		templateStr += checksumTag;
		templateBA = templateStr.getBytes();
		return new Template(
				templateBA, 
				checkSumTemp, 
				msgSeqNumOffset,
				sendingTimeOffset,
				clOrdIDOffset,
				origClOrdIDOffset,
				transactTimeOffset,
				orderQtyOffset,
				priceOffset);
	}
	
	private static int calcTotal(String data)
	{
		int checkSumTemp = 0;
		int length = data.length();
		for(int i = 0 ; i < length ; i++)
			checkSumTemp += data.charAt(i);
		return checkSumTemp;
	}
	
	
	public byte[] prepareUpdateOrder(
			int seq, 
			long timestamp, 
			String newOrderURef, 
			String orderURef, 
			BuySell action, 
			int amount, 
			float price)
	{
		int seqIndex = digitsNum(seq)-1;
		int amountIndex = digitsNum(amount)-1;
		int priceIndex = digitsNum(price)-2;
		BuySellTemplates bsTemplates = templates[seqIndex][amountIndex][priceIndex];
		Template template = action.isBuy() ? bsTemplates.buyTemplate : bsTemplates.sellTemplate;
		byte[] templateBA = template.templateBA;
		String seqStr = String.valueOf(seq);
		byte[] seqStrBA = seqStr.getBytes();
		System.arraycopy(seqStrBA, 0, templateBA, template.msgSeqNumOffset, seqStrBA.length);
		String timestampStr = timestampFormat.format(timestamp); 
		byte[] timestmapBA = timestampStr.getBytes();
		System.arraycopy(timestmapBA, 0, templateBA, template.sendingTimeOffset, timestmapBA.length);
		byte[] newOrderURefBA = newOrderURef.getBytes();
		System.arraycopy(newOrderURefBA, 0, templateBA, template.clOrdIDOffset, newOrderURefBA.length);
		byte[] orderURefBA = orderURef.getBytes();
		System.arraycopy(orderURefBA, 0, templateBA, template.origClOrdIDOffset, orderURefBA.length);
		System.arraycopy(timestmapBA, 0, templateBA, template.transactTimeOffset, timestmapBA.length);
		String amountStr = String.valueOf(amount);
		byte[] amountBA = amountStr.getBytes();
		System.arraycopy(amountBA, 0, templateBA, template.orderQtyOffset, amountBA.length);
		String priceStr = priceFormat.format(price);
		byte[] priceBA = priceStr.getBytes();
		System.arraycopy(priceBA, 0, templateBA, template.priceOffset, priceBA.length);
		int checkSumTemp = template.checkSumTemp + calcTotal(seqStr) + 2*calcTotal(timestampStr) + calcTotal(newOrderURef) + calcTotal(orderURef) + calcTotal(amountStr) + calcTotal(priceStr);
		int checkSum = checkSumTemp%256;
		byte[] checkSumBA = String.valueOf(checkSum).getBytes();
		System.arraycopy(JPMConstants.checkSumTemplateBA, 0, templateBA, templateBA.length-1-JPMConstants.checkSumTemplateBA.length, JPMConstants.checkSumTemplateBA.length);
		System.arraycopy(checkSumBA, 0, templateBA, templateBA.length-1-checkSumBA.length, checkSumBA.length);
		return templateBA;
	}
	
	private static int digitsNum(double d)
	{
		if (d < 10)
			return 1;
		else if (d < 100)
			return 2;
		else if (d < 1000)
			return 3;
		else if (d < 10000)
			return 4;
		else if (d < 100000)
			return 5;
		else if (d < 1000000)
			return 6;
		else
			return 7;
	}
	
	private static class BuySellTemplates{
		private final Template buyTemplate;
		private final Template sellTemplate;
		private BuySellTemplates(Template buyTemplate, Template sellTemplate) {
			this.buyTemplate = buyTemplate;
			this.sellTemplate = sellTemplate;
		}
	}
	private static class Template{
		private final byte[] templateBA;
		private final int checkSumTemp;
		private final int msgSeqNumOffset;
		private final int sendingTimeOffset;
		private final int clOrdIDOffset;
		private final int origClOrdIDOffset;
		private final int transactTimeOffset;
		private final int orderQtyOffset;
		private final int priceOffset;
	
		private Template(
				byte[] templateBA,
				int checkSumTemp,
				int msgSeqNumOffset,
				int sendingTimeOffset,
				int clOrdIDOffset,
				int origClOrdIDOffset,
				int transactTimeOffset,
				int orderQtyOffset,
				int priceOffset)
		{
			this.templateBA = templateBA;
			this.checkSumTemp = checkSumTemp;
			this.msgSeqNumOffset = msgSeqNumOffset;
			this.sendingTimeOffset = sendingTimeOffset;
			this.clOrdIDOffset = clOrdIDOffset;
			this.origClOrdIDOffset = origClOrdIDOffset;
			this.transactTimeOffset = transactTimeOffset;
			this.orderQtyOffset = orderQtyOffset;
			this.priceOffset = priceOffset;
		}
	}
	
	public static void main(String[] args)
	{
		UpdateOrder nso = new UpdateOrder("A34804", "SENDERCO", "5551", "JPM", "201103");
		for(int i = 0 ; i < 100000 ; i++)
		{
			MyStaticStopWatch.start();
			byte[] bytes = nso.prepareUpdateOrder(
					416, 
					1298533441386l, 
					"NIB0001298533441386", 
					"NGB0001298533441378", 
					BuySell.sell, 
					1, 
					7136.5f);
			MyStaticStopWatch.end();
			MyStaticStopWatch.printTime();
			System.out.println(new String(bytes));
		}
	}
}
