/*
 * Stand-in for the marshalling library's stream: writes append big-endian values, reads take
 * them from the front, and a read past the end throws.
 */
package com.goldhuman.Common.Marshal;

import com.goldhuman.Common.Octets;

import java.util.Arrays;

public class OctetsStream extends Octets {
	private int pos;

	/**
	 * Works on a copy, so writes never reach the wrapped bytes.
	 */
	public static OctetsStream wrap(Octets octets) {
		OctetsStream os = new OctetsStream();
		os.buffer = octets.getBytes();
		os.count = os.buffer.length;
		return os;
	}

	public OctetsStream clear() {
		count = 0;
		pos = 0;
		return this;
	}

	public OctetsStream marshal(Marshal bean) {
		return bean.marshal(this);
	}

	public OctetsStream marshal(int x) {
		return put(x, 4);
	}

	public OctetsStream marshal(long x) {
		return put(x, 8);
	}

	public int unmarshal_int() {
		return (int) take(4);
	}

	public long unmarshal_long() {
		return take(8);
	}

	private OctetsStream put(long x, int size) {
		if (count + size > buffer.length) {
			buffer = Arrays.copyOf(buffer, Math.max(count + size, 2 * buffer.length));
		}
		for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
			buffer[count++] = (byte) (x >> shift);
		}
		return this;
	}

	private long take(int size) {
		if (pos + size > count) {
			throw new IllegalStateException("unmarshal past the end");
		}
		long x = 0;
		for (int i = 0; i < size; i++) {
			x = x << 8 | (buffer[pos++] & 0xff);
		}
		return x;
	}
}
