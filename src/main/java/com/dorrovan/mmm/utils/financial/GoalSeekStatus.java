package com.dorrovan.mmm.utils.financial;

/**
 * The outcome of a goal seek step: status 0 with its value, or another status with no value.
 */
public class GoalSeekStatus {
    /**
     * GoalSeek reads 0 as success with a Double value and any other status as failure.
     */
    private final int seekStatus;
    private final Object returnData;

    public GoalSeekStatus(int seekStatus, Object returnData) {
        this.seekStatus = seekStatus;
        this.returnData = returnData;
    }

    public int getSeekStatus() {
        return seekStatus;
    }

    public Object getReturnData() {
        return returnData;
    }
}
