package unnamed;

/**
 * DecoderConfigDescriptor (tag 4): object type, stream type, upstream flag, buffer size and bit
 * rates; the decoder specific info and the other descriptors after them are kept as bytes.
 */
public class Header extends Box {

	private int objectType;
	private int streamType;
	private boolean upStream;
	private int bufferSize;
	private int maxBitrate;
	private int avgBitrate;
	private byte[] rest;

	public Header(BitBuffer bits) throws BoxException {
		super(bits, 4);
	}

	public void parse() {
		objectType = bits.readBits(8);
		streamType = bits.readBits(6);
		upStream = bits.readBoolean();
		bits.readBits(1);
		bufferSize = bits.readBits(24);
		maxBitrate = bits.readBits(32);
		avgBitrate = bits.readBits(32);
		rest = readRest();
	}

	public void write() {
		bits.writeBitsValue(objectType, 8);
		bits.writeBitsValue(streamType, 6);
		bits.writeBoolean(upStream);
		bits.writeBitsValue(1, 1);
		bits.writeBitsValue(bufferSize, 24);
		bits.writeBitsValue(maxBitrate, 32);
		bits.writeBitsValue(avgBitrate, 32);
		writeBytes(rest);
	}

	public int size() {
		return 13 + rest.length;
	}
}
