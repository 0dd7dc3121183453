/*
 * Reads reference data from one multicast group through the interface a SelectNetDriver instance
 * reports, decoding datagrams as FAST messages against templates loaded from an XML file. Start
 * and end boundary messages are printed in full, while product and single-leg reference messages
 * are printed only when their prodId contains FDAX. Decoding runs in the constructor until the
 * stream returns null, and failures are logged and rethrown as PlatformException.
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
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.session.multicast.MulticastInputStream;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class DumpEurexReferenceDataToFile {

    private final static Logger log = Logger.getLogger(DumpEurexReferenceDataToFile.class);
       
    public DumpEurexReferenceDataToFile() {
        try {
            InputStream templateSource = new FileInputStream("./E130_X0008002_FINAL.xml");
            MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
            MessageTemplate[] templates = templateLoader.load(templateSource);
                   
            int port = 50099;
            String addr = "224.0.30.255";

            SelectNetDriver netDriver = SelectNetDriver.getInst("10.128.81.35");

            // The socket binds the port on all local addresses, and joinGroup receives the group
            // on the chosen interface only.
            MulticastSocket socket = new MulticastSocket(new InetSocketAddress(port));
            socket.joinGroup(new InetSocketAddress(addr, port), netDriver.getNetworkInterface());
            log.error("Finished joining the group");
           
            MulticastInputStream multicastIS = new MulticastInputStream(socket);
            MessageInputStream messageIn = new MessageInputStream(multicastIS);
            
            for (MessageTemplate template : templates) {
                // Only templates with an id are registered, keyed by that id, because the decoder
                // selects a template by the id in each message.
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
                    // FastReset clears the decoder's dictionary state, and any template name not
                    // listed in this chain is skipped.
                    messageIn.reset();
                } else if ("StartProductReferenceInformation".equals(message.getTemplate().getName())) {
                	System.out.println(message);
                } else if ("EndProductReferenceInformation".equals(message.getTemplate().getName())) {
                	System.out.println(message);
                } else if ("StartSingleLegReferenceInformation".equals(message.getTemplate().getName())) {
                	System.out.println(message);
                } else if ("EndSingleLegReferenceInformation".equals(message.getTemplate().getName())) {
                	System.out.println(message);
                } else if ("ProductReferenceInformation".equals(message.getTemplate().getName())) {
                	parseProductReferenceInformation(message);
                } else if ("SingleLegReferenceInformation".equals(message.getTemplate().getName())) {
                	parseSingleLegReferenceInformation(message);
                }
                
                message = messageIn.readMessage();
            }         

        } catch (Exception e) {
        	// Any exception, from opening the template file to decoding, is logged with its stack
        	// trace and rethrown as PlatformException with the cause attached.
        	log.error(e, e);
            throw new PlatformException("Disconnected", e);
        }
        
    }

    /**
     * contains is a substring test, so a prodId with FDAX anywhere in it matches.
     */
    private static void parseProductReferenceInformation(Message message) {
    	String prodId = message.getString("prodId");
    	if (prodId.contains("FDAX")) {
    		System.out.println(message);
    	}
    }
    
    /**
     * Applies the same substring filter to single-leg reference messages.
     */
    private static void parseSingleLegReferenceInformation(Message message) {
    	String prodId = message.getString("prodId");
    	if (prodId.contains("FDAX")) {
    		System.out.println(message);
    	}
    }	
    
    /**
     * Logging is configured first because the constructor logs while it reads.
     */
    public static void main(String[] args) {
    	//configure logging first
    	
    	DOMConfigurator.configure("./log4j.xml");
    	
        new DumpEurexReferenceDataToFile();

    }

}
