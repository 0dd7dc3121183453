/*
 * Records the MEFF fix data phase instead of processing it: SecurityList messages are only
 * collected, the base asset and manager setup steps do nothing, and collection counts as done once
 * the superclass calls processCollectedFixData. requestFixData puts this object between the
 * superclass and the caller's listener. When fix data is processed, the collected messages are
 * written to the FixData dump file, and only then is the caller told.
 */
package com.dorrovan.mmm.api.meff.recorder;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.meff.fixdata.MEFFFixDataProcessor;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileWrapper;

import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.SecurityList;

public class MEFFRecorderFixDataProcessor extends MEFFFixDataProcessor implements FixDataProcessListener, FixRecorderProcessor{

	private static final Logger log = Logger.getLogger(MEFFRecorderFixDataProcessor.class);
	private final FileWrapper queriesFW = new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"FixData"+".dump", true);
	private FixDataProcessListener listener;
	
	@Override
	public void requestFixData(AbstractFixResource fixResourcesToRequestMarketDataFor, FixDataProcessListener listener,
			Predicate<TradableGroup> tradableFilter) throws Exception {
		// Kept so fixDataProcessed can pass the event on. requestFixData must run before
		// fixDataProcessed, or listener is still null when it is used.
		this.listener=listener;
		super.requestFixData(fixResourcesToRequestMarketDataFor, this, tradableFilter);
	}
	
    @Override
	protected void fillBaseAssetLists(AbstractFixResource fixResourcesToRequestMarketDataFor,
			Predicate<TradableGroup> tradableFilter, Set<BaseAsset> optionsBaseAssetsToSubscribeFor,
			Set<BaseAsset> futureBaseAssetsToSubscribeFor, Set<BaseAsset> strategyBaseAssetsToSubscribeFor) throws IOException {
    }

	@Override
	protected void initFixDataManagers(AbstractFixResource fixResourcesToRequestMarketDataFor) {
	}
	
	@Override
	public void handleSecurityListGroups(SecurityList message) throws FieldNotFound {
		// Only stored in the inherited securityLists for saving later; no asset data is built from
		// the message here.
		securityLists.add(message);
	}

	@Override
	protected void processCollectedFixData() {
		fixDataCollected=true;
	}
	
	@Override
	protected boolean isFixDataCollected() throws FieldNotFound {
		return fixDataCollected;
	}

	@Override
	public void fixDataProcessed() {
			log.info("Fix Data processed with "+securityLists.size()+" SecurityList messages");
			// The collected messages are saved before the caller's listener runs, so the dump is
			// written before the next phase is started.
			saveMessagesFile(securityLists, queriesFW);
			listener.fixDataProcessed();
	}

	@Override
	public void closeFiles() {
		try {
			queriesFW.fos.flush();
			queriesFW.fc.close();
		} catch (Exception e) {
		}
	}


}
