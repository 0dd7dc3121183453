/*
 * Reads cash-flow rows from one sheet of an Excel file through XlsDBConnection. Each row becomes a
 * BondFlowPojo built from a date column and two percentage columns, with 0 as the fourth argument.
 */
package com.dalrolio.capital.util.xls;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.bond.BondFlowPojo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ReadCouponsFlowFromXls {

	private static Logger log = Logger.getLogger(ReadCouponsFlowFromXls.class);

	private XlsDBConnection dbConnection = XlsDBConnection.getInst();

	public List<BondFlowPojo> read(String fileName, String sheet) {
		List<BondFlowPojo> res = new ArrayList<BondFlowPojo>();
		try {

			Connection fileConnection = dbConnection.getConnectionToFile(fileName);
			Statement statement = fileConnection.createStatement();
			// The sheet is addressed as [name$], the Excel ODBC form for a whole worksheet; the
			// name is inserted as given.
			String query = new StringBuffer("Select * from [").append(sheet)
					.append("$]").toString();
			ResultSet rs = statement.executeQuery(query);
			while (rs.next()) {
				Date date = DateUtils.stringToDate("dd-MM-yy", rs.getString("תאריך"));
				// The percent sign is stripped before parsing, so "2.5%" becomes 2.5f.
				float ransoming = Float.valueOf(rs.getString("פידיון").replace( "%", "" )); 
				float coupon = Float.valueOf(rs.getString("קופון").replace( "%", "" ));
				res.add(new BondFlowPojo(date, ransoming, coupon, 0f));
			}

		} catch (Exception e) {
			log.error("error in parse excel file", e);
		} finally {
			// On any exception the error is logged and the rows read so far are returned; in every
			// case this closes the file's cached connection and drops it from the map.
			dbConnection.closeConnectionToFile(fileName);
		}

		return res;
	}

	
	/**
	 * for test
	 */
	public static void main(String[] args) {

		ReadCouponsFlowFromXls fromXls = new ReadCouponsFlowFromXls();
		String fileName = "C:\\temp\\flow1.xls";
		List<BondFlowPojo> pojos = fromXls.read(fileName, "flow1");
		for (BondFlowPojo pojo : pojos) {
			System.out.println("po:"+pojo);
		}

	}
}
