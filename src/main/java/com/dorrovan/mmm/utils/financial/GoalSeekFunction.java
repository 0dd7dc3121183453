package com.dorrovan.mmm.utils.financial;

/**
 * A seeker method for single-variable systems.
 */

public interface GoalSeekFunction {
    /** Callback to user-provided function which computes the value of the system
     *  y=F(x).
     *
     *  @param x the x value to use in the equation
     *  @param user_data user data provided in initial call to goalSeekNewton()
     *
     * @return Return struct indicating whether or not the function was computed
     */
    GoalSeekStatus f(double x, Object user_data);
}
