// Stand-in for the Adobe AIR runtime's FREByteArray: an ActionScript ByteArray whose bytes a
// native function reads between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {
	private final byte[] bytes;
	private boolean acquired;

	public FREByteArray(byte[] bytes) {
		super(bytes);
		this.bytes = bytes;
	}

	public void acquire() {
		acquired = true;
	}

	public long getLength() {
		return bytes.length;
	}

	public ByteBuffer getBytes() {
		if (!acquired) {
			throw new IllegalStateException("ByteArray not acquired");
		}
		return ByteBuffer.wrap(bytes);
	}

	public void release() {
		acquired = false;
	}
}
