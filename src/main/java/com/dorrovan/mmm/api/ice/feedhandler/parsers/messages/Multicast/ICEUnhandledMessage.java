package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

/**
 * Any multicast message type without its own class: no field is read, the body has already been
 * consumed by its length, so the following messages stay aligned.
 */
public class ICEUnhandledMessage extends ICEMulticastMessage {

	public ICEUnhandledMessage(short bodyLength) {
		this.msgBodyLength = bodyLength;
	}

	@Override
	public ICEMulticastMessage copy() {
		// The body length goes through the constructor, since it is all this type holds itself.
		ICEUnhandledMessage message = new ICEUnhandledMessage(this.msgBodyLength);
		copy(this, message);
		return message;
	}
}
