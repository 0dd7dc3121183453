/*
 * Records NLX security definitions to a dump file under the recording directory while passing
 * control on to the caller's listener. requestFixData puts this object between the base processor
 * and the caller's listener. Each incoming definition is added to an in-memory set, and the first
 * one starts a 90-second timer. When the timer fires, fixDataProcessed writes the whole set to the
 * file, one line per definition, and then notifies the stored listener. closeFiles flushes and
 * closes the file when recording ends.
 */
package com.dorrovan.mmm.api.nlx.recorder;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.nlx.fixdata.NLXFixDataProcessor;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.SecurityDefinition;

public class NLXRecorderFixDataProcessor extends NLXFixDataProcessor implements FixDataProcessListener, FixRecorderProcessor {

    private static final Logger	log			= Logger.getLogger(NLXRecorderFixDataProcessor.class);

	private final FileWrapper	queriesFW 	= new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"FixData.dump", true);
    
    /**
     * Filled by handleSecurityDefinitionMessage until the timer fires; definitions that are equal
     * by equals are kept once.
     */
    public final Set<SecurityDefinition> fixData = new HashSet<SecurityDefinition>();
    
    private FixDataProcessListener listener;
    
    /**
     * Placed between the serialized field entries of one definition on its output line.
     */
    public static final String SEPARATOR = "@1@";

    /**
     * Cleared by the first definition so that only one collection timer is ever scheduled.
     */
    private boolean				first		= true;

	@Override
	public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
        // The caller's listener is stored and this object is handed to the base class instead, so
        // its callbacks reach fixDataProcessed here, which saves the set before forwarding.
        this.listener = listener;
        super.requestFixData(fixResource, this, tradableGroupPredicate);
	}

	@Override
	protected void initFixDataManagers(AbstractFixResource fixResource) {
	}

	@Override
	protected void processCollectedFixData() {
	}
	
	/**
	 * Definitions keep being added after the timer starts, so the file holds everything that
	 * arrived within 90,000 ms of the first message.
	 */
	@Override
	public void handleSecurityDefinitionMessage(SecurityDefinition message) throws FieldNotFound {
		fixData.add(message);
        if (first)
        {
            first = false;
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
            { // taking care of time out of markets request.
                public void onTimer()
                {
                    log.info("NLX Fix data collected");
                    processCollectedFixData();
                    fixDataProcessed();
                }
            }, 90 * 1000);
        }
    }

	@Override
	public void closeFiles() {
		// Any failure while flushing or closing is swallowed, so closeFiles never throws.
		try {
			queriesFW.fos.flush();
			queriesFW.fc.close();
		}catch (Exception e) {
		}
	}

	@Override
	public void fixDataProcessed() {
    	// Saving comes before the callback so the file is written by the time the listener runs; a
    	// save error is only logged and the listener is still notified.
    	saveFixDataToFile();
    	this.listener.fixDataProcessed();
	}

	 private void saveFixDataToFile() {
 	    try
 	    {
 	    	// Each definition becomes a field map, joined with SEPARATOR and ended with a newline,
 	    	// so a reader can split the file by line and then by separator.
 	    	for (SecurityDefinition fixDataResult : fixData) {
 	            Map<String, String> messageMap = FixMessageSerializationHelper.createMessageMap(fixDataResult);
 	            String result = SerializationHelper.createMessageFromMap(messageMap, SEPARATOR) +"\n";
 	            queriesFW.fos.write(result.getBytes());
 	    	}
 	        queriesFW.fos.flush();

 	    } catch (Exception e)
 	    {
 	        log.error("Could not save fix data to file", e);
 	    }
 	}
}
