package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Mp4XmlWriter {

    // String array of ASCII hex digits
    public static final String hexDigits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

    // Movie box
    private MovieBox movie = null;

    private boolean enabled = false;

    // Xml document
    private Document document = null;

    // Xml document receiving the Bifs configuration
    private Document outputDocument = null;

    private int bufferSize = 32;

    private final boolean strict = false;

    // Flag indicating if the BIFS version 2 configuration is used
    private boolean closed = false;

    private String outputDir = null;

    // Base name of output XML files
    private String baseName = null;

    // This private method creates and appends to the specified parent node an ondemand sample
    // data (Odsm) node and the descendants corresponding to the specified odsm track.
    //
    // Parameters:
    //   data = odsm data block
    //   index = index of the odsm track in the movie box
    //   version = not used for odsm tracks
    //   begin = byte position of the start of the ondemand stream
    //   parent = dom node to which the odsm node is to be appended
    //
    // Returns:
    //   code indicating if the odsm sample data was succesfully written or not (0=success,
    //   1=error)
    private int writeOdsm(DataBlock data, int index, int version, int begin, Element parent) {

        // If the data block is null, nothing to do
        if (data == null) return 1;

        // Create the odsm node and add the new node to the specified parent
        Element elem = document.createElement("odsm");
        parent.appendChild(elem);

        // Get the specified odsm track
        TrackBox track = movie.tracks[index];
        if (track == null) return 1;

        // If any required track header or media related box is missing, nothing to do
        if (track.trackHeader == null) return 1;
        if (track.media == null) return 1;
        if (track.media.mediaInfo == null) return 1;
        if (track.media.mediaInfo.sampleTable == null) return 1;
        if (track.media.mediaInfo.sampleTable.chunkOffsets == null) return 1;
        if (track.media.mediaInfo.sampleTable.sampleToChunk == null) return 1;
        if (track.media.mediaInfo.sampleTable.timeToSample == null) return 1;
        if (track.media.mediaInfo.sampleTable.sampleSizes == null) return 1;

        int status = 0;

        // Set the track's id
        elem.setAttribute("trackID", String.valueOf(track.trackHeader.trackId));

        // Get number of chunks in the track.
        int numChunks = track.media.mediaInfo.sampleTable.chunkOffsets.entryCount;
        if (track.media.mediaInfo.sampleTable.chunkOffsets.offsets == null) return status;
        numChunks = Math.min(numChunks, track.media.mediaInfo.sampleTable.chunkOffsets.offsets.length);
        if (numChunks < 1) return status;

        // Get the number of samples to chunk mapping table entries in the
        // track's sample table
        int sampleToChunkCount = track.media.mediaInfo.sampleTable.sampleToChunk.entryCount;
        if (track.media.mediaInfo.sampleTable.sampleToChunk.entries == null) return status;
        sampleToChunkCount = Math.min(sampleToChunkCount, track.media.mediaInfo.sampleTable.sampleToChunk.entries.length);
        if (sampleToChunkCount < 1) return status;

        // Initialize the individual chunk descriptors:

        int chunkNumber = 0;
        int chunkOffset = 0;
        int chunkSize = 0;
        int sampleMapIndex = 0;
        int sampleMapFence = 0;
        int samplesPerChunk = 0;
        int sampleNumber = 0;
        int sampleSizeTableIndex = 0;
        int sampleSize = 0;
        int sampleTime = 0;

        // Initialize counts, indexes and other variables for calculating sample times
        int sampleDurationsCount = track.media.mediaInfo.sampleTable.timeToSample.entryCount;
        if (track.media.mediaInfo.sampleTable.timeToSample.entries == null) sampleDurationsCount = 0;
        else sampleDurationsCount = Math.min(sampleDurationsCount, track.media.mediaInfo.sampleTable.timeToSample.entries.length);
        int durationsTableIndex = 0;
        int remainingInDuration = 0;
        int sampleDuration = 0;
        if (sampleDurationsCount > 0 && track.media.mediaInfo.sampleTable.timeToSample.entries != null) {
            remainingInDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleCount;
            sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDelta;
        }

        // Take the time of the first sample from the edit list, if any
        if (track.editBox != null && track.editBox.editList != null) {
            if (track.editBox.editList.entryCount > 0 && track.editBox.editList.entries != null
                    && track.editBox.editList.entries.length > 0)
                sampleTime = track.editBox.editList.entries[0].mediaTime;
        }

        // Get the media data file, if any
        File mediaFile = data.getMediaFile();

        // If the box has no data, nothing to do
        if (data.getSize() <= 8 && data.getLongSize() <= 8) return status;

        // If there is no external file and the data block does
        // not hold the data bytes, nothing to do
        if ((mediaFile == null) && (data.bytes == null)) return status;

        // Fetch the content of the data block (the result is not used here)
        data.getContent();

        // Adjust the start of the Odsm byte position pointer to the start of the box's data portion
        begin += 8;

        // Get the number of media data bytes
        int totalBytes = data.getSize() - 8;

        // If there is a media data file, create a file stream for reading it
        FileInputStream inputFile = null;
        if (mediaFile != null) {
            try {
                inputFile = new FileInputStream(mediaFile);
            } catch (IOException e) {
                System.out.print("IO exception [" + e.getMessage() + "] ");
                System.out.print("opening media data file [" + mediaFile.getName() + "]");
                return 1;
            }
        }

        // ---------------------------------------------------------------------------------------
        //  Create and fill the chunk nodes
        // ---------------------------------------------------------------------------------------

        // Go through each chunk
        for (chunkNumber=0; chunkNumber < numChunks; chunkNumber++) {

            // Compute the offset of the current chunk
            chunkOffset = track.media.mediaInfo.sampleTable.chunkOffsets.offsets[chunkNumber] - begin;

            // If this is a new grouping of chunks with the same number of samples,
            // advance the sample mapping table index, unless this is the last entry
            // in the table
            if (chunkNumber == sampleMapFence) {

                // Get the number of samples for the current group of chunks from the
                // current entry in the samples to chunk mapping table
                samplesPerChunk = track.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleMapIndex].samplesPerChunk;

                // Advance the sample mapping table index.
                sampleMapIndex++;

                // If there is at least one mapping table entry left after this one
                // set the sample map fence
                // (i.e. the last chunk number in the group of chunks with the same
                // number of samples) to be the chunk number of the next mapping entry
                // minus 1.  Otherwise set the fence to the number of chunks.
                if (sampleMapIndex < sampleToChunkCount) {
                    sampleMapFence = track.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleMapIndex].firstChunk - 1;
                } else {
                    sampleMapFence = numChunks;
                }

            }  // end if on new group of chunks

            // Initialize the chunk size to zero
            chunkSize = 0;

            // Sum up the sample sizes from the sample size table for each individual
            // sample in the chunk
            int sampleSizeVar = track.media.mediaInfo.sampleTable.sampleSizes.sampleSize;
            if (sampleSizeVar < 1) {
                if (track.media.mediaInfo.sampleTable.sampleSizes.entrySizes == null
                        || samplesPerChunk > track.media.mediaInfo.sampleTable.sampleSizes.entrySizes.length - sampleSizeTableIndex) {
                    status = 1;
                    break;
                }
                sampleNumber = 0;
                while (sampleNumber < samplesPerChunk) {
                    chunkSize += track.media.mediaInfo.sampleTable.sampleSizes.entrySizes[sampleNumber + sampleSizeTableIndex];
                    sampleNumber++;
                }
            }
            else {
                // If all samples are the same size, use the sample size to determine
                // the chunk size
                chunkSize = samplesPerChunk*sampleSizeVar;
            }

            // Create a new chunk node and append it to the odsm node
            Element chunk = document.createElement("odsmChunk");
            elem.appendChild(chunk);

            // Set the chunk's offset & size attributes
            chunk.setAttribute("offset", String.valueOf(chunkOffset));
            chunk.setAttribute("size", String.valueOf(chunkSize));

            // If the offset is negative, set it to zero. If the offset is bigger than the
            // number of data bytes in the media data, assume that there are no more data
            // for the chunk.
            if (chunkOffset < 0) chunkOffset = 0;
            if (chunkOffset > totalBytes) {
                chunkOffset = totalBytes;
                chunkSize = 0;
            }

            // If the data for this chunk is partially located outside
            // the actual media data, adjust the chunk size to include only those
            // actual media data bytes that can be used
            else if (chunkOffset+chunkSize > totalBytes) {
                chunkSize = totalBytes - chunkOffset;
            }

            // Having located the data for the chunk, look for the Odsm embedded records
            // in each sample of this chunk
            if (chunkSize > 0) {

                // Position of the current byte in the sample buffer and number of
                // chunk bytes left to parse
                int sampleBufferPos = chunkOffset;
                int bytesLeft = chunkSize;

                // Use the data bytes of the data block if there are any, otherwise read
                // the chunk from the media data file
                byte[] sampleBuffer;
                if (data.bytes != null) {
                    sampleBuffer = data.bytes;
                } else {
                    int fileOffset = data.getFileOffset();
                    int dataLength = data.getDataLength();
                    fileOffset += 8;
                    int chunkStart = fileOffset + chunkOffset;
                    if (chunkSize > dataLength) {
                        chunkSize = dataLength;
                    }
                    sampleBuffer = new byte[chunkSize];
                    try {
                        inputFile.skip(chunkStart);
                        inputFile.read(sampleBuffer, 0, chunkSize);
                        sampleBufferPos = 0;
                    } catch (IOException e) {
                        System.out.print("IO exception [" + e.getMessage() + "] ");
                        System.out.print("reading media data file [" + mediaFile.getName() + "]");
                        return 1;
                    }
                }

                // Go through each sample byte by byte
                while (bytesLeft > 0) {

                    // Get the size of the current sample
                    if (track.media.mediaInfo.sampleTable.sampleSizes.entrySizes == null
                            || sampleSizeTableIndex >= track.media.mediaInfo.sampleTable.sampleSizes.entrySizes.length) {
                        status = 1;
                        break;
                    }
                    sampleSize = track.media.mediaInfo.sampleTable.sampleSizes.entrySizes[sampleSizeTableIndex];

                    // Create a new odsmSample node and append it to the chunk node
                    Element sample = document.createElement("odsmSample");
                    chunk.appendChild(sample);

                    // Set the sample's offset, size and time attributes
                    sample.setAttribute("offset", String.valueOf(sampleBufferPos));
                    sample.setAttribute("size", String.valueOf(sampleSize));
                    sample.setAttribute("time", String.valueOf(sampleTime));

                    // Advance to time for the next sample
                    sampleTime += sampleDuration;
                    remainingInDuration--;
                    if (remainingInDuration < 1) {
                        durationsTableIndex++;
                        if (durationsTableIndex < sampleDurationsCount) {
                            remainingInDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleCount;
                            sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDelta;
                        }
                    }

                    // Subtract the sample size from the bytes left in the chunk
                    bytesLeft -= sampleSize;

                    // While the current sample has more than one byte left to parse,
                    // go through the command data
                    while (sampleSize > 1 && sampleBufferPos + 1 < sampleBuffer.length) {

                        // Get odsm command as the first byte found in the command record byte buffer
                        int command = sampleBuffer[sampleBufferPos];
                        if (command < 0) command += 256;

                        // Advance the buffer's current byte
                        sampleBufferPos++;
                        sampleSize--;

                        // Get odsm command size, coded in groups of 7 bits where the high bit
                        // of each byte flags that another group follows
                        int commandSize = 0;
                        int quartet = sampleBuffer[sampleBufferPos];
                        if (quartet < 0) quartet += 256;
                        sampleBufferPos++;
                        sampleSize--;
                        while ((quartet & 0x80) != 0 && sampleBufferPos < sampleBuffer.length) {
                            commandSize = (commandSize + (quartet & 0x7F)) << 7;
                            quartet = sampleBuffer[sampleBufferPos];
                            if (quartet < 0) quartet += 256;
                            sampleBufferPos++;
                            sampleSize--;
                        }
                        commandSize += quartet;

                        // Check if the specified command size is greater than the actual number of
                        // data bytes left
                        int forceError = 0;
                        if (commandSize < 0 || commandSize > sampleSize) {
                            System.out.println("Invalid Odsm command, size=" + commandSize);
                            commandSize = sampleSize;
                            forceError = 1;
                        }
                        if (commandSize < 0) commandSize = 0;
                        if (commandSize > sampleBuffer.length - sampleBufferPos)
                            commandSize = sampleBuffer.length - sampleBufferPos;

                        // Parse and output the odsm command using a different method depending on
                        // the command type:
                        switch (command) {
                            case 1:
                                status = parseObjectDescrUpdate(sampleBuffer, commandSize, sampleBufferPos, sample);
                                break;
                            case 2:
                                status = parseObjectDescrRemove(sampleBuffer, commandSize, sampleBufferPos, sample);
                                break;
                            case 3:
                                status = parseEsDescrUpdate(sampleBuffer, commandSize, sampleBufferPos, sample);
                                break;
                            case 4:
                                status = parseEsDescrUpdate(sampleBuffer, commandSize, sampleBufferPos, sample);
                                break;
                            case 5:
                                status = parseIpmpDescrUpdate(sampleBuffer, commandSize, sampleBufferPos, sample);
                                break;
                            case 6:
                                status = parseIpmpDescrRemove(sampleBuffer, commandSize, sampleBufferPos, sample);
                                break;
                            default:
                                System.out.print("Invalid Odsm command (" + command);
                                System.out.println("), Size=" + commandSize);
                                status = 1;
                                break;
                        }  // end switch

                        // Advance the sample buffer position by the bytes needed for the command
                        sampleBufferPos += commandSize;
                        sampleSize -= commandSize;

                    }  // end while on more commands

                    // advance to the next sample
                    sampleSizeTableIndex++;

                }  // end while on more samples

            }  // end if on chunk size > 0

        }  // end for on more chunks

        // ---------------------------------------------------------------------------------------

        if (inputFile != null) {
            try {
                inputFile.close();
                inputFile = null;
            } catch (IOException e) {
                System.out.print("IO exception [" + e.getMessage() + "] ");
                System.out.println("closing input media data file [" + mediaFile.getName() + "]");
                return 1;
            }
        }

        // Return the status of the procedure
        return status;

    }  // end writeOdsm()


    // This private method creates and appends to the specified parent node a scene
    // sample data (Sdsm) node and the descendants corresponding to the specified
    // stream.
    //
    // Parameters:
    //   box = sdsm data block
    //   index = index of the sdsm track in the movie box
    //   bifsVersion = BIFS bitstream version
    //   begin = byte position of the actual Sdsm data
    //   parent = dom parent node of the sdsm node
    //
    // Returns:
    //   code indicating if the Sdsm sample data was succesfully written or not (0=success,
    //   1=error)
    private int writeSdsm(DataBlock box, int index, int bifsVersion, int begin, Element parent) {

        int chunkCount, chunkSize, samplesPerChunk;
        int chunkIndex, sampleSizeVar, sampleNumber;
        int chunkOffset;
        int sampleToChunkCount, sampleMapFence, sampleMapIndex;
        int status = 0;
        Element elem = null;

        // Variables for sample time computation
        int sampleStartTime = 0;
        int sampleDurationsCount = 0;
        int durationsTableIndex = 0;
        int remainingInDuration = 0;
        int sampleDuration = 0;

        // Declare and initialize the file stream for reading the media data file
        FileInputStream inputFile = null;

        // Get the specified track from the movie
        TrackBox track = movie.tracks[index];
        int trackID = track.trackHeader.trackId;

        // Check that a data block is specified
        if (box == null) return status;

        // Name of the Bifs Xml file
        String bifsFileName = baseName + "Bifs.xml";
        File mediaFile = box.getMediaFile();

        // If the box has no data, nothing to do
        if (box.getSize() > 8 || box.getLongSize() > 8) {

            // If the box has no data bytes and no media data file, nothing to do
            if (box.bytes != null || mediaFile != null) {

                // Create a dom element for the box, add the trackID and xmlFile attributes,
                // and append it to the box's parent node
                elem = document.createElement("sdsm");
                parent.appendChild(elem);
                elem.setAttribute("trackID", String.valueOf(trackID));
                elem.setAttribute("xmlFile", bifsFileName);

                // Create the element that specifies the Bifs configuration and append it
                // to the root of the output document
                Element bifsConfig = outputDocument.createElement("bifsConfig");
                outputDocument.getDocumentElement().appendChild(bifsConfig);

                // Set default values for the first three BIFSConfig fields
                int nodeIdBits = 0;
                int routeIdBits = 0;
                boolean commandStream = false;
                byte bifsConfigData[] = null;

                // Read the Bifs configuration data from the first sample description entry
                SampleEntry2 se = null;
                if (track.media.mediaInfo.sampleTable.sampleDescriptions.entries != null
                        && track.media.mediaInfo.sampleTable.sampleDescriptions.entries.length > 0)
                    se = track.media.mediaInfo.sampleTable.sampleDescriptions.entries[0];
                if (se != null) {
                    int configSize = se.getConfigLength();
                    byte config[] = se.getConfig();

                    if (config != null) {
                        bifsConfigData = extractDecoderSpecificInfo(config, configSize);
                    }
                }

                // Extract the Node and Route IdBits based on the stream version and
                // set the commandStream flag
                if (bifsConfigData != null && bifsConfigData.length >= (bifsVersion == 2 ? 3 : 2)) {

                    // If this is Version 2 BIFS
                    if (bifsVersion == 2) {

                        // Version 2 BIFS uses the BIFS v2 configuration
                        closed = true;

                        // Node Id bits are bits 5..1 of the first byte, Route Id bits are
                        // bit 0 of the first byte and the upper four bits of the second byte,
                        // the command stream flag is bit 6 of the third byte
                        nodeIdBits = (bifsConfigData[0]>>1) & 31;
                        routeIdBits = ((bifsConfigData[0]&1) << 4) + ((bifsConfigData[1]>>4) & 15);
                        commandStream = (bifsConfigData[2] & 0x40) != 0;
                    }

                    // Else this is Version 1 BIFS
                    else {

                        closed = false;

                        // Node Id bits are the upper five bits of the first byte, Route Id
                        // bits are the lower three bits of the first byte and the upper two
                        // bits of the second byte, the command stream flag is bit 5 of the
                        // second byte
                        nodeIdBits = (bifsConfigData[0]>>3) & 31;
                        routeIdBits = ((bifsConfigData[0]&7) << 2) + ((bifsConfigData[1]>>6) & 3);
                        commandStream = (bifsConfigData[1] & 0x20) != 0;
                    }

                    if (nodeIdBits < 1) nodeIdBits = 1;
                    if (routeIdBits < 1) routeIdBits = 1;
                }
                bifsConfig.setAttribute("nodeIdBits", String.valueOf(nodeIdBits));
                bifsConfig.setAttribute("routeIdBits", String.valueOf(routeIdBits));
                bifsConfig.setAttribute("commandStream", String.valueOf(commandStream));
                bifsConfig.setAttribute("useBIFSv2Config", String.valueOf(closed));

                // If the BIFS v2 configuration is used, set the additional attributes
                if (closed) {

                    if (bifsConfigData != null && bifsConfigData.length >= 3) {

                        boolean use3DMeshCoding = false;
                        if ((bifsConfigData[0] & 0x80) != 0) {
                            use3DMeshCoding = true;
                        }
                        boolean usePredictiveMFField = false;
                        if ((bifsConfigData[0] & 0x40) != 0) {
                            usePredictiveMFField = true;
                        }

                        int bitEntropy = 0;

                        int protoIdBits = 0;
                        protoIdBits = ((bifsConfigData[1] & 15) << 1) + ((bifsConfigData[2] >> 7) & 1);

                        bifsConfig.setAttribute("use3DMeshCoding", String.valueOf(use3DMeshCoding));
                        bifsConfig.setAttribute("usePredictiveMFField", String.valueOf(usePredictiveMFField));
                        bifsConfig.setAttribute("protoIdBits", String.valueOf(protoIdBits));
                    }

                }  // end if on closed

                // Create a new SdsmCommandDecoder object, passing the Xml output document
                SdsmCommandDecoder sdsmDecoder = new SdsmCommandDecoder(outputDocument);

                // If there is a media data file, create a file stream for reading it
                inputFile = null;
                if (mediaFile != null) {
                    try {
                        inputFile = new FileInputStream(mediaFile);
                    } catch (IOException e) {
                        System.out.print("IO exception [" + e.getMessage() + "] ");
                        System.out.print("opening media data file [" + mediaFile.getName() + "]");
                        return 1;
                    }
                }

                // Specify the data offset for the box, to be added to the chunk offset
                // in the box, in order to get the actual position in the data stream
                // for each chunk
                long boxDataOffset = box.getFileOffset();
                boxDataOffset += 8;

                // Specify the extent of the data portion of the box, i.e. the
                // position beyond which there are no data bytes for the BIFS stream
                long boxDataEnd = boxDataOffset + box.getDataLength();

                // Initialize the overall byte counter to zero
                long dataStreamByteCount = 0;

                // Adjust the start of the BIFS byte position pointer to the start
                // of the box's data portion
                begin += 8;

                // Get the number of chunks in the scene's associated media data
                chunkCount = track.media.mediaInfo.sampleTable.chunkOffsets.entryCount;
                if (track.media.mediaInfo.sampleTable.chunkOffsets.offsets == null) chunkCount = 0;
                else chunkCount = Math.min(chunkCount, track.media.mediaInfo.sampleTable.chunkOffsets.offsets.length);

                // Get the number of samples to chunk mapping table entries
                sampleToChunkCount = track.media.mediaInfo.sampleTable.sampleToChunk.entryCount;
                if (track.media.mediaInfo.sampleTable.sampleToChunk.entries == null) sampleToChunkCount = 0;
                else sampleToChunkCount = Math.min(sampleToChunkCount, track.media.mediaInfo.sampleTable.sampleToChunk.entries.length);

                // Get the number of sample duration entries in the scene
                sampleDurationsCount = track.media.mediaInfo.sampleTable.timeToSample.entryCount;
                if (track.media.mediaInfo.sampleTable.timeToSample.entries == null) sampleDurationsCount = 0;
                else sampleDurationsCount = Math.min(sampleDurationsCount, track.media.mediaInfo.sampleTable.timeToSample.entries.length);

                // Initialize sample duration table index and remaining sample durations counter
                durationsTableIndex = 0;
                if (sampleDurationsCount > 0) {
                    remainingInDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleCount;
                    sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDelta;
                }

                // Initialize chunk map indexes

                // This will hold the index of the sample to chunk mapping
                // table entry for the current chunk
                sampleMapIndex = 0;

                // This will hold the number of the last chunk in the current
                // group of chunks with the same number of samples
                sampleMapFence = 0;

                // This will hold the index of the sample size table entry for
                // the current sample
                int sampleSizeIndex = 0;

                // This will hold the number of samples per chunk in the current
                // group of chunks with the same number of samples
                samplesPerChunk = 0;

                // Go through each chunk list its offset and total size
                for (chunkIndex=0; chunkIndex < chunkCount; chunkIndex++) {

                    // Compute the offset of the current chunk
                    chunkOffset = track.media.mediaInfo.sampleTable.chunkOffsets.offsets[chunkIndex] - begin;

                    // If this is a new grouping of chunks with the same number of samples,
                    // advance the sample mapping table index, unless this is the last entry
                    // in the table
                    if (sampleMapFence == chunkIndex) {

                        if (sampleMapIndex >= sampleToChunkCount) return 1;

                        // Get the number of samples for the current group of chunks from the
                        // current entry in the samples to chunk mapping table
                        samplesPerChunk = track.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleMapIndex].samplesPerChunk;

                        // Advance the sample mapping table index.
                        sampleMapIndex++;

                        // If there is at least one mapping table entry left after this one
                        // set the sample map fence to be the chunk number of the next mapping
                        // entry minus 1.  Otherwise set the fence beyond the last chunk.
                        if (sampleMapIndex < sampleToChunkCount) {
                            sampleMapFence = track.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleMapIndex].firstChunk - 1;
                        } else {
                            sampleMapFence = chunkCount + 1;
                        }

                    }  // end if on new group of chunks

                    if (samplesPerChunk <= 0 || samplesPerChunk > Integer.MAX_VALUE - 2) return 1;
                    if (track.media.mediaInfo.sampleTable.sampleSizes.sampleSize < 1
                            && (track.media.mediaInfo.sampleTable.sampleSizes.entrySizes == null
                                || samplesPerChunk > track.media.mediaInfo.sampleTable.sampleSizes.entrySizes.length - sampleSizeIndex))
                        return 1;

                    double sampleTimes[] = new double[samplesPerChunk+2];

                    // Use the number of samples per chunk for this chunk to sum
                    // up the sample sizes from the sample size table for each
                    // individual sample in the chunk
                    chunkSize = 0;
                    sampleSizeVar = track.media.mediaInfo.sampleTable.sampleSizes.sampleSize;

                    // If all samples are not of the same size, sum up the individual
                    // sample sizes
                    if (sampleSizeVar < 1) {
                        sampleNumber = 0;
                        while (sampleNumber < samplesPerChunk) {
                            chunkSize += track.media.mediaInfo.sampleTable.sampleSizes.entrySizes[sampleNumber + sampleSizeIndex];
                            sampleNumber++;
                        }
                    } else {
                        // If all samples are the same size, use the sample size to determine
                        // the chunk size
                        chunkSize = samplesPerChunk*sampleSizeVar;
                    }

                    // Compute the sample times of the samples in this chunk
                    status = computeSampleTimes(track, sampleStartTime, durationsTableIndex, remainingInDuration, samplesPerChunk, sampleTimes);

                    sampleNumber = 0;
                    while (sampleNumber < samplesPerChunk) {

                        // Update the start time, the sample size table index and the
                        // sample duration table index for the next sample
                        sampleStartTime += sampleDuration;
                        sampleNumber++;
                        sampleSizeIndex++;
                        remainingInDuration--;
                        if (remainingInDuration < 1) {
                            durationsTableIndex++;
                            if (durationsTableIndex < sampleDurationsCount) {
                                remainingInDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleCount;
                                sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDelta;
                            }
                        }

                    }  // end while on more samples


                    // Create a new chunk node and append it to the sdsm node
                    Element chunk = document.createElement("chunk");
                    elem.appendChild(chunk);

                    // Set the chunk's offset & size attributes
                    chunk.setAttribute("offset", String.valueOf(chunkOffset));
                    chunk.setAttribute("size", String.valueOf(chunkSize));

                    // If the offset is negative, set it to zero. If the offset is bigger than
                    // the number of bytes in the media data, assume that there are no more
                    // data for the chunk.
                    if (chunkOffset < 0) chunkOffset = 0;
                    if (chunkOffset > box.getSize() - 8) {
                        chunkOffset = box.getSize() - 8;
                        chunkSize = 0;
                    }

                    // If the data for this chunk is partially located outside
                    // the actual media data, adjust the chunk size to include only those
                    // actual media data bytes that can be used
                    else if (chunkOffset+chunkSize > box.getSize() - 8) {
                        chunkSize = box.getSize() - chunkOffset - 8;
                    }

                    // If the output document is valid and chunk size > 0 then parse the
                    // chunk and write the Bifs data to the output document
                    if ((outputDocument != null && chunkSize > 0)) {

                        // If the data block has its content, pass it to the decoder
                        if (box.getContent() != null) {

                            status = sdsmDecoder.decode(box.getContent(), chunkOffset, chunkSize, sampleTimes);

                        }

                        // Otherwise, the data must be read from the media data file
                        else {

                            // Adjust the offset of the current chunk for the start of the data stream
                            long chunkStart = chunkOffset + boxDataOffset;

                            // If the chunk extends beyond the end of the data portion, cutoff the
                            // chunk's size
                            if (chunkSize > (int)(boxDataEnd - dataStreamByteCount))
                                chunkSize = (int)(boxDataEnd - dataStreamByteCount);

                            // Now find the difference between the current chunk start position
                            // and the number of bytes read from the data stream so far
                            long nbytes = chunkStart - dataStreamByteCount;

                            // If the difference is positive, we must skip some bytes in the
                            // input file to get to the beginning of the next chunk
                            if (nbytes > 0) {
                                try {
                                    nbytes = inputFile.skip(nbytes);
                                    dataStreamByteCount += nbytes;
                                } catch (IOException e) {
                                    System.out.print("IO exception [" + e.getMessage() + "] ");
                                    System.out.print("reading media data file [" + mediaFile.getName() + "]");
                                    return 1;
                                }
                            }

                            // Now, if the chunk size is greater than zero, create a byte buffer
                            // for the command data, read the chunk from the input file and
                            // increment the data stream byte count
                            byte[] cbuffer = null;
                            if (chunkSize > 0) {
                                cbuffer = new byte[chunkSize];
                                try {
                                    nbytes = inputFile.read(cbuffer, 0, chunkSize);
                                } catch (IOException e) {
                                    System.out.print("IO exception [" + e.getMessage() + "] ");
                                    System.out.print("reading media data file [" + mediaFile.getName() + "]");
                                    return 1;
                                }
                                dataStreamByteCount += nbytes;

                                // Pass the byte buffer to the decoder
                                status = sdsmDecoder.decode(cbuffer, 0, chunkSize, sampleTimes);
                            }
                            else {
                                System.out.println("Warning: chunk size is zero for chunk " + chunkIndex);
                            }

                        }  // end else chunk data read from the media data file

                    }  // end if chunk size > 0

                }  // end for on more chunks

                // Close the media data file
                if (inputFile != null) {
                    try {
                        inputFile.close();
                        inputFile = null;
                    } catch (IOException e) {
                        System.out.print("IO exception [" + e.getMessage() + "] ");
                        System.out.println("closing input media data file [" + mediaFile.getName() + "]");
                        return 1;
                    }
                }

            }  // end if on data bytes or media data file

        }  // end if on the box has data

        // Return the status to the calling method
        return status;

    }  // end of writeSdsm()


    // This private method creates and appends to the specified parent node a sound media
    // header (smhd) node corresponding to the specified sound media header box.
    //
    // Parameters:
    //   smhd = sound media header box
    //   parent = dom node to which the smhd node is to be appended
    //
    // Returns:
    //   code indicating if the sound header box was succesfully written or not (0=success,
    //   1=error)
    private int writeSmhd(SoundMediaHeader smhd, Element parent) {

        int value;
        int status = 0;

        // If the specified sound header box is valid,
        if (smhd != null) {

            // If the box has data
            if (smhd.getSize() > 12) {

                // Create a node of type smhd and add the created node to
                // the specified parent
                Element elem = document.createElement("smhd");
                parent.appendChild(elem);

                // Get the value of the version&flags integer
                value = smhd.getVersionAndFlags();
                int version = (value >> 24);
                if (version != 0) elem.setAttribute("version", String.valueOf(version));
                int flags = value - (version << 24);
                if (flags != 0) elem.setAttribute("flags", String.valueOf(flags));

                // Get the value of the balance value and set it as the
                // value of the balance attribute
                elem.setAttribute("balance", String.valueOf(smhd.getBalance()));

            }  // end if on the sound header box has data

        }  // end if on the sound header box is valid

        // Return the status of the method
        return status;

    }  // end of writeSmhd()

}
