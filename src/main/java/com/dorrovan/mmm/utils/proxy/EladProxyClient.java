/*
 * Test client that opens one blocking TCP connection to a fixed endpoint on a background thread.
 * Through GlobalTimer, it then writes the same short text message on that connection every second,
 * after a one-second delay. The timer task reuses one 2048-byte buffer, refilling it on each tick.
 */
package com.dorrovan.mmm.utils.proxy;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.stopwatch.MyStaticStopWatch;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class EladProxyClient {
    private static final Logger log = Logger.getLogger(EladProxy.class);


    public EladProxyClient() {

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If connecting fails, the exception is printed and no task is scheduled.
                    final SocketChannel fixnetixChannel = connectToFixnetix();

                    final ByteBufferWrapper bbw = new ByteBufferWrapper(2048);
                    // sends a test message once a second
                    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                        @Override
                        public void onTimer() {

                                try {
                                    // MyStaticStopWatch is started on every tick, just before the
                                    // message is written.
                                    MyStaticStopWatch.start();
                                    // Clearing before put and flipping after it makes the write
                                    // send only the message: for an n-byte message, flip sets
                                    // limit n and position 0.
                                    bbw.bb.clear();
                                    bbw.bb.put("Avery!!!".getBytes());

                                    bbw.bb.flip();
                                    fixnetixChannel.write(bbw.bb);
                                } catch (Exception e) {
                                    // A failed write is rethrown as PlatformException; what
                                    // happens then is up to GlobalTimer.
                                    throw new PlatformException("Disconnected", e);
                                }

                        }
                    }, 1000, 1000);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        t.start();
    }


    public static void main(String[] args) throws IOException {
        DOMConfigurator.configure("./log4j.xml");

        new EladProxyClient();
    }

    /**
     * Same connect loop as in the proxy, but the address and port are written into the code.
     */
    private static SocketChannel connectToFixnetix() throws IOException {
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(true);
        channel.connect(new InetSocketAddress("192.168.170.100", 21037));
        while (channel.isConnectionPending()) {
            channel.finishConnect();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                log.error(e, e);
            }
        }
        return channel;
    }
}
