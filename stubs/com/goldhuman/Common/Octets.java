/*
 * Stand-in for the marshalling library's byte buffer: the first count bytes of buffer.
 */
package com.goldhuman.Common;

import java.util.Arrays;

public class Octets {
	protected byte[] buffer = new byte[0];
	protected int count;

	public static Octets wrap(byte[] bytes) {
		Octets octets = new Octets();
		octets.buffer = bytes;
		octets.count = bytes.length;
		return octets;
	}

	public byte[] getBytes() {
		return Arrays.copyOf(buffer, count);
	}
}
