package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
** Mp4XmlWriter class
**
**        This class is used to generate an XML document reflecting an MP4 file structure.
*/

public class Mp4XmlWriter {

    /**
     * Index 0 to 15 gives the uppercase hex digit for that nibble.
     */
    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    private boolean         enabled         = false;
    private MovieBox        movie;
    private Document        document;
    private boolean         closed          = false;
    private String          outputDir       = null;
    private String          baseName        = null;

/*
** Mp4XmlWriter::writeMediaFile
*/
private int writeMediaFile(DataBlock mediaData, int trackNum, int pathType, int fileNum, int mdatOffset, Element trackElement)
{
    // Copies the MPEG-J samples of one track from a media data block into the jar file
    // baseName_fileNum.jar under outputDir. It adds mpegj, mpegjChunk and mpegjSample elements
    // under trackElement. Returns 0 on success or when there is nothing to write, and 1 after
    // printing a message on any I/O or table error.
    int                         rtnd = 0;

    File                        mediaFile;
    FileOutputStream            output = null;
    FileInputStream             input = null;
    int                         sampleOffset;
    int                         sampleSize;
    int                         sampleDelta;
    int                         decodeTime = 0;
    int                         remainingInDSI;
    int                         currentSSC;
    int                         nextSSC;
    int                         chunkCount;
    int                         sampleToChunkCount;
    int                         defaultDSS;
    int                         chunkSize;
    int                         samplesPerChunk;
    int                         totalSamples;
    int                         currentSample;
    int                         chunkNo;
    int                         javaClasses;
    TrackBox                    trkProc;
    int                         trackID;
    String                      mpegjFileName;
    Element                     mpegjElement=null;
    Element                     chunkElement;
    long                        dataBegin;
    long                        dataEnd;
    long                        dataTraversed = 0;

    trkProc = movie.tracks[trackNum];
    trackID = trkProc.header.trackId;

    // Skip this file if there's no media data in it
    if (mediaData == null)
        return 0;

    mpegjFileName = baseName + "_" + fileNum + ".jar";

    // A block of 8 bytes or fewer holds only the mdat header, so no element or jar is created.
    if (mediaData.getSize() > 8 ) { // if there are  good data

        // Create the XML element for this MPEG-J track
        mpegjElement = document.createElement("mpegj");
        trackElement.appendChild(mpegjElement);
        mpegjElement.setAttribute("trackID", String.valueOf(trackID));

        mediaFile = mediaData.getFile();

        // If there is media data in memory or in a file, open output stream for MPEG-J jar file
        if ((mediaData.data != null) || (mediaFile != null)) {
            try {
                // outputDir is prefixed with no separator added, so it must end with its own
                // separator.
                output = new FileOutputStream(outputDir + mpegjFileName);
            } catch (IOException e) {
                System.out.print("IO exception [" + e.getMessage() + "] ");
                System.out.print("opening MPEG-J output file [" + mpegjFileName + "]");
                return 1;
            }

            // Open file from which to extract MPEG-J data if data is in a file, rather than in a buffer
            if (mediaFile != null)
                try {
                    input = new FileInputStream(mediaFile);
                } catch (IOException e) {
                    System.out.print("IO exception [" + e.getMessage() + "] ");
                    System.out.print("opening media data file [" + mediaFile.getName() + "]");
                    return 1;
                }

            // Set begin and end offsets of data in the input file
            dataBegin = mediaData.getOffset() + 8L;  // media data begins after mdat header
            dataEnd = dataBegin + mediaData.getLength();

            // The mdat header is part of the data, so adjust our expected offset to match
            mdatOffset += 8;

            chunkCount = movie.tracks[trackNum].media.mediaInfo.sampleTable.chunkOffsets.entryCount;
            sampleToChunkCount = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunks.entryCount;

            currentSSC = 0;
            nextSSC = 0;
            samplesPerChunk = 0;
            totalSamples = 0;
            currentSample = 0;

            // For each chunk in this file ...
            for (chunkNo=0; chunkNo < chunkCount; chunkNo++)
            {
                // Each table index is checked against its array before use, so a table shorter
                // than its entry count fails with a message.
                if (chunkNo >= movie.tracks[trackNum].media.mediaInfo.sampleTable.chunkOffsets.offsets.length) {
                    System.out.println("invalid chunk offset table in track [" + trackID + "]");
                    return 1;
                }
                sampleOffset = movie.tracks[trackNum].media.mediaInfo.sampleTable.chunkOffsets.offsets[chunkNo];
                sampleOffset -= mdatOffset;

                // Determine number of samples in this chunk
                if (chunkNo == nextSSC) {
                    if (currentSSC >= movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunks.entries.length) {
                        System.out.println("invalid sample-to-chunk table in track [" + trackID + "]");
                        return 1;
                    }
                    samplesPerChunk = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunks.entries[currentSSC].samplesPerChunk;
                    // firstChunk is 1-based, hence the -1. After the last entry, nextSSC becomes
                    // chunkCount, so its samplesPerChunk applies to every remaining chunk.
                    if (++currentSSC < sampleToChunkCount) {
                        nextSSC = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunks.entries[currentSSC].firstChunk - 1;
                    } else {
                        nextSSC = chunkCount;
                    }
                }

                // Create XML element for this chunk of data

                chunkElement = document.createElement("mpegjChunk");
                mpegjElement.appendChild(chunkElement);
                chunkElement.setAttribute("offset", String.valueOf(sampleOffset));

                chunkSize = 0;

                // Set size and time-related variables for samples in preparation for loop below
                defaultDSS = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleSizes.sampleCount;
                sampleSize = defaultDSS;
                sampleDelta = 0;

                int dsi;

                // Iterate over all samples in this chunk, writing each sample to the jar file
                dsi = -1;
                remainingInDSI = 0;
                for (int sampleNo=0; sampleNo < samplesPerChunk; sampleNo++)
                {
                    // Sizes of samples within the chunk
                    if (defaultDSS < 1) {
                        if (currentSample >= movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleSizes.sizes.length) {
                            System.out.println("invalid sample size table in track [" + trackID + "]");
                            return 1;
                        }
                        sampleSize = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleSizes.sizes[currentSample];
                    }

                    // Table of time (DTS) deltas for samples
                    if (remainingInDSI == 0) {
                        dsi++;
                        if (dsi >= movie.tracks[trackNum].media.mediaInfo.sampleTable.timeToSamples.entries.length) {
                            System.out.println("invalid time-to-sample table in track [" + trackID + "]");
                            return 1;
                        }
                        remainingInDSI = movie.tracks[trackNum].media.mediaInfo.sampleTable.timeToSamples.entries[dsi].sampleCount;
                        sampleDelta = movie.tracks[trackNum].media.mediaInfo.sampleTable.timeToSamples.entries[dsi].sampleDelta;
                    }

                    // Validate values we're using in these calculations
                    if (sampleOffset < 0)
                        sampleOffset = 0;
                    // The payload is getSize()-8 bytes. An offset past its end becomes a zero-size
                    // sample and is not written. A sample that overruns is cut short, so with
                    // getSize 108, offset 90 and size 20 the size becomes 10.
                    if (sampleOffset > (mediaData.getSize()-8)) {
                        sampleOffset = mediaData.getSize()-8;
                        sampleSize = 0;
                    }
                    else if ((sampleOffset + sampleSize) > (mediaData.getSize()-8)) {
                        sampleSize = mediaData.getSize() - sampleOffset - 8;
                    }

                    if ((output != null) && (sampleSize > 0)) {

                        if (mediaData.data == null) { // if there are data in the file
                            // Skip from current point to start of next sample
                            long offset = sampleOffset + dataBegin;
                            long offset0;

                            if (sampleSize > (int)(dataEnd-dataTraversed))
                                sampleSize = (int)(dataEnd-dataTraversed);  // don't read beyond end of the media data

                            // dataTraversed tracks the input stream position from the start of the
                            // file. The stream only moves forward, so a sample that starts behind
                            // the current position is read from where the stream already is.
                            if ((offset0 = (offset-dataTraversed)) > 0) {
                                try {
                                    dataTraversed += input.skip(offset0);
                                } catch (IOException e) {
                                    System.out.print("IO exception [" + e.getMessage() + "] ");
                                    System.out.print("reading media data file [" + mediaFile.getName() + "]");
                                    return 1;
                                }
                            }
                            boolean headerRead;
                            int javaHeaderSize;
                            int j;
                            int length;
                            int bytesRemaining;
                            // Samples larger than this are copied in 64 KiB pieces.
                            int     maxBufSize = 65536;
                            byte[]                  buffer;

                            headerRead = false;
                            javaHeaderSize = 0;
                            // After the header is trimmed, this becomes the size of the class data
                            // written for the sample.
                            javaClasses = sampleSize;
                            j = sampleSize;

                            if (j > maxBufSize)
                                j = maxBufSize;

                            buffer = new byte[j];

                            // Create XML element for this sample of data

                            Element sampleElement = document.createElement("mpegjSample");
                            chunkElement.appendChild(sampleElement);
                            sampleElement.setAttribute("offset", String.valueOf(sampleOffset));
                            sampleElement.setAttribute("size", String.valueOf(sampleSize));

                            // Copy bytes from this sample to the jar file
                            for (bytesRemaining = sampleSize; bytesRemaining > 0; ) {
                                try {
                                    length = input.read(buffer, 0, j);
                                } catch (IOException e) {
                                    System.out.print("IO exception [" + e.getMessage() + "] ");
                                    System.out.print("reading media data file [" + mediaFile.getName() + "]");
                                    return 1;
                                }
                                dataTraversed += length;

                                if (!headerRead) {
                                    // Create XML element to record the Java header

                                    Element javaHeaderElement = document.createElement("JavaHeader");
                                    sampleElement.appendChild(javaHeaderElement);

                                    // Parse the Java header into the XML document
                                    int     reqClasses;
                                    int     version;
                                    boolean classes;
                                    int     compScheme;
                                    boolean packaged;
                                    int     j0, j1;
                                    int     reserved;
                                    String  classID;
                                    int     classIDLength;

                                    if (length < 6) {
                                        System.out.println("invalid Java header in media data file [" + mediaFile.getName() + "]");
                                        return 1;
                                    }

                                    // Byte 0 holds the version in its top 2 bits and the class
                                    // flag in bit 5. Its low 5 bits and byte 1 form a 13-bit count
                                    // of required classes, so 0x41 0x02 gives version 1, class
                                    // flag false and 258 classes.
                                    j0 = buffer[0] & 0xff;
                                    j1 = buffer[1] & 0xff;
                                    javaHeaderSize += 2;
                                    version = (j0>>6) & 3;
                                    classes = ((j0>>5) & 1) != 0;
                                    reqClasses = ((j0 & 0x1f) << 8) + (j1 & 0xff);

                                    javaHeaderElement.setAttribute("version", String.valueOf(version));
                                    if (!classes)
                                            javaHeaderElement.setAttribute("classFlag", "false");
                                    else
                                            javaHeaderElement.setAttribute("classFlag", "true");
                                    javaHeaderElement.setAttribute("numReqClasses", String.valueOf(reqClasses));

                                    // Byte 2 holds the packaged flag in bit 7 and the compression
                                    // scheme in bits 6 to 4. Its low 4 bits and byte 3 form a
                                    // 12-bit reserved value, which is recorded only when nonzero.
                                    j0 = buffer[2] & 0xff;
                                    j1 = buffer[3] & 0xff;
                                    javaHeaderSize += 2;
                                    packaged = ((j0>>7) & 1) != 0;
                                    compScheme = ((j0 >> 4) & 7);
                                    reserved = ((j0 & 0xf) << 8) + (j1 & 0xff);

                                    if (packaged == false)
                                        javaHeaderElement.setAttribute("isPackaged", "false");
                                    else
                                        javaHeaderElement.setAttribute("isPackaged", "true");
                                    javaHeaderElement.setAttribute("compScheme", String.valueOf(compScheme));
                                    if (reserved != 0)
                                        javaHeaderElement.setAttribute("reserved", String.valueOf(reserved));

                                    // Bytes 4 and 5 are the big-endian length of the class ID
                                    // string that follows.
                                    j0 = buffer[4] & 0xff;
                                    j1 = buffer[5] & 0xff;
                                    javaHeaderSize += 2;
                                    classIDLength = (((j0 & 0xff) << 8) + (j1 & 0xff));
                                    // The whole header must lie in the bytes returned by the first
                                    // read of the sample, which is at most 64 KiB. A header that
                                    // runs past them is rejected instead of read out of bounds.
                                    if (javaHeaderSize + classIDLength > length) {
                                        System.out.println("invalid Java header in media data file [" + mediaFile.getName() + "]");
                                        return 1;
                                    }
                                    classID = new String(buffer, javaHeaderSize, classIDLength);
                                    javaHeaderSize += classIDLength;
                                    // add 1 for Null byte and then round to next 4-byte word
                                    javaHeaderSize += (3-((classIDLength+1)&3)); // (pad up to next word)

                                    Element classIDElement = document.createElement("classID");
                                    javaHeaderElement.appendChild(classIDElement);
                                    classIDElement.setAttribute("string", classID);

                                    // Record each required class
                                    for (int i=0 ; i < reqClasses ; i++)
                                    {
                                        Element reqClassElement = document.createElement("reqClass");
                                        javaHeaderElement.appendChild(reqClassElement);

                                        if (javaHeaderSize + 2 > length) {
                                            System.out.println("invalid Java header in media data file [" + mediaFile.getName() + "]");
                                            return 1;
                                        }
                                        j0 = buffer[javaHeaderSize] & 0xff;
                                        j1 = buffer[javaHeaderSize+1] & 0xff;
                                        javaHeaderSize += 2;
                                        classIDLength = (((j0 & 0xff) << 8) + (j1 & 0xff));
                                        if (javaHeaderSize + classIDLength > length) {
                                            System.out.println("invalid Java header in media data file [" + mediaFile.getName() + "]");
                                            return 1;
                                        }
                                        classID = new String(buffer, javaHeaderSize, classIDLength);
                                        javaHeaderSize += classIDLength;
                                        // add 1 for Null byte
                                        // and then round to next 4-byte word
                                        javaHeaderSize += (3-((classIDLength+1)&3)); // (pad up to next word)

                                        Element reqClassIDElement = document.createElement("classID");
                                        reqClassElement.appendChild(reqClassIDElement);
                                        reqClassIDElement.setAttribute("string", classID);
                                    }

                                    // Trim Java header from beginning of this sample as it is written to
                                    // the jar file
                                    sampleElement.setAttribute("time", String.valueOf(decodeTime));
                                    javaHeaderElement.setAttribute("size", String.valueOf(javaHeaderSize));
                                    if (javaHeaderSize > j) {
                                        System.out.println("invalid Java header in media data file [" + mediaFile.getName() + "]");
                                        return 1;
                                    }
                                    // Only the first buffer holds the header. Shrinking j and
                                    // starting the write at javaHeaderSize copies just the class
                                    // data into the jar, and bytesRemaining drops by the header
                                    // size too.
                                    j -= javaHeaderSize;                     // don't write the java header to the jar file
                                    bytesRemaining -= javaHeaderSize;        // reduce bytes remaining so we don't read beyond our sample
                                    javaClasses -= javaHeaderSize;
                                    headerRead = true;
                                }
                                else
                                    javaHeaderSize = 0;            // indicate offset of zero in the buffer

                                try {
                                    output.write(buffer, javaHeaderSize, j);
                                } catch (IOException e) {
                                    System.out.print("IO exception [" + e.getMessage() + "] ");
                                    System.out.println("for output mpeg-j file [" + mpegjFileName + "]");
                                    return 1;
                                }

                                bytesRemaining -= j;

                                // Shrinks the last read to the bytes left in this sample so it
                                // does not take bytes from the next sample.
                                if ((bytesRemaining > 0) && (bytesRemaining < j)) {
                                    j = bytesRemaining;
                                    buffer = new byte[j];
                                }
                            }

                            // Indicate in the XML document where the JavaClasses can be found
                            Element javaClassesElement = document.createElement("JavaClasses");
                            sampleElement.appendChild(javaClassesElement);
                            javaClassesElement.setAttribute("size", String.valueOf(javaClasses));
                            // The URL names only the jar file, not outputDir.
                            javaClassesElement.setAttribute("url", "file:///" + mpegjFileName);
                        }
                        else { // if there are no data in the file but there are data in memory
                            // The in-memory path copies the sample bytes as they are, with no
                            // header parsing and no sample elements.
                            try {
                                output.write(mediaData.data, sampleOffset, sampleSize);
                            } catch (IOException e) {
                                System.out.print("IO exception [" + e.getMessage() + "] ");
                                System.out.println("for output mpeg-j file [" + mpegjFileName + "]");
                                return 1;
                            }
                        }

                    }

                    // Update tables for the next sample
                    remainingInDSI--;
                    // decodeTime runs across all chunks and becomes the sample's "time" attribute,
                    // so the first sample gets 0.
                    decodeTime += sampleDelta;

                    // Update chunk size for XML document
                    chunkSize += sampleSize;
                    sampleOffset += sampleSize;
                    currentSample++;
                }

                // Set size of chunk in XML document
                chunkElement.setAttribute("size", String.valueOf(chunkSize));

                totalSamples += samplesPerChunk;

            }  // Process the next chunk in this file

            // Close the media data file since it's been written out
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    System.out.print("IO exception [" + e.getMessage() + "] ");
                    System.out.println("closing input media data file [" + mediaFile.getName() + "]");
                    return 1;
                }
            }

        }
    } // if there are media data

    return rtnd;
}

