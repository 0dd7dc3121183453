package com.dorrovan.mmm.utils.financial;

/**
 * class XIRR (extended internal rate of return)
 */
 public class XIRR {
    /** Calculates the XIRR Data (for irregular intervals in cash-flow)
     * @param xirrData  the XIRR data
     * @return the XIRR calculated as a decimal value (NaN if no solution is found)
     */
    public static double xirr(XIRRData xirrData) {
        GoalSeekData data = new GoalSeekData();
        GoalSeek.goal_seek_initialize(data);

        data.xmin = 0.0; // A rate of -1 is a growth factor of 0
        // The upper bound becomes the smaller of 1000 and the bound set by initialization.
        data.xmax = Math.min(1000d,data.xmax); // Cap the upper bound at 1000
        double rate0 = 1 + xirrData.guess; // Start from the growth factor of the initial guess

        // No derivative function is passed, so the seek must estimate slopes itself.
        GoalSeekStatus status = GoalSeek.goalSeekNewton(new XIRRNPV(),null,data,xirrData,rate0);

        double result;
        // Status 0 means a root was found; any other status gives NaN.
        if ( status.getSeekStatus() == 0) {
            result = ((Double)status.getReturnData()).doubleValue();
        } else {
            result = Double.NaN;
        }
        System.out.println("XIRR Result - "+result);


        // The seek is done on the growth factor (1 + rate), so subtract 1 to get the rate
        return result != Double.NaN ? result - 1 : result;

    }
}
