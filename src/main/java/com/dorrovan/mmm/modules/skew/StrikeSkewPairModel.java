package com.dorrovan.mmm.modules.skew;

/**
 * Model interface for a single strike/skew pair
 */
public interface StrikeSkewPairModel {

    /**
     * Get the strike
     * 
     * @return strike
     */
    float getStrikeValue();
    
    /**
     * Get the skew
     * 
     * @return skew
     */
    double getSkew();
    
    /**
     * Set the skew
     * 
     * @param skew
     */
    void setSkew(double skew);

    /**
     * get a formatted skew 
     * @return
     */
    String getFormattedSkew();

    /**
     * get the delta/vega number
     * @return
     */
    public double getDeltaVn();

    /**
     * set the delta/vega number
     * @param deltaVn
     */
    public void setDeltaVn(double deltaVn);

    /**
     * get the delta/vega number difference
     * @return
     */
    public double getDeltaVnDiff();

    /**
     * set the delta/vega number difference
     * @param deltaVnDiff
     */
    public void setDeltaVnDiff(double deltaVnDiff);
	
	/**
	 * get a formatted delta/vega number
	 * @return
	 */
	public String getFormattedDeltaVn();
	
	/**
	 * get a formatted diff
	 * @return
	 */
	public String getFormattedDeltaVnDiff();
	
	/**
	 * get the implied relation for this strike
	 * @return
	 */
	public Float getImpliedRelation();
	
	/**
	 * set the implied relation for this strike
	 * @param impliedRelation
	 */
	public void setImpliedRelation(Float impliedRelation);
    
}
