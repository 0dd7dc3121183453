package com.dorrovan.mmm.runner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.openfast.GroupValue;
import org.openfast.MessageInputStream;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.XMLMessageTemplateLoader;

import quickfix.Message;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.fix50.SecurityDefinitionRequest;

/**
 * What a FeedsServer serves of one product: the security id of its first definition on the
 * management session, then the book of the first UDP snapshot of that security.
 */
class FeedsServerSnapshot {

    final String securityId;
    /** The snapshot's entries as "type price size;" (type '0' bid, '1' offer), or null. */
    final String book;

    FeedsServerSnapshot(MainRunnerProcess.FixClient client, DatagramSocket snapshots, int product, String templates)
            throws Exception {
        SecurityDefinitionRequest request = new SecurityDefinitionRequest();
        request.set(new SecurityReqID("1"));
        request.set(new SecurityRequestType(SecurityRequestType.REQUEST_LIST_SECURITIES));
        request.set(new Product(product));
        client.send(request);
        Message definition = client.receive("d", 20);
        securityId = definition == null ? null : definition.getString(SecurityID.FIELD);
        book = securityId == null ? null : book(snapshots, templates, securityId);
    }

    private static String book(DatagramSocket snapshots, String templates, String securityId) throws Exception {
        for (int packets = 0; packets < 20; packets++) {
            byte[] buffer = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            snapshots.receive(packet);
            MessageInputStream in = new MessageInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
            for (MessageTemplate template : new XMLMessageTemplateLoader().load(new FileInputStream(templates))) {
                in.registerTemplate(Integer.parseInt(template.getId()), template);
            }
            in.readMessage(); // packet header
            org.openfast.Message snapshot = in.readMessage();
            if (!securityId.equals(snapshot.getString("SecurityID"))) {
                continue;
            }
            SequenceValue entries = snapshot.getSequence("MDEntries");
            StringBuilder book = new StringBuilder();
            for (int i = 0; i < entries.getLength(); i++) {
                GroupValue entry = entries.get(i);
                book.append((char) entry.getInt("MDEntryType")).append(' ')
                        .append(entry.getBigDecimal("MDEntryPx").stripTrailingZeros().toPlainString()).append(' ')
                        .append(entry.getValue("MDEntrySize")).append(';');
            }
            return book.toString();
        }
        return null;
    }
}
