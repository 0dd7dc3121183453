/*
 * Builds the FIX feed resource for the recorder from a version name. Every resource reads
 * ./quickfix.feed.cfg and ./fix.properties and passes Predicates.any() for both filters. "TT" gets
 * a TTSubscriptionServerResource with no markets manager. "NLX", "MEFF" and "BME" each get an
 * identical FixResource with an empty MarketsManager. Any other name, including null, yields null.
 */
package com.dorrovan.mmm.api.fix.feedhandler.recorder;

import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerResource;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.ArrayList;

public class FixRecorderResourceFactory {
	public AbstractFixResource create(String type, FixApplicationLoginListener<AbstractFixResource> loginListener,
			final FixDataProcessListener fixDataProcessListener) {
		// The feed handler type name is "fix" plus the version; for example, "TT" gives "fixTT".
		// It is built before the version is checked, so a null version produces "fixnull" and then
		// returns null.
		FeedHandlerType.FeedHandlerTypeWithSuffix feedHandlerType = new FeedHandlerType.FeedHandlerTypeWithSuffix("fix" + type);

		if ("TT".equals(type)) {
			return new TTSubscriptionServerResource(null, loginListener, null, null,
					feedHandlerType, null, fixDataProcessListener,
					"./quickfix.feed.cfg", "./fix.properties", Predicates.any(), Predicates.any());
		}

		if ("NLX".equals(type)) {
			return new FixResource(null, loginListener, new MarketsManager(new ArrayList(), null, feedHandlerType), null,
					feedHandlerType, null, fixDataProcessListener,
					"./quickfix.feed.cfg", "./fix.properties", Predicates.any(), Predicates.any());
		}

		if("MEFF".equals(type)) {
			return new FixResource(null, loginListener, new MarketsManager(new ArrayList(), null, feedHandlerType), null,
					feedHandlerType, null, fixDataProcessListener,
					"./quickfix.feed.cfg", "./fix.properties", Predicates.any(), Predicates.any());
		}

		if("BME".equals(type)) {
			return new FixResource(null, loginListener, new MarketsManager(new ArrayList(), null, feedHandlerType), null,
					feedHandlerType, null, fixDataProcessListener,
					"./quickfix.feed.cfg", "./fix.properties", Predicates.any(), Predicates.any());
		}


		return null;
	}
}
