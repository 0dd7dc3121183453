/*
 * Joins one multicast group on a fixed port, on the network interface that a SelectNetDriver
 * instance reports, and decodes the datagrams as FAST messages with OpenFAST, using templates
 * loaded from an XML file. Order book delta and trade messages for one contract id are printed to
 * standard output. Reading runs inside the constructor until the stream yields null, and any
 * exception is logged and rethrown as PlatformException.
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

public class DumpEurexFDAXDeltaDataToFile {

    private final static Logger log = Logger.getLogger(DumpEurexFDAXDeltaDataToFile.class);
       
    public DumpEurexFDAXDeltaDataToFile() {
        try {
            InputStream templateSource = new FileInputStream("./E130_X0008002_FINAL.xml");
            MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
            MessageTemplate[] templates = templateLoader.load(templateSource);
                   
            //Incremental
            int port = 50000;
            String addr = "224.0.30.205";

            SelectNetDriver netDriver = SelectNetDriver.getInst("10.128.81.35");

            // The socket binds the port on the wildcard address; joinGroup then subscribes on the
            // chosen interface so that the group's datagrams arrive there.
            MulticastSocket socket = new MulticastSocket(new InetSocketAddress(port));
            socket.joinGroup(new InetSocketAddress(addr, port), netDriver.getNetworkInterface());
            // Progress is logged at error level, so it still shows when the log4j threshold is set
            // as high as error.
            log.error("Finished joining the group");
           
            MulticastInputStream multicastIS = new MulticastInputStream(socket);
            MessageInputStream messageIn = new MessageInputStream(multicastIS);
            
            // Templates without an id are skipped, and the rest are keyed by id so the stream can
            // find the template each message names.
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
                    // A FastReset message clears the decoder's state so the messages after it
                    // decode from fresh dictionary values; template names not matched here are
                    // dropped.
                    messageIn.reset();
                } else if ("OrderBookDeltaInformation".equals(message.getTemplate().getName())) {
                	parseOrderBookDeltaInformation(message);
                } else if ("TradeInformation".equals(message.getTemplate().getName())) {
                	parseTradeInformation(message);
                }
                
                message = messageIn.readMessage();
            }         

        } catch (Exception e) {
        	log.error(e, e);
            throw new PlatformException("Disconnected", e);
        }
        
    }

    /**
     * Prints a message only when its contractDescription group exists and its cntrId equals the
     * literal shown.
     */
    private static void parseOrderBookDeltaInformation(Message message) {
    	GroupValue contractDescGroup = message.getGroup("contractDescription");
    	if (contractDescGroup != null) {
    		if ((contractDescGroup.getString("cntrId")).equals("33095681")) {
    			System.out.println(message);
    		}
    	}
    }
    
    /**
     * Uses the same contract filter as the delta parser, applied to trade messages.
     */
    private static void parseTradeInformation(Message message) {
    	GroupValue contractDescGroup = message.getGroup("contractDescription");
    	if (contractDescGroup != null) {
    		if ((contractDescGroup.getString("cntrId")).equals("33095681")) {
    			System.out.println(message);
    		}
    	}
    }

    public static void main(String[] args) {
    	//configure logging first
    	
    	DOMConfigurator.configure("./log4j.xml");
    	
        new DumpEurexFDAXDeltaDataToFile();

    }

}
