/*
 * Holds one log event and writes it by hand with Thrift protocol calls. Setters fill optional
 * fields, putToFields builds the string-to-binary map lazily, write emits each set field under its
 * fixed id, and toString renders the event for logs with binary values read as UTF-8. Null means
 * unset throughout, so a field never set is absent on the wire rather than empty.
 */
package com.nhncorp.nelo2.thrift;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * One log event, as the Thrift struct ThriftNeloEvent:
 * 1 projectName, 2 projectVersion, 3 logType, 4 logSource, 5 host (strings), 6 body (binary),
 * 7 sendTime (i64), 8 fields (map of string to binary). Unset (null) fields are not written.
 */
public class ThriftNeloEvent {

	private static final TStruct STRUCT = new TStruct("ThriftNeloEvent");

	private String projectName;
	private String projectVersion;
	private String logType;
	private String logSource;
	private String host;
	private ByteBuffer body;
	/**
	 * Boxed so null can mean not set; the setter takes a primitive long, so once set the value is
	 * always written.
	 */
	private Long sendTime;
	private Map<String, ByteBuffer> fields;

	public void setProjectName(String projectName) { this.projectName = projectName; }
	public void setProjectVersion(String projectVersion) { this.projectVersion = projectVersion; }
	public void setLogType(String logType) { this.logType = logType; }
	public void setLogSource(String logSource) { this.logSource = logSource; }
	public void setHost(String host) { this.host = host; }
	/**
	 * ByteBuffer.wrap shares the caller's array, so later changes to it show in the event; null
	 * clears the body.
	 */
	public void setBody(byte[] body) { this.body = body == null ? null : ByteBuffer.wrap(body); }
	public void setSendTime(long sendTime) { this.sendTime = sendTime; }

	/**
	 * The map is made on the first put, so an event with no puts writes no fields entry at all.
	 */
	public void putToFields(String key, ByteBuffer val) {
		if (this.fields == null) {
			this.fields = new HashMap<String, ByteBuffer>();
		}
		this.fields.put(key, val);
	}

	/**
	 * Writes the struct; null fields, and null keys or values in the map, are left out.
	 */
	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT);
		writeString(oprot, "projectName", 1, projectName);
		writeString(oprot, "projectVersion", 2, projectVersion);
		writeString(oprot, "logType", 3, logType);
		writeString(oprot, "logSource", 4, logSource);
		writeString(oprot, "host", 5, host);
		if (body != null) {
			oprot.writeFieldBegin(new TField("body", TType.STRING, (short) 6));
			oprot.writeBinary(body);
			oprot.writeFieldEnd();
		}
		if (sendTime != null) {
			oprot.writeFieldBegin(new TField("sendTime", TType.I64, (short) 7));
			oprot.writeI64(sendTime);
			oprot.writeFieldEnd();
		}
		if (fields != null) {
			// Filtered into a copy first because the map header must carry the exact count of
			// pairs that follow; three entries with one null value give a header size of 2.
			Map<String, ByteBuffer> set = new HashMap<String, ByteBuffer>();
			for (Map.Entry<String, ByteBuffer> e : fields.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					set.put(e.getKey(), e.getValue());
				}
			}
			oprot.writeFieldBegin(new TField("fields", TType.MAP, (short) 8));
			// Values are declared STRING because Thrift binary data uses the STRING wire type.
			oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, set.size()));
			for (Map.Entry<String, ByteBuffer> e : set.entrySet()) {
				oprot.writeString(e.getKey());
				oprot.writeBinary(e.getValue());
			}
			oprot.writeMapEnd();
			oprot.writeFieldEnd();
		}
		// The stop marker ends the struct so a reader knows no more fields follow.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	private static void writeString(TProtocol oprot, String name, int id, String value) throws TException {
		if (value != null) {
			oprot.writeFieldBegin(new TField(name, TType.STRING, (short) id));
			oprot.writeString(value);
			oprot.writeFieldEnd();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ThriftNeloEvent(");
		sb.append("projectName:").append(projectName);
		sb.append(", projectVersion:").append(projectVersion);
		sb.append(", logType:").append(logType);
		sb.append(", logSource:").append(logSource);
		sb.append(", host:").append(host);
		sb.append(", body:").append(text(body));
		sb.append(", sendTime:").append(sendTime);
		sb.append(", fields:{");
		if (fields != null) {
			String sep = "";
			for (Map.Entry<String, ByteBuffer> e : fields.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=').append(text(e.getValue()));
				sep = ", ";
			}
		}
		return sb.append("})").toString();
	}

	private static String text(ByteBuffer b) {
		if (b == null) {
			return "null";
		}
		byte[] bytes = new byte[b.remaining()];
		// Reads through a duplicate so the buffer's position stays put and the same body can still
		// be written after printing.
		b.duplicate().get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
