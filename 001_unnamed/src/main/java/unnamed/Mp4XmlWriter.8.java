package unnamed;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Mp4XmlWriter {
    public static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    private Movie movie;
    private boolean isQuickTime = false;
    private Document document;
    private Document outputDocument;
    private int movieCapacity = 32;
    private boolean flag = false;
    private String text = null;


    private int appendVideoMediaHeader(VideoMediaHeader videoMediaheader, Element xmlParent) {
        // Only headers larger than 12 bytes are written. Smaller ones produce no vmhd element.
        if (videoMediaheader != null && videoMediaheader.getSize() > 12) {
            Element videoMediaHeaderElement = document.createElement("vmhd");
            xmlParent.appendChild(videoMediaHeaderElement);

            int versionFlags = videoMediaheader.getVersionFlags();
            // This is an arithmetic shift, so a set high bit yields a negative version.
            // Subtracting version << 24 leaves the low 24 bits as flags. For example, 0x00000001
            // gives version 0 and flags 1, and both attributes are then omitted as defaults.
            int version = (versionFlags >> 24);
            if (version != 0)
                videoMediaHeaderElement.setAttribute("version", String.valueOf(version));


            int flags = versionFlags - (version << 24);

            if (flags != 1)
                videoMediaHeaderElement.setAttribute("flags", String.valueOf(flags));


            videoMediaHeaderElement.setAttribute("transferMode", String.valueOf(videoMediaheader.getGraphicsMode()));

            if (videoMediaheader.getOpColorRed() != 0)
                videoMediaHeaderElement.setAttribute("opColorRed", String.valueOf(videoMediaheader.getOpColorRed()));

            if (videoMediaheader.getOpColorGreen() != 0)
                videoMediaHeaderElement.setAttribute("opColorGreen", String.valueOf(videoMediaheader.getOpColorGreen()));

            if (videoMediaheader.getOpColorBlue() != 0)
                videoMediaHeaderElement.setAttribute("opColorBlue", String.valueOf(videoMediaheader.getOpColorBlue()));
        }

        // Always returns 0, so callers never see a failure from this method.
        return 0;
    }

    /**
     * Parses the file into the movie model and appends ftyp, per-track mdat, then moov or cmov,
     * then cprt elements under the document root. Returns 1 when the file is shorter than 8 bytes,
     * otherwise the last recorded error code. Both documents are kept in fields, so an instance
     * serves one file at a time.
     */
    public int readMpeg4File(String inputFile, Document xmlDoc, Document mediaDoc) {
        int errorCode = 0;
        System.out.println("Reading mpeg4 binary file [" + inputFile + "]");

        document = xmlDoc;
        outputDocument = mediaDoc;
        Element rootElement = document.getDocumentElement();

        // The file is treated as QuickTime only by its extension, compared case-insensitively.
        // Content is not checked.
        if (inputFile.toLowerCase().endsWith(".mov"))
        {
            isQuickTime = true;
        }

        File localFile = new File(inputFile);
        int iNodeLength = (int) localFile.length();

        // Fewer than 8 bytes cannot hold even one box header made of size and type.
        if (iNodeLength < 8) {
            System.out.println();
            System.out.println("Size of MP4/QT file (" + iNodeLength + ") is not valid");
            System.out.println("Goodbye!");
            return 1;
        }


        // Counters and flags are reset before the reader fills the model.
        movie = new Movie(movieCapacity);
        movie.position = 0;
        movie.fileSize = iNodeLength;
        movie.trackCount = 0;
        movie.level = 0;
        movie.mediaDataCount = 0;
        movie.freeCount = 0;
        movie.compressed = false;

        Mp4Reader vbReader = new Mp4Reader(true, false);

        vbReader.read(localFile, movie);

        if (movie.compressed) {
            // Write compressed moov element
            errorCode = writeCmov(movie.compressedMovie, rootElement);
        }

        // Display File Type (ftyp)
        if (movie.getFileTypeSize() > 0) {
            Element fileTypeElement = document.createElement("ftyp");
            rootElement.appendChild(fileTypeElement);
            fileTypeElement.setAttribute("size", String.valueOf(movie.getFileTypeSize()));
            fileTypeElement.setAttribute("major_brand", movie.getMajorBrand());
            fileTypeElement.setAttribute("minor_version", String.valueOf(movie.getMinorVersion()));

            int compatibilityCount = movie.getCompatibleBrandCount();

            for (int indexCompatibility = 0; indexCompatibility < compatibilityCount; indexCompatibility++) {

                Element compatibleBrandElement = document.createElement("compatible_brand");
                fileTypeElement.appendChild(compatibleBrandElement);

                compatibleBrandElement.setAttribute("brand", String.valueOf(movie.getCompatibleBrand(indexCompatibility)));
            }
        }

        //
        // Display all Tracks mdat data
        //
        int iMdatHintCount = 0;
        int iMdatVideoCount = 0;
        int iMdatSoundCount = 0;
        int iMdatJpegCount = 0;
        int iMdatOtherCount = 0;


        for (int mediaIndex = 0; mediaIndex < movie.mediaDataCount; mediaIndex++) {
            // Display mdat media if we did not see movie as compressed
            if (errorCode != 0) {
                continue;
            }


            MediaData mediaData = movie.mediaData[mediaIndex];


            int mediaOffset = mediaData.offset;
            int mediaFinalOffset = mediaOffset + mediaData.getSize();

            //
            // Now loop through the tracks and only display the mdat data
            // associated with each track
            //

            Element mdatElement = document.createElement("mdat");
            rootElement.appendChild(mdatElement);
            mdatElement.setAttribute("mdatId", String.valueOf(mediaIndex));
            // Reports the payload size without the 8-byte box header.
            mdatElement.setAttribute("size", String.valueOf(mediaData.getSize() - 8));

            for (int iTrack = 0; iTrack < movie.trackCount; iTrack++) {

                Track trackNode2 = movie.tracks[iTrack];

                if (trackNode2 != null && trackNode2.media != null && trackNode2.media.mediaInfo != null) {
                    if (trackNode2.media.mediaInfo.sampleTable != null) {
                        if (trackNode2.media.mediaInfo.sampleTable.chunkOffsets != null) {
                            if (trackNode2.media.mediaInfo.sampleTable.chunkOffsets.getEntryCount() >= 1) {
                                if (trackNode2.media.mediaInfo.sampleTable.chunkOffsets.offsets != null) {

                                    int trackChunkOffset = trackNode2.media.mediaInfo.sampleTable.chunkOffsets.offsets[0];

                                    // A track is listed under this mdat only when its first chunk
                                    // offset lies in [mediaOffset, mediaFinalOffset). The end is
                                    // exclusive, and an offset of 0 never matches.
                                    if (trackChunkOffset > 0 && trackChunkOffset >= mediaOffset && trackChunkOffset < mediaFinalOffset) {

                                        int iCodecId = 0;
                                        int mediaCodecType = 0;

                                        if (trackNode2.media.mediaInfo.sampleTable.decoderConfig != null) {
                                            DecoderConfig decoderConfig = trackNode2.media.mediaInfo.sampleTable.decoderConfig;

                                            // Only the first sample description entry determines
                                            // the codec.
                                            FourCharCode fourCharCode = decoderConfig.entries[0].getFormat();
                                            String mp4CodecFourcc = "";
                                            mp4CodecFourcc += fourCharCode.chars[0];
                                            mp4CodecFourcc += fourCharCode.chars[1];
                                            mp4CodecFourcc += fourCharCode.chars[2];
                                            mp4CodecFourcc += fourCharCode.chars[3];


                                            if (isQuickTime) {
                                                // The types 4 and 5 set here select the same video
                                                // and sound writers as the ESDS branch below.
                                                if (mp4CodecFourcc.equals("MPG4") || mp4CodecFourcc.equals("mp4v")) {
                                                    iCodecId = 32;
                                                    mediaCodecType = 4;
                                                } else if (mp4CodecFourcc.equals("mp4a")) {
                                                    iCodecId = 64;
                                                    mediaCodecType = 5;
                                                }
                                            } else {
                                                if (decoderConfig.entries[0].getEsdsLength() > 0) {
                                                    byte[] specInfo = decoderConfig.entries[0].getEsds();
                                                    // Takes the smaller of the declared ESDS length and
                                                    // the real array length, so every read below is
                                                    // bounded by the bytes actually present.
                                                    int iLen1 = Math.min(decoderConfig.entries[0].getEsdsLength(), specInfo.length);

                                                    int tempIndex = 0;
                                                    int esTag;
                                                    int tempSize;


                                                    esTag = (iLen1 > 0) ? specInfo[tempIndex] : 0;

                                                    tempSize = 0;
                                                    if (esTag == 0x03) {
                                                        tempIndex++;
                                                        while (tempIndex < iLen1 && (specInfo[tempIndex] & 0x80) != 0) {
                                                            tempSize = (tempSize << 7) + (specInfo[tempIndex] & 0x7F);
                                                            tempIndex++;
                                                        }
                                                        if (tempIndex < iLen1) {
                                                            tempSize = (tempSize << 7) + (specInfo[tempIndex] & 0x7F);
                                                        }
                                                        // skip last size byte and ES_ID
                                                        tempIndex += 3;

                                                        if (tempIndex < iLen1) {
                                                            // This byte holds the ES_Descriptor flags. 0x80 adds
                                                            // a two-byte dependency id, 0x40 adds a length byte
                                                            // followed by that many URL bytes, and 0x20 adds a
                                                            // two-byte OCR id. Each set flag is skipped in that
                                                            // order so the scan lands on the next descriptor.
                                                            byte payLoad = specInfo[tempIndex];

                                                            if (payLoad == (byte) 0x00) {
                                                                tempIndex++;
                                                            } else {
                                                                tempIndex++;
                                                                if ((payLoad & 0x80) != 0) {
                                                                    tempIndex += 2;
                                                                }
                                                                if ((payLoad & 0x40) != 0 && tempIndex < iLen1) {
                                                                    int iLen2 = (specInfo[tempIndex]) & 0xFF;
                                                                    tempIndex += (iLen2 + 1);
                                                                }
                                                                if ((payLoad & 0x20) != 0) {
                                                                    tempIndex += 2;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Look for decSpecificInfo tag
                                                    while (tempIndex < iLen1 && specInfo[tempIndex] != 0x04) {
                                                        tempIndex++;
                                                        if (tempIndex >= iLen1) {
                                                            break;
                                                        }
                                                        tempSize = 0;
                                                        while ((specInfo[tempIndex] & 0x80) != 0) {
                                                            tempSize = (tempSize << 7) + (specInfo[tempIndex] & 0x7F);
                                                            tempIndex++;
                                                            if (tempIndex >= iLen1) {
                                                                break;
                                                            }
                                                        }
                                                        if (tempIndex >= iLen1) {
                                                            break;
                                                        }
                                                        int skipSize = (tempSize << 7) + (specInfo[tempIndex] & 0x7F);
                                                        // Stops the scan when the declared length is
                                                        // negative from overflow or would run to or past the
                                                        // end of the buffer. Without this, tempIndex could
                                                        // jump beyond iLen1.
                                                        if (skipSize < 0 || skipSize >= iLen1 - tempIndex) {
                                                            tempIndex = iLen1;
                                                            break;
                                                        }
                                                        tempIndex += skipSize;
                                                    }

                                                    // Now see if we have a DecSpecificInfo entry
                                                    if (tempIndex < iLen1 && specInfo[tempIndex] == 0x04) {

                                                        tempIndex++;
                                                        if (tempIndex < iLen1) {

                                                            tempSize = 0;
                                                            while (tempIndex < iLen1 && (specInfo[tempIndex] & 0x80) != 0) {
                                                                tempSize = (tempSize << 7) + (specInfo[tempIndex] & 0x7F);
                                                                tempIndex++;
                                                            }

                                                            if (tempIndex < iLen1) {
                                                                tempSize = (tempSize << 7) + (specInfo[tempIndex] & 0x7F);
                                                                tempIndex++;

                                                                if (tempIndex + 1 < iLen1) {
                                                                    iCodecId = (specInfo[tempIndex]) & 0xFF;
                                                                    // The first payload byte of the tag 0x04 descriptor
                                                                    // is read as the codec id, and the upper six bits of
                                                                    // the second byte as the stream type. For example, a
                                                                    // second byte of 0x15 gives 0x15 >> 2 = 5, which
                                                                    // routes to the sound writer.
                                                                    mediaCodecType = (specInfo[tempIndex + 1] >> 2) & 0xFF;
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }

                                        }

                                        if (mediaCodecType < 0)
                                            mediaCodecType += 256;

                                        if (iCodecId < 0)
                                            iCodecId += 256;

                                        // A type of 0 means none of the paths above produced a
                                        // stream type: no known QuickTime fourcc, no ESDS, or no
                                        // tag 0x04 descriptor. The track handler's four-character
                                        // type decides the writer instead.
                                        if (mediaCodecType == 0) {
                                            //
                                            // Codec Type is from IOD so use A/V codec type
                                            //
                                            String friendlyType = "";
                                            // With no handler, friendlyType stays empty and the
                                            // track goes to the generic mdat writer.
                                            if (trackNode2.media.handler != null && trackNode2.media.handler.handlerType != null) {
                                                friendlyType += trackNode2.media.handler.handlerType.chars[0];
                                                friendlyType += trackNode2.media.handler.handlerType.chars[1];
                                                friendlyType += trackNode2.media.handler.handlerType.chars[2];
                                                friendlyType += trackNode2.media.handler.handlerType.chars[3];
                                            }

                                            if (friendlyType.equalsIgnoreCase("hint")) {
                                                // Each per-type counter is passed as that track's
                                                // index within the mdat and is then incremented.
                                                // sdsm and odsm tracks take no index.
                                                appendHintMedia(mediaData, iTrack, iCodecId, iMdatHintCount, mediaOffset, mdatElement);
                                                iMdatHintCount++;

                                            } else if (friendlyType.equalsIgnoreCase("vide")) {
                                                writeMediaFile2(mediaData, iTrack, iCodecId, iMdatVideoCount, mediaOffset, mdatElement);
                                                iMdatVideoCount++;

                                            } else if (friendlyType.equalsIgnoreCase("soun")) {
                                                writeMediaFile(mediaData, iTrack, iCodecId, iMdatSoundCount, mediaOffset, mdatElement);
                                                iMdatSoundCount++;

                                            } else if (friendlyType.equalsIgnoreCase("sdsm")) {
                                                writeSdsm(mediaData, iTrack, iCodecId, mediaOffset, mdatElement);

                                            } else if (friendlyType.equalsIgnoreCase("odsm")) {
                                                writeOdsm(mediaData, iTrack, iCodecId, mediaOffset, mdatElement);

                                            } else if (friendlyType.equalsIgnoreCase("mjsm")) {
                                                writeMpegJ(mediaData, iTrack, iCodecId, iMdatJpegCount, mediaOffset, mdatElement);
                                                iMdatJpegCount++;

                                            } else {
                                                appendMdatMedia(mediaData, iTrack, iCodecId, iMdatOtherCount, mediaOffset, mdatElement);
                                                iMdatOtherCount++;
                                            }
                                        } else {
                                            //
                                            // Codec Type is from ESDS atom so use real codec type
                                            //

                                            if (mediaCodecType == 0x01) {
                                                writeOdsm(mediaData, iTrack, iCodecId, mediaOffset, mdatElement);

                                            } else if (mediaCodecType == 0x03) {
                                                writeSdsm(mediaData, iTrack, iCodecId, mediaOffset, mdatElement);

                                            } else if (mediaCodecType == 0x04) {
                                                writeMediaFile2(mediaData, iTrack, iCodecId, iMdatVideoCount, mediaOffset, mdatElement);
                                                iMdatVideoCount++;

                                            } else if (mediaCodecType == 0x05) {
                                                writeMediaFile(mediaData, iTrack, iCodecId, iMdatSoundCount, mediaOffset, mdatElement);
                                                iMdatSoundCount++;

                                            } else if (mediaCodecType == 0x09) {
                                                writeMpegJ(mediaData, iTrack, iCodecId, iMdatJpegCount, mediaOffset, mdatElement);
                                                iMdatJpegCount++;

                                            } else {

                                                appendMdatMedia(mediaData, iTrack, iCodecId, iMdatOtherCount, mediaOffset, mdatElement);
                                                iMdatOtherCount++;
                                            }
                                        }


                                    }
                                }
                            }
                        }
                    }
                }
            }
            errorCode = 0;
        }


        //
        // Write movie header if we did not need write it already
        //
        if (!movie.compressed) {

            Element moovElement = document.createElement("moov");
            rootElement.appendChild(moovElement);

            // Header, user data and descriptor are each written only while no earlier step has
            // failed.
            if (errorCode == 0) {
                // Write moov header
                errorCode = writeMovieHeader(movie.movieHeader, moovElement);
            }

            if (errorCode == 0) {
                if (movie.userData != null)
                    errorCode = appendUserData(movie.userData, moovElement);
            }

            if (errorCode == 0) {
                // initialObjectDescriptor is dereferenced without a null check. A non-negative
                // descriptor id selects iods, otherwise the plain object descriptor is written.
                if (movie.initialObjectDescriptor.getDescriptorId() >= 0) {
                    // Write IOD node
                    errorCode = appendIods(movie.initialObjectDescriptor, moovElement);
                } else {

                    // Write OD Node
                    errorCode = appendObjectDescriptor(movie.objectDescriptor, moovElement);
                }
            }

            //
            // Write Track Boxes
            //
            for (int trackIndex = 0; trackIndex < movie.trackCount; trackIndex++) {
                // Every track is written even after a failure, and each result replaces errorCode.
                errorCode = appendTrack(movie.tracks[trackIndex], moovElement);
            }
        }

        //
        // Write Copyright box
        if (movie.copyright != null) {
            errorCode = writeCprt(movie.copyright, rootElement);
        }

        return errorCode;
    }

    /**
     * Walks a list of descriptors starting at iStart across esLen bytes and appends results under
     * byteData2. Returns 1 if any length or tag was invalid or a trailing byte remained. Otherwise
     * it returns the result of the last ES descriptor content parse.
     */
    private int parseEsDescriptor(byte[] oesList, int esLen, int iStart, Element byteData2) {

        int errorCode = 0;
        int oesRemaining = esLen;
        int oesLen;

        // Each pass needs at least two bytes, one for the tag and one for the size. The loop step
        // subtracts the body length after the header bytes have already been counted.
        for (; oesRemaining > 1 && iStart >= 0 && iStart + 1 < oesList.length; oesRemaining -= oesLen) {
            int oesTag = oesList[iStart];
            iStart++;
            oesRemaining--;
            if (oesTag < 0) {
                oesTag = oesTag + 256;
            }

            // Descriptor size is stored in 7-bit chunks, high bit marks continuation
            int oesSize = 0;
            int oesLen1 = oesList[iStart];
            if (oesLen1 < 0) {
                oesLen1 = oesLen1 + 256;
            }
            iStart++;
            oesRemaining--;
            while ((oesLen1 & 0x80) != 0 && oesRemaining > 0 && iStart < oesList.length) {
                // Because + binds tighter than <<, this is (oesSize + low7) << 7, and the final
                // byte is added at 446. The result matches standard 7-bit accumulation: bytes 0x81
                // 0x82 0x03 give ((1 << 7) + 2) << 7 + 3 = 16643.
                oesSize = oesSize + (oesLen1 & 0x7F) << 7;
                oesLen1 = oesList[iStart];
                if (oesLen1 < 0) {
                    oesLen1 = oesLen1 + 256;
                }
                iStart++;
                oesRemaining--;
            }
            oesLen = oesSize + oesLen1;

            // An out-of-range length is clamped to what remains, so the loop still ends. The error
            // flag is set, but case 0x03 below can overwrite it.
            if (oesLen < 0 || oesLen > oesRemaining) {
                System.out.println("Invalid ES_Desc, size=" + oesLen);
                oesLen = Math.max(oesRemaining, 0);
                errorCode = 1;
            }

            switch (oesTag) {
                case 0x03:
                    // parse ES Descriptor
                    errorCode = parseEsDescriptorContent(oesList, oesLen, iStart, byteData2);
                    break;
                case 0x0f:
                    {
                        // Parse ES_ID_REF Descriptor
                        Element idRefElement = document.createElement("EsIdRef");

                        // The ES id is two bytes, big-endian. For example, 0x01 0x02 gives 258.
                        if (oesLen > 1 && iStart + 1 < oesList.length) {
                            int oesB1 = oesList[iStart];
                            iStart++;
                            if (oesB1 < 0) {
                                oesB1 = oesB1 + 256;
                            }

                            int oesB2 = oesList[iStart];
                            iStart++;
                            if (oesB2 < 0) {
                                oesB2 = oesB2 + 256;
                            }
                            // Shrinking oesLen by the two bytes already consumed keeps iStart at
                            // 489 landing on the end of this descriptor.
                            oesRemaining -= 2;
                            oesLen -= 2;
                            idRefElement.setAttribute("EsId", String.valueOf((oesB1 << 8) + oesB2));
                            byteData2.appendChild(idRefElement);
                        }
                        break;
                    }
                default:
                    System.out.print("Invalid ES Descriptor Tag (" + oesTag);
                    System.out.println("), Size=" + oesLen);
                    errorCode = 1;
                    break;
            }
            iStart += oesLen;
        }

        // A single leftover byte cannot form a descriptor. It is consumed and reported as an
        // error.
        if (oesRemaining > 0) {
            if (iStart >= 0 && iStart < oesList.length) {
                byte oesByte = oesList[iStart];
                iStart++;
            }
            oesRemaining--;
            errorCode = 1;
        }

        return errorCode;
    }

}