/*
** Mp4XmlWriter::writeMovieHeader
*/
private int writeMovieHeader(MovieHeader mvhd, Element movieElement)
{
	// Writes the mvhd fields as attributes of movieElement, leaving out values equal to their
	// defaults. A null header writes nothing. Always returns 0.
	int result = 0;

	if (mvhd != null) {

		// Write an atom used to store timing information about the
		// contents of a movie

		int versionAndFlags;
		int version;
		int flags;

		versionAndFlags = mvhd.getVersionAndFlags();
		// Version is the top 8 bits and flags are the low 24. 0x01000002 gives version 1 and flags
		// 2. Subtracting version<<24 still gives the low 24 bits when the arithmetic shift makes
		// version negative.
		version = versionAndFlags>>24;
		if (version != 0)
			movieElement.setAttribute("version", String.valueOf(version));
		flags = versionAndFlags - (version<<24);
		if (flags != 0)
			movieElement.setAttribute("flags", String.valueOf(flags));
		movieElement.setAttribute("creationTime", String.valueOf(mvhd.getCreationTime()));
		// The high words are written only when nonzero.
		if (mvhd.getCreationTimeHigh() != 0)
			movieElement.setAttribute("creationTimeHi", String.valueOf(mvhd.getCreationTimeHigh()));
		movieElement.setAttribute("modifyTime", String.valueOf(mvhd.getModificationTime()));
		if (mvhd.getModificationTimeHigh() != 0)
			movieElement.setAttribute("modifyTimeHi", String.valueOf(mvhd.getModificationTimeHigh()));
		movieElement.setAttribute("timeScale", String.valueOf(mvhd.getTimeScale()));
		movieElement.setAttribute("duration", String.valueOf(mvhd.getDuration()));
		if (mvhd.getDurationHigh() != 0)
			movieElement.setAttribute("durationHi", String.valueOf(mvhd.getDurationHigh()));
		// Rate is 16.16 fixed point, and 0x00010000 is 1.0, which is left out. Volume is 8.8, and
		// 0x0100 is 1.0, which is likewise left out.
		if (mvhd.getPreferredRate() != 0x00010000)
			movieElement.setAttribute("preferredRate", String.valueOf((float )mvhd.getPreferredRate()/(float )0x00010000));
		if (mvhd.getPreferredVolume() != 0x0100)
			movieElement.setAttribute("preferredVolume", String.valueOf((float )mvhd.getPreferredVolume()/((float )0x0100)));
		{
			TransformationMatrix    mtrx = mvhd.getMatrix();
			MatrixValue                             row0 = mtrx.row0;
			MatrixValue                             row1 = mtrx.row1;
			MatrixValue                             row2 = mtrx.row2;
			// Each entry joins a high and a low 16-bit half into a 16.16 value.
			int                                             row0_0 = (row0.hi1<<16) + row0.lo1;
			int                                             row0_1 = (row0.hi2<<16) + row0.lo2;
			int                                             row0_2 = (row0.hi3<<16) + row0.lo3;
			int                                             row1_0 = (row1.hi1<<16) + row1.lo1;
			int                                             row1_1 = (row1.hi2<<16) + row1.lo2;
			int                                             row1_2 = (row1.hi3<<16) + row1.lo3;
			int                                             row2_0 = (row2.hi1<<16) + row2.lo1;
			int                                             row2_1 = (row2.hi2<<16) + row2.lo2;
			// This entry alone is scaled by 2^30, so identity compares it with 0x40000000 and it
			// is divided by 0x40000000 below.
			int                                             row2_2 = (row2.hi3<<30) + (row2.lo3 << 14);

			// Only log matrix values when they're different from identity matrix
			if ((row0_0 != 0x00010000) ||   // not identity matrix?
			   (row0_1 != 0) ||
			   (row0_2 != 0) ||
			   (row1_0 != 0) ||
			   (row1_1 != 0x00010000) ||
			   (row1_2 != 0) ||
			   (row2_0 != 0) ||
			   (row2_1 != 0) ||
			   (row2_2 != 0x40000000)) {
				// Nine values in row order, separated by spaces, each converted back from fixed
				// point.
				String temp = "";
				temp += new Float((float )row0_0/(float )0x00010000).toString() + " ";
				temp += new Float((float )row0_1/(float )0x00010000).toString() + " ";
				temp += new Float((float )row0_2/(float )0x00010000).toString() + " ";
				temp += new Float((float )row1_0/(float )0x00010000).toString() + " ";
				temp += new Float((float )row1_1/(float )0x00010000).toString() + " ";
				temp += new Float((float )row1_2/(float )0x00010000).toString() + " ";
				temp += new Float((float )row2_0/(float )0x00010000).toString() + " ";
				temp += new Float((float )row2_1/(float )0x00010000).toString() + " ";
				temp += new Float((float )row2_2/(float )0x40000000).toString();
				movieElement.setAttribute("matrix", temp);
			}
		}
		if (mvhd.getPreviewTime() != 0)
			movieElement.setAttribute("previewTime", String.valueOf(mvhd.getPreviewTime()));
		if (mvhd.getPreviewDuration() != 0)
			movieElement.setAttribute("previewDuration", String.valueOf(mvhd.getPreviewDuration()));
		if (mvhd.getPosterTime() != 0)
			movieElement.setAttribute("posterTime", String.valueOf(mvhd.getPosterTime()));
		if (mvhd.getSelectionTime() != 0)
			movieElement.setAttribute("selectionTime", String.valueOf(mvhd.getSelectionTime()));
		if (mvhd.getSelectionDuration() != 0)
			movieElement.setAttribute("selectionDuration", String.valueOf(mvhd.getSelectionDuration()));
		if (mvhd.getCurrentTime() != 0)
			movieElement.setAttribute("currentTime", String.valueOf(mvhd.getCurrentTime()));
		movieElement.setAttribute("nextTrackID", String.valueOf(mvhd.getNextTrackId()));
	}

	return result;
}

/*
** Mp4XmlWriter::writeNullMediaHeader
*/
private int writeNullMediaHeader(NullMediaHeader nmhd, Element baseElement)
{
	// Always returns 0.
	int                     result = 0;
	// The 4-byte version/flags field plus the 8-byte box header. A null or shorter box appends no
	// element.
	int                     needSize = 4+8;

	if ((nmhd != null) && (nmhd.getSize() >= needSize)) {

		Element nmhdElement = document.createElement("nmhd");
		baseElement.appendChild(nmhdElement);

		int versionAndFlags;
		int version;
		int flags;

		versionAndFlags = nmhd.getVersionAndFlags();
		version = versionAndFlags>>24;
		if (version != 0)
			nmhdElement.setAttribute("version", String.valueOf(version));
		flags = versionAndFlags - (version<<24);
		if (flags != 0)
			nmhdElement.setAttribute("flags", String.valueOf(flags));
	}

	return result;
}

}
