/*
 * Extends the list box with an enable bit taken from bit 4 of the mode and five 8-bit values
 * placed between the header and the child lists. parse, write and size all handle those five bytes
 * at the same point, and only when isEmpty() is false.
 */
package unnamed;

public class PixelSection extends ListSection {

	private boolean enabled; // <<4
	private int valueA;
	private int valueB;
	private int valueC;
	private int valueD;
	private int valueE;

	public PixelSection(int id, Section sectionA, Section sectionB) {
		super(2, id, sectionA, sectionB);
		this.enabled = false;
		// New sections start with every value at 0xfe and the enable bit cleared.
		this.valueA = 0xfe;
		this.valueB = 0xfe;
		this.valueC = 0xfe;
		this.valueD = 0xfe;
		this.valueE = 0xfe;
	}

	public PixelSection(byte[] input, int offset) throws BoxException {
		super(2, input, offset);
	}

	/** An initial object descriptor of another tag (0x10 in MP4 files). */
	public PixelSection(int type, byte[] input, int offset) throws BoxException {
		super(type, input, offset);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Profile level 0 to 4: OD, scene, audio, visual, graphics. */
	public int getValue(int index) {
		int[] values = {valueA, valueB, valueC, valueD, valueE};
		// An index outside 0..4 throws ArrayIndexOutOfBoundsException.
		return values[index];
	}

	@Override
	public void parse() throws BoxException {
		readHeader();
		enabled = (getMode()>>4 & 0x1) == 0x1;
		if (!isEmpty()) {
			valueA = super.bits.readBits(8);
			valueB = super.bits.readBits(8);
			valueC = super.bits.readBits(8);
			valueD = super.bits.readBits(8);
			valueE = super.bits.readBits(8);
			readLists();
		}
	}

	@Override
	public void write() {
		int mode = 0;
		if (enabled) {
			mode |= 1<<4;
		}
		// This yields 0x1f when enabled and 0x0f otherwise, so parse recovers enabled from bit 4.
		mode += 0x0f; // 0x0f: 01111
		writeHeader(mode);
		if (!isEmpty()) {
			super.bits.writeBitsValue(valueA, 8);
			super.bits.writeBitsValue(valueB, 8);
			super.bits.writeBitsValue(valueC, 8);
			super.bits.writeBitsValue(valueD, 8);
			super.bits.writeBitsValue(valueE, 8);
			writeLists();
		}
	}

	@Override
	public int size() {
		int size = headerSize();
		if (!isEmpty()) {
			int sizeBits = 0; // 40bit
			sizeBits += 8; // value A
			sizeBits += 8; // value B
			sizeBits += 8; // value C
			sizeBits += 8; // value D
			sizeBits += 8; // value E
			// 40 bits make exactly 5 bytes.
			size += (sizeBits+7)/8;
			size += bodySize();
		}
		return size;
	}

}
