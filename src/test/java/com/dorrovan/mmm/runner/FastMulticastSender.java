package com.dorrovan.mmm.runner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;
import java.util.Map;

import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.MessageOutputStream;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.XMLMessageTemplateLoader;

/**
 * Loopback stand-in for an exchange's FAST multicast channels: encodes messages with a shipped
 * template file and sends each one as a datagram to a group on the loopback interface (one
 * encoder per group, as an exchange keeps one per channel).
 */
class FastMulticastSender implements AutoCloseable {

    private final Map<String, MessageTemplate> templates = new HashMap<String, MessageTemplate>();
    /**
     * One encoder per "address:port" key, so no encoder state is shared between groups.
     */
    private final Map<String, MessageOutputStream> encoders = new HashMap<String, MessageOutputStream>();
    /**
     * A single buffer serves every encoder and send resets it, so sends must not overlap.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final MulticastSocket socket;

    private final String resetTemplate;

    FastMulticastSender(String templatesFile, String resetTemplate) throws IOException {
        this.resetTemplate = resetTemplate;
        try (InputStream in = new FileInputStream(templatesFile)) {
            for (MessageTemplate template : new XMLMessageTemplateLoader().load(in)) {
                templates.put(template.getName(), template);
            }
        }
        socket = new MulticastSocket();
        // Sent from the loopback interface with TTL 0, so the datagrams stay on this host.
        socket.setInterface(InetAddress.getLoopbackAddress());
        socket.setTimeToLive(0);
    }

    Message message(String templateName) {
        return new Message(templates.get(templateName));
    }

    /** Builds a group value for the named group or sequence of a template (or of a group within it). */
    static GroupValue group(Message message, String groupName) {
        MessageTemplate template = message.getTemplate();
        // A sequence is checked first because its group sits inside the Sequence field. Any other
        // name is looked up as a plain group.
        if (template.hasField(groupName) && template.getField(groupName) instanceof org.openfast.template.Sequence) {
            return new GroupValue(template.getSequence(groupName).getGroup());
        }
        return new GroupValue(template.getGroup(groupName));
    }

    static SequenceValue sequence(Message message, String sequenceName, GroupValue... entries) {
        SequenceValue sequence = new SequenceValue(message.getTemplate().getSequence(sequenceName));
        for (GroupValue entry : entries) {
            sequence.add(entry);
        }
        message.setFieldValue(sequenceName, sequence);
        return sequence;
    }

    /**
     * Encodes the messages back to back into one datagram sent to address:port. Each datagram
     * starts from a fresh encoder state, after the reset template when the file has one, so a
     * receiver may join at any datagram.
     */
    void send(String address, int port, Message... messages) throws IOException {
        String key = address + ":" + port;
        MessageOutputStream encoder = encoders.get(key);
        if (encoder == null) {
            encoder = new MessageOutputStream(bytes);
            for (MessageTemplate template : templates.values()) {
                // Templates without an id cannot be registered and are skipped.
                if (template.getId() != null) {
                    encoder.registerTemplate(Integer.parseInt(template.getId()), template);
                }
            }
            encoders.put(key, encoder);
        }
        // Both the buffer and the encoder's dictionaries are cleared per datagram. Without this,
        // copy and delta fields would depend on a previous datagram the receiver may never have
        // seen.
        bytes.reset();
        encoder.reset();
        if (resetTemplate != null) {
            encoder.writeMessage(new Message(templates.get(resetTemplate)), true);
        }
        for (Message message : messages) {
            encoder.writeMessage(message, true);
        }
        byte[] data = bytes.toByteArray();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
    }

    @Override
    public void close() {
        socket.close();
    }
}
