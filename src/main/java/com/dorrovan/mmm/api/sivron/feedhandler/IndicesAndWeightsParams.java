/*
 * Groups the index rows and weight rows that move between the agent fetch, the settings files and
 * the in-memory index setup.
 */
package com.dorrovan.mmm.api.sivron.feedhandler;

import java.util.ArrayList;
import java.util.List;

public class IndicesAndWeightsParams {
    
    public List<IndexParams> indicesParams;
    public List<WeightParams> weightsParams;
    
    /**
     * The no-argument form starts with empty lists, so the add methods can be used on it directly.
     */
    public IndicesAndWeightsParams(){
            indicesParams = new ArrayList<IndexParams>();
            weightsParams = new ArrayList<WeightParams>();
    }
    
    /**
     * Stores the caller's lists as they are; if either list is null, a later add call fails.
     */
    public IndicesAndWeightsParams(ArrayList<IndexParams> indicesParams, ArrayList<WeightParams> weightsParams) {
           
            this.indicesParams = indicesParams;
            this.weightsParams = weightsParams;
    }

    public void addIndexParams(String key, float value, String hebrewName) {
    	indicesParams.add(new IndexParams(key, value, hebrewName));
    }
    
    /**
     * Appends one weight of a tradable within the index with the given code.
     */
    public void addWeight(int indexCode, String tradableID, float weight) {
    	weightsParams.add(new WeightParams(indexCode, tradableID, weight));
    }    
}
