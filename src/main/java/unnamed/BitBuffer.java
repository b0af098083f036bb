/*
 * Reads and writes values of any width up to 64 bits over one fixed byte array, most significant
 * bit first, through a single cursor shared by reads and writes. bytePos is the byte being
 * consumed (-1 before the first one) and bitPos is the number of bits still unused in it, so 0
 * means the next access starts byte bytePos+1. Wider reads and writes loop over readBitValue and
 * writeBit, and byte runs use System.arraycopy when the cursor is aligned. The array is never
 * grown, so writing needs a buffer that is already large enough.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class BitBuffer {

	private byte[] data;
	private int length;
	private int bytePos;
	private int bitPos;
	private boolean flag;

	public BitBuffer() {
		data = null;
		length = 0;
		// -1 makes the first access advance to data[0].
		bytePos = -1;
		flag = true;
	}
	public BitBuffer(int size) {
		data = new byte[size];
		length = size;
		bytePos = -1;
		flag = true;
	}
	public BitBuffer(byte[] input) {
		data = input;
		length = input.length;
		bytePos = -1;
		flag = true;
	}
	public BitBuffer(byte[] input, int offset) {
		this(input);
		// The first access then lands on data[offset].
		bytePos = offset - 1;
	}

	public void byteAlign() {
		// Drops the rest of the current byte, so the next access starts on the following byte.
		this.bitPos = 0;
	}

	public void flush() {
		byteAlign();
	}

	public void finish() {
		byteAlign();
	}

	public void rewind() {
		bytePos = -1;
		bitPos = 0;
	}

	public boolean readBit() {
		return this.readBitValue() == 1;
	}

	private int readBitValue() {
		// Decrementing first means each byte is read from bit 7 down to bit 0.
		bitPos--;
		if (bitPos < 0) {
			bitPos = 7;
			bytePos++;
			// Past the end, the cursor parks on the last byte with no bits left and 0 is returned,
			// so every later read yields zeros.
			if (bytePos == length) {
				bytePos--;
				bitPos = 0;
				return 0;
			}
		}
		return ((data[bytePos] >> bitPos) & 0x01);
	}

	public boolean readBoolean() {
		return this.readBit();
	}

	public void readBytes(byte[] output, int offset, int length) {
		// Aligned reads copy straight from bytePos+1, and there running out of data throws rather
		// than yielding zeros. Mid-byte reads build each byte from 8 bit reads.
		if (bitPos != 0) {
			for (int i=offset; i<offset+length; i++) {
				output[i] = (byte)this.readBits(8);
			}
		}
		else {
			System.arraycopy(data, bytePos+1, output, offset, length);
			bytePos += length;
		}
	}

	public double readDouble() {
		long bits = this.readSignedLongBits(64);
		return Double.longBitsToDouble(bits);
	}

	public float readFloat() {
		int bits = this.readSignedBits(32);
		return Float.intBitsToFloat(bits);
	}

	public int readInt() {
		return this.readSignedBits(32);
	}

	public int readSignedBits(int count) {
		int value = this.readBits(count);
		if (count != 32) {
			// This is sign extension: with count 4, a raw 13 (1101) is at least 8, so the result
			// is 13 - 16 = -3. At full width the shift in readBits already sets the sign bit.
			if (value >= 1 << (count-1)) {
				value -= 1 << count;
			}
		}
		return value;
	}

	public long readSignedLongBits(int count) {
		long value = this.readLongBits(count);
		if (count != 64) {
			if (value >= 1L << (count-1)) {
				value -= 1L << count;
			}
		}
		return value;
	}

	public long readLong(int count) {
		return this.readLongBits(count);
	}

	public String readString() {
		return this.readNullTerminatedString();
	}

	public String readString(int length) {
		return this.readBytesAsString(length);
	}

	public String readBytesAsString(int length) {
		byte[] bytes = new byte[length];
		this.readBytes(bytes, 0, length);
		return StringCodec.decode(bytes, 0, length);
	}

	public String readNullTerminatedString() {
		// Reads until a 0 byte and grows the buffer by 64 bytes whenever it fills; the 0 itself is
		// included in what StringCodec.decode receives.
		int capacity = 64;
		byte[] output = new byte[capacity];
		int position = 0;
		byte[] input = new byte[1];
		do {
			this.readBytes(input, 0, 1);
			output[position++] = input[0];
			if (capacity <= position && input[0] != 0) {
				capacity += 64;
				byte[] newStr = new byte[capacity];
				System.arraycopy(output, 0, newStr, 0, position);
				output = newStr;
				newStr = null;
			}
		} while (input[0] != 0);
		return StringCodec.decode(output, 0, position);
	}

	public String readUnicodeString(int length) {
		String string;
		byte[] bytes = new byte[2 * length + 2];
		// The FE FF byte-order mark makes Java's Unicode charset decode the following 2*length
		// bytes as big-endian UTF-16.
		bytes[0] = (byte)0xfe;
		bytes[1] = (byte)0xff;
		this.readBytes(bytes, 2, 2 * length);
		try {
			string = new String(bytes, 0, 2 * length + 2, "Unicode");
		} catch (UnsupportedEncodingException uee) {
			string = "";
		}
		return string;
	}

	public int readBits(int count) {
		int value, i;
		if (count < 0 || count > 32) {
			throw new IllegalArgumentException();
		}
		value = 0;
		for (i=count - 1; i>=0; i--) {
			// The first bit read becomes the highest of the count bits.
			value |= this.readBitValue() << i;
		}
		return value;
	}

	public long readLongBits(int count) {
		long value = 0L;
		if (count < 0 || count > 64) {
			throw new IllegalArgumentException();
		}
		for (int i = count - 1; i >= 0; i--) {
			value |= ((long)this.readBitValue()) << i;
		}
		return value;
	}

	public int bitPosition() {
		// Gives an absolute bit offset: after 3 bits, bytePos 0 and bitPos 5 give 0 + 8 - 5 = 3.
		return ((8 * bytePos) + 8) - bitPos;
	}

	public int bytePosition() {
		// Counts whole bytes only: 3 bits in gives 0, and 8 bits in gives 1.
		if (bitPos == 0) {
			return bytePos + 1;
		}
		else {
			return bytePos;
		}
	}

	public byte[] getData() {
		return data;
	}

	public void getBytes(byte[] output, int offset, int length) {
		this.readBytes(output, offset, length);
	}

	public int bytesWritten() {
		return this.bytePosition();
	}

	public int byteOffset() {
		return bytePos + 1;
	}

	public int bitsRemaining() {
		// For example, length 4 after 3 bits read gives 8 * 3 + 5 = 29.
		return (8 * ((length - 1) - bytePos)) + bitPos;
	}

	//** Write **

	public void writeBit(int bit) {
		// Mirrors readBitValue, then clears or sets only this bit, so the other bits of the byte
		// survive; there is no end check.
		bitPos--;
		if (bitPos == -1) {
			bitPos = 7;
			bytePos++;
		}
		if (bit == 0) {
			data[bytePos] &= (byte)~(1 << bitPos);
		}
		else {
			data[bytePos] |= (byte)(1 << bitPos);
		}
	}

	public void writeBoolean(boolean bit) {
		if (!bit) {
			this.writeBit(0);
		}
		else {
			this.writeBit(1);
		}
	}

	public void writeBit(boolean bit) {
		this.writeBoolean(bit);
	}

	public void writeBytes(byte[] input, int offset, int length) {
		if (length == 0) {
			return;
		}
		if (bitPos != 0) {
			for (int i=offset; i<offset+length; i++) {
				this.writeBits(input[i], 8);
			}
		}
		else {
			System.arraycopy(input, offset, data, bytePos+1, length);
			bytePos += length;
		}
	}

	public void writeDouble(double value) {
		this.writeLongBits(Double.doubleToLongBits(value), 64);
	}

	public void writeFloat(float value) {
		this.writeBits(Float.floatToIntBits(value), 32);
	}

	public void writeInt(int value) {
		this.writeBits(value, 32);
	}

	public void writeBits(int value, int count) {
		if (count < 0 || count > 32) {
			throw new IllegalArgumentException();
		}
		for (int i=count-1; i>=0; i--) {
			// Writes the low count bits, highest first: value 5 with count 3 writes 1, 0, 1.
			this.writeBit((value >> i) & 1);
		}
	}

	public void writeLongBits(long value, int count) {
		if (count < 0 || count > 64) {
			throw new IllegalArgumentException();
		}
		for (int i=count - 1; i>=0; i--) {
			this.writeBit((int)((value >> i) & 1L));
		}
	}

	public void writeString(String value) {
		this.writeNullTerminatedString(value);
	}
	public void writeStringWithLength(String value, int length) {
		this.writeStringBytes(value, length);
	}

	public void writeNullTerminatedString(String s) {
		byte[] bytes = StringCodec.encode(s);
		this.writeBytes(bytes, 0, bytes.length);
	}

	public void writeStringBytes(String s, int length) {
		if (length <= 0) {
			return;
		}
		byte[] bytes = StringCodec.encode(s);
		// The encoding must hold at least length bytes.
		this.writeBytes(bytes, 0, length);
	}

	public void writeUnicodeString(String s, int length) {
		if (length <= 0) {
			return;
		}
		byte[] bytes;
		try {
			bytes = s.getBytes("Unicode");
		} catch (UnsupportedEncodingException uee) {
			bytes = new byte[2*length+2];
		}
		// Starting at byte 2 skips the byte-order mark that Java's Unicode encoder puts first.
		this.writeBytes(bytes, 2, 2*length);
	}

	public void writeBitsValue(int value, int count) {
		this.writeBits(value, count);
	}

	public void writeLongBitsValue(long readyLong, int count) {
		this.writeLongBits(readyLong, count);
	}

	//** Other **

	public void skipBits(int count) {
		seekBit(bitPosition() + count);
	}
	public void skipBytes(int count) {
		// bitPos is kept, so a skip from mid-byte stays mid-byte; overshooting parks the cursor at
		// the end, as readBitValue does.
		bytePos += count;
		if (bytePos >= length) {
			bytePos = length - 1;
			bitPos = 0;
		}
	}
	public void writeFlagPadding(boolean flag) {
		int padding;
		if (bitPos != 0) {
			// Writes bitPos copies of flag; for example, bitPos 3 writes 3 bits and leaves the
			// cursor aligned.
			padding = bitPos - 1;
			for (int i=padding; i>=0; i--) {
				writeBoolean(flag);
			}
		}
	}

	public void seekBit(int position) {
		// Offset 3 gives bytePos 0 and bitPos 5; offset 8 gives bytePos 0 and bitPos 0; offset 0
		// gives bytePos -1.
		bytePos = ((position + 7) / 8) - 1;
		bitPos = (8*(bytePos+1)) - position;
	}
	public void seekByte(int position) {
		bytePos = position - 1;
		bitPos = 0;
	}

	public void alignAndEnd() {
		// A cursor at bitPos 3 gets the bits 0, 1, 1; an aligned cursor gets nothing.
		if (bitPos != 0) {
			this.writeBoolean(false);
		}
		this.writeFlagPadding(true);
	}

}
