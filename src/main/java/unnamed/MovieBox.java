package unnamed;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The movie: read as the root of a file it gathers the top-level boxes (ftyp, mdat, free, cprt)
 * and the contents of moov (mvhd, trak, udta, iods); read as a moov box it holds the latter.
 */
public class MovieBox extends BoxContainer implements RootContainer {
	public int position;
	public int fileSize;
	public int trackCount;
	public int level;
	public int mediaDataCount;
	public int freeCount;
	public boolean compressed;
	public CompressedMovieBox compressedMovie;
	public TrackBox[] tracks;
	public MediaData[] mediaData;
	public MovieHeader movieHeader;
	public UserDataBox userData;
	public InitialObjectDescriptorBox initialObjectDescriptor = new InitialObjectDescriptorBox();
	public ObjectDescriptor objectDescriptor;
	public CopyrightBox copyright;
	public File file;
	private FileTypeBox fileType;

	public MovieBox() {
		this(32);
	}

	/** capacity: the most tracks and media data boxes kept. */
	public MovieBox(int capacity) {
		tracks = new TrackBox[capacity];
		mediaData = new MediaData[capacity];
	}

	/** Reads the boxes of a file; false when it does not hold a movie. */
	public boolean read(File f) {
		file = f;
		type = "file";
		try {
			RandomAccessFile input = new RandomAccessFile(f, "r");
			try {
				readChildren(input, 0, input.length());
			} finally {
				input.close();
			}
		} catch (Exception e) {
			System.out.println("Not a valid MP4 file [" + f + "]: " + e);
			return false;
		}
		return movieHeader != null;
	}

	public void onChildRead(BinaryRecord r) throws ArchiveException {
		if (r instanceof MovieBox) {
			MovieBox m = (MovieBox) r;
			movieHeader = m.movieHeader;
			userData = m.userData;
			initialObjectDescriptor = m.initialObjectDescriptor;
			compressed = m.compressed;
			compressedMovie = m.compressedMovie;
			for (int i = 0; i < m.trackCount && trackCount < tracks.length; i++) {
				tracks[trackCount++] = m.tracks[i];
			}
		} else if (r instanceof FileTypeBox) {
			fileType = (FileTypeBox) r;
		} else if (r instanceof MediaData) {
			if (mediaDataCount < mediaData.length) {
				mediaData[mediaDataCount++] = (MediaData) r;
			}
		} else if (r instanceof MovieHeader) {
			movieHeader = (MovieHeader) r;
		} else if (r instanceof TrackBox) {
			if (trackCount < tracks.length) {
				tracks[trackCount++] = (TrackBox) r;
			}
		} else if (r instanceof UserDataBox) {
			userData = (UserDataBox) r;
		} else if (r instanceof InitialObjectDescriptorBox) {
			initialObjectDescriptor = (InitialObjectDescriptorBox) r;
		} else if (r instanceof CompressedMovieBox) {
			compressed = true;
			compressedMovie = (CompressedMovieBox) r;
		} else if (r instanceof CopyrightBox) {
			copyright = (CopyrightBox) r;
		} else if ("free".equals(r.getName()) || "skip".equals(r.getName())) {
			freeCount++;
		}
	}

	public int getFileTypeSize() {
		return fileType == null ? 0 : fileType.getSize();
	}

	public String getMajorBrand() {
		return fileType.majorBrand;
	}

	public int getMinorVersion() {
		return fileType.minorVersion;
	}

	public int getCompatibleBrandCount() {
		return fileType.brands.length;
	}

	public String getCompatibleBrand(int i) {
		return fileType.brands[i];
	}
}
