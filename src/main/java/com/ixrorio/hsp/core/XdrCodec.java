package com.ixrorio.hsp.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The XDR form (RFC 4506) of the server messages, shared by the SDK and the game server stand-in.
 * A message is its public instance fields in name order: int as int, long as hyper, boolean as bool,
 * String as string (UTF-8, padded to 4 bytes), any other type as a nested message written inline.
 * A null String is written as the empty string and a null nested message as a default-constructed
 * one, so decoding always gives a non-null value.
 */
public final class XdrCodec {

	private XdrCodec() {
	}

	public static byte[] encode(Object msg) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		write(out, msg);
		out.flush();
		return bytes.toByteArray();
	}

	/** Reads the bytes into the message's fields; all bytes must be used. */
	public static void decode(Object msg, byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		read(in, msg);
		// For a stream over a byte array, available() is exactly the unread count, so trailing
		// bytes are caught here.
		if (in.available() > 0) {
			throw new IOException("XDR: " + in.available() + " bytes left over");
		}
	}

	/** The public instance fields of the type, in name order. */
	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		// getFields also returns inherited public fields; they sort in by name among the
		// subclass's own, not as a group.
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		// getFields gives no fixed order, so both sides sort by name; renaming a field can move it
		// and changes the wire form.
		list.sort(Comparator.comparing(Field::getName));
		return list;
	}

	private static Object newInstance(Class<?> type) throws IOException {
		try {
			// A nested message type needs a no-argument constructor, or encoding and decoding fail
			// with IOException.
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("XDR: cannot build " + type.getName(), e);
		}
	}

	private static void write(DataOutputStream out, Object msg) throws IOException {
		try {
			for (Field f : fields(msg.getClass())) {
				Class<?> t = f.getType();
				Object v = f.get(msg);
				if (t == int.class) {
					out.writeInt((Integer) v);
				} else if (t == long.class) {
					out.writeLong((Long) v);
				} else if (t == boolean.class) {
					// An XDR bool is an int of 0 or 1.
					out.writeInt((Boolean) v ? 1 : 0);
				} else if (t == String.class) {
					byte[] b = v == null ? new byte[0] : ((String) v).getBytes(StandardCharsets.UTF_8);
					out.writeInt(b.length);
					out.write(b);
					// Pads to a multiple of 4: length 5 gives (4 - 5 % 4) % 4 = 3 zero bytes,
					// length 8 gives none.
					out.write(new byte[(4 - b.length % 4) % 4]);
				} else if (t.isPrimitive() || t.isArray()) {
					throw new IOException("XDR: unsupported field " + f);
				} else {
					write(out, v == null ? newInstance(t) : v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	private static void read(DataInputStream in, Object msg) throws IOException {
		try {
			for (Field f : fields(msg.getClass())) {
				Class<?> t = f.getType();
				if (t == int.class) {
					f.setInt(msg, in.readInt());
				} else if (t == long.class) {
					f.setLong(msg, in.readLong());
				} else if (t == boolean.class) {
					int b = in.readInt();
					// Any value other than 0 or 1 rejects the message.
					if (b != 0 && b != 1) {
						throw new IOException("XDR: bad bool " + b);
					}
					f.setBoolean(msg, b == 1);
				} else if (t == String.class) {
					int len = in.readInt();
					// Checking against the bytes left keeps a bad length from allocating a huge
					// array; padding that does not fit fails in readFully with EOFException.
					if (len < 0 || len > in.available()) {
						throw new IOException("XDR: bad string length " + len);
					}
					byte[] b = new byte[len];
					in.readFully(b);
					// The padding bytes are read and dropped without checking they are zero.
					in.readFully(new byte[(4 - len % 4) % 4]);
					// Malformed UTF-8 is replaced, not rejected.
					f.set(msg, new String(b, StandardCharsets.UTF_8));
				} else if (t.isPrimitive() || t.isArray()) {
					throw new IOException("XDR: unsupported field " + f);
				} else {
					// A new instance is built each time and replaces whatever the field held.
					Object nested = newInstance(t);
					read(in, nested);
					f.set(msg, nested);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}
}
