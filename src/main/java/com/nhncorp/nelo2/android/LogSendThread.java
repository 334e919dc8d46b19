package com.nhncorp.nelo2.android;

/**
 * Takes events from the queue for ever and hands each to the transport, which sends it.
 */
class LogSendThread extends Thread {

	private LogQueue logQueue = null;
	private Transport transport = null;

	public LogSendThread(LogQueue logQueue, Transport transport) {
		super("NeloLogSendThread");
		this.logQueue = logQueue;
		this.transport = transport;
	}

	public void run() {
		while (true) {
			// get waits for an event; sendThriftEvent catches its own failures.
			this.transport.sendThriftEvent(this.logQueue.get());
		}
	}
}
