/*
 * Supplies optional extension data for futures, options and spreads built from contract data. The
 * shared empty instance returns null for all three, and the no-argument processing call uses it,
 * so options created that way carry no extension.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

import com.dalrolio.capital.model.entity.TradableExt;

public interface TradableExtExtractor
{
    TradableExtExtractor empty = new TradableExtExtractor()
    {
        @Override
        public TradableExt extractFutExt(Contract contract)
        {
            return null;
        }

        @Override
        public TradableExt extractOptExt(Contract contract)
        {
            return null;
        }

        @Override
        public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract)
        {
            return null;
        }
    };

    TradableExt extractFutExt(Contract contract);

    TradableExt extractOptExt(Contract contract);

    TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract);
}
