/*
 * Holds one index row (key, value and Hebrew name), whose toString output is the line format that
 * the indices file is written and read in.
 */
package com.dorrovan.mmm.api.sivron.feedhandler;

public class IndexParams {
    
    public String key; 
    public float value;	
    public String hebrewName;
    
    public IndexParams(){}
    
    public IndexParams(String key, float value, String hebrewName) {

            super();
            this.key = key;
            this.value = value;
            this.hebrewName = hebrewName;
            
    }
    
	@Override
    public String toString() {
          // Produces "key:K, value:V, hebrewName:H"; the loader splits on commas and then on
          // colons, so none of the fields may contain either character.
          return "key:" + key +
                ", value:" + value +
                ", hebrewName:" + hebrewName;
    }
}
