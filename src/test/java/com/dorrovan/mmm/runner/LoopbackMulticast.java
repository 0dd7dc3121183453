package com.dorrovan.mmm.runner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;

import org.openfast.Context;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;
import org.openfast.codec.FastEncoder;
import org.openfast.template.MessageTemplate;
import org.openfast.template.Sequence;
import org.openfast.template.loader.XMLMessageTemplateLoader;

/**
 * Exchange stand-in for the multicast feeds: sends datagrams to a group on the loopback interface,
 * and encodes FAST messages with the templates a settings folder ships.
 */
class LoopbackMulticast implements AutoCloseable {

    private final MulticastSocket socket = new MulticastSocket();
    /**
     * Stays null when built without a templates file; template() and encode() then throw
     * NullPointerException.
     */
    private MessageTemplate[] templates;

    LoopbackMulticast() throws IOException {
        // Multicast goes out on the loopback interface, so the runner under test receives it on
        // the same host.
        socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
        // A time-to-live of 0 keeps the datagrams from leaving this host.
        socket.setTimeToLive(0);
    }

    LoopbackMulticast(String templatesFile) throws IOException {
        this();
        try (InputStream in = new FileInputStream(templatesFile)) {
            templates = new XMLMessageTemplateLoader().load(in);
        }
    }

    void send(String group, int port, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(group), port));
    }

    MessageTemplate template(String name) {
        for (MessageTemplate template : templates) {
            if (template.getName().equals(name)) {
                return template;
            }
        }
        // An unknown template name fails with that name as the message.
        throw new IllegalArgumentException(name);
    }

    /**
     * A new message of the named template; fields are set "name=value" (decimal values hold a '.').
     */
    Message message(String templateName, String... fields) {
        Message message = new Message(template(templateName));
        set(message, fields);
        return message;
    }

    /**
     * Adds to the named sequence of a message one group with the given "name=value" fields.
     */
    static void addGroup(GroupValue parent, String sequenceName, String... fields) {
        Sequence sequence = parent.getGroup().getSequence(sequenceName);
        // An existing sequence value is reused, so repeated calls append groups rather than
        // replace the sequence.
        SequenceValue value = parent.isDefined(sequenceName) ? parent.getSequence(sequenceName) : new SequenceValue(sequence);
        GroupValue group = new GroupValue(sequence.getGroup());
        set(group, fields);
        value.add(group);
        parent.setFieldValue(sequenceName, value);
    }

    private static void set(GroupValue group, String... fields) {
        for (String field : fields) {
            // Each field must hold '='; without one, indexOf gives -1 and substring throws. Only
            // the first '=' splits, so a value may contain more.
            String name = field.substring(0, field.indexOf('='));
            String value = field.substring(field.indexOf('=') + 1);
            group.setFieldValue(name, group.getGroup().getField(name).createValue(value));
        }
    }

    /**
     * The FAST encoding of the message, each message on its own (a fresh encoder context).
     */
    byte[] encode(Message message) {
        // A fresh context per call means no previous values carry over from earlier messages.
        // Every template id must parse as an int.
        Context context = new Context();
        for (MessageTemplate template : templates) {
            context.registerTemplate(Integer.parseInt(template.getId()), template);
        }
        return new FastEncoder(context).encode(message);
    }

    /**
     * A CME FAST packet: the 4-byte sequence number and 1 byte before the message.
     */
    static byte[] cmePacket(int seqNum, byte[] message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes 0-3 are the sequence number, big-endian by ByteBuffer's default, and byte 4 is
        // zero; seqNum 1 gives 00 00 00 01 00.
        out.write(ByteBuffer.allocate(5).putInt(seqNum).put((byte) 0).array(), 0, 5);
        out.write(message, 0, message.length);
        return out.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
