package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

/**
 * Takes events from the queue for ever and hands each to the transport, which sends it.
 */
class LogSendThread extends Thread {

	private LogQueue logQueue = null;
	/**
	 * Volatile, so a transport set from another thread is used from the next event on.
	 */
	private volatile Transport transport = null;

	public LogSendThread(LogQueue logQueue, Transport transport) {
		super("NeloLogSendThread");
		this.logQueue = logQueue;
		this.transport = transport;
	}

	/**
	 * Takes effect between events; an event already being sent finishes on the old transport.
	 */
	void setTransport(Transport transport) {
		this.transport = transport;
	}

	public void run() {
		while (true) {
			// get waits for an event, then the current transport sends it; sendThriftEvent catches
			// its own failures.
			ThriftNeloEvent event = this.logQueue.get();
			this.transport.sendThriftEvent(event);
		}
	}
}
