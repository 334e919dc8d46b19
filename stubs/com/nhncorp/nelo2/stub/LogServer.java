// Stand-in for the log server, used in tests and tries; not part of the SDK.
package com.nhncorp.nelo2.stub;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

/**
 * Stand-in for the log server, used in tests and tries; not part of the SDK.
 * A Thrift framed binary server on 127.0.0.1 that decodes each ackedAppend(1: ThriftNeloEvent),
 * keeps the event and answers OK (0), or ERR (1) for an event without project name or body
 * (such an event is counted, not kept).
 * Started by itself (see the README), it prints each event; the port defaults to 10006.
 */
public class LogServer implements TProcessor {

	/** One decoded event; strings and body as sent, fields as UTF-8 text. */
	public static class Event {
		public String projectName, projectVersion, logType, logSource, host, body;
		public long sendTime;
		public Map<String, String> fields = new HashMap<String, String>();
	}

	private final List<Event> events = new ArrayList<Event>();
	private int refused = 0;
	/** Set by main: print each event as it arrives. */
	private boolean echo = false;
	private final TServerSocket socket;
	private final TServer server;

	/** Starts listening on the port (0 for a free one) and serving on a background thread. */
	public LogServer(int port) throws TException {
		socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
		ExecutorService workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "LogServer-worker");
			t.setDaemon(true);
			return t;
		});
		server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(this)
				.transportFactory(new TFramedTransport.Factory())
				.protocolFactory(new TBinaryProtocol.Factory()).executorService(workers));
		Thread serving = new Thread(server::serve, "LogServer");
		serving.setDaemon(true);
		serving.start();
	}

	public int getPort() {
		return socket.getServerSocket().getLocalPort();
	}

	/** A copy of the events kept so far, in arrival order. */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	/** Number of events answered ERR. */
	public synchronized int getRefused() {
		return refused;
	}

	public void stop() {
		server.stop();
	}

	@Override
	public void process(TProtocol in, TProtocol out) throws TException {
		TMessage msg = in.readMessageBegin();
		if (!"ackedAppend".equals(msg.name)) {
			TProtocolUtil.skip(in, TType.STRUCT);
			in.readMessageEnd();
			out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
			new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: " + msg.name).write(out);
			out.writeMessageEnd();
			out.getTransport().flush();
			return;
		}
		Event event = null;
		in.readStructBegin();
		for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
			if (f.id == 1 && f.type == TType.STRUCT) {
				event = readEvent(in);
			} else {
				TProtocolUtil.skip(in, f.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		in.readMessageEnd();

		boolean ok = event != null && event.projectName != null && !event.projectName.isEmpty() && event.body != null;
		if (echo) {
			System.out.println((ok ? "OK  " : "ERR ") + (event == null ? "no event" : event.projectName + " "
					+ event.projectVersion + " " + event.logSource + " body=" + event.body + " fields=" + event.fields));
		}
		synchronized (this) {
			if (ok) {
				events.add(event);
			} else {
				refused++;
			}
		}
		out.writeMessageBegin(new TMessage("ackedAppend", TMessageType.REPLY, msg.seqid));
		out.writeStructBegin(new TStruct("ackedAppend_result"));
		out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
		out.writeI32(ok ? 0 : 1);
		out.writeFieldEnd();
		out.writeFieldStop();
		out.writeStructEnd();
		out.writeMessageEnd();
		out.getTransport().flush();
	}

	private static Event readEvent(TProtocol in) throws TException {
		Event e = new Event();
		in.readStructBegin();
		for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
			if (f.type == TType.STRING && f.id >= 1 && f.id <= 6) {
				String s = in.readString();
				switch (f.id) {
					case 1: e.projectName = s; break;
					case 2: e.projectVersion = s; break;
					case 3: e.logType = s; break;
					case 4: e.logSource = s; break;
					case 5: e.host = s; break;
					default: e.body = s;
				}
			} else if (f.id == 7 && f.type == TType.I64) {
				e.sendTime = in.readI64();
			} else if (f.id == 8 && f.type == TType.MAP) {
				TMap m = in.readMapBegin();
				for (int i = 0; i < m.size; i++) {
					String key = in.readString();
					ByteBuffer val = in.readBinary();
					byte[] b = new byte[val.remaining()];
					val.get(b);
					e.fields.put(key, new String(b, java.nio.charset.StandardCharsets.UTF_8));
				}
				in.readMapEnd();
			} else {
				TProtocolUtil.skip(in, f.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		return e;
	}

	public static void main(String[] args) throws Exception {
		LogServer s = new LogServer(args.length > 0 ? Integer.parseInt(args[0]) : 10006);
		s.echo = true;
		System.out.println("LogServer listening on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
