/*
 * Entry point: configures log4j from ./log4j.xml, then builds the components; PnlNewEdge's
 * constructor loads the account data and PnlNewEdgeExcelFunction's schedules the function server.
 */
package com.dorrovan.mmm.backoffice;

import org.apache.log4j.xml.DOMConfigurator;

public class MainPnlNewEdge {
    public static void main(String[] args) {
        DOMConfigurator.configure("./log4j.xml");
        try {

            PnlNewEdge pnlNewEdge = new PnlNewEdge();
            PnlNewEdgeExcelFunction PnlNewEdgeExcelFunction = new PnlNewEdgeExcelFunction();
            PnlNewEdgeForm pnlNewEdgeForm = new PnlNewEdgeForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
