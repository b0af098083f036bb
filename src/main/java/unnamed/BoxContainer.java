/*
 * Parses and rewrites nested length-prefixed boxes, each with a 32-bit size, a four-character
 * type, an optional 64-bit size and an optional 16-byte uuid. readEntry hands a container's
 * payload to readChildren, which calls readChild for each box to decode its header. readBox then
 * picks a class from the static boxClasses table, creates it, lets it read its payload, skips any
 * bytes it left and returns it for storage as a child. A lookup that misses is retried with the
 * getName() of each enclosing container appended, so keys such as dcom-cmov apply only inside a
 * matching container. saveTo writes the header, then each child in the order read.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BoxContainer extends BoxContainerBase {
	private final Vector children = new Vector();

	private static final Hashtable boxClasses = new Hashtable();

	static {
		Class boxClass = null;
		// The table's names without the "unnamed." package (free, mp4a, avcC, ...) stand for boxes no
		// class here models: they load nothing, so those boxes read as UnknownBox (SampleEntryBox in stsd).
		// Boxes the table below lacks.
		String[] types = { "cmov", "odhd", "sdhd", "cdsc", "dcom-cmov", "cmvd-cmov", "TKID-udta", "VERS-udta",
				"gama", "fiel", "tims", "tsro", "snro" };
		// Paired with types by index; types beyond its four entries fall back to BoxContainerBase
		// in the loop below.
		Class[] classes = { CompressedMovieBox.class, NullMediaHeader.class, NullMediaHeader.class,
				TrackIdList.class };
		// Maps cmov to CompressedMovieBox, odhd and sdhd to NullMediaHeader and cdsc to
		// TrackIdList, and sends the other nine keys, from dcom-cmov to snro, to BoxContainerBase.
		for (int i = 0; i < types.length; i++) {
			boxClasses.put(types[i], i < classes.length ? classes[i] : BoxContainerBase.class);
		}

		// Each block registers one key by name. A failed Class.forName throws before put runs and
		// the empty catch swallows it, so that key stays absent and readBox treats it as
		// unregistered. Codes keep their trailing space, as in url  and sdp .
		try {
			boxClass = Class.forName("unnamed.DataReferenceEntry");
			boxClasses.put("alis", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.ChunkOffsetBox");
			boxClasses.put("co64", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.CopyrightBox");
			boxClasses.put("cprt", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.CompositionOffsetBox");
			boxClasses.put("ctts", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackIdList");
			boxClasses.put("dpnd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.DataInformationBox");
			boxClasses.put("dinf", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.DataReferenceBox");
			boxClasses.put("dref", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.EditBox");
			boxClasses.put("edts", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.EditListBox");
			boxClasses.put("elst", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.BoxContainerBase");
			boxClasses.put("esds", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4aad");
			boxClasses.put("free", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.FileTypeBox");
			boxClasses.put("ftyp", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.HandlerBox");
			boxClasses.put("hdlr", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackIdList");
			boxClasses.put("hint", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.HintInfoBox");
			boxClasses.put("hnti", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.HintInfoBox");
			boxClasses.put("hinf", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.BoxContainerBase");
			boxClasses.put("maxr", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.HintMediaHeader");
			boxClasses.put("hmhd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4aae");
			boxClasses.put("iodh", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.InitialObjectDescriptorBox");
			boxClasses.put("iods", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackIdList");
			boxClasses.put("ipir", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.MediaData");
			boxClasses.put("mdat", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.Media");
			boxClasses.put("mdia", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.MediaHeader");
			boxClasses.put("mdhd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.MediaInformation");
			boxClasses.put("minf", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.MovieBox");
			boxClasses.put("moov", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4ct");
			boxClasses.put("mp4a", boxClass);
		}
		catch (Exception e) {
		}
		
		try {
			boxClass = Class.forName("I4ct");
			boxClasses.put("enca", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cu");
			boxClasses.put("mp4s", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4a1");
			boxClasses.put("avcC", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cq");
			boxClasses.put("btrt", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4aaf");
			boxClasses.put("href", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4a0");
			boxClasses.put("avc1", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4a0");
			boxClasses.put("enc1", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cr");
			boxClasses.put("mp4v", boxClass);
		}
		catch (Exception e) {
		}
		
		try {
			boxClass = Class.forName("I4cr");
			boxClasses.put("encv", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4h4");
			boxClasses.put("s263", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4h5");
			boxClasses.put("h263", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4aag");
			boxClasses.put("samr", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackIdList");
			boxClasses.put("mpod", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.MovieHeader");
			boxClasses.put("mvhd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.NullMediaHeader");
			boxClasses.put("nmhd", boxClass);
		}
		catch (Exception e) {
		}

		// A bare rtp  lookup misses, so this entry is reached when readBox's retry appends hnti as
		// the container name.
		try {
			boxClass = Class.forName("unnamed.BoxContainerBase");
			boxClasses.put("rtp -hnti", boxClass);
		}
		catch (Exception e) {
		}

		// The same rtp  code reaches a different class when the retry appends stsd instead of
		// hnti.
		try {
			boxClass = Class.forName("I4cf");
			boxClasses.put("rtp -stsd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.BoxContainerBase");
			boxClasses.put("sdp ", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4aad");
			boxClasses.put("skip", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.SampleTable");
			boxClasses.put("stbl", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.ChunkOffsetBox");
			boxClasses.put("stco", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4bm");
			boxClasses.put("stdp", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.SampleToChunkBox");
			boxClasses.put("stsc", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.SampleDescriptionBox2");
			boxClasses.put("stsd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.SampleSizeBox");
			boxClasses.put("stsz", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cb");
			boxClasses.put("stsh", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.SoundMediaHeader");
			boxClasses.put("smhd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.SyncSampleBox");
			boxClasses.put("stss", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TimeToSampleBox");
			boxClasses.put("stts", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackIdList");
			boxClasses.put("sync", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackHeaderBox");
			boxClasses.put("tkhd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackBox");
			boxClasses.put("trak", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.TrackReferenceBox");
			boxClasses.put("tref", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.UserDataBox");
			boxClasses.put("udta", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.DataReferenceEntry");
			boxClasses.put("urn ", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.DataReferenceEntry");
			boxClasses.put("url ", boxClass);
		}
		catch (Exception e) {
		}

		// uuid boxes are keyed by their 16-byte extended type, so only a uuid whose bytes spell
		// AssemblyToolInfo reaches this class.
		try {
			boxClass = Class.forName("unnamed.UuidBox");
			boxClasses.put("uuid:AssemblyToolInfo", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("unnamed.VideoMediaHeader");
			boxClasses.put("vmhd", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4h7");
			boxClasses.put("wave", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cj");
			boxClasses.put("sinf", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4ck");
			boxClasses.put("frma", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cl");
			boxClasses.put("schm", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cm");
			boxClasses.put("schi", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4cn");
			boxClasses.put("iKMS", boxClass);
		}
		catch (Exception e) {
		}

		try {
			boxClass = Class.forName("I4co");
			boxClasses.put("iSFM", boxClass);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Children keep arrival order, and saveTo writes them in that order.
	 */
	public void addChild(BinaryRecord box) {
		children.addElement(box);
	}

	/**
	 * Valid indexes run from 0 to getChildCount() - 1; outside that, Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BinaryRecord getChild(int index) {
		return (BinaryRecord) children.elementAt(index);
	}

	public Enumeration getChildren() {
		return children.elements();
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Only a uuid box whose extended type was read gets a qualified key, decoded with the platform
	 * default charset. For example, type uuid with the 16 bytes of AssemblyToolInfo gives
	 * uuid:AssemblyToolInfo; every other type is returned unchanged.
	 */
	private static final String getBoxType(String type, byte[] uuid) {
		if (uuid != null && type.equals("uuid")) {
			return type + ":" + new String(uuid);
		}

		return type;
	}

	/**
	 * Hook that readBox runs after a child has read its payload and the remainder was skipped, but
	 * before readChildren stores the child. It does nothing here.
	 */
	public void onChildRead(BinaryRecord record) throws ArchiveException {
	}

	/**
	 * Java bytes are signed, so a byte of 0x80 or above never equals a character. Both arguments
	 * need at least four entries or an index exception is thrown.
	 */
	public static boolean matchesFourCC(byte[] type, String fourCC) {
		return type[0] == fourCC.charAt(0) && type[1] == fourCC.charAt(1)
				&& type[2] == fourCC.charAt(2) && type[3] == fourCC.charAt(3);
	}

	/**
	 * Sums getLength() over direct children only; an empty container gives 0.
	 */
	public long getTotalSize() {
		long size = 0;
		Enumeration e = getChildren();

		while (e.hasMoreElements()) {
			size += ((BinaryRecord) e.nextElement()).getLength();
		}
		return size;
	}

	/**
	 * Reads child boxes from a payload of limit bytes and always returns the original limit.
	 * Before each read, position is advanced by the previous child's size, so each child receives
	 * its own absolute offset.
	 */
	public long readChildren(DataInput input, long position, long limit)
			throws IOException, ArchiveException {

		long total = 0;
		long requested = limit;
		BinaryRecord[] container = new BinaryRecord[1];

		while (limit > 0) {
			position += total;
			total = readChild(input, position, container);
			// Zero means readChild hit end of input or a size field of 0. The 4 size bytes are
			// already consumed, so the rest of the payload is skipped and the loop ends. Example:
			// limit 100 with one 40-byte child leaves 60; a zero size then skips 56.
			if (total == 0) {
				if (limit > 4) {
					input.skipBytes((int) (limit - 4));
				}
				limit = 0;
			}
			else {
				limit -= total;
				addChild(container[0]);
			}
		}

		// Reached when a child's declared size runs past the payload: limit 30 with a 40-byte
		// child leaves -10.
		if (limit < 0) {
			throw new ArchiveException();
		}

		return requested;
	}

	/**
	 * Decodes one box header and returns the box's full declared size, header included, or 0 when
	 * there is no box. index counts the header bytes consumed and is subtracted from the size to
	 * give readBox the payload length.
	 */
	public long readChild(DataInput input, long position,
			BinaryRecord[] container) throws IOException, ArchiveException {
		long length;
		byte[] buffer = new byte[4];
		byte[] uuidField = null;
		String coreType;
		int index = 0;

		index += 4;
		try {
			// The 32-bit size is unsigned, so the mask keeps sizes of 2^31 and above positive.
			length = input.readInt() & 0xffffffffL;
		}
		catch (EOFException e) {
			return 0;
		}
		// A size of 0 ends the child list here.
		if (length == 0L) {
			return 0;
		}

		index += 4;
		input.readFully(buffer);

		// Size 1 means a 64-bit size follows the type, making the header 16 bytes. A largesize of
		// 4096 leaves a 4080-byte payload.
		if (length == 1L) {
			index += 8;
			length = input.readLong();
		}

		// A uuid type adds 16 bytes of extended type after the sizes, so a plain uuid box has a
		// 24-byte header.
		if (matchesFourCC(buffer, "uuid")) {
			index += 16;
			uuidField = new byte[16];
			input.readFully(uuidField);
		}

		// ISO-8859-1 maps each byte to one char, so every byte value survives in the
		// four-character code.
		coreType = new String(buffer, "8859_1");
		// readBox returns the payload length it was given, so the result is the full size: a
		// 24-byte stts box gives index 8 plus 16.
		return index
				+ readBox(input, this, coreType, uuidField, length - index,
						position + index, container);
	}

	/**
	 * Creates the child record for one box and returns length unchanged, so the caller's byte
	 * accounting follows the declared size rather than what the child actually read. writeEntry
	 * attaches the child to parent, while the key qualification and the stsd check use this
	 * container.
	 */
	public long readBox(DataInput input, BinaryRecord parent, String coreType,
			byte[] uuidField, long length, long position,
			BinaryRecord[] container) throws IOException, ArchiveException {
		String type;
		Class clazz;
		BinaryRecord result;
		long valueSize;
		// Starting at this container means the first retry appends this container's own name.
		BinaryRecord parentContainer = this;

		type = getBoxType(coreType, uuidField);
		// Try the type qualified by each enclosing box name until a class is found
		do {
			clazz = (Class) boxClasses.get(type);
			// The walk stops at a RootContainer before its name is appended. Names accumulate: a
			// miss on dcom inside containers named cmov then moov tries dcom, then dcom-cmov, then
			// dcom-cmov-moov.
			if (clazz != null || parentContainer instanceof RootContainer) {
				break;
			}

			type = type + "-" + parentContainer.getName();
			parentContainer = parentContainer.getParent();
		} while (true);

		// Unregistered types inside a box named "stsd" (any case) become SampleEntryBox.
		// Elsewhere they become UnknownBox, as does a class that fails to instantiate.
		if (clazz == null) {
			if (!getName().equalsIgnoreCase("stsd")) {
				container[0] = new UnknownBox();
			}
			else {
				container[0] = new SampleEntryBox();
			}

		}
		else {
			try {
				container[0] = (BinaryRecord) clazz.newInstance();
			}
			catch (Exception e) {
				container[0] = new UnknownBox();
			}
		}
		// The new record is handed its parent, four-character code and uuid before it reads its
		// payload.
		container[0].writeEntry(parent, coreType, uuidField);
		valueSize = container[0].readEntry(input, position, length);
		// Whatever payload the child leaves unread is skipped so the next header lines up.
		// skipBytes may skip fewer bytes than asked, hence the loop; a return of 0 or less, as at
		// end of input, stops it.
		if (valueSize < length) {
			long remaining = length - valueSize;
			while (remaining > 0) {
				int skipped = input.skipBytes((int) Math.min(remaining, Integer.MAX_VALUE));
				if (skipped <= 0) {
					break;
				}
				remaining -= skipped;
			}
		}

		onChildRead(container[0]);
		return length;
	}

	/**
	 * The whole payload is read as child boxes; begin receives the payload offset and length
	 * first.
	 */
	public long readEntry(DataInput input, long position, long length) throws IOException, ArchiveException {
		begin(position, length);
		readChildren(input, position, length);
		return length;
	}

	public String toString() {
		return "Container " + children.toString();
	}

	@Override
	public void saveTo(RandomAccessFile output) throws IOException,
			ArchiveException {
		Enumeration e;

		// The header goes first, then each child saves itself in stored order.
		writeHeader(output);

		e = getChildren();
		while (e.hasMoreElements()) {
			((BinaryRecord) e.nextElement()).saveTo(output);
		}
	}
}
