package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Class Mp4XmlWriter outputs a MovieBox in XML form,
// and all the constituent media data files.
//
public class Mp4XmlWriter {
  public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
  private MovieBox movie;
  private boolean  enabled  = false;
  private Document document = null;
  private boolean suppressTracks = false;

  // Output directory and base name for the written media files.
  private String outputDir = null;
  private String baseName = null;

  private int writeMediaFile(MediaData md,int trackIndex,int type,int counter,
    int mdatHeaderSize,Element mediaFiles) {
    TrackBox t;
    int chunkOffset =  0,sampleCounter =  0;
    int chunkSize =  0,chunkSampleCount =  0,sampleOffset =  0;
    int trackID =  0,initialChunkOffset =  0;
    int sampleSize = 0,stscIndex = 0,nextStscStart = 0;
    int channelIndex = 0,mpeg4AudioObjectType = 0,fsIndex = 0,adtsProfile = 0;
    Element chunk =  null;
    Element mediaFile =  null;
    FileOutputStream outputf =  null;
    String outputFileName =  null;
    FileInputStream is =  null;
    File mdf =  null;
    boolean isAAC =  false,appendADTS =  false;
    boolean insertPce = true;
    long streamOffset =  0,dataStart =  0,dataEnd =  0,ftoSkip =  0;
    int sampleBase =  0,chunkIndex =  0,itc =  0,icl =  0;
    String csuffix =  ".soun";
    byte [] adtsHeader = null;
    int return_code =  0;

    t =  movie.tracks[trackIndex];
    trackID =  t.header.trackId;
    initialChunkOffset = t.media.info.sampleTable.chunkOffsets.offsets[0];
    mdatHeaderSize += 8;  // add 8 to switch to later treatment as offsets from
    // beginning of real media data file.
    initialChunkOffset -= mdatHeaderSize;
    if ( (md==null) || (md.getSize()<=8) ) { 
      // nothing to do.
    } else {
      dataStart = md.getOffset()+8;
      dataEnd = dataStart + md.getLength();
      ftoSkip = 0;

      mdf = md.getFile();

      try {
        is = new FileInputStream(mdf);
        if (is!= null) {
          if (dataStart > 0) {
            ftoSkip += is.skip(dataStart);
          }
          if (initialChunkOffset > 0) {
            ftoSkip += is.skip(initialChunkOffset);
          }
        }
      } catch (IOException ioe) {
        System.out.print("IO exception [" + ioe.getMessage() + "] ");
        System.out.print("reading media data file [" + mdf.getName() + "]");
        return 1;
      }

      byte byte0 =  (byte) 0;
      byte byte1 =  (byte) 0;
      byte byte2 =  (byte) 0;
      byte byte3 =  (byte) 0;
      if (md.data!=null) {
        byte0 =  md.data[initialChunkOffset];
        byte1 =  md.data[initialChunkOffset+1];
        byte2 =  md.data[initialChunkOffset+2];
        byte3 =  md.data[initialChunkOffset+3];
      } else {
        if (is!= null) {
          try {
            byte0 =  (byte) is.read();
            byte1 =  (byte) is.read();
            byte2 =  (byte) is.read();
            byte3 =  (byte) is.read();
          } catch (IOException ioe) {
            System.out.print("IO exception [" + ioe.getMessage() + "] ");
            System.out.print("reading media data file [" + mdf.getName() + "]");
            return 1;
          }
        }
      }

      // Next we use the type and the initial data (if available)
      // to determine the suffix for the output file.
      //
      if ( (type==64)  || (type>101 && type<105) ) {
        csuffix =  ".aac";
        isAAC =  true;
        if ( (byte0==(byte) 0xFF) && ((byte1 & ~0xF)==(byte) 0xF0) ) {
          // The data already starts with an ADTS sync word.
          appendADTS =  false;
        } else {
          // Everything else gets an ADTS header.
          appendADTS =  true;
        }
      } else if (type == 105 || type == 107) {
        csuffix =  ".mp3";
      } else if (type == 193) {
        csuffix =  ".723";
      } else if (md.getSize() > 12) {
        if ( (byte0==(byte) 'R') &&  (byte1==(byte) 'I') &&
          (byte2==(byte) 'F') &&  (byte3==(byte) 'F') ) {
          csuffix =  ".wav";
        } else if ( (md.getSize() > 23) && ((md.getSize()-8) == 24 * ((md.getSize()-8)/24)) ) {
          csuffix =  ".723";
        }
      }

      if (is!= null) {
        try {
          is.close();
          is =  null;
        } catch (IOException ioe) {
          System.out.print("IO exception [" + ioe.getMessage() + "] ");
          System.out.print("reading media data file [" + mdf.getName() + "]");
          return 1;
        }
      }

      outputFileName =  baseName + "_" + counter + csuffix;

      mediaFile =  document.createElement("mediaFile");
      
      mediaFiles.appendChild(mediaFile);
      mediaFile.setAttribute("trackID", String.valueOf(trackID));
      mediaFile.setAttribute("name", outputFileName);

      // Now write out the chunks to the media data file.
      // We either read them from the file as we go,
      // or we get them in the media element from a byte array.
      //
      if ( (md.data != null) || (mdf != null) ) {
        try {
          outputf =  new FileOutputStream (outputDir+outputFileName);
        } catch (IOException ioe) {
          System.out.print("File open exception [" + ioe.getMessage() + "] ");
          System.out.println("for output audio file [" + outputFileName + "]");
          outputf  = null;
          return 1;
        }

        try {
          is =  new FileInputStream (mdf);
        } catch (IOException ioe) {
          System.out.print("IO exception [" + ioe.getMessage() + "] ");
          System.out.print("opening media data file [" + mdf.getName() + "]");
          return 1;
        }

        streamOffset = 0;
        itc=0;icl=0;

        if (t != null) {
          if (t.media != null) {
            if (t.media.info != null) {
              if (t.media.info.sampleTable != null) {
                if (t.media.info.sampleTable.chunkOffsets != null) {
                  itc = t.media.info.sampleTable.chunkOffsets.entryCount;
                }
                if (t.media.info.sampleTable.sampleToChunk != null) {
                  icl = t.media.info.sampleTable.sampleToChunk.entryCount;
                }
              }
            }
          }
        }

        stscIndex = 0;
        nextStscStart = 0;
        chunkSampleCount = 0;
        sampleBase = 0;

        if (isAAC) {
          DecoderConfig d1 = null;

          adtsHeader =  new byte[7];
          adtsHeader[0] = (byte) 0xFF;
          adtsHeader[1] = (byte) 0xF1;

          adtsHeader[2] = 0x02;
          adtsHeader[3] = 0x00;
          adtsHeader[4] = 0x00;
          adtsHeader[5] = 0x1F;
          adtsHeader[6] = (byte) 0xFC;

          // Next try to use the decoder config information
          // to fill in the profile, sampling rate and channels.
          //
          if (t != null) {
            if (t.media != null) {
              if (t.media.info != null) {
                if (t.media.info.sampleTable != null) {
                  if (t.media.info.sampleTable.decoderConfig != null) {
                    d1  = t.media.info.sampleTable.decoderConfig;
                  }
                }
              }
            }
          }

          byte [] dsiBuf = null;

          if (d1 != null) {
            if (d1.descriptors[0]!=null) {
              dsiBuf  = d1.descriptors[0].getInfoBytes();
            }
          }

          if (dsiBuf != null) {
            BitBuffer bbd =  new BitBuffer(dsiBuf);
            bbd.readBits(8); // ES descriptor tag
            int c1 = bbd.readBits(8);
            int esDescriptorSize = c1 & 0x7f;
            while ((c1 & 0x80) > 0) {
              esDescriptorSize <<= 7;
              c1 = bbd.readBits(8);
              esDescriptorSize += c1 & 0x7f;
            }
            bbd.readBits(8); // ES ID
            bbd.readBits(8); // ES ID
            int flags =  bbd.readBits(8);

            if ( (flags&0x80) != 0) {
              bbd.readBits(8); // depends-on ES ID
              bbd.readBits(8); // depends-on ES ID
            } else if ((flags & 0x40) != 0) {
              int urlLength = bbd.readBits(8); // count
              for (int itmp = 0; itmp < urlLength; itmp++) {
                bbd.readBits(8); // URL string
              }
            } else if ( (flags & 0x20) != 0) {
              bbd.readBits(8); // OCR ES ID
              bbd.readBits(8); // OCR ES ID
            }

            bbd.readBits(8); // decoder config descriptor tag

            int c2 = bbd.readBits(8);
            int decoderConfigSize = c2 & 0x7f;
            while ((c2 & 0x80) > 0) {
              decoderConfigSize <<= 7;
              c2 = bbd.readBits(8);
              decoderConfigSize += c2 & 0x7f;
            }

            int objectTypeIndication = bbd.readBits(8);
            bbd.readBits(6); // stream type
            bbd.readBits(2); // upstream flag, reserved
            bbd.readBits(24); // buffer size
            bbd.readLong(32); // max bitrate
            bbd.readLong(32); // average bitrate

            // ADTS ID bit: cleared for MPEG-4, set for MPEG-2.
            if (objectTypeIndication == 64) {
              adtsHeader[1] &= 0xF7;
            } else {
              adtsHeader[1] |= 8;
            }

            if (bbd.readBits(8) == 5) { // decoder specific info tag
              int c3 = bbd.readBits(8);
              int decoderConfigInfoSize = c3 & 0x7f;
              while ((c3 & 0x80) > 0) {
                decoderConfigInfoSize <<= 7;
                c3 = bbd.readBits(8);
                decoderConfigInfoSize += c3 & 0x7f;
              }
              // The decoder specific info lies within the descriptor bytes.
              if (decoderConfigInfoSize < 0 || decoderConfigInfoSize > dsiBuf.length) {
                decoderConfigInfoSize = dsiBuf.length;
              }

              mpeg4AudioObjectType = bbd.readBits(5);
              if (mpeg4AudioObjectType == 1) {
                adtsProfile = 0;
              } else if (mpeg4AudioObjectType == 2) {
                adtsProfile = 1;
              } else if (mpeg4AudioObjectType == 3) {
                adtsProfile = 2;
              }
              adtsHeader[2] += (byte) ((adtsProfile & 3) << 6);

              fsIndex = bbd.readBits(4);
              if (fsIndex == 15) {
                bbd.readBits(24); // 24 bit sampling rate
              }
              adtsHeader[2] += (byte) ((fsIndex & 0xF) << 2);

              channelIndex = bbd.readBits(4);
              adtsHeader[2] += (byte) ((channelIndex & 7) >> 2);
              adtsHeader[3] += (byte) ((channelIndex & 3) << 6);

              bbd.readBits(3); // frame length, core coder and extension flags

              if (channelIndex == 0 && insertPce) {
                // The channels are given by a program config element.
                // Copy it into a frame of its own, with a comment field.
                //
                int ci;
                String copyrightText = "Copyright (C) Example Corp 2001 (xyz)";
                byte [] copyrightBuf =  new byte[decoderConfigInfoSize + copyrightText.length()];
                BitBuffer bbad = new BitBuffer(copyrightBuf);
                bbad.writeBits(5,3); // program config element id

                int elementTag0 = bbd.readBits(4);
                int objectType0 = bbd.readBits(2);
                int samplingFrequencyIndex0 = bbd.readBits(4);
                bbad.writeBits(elementTag0,4);
                bbad.writeBits(objectType0,2);
                bbad.writeBits(samplingFrequencyIndex0,4);

                int frontElNum = bbd.readBits(4);
                int sideElNum = bbd.readBits(4);
                int backElNum = bbd.readBits(4);
                int lfeElNum = bbd.readBits(2);
                int assocDataNum = bbd.readBits(3);
                int validCCNum = bbd.readBits(4);
                bbad.writeBits(frontElNum,4);
                bbad.writeBits(sideElNum,4);
                bbad.writeBits(backElNum,4);
                bbad.writeBits(lfeElNum,2);
                bbad.writeBits(assocDataNum,3);
                bbad.writeBits(validCCNum,4);

                boolean monoMixdownPresent = bbd.readBit();
                bbad.writeBit(monoMixdownPresent);
                if (monoMixdownPresent) {
                  bbad.writeBits(bbd.readBits(4),4);
                }

                boolean stereoMixdownPresent = bbd.readBit();
                bbad.writeBit(stereoMixdownPresent);
                if (stereoMixdownPresent) {
                  bbad.writeBits(bbd.readBits(4),4);
                }

                boolean matrixMixdownIdxPresent = bbd.readBit();
                bbad.writeBit(matrixMixdownIdxPresent);
                if (matrixMixdownIdxPresent) {
                  bbad.writeBits(bbd.readBits(4),4);
                  bbad.writeBit(bbd.readBit());
                }

                if (frontElNum > 0) {
                  for (ci = 0; ci < frontElNum; ci++) {
                    boolean isCpe = bbd.readBit();
                    int elTag = bbd.readBits(4);
                    bbad.writeBit(isCpe);
                    bbad.writeBits(elTag,4);
                  }
                }
                if (sideElNum > 0) {
                  for (ci = 0; ci < sideElNum; ci++) {
                    boolean isCpe = bbd.readBit();
                    int elTag = bbd.readBits(4);
                    bbad.writeBit(isCpe);
                    bbad.writeBits(elTag,4);
                  }
                }
                if (backElNum > 0) {
                  for (ci = 0; ci < backElNum; ci++) {
                    boolean isCpe = bbd.readBit();
                    int elTag = bbd.readBits(4);
                    bbad.writeBit(isCpe);
                    bbad.writeBits(elTag,4);
                  }
                }
                if (lfeElNum > 0) {
                  for (ci = 0; ci < lfeElNum; ci++) {
                    bbad.writeBits(bbd.readBits(4),4);
                  }
                }
                if (assocDataNum > 0) {
                  for (ci = 0; ci < assocDataNum; ci++) {
                    bbad.writeBits(bbd.readBits(4),4);
                  }
                }
                if (validCCNum > 0) {
                  for (ci = 0; ci < validCCNum; ci++) {
                    boolean isIndSw = bbd.readBit();
                    int elTag = bbd.readBits(4);
                    bbad.writeBit(isIndSw);
                    bbad.writeBits(elTag,4);
                  }
                }
                bbd.byteAlign();
                bbad.byteAlign();

                int commentLength = bbd.readBits(8);
                if (commentLength > 0) {
                  bbad.writeBits(commentLength,8);
                  bbad.writeString(bbd.readString(commentLength));
                } else {
                  bbad.writeBits(copyrightText.length(),8); // replace with fixed string
                  bbad.writeString(copyrightText);
                }
                bbad.writeBits(7,3); // end element id

                int copyrightBufLength = bbad.bytesWritten();
                byte [] copyrightBuf2 = new byte[copyrightBufLength];

                bbad.rewind();
                bbad.getBytes(copyrightBuf2,0,copyrightBufLength);

                int pceLengthWithHeader =  copyrightBufLength + 7;
                adtsHeader[3] += (byte) ( (pceLengthWithHeader >> 11) & 0x3);
                adtsHeader[4] += (byte) ( (pceLengthWithHeader >> 3) & 0xFF);
                adtsHeader[5] += (byte) ( (pceLengthWithHeader << 5) & 0xE0);

                try {
                  outputf.write(adtsHeader);
                  outputf.write(copyrightBuf2);
                } catch (IOException ioe) {
                  System.out.print("IO exception for output file [");
                  System.out.print(outputFileName + "]: ");
                  System.out.println(ioe.getMessage());
                  return 1;
                }
              }
            } else {
              System.out.print("Warning: No decoder specific info for aac audio stream");
              System.out.println(", trackID = " + trackID);
            }
          }
        } // end if audio type is AAC.


        // Write out the samples of each chunk.
        for (chunkIndex =  0; chunkIndex < itc; chunkIndex++) {
          chunkOffset =  t.media.info.sampleTable.chunkOffsets.offsets[chunkIndex] - mdatHeaderSize;

          if (chunkIndex == nextStscStart) {
            chunkSampleCount =  t.media.info.sampleTable.sampleToChunk.entries[stscIndex].samplesPerChunk;
            if (++stscIndex<icl) {
              // look ahead at next stsc entry.
              nextStscStart =
              t.media.info.sampleTable.sampleToChunk.entries[stscIndex].firstChunk - 1;
            } else {
              nextStscStart = itc;
            }
          }

          chunkSize = 0;
          sampleOffset =  chunkOffset;
          sampleSize = t.media.info.sampleTable.sampleSizes.sampleSize;

          // for each sample in chunk
          // emit an ADTS header and the frame as needed.
          //
          for(sampleCounter =  0; sampleCounter < chunkSampleCount; sampleCounter++) {
            int outSize;
            if (sampleSize < 1) {
              outSize = t.media.info.sampleTable.sampleSizes.sizes[sampleCounter+sampleBase];
            } else {
              outSize = sampleSize;
            }
            chunkSize += outSize;
            if ( appendADTS && (outputf!= null) && (outSize> 0) ) {
              int frameSize = outSize + 7;
              adtsHeader[3] = (byte) ((adtsHeader[3]&0xFC) +
                ( (frameSize >> 11) & 0x3) );
              adtsHeader[4] = (byte) ( (frameSize >> 3) & 0xFF);
              adtsHeader[5] = (byte) ( ((frameSize << 5) & 0xE0) + 0x1F);
              adtsHeader[6] = (byte) 0xFC;
              // Write out the header.
              try {
                outputf.write(adtsHeader);
              } catch (IOException ioe) {
                System.out.print("IO exception [" +
                  ioe.getMessage() + "] ");
                System.out.println("for output audio file [" + outputFileName + "]");
                return 1;
              }
              byte[] chunkBuf = md.data;
              long ioff = sampleOffset + chunkOffset + mdatHeaderSize;
              if (chunkBuf == null) {
                // We have to read from the file to get it.
                byte[] frameBuf =  new byte[outSize];
                if (is == null)
                {
                  System.out.println("Warning:  we have failed to open the input stream.");
                }
                try {
                  if (ioff > streamOffset)
                  {
                    streamOffset +=
                    is.skip(ioff - streamOffset);
                  }
                  if (outSize > 0) {
                    streamOffset += is.read(frameBuf,0,outSize);
                    outputf.write(frameBuf,0,outSize);
                  }
                } catch (IOException ioe) {
                  System.out.print("IO exception [" +
                    ioe.getMessage() + "] ");
                  System.out.println(
                  "for output audio file [" +
                    outputFileName + "]");
                  return 1;
                }
              } else {
                try {
                  outputf.write(md.data,sampleOffset,outSize);
                } catch (IOException ioe) {
                  System.out.print("IO exception [" +
                    ioe.getMessage() + "] ");
                  System.out.println(
                  "for output audio file [" +
                    outputFileName + "]");
                  return 1;
                }
              }
            }
            sampleOffset += outSize;
          } // end for loop over samples in chunk.

          chunk = document.createElement("chunk");
          mediaFile.appendChild(chunk);
          chunk.setAttribute("offset", String.valueOf(chunkOffset));
          chunk.setAttribute("size", String.valueOf(chunkSize));

          // Keep the chunk within the media data.
          if (chunkOffset < 0) {
            chunkOffset = 0;
          }

          if (chunkOffset > md.getSize()-8) {
            chunkOffset =  md.getSize()-8;
            chunkSize =  0;
          } else if (chunkOffset + chunkSize > md.getSize()-8) {
            chunkSize =  md.getSize() - chunkOffset - 8;
          }

          if ( (outputf!= null) && (chunkSize> 0) && !appendADTS ) {
            if (md.getBuffer()== null) {
              // We write from the file directly instead
              // of from a byte array.
              //
              long ioff = (long)chunkOffset+
                dataStart;
              if (chunkSize > (int)(dataEnd - streamOffset))
              {
                chunkSize = (int)(dataEnd - streamOffset);
              }
              ioff -= streamOffset;
              if (ioff > 0) {
                try {
                  streamOffset += is.skip(ioff);
                } catch (IOException ioe) {
                  System.out.print("IO exception [" + ioe.getMessage() + "] ");
                  System.out.print("reading media data file [" + mdf.getName() + "]");
                  return 1;
                }
              }
              // use temporary buffers to manage writing of data
              // using limit of 64K rather than chunkSize limit.
              //
              final int BIGBLOCKSIZE = 65536;
              int bsize = chunkSize;
              if (bsize > BIGBLOCKSIZE)
              {
                bsize = BIGBLOCKSIZE;
              }
              byte [] sb1 = new byte[bsize];
              while (chunkSize > 0) {
                try {
                  streamOffset += is.read(sb1,0,bsize);
                } catch (IOException ioe) {
                  System.out.print("IO exception [" + ioe.getMessage() + "] ");
                  System.out.println("reading media data file [" + mdf.getName() + "]");
                  return 1;
                }
                try {
                  outputf.write(sb1,0,bsize);
                } catch (IOException ioe) {
                  System.out.print("IO exception [" + ioe.getMessage() + "] ");
                  System.out.println("for output file [" + outputFileName + "]");
                  return 1;
                }
                chunkSize -= bsize;
                if ((chunkSize > 0) && (chunkSize < bsize)) {
                  bsize = chunkSize;
                  sb1 = new byte[bsize];
                }
              }
            } else {
              // We'll just write from the byte array.
              try {
                outputf.write(md.data,chunkOffset,chunkSize);
              } catch (IOException ioe) {
                System.out.print("IO exception [" + ioe.getMessage() + "] ");
                System.out.println("for output audio file [" + outputFileName + "]");
                return 1;
              }
            }
          }
          sampleBase += chunkSampleCount;
        } // end for each chunk in this MediaDataBox.
        if (is != null) {
          try {
            is.close();
            is = null;
            return return_code;
          } catch (IOException ioe) {
            System.out.print("IO exception [" + ioe.getMessage() + "] ");
            System.out.println("closing input media data file [" + mdf.getName() + "]");
            return 1;
          }
        }
        return return_code;
      }
    }
    return return_code;
  }

