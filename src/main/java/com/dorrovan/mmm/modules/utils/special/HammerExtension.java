/*
 * Hook for sending hammer orders, declared with two implementations and two shared instances as
 * interface constants. DefaultHammerExtension ignores every call. ListHammerExtension passes each
 * call on, unchanged and in list order, to every extension added to its public list. The
 * listHammerExtension constant is one shared, changeable instance, so extensions added to it reach
 * every caller that uses that constant.
 */
package com.dorrovan.mmm.modules.utils.special;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.quoting.CoverInformation;

import java.util.ArrayList;
import java.util.List;

public interface HammerExtension {
    public class DefaultHammerExtension implements HammerExtension {
        @Override
        public void sendHammerOrder(BuySell hammerAction, Tradable hammerTradable, float hammerPrice, int hammerAmount, ExecutionType executionType,
                                    CoverInformation coverInfoCopy, int defaultAmount, Order originalOrder) {

        }
    }

    public class ListHammerExtension implements HammerExtension {

        public List<HammerExtension> extensions = new ArrayList<HammerExtension>();

        @Override
        public void sendHammerOrder(BuySell hammerAction, Tradable hammerTradable, float hammerPrice, int hammerAmount, ExecutionType executionType,
                                    CoverInformation coverInfoCopy, int defaultAmount, Order originalOrder) {
            // This loop runs over the live ArrayList, so adding or removing an extension during
            // the loop makes the iterator throw ConcurrentModificationException.
            for (HammerExtension extension : extensions) {
                extension.sendHammerOrder(hammerAction, hammerTradable, hammerPrice, hammerAmount, executionType,
                        coverInfoCopy, defaultAmount, originalOrder);
            }
        }
    }

    HammerExtension defaultHammerExtension = new DefaultHammerExtension();
    ListHammerExtension listHammerExtension = new ListHammerExtension();

    void sendHammerOrder(BuySell hammerAction, Tradable hammerTradable, float hammerPrice, int hammerAmount,
                         ExecutionType executionType, CoverInformation coverInfoCopy, int defaultAmount, Order originalOrder);
}
