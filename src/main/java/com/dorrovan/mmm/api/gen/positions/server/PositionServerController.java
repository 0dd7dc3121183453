/*
 * Command-line entry point for maintenance: with the argument EOD, matched case-insensitively, it
 * asks the maintenance client to build the end-of-day position and prints how many deals were
 * processed; with no argument or any other one it prints usage. Either way it then closes the
 * maintenance client and exits with status 0.
 */
package com.dorrovan.mmm.api.gen.positions.server;

import com.dorrovan.mmm.api.gen.positions.client.PositionsServerMaintenanceClient;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsChannelsServer;

public class PositionServerController {

    private static PositionsServerMaintenanceClient positionsServerMaintenanceClient = new PositionsServerMaintenanceClient();


    public static void main(String[] args) {
        if (args.length == 0) {
            printHelp();
        } else {
            String parameter = args[0];
            if ("EOD".equalsIgnoreCase(parameter)) {
                runEOD();
            } else {
                printHelp();
            }
        }
        PositionsChannelsServer.getInstance().closeMaintenanceClient();
        System.exit(0);
    }

    private static void printHelp() {
        System.out.println("The following parameters are legal:");
        System.out.println("1. EOD - to run EOD process");
        System.out.println("2. For Future Use");
    }

    private static void runEOD() {
        int processedDeals = positionsServerMaintenanceClient.createEODPosition();
        System.out.println(processedDeals + " deals were processed");
    }

}
