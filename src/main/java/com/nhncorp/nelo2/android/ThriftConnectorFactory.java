package com.nhncorp.nelo2.android;

import java.nio.charset.Charset;

/**
 * ThriftConnectorFactory class
 */
public class ThriftConnectorFactory {


    private String host;

    private int port;

    private Charset charset;

    private long timeout;

    private ThriftConnector connector = null;

    private String protocol;

    private boolean debug = false;

    /**
     * Create connector for sending log to NELO2
     * @param host NELO2 server IP or address
     * @param port NELO2 server port
     * @param charset Default charset
     * @param timeout Connection timeout
     * @param protocol connection protocol
     */
    public ThriftConnectorFactory(String host, int port, Charset charset, long timeout, String protocol) {

        this.host = host;
        this.port = port;
        this.charset = charset;
        this.timeout = timeout;
        this.protocol = protocol;

    }

    /**
     * Get connection
     * @return NELO2 Connection
     * @throws Exception If a new connection cannot be opened
     */
    public synchronized ThriftConnector getConnector() throws Exception {

        // Reuses the connector while it is open; isOpen also cancels any pending delayed close on
        // it.
        if (connector == null || connector.isOpen() == false) {
            // May throw if the server cannot be reached; the previous connector, if any, is kept
            // in that case.
            connector = new ThriftConnector(host, port, charset, timeout, protocol, debug);
        }

        return connector;

    }

    /**
     * Get debug mode
     * @return the debug
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Debug mode
     * @param debug the debug to set
     */
    public void setDebug(boolean debug) {
        // Only affects connectors created after this call.
        this.debug = debug;
    }

    /**
     * Dispose connection
     */
    public synchronized void dispose() {

        // isOpen also cancels a pending delayed close, so disposal is immediate.
        if (connector != null && connector.isOpen() == true) {

            connector.dispose();

        }

    }

}
