/*
 * A plain holder for an index code, a tradable id and a weight, with package-visible fields and a
 * readable toString.
 */
package com.dorrovan.mmm.api.sivron.feedhandler;

public class WeightParams
{
        int indexCode;
        String tradableID;
        float weight;

        /**
         * Leaves indexCode at 0, tradableID null and weight 0.0 until code in the same package
         * sets the fields.
         */
        public WeightParams()
        {
        }

        public WeightParams(int indexCode, String tradableID, float weight)
        {
                this.indexCode = indexCode;
                this.tradableID = tradableID;
                this.weight = weight;
        }

        public String toString()
        {
                return "indexCode:" + indexCode + ", tradableID:" + tradableID + ", weight:" + weight;
        }

}