  private int writeSampleTable(SampleTable sampleTable, Element
    parent) {
    int return_code =  0;

    if ( (sampleTable!= null) && (sampleTable.getSize()>12) ) {
      Element element =  document.createElement ("stbl");
      parent.appendChild(element);
      if(return_code == 0) {
        return_code = writeBox(sampleTable.sampleToChunk,element);
      }
      if(return_code == 0 && sampleTable.compositionOffsets.entryCount > 0) {
        return_code = writeBox(sampleTable.compositionOffsets,element);
      }
      if(return_code == 0 && sampleTable.syncSamples.entryCount > 0) {
        return_code = writeBox(sampleTable.syncSamples,element);
      }
      if(return_code == 0 && sampleTable.shadowSyncSamples.entryCount > 0) {
        return_code = writeBox(sampleTable.shadowSyncSamples,element);
      }
      if(return_code == 0) {
        return_code = writeBox(sampleTable.chunkOffsets,element);
      }
      if(return_code == 0) {
        return_code = writeBox(sampleTable.sampleSizes,element);
      }
      if(return_code == 0) {
        return_code = writeBox(sampleTable.decoderConfig,element);
      }
      if(return_code == 0) {
        return_code = writeBox(sampleTable.timeToSample,element);
      }
    }

    return return_code;
  }

}
