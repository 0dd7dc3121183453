/*
 * Publishes the loaded figures as XLLoop spreadsheet functions. The constructor hands
 * startExcelServer to GlobalTimer, and that method registers this class's static methods under the
 * "NewEdgeExcel." prefix alongside the Math and CSV helpers, then serves requests on the
 * configured port. Each function delegates to PnlNewEdge's static accessors, so it returns
 * whatever the last reload stored.
 */
package com.dorrovan.mmm.backoffice;

import com.dorrovan.mmm.utils.GlobalTimer;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.boris.xlloop.FunctionServer;
import org.boris.xlloop.handler.CompositeFunctionHandler;
import org.boris.xlloop.handler.DebugFunctionHandler;
import org.boris.xlloop.handler.FunctionInformationHandler;
import org.boris.xlloop.reflect.ReflectFunctionHandler;
import org.boris.xlloop.reflect.XLFunction;
import org.boris.xlloop.util.CSV;
import org.boris.xlloop.util.Maths;

public class PnlNewEdgeExcelFunction {
    private static final String categoryName = "Barak";
    private static final Logger log = Logger.getLogger(PnlNewEdgeExcelFunction.class);

    /**
     * A separate properties instance over the same file, used here only for the server port.
     */
    public static final BackOfficeProperties instance1 = new BackOfficeProperties("./BackOffice.properties");

    public PnlNewEdgeExcelFunction() {
        GlobalTimer.getInstance().scheduleTask(this::startExcelServer, 10L);
    }

    /**
     * getFileNameByAccount already returns the text before the first underscore, so splitting on
     * "_" again leaves it unchanged; every call makes a new FTP listing.
     */
    @XLFunction(name = "DateFileName", help = "Get the date of the most update file on the account", args = "account", argHelp = "the account", category = categoryName)
    public static String getDateFileName(String account) throws Exception {
        String filename = PnlNewEdge.getFileNameByAccount(account);
        String[] splitFileName = filename.split("_");
        return splitFileName[0];
    }

    @XLFunction(name = "ClosingPrice", help = "Get the closing price of bloomberg Ticker", args = "bloombergTicker", argHelp = "the bloomberg Ticker", category = categoryName)
    public static Double getClosingPrice(String bloombergTicker) throws Exception {
        return PnlNewEdge.getClosingPrice(bloombergTicker);
    }

    @XLFunction(name = "CashStock", args = "account", argHelp = "the account",
            help = "Get the Cash Stock", category = categoryName)
    public static String getCashStock(String account) throws Exception {
        return PnlNewEdge.getCashStock(account);
    }

    @XLFunction(name = "CashPending", args = "account", argHelp = "the account",
            help = "Get the Cash Pending", category = categoryName)
    public static double getCashPending(String account) throws Exception {
        // Returns 0.0 for an account that was never loaded.
        return PnlNewEdge.getCashPending(account);
    }

    /**
     * The reflect handler resolves the registered methods, and the information handler is filled
     * from that handler's function list so that it can describe them. Both go into the composite,
     * which the debug wrapper then wraps.
     */
    private void startExcelServer() {
        FunctionServer fs = new FunctionServer(instance1.excelSupportPort());
        ReflectFunctionHandler rfh = new ReflectFunctionHandler();
        rfh.addMethods("Math.", Math.class);
        rfh.addMethods("Math.", Maths.class);
        rfh.addMethods("CSV.", CSV.class);
        rfh.addMethods("NewEdgeExcel.", PnlNewEdgeExcelFunction.class);

        FunctionInformationHandler firh = new FunctionInformationHandler();
        firh.add(rfh.getFunctions());

        CompositeFunctionHandler cfh = new CompositeFunctionHandler();
        cfh.add(rfh);
        cfh.add(firh);
        fs.setFunctionHandler(cfh);
        fs.setFunctionHandler(new DebugFunctionHandler(cfh));

        log.error("Excel server listening on port " + fs.getPort() + "....");

        System.out.println("Excel server listening on port " + fs.getPort() + "...");
        try {
            // run serves requests on this thread; an IOException is only printed, so the server
            // stays down with no other signal.
            fs.run();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
