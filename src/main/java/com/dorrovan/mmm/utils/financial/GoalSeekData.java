/*
 * Public-field record of goal-seek bounds, precision, two flagged sample points and a flagged
 * root.
 */
package com.dorrovan.mmm.utils.financial;

public class GoalSeekData {
    public double xmin, xmax, precision;
    public boolean havexpos;
    public double xpos, ypos;
    public boolean havexneg;
    public double xneg, yneg;
    public boolean have_root;
    public double root;
}
