package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

import java.util.LinkedList;

/**
 * Queue
 */
class LogQueue {

	/**
	 * Cap on queued events; put drops new events once this many are waiting.
	 */
	private static int MAX_QUEUE_SIZE = 500;
	private LinkedList<ThriftNeloEvent> queue = null;

	public LogQueue() {
		this.queue = new LinkedList<ThriftNeloEvent>();
	}

	/**
	 * put log
	 * @param log log event to enqueue
	 * @return true if the log was queued, false if it is null or the queue is full
	 */
	public synchronized boolean put(ThriftNeloEvent log) {
		// A full queue or a null log both yield false; the event is discarded, not blocked on.
		if (this.queue.size() < MAX_QUEUE_SIZE) {
			if (log != null) {
				this.queue.offer(log);
				// Wakes any get() waiting on an empty queue.
				notifyAll();

				return true;
			}
		}

		return false;
	}

	/**
	 * Get log, waiting until one is available
	 * @return the next queued log
	 */
	public synchronized ThriftNeloEvent get() {
		ThriftNeloEvent log = this.queue.poll();

		// Loops because wait can return with the queue still empty; an interrupt is printed and
		// waiting resumes, so get only returns a non-null log.
		while (log == null) {
			try {
				wait();
				log = this.queue.poll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return log;
	}
}
