/*
 * Listens on one multicast group and port through the interface a SelectNetDriver instance
 * reports, and decodes each datagram as a FAST message with OpenFAST templates loaded from an XML
 * file. Order book snapshot messages for one contract id are printed to standard output, and all
 * other message types except FastReset are ignored. The loop runs in the constructor until
 * readMessage returns null, and any exception is logged and rethrown as PlatformException.
 */
package com.dorrovan.mmm.test;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.session.multicast.MulticastInputStream;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class DumpEurexFDAXSnapshotDataToFile {

    private final static Logger log = Logger.getLogger(DumpEurexFDAXSnapshotDataToFile.class);
       
    public DumpEurexFDAXSnapshotDataToFile() {
        try {
            InputStream templateSource = new FileInputStream("./E130_X0008002_FINAL.xml");
            MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
            MessageTemplate[] templates = templateLoader.load(templateSource);
                   
            //Snapshot
            int port = 50001;
            String addr = "224.0.30.204";
                    
            SelectNetDriver netDriver = SelectNetDriver.getInst("10.128.81.35");

            // The socket binds the port on the wildcard address, and the join ties group
            // membership to the selected interface.
            MulticastSocket socket = new MulticastSocket(new InetSocketAddress(port));
            socket.joinGroup(new InetSocketAddress(addr, port), netDriver.getNetworkInterface());
            log.error("Finished joining the group");
           
            MulticastInputStream multicastIS = new MulticastInputStream(socket);
            MessageInputStream messageIn = new MessageInputStream(multicastIS);
            
            // Templates are registered by id before the first read, since each message is decoded
            // with the template its id selects; templates with a null id are left out.
            for (MessageTemplate template : templates) {
                if (template.getId() != null) {
                    messageIn.registerTemplate(new Integer(template.getId()), template);
                }
            }

            Message message;
            message = messageIn.readMessage();

            log.error("Got first msg");
            
            while (message != null) {
                
                //Check for a Fast Reset Message
                if ("FastReset".equals(message.getTemplate().getName())) {
                    // FastReset clears the decoding context so that later messages do not decode
                    // against stale dictionary values.
                    messageIn.reset();
                } else if ("OrderBookSnapshotInformation".equals(message.getTemplate().getName())) {
                	parseOrderBookSnapshotInformation(message);
                } 
                
                message = messageIn.readMessage();
            }         

        } catch (Exception e) {
        	log.error(e, e);
            throw new PlatformException("Disconnected", e);
        }
        
    }

    /**
     * Messages lacking a contractDescription group, or carrying any other cntrId, are dropped
     * without output.
     */
    private static void parseOrderBookSnapshotInformation(Message message) {
    	GroupValue contractDescGroup = message.getGroup("contractDescription");
    	if (contractDescGroup != null) {
    		if ((contractDescGroup.getString("cntrId")).equals("33095681")) {
    			System.out.println(message);
    		}
    	}
    }	
    
    /**
     * log4j is configured before the constructor because the constructor logs and does not return
     * until the stream ends or fails.
     */
    public static void main(String[] args) {
    	//configure logging first
    	
    	DOMConfigurator.configure("./log4j.xml");
    	
        new DumpEurexFDAXSnapshotDataToFile();

    }

}
