/*
 * Builds fixed-width order request messages as bytes. The constructor renders one template from
 * the login, account, session and message-type fields. createOrderToSend then copies that template
 * and writes one order's variable fields into the copy, at offsets taken from
 * SivronSocketVerHelper, so the stored template itself is never changed between orders. The order
 * counter is encoded into four characters by SivronOrdersCounterEncoder. main prints sample new,
 * update and delete messages beside hand-written expected strings so they can be compared by eye.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket.orders;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.SivronSocketVerHelper;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SivronOrderBytesWrapper {

	/**
	 * Only handed back by getLoginData; the constructor reads the account manager and user name
	 * from it.
	 */
	private final LoginData loginData;
	/**
	 * Zero-filled and blank values that cleanOrderTemplate writes over the variable fields.
	 */
	private final byte[] tradableIdClean = "000000000".getBytes();
	private final byte[] amountClean = "000000000000".getBytes();
	private final byte[] priceClean = "0000000000000".getBytes();
	/**
	 * Bytes of the clean order id given by the subclass; its length also sets the order id field's
	 * width.
	 */
	private final byte[] orderIdClean;
	/**
	 * Exclusive end of the order id field, so shorter ids are right-aligned against it: with an
	 * 18-byte clean id, an 8-byte id takes the last 8 positions after 10 zeros.
	 */
	private final int orderIdEndIndex;
	private final byte optionWriteSymbolClean = ' ';
	private final byte[] orderTemplate;
	/**
	 * Configured below to print price times 100 as a plain integer, with no fraction digits and no
	 * grouping separators.
	 */
	private final NumberFormat priceFormat;

	public SivronOrderBytesWrapper(String messageLen, String reqStr, String account, LoginData loginData, String sessionId, String bankId, char orderTypeSign, String orderIdCleanStr, String fillAfterOrderId, String fillBeforeUserRef, String fillEndOfMessage) {
		this.loginData = loginData;
		this.orderIdClean = orderIdCleanStr.getBytes();
		this.orderIdEndIndex = SivronSocketVerHelper.getOrderIdStartIndex() + orderIdClean.length;
		String accountManager = loginData.getAccountManager();
		String username = loginData.getSivronUserName();
		String branchNumber = GlobalProperties.getInstance().getSivronBranchNumber();
		// The user name is left-aligned in an 8-space field; a name longer than 8 bytes makes
		// arraycopy throw IndexOutOfBoundsException.
		byte[] usernameBA = username.getBytes();
		byte[] usernameTemplate = "        ".getBytes();
		System.arraycopy(usernameBA, 0, usernameTemplate, 0, usernameBA.length);
		
		// Field order and widths must match the offsets SivronSocketVerHelper returns, because
		// createOrderToSend and cleanOrderTemplate write at those offsets; changing any width
		// shifts every later field.
		String orderTemplateString =
			messageLen
				+ reqStr //Request
				+ "    " //messageNumberInRequest5
				+ branchNumber //branchNumber(4)
				+ getAccountManagerStr(accountManager) //accountManager(13)
				+ bankId //bankId(3)
				+ "1001001" //Cluster Id (4) + Get Order Id from Cluster
				+ new String(usernameTemplate)
				+ orderTypeSign //ActionType: N, U or D
				+ branchNumber //branchNumber(4)
				+ accountManager
				+ account
				+ "000000000" + " " //tradableId(9). Format= "000XXXX00" Primary int in tradable ID is 4 digits by rule
				+ "000000000000" //amount(12)
				+ "0000000000000" //price(13)
				+ "0000" //price(4)
				+ "   " // Order type: LMT, MOC, MAO, SIC, FOK
				+ "   " // Execution: Normal
				+ orderIdCleanStr
				+ fillAfterOrderId
				+ "000" //Trading Group(3)
				+ sessionId
				+ "    "
				+ "1      000000000 " //Order Source
				+ fillBeforeUserRef
				+ " " //Unreferenced
				+ "      " //Option Pricing
				+ "     1 " //Shares Identifier(6)
				+ fillEndOfMessage
			;
		
		// Uses the platform default charset, so offsets line up only while every field is
		// single-byte text.
		orderTemplate = orderTemplateString.getBytes();
		
		priceFormat = new DecimalFormat();
		priceFormat.setMaximumFractionDigits(0);
		priceFormat.setMinimumFractionDigits(0);
		priceFormat.setGroupingUsed(false);
	}

	/**
	 * Right-pads to 13 characters for the first account manager field; the second use in the
	 * template is not padded.
	 */
	private String getAccountManagerStr(String accountManager) {
		return StringUtils.padWithSpaces(accountManager, 13);
	}

	public LoginData getLoginData() {
		return loginData;
	}
	
	/**
	 * Returns a fresh copy of the first getMessageSize() bytes, so callers may write into it. The
	 * template must be at least that long or arraycopy throws, and any bytes past it are dropped.
	 */
	public byte[] getOrderTemplate() {
		byte[] clone = new byte[SivronSocketVerHelper.getMessageSize()];
		System.arraycopy(orderTemplate, 0, clone, 0, SivronSocketVerHelper.getMessageSize());
		return clone;
	}

	/**
	 * Writes each value into a new copy of the template. Numeric and id fields are right-aligned
	 * to end just before the next field's index, keeping the template's leading zeros in front; a
	 * tradable id, amount or price longer than its field spills into the field before it.
	 */
	public byte[] createOrderToSend(
		byte[] tradableId,
		char actionChar,
		int amount,
		float price,
		byte[] orderType,
		byte[] executionType,
		byte[] orderId,
		long orderCounter,
		boolean isOptionWrite,
		byte[] userRef
	) {
		byte[] orderTemplate = getOrderTemplate();
		int tradableIdSize = tradableId.length;
		// The tradable id ends right before the action byte, e.g. the 8-byte id 81003444 fills the
		// last 8 of the 9 zeros, giving 081003444.
		System.arraycopy(tradableId, 0, orderTemplate, SivronSocketVerHelper.getActionIndex() - tradableIdSize, tradableIdSize);
		
		orderTemplate[SivronSocketVerHelper.getActionIndex()] = (byte) actionChar;
		
		// The amount is written as decimal digits ending at the amount index, so 1 becomes the
		// last digit of the zero-filled field.
		byte[] amountBA = String.valueOf(amount).getBytes();
		int amountSize = amountBA.length;
		System.arraycopy(amountBA, 0, orderTemplate, SivronSocketVerHelper.getAmountIndex() - amountSize, amountSize);
		
		// Price is sent in hundredths: 2000f becomes 200000, and 19.8f becomes 1980, since
		// formatting to zero fraction digits rounds away float error in the product.
		byte[] priceBA = priceFormat.format(price * 100).getBytes(); //Multiplying by 100
		int priceSize = priceBA.length;
		System.arraycopy(priceBA, 0, orderTemplate, SivronSocketVerHelper.getPriceIndex() - priceSize, priceSize);
		
		// Exactly 3 bytes are taken from orderType and from executionType, so each must be at
		// least 3 bytes long.
		System.arraycopy(orderType, 0, orderTemplate, SivronSocketVerHelper.getOrderTypeIndex(), 3);
		System.arraycopy(executionType, 0, orderTemplate, SivronSocketVerHelper.getExecTypeIndex(), 3);
		
		// A null orderId, as for new orders, keeps the template's clean order id.
		if (orderId != null) {
			int orderIdSize = orderId.length;
			System.arraycopy(orderId, 0, orderTemplate, orderIdEndIndex - orderIdSize, orderIdSize);
		}

		// The counter becomes 4 base-36 characters, e.g. 8 gives 0008 and 37 gives 0011.
		byte[] orderCounterKey = SivronOrdersCounterEncoder.generate(orderCounter, 4);
		System.arraycopy(orderCounterKey, 0, orderTemplate, SivronSocketVerHelper.getOrderCounterIndex(), 4);
		
		// Without the flag, the option-write byte keeps its template value.
		if (isOptionWrite)
			orderTemplate[SivronSocketVerHelper.getOptionWriteIndex()] = (byte) 'W';

		// userRef must supply at least 6 bytes; only the first 6 are copied.
		System.arraycopy(userRef, 0, orderTemplate, SivronSocketVerHelper.getUserRefIndex(), 6);

		return orderTemplate;
	}
	
	/**
	 * Writes the clean values into a copy from getOrderTemplate: tradable id at offset 69, amount
	 * right after the action byte, price from the amount index, the clean order id, and a blank
	 * option-write byte.
	 */
	public void cleanOrderTemplate() {
		byte[] orderTemplate = getOrderTemplate();

		System.arraycopy(tradableIdClean, 0, orderTemplate, 69, tradableIdClean.length);
		System.arraycopy(amountClean, 0, orderTemplate, SivronSocketVerHelper.getActionIndex() + 1, amountClean.length);
		System.arraycopy(priceClean, 0, orderTemplate, SivronSocketVerHelper.getAmountIndex(), priceClean.length);
		System.arraycopy(orderIdClean, 0, orderTemplate, SivronSocketVerHelper.getOrderIdStartIndex(), orderIdClean.length);
		orderTemplate[SivronSocketVerHelper.getOptionWriteIndex()] = optionWriteSymbolClean;
	}
	
	/**
	 * Builds one new, one update and one delete order from sample data and prints each beside a
	 * literal of the expected message; nothing is compared in code.
	 */
	public static void main(String[] args) {
		String	userName	= "TU1234";
		String	sessionId	= "17JC";
		String	bankId	= "MTF";
		String	account	= "01234567890";
		
		LoginData loginData = new LoginData(userName, "PASSWORD", account, "805", "");
		
		String	tradableId	= "81003444";
		int		amount		= 1;
		float	price		= 2000f;
		String	userRef		= "PS2000";
		String	orderType	= "LMT";
		
		char	buySell		= 'B';
	
		String	messageLen	= "00190";
		String	reqStr		= "REQST";

		// The clean id and filler strings differ between wrappers; their combined length must keep
		// every later field at the offsets shared by all three.
		NewOrderBytesWrapper newOrderBytesWrapper = new NewOrderBytesWrapper(messageLen, reqStr, account, loginData, sessionId, bankId, "00000000000000000", "0000000000", "       ");
		UpdateOrderBytesWrapper updateOrderBytesWrapper = new UpdateOrderBytesWrapper(messageLen, reqStr, account, loginData, sessionId, bankId, "000000000000000000", "         ", "       ");
		DeleteOrderBytesWrapper deleteOrderBytesWrapper = new DeleteOrderBytesWrapper(messageLen, reqStr, account, loginData, sessionId, bankId, "000000000000000000", "         ", "11I", "       ");
		
		// The new order passes a null order id and counter 1; update and delete pass existing ids
		// with counters 8 and 9.
		System.out.println("New order:\n" + new String(newOrderBytesWrapper.createOrderToSend(tradableId.getBytes(), buySell, amount, price, orderType.getBytes(), "   ".getBytes(), null, 1, false, userRef.getBytes())));
		newOrderBytesWrapper.cleanOrderTemplate();
		String orderJMeter = "00190REQST    063805          MTF1001001TU1234  N06380501234567890081003444B00000000000100000002000000000LMT   00000000000000000000000000000017JC005J1      000000000 110 PS2000     1";
		System.out.println(orderJMeter);
		
		System.out.println("Update order:\n" + new String(updateOrderBytesWrapper.createOrderToSend(tradableId.getBytes(), buySell, amount, price, orderType.getBytes(), "   ".getBytes(), "40061832".getBytes(), 8, false, userRef.getBytes())));
		updateOrderBytesWrapper.cleanOrderTemplate();
		orderJMeter = "00190REQST    063805          MTF1001001TU1234  U06380501234567890081003444B00000000000100000001980000000LMT   000000000040061832         00017JC005K1      000000000 11I PT2000     1";
		System.out.println(orderJMeter);
		
		System.out.println("Delete order:\n" + new String(deleteOrderBytesWrapper.createOrderToSend(tradableId.getBytes(), buySell, amount, price, orderType.getBytes(), "   ".getBytes(), "40061835".getBytes(), 9, false, userRef.getBytes())));
		deleteOrderBytesWrapper.cleanOrderTemplate();
		orderJMeter = "00190REQST    063805          MTF1001001TU1234  D06380501234567890081003444B00000000000100000001980000000LMT   000000000040061835         00017JC005K1      000000000 11I PT2000     1";
		System.out.println(orderJMeter);
	}
}
