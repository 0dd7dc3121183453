/*
 * Supplies three shared factories that build new, update and delete order byte wrappers from the
 * caller's account number, login data, order session id and bank number, filling the other
 * constructor arguments with fixed literals. Version 3 inherits version 2's new-order builder and
 * overrides only update and delete, changing the width of the zero and blank fields and the delete
 * code. Version 4 stands alone: it uses its own pair of leading literals and a much longer
 * trailing blank field for all three kinds. Callers choose a wire layout by choosing one of the
 * static fields.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.factory;

import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.DeleteOrderBytesWrapper;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.NewOrderBytesWrapper;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.UpdateOrderBytesWrapper;
import com.dorrovan.mmm.modules.ui.LoginData;

public interface OrderBytesWrapperFactory
{
	/**
	 * Interface fields are implicitly public, static and final, so each factory is created once
	 * when the interface is initialized and shared by every caller. The implementations shown hold
	 * no fields, so sharing them carries no state between calls.
	 */
	public static OrderBytesWrapperFactory	version2Factory = new OrderBytesWrapperFactoryVersion2();
	public static OrderBytesWrapperFactory	version3Factory = new OrderBytesWrapperFactoryVersion3();
	public static OrderBytesWrapperFactory	version4Factory = new OrderBytesWrapperFactoryVersion4();
	
	public NewOrderBytesWrapper createNewOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID, String bankNumber);

	public UpdateOrderBytesWrapper createUpdateOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID, String bankNumber);
	
	public DeleteOrderBytesWrapper createDeleteOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID, String bankNumber);
	
	public static class OrderBytesWrapperFactoryVersion2 implements OrderBytesWrapperFactory
	{
		@Override
		public NewOrderBytesWrapper createNewOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// New orders carry a field of 17 zeros, a field of 10 zeros and 7 trailing blanks
			// after the caller's values.
			return new NewOrderBytesWrapper("00190", "REQST", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"00000000000000000", "0000000000", "       ");
		}
		
		@Override
		public UpdateOrderBytesWrapper createUpdateOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// Update differs from new only in its second filler field, which is 10 blanks instead
			// of 10 zeros.
			return new UpdateOrderBytesWrapper("00190", "REQST", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"00000000000000000", "          ", "       ");
		}
		
		@Override
		public DeleteOrderBytesWrapper createDeleteOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// Delete keeps the update fillers and adds the code "01I" before the trailing blanks.
			return new DeleteOrderBytesWrapper("00190", "REQST", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"00000000000000000", "          ", "01I", "       ");
		}
	}
	
	/**
	 * Only update and delete are overridden, so new orders from version 3 are byte-for-byte the
	 * same as from version 2.
	 */
	public static class OrderBytesWrapperFactoryVersion3 extends OrderBytesWrapperFactoryVersion2
	{
		@Override
		public UpdateOrderBytesWrapper createUpdateOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// The zero field grows to 18 and the blank field shrinks to 9, so the two together
			// still span 27 characters (17 + 10 in version 2).
			return new UpdateOrderBytesWrapper("00190", "REQST", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"000000000000000000", "         ", "       ");
		}
		
		@Override
		public DeleteOrderBytesWrapper createDeleteOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// Same filler widths as the version 3 update, with the delete code "11I" in place of
			// version 2's "01I".
			return new DeleteOrderBytesWrapper("00190", "REQST", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"000000000000000000", "         ", "11I", "       ");
		}
	}
	
	public static class OrderBytesWrapperFactoryVersion4 implements OrderBytesWrapperFactory
	{
		@Override
		public NewOrderBytesWrapper createNewOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// The new-order fillers keep version 2's widths (17 zeros, 10 zeros); only the leading
			// literals and the trailing blank field change.
			return new NewOrderBytesWrapper("00242", "RQST2", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"00000000000000000", "0000000000", "                                                        ");
		}
		
		@Override
		public UpdateOrderBytesWrapper createUpdateOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// Update uses the version 3 widths of 18 zeros and 9 blanks.
			return new UpdateOrderBytesWrapper("00242", "RQST2", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"000000000000000000", "         ", "                                                        ");
		}
		
		@Override
		public DeleteOrderBytesWrapper createDeleteOrderBytesWrapper(String accountNumber, LoginData loginData, String orderSessionID,
				String bankNumber)
		{
			// Delete matches version 3 except for the leading literals and the longer trailing
			// blank field.
			return new DeleteOrderBytesWrapper("00242", "RQST2", 
					accountNumber, loginData,
					orderSessionID, bankNumber,
					"000000000000000000", "         ", "11I", "                                                        ");
		}
	}
}
