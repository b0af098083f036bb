/*
 * Parses one sample description entry of an stsd box and exposes its fields through getters.
 * readEntry skips the reserved bytes and reads the data reference index. It then reads the fields
 * that match the handler type, found by walking up to the enclosing Media, and counts the bytes it
 * consumed so that readChildren starts right after them. onChildRead decodes child box bodies,
 * keeping the esds body and the single values of tims, tsro, snro, gama and fiel.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One sample description of an stsd box. The fields after the data reference index follow the
 * track's handler: visual (vide), audio (soun), RTP hint (hint) or none; child boxes (esds, gama,
 * fiel, tims, tsro, snro) follow.
 */
public class SampleEntryBox extends BoxContainer {
	private int dataReferenceIndex, version, revisionLevel, temporalQuality, spatialQuality;
	private int width, height, horizontalResolution, verticalResolution, dataSize, frameCount;
	private int pixelDepth, colorTableId, channelCount, sampleSize, sampleRate;
	private int hintTrackVersion, lastCompatibleVersion, maxPacketSize;
	private FourCharCode vendor;
	private String compressorName;
	/**
	 * Null until the matching child box is read; the has methods test this.
	 */
	private Integer rtpTimeScale, timeStampOffset, sequenceNumberOffset, gammaLevel, fieldInfo;
	/**
	 * The esds body after its first four bytes; null without an esds child.
	 */
	private byte[] esds;
	private int esdsVersionAndFlags;

	public long readEntry(DataInput in, long position, long length) throws IOException, ArchiveException {
		begin(position, length);
		// Six reserved bytes open every sample entry; with the two-byte index they make the 8
		// counted in n.
		in.skipBytes(6);
		dataReferenceIndex = in.readUnsignedShort();
		// Bytes consumed past position, so children are read from position + n with length - n
		// left.
		int n = 8;
		String handler = handlerType();
		if (handler.equals("vide")) {
			version = in.readUnsignedShort();
			revisionLevel = in.readUnsignedShort();
			vendor = new FourCharCode(readFour(in));
			temporalQuality = in.readInt();
			spatialQuality = in.readInt();
			width = in.readUnsignedShort();
			height = in.readUnsignedShort();
			horizontalResolution = in.readInt();
			verticalResolution = in.readInt();
			dataSize = in.readInt();
			frameCount = in.readUnsignedShort();
			byte[] name = new byte[32];
			in.readFully(name);
			// Pascal string: the first byte gives the length, capped at 31 so it stays inside the
			// 32-byte buffer; a length byte of 5 yields bytes 1 to 5.
			compressorName = new String(name, 1, Math.min(name[0] & 0xFF, 31), "ISO-8859-1");
			pixelDepth = in.readUnsignedShort();
			// Signed read, so a stored 0xFFFF comes out as -1.
			colorTableId = in.readShort();
			// The 2+2+4+4+4+2+2+4+4+4+2+32+2+2 bytes read above.
			n += 70;
		} else if (handler.equals("soun")) {
			version = in.readUnsignedShort();
			revisionLevel = in.readUnsignedShort();
			vendor = new FourCharCode(readFour(in));
			channelCount = in.readUnsignedShort();
			sampleSize = in.readUnsignedShort();
			// Four bytes between the sample size and the rate are read and dropped.
			in.readInt();
			sampleRate = in.readInt();
			// QuickTime sound descriptions of version 1 and 2 carry 16 and 36 more bytes.
			int more = version == 1 ? 16 : version == 2 ? 36 : 0;
			in.skipBytes(more);
			// The 20 bytes read above plus the skipped version extension.
			n += 20 + more;
		} else if (handler.equals("hint")) {
			hintTrackVersion = in.readUnsignedShort();
			lastCompatibleVersion = in.readUnsignedShort();
			maxPacketSize = in.readInt();
			n += 8;
		}
		// With an unknown or empty handler type only the 8 common bytes are counted, so children
		// start right after the data reference index.
		readChildren(in, position + n, length - n);
		// The whole entry length is reported as consumed, whatever readChildren used.
		return length;
	}

	private static String readFour(DataInput in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return new String(b, "ISO-8859-1");
	}

