package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.thrift.EventStatus;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;
import com.nhncorp.nelo2.thrift.ThriftNeloEventServer;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ThriftConnector {

    TTransport transport = null;
    TBinaryProtocol thriftProtocol = null;
    ThriftNeloEventServer.Client thriftClient = null;

    private AtomicBoolean closed = new AtomicBoolean(false);
    private AtomicBoolean dispose = new AtomicBoolean(false);

    private Timer timer = null;
    private TimerTask closer = null;

    private boolean debug = false;
    private long waitClosedTime = 2000L;


    /**
     * Create a ThriftConnector object
     * @param hostName specify the hostname
     * @param port specify the port
     * @param charset charset
     * @param timeout specify timeout
     * @param protocol tcp
     * @param debug debug mode
     * @throws Exception If the connection cannot be opened.
     */
    public ThriftConnector(String hostName, int port, Charset charset, long timeout, String protocol, boolean debug)
            throws Exception {

        this.debug = debug;

        // Framed transport over a plain socket; the binary protocol and client below both use it.
        transport = new TFramedTransport(new TSocket(hostName, port));
        thriftProtocol = new TBinaryProtocol(transport);
        thriftClient = new ThriftNeloEventServer.Client(thriftProtocol);

        // Opens in the constructor, so a failed connection surfaces as an exception from new.
        transport.open();

        // The delayed close waits at least 2000 ms, or three times timeout if larger; timeout 1000
        // gives 3000 ms.
        if (waitClosedTime < (timeout * 3L)) {
            waitClosedTime = (timeout * 3L);
        }

        // A daemon timer, so a pending close does not keep the process alive.
        timer = new Timer(true);
    }

    /**
     * Create a ThriftConnector object
     *
     * @param hostName specify the hostname
     * @param port specify the port
     * @param charset charset
     * @param timeout specify timeout
     * @throws Exception If the connection cannot be opened.
     */
    public ThriftConnector(String hostName, int port, Charset charset, long timeout)
            throws Exception {
        this(hostName, port, charset, timeout, "tcp", false);
    }

    /**
     * write a message
     * wrap around thrift's ackedAppend() method
     *
     * @param evt thriftNelo Event structure
     */
    public void sendMessage(ThriftNeloEvent evt) {
    	System.out.println("send log");
        try {
            // Blocks until the server acknowledges; failures are only printed, never thrown to the
            // caller.
            EventStatus returnValue = thriftClient.ackedAppend(evt);
            if (returnValue == EventStatus.OK) {
                System.out.println("[NELO] send succeed.. \r\n"+evt);
            } else {
                System.out.println("[NELO] send failed..  returnValue :  "+returnValue.toString()+"\r\n thriftClient : "+ thriftClient.toString() +"\r\n"+evt);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            System.out.println("[NELO] send failed..  Error : "+e.getMessage()+"\r\n"+evt);
            // The connection is broken: disposed, so the factory opens a new one for the next event.
            dispose();
        }
    }

    /**
     * return  state of connection
     *
     * @return Connection state
     */
    public boolean isValid() {
        return !dispose.get();
    }

    /**
     * close connection
     */
    public synchronized void dispose() {
        // After this the connector reports invalid; the factory then replaces it on the next
        // getConnector.
        transport.close();
        dispose.set(true);
        timer.cancel();
    }

    /**
     * get connection state, cancelling any pending delayed close
     *
     * @return connection state
     */
    public synchronized boolean isOpen() {
        // Clears a pending close and cancels its task, so calling isOpen keeps the connection
        // alive.
        if (closed.getAndSet(false)) {
            closer.cancel();
        }

        return isValid();
    }

    /**
     * Close connection after a delay
     */
    public synchronized void close() {
        // Only the first close schedules a task; further calls are ignored until isOpen clears the
        // flag, and a disposed connector, whose timer is cancelled, has nothing left to close.
        if (!dispose.get() && closed.compareAndSet(false, true)) {
            closer = new TimerTask() {
                public void run() {
                    try {
                        // Rechecked at run time, holding the connector's lock, because isOpen may have
                        // cleared the flag after scheduling.
                        synchronized (ThriftConnector.this) {
                            if (closed.get()) {
                                dispose();
                            }
                        }
                    } catch (Exception ignore) {
                        System.out.println(ignore.getMessage());
                    }
                }
            };

            timer.schedule(closer, new Date(System.currentTimeMillis() + waitClosedTime));
        }
    }

}
