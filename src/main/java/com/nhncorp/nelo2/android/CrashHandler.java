/*
 * Builds a crash report when a thread dies from an uncaught throwable: device information text
 * followed by the stack trace, collected in one byte buffer. The report is sent as a FATAL crash
 * report from a separate thread, and the thread and throwable are then passed to the transport's
 * handleCrash.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * NELO2 Transport local crash handler
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Transport transport = null;

	/**
	 * constructor
	 * @param transport transport used to send the crash report
	 */
	public CrashHandler(Transport transport) {
		this.transport = transport;
	}

	public void uncaughtException(final Thread thread, final Throwable ex) {
		ByteArrayOutputStream baos = null;
		PrintStream printer = null;

		try {
			baos = new ByteArrayOutputStream();
			printer = new PrintStream(baos);
			printer.print(DeviceInfo.getDeviceInformationString(this.transport.getNeloHandle()));
			ex.printStackTrace(printer);
			// Closing flushes the printer before the buffer is read, so the bytes hold the whole
			// report.
			printer.close();
			final byte [] data = baos.toByteArray();

			new Thread() {
				public void run() {
					try {
						// The cause is often null, and String.valueOf then sends the text "null".
						transport.sendCrashReport("FATAL", ex.toString(), String.valueOf(ex.getCause()), data);
					} catch (Nelo2Exception e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception ie) {
			ie.printStackTrace();
		} finally {
			try {
				if (printer != null)
					printer.close();

				if (baos != null)
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // This sits outside the try block, so it still runs when building or sending the report
        // fails.
        this.transport.handleCrash(thread, ex);
	}

}