	/** The handler type of the track this entry belongs to, "" when none is known. */
	private String handlerType() {
		BinaryRecord p = parent;
		// Climbs the parents until a Media, whose handler names the track kind.
		while (p != null && !(p instanceof Media)) {
			p = p.getParent();
		}
		if (p == null || ((Media) p).handler == null) {
			return "";
		}
		return ((Media) p).handler.componentSubType.toString();
	}

	public void onChildRead(BinaryRecord r) throws ArchiveException {
		byte[] b = r.getBytes();
		String t = r.getName();
		// A child with no body bytes is ignored.
		if (b == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			if (t.equals("esds")) {
				esdsVersionAndFlags = in.readInt();
				// A body shorter than four bytes fails in readInt first and surfaces as an
				// ArchiveException.
				esds = new byte[b.length - 4];
				in.readFully(esds);
			} else if (t.equals("tims")) {
				// Only the leading four bytes of these bodies are read (two for fiel); the rest is
				// ignored.
				rtpTimeScale = Integer.valueOf(in.readInt());
			} else if (t.equals("tsro")) {
				timeStampOffset = Integer.valueOf(in.readInt());
			} else if (t.equals("snro")) {
				sequenceNumberOffset = Integer.valueOf(in.readInt());
			} else if (t.equals("gama")) {
				gammaLevel = Integer.valueOf(in.readInt());
			} else if (t.equals("fiel")) {
				fieldInfo = Integer.valueOf(in.readUnsignedShort());
			}
		} catch (IOException e) {
			throw new ArchiveException();
		}
	}

	/**
	 * Built from the entry's box type, which names the coding format.
	 */
	public FourCharCode getFormat() { return new FourCharCode(type); }
	public int getDataReferenceIndex() { return dataReferenceIndex; }
	public int getVersion() { return version; }
	public int getRevisionLevel() { return revisionLevel; }
	public FourCharCode getVendor() { return vendor; }
	public String getCompressorName() { return compressorName; }
	public int getTemporalQuality() { return temporalQuality; }
	public int getSpatialQuality() { return spatialQuality; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getHorizontalResolution() { return horizontalResolution; }
	public int getVerticalResolution() { return verticalResolution; }
	public int getDataSize() { return dataSize; }
	public int getFrameCount() { return frameCount; }
	public int getPixelDepth() { return pixelDepth; }
	public int getColorTableId() { return colorTableId; }
	public int getChannelCount() { return channelCount; }
	public int getSampleSize() { return sampleSize; }
	/** 16.16 rate; an mp4a entry keeps its time scale in the upper half. */
	public int getSampleRate() { return sampleRate; }
	/** The track references of the entry kinds read here carry none of these three. */
	public int getSceneTrackId() { return 0; }
	public int getLoResTrackId() { return 0; }
	public int getHotSpotTrackId() { return 0; }
	public int getHintTrackVersion() { return hintTrackVersion; }
	public int getLastCompatibleVersion() { return lastCompatibleVersion; }
	public int getMaxPacketSize() { return maxPacketSize; }
	public boolean hasTimeScale() { return rtpTimeScale != null; }
	/**
	 * Call only after hasTimeScale returns true, because an absent value unboxes null and throws
	 * NullPointerException; the same holds for the four get methods below.
	 */
	public int getRtpTimeScale() { return rtpTimeScale.intValue(); }
	public boolean hasTimeStampOffset() { return timeStampOffset != null; }
	public int getTimeStampOffset() { return timeStampOffset.intValue(); }
	public boolean hasSequenceNumberOffset() { return sequenceNumberOffset != null; }
	public int getSequenceNumberOffset() { return sequenceNumberOffset.intValue(); }
	public boolean hasGamma() { return gammaLevel != null; }
	public int getGammaLevel() { return gammaLevel.intValue(); }
	public boolean hasFieldInfo() { return fieldInfo != null; }
	public int getFieldInfo() { return fieldInfo.intValue(); }
	/** Bytes of the ES descriptor in the esds box, 0 without one. */
	public int getEsdsSize() { return esds == null ? 0 : esds.length; }
	/**
	 * The array itself, null without an esds child.
	 */
	public byte[] getEsdsData() { return esds; }
	public int getEsdsVersionAndFlags() { return esdsVersionAndFlags; }
}
