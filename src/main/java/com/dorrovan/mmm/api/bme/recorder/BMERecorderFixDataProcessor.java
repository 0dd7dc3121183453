/*
 * Records the BME reference-data phase instead of processing it. It passes itself to the parent's
 * requestFixData in place of the caller's listener, and it skips building the ISIN map. Each
 * SecurityList handed to handleSecurityListGroups is kept in memory. When fixDataProcessed is
 * called, the messages are written one per line as separator-joined text to a dump file, and then
 * the caller's listener is notified. closeFiles flushes and closes that file.
 */
package com.dorrovan.mmm.api.bme.recorder;

import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.bme.fixdata.BMEFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.SecurityList;

public class BMERecorderFixDataProcessor extends BMEFixDataProcessor implements FixDataProcessListener,FixRecorderProcessor{

    private static final Logger log=Logger.getLogger(BMERecorderFixDataProcessor.class);

    /**
     * The dump file is opened when the instance is created, under the recording folder named by
     * FixRecorder.dateAddition.
     */
    private final FileWrapper queriesFW=new FileWrapper("./Recordings/"+FixRecorder.dateAddition+"/"+"FixData.dump",true);
    /**
     * Holds every SecurityList received until saveFixDataToFile writes them out; nothing in this
     * class clears it.
     */
    private List<SecurityList> fixData=new LinkedList<>();
    /**
     * Placed by SerializationHelper between serialized entries; the market data recorder uses the
     * same value.
     */
    public static final String SEPARATOR="@1@";

    private FixDataProcessListener listener;

    @Override
    public void requestFixData(AbstractFixResource fixResource,FixDataProcessListener listener,
            Predicate<TradableGroup> tradableGroupPredicate) throws Exception{
        // The caller's listener is stored before the super call, so it is already set for any
        // callback the parent makes. Passing this instead lets fixDataProcessed write the dump
        // before forwarding.
        this.listener=listener;
        super.requestFixData(fixResource,this,tradableGroupPredicate);
    }

    /**
     * Left empty so that requesting data in recording mode builds no ISIN map.
     */
    @Override
    protected void populateIsinMap(AbstractFixResource fixResource,Predicate<TradableGroup> tradableGroupPredicate)
            throws IOException{
    }

    @Override
    public void handleSecurityListGroups(SecurityList message) throws FieldNotFound{
        fixData.add(message);
    }

    @Override
    protected void processCollectedFixData(){
        // Only sets the inherited flag; the collected messages stay unprocessed in fixData for the
        // dump.
        fixDataCollected=true;
    }

    @Override
    public void fixDataProcessed(){
        log.info(fixData.size()+" FIX data messages collected");
        saveFixDataToFile(fixData);
        // requestFixData must have run first, otherwise listener is still null here.
        listener.fixDataProcessed();
    }

    private void saveFixDataToFile(List<SecurityList> fixData){
        try{
            for(SecurityList fixDataResult:fixData){
                Map<String,String> messageMap=FixMessageSerializationHelper.createMessageMap(fixDataResult);
                // The appended newline keeps one message per line; getBytes uses the platform
                // default charset.
                String result=SerializationHelper.createMessageFromMap(messageMap,SEPARATOR)+"\n";
                queriesFW.fos.write(result.getBytes());
            }
            queriesFW.fos.flush();
        }
        catch(Exception e){
            log.error("Could not save fix data to file",e);
        }
    }

    @Override
    public void closeFiles(){
        try{
            queriesFW.fos.flush();
            // Closes the channel fc after flushing fos; any exception here is silently ignored.
            queriesFW.fc.close();
        }
        catch(Exception e){

        }
    }
}
