package com.nhncorp.nelo2.thrift;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The Thrift service ThriftNeloEventServer: EventStatus ackedAppend(1: ThriftNeloEvent event).
 */
public class ThriftNeloEventServer {

	/**
	 * Client side of the service over one protocol (used both ways).
	 */
	public static class Client {

		private TProtocol prot;
		/**
		 * One call at a time per client: seqid and the protocol are shared by every call.
		 */
		private int seqid = 0;

		public Client(TProtocol prot) {
			this.prot = prot;
		}

		/**
		 * Sends the event and waits for the answer: the status as i32 in field 0 of the reply.
		 * @return the status, or null for a value EventStatus does not know
		 */
		public EventStatus ackedAppend(ThriftNeloEvent event) throws TException {
			// Pre-increment, so the first call is sent with seqid 1. The reply must carry the same
			// number.
			prot.writeMessageBegin(new TMessage("ackedAppend", TMessageType.CALL, ++seqid));
			prot.writeStructBegin(new TStruct("ackedAppend_args"));
			prot.writeFieldBegin(new TField("event", TType.STRUCT, (short) 1));
			event.write(prot);
			prot.writeFieldEnd();
			prot.writeFieldStop();
			prot.writeStructEnd();
			prot.writeMessageEnd();
			// Flushed so that a buffered or framed transport sends the request before the read
			// below waits for the reply.
			prot.getTransport().flush();

			TMessage msg = prot.readMessageBegin();
			if (msg.type == TMessageType.EXCEPTION) {
				// The exception and the message end are read in full before throwing, so the
				// stream stays at a message boundary.
				TApplicationException x = TApplicationException.readFrom(prot);
				prot.readMessageEnd();
				throw x;
			}
			if (msg.seqid != seqid) {
				throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "ackedAppend failed: out of sequence response");
			}
			Integer status = null;
			prot.readStructBegin();
			while (true) {
				TField field = prot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				// Field 0 is the return value. Any other field is skipped whole, so reading stays
				// aligned with the struct.
				if (field.id == 0 && field.type == TType.I32) {
					status = prot.readI32();
				} else {
					TProtocolUtil.skip(prot, field.type);
				}
				prot.readFieldEnd();
			}
			prot.readStructEnd();
			prot.readMessageEnd();
			if (status == null) {
				throw new TApplicationException(TApplicationException.MISSING_RESULT, "ackedAppend failed: unknown result");
			}
			// findByValue gives null for a status value this client does not know.
			return EventStatus.findByValue(status);
		}
	}
}
