/*
 * Runs a standalone exchange session against the Korea OMS: it opens a blocking socket to the
 * configured address, starts a listener thread, sends a login and then keeps the main thread alive
 * until the channel closes. The listener reads each message as a fixed-length header followed by a
 * body whose size the header gives, and acts on two kinds. A G002 message starts a periodic
 * heartbeat. An F101 order ack is logged as an ack or a rejection, and the first accepted ack
 * schedules a cancel of that order. The login, heartbeat and cancel messages all take their
 * sequence numbers from one shared AtomicLong, so the numbers stay in a single order across the
 * main, listener and timer threads.
 */
package com.dorrovan.mmm.api.korea.oms;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSHeaderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaRejectCode;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderAckMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaCancelOrderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaLoginMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaNewOrderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaOutgoingHeartbeatMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.userref.KoreaUserRefGenerator;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class KoreaOMSLoginTest {
	private static final Logger log = Logger.getLogger(KoreaOMSLoginTest.class);

	public static void main(String[] args)  {
		// Logging is configured from a file relative to the working directory before anything is
		// logged.
		DOMConfigurator.configure("./log4j.xml");
		// The single sequence source for every outgoing message; each getAndIncrement hands out
		// the next number, whichever thread calls it.
		final AtomicLong sequenceGenerator = new AtomicLong();

		try {
			SocketChannel channel = SocketChannel.open();
			// In blocking mode connect returns only once the connection is up, so the pending loop
			// below normally never runs; otherwise it retries finishConnect every 10.
			channel.configureBlocking(true);
			channel.connect(new InetSocketAddress(KoreaOMS.ip, KoreaOMS.port));
			while(channel.isConnectionPending()) {
				channel.finishConnect();
				Stuff.zzz(10);
			}
			// The listener is started before the login is written, so the login reply is read by
			// the listener thread.
			startListenTask(sequenceGenerator, channel);

			log.info("OMS socket channel connected, sending login message...");
			sendLogin(sequenceGenerator, channel);
			// The main thread only waits here, checking every 1000; the channel is closed by the
			// listener when the stream ends.
			while (channel.isOpen()) {
				Stuff.zzz(1000);
			}
			log.info("Channel not open");
		} catch (Exception e) {
			// Only setup and connect failures on this thread reach here; exceptions on the
			// listener or timer threads are reported there instead.
			throw new PlatformException("Could not login to Koream oms", e);
		}
	}

	private static void startListenTask(final AtomicLong sequenceGenerator, final SocketChannel channel) {
		// One header object is reused for every incoming message and is touched only by the
		// listener thread.
		final KoreaOMSHeaderMessage headerMessage = new KoreaOMSHeaderMessage();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The header buffer has the fixed head_length and is cleared each pass, so
					// every read refills it from the start.
					byte[] headerBa = new byte[KoreaOMSHeaderMessage.head_length];
					ByteBuffer header = ByteBuffer.wrap(headerBa);
					// sequenceCounter supplies the messageSeq for cancels and is separate from the
					// shared sequenceGenerator; both it and the user-ref generator are captured by
					// the timer task below.
					AtomicLong sequenceCounter = new AtomicLong();
					KoreaUserRefGenerator koreaUserRefGenerator = new KoreaUserRefGenerator();

					// Only the first accepted ack schedules a cancel; later acks are just logged.
					boolean first=true;
					while (channel.isOpen()) {
						header.clear();
						// A first read of zero is skipped and the loop polls again. End of stream
						// closes the channel. A short header is completed before it is parsed.
						int size = channel.read(header);
						if (size < 0) {
							channel.close();
						} else if (size > 0) {
							readFully(channel, header);
							if (log.isInfoEnabled()) {
								log.info("Header Received:" + new String(headerBa) + ", size=" + size);
							}
							headerMessage.setHeaderMessage(headerBa);

							// The body buffer is sized from the parsed header; with a data size of
							// 0 it is empty and readFully returns at once.
							byte[] messageBa = new byte[headerMessage.getDataSize()];
							ByteBuffer message = ByteBuffer.wrap(messageBa);
							// The body is read in full before it is parsed.
							readFully(channel, message);
							if (log.isInfoEnabled()) {
								log.info("Message Received:" + new String(messageBa) + ", dataCount=" + headerMessage.getDataCount() + ", dataSize=" + headerMessage.getDataSize());
							}

							if (headerMessage.getIn().getKind() == KoreaOMSMessageKind.G002) {
								startHeartbeatTask(sequenceGenerator, channel);
							} else if (headerMessage.getIn().getKind() == KoreaOMSMessageKind.F101) {
								// The ack object is built over a zero-padded string of its own
								// length and then filled by parseMessage from the body text.
								final KoreaOrderAckMessage orderAckMessage = new KoreaOrderAckMessage(StringUtils.addLeadingZeros("", KoreaOrderAckMessage.length));
								orderAckMessage.parseMessage(new String(messageBa));

								// An rcode of "0000" or four spaces counts as an ack; any other
								// value is a rejection, translated for the log through
								// KoreaRejectCode.
								if (!orderAckMessage.getRcode().equals("0000") && !orderAckMessage.getRcode().equals("    ")) {
									String code = KoreaRejectCode.getCode(orderAckMessage.getRcode());
									log.info("Received rejection for order " + orderAckMessage.getOrderId() + " : " + code);
								} else {
									log.info("Received ack for order " + orderAckMessage.getOrderId());
									if (first) {
										first = false;
										// The cancel runs later on the GlobalTimer thread, 100
										// after the ack, and targets the acked order id.
										GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
											@Override
											public void onTimer() {
												cancelOrder(orderAckMessage.getOrderId(), sequenceGenerator, channel, sequenceCounter.getAndIncrement(), koreaUserRefGenerator);
											}
										}, 100);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception, including the EOFException from readFully, ends the loop and
					// the thread and is handed to the platform handler.
					PlatformEnvironment.getInstance().handleException(new PlatformException("error in message listening", ExceptionSeverity.error, e));
				}
			}
		};

		Thread listenThread = new Thread(runnable, "KoreaOMSListen");
		listenThread.start();
	}

	/**
	 * Loops until the buffer has no space left. On end of stream it closes the channel and throws,
	 * so a half-read message is never parsed.
	 */
	private static void readFully(final SocketChannel channel, final ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			if (channel.read(buffer) < 0) {
				channel.close();
				throw new EOFException("OMS channel reached end of stream");
			}
		}
	}

	/**
	 * Schedules a repeating task whose first run and every later run are heartbeatSeconds * 1000
	 * apart. Each run stamps the reused heartbeat message with the next shared sequence number and
	 * writes it. A failure is reported as fatal rather than thrown.
	 */
	private static void startHeartbeatTask(final AtomicLong sequenceGenerator, final SocketChannel channel) {
		log.info("Starting heartbeat task");
		final KoreaOutgoingHeartbeatMessage heartbeatMessage = new KoreaOutgoingHeartbeatMessage(KoreaOMS.messageId, KoreaOMS.clientId, 0, KoreaOMS.clientChar);
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				try {
					heartbeatMessage.updateMessage(sequenceGenerator.getAndIncrement());
					byte[] messageBytes = heartbeatMessage.createMessage();
					log.info("Sending heartbeat: " + new String(messageBytes));
					channel.write(ByteBuffer.wrap(messageBytes));
				} catch (Exception e) {
					PlatformUIUtils.reportFatalMsg("Can't send heartbeat to korea OMS, beware of disconnection", e);
				}
			}
		}, KoreaOMS.heartbeatSeconds * 1000, KoreaOMS.heartbeatSeconds * 1000);
	}

	/**
	 * The login takes the next shared sequence number. A build or write failure is reported, not
	 * thrown, so main still goes on to wait on the channel.
	 */
	private static void sendLogin(final AtomicLong sequenceGenerator, final SocketChannel channel) {
		KoreaLoginMessage koreaLoginMessage = new KoreaLoginMessage(KoreaOMS.messageId, KoreaOMS.user, KoreaOMS.password, KoreaOMS.account, KoreaOMS.accountPassword, KoreaOMS.clientId, sequenceGenerator.getAndIncrement(), KoreaOMS.clientChar);
		try {
			byte[] message = koreaLoginMessage.createMessage();
			log.info("login: " + new String(message));
			channel.write(ByteBuffer.wrap(message));
		} catch (Exception e) {
			PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer", e);
		}
	}

	/**
	 * Builds a fixed limit buy of 1 at 230.7 for a fixed account and tradable. The sequence comes
	 * from the shared generator, messageSeq comes from the caller, and the user ref is new.
	 */
	private static void sendOrder(final AtomicLong sequenceGenerator, final SocketChannel channel, final long messageSeq, KoreaUserRefGenerator koreaUserRefGenerator) {
		final KoreaNewOrderMessage newOrderMessage = new KoreaNewOrderMessage(KoreaOMS.messageId, KoreaOMS.clientId, 0, KoreaOMS.clientChar, KoreaOrdersExecutor.memberNum, KoreaOrdersExecutor.branchNum, "000003008767",
				KoreaOrdersExecutor.countryCode, KoreaOrdersExecutor.investorTypeCode, KoreaOrdersExecutor.foreignInvestorTypeCode);
		newOrderMessage.updateMessage(sequenceGenerator.getAndIncrement(), messageSeq, koreaUserRefGenerator.generate(0), "          ", "KR4101H60001", BuySell.buy, 1, (float)230.7, OrderType.LMT, ExecutionType.LMT, MarketTimeManager.instance.getMarketTime());
		try {
			byte[] message = newOrderMessage.createMessage();
			log.info("new order: " + new String(message));
			channel.write(ByteBuffer.wrap(message));
		} catch (Exception e) {
			PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer", e);
		}
	}

	/**
	 * Uses the same fixed account, tradable, side, quantity and price as sendOrder. The acked
	 * orderId names the order to cancel, and the cancel gets a fresh user ref from generate(0).
	 */
	private static void cancelOrder(final String orderId, final AtomicLong sequenceGenerator, final SocketChannel channel, final long messageSeq, KoreaUserRefGenerator koreaUserRefGenerator) {
		final KoreaCancelOrderMessage cancelOrderMessage = new KoreaCancelOrderMessage(KoreaOMS.messageId, KoreaOMS.clientId, 0, KoreaOMS.clientChar, KoreaOrdersExecutor.memberNum, KoreaOrdersExecutor.branchNum, "000003008767");
		cancelOrderMessage.updateMessage(sequenceGenerator.getAndIncrement(), messageSeq, koreaUserRefGenerator.generate(0), orderId, "KR4101H60001", BuySell.buy, 1, (float)230.7, OrderType.LMT, ExecutionType.LMT, MarketTimeManager.instance.getMarketTime());
		try {
			byte[] message = cancelOrderMessage.createMessage();
			log.info("cancel order: " + new String(message));
			channel.write(ByteBuffer.wrap(message));
		} catch (Exception e) {
			PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer", e);
		}
	}
}
