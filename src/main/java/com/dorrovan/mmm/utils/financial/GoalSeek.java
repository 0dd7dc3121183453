/*
 * Finds a root of a function using state held in GoalSeekData. goal_seek_initialize sets bounds of
 * ±1e10 and a relative precision of 1e-10, and clears the side and root flags. goalSeekNewton
 * reads all of these, so the data must be initialized first. Newton steps record the best positive
 * and negative points; if Newton fails or runs out of steps, bisection between those points is
 * tried. On success data.have_root and data.root are set and status 0 is returned; otherwise
 * status 1.
 */
package com.dorrovan.mmm.utils.financial;

/**
 * Finds x where a function of one variable is 0: Newton steps, then bisection between the points
 * seen on each side of zero.
 */
public class GoalSeek {

    /**
     * Newton gets 100 steps and bisection gets 4 × 100 = 400.
     */
    private static final int MAX_ITERATIONS = 100;

    public static void goal_seek_initialize(GoalSeekData data) {
        data.xmin = -1e10;
        data.xmax = 1e10;
        data.precision = 1e-10;
        data.havexpos = false;
        data.havexneg = false;
        data.have_root = false;
    }

    /**
     * @param df the derivative, or null to estimate it from f
     * @return status 0 with the root as a Double, or status 1 when none was found
     */
    public static GoalSeekStatus goalSeekNewton(GoalSeekFunction f, GoalSeekFunction df, GoalSeekData data,
                                                Object userData, double x0) {
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            // A failed evaluation, NaN or infinity ends Newton and hands over to bisection.
            Double y0 = value(f, x0, userData);
            if (y0 == null) {
                break;
            }
            record(data, x0, y0);
            if (y0 == 0) {
                return root(data, x0);
            }
            Double slope;
            if (df != null) {
                slope = value(df, x0, userData);
            } else {
                // Forward-difference step relative to x0: x0 = 200 gives a step of 2e-4, and x0 =
                // 0 uses an absolute 1e-6.
                double step = x0 == 0 ? 1e-6 : Math.abs(x0) * 1e-6;
                Double y1 = value(f, x0 + step, userData);
                slope = y1 == null ? null : (y1 - y0) / step;
            }
            if (slope == null || slope == 0) {
                break;
            }
            // Example with f(x) = x² − 4 and x0 = 3: y0 = 5 and the slope is 6, so x1 = 3 − 5/6 ≈
            // 2.1667.
            double x1 = x0 - y0 / slope;
            // Halve the step while it leaves the bounds
            for (int h = 0; h < 50 && (x1 < data.xmin || x1 > data.xmax); h++) {
                // Each halving moves x1 to the midpoint with x0, for up to 50 tries.
                x1 = (x0 + x1) / 2;
            }
            // Still outside the bounds, for example when x0 itself lies outside them: Newton stops
            // and bisection is tried.
            if (x1 < data.xmin || x1 > data.xmax) {
                break;
            }
            // The test is relative, so at x1 = 0 only an exact repeat passes.
            if (Math.abs(x1 - x0) <= data.precision * Math.abs(x1)) {
                return root(data, x1);
            }
            x0 = x1;
        }
        return bisection(f, data, userData);
    }

    private static GoalSeekStatus bisection(GoalSeekFunction f, GoalSeekData data, Object userData) {
        // Bisection needs both a positive and a negative point recorded by Newton.
        if (!data.havexpos || !data.havexneg) {
            return new GoalSeekStatus(1, null);
        }
        for (int i = 0; i < 4 * MAX_ITERATIONS; i++) {
            // Stops when ymid is exactly 0 or the interval width is within precision × |xmid|.
            double xmid = (data.xpos + data.xneg) / 2;
            Double ymid = value(f, xmid, userData);
            if (ymid == null) {
                break;
            }
            if (ymid == 0 || Math.abs(data.xpos - data.xneg) <= data.precision * Math.abs(xmid)) {
                return root(data, xmid);
            }
            // Replacing the end with the same sign keeps the sign change between xneg and xpos.
            if (ymid > 0) {
                data.xpos = xmid;
                data.ypos = ymid;
            } else {
                data.xneg = xmid;
                data.yneg = ymid;
            }
        }
        return new GoalSeekStatus(1, null);
    }

    /**
     * A nonzero status, NaN or infinity all map to null.
     */
    private static Double value(GoalSeekFunction f, double x, Object userData) {
        GoalSeekStatus status = f.f(x, userData);
        if (status.getSeekStatus() != 0) {
            return null;
        }
        double y = ((Double) status.getReturnData()).doubleValue();
        return Double.isNaN(y) || Double.isInfinite(y) ? null : y;
    }

    /** Keeps the point nearest to zero seen on each side. */
    private static void record(GoalSeekData data, double x, double y) {
        if (y > 0) {
            if (!data.havexpos || y < data.ypos) {
                data.havexpos = true;
                data.xpos = x;
                data.ypos = y;
            }
        } else if (y < 0) {
            // Both values are negative here, so -y < -yneg means |y| is smaller.
            if (!data.havexneg || -y < -data.yneg) {
                data.havexneg = true;
                data.xneg = x;
                data.yneg = y;
            }
        }
    }

    /**
     * Records the root in data as well as in the returned status.
     */
    private static GoalSeekStatus root(GoalSeekData data, double x) {
        data.have_root = true;
        data.root = x;
        return new GoalSeekStatus(0, x);
    }
}
