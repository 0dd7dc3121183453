/*
 * Contract for a realized-volatility calculator. It exposes short, medium and long moving averages
 * measured in minutes plus one measured in days, settable window lengths, start and recalcMA entry
 * points, and a flag for saving to a database.
 */
package com.dorrovan.mmm.utils.realizedVol;

public interface RealizedVolCalculatorIfc {

    public void start();

    public void recalcMA();

    public double getShortMA();

    public double getMediumMA();

    public double getLongMA();

    public double getDaysMA();

    public int getShortMovingAverageMinutes();

    public int getMediumMovingAverageMinutes();

    public int getLongMovingAverageMinutes();

    public int getMovingAverageDays();

    public void setShortMovingAverageMinutes(int shortMovingAverageMinutes);

    public void setMediumMovingAverageMinutes(int mediumMovingAverageMinutes);

    public void setLongMovingAverageMinutes(int longMovingAverageMinutes);

    public void setMovingAverageDays(int movingAverageDays);

    public void setSaveToDB(boolean saveToDB);
}
