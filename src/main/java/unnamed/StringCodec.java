package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Byte strings of the bit streams: UTF-8, ended by the first zero byte when one is in range.
 */
public class StringCodec {
	public static String decode(byte[] bytes, int offset, int length) {
		int end = offset;
		while (end < offset + length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
	}

	public static byte[] encode(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
