package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Writes the contents of MP4 / QuickTime boxes as XML elements.
 */
public class Mp4XmlWriter {

   /**
    * Indexed by a 4-bit value 0..15 to get its uppercase hex digit.
    */
   static public final String[] hexDigits =
      {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};

   private MovieBox movie;
   private boolean  enabled = false;
   private boolean isQuickTime = false;

   private Document document;
   private Document outputDocument;
   private int bufferSize = 0x20;
   private final boolean strict = false;
   // true while the BIFS version 2 configuration is in use
   private boolean closed = false;
   private boolean compact = false;
   private boolean suppressTracks = false;
   private boolean initialized = false;
   private boolean flag = false;
   private String text = null;
   private boolean debug = false;
   private final boolean DEBUG = false;

   private String outputDir = null;
   private String baseName = null;

   /**
    * n becomes bufferSize, replacing the default of 0x20.
    */
   public Mp4XmlWriter(String dir, String base, int n) {
      outputDir = dir;
      baseName = base;
      bufferSize = n;
   }

   /**
    * Like the other write methods: returns 0 on success or a null box (adding nothing), and 1 on
    * error.
    */
   private int writeCmov (CompressedMovieBox b,
                          Element eMOOV)
   {
      int r = 0;
      FileOutputStream outStream = null;

      if (b == null) {
         return r;
      }

      // The file name is baseName + ".cmov", and a null baseName becomes "null.cmov". The full
      // path is plain concatenation, so outputDir must already end with a separator.
      String fileName = new StringBuffer(String.valueOf(baseName))
                            .append(".cmov").toString();

      // Only boxes larger than 20 bytes get an element. Smaller ones return 0 and write nothing.
      if (b.getSize() > 0x14) {
         // The element is attached before the data file is written, so on a file error it stays in
         // the tree while 1 is returned.
         Element eCMOV = document.createElement("cmov");
         eMOOV.appendChild(eCMOV);
         eCMOV.setAttribute("unCompDataSize", String.valueOf(b.getUncompressedSize()));
            String compressType = "";
            FourCharCode t = b.getCompressionType();
            if (t != null) {
               compressType += t.chars[0];
               compressType += t.chars[1];
               compressType += t.chars[2];
               compressType += t.chars[3];
            }
         eCMOV.setAttribute("compType", compressType);
         eCMOV.setAttribute("compDataSize", String.valueOf(b.getCompressedSize()));
         eCMOV.setAttribute("compDataFile", fileName);
         byte[] compData = b.getCompressedData();
         if (compData != null) {
            try {
               // FileOutputStream reports a file that cannot be opened as FileNotFoundException,
               // an IOException, which this catch handles.
               outStream = new FileOutputStream(new StringBuffer(String.valueOf(outputDir))
                                                   .append(fileName).toString());
            } catch (IOException ex) {
               System.out.print("File open exception for cmov data file [");
               System.out.print(new StringBuffer(fileName)
                                    .append("]: ").toString());
               System.out.println(ex.getMessage());
               outStream = null;
               return 1;
            }
            if (outStream != null) {
               try {
                  outStream.write(compData);
               } catch (IOException ex) {
                  System.out.print("IO exception for cmov data file [");
                  System.out.print(new StringBuffer(fileName)
                                       .append("]: ").toString());
                  System.out.println(ex.getMessage());
                  return 1;
               } finally {
                  try {
                     outStream.close();
                  } catch (IOException ex) {
                     // nothing more can be done when closing fails
                  }
               }
            }
         }
      }
      return r;
   }

   private int writeCprt (CopyrightBox b,
                          Element eMOOV)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      // A box of 8 bytes or less is reported as an error (1) rather than skipped as empty.
      if (b.getSize() > 8) {
         Element eCPRT = document.createElement("cprt");
         eMOOV.appendChild(eCPRT);
         int flags = b.getVersionAndFlags();
         // The top byte holds the version and the low 24 bits hold the flags. The shift is signed,
         // so versions 128..255 show as negative. Subtracting version << 24 still leaves exactly
         // the low 24 bits.
         int version = flags>>24;
         if (version != 0) {
            eCPRT.setAttribute("version", String.valueOf(version));
         }
         flags = flags - (version<<24);
         if (flags != 0) {
            eCPRT.setAttribute("flags", String.valueOf(flags));
         }
         // The language attribute is left out when it equals 0x15C7, so a reader must assume that
         // value when the attribute is absent.
         if (b.getLanguage() != 0x15C7) {
            eCPRT.setAttribute("language", String.valueOf(b.getLanguage()));
         }
         if (b.getNotice() != null) {
            eCPRT.appendChild(document.createTextNode(b.getNotice()));
         }
      }
      else {
         r = 1;
      }

      return r;
   }

   /**
    * Fills times with start times in seconds for nfrms samples, beginning at stts entry startIndex
    * with startCount samples left in that run. The array needs nfrms + 2 slots: one per sample,
    * one closing timestamp and a -1.0 marker. If the stts entries run out first, fewer samples are
    * written but the closing timestamp and marker still follow.
    */
   private int computeSampleTimes( TrackBox t,
                                   int startTime,
                                   int startIndex,
                                   int startCount,
                                   int nfrms, double times[])
   {
      int r = 0;
      int j = 0;

      TimeToSampleBox stts;

      int sampleDuration = 0;

      int timeStamp = startTime;
      int index = startIndex;
      int count = startCount;
      int nSamples = nfrms;

      stts = t.media.mediaInfo.sampleTable.timeToSample;

      int mediaTimeUnitsPerSecond = t.media.header.timeScale;
      // Converts media time units to seconds. At time scale 600, a timestamp of 1200 becomes 2.0
      // s. A time scale of 0 makes this Infinity rather than throwing, because the division is
      // done in double.
      double seconds = 1.0 / mediaTimeUnitsPerSecond;

      int movieTimeUnitsPerSecond = movie.movieHeader.getTimeScale();

      if (t.edits != null && t.edits.getSize() > 0) {
         if (t.edits.editList.entryCount < 1) {
            System.out.println("..Warning! No entries in edit list for this track.");
         } else if (t.edits.editList.getEntryCount() == 1) {
            if (mediaTimeUnitsPerSecond == movieTimeUnitsPerSecond) {
               if (t.edits.editList.entries[0].duration != t.media.header.duration) {
                  int segmentDuration = t.edits.editList.entries[0].duration;
                  System.out.print(new StringBuffer("..Warning! Edit Segment duration=").append(segmentDuration).append(" units").toString());
                  System.out.println(new StringBuffer(") is inconsistent with track duration (").append(t.media.header.duration).append(")").toString());
               }
            } else if (Math.abs(t.edits.editList.entries[0].duration * mediaTimeUnitsPerSecond - t.media.header.duration * movieTimeUnitsPerSecond) > movieTimeUnitsPerSecond + mediaTimeUnitsPerSecond) {
               int segmentDuration = t.edits.editList.entries[0].duration;
               System.out.print(new StringBuffer("..Warning! Edit segment duration (").append(segmentDuration).append(" units").toString());
               System.out.println(new StringBuffer(") is inconsistent with track duration (").append(t.media.header.duration).append(")").toString());
            }
            if (t.edits.editList.entries[0].startTime != 0) {
               System.out.println(new StringBuffer("..Warning! Edit Segment Start Time=").append(t.edits.editList.entries[0].startTime).append(" units").toString());
            }
            // Rates are 16.16 fixed point, so 65536 means normal speed.
            if (t.edits.editList.entries[0].rate != 65536) {
               double number = t.edits.editList.entries[0].rate;
               double value = number / 65536.0;
               System.out.println(new StringBuffer("..Warning! Edit Segment Relative Rate=").append(value).toString());
            }
         } else if (t.edits.editList.entryCount > 1) {
            // A start time of -1 marks an empty first edit. Its duration is added to every
            // timestamp, so the samples start after the gap.
            int segmentStart = t.edits.editList.entries[0].startTime;
            if (segmentStart == -1) {
               timeStamp += t.edits.editList.entries[0].duration;
            } else {
               System.out.println(new StringBuffer("..Warning! Edit Segment 1 Start Time=").append(segmentStart).toString());
               int segmentDuration = t.edits.editList.entries[0].duration;
               System.out.println(new StringBuffer("..Warning! Edit Segment 1 Duration=").append(segmentDuration).append(" units").toString());
            }
            if (t.edits.editList.entries[0].rate != 65536) {
               double value = t.edits.editList.entries[0].rate / 65536.0;
               System.out.println(new StringBuffer("..Warning! Edit Segment 1 Relative Rate=").append(value).toString());
            }
            if (mediaTimeUnitsPerSecond == movieTimeUnitsPerSecond) {
               if (t.edits.editList.entries[1].duration != t.media.header.duration) {
                  int segmentDuration = t.edits.editList.entries[1].duration;
                  System.out.print(new StringBuffer("..Warning! Edit segment 2 duration (").append(segmentDuration).append(" units").toString());
                  System.out.println(new StringBuffer(") is inconsistent with track duration (").append(t.media.header.duration).append(")").toString());
               }
            } else if (Math.abs(t.edits.editList.entries[1].duration * mediaTimeUnitsPerSecond - t.media.header.duration * movieTimeUnitsPerSecond) > movieTimeUnitsPerSecond + mediaTimeUnitsPerSecond) {
               int segmentDuration = t.edits.editList.entries[1].duration;
               System.out.print(new StringBuffer("..Warning! Edit segment 2 duration (").append(segmentDuration).append(" units").toString());
               System.out.println(new StringBuffer(") is inconsistent with track duration (").append(t.media.header.duration).append(")").toString());
            }
            int segment2Start = t.edits.editList.entries[1].startTime;
            if (segment2Start != 0) {
               System.out.println(new StringBuffer("..Warning! Edit Segment 2 Start Time=").append(segment2Start).toString());
            }
            if (t.edits.editList.entries[1].rate != 65536) {
               double value = t.edits.editList.entries[1].rate / 65536.0;
               System.out.println(new StringBuffer("..Warning! Edit Segment 2 Relative Rate=").append(value).toString());
            }
         }
      }

      // Walks the stts runs. Each run gives sampleCount samples the same duration, and count
      // tracks what is left of the current run. Example: runs (2 x 100), (1 x 50) from time 0 at
      // time scale 1000 give 0.0, 0.1, 0.2, then 0.25 as the closing timestamp.
      sampleDuration = stts.entries[index].sampleDuration;
      while (nSamples > 0) {
         times[j++] = seconds * timeStamp;
         timeStamp += sampleDuration;
         nSamples--;
         count--;
         if (count <= 0) {
            index++;
            if (index < stts.entryCount) {
               count = stts.entries[index].sampleCount;
               sampleDuration = stts.entries[index].sampleDuration; // sample duration for next sample run
            } else {
               break;
            }
         }
      }

      times[j++] = seconds * timeStamp; // one more timestamp, as terminator
      times[j] = -1.0;                  // terminate the array

      return r;
   }

   private int writeCtts (CompositionOffsetBox b,
                          Element eSTBL)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      if (b.getSize() > 12) {
         Element eCTTS = document.createElement("ctts");
         eSTBL.appendChild(eCTTS);
         int flags = b.getVersionAndFlags();
         int version = flags>>24;
         if (version != 0) {
            eCTTS.setAttribute("version", String.valueOf(version));
         }
         flags = flags - (version<<24);
         if (flags != 0) {
            eCTTS.setAttribute("flags", String.valueOf(flags));
         }
         int numEntries = b.entryCount;
         // Bounded by both entryCount and the array length, so a count larger than the entries
         // actually held cannot index past the array.
         for (int j=0; j<numEntries && j<b.entries.length; j++) {
            CompositionOffsetEntry e = b.entries[j];
            Element eTimeToSample = document.createElement("timeToSample");
            eCTTS.appendChild(eTimeToSample);
            eTimeToSample.setAttribute("numSamples", String.valueOf(e.sampleCount));
            eTimeToSample.setAttribute("offset", String.valueOf(e.offset));
         }
      }

      return r;
   }

   private int writeDinf (DataInformationBox b,
                          Element eMINF)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      if (b.getSize() > 12) {
         Element eDINF = document.createElement("dinf");
         eMINF.appendChild(eDINF);
         // r is still 0 here, so dref is always written. Its return code becomes this method's
         // result.
         if (r == 0) {
            r = writeDref(b.getDataReference(),eDINF);
         }
      }

      return r;
   }

   private int writeDref (DataReferenceBox b,
                          Element eDINF)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      if (b.getSize() > 12) {
         Element eDREF = document.createElement("dref");
         eDINF.appendChild(eDREF);
         int flags = b.getVersionAndFlags();
         int version = flags>>24;
         if (version != 0) {
            eDREF.setAttribute("version", String.valueOf(version));
         }
         flags = flags - (version<<24);
         if (flags != 0) {
            eDREF.setAttribute("flags", String.valueOf(flags));
         }
         int numEntries = b.getEntryCount();
         for (int j=0; j<numEntries; j++) {
            DataReferenceEntry e = b.getEntry(j);
            byte[] d = null;
            String tag = "";
            FourCharCode t = e.getType();
            if (t != null) {
               tag += t.chars[0];
               tag += t.chars[1];
               tag += t.chars[2];
               tag += t.chars[3];
            }
            Element eDataEntry;
            // "url " and "urn " contain a space and are not valid element names, so both are
            // written as urlData. Any other tag is used as the element name directly, and DOM
            // rejects tags that are not valid names.
            if (tag.equals("url ")) {
               eDataEntry = document.createElement("urlData");
            } else if (tag.equals("urn ")) {
               eDataEntry = document.createElement("urlData");
            } else {
               eDataEntry = document.createElement(tag);
            }
            eDREF.appendChild(eDataEntry);
            flags = e.getVersionAndFlags();
            version = flags>>24;
            if (version != 0) {
               eDataEntry.setAttribute("version", String.valueOf(version));
            }
            flags = flags - (version<<24);
            if (flags != 0) {
               eDataEntry.setAttribute("flags", String.valueOf(flags));
            }
            // Flag value 1 marks data in the same file, so no location is written. The version
            // byte has already been removed at this point, so only the 24 flag bits are compared.
            if (flags != 1) {
               if (tag.equals("url ")) {
                  eDataEntry.setAttribute("location", new String(e.getData()));
               } else if (tag.equals("urn ")) {
                  eDataEntry.setAttribute("name", "tbd");
                  eDataEntry.setAttribute("location", new String(e.getData()));
               } else if (tag.equals("alis")) {
                  eDataEntry.setAttribute("alias", new String(e.getData()));
               } else if (tag.equals("rsrc")) {
                  d = e.getData();
                  // An rsrc payload holds the alias, a separator byte, a 4-byte resource type,
                  // then a 2-byte ID. Example: getSize() 30 gives offset 12, an alias from bytes
                  // 0..10, a type from 12..15 and an ID from 16..17. The bounds check keeps every
                  // read inside d.
                  int offset = e.getSize()-18;
                  if (d != null && offset >= 1 && offset + 6 <= d.length) {
                     String alias = new String(d,0,offset-1);
                     String resourceType = new String(d,offset,4);
                     int resourceID = (d[offset+4]<<8) + d[offset+5];
                     eDataEntry.setAttribute("alias", alias);
                     eDataEntry.setAttribute("resourceType", resourceType);
                     eDataEntry.setAttribute("resourceID", String.valueOf(resourceID)); 
                  } else {
                     // Only sets the return code; the remaining entries are still written.
                     r = 1; // return code to indicate processing error
                  }
               } else {
                  eDataEntry.setAttribute("location", new String(e.getData()));
                  r = 1; // return code to indicate processing error
               }
            }
         }
      }

      return r;
   }

   private int writeDtts (DecodingTimeBox b,
                          Element eSTBL)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      if (b.getSize() > 12) {
         Element eDTTS = document.createElement("dtts");
         eSTBL.appendChild(eDTTS);
         int flags = b.getVersionAndFlags();
         int version = flags>>24;
         if (version != 0) {
            eDTTS.setAttribute("version", String.valueOf(version));
         }
         flags = flags - (version<<24);
         if (flags != 0) {
            eDTTS.setAttribute("flags", String.valueOf(flags));
         }
         int numEntries = b.entryCount;
         // Same double bound as ctts: stops at whichever of entryCount or entries.length is
         // smaller.
         for (int j=0; j<numEntries && j<b.entries.length; j++) {
            DecodingTimeEntry e = b.entries[j];
            Element eDecodingTime = document.createElement("decodingTime");
            eDTTS.appendChild(eDecodingTime);
            eDecodingTime.setAttribute("numSamples", String.valueOf(e.sampleCount));
            eDecodingTime.setAttribute("offset", String.valueOf(e.offset));
         }
      }

      return r;
   }

   private int writeEdts(EditBox b,
                         Element eTRAK)
   {
      int r = 0;
      if (b == null) {
         return r;
      }

      if (b.getSize() > 0x8) {
         Node eEDTS = document.createElement("edts");
         eTRAK.appendChild(eEDTS);
         EditListBox elst = b.editList;
         if (elst != null) {
            if (elst.getSize() > 0x8) {
               Element eELST = document.createElement("elst");
               eEDTS.appendChild(eELST);
               int flags = elst.getVersionAndFlags();
               int version = flags >> 0x18;
               if (version != 0) {
                  eELST.setAttribute("version", String.valueOf(version));
               }
               flags = flags - (version << 0x18);
               if (flags != 0) {
                  eELST.setAttribute("flags", String.valueOf(flags));
               }
               int numEntries = elst.entryCount;
               if (numEntries > 0) {
                  // Same double bound: entryCount never drives the index past elst.entries.
                  for (int j = 0; j < numEntries && j < elst.entries.length; j++) {
                     EditListEntry e = elst.entries[j];
                     Element eSegment = document.createElement("segment");
                     eELST.appendChild(eSegment);
                     eSegment.setAttribute("startTime", String.valueOf(e.startTime));
                     // The high words are written only when nonzero, so their absence means 0.
                     if (e.startTimeHi != 0){
                        eSegment.setAttribute("startTimeHi", String.valueOf(e.startTimeHi));
                     }
                     eSegment.setAttribute("duration", String.valueOf(e.duration));
                     if (e.durationHi != 0) {
                        eSegment.setAttribute("durationHi", String.valueOf(e.durationHi));
                     }
                     // Rate is 16.16 fixed point: 0x18000 is written as 1.5.
                     eSegment.setAttribute("rate", String.valueOf((float) e.rate / (float) 0x10000));
                  }
               }
            }
         }
      }
      return r;
   }

   private int writeEsds (int length,
                          int versionAndFlags,
                          byte[] b,
                          Element eSampleEntry)
   {
      int r = 0;

      // The element and its version and flags are attached before the length check, so a too-short
      // descriptor still leaves an esds element while returning 1.
      Element eMP4Descriptor =  document.createElement("esds");
      eSampleEntry.appendChild(eMP4Descriptor);

      int version = versionAndFlags >> 24;
      if (version != 0) {
         eMP4Descriptor.setAttribute("version", String.valueOf(version));
      }
      int flags = versionAndFlags - (version<<24);
      if (flags != 0) {
         eMP4Descriptor.setAttribute("flags", String.valueOf(flags));
      }

      if (length < 8) {
         // return flagging an error
         return 1;
      }

      return parseEsDescriptor(b, length, 0, eMP4Descriptor);
   }

   /**
    * Writes a box with the writer of its type. A null box adds nothing and gives 0; odhd and sdhd
    * carry only version and flags, both 0, so they get a bare element.
    */
   private int writeBox (Object b,
                         Element e)
   {
      if (b instanceof MediaHeader) return appendMediaHeader((MediaHeader) b, e);
      if (b instanceof HandlerBox) return writeHdlr((HandlerBox) b, e);
      if (b instanceof MediaInformation) return appendMediaInformation((MediaInformation) b, e);
      if (b instanceof UserDataBox) return appendUserData((UserDataBox) b, e);
      if (b instanceof DataInformationBox) return writeDinf((DataInformationBox) b, e);
      if (b instanceof SampleTable) return writeSampleTable((SampleTable) b, e);
      if (b instanceof VideoMediaHeader) return appendVideoMediaHeader((VideoMediaHeader) b, e);
      if (b instanceof SoundMediaHeader) return writeSmhd((SoundMediaHeader) b, e);
      if (b instanceof HintMediaHeader) return appendHmhd((HintMediaHeader) b, e);
      if (b instanceof NullMediaHeader && !((NullMediaHeader) b).getName().equals("nmhd")) {
         e.appendChild(document.createElement(((NullMediaHeader) b).getName()));
         return 0;
      }
      if (b instanceof NullMediaHeader) return writeNullMediaHeader((NullMediaHeader) b, e);
      if (b instanceof SampleToChunkBox) return appendSampleToChunks((SampleToChunkBox) b, e);
      if (b instanceof CompositionOffsetBox) return writeCtts((CompositionOffsetBox) b, e);
      if (b instanceof SyncSampleBox) return appendSyncSamples((SyncSampleBox) b, e);
      if (b instanceof ChunkOffsetBox) return appendChunkOffsets((ChunkOffsetBox) b, e);
      if (b instanceof SampleSizeBox) return appendSampleSizes((SampleSizeBox) b, e);
      if (b instanceof SampleDescriptionBox2) return appendSampleDescriptions((SampleDescriptionBox2) b, e);
      if (b instanceof TimeToSampleBox) return appendTimeToSamples((TimeToSampleBox) b, e);
      return 0;
   }

   // reads one byte as an unsigned value (0..255)
   private int readUnsignedByte (byte[] buffer,
                                 int index)
   {
      // Java bytes are signed, so -1 becomes 255.
      int value = buffer[index];
      if (value < 0) {
         value += 256;
      }
      return value;
   }

   private int writeGmhd (MediaInformationHeader b,
                          Element eMINF)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      if (b.getSize() > 12) {
         Element eGMHD = document.createElement("gmhd");
         eMINF.appendChild(eGMHD);
         Element eGMIN = document.createElement("gmin");
         eGMHD.appendChild(eGMIN);
         int flags = b.getVersionAndFlags();
         int version = flags>>24;
         if (version != 0) {
            eGMIN.setAttribute("version", String.valueOf(version));
         }
         flags = flags - (version<<24);
         if (flags != 0) {
            eGMHD.setAttribute("flags", String.valueOf(flags));
         }
         eGMHD.setAttribute("balance", String.valueOf(b.getBalance()));
         eGMHD.setAttribute("transferMode", String.valueOf(b.getTransferMode()));
         if (b.getOpColorRed() != 0) {
            eGMHD.setAttribute("opColorRed",String.valueOf(b.getOpColorRed()));
         }
         if (b.getOpColorGreen() != 0) {
            eGMHD.setAttribute("opColorGreen",String.valueOf(b.getOpColorGreen()));
         }
         if (b.getOpColorBlue() != 0) {
            eGMHD.setAttribute("opColorBlue",String.valueOf(b.getOpColorBlue()));
         }
      }

      return r;
   }

   private int writeHdlr (HandlerBox b,
                          Element eMedia)
   {
      int r = 0;

      if (b == null) {
         return r;
      }

      Element eHandlerElement = document.createElement("hdlr");
      eMedia.appendChild(eHandlerElement);
      int flags = b.getVersionAndFlags();
      int version = flags>>24;
      if (version != 0) {
         eHandlerElement.setAttribute("version", String.valueOf(version));
      }
      flags = flags - (version<<24);
      if (flags != 0) {
         eHandlerElement.setAttribute("flags", String.valueOf(flags));
      }
      String s = "";
      if (b.componentType != null) {
         s += b.componentType.chars[0];
         s += b.componentType.chars[1];
         s += b.componentType.chars[2];
         s += b.componentType.chars[3];
      }
      String t = "";
      if (b.componentSubType != null) {
         t += b.componentSubType.chars[0];
         t += b.componentSubType.chars[1];
         t += b.componentSubType.chars[2];
         t += b.componentSubType.chars[3];
      }
      // An all-zero component type selects the MPEG-4 layout, which writes handlerType and name.
      // Any other value writes the QuickTime component attributes.
      if (s.equals("\0\0\0\0")) {
         // MPEG-4 style handler
         eHandlerElement.setAttribute("handlerType", t);
         if ((b.name != null)) {
            eHandlerElement.setAttribute("name", b.name);
         }
      } else {
         // QuickTime style handler
         eHandlerElement.setAttribute("componentType", s);
         eHandlerElement.setAttribute("componentSubType", t);
         String u = "";
         if (b.manufacturer != null) {
            // A first character below 32 is written as the literal text "null" instead of the raw
            // characters.
            if (b.manufacturer.chars[0] < 32) {
               u = "null";
            } else {
               u += b.manufacturer.chars[0];
               u += b.manufacturer.chars[1];
               u += b.manufacturer.chars[2];
               u += b.manufacturer.chars[3];
            }
            eHandlerElement.setAttribute("manufacturer", u);
         }
         if (b.name != null) {
            eHandlerElement.setAttribute("componentName", b.name);
         }
      }

      return r;
   }



  /**
   * Adds a mediaFile element for the hint track, with one chunk child per chunk offset, and copies
   * each chunk's bytes into baseName_aHintNum.hint in outputDir. Returns 1 on the first I/O
   * failure after printing a message, otherwise 0.
   */
  private int 
      appendHintMedia
         ( MediaData anHintMediaBlock, int aTrackIndex, int aSampleIndex 
         , int aHintNum,int aMoovSize, Element aParent
         )
   {
      int 
         errorCount    = 0,
         streamOffset  = 0,
         writtenSize   = 0,
         sampleSize    = 0,
         bufSize       = 0,
         skipRet       = 0;
      
      TrackBox
         currentTrack;
      
      // aTrackIndex must index an existing track that has a track header; both are used right
      // here.
      currentTrack = movie.tracks[aTrackIndex];
      int trackID = currentTrack.trackHeader.trackId;
      
      int[] trackChunkOffsets = 
          currentTrack.media.mediaInfo.sampleTable.chunkOffsets.offsets;
      int firstChunkOffset = 
          (trackChunkOffsets != null && trackChunkOffsets.length > 0) ? trackChunkOffsets[0] : 0;
      
      // chunk offsets are relative to the end of the moov box header
      aMoovSize += 8;
      
      // A block of 8 bytes or less holds only its box header, so nothing is written for it.
      if (anHintMediaBlock != null && anHintMediaBlock.getSize() > 8)
      {
         long fileOffsetBase;
         long mdatEnd;
         long samplesRead = 0;
      
         // baseName "clip" and aHintNum 2 give "clip_2.hint". A null baseName shows up as the text
         // "null".
         String mdatFilename = new StringBuffer(String.valueOf(baseName)).
                                          append("_").append(aHintNum).
                                          append(".hint").
                                          toString();
         Element hintEl = document.createElement("mediaFile");
         aParent.appendChild(hintEl);
         hintEl.setAttribute("trackID", String.valueOf(trackID));
         hintEl.setAttribute("name", mdatFilename);
      
         // hint media data is either held in a byte[] or left
         // in the media data file and read in here on "demand"
         File fileObj = anHintMediaBlock.getFile();
         // With neither in-memory data nor a backing file, only the mediaFile element is added,
         // with no chunk children and no output file.
         if (anHintMediaBlock.data != null || fileObj != null)
         {
            FileOutputStream streamOut = null;
            try 
            {
               // outputDir is prefixed exactly as it is, so it needs its own trailing separator.
               streamOut = 
               new FileOutputStream(new StringBuffer(String.valueOf(outputDir)).
                                                append(mdatFilename).
                                                toString() 
                                   );
            }
            catch (IOException e)
            {
               System.out.print("File open exception [" + 
                                e.getMessage() + 
                                "]");
               System.out.println(" for output file [" +
                                  mdatFilename +
                                  "]"
                                 );
               return (1);
            }
         
            FileInputStream streamIn = null;
            try 
            {
               if (fileObj != null) streamIn = new FileInputStream(fileObj);
            }
            catch (IOException e) 
            {
               System.out.print("IO exception [" + 
                                e.getMessage() + 
                                "] ");
               System.out.print("opening media data file [" + 
                                fileObj.getName() + 
                                "]"
                               );
               return (1);
            }           
         
            // fileOffsetBase is the file position of the block's payload, just past its 8-byte
            // header, and mdatEnd is that position plus getLength(). A block at 1000 with length
            // 5000 gives 1008 and 6008.
            fileOffsetBase   = anHintMediaBlock.getOffset() + 8L;
            mdatEnd          = fileOffsetBase + anHintMediaBlock.getLength();
            samplesRead      = 0;
            
            // sampleCount counts chunk-offset entries and chunkCount counts sample-to-chunk
            // entries. Each is capped by its array length, so a stated entry count larger than the
            // array cannot index past it. If any level of the table is missing, both stay 0 and no
            // chunk elements are written.
            int sampleCount = 0;
            int chunkCount = 0;
            if (currentTrack != null
                && currentTrack.media != null
                && currentTrack.media.mediaInfo != null
                && currentTrack.media.mediaInfo.sampleTable != null)
            {
              if (currentTrack.media.mediaInfo.sampleTable.chunkOffsets != null)
                sampleCount = Math.min(currentTrack.media.mediaInfo.sampleTable.chunkOffsets.entryCount,
                                       currentTrack.media.mediaInfo.sampleTable.chunkOffsets.offsets.length);
              if (currentTrack.media.mediaInfo.sampleTable.sampleToChunk != null)
                chunkCount = Math.min(currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entryCount,
                                      currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entries.length);
            }
            
            int mdatChunkFirstSampleNum = 0;
            int samplesPerChunk         = 0; 
            int sampleNum               = 0;
            int sampleSizeIndex         = 0;
            
            for (int i=0; i<sampleCount; i++)
            {
               // Chunk offsets in the table are file positions. Subtracting aMoovSize, already
               // raised by 8, turns them into offsets into this block's payload. An offset of 3000
               // with aMoovSize 1000 gives 3000 - 1008 = 1992.
               int chunkOffset = 
                   currentTrack.media.mediaInfo.sampleTable.chunkOffsets.offsets[i] - aMoovSize;
               int chunkSize   = 0;
   
               // at the first chunk of each sample-to-chunk run, pick up
               // its samples per chunk and find where the next run starts
               if (i == mdatChunkFirstSampleNum)
               {
                  // If the sample-to-chunk table is empty, samplesPerChunk stays 0 and every chunk
                  // gets size 0.
                  if (sampleNum < chunkCount)
                     samplesPerChunk = 
                         currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleNum].samplesPerChunk;
         
                  sampleNum++;
                  // firstChunk is 1-based, hence the - 1. With runs starting at chunks 1 and 3,
                  // chunks 0 and 1 take the first run's samplesPerChunk and chunk 2 onward takes
                  // the second's. After the last run the bound becomes sampleCount, so no later
                  // switch happens.
                  if (sampleNum < chunkCount)
                     mdatChunkFirstSampleNum = 
                        currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleNum].firstChunk - 1;
                  else
                     mdatChunkFirstSampleNum = sampleCount;
               }
         
               writtenSize = chunkOffset;
               // A sample size below 1 means sizes are listed per sample in entrySizes. Otherwise
               // every sample has this one size.
               sampleSize = currentTrack.media.mediaInfo.sampleTable.sampleSizes.sampleSize;
   
               // sample size might not be constant
               int thisSize;
               if (sampleSize < 1)
               {
                  // sample size is not constant, sum sample
                  // sizes for all samples in the chunk
                  int[] entrySizes = currentTrack.media.mediaInfo.sampleTable.sampleSizes.sampleSizes;
                  for (int j=0; j<samplesPerChunk; j++)
                  { 
                     // sampleSizeIndex is the index of this chunk's first sample in entrySizes. An
                     // index past the table ends the sum early, so a short table gives a partial
                     // chunk size rather than an exception.
                     int sizeIndex = j + sampleSizeIndex;
                     if (sizeIndex < 0 || sizeIndex >= entrySizes.length)
                        break;
                     thisSize = entrySizes[sizeIndex];
                     chunkSize += thisSize;
                     writtenSize += thisSize;
                  }
               }
               else
               {
                  // sample size is constant for all samples
                  thisSize = sampleSize;
                  // With a constant size the chunk holds samplesPerChunk times sampleSize bytes,
                  // e.g. 3 samples of 160 bytes give 480.
                  for (int j=0; j<samplesPerChunk; j++)
                  { 
                     chunkSize += thisSize;
                     writtenSize += thisSize;
                  }
               }
               
               Element chunkEl = document.createElement("chunk");
               hintEl.appendChild(chunkEl);
                
               // The offset and size recorded here are the values before the clamping below, so
               // they can differ from the bytes actually copied.
               chunkEl.setAttribute("offset", String.valueOf(chunkOffset));
               chunkEl.setAttribute("size", String.valueOf(chunkSize));
               
               // Clamp the chunk into the payload, which is getSize() minus the 8-byte header. A
               // start past the end becomes an empty chunk at the end. Otherwise the size is cut
               // to what is left, e.g. payload 1000, offset 900 and size 300 give 100.
               streamOffset = chunkOffset;
               if (streamOffset < 0) 
                streamOffset = 0;
               
               if (streamOffset > (anHintMediaBlock.getSize() - 8))
               {
                 streamOffset = anHintMediaBlock.getSize() - 8;
                 chunkSize = 0;
               }
               else if (chunkSize > (anHintMediaBlock.getSize() - 8) - streamOffset)
               {
                 chunkSize = anHintMediaBlock.getSize() - streamOffset - 8;
               }
   
               if (streamOut != null && chunkSize > 0)
               {
                  // media data is not held in memory, copy it from the file
                  if (anHintMediaBlock.getBytes() == null)
                  {
                  
                     // samplesRead holds the bytes skipped or read since the input was opened at
                     // the file start, i.e. the current file position. The stream only moves
                     // forward: it is skipped only when the chunk starts ahead of that position.
                     long streamOffsetResume = streamOffset + fileOffsetBase;
                     // adjust chunkSize in case we are
                     // at "end" of media block
                     if (chunkSize > (int)(mdatEnd - samplesRead))
                        chunkSize = (int)(mdatEnd - samplesRead);
                  
                     /* skip to chunk start */
                     if ((streamOffsetResume - samplesRead) > 0)
                     {
                        try 
                        {       
                           // skip may move fewer bytes than asked, so the count it returns is
                           // added, not the request.
                           samplesRead +=
                                 streamIn.skip(streamOffsetResume - samplesRead);
                        } 
                        catch (IOException e) 
                        {
                           System.out.print("IO exception [" + 
                                            e.getMessage() + 
                                            "] ");
                           System.out.print("reading media data file [" + 
                                            fileObj.getName() + 
                                            "]"
                                           );
                           return (1);
                        }           
                     }
                  
                     // copy at most 64 KiB at a time
                     bufSize = chunkSize;
                     if (bufSize > 65536) 
                        bufSize = 65536;
      
                     int resumeOffset = 0;
                     // Reads always fill the buffer from index 0, and the same buffer serves every
                     // pass until the last.
                     byte resumeBuffer[] = new byte[bufSize];
      
                     while (chunkSize > 0) 
                     {
                        try {
                              // bytes could come back in pieces... 
                              skipRet = streamIn.read(resumeBuffer, 
                                        resumeOffset, 
                                        bufSize);
                              samplesRead += (long)skipRet;
                        } catch (IOException e) {
                              System.out.print("IO exception [" + 
                                               e.getMessage() + 
                                               "] ");
                              System.out.print("reading media data file [" + 
                                               fileObj.getName() + 
                                               "]"
                                              );
                              return (1);
                        }           
      
                        try 
                        {
                           streamOut.write(resumeBuffer, 0, bufSize);
                        } 
                        catch (IOException e) 
                        {
                           System.out.print("IO exception [" + 
                                            e.getMessage() + 
                                            "] ");
                           System.out.println("for output file [" +
                                              mdatFilename +
                                              "]"
                                             );
                           return (1);
                        }
                        // A 150000-byte chunk is copied as 65536, 65536 and then 18928 bytes, the
                        // last pass using a new 18928-byte buffer.
                        chunkSize -= bufSize;
                        if (chunkSize > 0)
                        {
                           // shrink the buffer to what remains of the chunk
                           if (chunkSize < bufSize)
                           {
                              bufSize = chunkSize;
                              resumeBuffer = new byte[bufSize];
                           }
                        }
                     }
                  }
                  else
                  {
                     /* media data is held in memory */
                     int available = anHintMediaBlock.data.length - streamOffset;
                     // streamOffset indexes the in-memory array directly. The size is cut so the
                     // write ends at the array end, e.g. length 1000, offset 950 and size 100
                     // write 50.
                     if (chunkSize > available)
                        chunkSize = available;
                     try 
                     {
                        if (chunkSize > 0)
                           streamOut.write(anHintMediaBlock.data, streamOffset, chunkSize);
                     } 
                     catch (IOException e) 
                     {
                        System.out.print("IO exception [" + 
                                         e.getMessage() + 
                                         "] ");
                        System.out.println("for output hint file [" +
                                           mdatFilename +
                                           "]"
                                          );
                        return (1);
                     }           
                  }
               }
   
               // Advance past this chunk's samples so the next chunk starts summing at its own
               // first sample.
               sampleSizeIndex += samplesPerChunk;
            }
   
            // A failure closing the input gives 1. Otherwise errorCount, still 0 here, is
            // returned.
            if (streamIn != null)
            {
               try 
               {
                  streamIn.close();
                  return (errorCount);
               }
               catch (IOException e) 
               {
                  System.out.print("IO exception [" + 
                                   e.getMessage() + 
                                   "] ");
                  System.out.println("closing input media data file [" +
                                     fileObj.getName() +
                                     "]"
                                    );
                  return (1);
               }
            }
         }
      }
      
      return (errorCount);
    }
  
  /**
   * Adds an hmhd element with the PDU sizes and bit rates. Always returns 0.
   */
  private int 
  appendHmhd
  ( HintMediaHeader anHmhd, Element aParent
  )
  {
    int errorCount = 0;
      
    // Fields exist only past the 12-byte full box header: 8 bytes of header plus 4 of version and
    // flags.
    if (anHmhd != null && anHmhd.getSize() > 12)
    { 
        Element hmhd = document.createElement("hmhd");
        aParent.appendChild(hmhd);
      
        // The top byte is the version and the low 24 bits are the flags. Each is written only when
        // non-zero, so 0x01000002 gives version 1 and flags 2.
        int version = anHmhd.getVersionAndFlags();
        int item1 = version >> 24;
        if (item1 != 0)
          hmhd.setAttribute("version", String.valueOf(item1));
        // Subtracting the shifted version leaves the low 24 bits, the same as masking with
        // 0xFFFFFF.
        int item2 = version - (item1 << 24);
        if (item2 != 0)
          hmhd.setAttribute("flags", String.valueOf(item2));
      
        int maxPDUsize = anHmhd.getMaxPduSize();
        hmhd.setAttribute("maxPDUsize", String.valueOf(maxPDUsize));
      
        int avgPDUsize = anHmhd.getAvgPduSize();
        hmhd.setAttribute("avgPDUsize", String.valueOf(avgPDUsize));
      
        int maxBitRate = anHmhd.getMaxBitRate();
        hmhd.setAttribute("maxBitRate", String.valueOf(maxBitRate));
      
        int avgBitRate = anHmhd.getAvgBitRate();
        hmhd.setAttribute("avgBitRate", String.valueOf(avgBitRate));
      
        int slidingBitRate = anHmhd.getSlidingAvgBitRate();
        hmhd.setAttribute("slidingBitRate", String.valueOf(slidingBitRate));
    }
    
    return (errorCount);
  } 
  
  /**
   * Adds an iods element giving the descriptor size (box size minus the 8-byte header and the 4
   * bytes of version and flags) and the file name baseName.iods, then writes the descriptor bytes
   * to that file in outputDir. If getDescriptorBytes returns null, the element still names the
   * file but none is written. Returns 1 on an open or write failure.
   */
  private int 
  appendIods
  ( InitialObjectDescriptorBox anIods, Element aParent
  )
  {
    int 
        errorCount = 0;
    
    if (anIods != null)
    {
        String iodsFile = new StringBuffer(String.valueOf(baseName)).
                                  append(".iods").
                                  toString();
        if (anIods.getSize() > 8)
        {
           Element iods = document.createElement("iods");
           aParent.appendChild(iods);
        
           iods.setAttribute("iodsFileSize", 
                             String.valueOf(anIods.getSize() - 12));
        
           iods.setAttribute("iodsFile", 
                             iodsFile);
        
           byte[] iodsBytes = anIods.getDescriptorBytes();
           if (iodsBytes != null)
           {
              FileOutputStream out = null;
              try 
              {
                 out = 
                 new FileOutputStream(new StringBuffer(String.valueOf(outputDir)).
                                                   append(iodsFile).
                                                   toString()
                                     );
              } 
              catch (IOException e) 
              {
               System.out.print("File open exception for iods data file [");
               System.out.print(iodsFile);
               System.out.print("]: ");
               System.out.println(e.getMessage());
               return (1);
              }
        
              if (out != null)
              {
                 try 
                 {
                    out.write(iodsBytes);
                 } 
                 catch (IOException e) 
                 {
                    System.out.print("IO exception for iods data file [");
                    System.out.print(new StringBuffer(iodsFile).
                                               append("]: ").
                                               toString()
                                    );
                    System.out.println(e.getMessage());
                    return (1);
                 }
              }
           }
        }
    }
    
    return (errorCount);
  }
  
  /**
   * Adds an mp4fiods element with the descriptor id, either a URL or five profile levels, one
   * child per ES id, and whatever parseEsDescriptor adds for each ES descriptor.
   */
  private int 
  appendObjectDescriptor
  ( ObjectDescriptor anObjectDescriptor, Element aParent
  )
  {
    int 
        errorCount = 0;
    
    if (anObjectDescriptor != null
        && anObjectDescriptor.getSize() > 8)
    {
      Element objectDescriptorEl = 
                  document.createElement("mp4fiods");
      aParent.appendChild(objectDescriptorEl);
    
      int itemInt;
    
      itemInt = anObjectDescriptor.getObjectDescriptorId();
      objectDescriptorEl.setAttribute
                 ( "objectDescriptorID"
                 , String.valueOf(itemInt)
                 );
      if (anObjectDescriptor.isIncludeInlineProfiles() == true)
        objectDescriptorEl.setAttribute
                       ( "includeInlineProfilesFlag", "true"
                       );
      else
        objectDescriptorEl.setAttribute
                       ( "includeInlineProfilesFlag", "false"
                       );
    
      // With a URL the five profile level attributes are left out.
      if (anObjectDescriptor.hasUrl() == true)
        objectDescriptorEl.setAttribute
                 ( "url"
                 , anObjectDescriptor.getUrl()
                 );
      else
      {
        // profile level indications are unsigned bytes
        itemInt = anObjectDescriptor.getOdProfileLevel();
        // A profile level byte read as -2 is written as 254.
        if (itemInt < 0)
          itemInt += 256;
        objectDescriptorEl.setAttribute
                         ( "ODProfileLevelIndication"
                         , String.valueOf(itemInt)
                         );
        itemInt = anObjectDescriptor.getSceneProfileLevel();
        if (itemInt < 0)
          itemInt += 256;
        objectDescriptorEl.setAttribute
                         ( "sceneProfileLevelIndication"
                         , String.valueOf(itemInt)
                         );
        itemInt = anObjectDescriptor.getAudioProfileLevel();
        if (itemInt < 0)
          itemInt += 256;
        objectDescriptorEl.setAttribute
                         ( "audioProfileLevelIndication"
                         , String.valueOf(itemInt)
                         );
        itemInt = anObjectDescriptor.getVisualProfileLevel();
        if (itemInt < 0)
          itemInt += 256;
        objectDescriptorEl.setAttribute
                         ( "visualProfileLevelIndication"
                         , String.valueOf(itemInt)
                         );
        itemInt = anObjectDescriptor.getGraphicsProfileLevel();
        if (itemInt < 0)
          itemInt += 256;
        objectDescriptorEl.setAttribute
                         ( "graphicsProfileLevelIndication"
                         , String.valueOf(itemInt)
                         );
      }
      EsIdReference esidEntry; 
      for (int i=0; i<anObjectDescriptor.getEsIdCount(); i++)
      { 
        esidEntry = anObjectDescriptor.getEsId(i);
        // A non-negative trackId is written as EsIdInc. A negative one is written as EsIdRef with
        // the sign dropped, so -3 gives trackID 3.
        if (esidEntry.trackId >= 0)
        {
          // ESIncDescription
          Element esidIncEl = document.createElement("EsIdInc");
          objectDescriptorEl.appendChild(esidIncEl);
    
          esidIncEl.setAttribute
                 ( "trackID"
                 , String.valueOf(esidEntry.trackId)
                 );
        }
        else 
        {
          // ESRefDescription
          Element esidRefEl = document.createElement("EsIdRef");
          objectDescriptorEl.appendChild(esidRefEl);
    
          esidRefEl.setAttribute
                 ( "trackID"
                 , String.valueOf(-esidEntry.trackId)
                 );
        }
      }
      byte[] esDescriptors ;
      for (int i=0; i<anObjectDescriptor.getEsDescriptorCount(); i++)
      { 
        esDescriptors = anObjectDescriptor.getEsDescriptor(i);
        errorCount = parseEsDescriptor
                 ( esDescriptors
                 , esDescriptors.length
                 , 0
                 , objectDescriptorEl
                 );
      }
    }
    
    return (errorCount);
  }
  
  /**
   * Adds a mediaFile element for a media data block, with one chunk child per chunk offset, and
   * copies each chunk into baseName.mdat plus aMdatNum in outputDir. Returns 1 on the first I/O
   * failure after printing a message, otherwise 0.
   */
  private int 
  appendMdatMedia
     ( MediaData anMdatMediaBlock, int aTrackIndex, int aSampleIndex 
     , int aMdatNum, int aMoovSize, Element aParent
     )
   {
      int 
         errorCount     = 0,
         bufSize        = 0,
         skipRet        = 0,
         streamOffset   = 0,
         chunkSize      = 0,
         sampleSize     = 0;
     
      TrackBox 
         currentTrack;
         
      // aTrackIndex must index an existing track with a track header.
      currentTrack = movie.tracks[aTrackIndex];
      int trackID = currentTrack.trackHeader.trackId;
      
      if (anMdatMediaBlock != null)
      {
        // baseName "clip" and aMdatNum 0 give "clip.mdat0".
        String mdatFilename = new StringBuffer(String.valueOf(baseName)).
                                         append(".mdat").
                                         append(aMdatNum).
                                         toString();
        // A header-only block adds no element, though its file name is already built.
        if (anMdatMediaBlock.getSize() > 8)
        {
          long fileOffsetBase       = 0,
               mdatEnd              = 0,
               samplesRead          = 0;
        
          Element mdatEl = document.createElement("mediaFile");
          aParent.appendChild(mdatEl);
        
          mdatEl.setAttribute("trackID", String.valueOf(trackID));
          mdatEl.setAttribute("name", mdatFilename);
        
          // mdat media data is either held in a byte[] or left
          // in the media data file and read in here on "demand"
          File fileObj = anMdatMediaBlock.getFile();
          // Without data or a file, the element stays empty and no file is written.
          if (anMdatMediaBlock.data != null || fileObj != null)
          {
              FileOutputStream streamOut = null;
              try 
              {
                 streamOut = 
                       new FileOutputStream(new StringBuffer(String.valueOf(outputDir)).
                                                        append(mdatFilename).
                                                        toString()
                                           );
              } 
              catch (IOException e) 
              {
                 System.out.print("IO exception [" + 
                                  e.getMessage() + 
                                  "] ");
                 System.out.println("opening output file [" +
                                    mdatFilename +
                                    "]"
                                   );
                 return (1);
              }

              FileInputStream streamIn = null;
              try 
              {
                 if (fileObj != null) streamIn = new FileInputStream(fileObj);
              }
              catch (IOException e) 
              {
                 System.out.print("IO exception [" + 
                                   e.getMessage() + 
                                   "] ");
                 System.out.print("opening media data file [" + 
                                   fileObj.getName() + 
                                   "]"
                                 );
                 return (1);
              }           
        
              // Payload start in the file, past the 8-byte header. A block at 1000 with length
              // 5000 gives 1008 and an end of 6008.
              fileOffsetBase    = anMdatMediaBlock.getOffset() + 8L;
              mdatEnd           = fileOffsetBase + anMdatMediaBlock.getLength();
              samplesRead       = 0;
              
              // chunk offsets are relative to the end of the moov box header
              aMoovSize += 8;
              // These are the same counts as for hint media, but there are no null guards here.
              // The track's media information, sample table, chunk offsets, sample-to-chunk and
              // sample sizes must all be present.
              int 
                 sampleCount = Math.min(currentTrack.media.mediaInfo.sampleTable.chunkOffsets.entryCount,
                                        currentTrack.media.mediaInfo.sampleTable.chunkOffsets.offsets.length),
                 chunkCount  = Math.min(currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entryCount,
                                        currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entries.length),
                 sampleSizeIndex = 0,
                 sampleNum       = 0;
              
              int 
                 mdatChunkFirstSampleNum = 0,
                 samplesPerChunk         = 0; 
              
              for (int i=0; i<sampleCount; i++)
              {
                // Same rebasing as for hint media: an offset of 3000 with aMoovSize 1000, which is
                // 1008 after the +8, starts the chunk at 1992 in the payload.
                int chunkOffset = currentTrack.media.mediaInfo.sampleTable.chunkOffsets.offsets[i] - aMoovSize;
      
                // at the first chunk of each sample-to-chunk run, pick up
                // its samples per chunk and find where the next run starts
                if (i == mdatChunkFirstSampleNum)
                {
                   // With no sample-to-chunk entries, samplesPerChunk stays 0 and every chunk is
                   // sized 0.
                   if (sampleNum < chunkCount)
                      samplesPerChunk = currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleNum].samplesPerChunk;
                   sampleNum++;
                   
                   // firstChunk is 1-based. After the last entry the bound is sampleCount, so the
                   // last run covers all remaining chunks.
                   if (sampleNum < chunkCount)
                      mdatChunkFirstSampleNum = currentTrack.media.mediaInfo.sampleTable.sampleToChunk.entries[sampleNum].firstChunk - 1;
                   else
                     mdatChunkFirstSampleNum = sampleCount;
                }
      
                // Reset for each chunk. With a constant size of 1024 and 4 samples per chunk this
                // becomes 4096.
                chunkSize = 0;
                sampleSize = currentTrack.media.mediaInfo.sampleTable.sampleSizes.sampleSize;
      
                // sample size might not be constant
                if (sampleSize < 1)
                {
                  // sample size is not constant, sum sample
                  // sizes for all samples in the chunk
                  int[] entrySizes = currentTrack.media.mediaInfo.sampleTable.sampleSizes.sampleSizes;
                  // An index past entrySizes ends the sum early, leaving a partial chunk size.
                  for (int j=0; j<samplesPerChunk; j++)
                  {
                    int sizeIndex = j + sampleSizeIndex;
                    if (sizeIndex < 0 || sizeIndex >= entrySizes.length)
                      break;
                    chunkSize += entrySizes[sizeIndex];
                  }
                }
                else
                  // sample size is constant for all samples
                  chunkSize = sampleSize * samplesPerChunk;
                
                Element chunkEl = document.createElement("chunk");
                mdatEl.appendChild(chunkEl);
                 
                // Recorded before clamping, so these can differ from the bytes copied.
                chunkEl.setAttribute("offset", String.valueOf(chunkOffset));
                chunkEl.setAttribute("size", String.valueOf(chunkSize));
            
      
                // Same clamping as for hint media: a negative start becomes 0, a start past the
                // payload gives an empty chunk, and an overlong chunk is cut at the payload end.
                streamOffset = chunkOffset;
                if (streamOffset < 0) 
                   streamOffset = 0;
          
                if (streamOffset > (anMdatMediaBlock.getSize() - 8))
                {
                  streamOffset = anMdatMediaBlock.getSize() - 8;
                  chunkSize = 0;
                }
                else if (chunkSize > (anMdatMediaBlock.getSize() - 8) - streamOffset)
                {
                  chunkSize = anMdatMediaBlock.getSize() - streamOffset - 8;
                }
      
                if (streamOut != null && chunkSize > 0)
                {
                  // media data is not held in memory, copy it from the file
                  if (anMdatMediaBlock.getBytes() == null)
                  {
                  
                     // Absolute file position of the chunk. It is compared with samplesRead, the
                     // current position, to decide how far to skip.
                     long streamOffsetResume = streamOffset + fileOffsetBase;
                     // adjust chunkSize in case we are
                     // at "end" of media block
                     if (chunkSize > (int)(mdatEnd - samplesRead))
                        chunkSize = (int)(mdatEnd - samplesRead);
                  
                     /* skip to chunk start */
                     if ((streamOffsetResume - samplesRead) > 0)
                     {
                        try 
                        {       
                           // Add what skip actually moved, which can be less than asked.
                           samplesRead += streamIn.skip(streamOffsetResume - samplesRead);
                        } 
                        catch (IOException e) 
                        {
                           System.out.print("IO exception [" + 
                                            e.getMessage() + 
                                            "] ");
                           System.out.print("reading media data file [" + 
                                            fileObj.getName() + 
                                            "]"
                                            );
                           return (1);
                        }           
                     }
                  
                     // copy at most 64 KiB at a time
                     bufSize = chunkSize;
                     if (bufSize > 65536) 
                        bufSize = 65536;
      
                     int resumeOffset = 0;
                     byte resumeBuffer[] = new byte[bufSize];
      
                     while (chunkSize > 0) 
                     {
                        // read in buffer full of media data
                        try 
                        {
                           // bytes could come back in pieces... 
                           skipRet = streamIn.read(resumeBuffer, 
                                                   resumeOffset, 
                                                   bufSize
                                                  );
                           samplesRead += (long)skipRet;
                        } 
                        catch (IOException e) 
                        {
                           System.out.print("IO exception [" + 
                                            e.getMessage() + 
                                            "] ");
                           System.out.print("reading media data file [" + 
                                            fileObj.getName() + 
                                            "]"
                                           );
                           return (1);
                        }           
      
                        try {
                           streamOut.write(resumeBuffer, 0, bufSize);
                        } catch (IOException e) {
                           System.out.print("IO exception [" + 
                                            e.getMessage() + 
                                            "] ");
                           System.out.println("for output media data file [" +
                                              mdatFilename +
                                              "]"
                                             );
                           return (1);
                        }
                        // As for hint media: full 64 KiB passes, then one pass sized to the
                        // remainder.
                        chunkSize -= bufSize;
                        if (chunkSize > 0)
                        {
                           // shrink the buffer to what remains of the chunk
                           if (chunkSize < bufSize)
                           {
                              bufSize = chunkSize;
                              resumeBuffer = new byte[bufSize];
                           }
                        }
                     }
                  }
                  else
                  {
                    /* media data is held in memory */
                    int available = anMdatMediaBlock.data.length - streamOffset;
                    // Cut so the write ends at the array end.
                    if (chunkSize > available)
                       chunkSize = available;
                    try 
                    {
                       if (chunkSize > 0)
                          streamOut.write(anMdatMediaBlock.data, streamOffset, chunkSize);
                    } 
                    catch (IOException e) 
                    {
                       System.out.print("IO exception [" + 
                                        e.getMessage() + 
                                        "] ");
                       System.out.println("for output file [" +
                                          mdatFilename +
                                          "]"
                                         );
                       return (1);
                    }           
                  }
                }
      
                // Move to the next chunk's first sample in entrySizes.
                sampleSizeIndex += samplesPerChunk;
              }
      
              if (streamIn != null)
              {
                 try 
                 {
                    streamIn.close();
                    return (errorCount);
                 } 
                 catch (IOException e) 
                 {
                    System.out.print("IO exception [" + 
                                     e.getMessage() + 
                                     "] ");
                    System.out.println("closing input media data file [" +
                                       fileObj.getName() +
                                       "]"
                                      );
                    return (1);
                 }
              }
          }
        }
      }
    
      return (errorCount);
    }
  
  /**
   * Sets attributes on aParent itself rather than on a new element. Version, flags, the high time
   * halves, language and quality appear only when they differ from their defaults.
   */
  private int
  appendMediaHeader
  ( MediaHeader aMovieHeader, Element aParent
  )
  {
    int 
        errorCount = 0;
    
    if (aMovieHeader != null)
    { 
        int version = aMovieHeader.getVersionAndFlags();
      
        int item1 = version >> 24;
        if (item1 != 0)
          aParent.setAttribute
                 ( "version"
                 , String.valueOf(item1)
                 );
      
        int item2 = version - (item1 << 24);
        if (item2 != 0)
          aParent.setAttribute
                 ( "flags"
                 , String.valueOf(item2)
                 );
      
        aParent.setAttribute
                 ( "creationTime"
                 , String.valueOf(aMovieHeader.creationTime) 
                 );
        // High halves are written only when non-zero, so a value that fits the low field shows
        // only that attribute.
        if (aMovieHeader.creationTimeHigh != 0)
          aParent.setAttribute
                 ( "creationTimeHi"
                 , String.valueOf(aMovieHeader.creationTimeHigh)
                 );
        aParent.setAttribute
                 ( "modifyTime"
                 , String.valueOf(aMovieHeader.modificationTime) 
                 );
        if (aMovieHeader.modificationTimeHigh != 0)
          aParent.setAttribute
                 ( "modifyTimeHi"
                 , String.valueOf(aMovieHeader.modificationTimeHigh)
                 );
      
        aParent.setAttribute
                 ( "timeScale"
                 , String.valueOf(aMovieHeader.timeScale) 
                 );
        aParent.setAttribute
                 ( "duration"
                 , String.valueOf(aMovieHeader.duration)
                 );
        if (aMovieHeader.durationHigh != 0)
          aParent.setAttribute
                 ( "durationHi"
                 , String.valueOf(aMovieHeader.durationHigh)
                 );
        // 5575 is the packed ISO-639-2 code for "eng"
        if (aMovieHeader.language != 5575)
          aParent.setAttribute
                 ( "language"
                 , String.valueOf(aMovieHeader.language)
                 );
        if (aMovieHeader.quality != 0)
          aParent.setAttribute
                 ( "quality"
                 , String.valueOf(aMovieHeader.quality)
                 );
    }
    
    return (errorCount);
  } 

  /**
   * Adds an mdia element with its boxes in the order mdhd, hdlr, minf, udta. Each later box is
   * appended only while errorCount is 0, so the first failure stops the rest and is returned.
   */
  private int 
  appendMedia
  ( Media aMedia, Element aParent
  )
  {
    int 
      errorCount = 0;
    
    if (aMedia != null)
    {
        Element mediaEl = document.createElement("mdia");
        aParent.appendChild(mediaEl);
      
        if (errorCount == 0)
          errorCount = writeBox(aMedia.header, mediaEl);
        if (errorCount == 0)
          errorCount = writeBox(aMedia.handler, mediaEl);
        if (errorCount == 0)
          errorCount = writeBox(aMedia.mediaInfo, mediaEl);
        if (errorCount == 0)
          errorCount = writeBox(aMedia.userData, mediaEl);
    }
    
    return (errorCount);
  } 
  
  /**
   * Adds a minf element. hintMediaHeader must be non-null because its size picks the branch: more
   * than 8 bytes writes the null and hint media headers, otherwise the object descriptor and scene
   * description headers are written. As in appendMedia, the first failure stops the rest.
   */
  private int 
  appendMediaInformation
  ( MediaInformation aMediaInfo, Element aParent
  )
  {
    int 
        errorCount = 0;
    
    if (aMediaInfo != null)
    { 
        Element minfEl = document.createElement("minf");
        aParent.appendChild(minfEl);
      
        if (errorCount == 0)
          errorCount = writeBox(aMediaInfo.dataInformation, minfEl);
        if (errorCount == 0)
          errorCount = writeBox(aMediaInfo.sampleTable, minfEl);
          
        if (errorCount == 0)
          errorCount = writeBox(aMediaInfo.videoMediaHeader, minfEl);
        if (errorCount == 0)
          errorCount = writeBox(aMediaInfo.soundMediaHeader, minfEl);
    
        // write the hint track headers only when a hint media header is present
        if (aMediaInfo.hintMediaHeader.getSize() > 8)
        { 
          if (errorCount == 0)
            errorCount = writeBox(aMediaInfo.nullMediaHeader, minfEl);
          if (errorCount == 0)
            errorCount = writeBox(aMediaInfo.hintMediaHeader, minfEl);
        }
        else
        { 
          if (errorCount == 0)
            errorCount = writeBox(aMediaInfo.objectDescriptorMediaHeader, minfEl);
          if (errorCount == 0)
            errorCount = writeBox(aMediaInfo.sceneDescriptionMediaHeader, minfEl);
        }
    }
    
    return (errorCount);
  } 
  
  

/*
** Mp4XmlWriter::writeMpegJ
*/
private int writeMpegJ(MediaData mediaData, int trackNum, int pathType, int fileNum, int mdatOffset, Element trackElement)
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
    trackID = trkProc.trackHeader.trackId;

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
            dataEnd = dataBegin + mediaData.getDataLength();

            // The mdat header is part of the data, so adjust our expected offset to match
            mdatOffset += 8;

            chunkCount = movie.tracks[trackNum].media.mediaInfo.sampleTable.chunkOffsets.entryCount;
            sampleToChunkCount = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunk.entryCount;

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
                    if (currentSSC >= movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunk.entries.length) {
                        System.out.println("invalid sample-to-chunk table in track [" + trackID + "]");
                        return 1;
                    }
                    samplesPerChunk = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunk.entries[currentSSC].samplesPerChunk;
                    // firstChunk is 1-based, hence the -1. After the last entry, nextSSC becomes
                    // chunkCount, so its samplesPerChunk applies to every remaining chunk.
                    if (++currentSSC < sampleToChunkCount) {
                        nextSSC = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleToChunk.entries[currentSSC].firstChunk - 1;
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
                defaultDSS = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleSizes.sampleSize;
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
                        if (currentSample >= movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleSizes.sampleSizes.length) {
                            System.out.println("invalid sample size table in track [" + trackID + "]");
                            return 1;
                        }
                        sampleSize = movie.tracks[trackNum].media.mediaInfo.sampleTable.sampleSizes.sampleSizes[currentSample];
                    }

                    // Table of time (DTS) deltas for samples
                    if (remainingInDSI == 0) {
                        dsi++;
                        if (dsi >= movie.tracks[trackNum].media.mediaInfo.sampleTable.timeToSample.entries.length) {
                            System.out.println("invalid time-to-sample table in track [" + trackID + "]");
                            return 1;
                        }
                        remainingInDSI = movie.tracks[trackNum].media.mediaInfo.sampleTable.timeToSample.entries[dsi].sampleCount;
                        sampleDelta = movie.tracks[trackNum].media.mediaInfo.sampleTable.timeToSample.entries[dsi].sampleDuration;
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
    private int writeOdsm(MediaData data, int index, int version, int begin, Element parent) {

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
            sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDuration;
        }

        // Take the time of the first sample from the edit list, if any
        if (track.edits != null && track.edits.editList != null) {
            if (track.edits.editList.entryCount > 0 && track.edits.editList.entries != null
                    && track.edits.editList.entries.length > 0)
                sampleTime = track.edits.editList.entries[0].startTime;
        }

        // Get the media data file, if any
        File mediaFile = data.getFile();

        // If the box has no data, nothing to do
        if (data.getSize() <= 8 && data.getLongSize() <= 8) return status;

        // If there is no external file and the data block does
        // not hold the data bytes, nothing to do
        if ((mediaFile == null) && (data.data == null)) return status;

        // Fetch the content of the data block (the result is not used here)
        data.getBytes();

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
                if (track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes == null
                        || samplesPerChunk > track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes.length - sampleSizeTableIndex) {
                    status = 1;
                    break;
                }
                sampleNumber = 0;
                while (sampleNumber < samplesPerChunk) {
                    chunkSize += track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes[sampleNumber + sampleSizeTableIndex];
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
                if (data.data != null) {
                    sampleBuffer = data.data;
                } else {
                    int fileOffset = data.getOffset();
                    int dataLength = data.getDataLength();
                    fileOffset += 8;
                    int chunkStart = fileOffset + chunkOffset;
                    if (chunkSize > dataLength) {
                        chunkSize = dataLength;
                    }
                    sampleBuffer = new byte[chunkSize];
                    try {
                        inputFile.getChannel().position(chunkStart);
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
                    if (track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes == null
                            || sampleSizeTableIndex >= track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes.length) {
                        status = 1;
                        break;
                    }
                    sampleSize = track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes[sampleSizeTableIndex];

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
                            sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDuration;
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
    private int writeSdsm(MediaData box, int index, int bifsVersion, int begin, Element parent) {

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
        File mediaFile = box.getFile();

        // If the box has no data, nothing to do
        if (box.getSize() > 8 || box.getLongSize() > 8) {

            // If the box has no data bytes and no media data file, nothing to do
            if (box.data != null || mediaFile != null) {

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
                SampleEntryBox se = null;
                if (track.media.mediaInfo.sampleTable.decoderConfig.entries != null
                        && track.media.mediaInfo.sampleTable.decoderConfig.entries.length > 0)
                    se = track.media.mediaInfo.sampleTable.decoderConfig.entries[0];
                if (se != null) {
                    int configSize = se.getEsdsSize();
                    byte config[] = se.getEsdsData();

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
                long boxDataOffset = box.getOffset();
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
                    sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDuration;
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
                            && (track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes == null
                                || samplesPerChunk > track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes.length - sampleSizeIndex))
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
                            chunkSize += track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes[sampleNumber + sampleSizeIndex];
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
                                sampleDuration = track.media.mediaInfo.sampleTable.timeToSample.entries[durationsTableIndex].sampleDuration;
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
                        if (box.getBytes() != null) {

                            status = sdsmDecoder.decodeStream(box.getBytes(), chunkOffset, chunkSize, sampleTimes);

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
                                status = sdsmDecoder.decodeStream(cbuffer, 0, chunkSize, sampleTimes);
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
    trackID =  t.trackHeader.trackId;
    initialChunkOffset = t.media.mediaInfo.sampleTable.chunkOffsets.offsets[0];
    mdatHeaderSize += 8;  // add 8 to switch to later treatment as offsets from
    // beginning of real media data file.
    initialChunkOffset -= mdatHeaderSize;
    if ( (md==null) || (md.getSize()<=8) ) { 
      // nothing to do.
    } else {
      dataStart = md.getOffset()+8;
      dataEnd = dataStart + md.getDataLength();
      ftoSkip = 0;

      mdf = md.getFile();

      try {
        if (mdf != null) is = new FileInputStream(mdf);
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
          if (mdf != null) is =  new FileInputStream (mdf);
        } catch (IOException ioe) {
          System.out.print("IO exception [" + ioe.getMessage() + "] ");
          System.out.print("opening media data file [" + mdf.getName() + "]");
          return 1;
        }

        streamOffset = 0;
        itc=0;icl=0;

        if (t != null) {
          if (t.media != null) {
            if (t.media.mediaInfo != null) {
              if (t.media.mediaInfo.sampleTable != null) {
                if (t.media.mediaInfo.sampleTable.chunkOffsets != null) {
                  itc = t.media.mediaInfo.sampleTable.chunkOffsets.entryCount;
                }
                if (t.media.mediaInfo.sampleTable.sampleToChunk != null) {
                  icl = t.media.mediaInfo.sampleTable.sampleToChunk.entryCount;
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
          SampleDescriptionBox2 d1 = null;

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
              if (t.media.mediaInfo != null) {
                if (t.media.mediaInfo.sampleTable != null) {
                  if (t.media.mediaInfo.sampleTable.decoderConfig != null) {
                    d1  = t.media.mediaInfo.sampleTable.decoderConfig;
                  }
                }
              }
            }
          }

          byte [] dsiBuf = null;

          if (d1 != null) {
            if (d1.entries[0]!=null) {
              dsiBuf  = d1.entries[0].getEsdsData();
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
          chunkOffset =  t.media.mediaInfo.sampleTable.chunkOffsets.offsets[chunkIndex] - mdatHeaderSize;

          if (chunkIndex == nextStscStart) {
            chunkSampleCount =  t.media.mediaInfo.sampleTable.sampleToChunk.entries[stscIndex].samplesPerChunk;
            if (++stscIndex<icl) {
              // look ahead at next stsc entry.
              nextStscStart =
              t.media.mediaInfo.sampleTable.sampleToChunk.entries[stscIndex].firstChunk - 1;
            } else {
              nextStscStart = itc;
            }
          }

          chunkSize = 0;
          sampleOffset =  chunkOffset;
          sampleSize = t.media.mediaInfo.sampleTable.sampleSizes.sampleSize;

          // for each sample in chunk
          // emit an ADTS header and the frame as needed.
          //
          for(sampleCounter =  0; sampleCounter < chunkSampleCount; sampleCounter++) {
            int outSize;
            if (sampleSize < 1) {
              outSize = t.media.mediaInfo.sampleTable.sampleSizes.sampleSizes[sampleCounter+sampleBase];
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
              long ioff = sampleOffset + dataStart;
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
            if (md.getBytes()== null) {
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


    private int appendChunkOffsets(ChunkOffsetBox r14, Element r15) {
	
        int r7=0;
		int rb=0;
		int ra=0,rc=8;
		long r10 = 0;
		
        if(r14 != null && r14.getSize()>12 ){
	
		
		Element stco=document.createElement("stco");
		r15.appendChild(stco);
		
		int ver=r14.getVersionAndFlags();
		r7=ver>>24;
		if (r7!=0){
			stco.setAttribute("version", String.valueOf( r7));
		}
		
		ver-=(r7<<24);
		if (ver!=0){
			stco.setAttribute("flags", String.valueOf(ver));
		}
		
		
		int r6=r14.getEntryCount();
		int r9=movie.mediaDataCount;
		for(int i=0;i<r6;i++){
		
			r7=r14.getChunkOffset(i);
			ra=0;
			// find the mdat box that holds this chunk
			for(int j=0;j<r9;j++){
			
				    rb=movie.mediaData[j].getOffset();
					r10=rb+movie.mediaData[j].getDataLength();
						
					if(r7<r10){
					 ra=j;
					 break;
					}
				
		    }
			// skip the 8-byte header of the mdat box
			rb+=rc;
			
			Element cof=document.createElement("chunkOffset");
			stco.appendChild(cof);
			cof.setAttribute("offset", String.valueOf(r7));
			cof.setAttribute("mdatId", String.valueOf(ra));
			cof.setAttribute("mdatOffset", String.valueOf(r7-rb));
			
			
		}
		
			
	}
	return 0;
    }

    private int appendSampleToChunks(SampleToChunkBox r7, Element r8) {
        int r3 = 0;
	int r2=0;


        if(r7 != null && r7.getSize()>12) {
		Element stsc=document.createElement("stsc");
		r8.appendChild(stsc);
	
		int r1=r7.getVersionAndFlags();
		r2=r1>>24;
		if(r2!=0){
			stsc.setAttribute("version", String.valueOf(r2));
		}

		r1-=(r2<<24);
			if(r1!=0){
				stsc.setAttribute("flags", String.valueOf(r1));

			}
		int count=r7.getEntryCount();
		
		for (int i=0;i<count;i++) {
        	
				SampleToChunkEntry entry=r7.getEntry(i);
				Element stsc2=document.createElement("sampleToChunk");
				stsc.appendChild(stsc2);
				stsc2.setAttribute("firstChunk", String.valueOf(entry.firstChunk));
				stsc2.setAttribute("numSamples", String.valueOf(entry.samplesPerChunk));
				stsc2.setAttribute("sampleDesc", String.valueOf(entry.sampleDescriptionIndex));
	    }
	
	}
	    return r3;
    }

    private int appendSampleDescriptions(SampleDescriptionBox2 r12, Element r13) {
        FourCharCode stbl;
	SampleEntryBox s;
	int i;
	String str;
	int val=0;
	String teste;
	String teste2;
	int length;
        int r0 =0;

        if(r12 != null && r12.getSize()> 12) {
		Element stsd=document.createElement("stsd");
		r13.appendChild(stsd); 
		int ver=r12.getVersionAndFlags();		
		i = ver >> 24;
		if (i != 0) {
			stsd.setAttribute("version", String.valueOf(i));
		}
		i = ver - (i << 24);
		
		if (i != 0) {
			stsd.setAttribute("flags",String.valueOf(i) );
			
		}

		int count = r12.getEntryCount();

		for(int j=0;j< count;j++){
			s=r12.getEntry(j);
			
			// the element name is the four-character format code
			teste="";
			stbl=s.getFormat();
			if(stbl!=null){
				teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[0]).toString();
				teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[1]).toString();
				teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[2]).toString();
				if (stbl.chars[3] != ' ') {
                    teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[3]).toString();
                }
			}
			str=teste;
			
			
			Element stsd2=document.createElement(str);
			stsd.appendChild(stsd2);
			
			stsd2.setAttribute("dataRefIndex", String.valueOf(s.getDataReferenceIndex()));
			
			val=s.getVersion();
			if(val!=0){
				stsd2.setAttribute("version", String.valueOf(val));
			}
			val=s.getRevisionLevel();
			if(val !=0){
				stsd2.setAttribute("revision", String.valueOf(val));
			}
			FourCharCode vendorCode = s.getVendor();
			teste2 = "";
			if (vendorCode != null) {                
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[0]).toString();
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[1]).toString();
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[2]).toString();
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[3]).toString();
			} 
			if (teste2.length() > 0 && !teste2.equals("\u0000\u0000\u0000\u0000")) {
				stsd2.setAttribute("vendor", teste2);
			}
			
                String compressor = s.getCompressorName();
                if (compressor != null && compressor.length() > 0) {
					stsd2.setAttribute("compressor", compressor.replace('\u0000', '~'));
                }
			
			i = s.getTemporalQuality();
			if (i != 0) {
                stsd2.setAttribute("temporalQuality", String.valueOf(i));
            }

				   
			 i = s.getSpatialQuality();
			if (i != 0) {
				stsd2.setAttribute("spatialQuality", String.valueOf(i));
            }
			 i = s.getWidth();
			if (i != 0) {
                stsd2.setAttribute("width", String.valueOf(i));
            }

				 
			 i = s.getHeight();
			if (i != 0) {
                stsd2.setAttribute("height", String.valueOf(i));
            }

			 i = s.getHorizontalResolution();
			if (i != 0) {
				stsd2.setAttribute("horizontalRes", String.valueOf(((float) i) / 65536.0f));
			}

				
			 i = s.getVerticalResolution();
			if (i != 0) {
				stsd2.setAttribute("verticalRes", String.valueOf(((float) i) / 65536.0f));
			}

	
			 i = s.getDataSize();
			if (i != 0) {
				stsd2.setAttribute("dataSize", String.valueOf(i));
			}

				  
			 i = s.getFrameCount();
			if (i  != 0) {
                stsd2.setAttribute("frameCount", String.valueOf(i));
            }

				  
			 i = s.getPixelDepth();
			if (i  != 0) {
                stsd2.setAttribute("pixelDepth", String.valueOf(i));
            }
			i=s.getColorTableId();
			if(i!=0){
                stsd2.setAttribute("colorTable", String.valueOf(i));
            }

				  
			 i = s.getChannelCount();
			if (i != 0) {
                stsd2.setAttribute("numChannels", String.valueOf(i));
            }				
			 i = s.getSampleSize();
			if (i != 0) {
                stsd2.setAttribute("sampleSize", String.valueOf(i));
            }

			
			 i = s.getSampleRate();
			if (i != 0) {
				if (str.equals("mp4a")) {
					stsd2.setAttribute("timeScale", String.valueOf((i >> 16) & 65535));
               } else {
						float hz = ((float) i) / 65536.0f;
					if (hz < 0.0f) {
                        hz += 65536.0f;
                    }
					stsd2.setAttribute("sampleRate", String.valueOf(hz));
                }
            }
				
			 i = s.getSceneTrackId();
			if (i != 0) {
				stsd2.setAttribute("sceneTrackID", String.valueOf(i));
			}
			i = s.getLoResTrackId();
			if(i!=0){
				stsd2.setAttribute("loResTrackID", String.valueOf(i));
			}
			i=s.getHotSpotTrackId();
			if(i!=0){
				stsd2.setAttribute("hotSpotTrackID", String.valueOf(i));
			}
			if (str.equals("mp4a") || str.equals("mp4s") || str.equals("mp4v")) 
			{
				i=s.getEsdsSize();
				if(i>0){
					r0=writeEsds(i,s.getEsdsVersionAndFlags(),s.getEsdsData(),stsd2);
				}

			}else if(str.equals("rtp")){
                stsd2.setAttribute("HintTrackVersion", String.valueOf(s.getHintTrackVersion()));
                stsd2.setAttribute("LastCompatibleVersion", String.valueOf(s.getLastCompatibleVersion()));
                stsd2.setAttribute("MaxPacketSize", String.valueOf(s.getMaxPacketSize()));
                if (s.hasTimeScale()) {
                    Element tims=document.createElement("tims");
                    stsd2.appendChild(tims);
                    tims.setAttribute("RTPTimeScale", String.valueOf(s.getRtpTimeScale()));
                }
                if (s.hasTimeStampOffset()) {
                    Element tsro=document.createElement("tsro");
                    stsd2.appendChild(tsro);
                    tsro.setAttribute("TimeStampOffset", String.valueOf(s.getTimeStampOffset()));
                }
                if (s.hasSequenceNumberOffset()) {
                    Element snro=document.createElement("snro");
                    stsd2.appendChild(snro);
                    snro.setAttribute("SequenceNumberOffset", String.valueOf(s.getSequenceNumberOffset()));
                }
            } else if (!(str.equals("twos") || str.equals("MAC3") || str.equals("MAC6") || str.equals("ima4") || str.equals("law"))) {
                if (s.hasGamma()) {
							Element gama=document.createElement("gama");
                    gama.setAttribute("gammaLevel", String.valueOf(s.getGammaLevel()));
					stsd2.appendChild(gama);
                } else if (s.hasFieldInfo()) {
                    val= s.getFieldInfo();
					// high byte is the field count, low byte the dominance
					length=val>>8;
					val-=length<<8;
					Element fiel=document.createElement("fiel");
					fiel.setAttribute("fieldCount", String.valueOf(length));
					fiel.setAttribute("fieldDominance", String.valueOf(val));
					stsd2.appendChild(fiel);
					 

                }
            }
		}
			
            return r0;
        }

			return r0;
    }

    private int appendSyncSamples(SyncSampleBox r8, Element r9) {
        int r4 = 0;
        int r5 = 0;
	int r1=0;


        if(r8 != null && r8.getSize() > 12) {
		Element  l=document.createElement("stss");
		r9.appendChild(l);
            
		int r6 = r8.getVersionAndFlags();
			r1 = r6 >> 24;
			if(r1 != r5) {
                l.setAttribute("version", String.valueOf(r1));
            }
			int r2 = r6 - (r1 << 24);
			if(r2 != r5) {
                l.setAttribute("flags", String.valueOf(r2));
            }
		
		int count = r8.getEntryCount();
	
		for (r4 = r5; r4 < count; r4++) {
        	Element sample=document.createElement("syncSample");
			l.appendChild(sample);
			sample.setAttribute("sampleNumber", String.valueOf(r8.getSampleNumber(r4)));
	    }
          
		r5 = 0;
            return r5;
        }
			r4 = 0;
			return r4;
		    
    }

    
    private int appendSampleSizes(SampleSizeBox r8, Element r9) {
        int r5 = 0;
	int r1=0;
        int val=0;


        if(r8 != null && r8.getSize()>12 ) {

		Element l=document.createElement("stsz");
		r9.appendChild(l);

		r5 = r8.getVersionAndFlags()>>24;

		if(r5!=0){
			l.setAttribute("version",String.valueOf(r5));
		}
			   
		r1=r8.getVersionAndFlags()-(r5<<24);

		if(r1!=0){
			l.setAttribute("flags", String.valueOf(r1));
		}

		val=r8.sampleSize;

		if(val !=0){
			l.setAttribute("sizeForAll", String.valueOf(val));
		}
		int count=r8.sampleCount;
		l.setAttribute("numSamples", String.valueOf(count));

		// individual sizes are only listed when there is no common size
		if(val==0){
			for(r1=0;r1<count;r1++){
				Element size=document.createElement("sampleSize");
				l.appendChild(size);
				size.setAttribute("size", String.valueOf(r8.sampleSizes[r1]));
			}
		}	
        }
			return 0;
    }
    private int appendTimeToSamples(TimeToSampleBox r8, Element r9) {
        int r3 = 0;
        int r4 = 0;
    	int r1=0;
	int r2=0;


        if(r8 !=null && r8.getSize()> 12){
		Element L=document.createElement("stts");
		r9.appendChild(L);
	
		r3 = r8.getVersionAndFlags();
			    
			r1 = r3 >> 24;
			if(r1 != r4) {
                L.setAttribute("version", String.valueOf(r1));
            }
			r2 = r3 - (r1 << 24);
			if(r2 != 0) {
                L.setAttribute("flags", String.valueOf(r2));
            }
			r3 = r8.entryCount;
			for(int i=0;i<r3;i++)
			{
				TimeToSampleEntry s72=r8.entries[i];
				Element entryElement=document.createElement("timeToSample");
				L.appendChild(entryElement);
				entryElement.setAttribute("numSamples", String.valueOf(s72.sampleCount));
				entryElement.setAttribute("duration", String.valueOf(s72.sampleDuration));
			}
			r4=0;
            return r4;   
        }
			r3 = 0;
            return r3;

    }

    private int appendTrackHeader(TrackHeaderBox r11, Element r12) {
	int f8,f0,f1;
	int r1=0;

        if(r11 != null && r11.getSize() > 12) {
		int r9 = r11.getVersionAndFlags();
		f8=r9>>24;
	    
		if(f8!=0){
			r12.setAttribute("version", String.valueOf(f8));
		}
		r1 = r9 - (f8 << 24);

		if (r1 != 0) {
			r12.setAttribute("flags", String.valueOf(r1));	
		}

	r12.setAttribute("creationTime", String.valueOf(r11.getCreationTime()));
			
	if(r11.getCreationTimeHi()!=0){
		r12.setAttribute("creationTimeHi", String.valueOf(r11.getCreationTimeHi()));
	}
	
	r12.setAttribute("modifyTime", String.valueOf(r11.getModifyTime()));
	
	if(r11.getModifyTimeHi()!=0){
		f1=r11.getModifyTimeHi();
		r12.setAttribute("modifyTimeHi", String.valueOf(f1));
	}
			
	f1=r11.getTrackId();
	r12.setAttribute("trackID",String.valueOf(f1));
	

	f1=r11.getDuration();
	r12.setAttribute("duration", String.valueOf(f1));
			

    if(r11.getDurationHi()!=0){
		f1=r11.getDurationHi();
		r12.setAttribute("durationHi",String.valueOf(f1));

	}
    if(r11.getLayer()!=0){
		f1=r11.getLayer();
		r12.setAttribute("layer",String.valueOf(f1));
	}
		
    if(r11.getAlternateGroup()!=0){
	f1=r11.getAlternateGroup();
		r12.setAttribute("altGroup", String.valueOf(f1));	
		
	}
					
	if(r11.getVolume()!=0){
			f1=r11.getVolume();
			r12.setAttribute("volume", String.valueOf(((float)f1)/256.0f));
		}
					    
	TransformationMatrix trMat=r11.getMatrix();
	MatrixValue r=trMat.row0;
	MatrixValue g=trMat.row1;
	MatrixValue b=trMat.row2;
	
	// 16.16 fixed-point values, except the last one which is 2.30
	int v1=(r.hi1<<16)+r.lo1;
	int v2=(r.hi2<<16)+r.lo2;
	int v3=(r.hi3<<16)+r.lo3;
	int v4=(g.hi1<<16)+g.lo1;
	int v5=(g.hi2<<16)+g.lo2;
	int v6=(g.hi3<<16)+g.lo3;
	int v7=(b.hi1<<16)+b.lo1;
	int v8=(b.hi2<<16)+b.lo2;
	int v9=(b.hi3 << 30) + (b.lo3 << 14);
		
	String matrixA;
	// only written when it differs from the identity matrix
    if(v1!=65536 || v2 !=0 || v3!=0|| v4!=0 || v5!=65536 || v6!=0|| v7!=0 || v8!=0||v9!=1073741824){
		matrixA=new StringBuffer(String.valueOf("")).append(new Float(((float)v1)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v2)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v3)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v4)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v5)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v6)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v7)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v8)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v9)/1073741824.0f).toString()).toString();
		r12.setAttribute("matrix",String.valueOf(matrixA).toString());
		}	
	
		if(r11.getTrackWidth()!=0){
				f0=r11.getTrackWidth();
				r12.setAttribute("trackWidth", String.valueOf(((float)f0)/65536.0f));
			}
					 
		if(r11.getTrackHeight()!=0){
				f1=r11.getTrackHeight();
				r12.setAttribute("trackHeight", String.valueOf(((float)f1)/65536.0f));
		}
			
       }
       return 0;
    }




   
    private int appendTrack(TrackBox r4, Element r5) {
	int r1=0;

            if(r4 != null) {
        Element trak=document.createElement("trak");
	r5.appendChild(trak);
		if (r1 == 0) {
                    r1 = appendTrackHeader(r4.trackHeader, trak);
                }
                if (r1 == 0) {
                    r1 = appendMedia(r4.media, trak);
                }
                if (r1 == 0) {
                    r1 = writeEdts(r4.edits, trak);
                }
                if (r1 == 0 && r4.trackReference != null) {
                    r1 = appendTrackReferences(r4.trackReference, trak);
                }
                if (r1 == 0 && r4.userData != null) {
                    r1 = appendUserData(r4.userData, trak);
                }
            }
    	return r1;
    }


	/**
	 * Adds a tref element only when the box holds more than its 8-byte header. It gets one child
	 * per present reference list, in the order hint, dpnd, mpod, ipir, sync, cdsc. Track IDs are
	 * space-separated, and a list with no IDs still gets its element, just without a trackID
	 * attribute. Always returns 0.
	 */
	private int appendTrackReferences(TrackReferenceBox trackRef, Element node)
	{
		int retStatus = 0;

		if (trackRef != null && trackRef.getSize() > 8)
		{
			Node trackRefNode = document.createElement("tref");
			node.appendChild(trackRefNode);

			// hint
			if (trackRef.hasHint())
			{
				TrackIdList list = trackRef.getHint();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("hint");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// dpnd
			if (trackRef.hasDpnd())
			{
				TrackIdList list = trackRef.getDpnd();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("dpnd");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// mpod
			if (trackRef.hasMpod())
			{
				TrackIdList list = trackRef.getMpod();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("mpod");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// ipir
			if (trackRef.hasIpir())
			{
				TrackIdList list = trackRef.getIpir();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("ipir");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// sync
			if (trackRef.hasSync())
			{
				TrackIdList list = trackRef.getSync();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("sync");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// content description ('cdsc')
			if (trackRef.hasCdsc())
			{
				TrackIdList list = trackRef.getCdsc();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("cdsc");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}
		}

		return retStatus;
	}

	private int appendUserData(UserDataBox userData, Element parentNode)
	{
		int retStatus = 0;

		if (userData != null && userData.getSize() > 8)
		{
			Element udtaNode = document.createElement("udta");
			parentNode.appendChild(udtaNode);

			int nCprt = userData.getCopyrightCount();
			for (int i = 0; i < nCprt && retStatus == 0; i++)
				retStatus = writeCprt(userData.getCopyright(i), udtaNode);

			if (retStatus == 0 && userData.getHintInfo() != null)
			{
				HintInfoBox hintInfo = userData.getHintInfo();
				if (hintInfo.hasMaxr())
				{
					Node node = document.createElement("hinf");
					udtaNode.appendChild(node);

					Element maxrNode = document.createElement("maxr");
					node.appendChild(maxrNode);

					maxrNode.setAttribute("maxr1", String.valueOf(hintInfo.getMaxr1()));
					maxrNode.setAttribute("maxr2", String.valueOf(hintInfo.getMaxr2()));
				}

				if (hintInfo.getHintText() != null)
				{
					Element hntiNode = document.createElement("hnti");
					udtaNode.appendChild(hntiNode);

					String hnti = hintInfo.getHintText();
					hntiNode.setAttribute("hintInfo", hnti);
					// hintSize counts the Java chars of the text, not encoded bytes.
					hntiNode.setAttribute("hintSize", String.valueOf(hnti.length()));
				}
			}

			if (retStatus == 0 && userData.getTkid() != null)
			{
				Element tkidNode = document.createElement("TKID");
				udtaNode.appendChild(tkidNode);

				String tkid = userData.getTkid();
				tkidNode.setAttribute("name", tkid);
			}

			if (retStatus == 0 && userData.getVersion() != null)
			{
				Element versNode = document.createElement("VERS");
				udtaNode.appendChild(versNode);

				String vers = userData.getVersion();
				versNode.setAttribute("name", vers);
			}

			if (retStatus == 0 && userData.getUuidCount() > 0)
			{
				for (int i = 0; i < userData.getUuidCount(); i++)
				{
					UuidBox uBox = userData.getUuid(i);
					if (uBox != null)
					{
						Element uuidNode = null;
						String uuidID = null;

						uuidID = uBox.getUuidId();
						if (uuidID != null)
							try
							{
								// createElement throws a DOMException when the UUID text is not a
								// valid XML name. The fallback spells each character as two hex
								// digits.
								uuidNode = document.createElement("uuid." + uuidID);
							} catch (Exception e)
							{
								// not a valid element name, use the hex form of the characters
								String name = "uuid.";
								int nCharacters = uuidID.length();
								for (int k = 0; k < nCharacters; k++)
								{
									char ch = uuidID.charAt(k);
									// Only the low 8 bits of each char are used. Example: '{'
									// (0x7B) becomes "7B".
									int highByte = (ch >> 4) & 0xf;
									int lowByte = (ch & 0xf);
									name += hexDigits[highByte];
									name += hexDigits[lowByte];
								}
								uuidNode = document.createElement(name);
							}
						else
							uuidNode = document.createElement("uuid");

						udtaNode.appendChild(uuidNode);

						if ("AssemblyToolInfo".equals(uuidID))
						{
							// assembly tool info
							if (uBox.getInfoType() != null)
							{
								String infoType = uBox.getInfoType();
								uuidNode.setAttribute("infoType", infoType);
							}

							String nodeID = String.valueOf(uBox.getNodeId());
							uuidNode.setAttribute("nodeId", nodeID);

							String message = uBox.getMessage();
							uuidNode.setAttribute("message", message);

							String extraData = String.valueOf(uBox.hasExtraData());
							uuidNode.setAttribute("extraData", extraData);

							// if there is extra data attach it
							if (uBox.hasExtraData())
							{
								String extraDataType = String.valueOf(uBox.getExtraDataType());
								uuidNode.setAttribute("extraDataType", extraDataType);
								if (uBox.getExtraDataType() == 1)
								{
									String connID = String.valueOf(uBox.getConnId0());
									uuidNode.setAttribute("connId0", connID);

									connID = String.valueOf(uBox.getConnId1());
									uuidNode.setAttribute("connId1", connID);

									String flexTime = String.valueOf(uBox.getFlexTime());
									uuidNode.setAttribute("flexTime0", flexTime);

									flexTime = String.valueOf(uBox.getFlexTime());
									uuidNode.setAttribute("flexTime1", flexTime);

									flexTime = String.valueOf(uBox.getFlexTime());
									uuidNode.setAttribute("flexTime2", flexTime);
								}
							}
						}
					}
				}
			}
		}

		return retStatus;
	}

	/**
	 * Writes one track's media data to outputDir as baseName_mdatNumber plus an extension chosen
	 * from trackIndex and the first chunk's bytes. It also adds a mediaFile element with one chunk
	 * child per chunk offset. Returns 0 on success, or 1 after printing an error.
	 */
	private int writeMediaFile2(MediaData mediaData, int currentTrack, int trackIndex, int mdatNumber, int ftypOffset,
			Element root)
	{

		int retStatus = 0;

		int n = 0;
		int m = 0;

		long t = 0;

		TrackBox track = movie.tracks[currentTrack];
		int trackID = track.trackHeader.trackId;

		// Precondition: the track has at least one chunk offset, because the first chunk's data is
		// probed to pick the file extension.
		int dataOffset = track.media.mediaInfo.sampleTable.chunkOffsets.offsets[0];
		dataOffset -= (ftypOffset + 8);

		if (mediaData != null && mediaData.getSize() > 8)
		{
			String name = null;
			String ext = ".vide";

			int firstByte = 0;
			int secondByte = 0;
			int thirdByte = 0;
			int fourthByte = 0;

			if (mediaData.data != null)
			{
				// The probe needs four bytes at dataOffset. Otherwise all four stay 0, and the
				// extension is decided by trackIndex alone or stays ".vide".
				if (dataOffset >= 0 && dataOffset < mediaData.data.length - 3)
				{
					firstByte = mediaData.data[dataOffset];
					secondByte = mediaData.data[dataOffset + 1];
					thirdByte = mediaData.data[dataOffset + 2];
					fourthByte = mediaData.data[dataOffset + 3];
				}
			}
			else
			{
				// determine media data file extension
				File mdatFile = mediaData.getFile();
				FileInputStream mdatIn = null;
				long inPosition = mediaData.getOffset();
				inPosition += 8; // move past box header

				try
				{
					mdatIn = new FileInputStream(mdatFile);
					if (mdatIn != null)
					{
						if (inPosition > 0)
						{
							inPosition += mdatIn.skip(inPosition);
							inPosition += mdatIn.skip(dataOffset);
						}

						// Bytes are kept sign-extended, so the comparisons below must cast
						// constants above 0x7F to byte. An end-of-file -1 from read() stays -1.
						firstByte = (byte) mdatIn.read();
						secondByte = (byte) mdatIn.read();
						thirdByte = (byte) mdatIn.read();
						fourthByte = (byte) mdatIn.read();
						mdatIn.close();
						mdatIn = null;
					}
				} catch (IOException e)
				{
					System.out.print("IO exception [" + e.getMessage() + "] ");
					System.out.print("reading media data file [" + mdatFile.getName() + "]");
					return 1;
				} // end read of first four bytes
			}

			// trackIndex is matched against MPEG-4 object type indications
			if (trackIndex == 32)
			{
				if (firstByte == 0 && secondByte == 0 && thirdByte == (byte) 0x80 && fourthByte == 2)
					ext = ".263";
				else
					ext = ".m4v";
			}
			else if (trackIndex == 108)
				ext = ".jpg";
			else if (trackIndex == 109)
				ext = ".png";
			else if (mediaData.getSize() > 12)
			{
				// The leading bytes of the first chunk pick the extension. The ".png" test skips
				// the first byte and compares only the next three.
				if (firstByte == (byte) 0xff && secondByte == (byte) 0xd8 && thirdByte == (byte) 0xff
						&& fourthByte == (byte) 0xe0)
				{
					ext = ".jpg";
				}
				else if (secondByte == (byte) 0x50 && thirdByte == (byte) 0x4e && fourthByte == (byte) 0x47)
				{
					ext = ".png";
				}
				else if (firstByte == (byte) 0x47 && secondByte == (byte) 0x49 && thirdByte == (byte) 0x46
						&& fourthByte == (byte) 0x38)
				{
					ext = ".gif";
				}
				else if (firstByte == 0 && secondByte == 0 && thirdByte == (byte) 0x80 && fourthByte == 2)
				{
					ext = ".263";
				}
				else if (firstByte == 0 && secondByte == 0 && thirdByte == 1 && fourthByte == (byte) 0xb6)
				{
					ext = ".m4v";
				}
				else if (firstByte == 0 && secondByte == 0 && thirdByte == 1 && fourthByte == (byte) 0xb3)
				{
					ext = ".m4v";
				}
			}

			// Example: baseName "clip", mdatNumber 2 and ".m4v" give "clip_2.m4v".
			name = baseName + "_" + mdatNumber;
			name += ext;

			Element ele = document.createElement("mediaFile");
			root.appendChild(ele);

			ele.setAttribute("trackID", String.valueOf(trackID));
			ele.setAttribute("name", name);

			File mdatFile = mediaData.getFile();
			if (mediaData.data != null || mdatFile != null)
			{
				FileOutputStream out = null;
				FileInputStream mdatIn = null;

				try
				{
					// outputDir is prepended as it is, so it must end with a path separator.
					out = new FileOutputStream(outputDir + name);
				} catch (IOException e)
				{
					System.out.print("File open exception [" + e.getMessage() + "] ");
					System.out.println("for output video file [" + name + "]");
					out = null;
					return 1;
				} // end open of video output file

				try
				{
					if (mdatFile != null) mdatIn = new FileInputStream(mdatFile);
				} catch (IOException e)
				{
					System.out.print("IO exception [" + e.getMessage() + "] ");
					System.out.print("opening media data file [" + mdatFile.getName() + "]");
					return 1;
				} // end open of input media data file

				long inPosition = mediaData.getOffset();
				inPosition += 8; // move past box header

				long maxInPosition = inPosition + mediaData.getDataLength();

				if (ext.equals(".m4v"))
				{
					SampleDescriptionBox2 decoderConfig = null;
					if (track != null && track.media != null && track.media.mediaInfo != null
							&& track.media.mediaInfo.sampleTable != null
							&& track.media.mediaInfo.sampleTable.decoderConfig != null)
					{
						decoderConfig = track.media.mediaInfo.sampleTable.decoderConfig;
					}

					byte[] esDecoderConfig = null;
					// Precondition: entries has at least one element; only entry 0 is used.
					if (decoderConfig != null && decoderConfig.entries[0] != null)
					{
						esDecoderConfig = decoderConfig.entries[0].getEsdsData();
					}

					String streamType = "";
					if (decoderConfig != null && decoderConfig.entries[0] != null
							&& decoderConfig.entries[0].getFormat() != null)
					{
						FourCharCode streamTypeCode = decoderConfig.entries[0].getFormat();
						streamType += streamTypeCode.chars[0];
						streamType += streamTypeCode.chars[1];
						streamType += streamTypeCode.chars[2];
						streamType += streamTypeCode.chars[3];
					}

					// An "MPG4" entry gets the fixed preamble, then the decoder config without its
					// first 4 bytes, then the postscript. Other formats go through the descriptor
					// parse below.
					if (streamType.equals("MPG4"))
					{
						try
						{
							// put on the preamble for the decoder config
							// data
							out.write(0);
							out.write(0);
							out.write(1);
							out.write(0xb0);
							out.write(1); // profile and level

							out.write(0);
							out.write(0);
							out.write(1);
							out.write(0xb5); // object class
							out.write(9); // visual object type

							out.write(0);
							out.write(0);
							out.write(1);
							out.write(1); // video object layer

							if (esDecoderConfig != null && esDecoderConfig.length >= 4)
								out.write(esDecoderConfig, 4, esDecoderConfig.length - 4);

							// put on the postscript for the decoder config
							// data
							out.write(0);
							out.write(0);
							out.write(1);
							out.write(0xb1);
						} catch (IOException e)
						{
							System.out.print("IO exception for output file [");
							System.out.print(name + "]: ");
							System.out.println(e.getMessage());
							return 1;
						} // end fix stream for mpeg4
					}
					else
					{
						if (esDecoderConfig != null)
						{
							int byteOffset = 0;

							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte esDescrTag = esDecoderConfig[byteOffset];
							byte lengthByte = 0;
							int nExtended = 0;

							// calc the length of the object descriptor
							nExtended = 1;
							if (isOutside(esDecoderConfig, byteOffset + nExtended))
								return invalidDecoderConfig(name);
							lengthByte = esDecoderConfig[byteOffset + nExtended];
							// A length byte with its high bit set reads as negative in Java and
							// means another length byte follows. The loop stops on the first byte
							// whose high bit is clear, and each step is bounds-checked.
							while (lengthByte < 0)
							{
								nExtended += 1;
								if (isOutside(esDecoderConfig, byteOffset + nExtended))
									return invalidDecoderConfig(name);
								lengthByte = esDecoderConfig[byteOffset + nExtended];
							}
							// byteOffset now sits on the last length byte; adding 3 lands on the
							// byte whose top bits are tested below as flags.
							byteOffset += nExtended;
							// point to next tag
							byteOffset += 3;

							// look at decoder config descriptor
							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte decConfigDescrTag = esDecoderConfig[byteOffset];

							// Only the first set flag, checked in the order 0x80, 0x40, 0x20, is
							// honored. Each branch steps past this byte plus the bytes that its
							// flag adds.
							if ((decConfigDescrTag & 0xe0) == 0)
							{
								byteOffset += 1;
							}
							else if ((decConfigDescrTag & 0x80) != 0)
							{ // streamDependenceFlag
								byteOffset += 1;
								byteOffset += 2;
							}
							else if ((decConfigDescrTag & 0x40) != 0)
							{ // URL_Flag
								byteOffset += 1;
								byteOffset += decConfigDescrTag;
							}
							else if ((decConfigDescrTag & 0x20) != 0)
							{ // OCRstreamFlag
								byteOffset += 1;
								byteOffset += 2;
							}
							else
							{
								byteOffset += 1;
							}

							// calc the length of the decoder config
							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte decSpecificInfoTag = esDecoderConfig[byteOffset];

							nExtended = 1;
							if (isOutside(esDecoderConfig, byteOffset + nExtended))
								return invalidDecoderConfig(name);
							lengthByte = esDecoderConfig[byteOffset + nExtended];
							while (lengthByte < 0)
							{
								nExtended += 1;
								if (isOutside(esDecoderConfig, byteOffset + nExtended))
									return invalidDecoderConfig(name);
								lengthByte = esDecoderConfig[byteOffset + nExtended];
							}

							byteOffset += nExtended;

							// point to next tag
							byteOffset += 14;

							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte decSpecificTag2 = esDecoderConfig[byteOffset];

							nExtended = 1;

							if (isOutside(esDecoderConfig, byteOffset + nExtended))
								return invalidDecoderConfig(name);
							lengthByte = esDecoderConfig[byteOffset + nExtended];
							while (lengthByte < 0)
							{
								nExtended += 1;
								if (isOutside(esDecoderConfig, byteOffset + nExtended))
									return invalidDecoderConfig(name);
								lengthByte = esDecoderConfig[byteOffset + nExtended];
							} // end get extend length

							// Only the last length byte is kept, so configLengthByte is in 0..127.
							int configLengthByte = lengthByte;

							byteOffset += nExtended;
							// Moves from the last length byte to the first payload byte of the
							// config.
							byteOffset += 1;

							// Guarantees that the four-byte reads at both the start and the end of
							// the config stay inside the array.
							if (byteOffset + 4 > esDecoderConfig.length
									|| byteOffset + configLengthByte > esDecoderConfig.length
									|| byteOffset + configLengthByte - 4 < 0)
								return invalidDecoderConfig(name);

							// look at first bytes to see if we add a prefix
							int firstWord = 0;
							int nextByte = esDecoderConfig[byteOffset];
							nextByte &= 0xff;
							firstWord = nextByte;
							firstWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + 1];
							nextByte &= 0xff;
							firstWord += nextByte;
							firstWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + 2];
							nextByte &= 0xff;
							firstWord += nextByte;
							firstWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + 3];
							nextByte &= 0xff;
							firstWord += nextByte;

							boolean addFront = true;
							// 432 is 0x000001B0, the same four bytes that open the preamble, so a
							// config that already begins with them gets no second preamble.
							if (firstWord == 432)
							{
								addFront = false;
							}

							// look at last bytes to see if we add a suffix
							int lastWord = 0;
							nextByte = esDecoderConfig[byteOffset + configLengthByte - 4];
							nextByte &= 0xff;
							lastWord = nextByte;
							lastWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + configLengthByte - 3];
							nextByte &= 0xff;
							lastWord += nextByte;
							lastWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + configLengthByte - 2];
							nextByte &= 0xff;
							lastWord += nextByte;
							lastWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + configLengthByte - 1];
							nextByte &= 0xff;
							lastWord += nextByte;

							boolean addEnd = true;
							// 433 is 0x000001B1, the four bytes of the postscript, so a config
							// that already ends with them does not get it appended again.
							if (lastWord == 433)
							{
								addEnd = false;
							}

							try
							{
								if (addFront)
								{
									// put on the preamble for the decoder
									// config data
									out.write(0);
									out.write(0);
									out.write(1);
									out.write(0xb0); // profile
									out.write(1); // and level

									out.write(0);
									out.write(0);
									out.write(1);
									out.write(0xb5); // object class
									out.write(9); // visual object type
								}

								out.write(esDecoderConfig, byteOffset, configLengthByte);

								if (addEnd)
								{
									// put on the postscript for the decoder
									// config data
									out.write(0);
									out.write(0);
									out.write(1);
									out.write(0xb1);
								}
							} catch (IOException e)
							{
								System.out.print("IO exception for output file [");
								System.out.print(name + "]: ");
								System.out.println(e.getMessage());
								return 1;
							} // end fix mp4v stream to add config data
						}
					}
				}

				n = track.media.mediaInfo.sampleTable.chunkOffsets.entryCount;
				m = track.media.mediaInfo.sampleTable.sampleToChunk.entryCount;

				// walk the sample-to-chunk entries alongside the chunk offsets
				int entryIdx = 0;
				int lastChunk = 0;
				int chunkSampleCount = 0;
				int firstSample = 0;
				int firstChunk = m > 0 ? track.media.mediaInfo.sampleTable.sampleToChunk.entries[0].firstChunk : 0;
				int fsz = 0;

				// For each chunk
				for (int chunkIdx = 0; chunkIdx < n; chunkIdx++)
				{

					int chunkOffset = track.media.mediaInfo.sampleTable.chunkOffsets.offsets[chunkIdx];
					// Converts the absolute chunk offset into an offset within the media data
					// payload, taken to start at ftypOffset + 8.
					chunkOffset -= (ftypOffset + 8);

					// Entry firstChunk values are made relative to the first entry's firstChunk,
					// which turns them into 0-based chunk indexes. Example: entries (firstChunk 1,
					// 3 samples) and (firstChunk 4, 2 samples) with n = 6 give chunks 0-2 three
					// samples each. At chunk 3, lastChunk becomes 4 - 1 = 3, so chunks 3-5 get two
					// samples each. After the last entry, lastChunk is set to n, so the final
					// count holds to the end.
					if (chunkIdx == lastChunk && entryIdx < m)
					{
						// Set the chunkSampleCount for this
						// chunk.
						chunkSampleCount = track.media.mediaInfo.sampleTable.sampleToChunk.entries[entryIdx].samplesPerChunk;

						// Find the chunk where the next entry starts.
						if (++entryIdx < m)
							lastChunk = track.media.mediaInfo.sampleTable.sampleToChunk.entries[entryIdx].firstChunk
									- firstChunk;
						else
							lastChunk = n;
					}

					int sampleSize = 0;

					// Process the samples in this chunk.
					fsz = track.media.mediaInfo.sampleTable.sampleSizes.sampleSize;
					// A shared sample size below 1 means each sample's size comes from the sizes
					// array, indexed by firstSample across all chunks.
					if (fsz < 1) // Sample sizes differ, add them up.
					{
						// Rejects a chunk whose samples would run past the end of the sizes array,
						// before any summing.
						if (chunkSampleCount > 0 && (firstSample < 0
								|| chunkSampleCount > track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes.length
										- firstSample))
						{
							System.out.println("invalid sample table for output file [" + name + "]");
							return 1;
						}
						for (int samplesProcessed = 0; samplesProcessed < chunkSampleCount; samplesProcessed++)
						{

							sampleSize = sampleSize
									+ (int) track.media.mediaInfo.sampleTable.sampleSizes.sampleSizes[firstSample
											+ samplesProcessed];
						}
					}
					else
					{ // All samples have the same size.
						sampleSize = (int) fsz * chunkSampleCount;
					}

					Element chunkElement = document.createElement("chunk");
					ele.appendChild(chunkElement);

					// These attributes record the values before the clamping below, so the XML can
					// show an offset or size that the copy does not use.
					chunkElement.setAttribute("offset", String.valueOf(chunkOffset));
					chunkElement.setAttribute("size", String.valueOf(sampleSize));

					// Keeps the copy inside the payload, which holds getSize() - 8 bytes after the
					// box header. Example: with getSize() 1008, an offset of 900 and a size of
					// 200, the size is trimmed to 100. An offset past 1000 is pinned to the end
					// with size 0.
					if (chunkOffset < 0)
						chunkOffset = 0;
					if (chunkOffset > mediaData.getSize() - 8)
					{
						chunkOffset = mediaData.getSize() - 8;
						sampleSize = 0;
					}
					else if (chunkOffset + sampleSize > mediaData.getSize() - 8)
					{
						sampleSize = mediaData.getSize() - chunkOffset - 8;
					} // end validate offset and size

					// add the media data to the output file
					if (out != null && sampleSize > 0)
					{
						if (mediaData.getBytes() == null)
						{
							inPosition = chunkOffset;
							inPosition += mediaData.getOffset();
							inPosition += 8; // move past box header

							// Caps the copy at the end of the media data payload, measured from
							// the current stream position.
							if (sampleSize > (int) (maxInPosition - t))
								sampleSize = (int) (maxInPosition - t);
							// mdatIn only moves forward, and t is its current position from the
							// start of the file, so the skip covers just the gap up to this chunk.
							if (inPosition - t > 0)
							{
								try
								{
									t += mdatIn.skip(inPosition - t);
								} catch (IOException e)
								{
									System.out.print("IO exception [" + e.getMessage() + "] ");
									System.out.print("reading media data file [" + mdatFile.getName() + "]");
									return 1;
								}
							} // end skip to start of media data

							// Copies in blocks of at most 64 KiB, and the last block shrinks to
							// the remainder. Example: 150000 bytes go out as 65536, 65536 and
							// 18928.
							int bufSize = sampleSize;
							if (bufSize > 1024 * 64)
								bufSize = 1024 * 64;

							byte[] mediaBytes = new byte[bufSize];

							while (sampleSize > 0)
							{
								try
								{
									t += mdatIn.read(mediaBytes, 0, bufSize);
								} catch (IOException e)
								{
									System.out.print("IO exception [" + e.getMessage() + "] ");
									System.out.println("reading media data file [" + mdatFile.getName() + "]");
									return 1;
								} // end read of media data bytes

								try
								{
									out.write(mediaBytes, 0, bufSize);
								} catch (IOException e)
								{
									System.out.print("IO exception [" + e.getMessage() + "] ");
									System.out.println("for output video file [" + name + "]");
									return 1;
								} // end write of media data bytes to output

								sampleSize -= bufSize;
								if (sampleSize > 0 && sampleSize < bufSize)
								{
									bufSize = sampleSize;
									mediaBytes = new byte[bufSize];
								} // end adjustment for partial size
							} // end process all the media data bytes
						}
						else
						{
							try
							{
								out.write(mediaData.data, chunkOffset, sampleSize);
							} catch (IOException e)
							{
								System.out.print("IO exception [" + e.getMessage() + "] ");
								System.out.println("for output video file [" + name + "]");
								return 1;
							} // end write of media data bytes to output
						}
					} // end write media data to output file

					// firstSample becomes the index in the sizes array of the next chunk's first
					// sample.
					firstSample += chunkSampleCount;
				} // end For each chunk

				if (mdatIn != null)
				{
					try
					{
						mdatIn.close();
						mdatIn = null;
					} catch (IOException e)
					{
						System.out.print("IO exception [" + e.getMessage() + "] ");
						System.out.println("closing input media data file [" + mdatFile.getName() + "]");
						return 1;
					} // end close of mdat dumpfile
				}
			} // end check on null input
		} // end check on size of input file > 0

		return retStatus;
	}

	private static boolean isOutside(byte[] bytes, int index)
	{
		return index < 0 || index >= bytes.length;
	}

	private static int invalidDecoderConfig(String name)
	{
		System.out.println("invalid decoder config for output file [" + name + "]");
		return 1;
	}



    private int appendVideoMediaHeader(VideoMediaHeader videoMediaheader, Element xmlParent) {
        // Only headers larger than 12 bytes are written. Smaller ones produce no vmhd element.
        if (videoMediaheader != null && videoMediaheader.getSize() > 12) {
            Element videoMediaHeaderElement = document.createElement("vmhd");
            xmlParent.appendChild(videoMediaHeaderElement);

            int versionFlags = videoMediaheader.getVersionAndFlags();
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
        if (localFile.length() < 8) {
            System.out.println();
            System.out.println("Size of MP4/QT file (" + iNodeLength + ") is not valid");
            System.out.println("Goodbye!");
            return 1;
        }


        // Counters and flags are reset before the reader fills the model.
        movie = new MovieBox(bufferSize);
        movie.position = 0;
        movie.fileSize = iNodeLength;
        movie.trackCount = 0;
        movie.level = 0;
        movie.mediaDataCount = 0;
        movie.freeCount = 0;
        movie.compressed = false;

        if (!movie.read(localFile)) {
            return 1;
        }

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

                TrackBox trackNode2 = movie.tracks[iTrack];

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
                                            SampleDescriptionBox2 decoderConfig = trackNode2.media.mediaInfo.sampleTable.decoderConfig;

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
                                                if (decoderConfig.entries[0].getEsdsSize() > 0) {
                                                    byte[] specInfo = decoderConfig.entries[0].getEsdsData();
                                                    // Takes the smaller of the declared ESDS length and
                                                    // the real array length, so every read below is
                                                    // bounded by the bytes actually present.
                                                    int iLen1 = Math.min(decoderConfig.entries[0].getEsdsSize(), specInfo.length);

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
                                            if (trackNode2.media.handler != null && trackNode2.media.handler.componentSubType != null) {
                                                friendlyType += trackNode2.media.handler.componentSubType.chars[0];
                                                friendlyType += trackNode2.media.handler.componentSubType.chars[1];
                                                friendlyType += trackNode2.media.handler.componentSubType.chars[2];
                                                friendlyType += trackNode2.media.handler.componentSubType.chars[3];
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
                    errorCode = parseES_Descr(oesList, oesLen, iStart, byteData2);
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

	// Descriptor tag constants
	final private static short MP4DecConfigDescrTag = 4; // Decoder configuration descriptor
	final private static short MP4DecSpecificDescrTag = 5; // Decoder-specific information descriptor
	final private static short MP4SLConfigDescrTag = 6; // SL (synchronization layer) configuration descriptor
	final private static short MP4IPIPtrDescrTag = 9; // IPI (intellectual property identifier) pointer
	final private static short MP4IPMPPtrDescrTag = 10; // IPMP (intellectual property management and protection) pointer
	final private static short MP4RegistrationDescrTag = 12; // Registration descriptor

	// Stream type constants
	private static final short MP4_OBJECT_DESCRIPTOR_STREAM_TYPE = 0x01; // Object description
	private static final short MP4_CLOCK_REFERENCE_STREAM_TYPE = 0x02; // Clock reference
	private static final short MP4_SCENE_DESCRIPTION_STREAM_TYPE = 0x03; // BIFS (Binary Format for Scenes)
	private static final short MP4_VISUAL_STREAM_TYPE = 0x04; // Video/MPEG-4 visual
	private static final short MP4_AUDIO_STREAM_TYPE = 0x05; // Audio streams
	private static final short MP4_MPEG7_STREAM_TYPE = 0x06; // MPEG-7 metadata
	private static final short MP4_IPMP_STREAM_TYPE = 0x07; // Intellectual property management and protection. 
	private static final short MP4_OCI_STREAM_TYPE = 0x08; // Object content information


	/**
	 * Parses an elementary stream descriptor from the byte buffer and appends it as XML.
	 * @param data The byte buffer to read from
	 * @param length The size of the descriptor
	 * @param offset The starting position to read from
	 * @param root The XML element to append the elementary stream descriptor to
	 * @return 0 on success, 1 if the descriptor is invalid or not supported
	 */
	private int parseES_Descr(byte [] data, int length, int offset, Element root) 
	{
		Element child = document.createElement("ES_Descr");
		root.appendChild(child);
		child.setAttribute("size", String.valueOf(length));
		int len = length;

		int flags = 0;
		int URL_len = 0;
		int dependsOn_ES_ID = 0;
		int OCR_ES_ID = 0;
		boolean invalidDescr = false;

		int audioObjectType = 0;
        boolean mono_mixdown = false;
        int num_front_channel_elements = 0;
        int num_side_channel_elements = 0;
        int num_back_channel_elements = 0;
        int num_lfe_channel_elements = 0;
        int num_assoc_data_elements = 0;
        int num_valid_cc_elements = 0;

		int objectTypeIndication = -1;
		int streamType = -1;
		int tag = -1;

		if (length > 2) {
			int ES_ID = readUnsignedByte(data, offset); offset++;len--;
			ES_ID = (ES_ID << 8) + readUnsignedByte(data, offset); offset++;len--;
			child.setAttribute("ES_ID", String.valueOf(ES_ID));
		}
		if (len > 1) {
			int flagsByte = readUnsignedByte(data, offset); offset++; len--;
			// the top three bits hold the flags, the low five bits the stream priority
			flags = flagsByte >> 5;
			child.setAttribute("priority", String.valueOf(flagsByte - (flags << 5)));
		}
		if ((flags & 0x04) != 0 && len > 2) {
			dependsOn_ES_ID = readUnsignedByte(data, offset); offset++; len--;
			dependsOn_ES_ID = (dependsOn_ES_ID << 8) + readUnsignedByte(data, offset); offset++; len--;
			child.setAttribute("dependsOn_ES_ID", String.valueOf(dependsOn_ES_ID));
		}
		if ((flags & 0x02) != 0 && len > 1) {
			URL_len = readUnsignedByte(data, offset); offset++;
			len--;
			if (URL_len > len) {
				System.out.println("Invalid URL string, size=" + URL_len);
				URL_len = len;
				invalidDescr = true;
			} // if 
			if (URL_len > 0) {
				String URL = new String(data, offset, URL_len);
				offset += URL_len;
				len -= URL_len;
				child.setAttribute("URL", URL);
			} // if 
		}
		if ((flags & 0x01) != 0) {
			child.setAttribute("OCRstreamFlag", "true");
			OCR_ES_ID = readUnsignedByte(data, offset); offset++; len--;
			OCR_ES_ID = (OCR_ES_ID << 8) + readUnsignedByte(data, offset); offset++; len--;
			child.setAttribute("OCR_ES_ID", String.valueOf(OCR_ES_ID));
		} // if 

		int tagLen;
		int sizeLen;
		Element branch;
		while (len > 1) {
			tag = readUnsignedByte(data, offset); offset++; len--;
			sizeLen = 0;
			tagLen = readUnsignedByte(data, offset); offset++; len--;
			while ((tagLen & 0x80) != 0) {
				sizeLen = (sizeLen + (tagLen &0x7f)) << 7;
				tagLen = readUnsignedByte(data, offset); offset++; len--;
			} // while 
			sizeLen += tagLen;
			if (sizeLen > len) {
				System.out.println("Invalid descriptor, tag=" + tag + ", size=" + sizeLen);
				sizeLen = len;
				invalidDescr = true;
			} // if 
			
			len -= sizeLen;

			switch (tag) {
				case MP4DecConfigDescrTag:
					branch = document.createElement("DecoderConfigDescriptor");
					child.appendChild(branch);
					branch.setAttribute("size", String.valueOf(sizeLen));
					objectTypeIndication = -1;
					if (sizeLen > 0) {
						objectTypeIndication = readUnsignedByte(data, offset); offset++; sizeLen--;
					}
					branch.setAttribute("objectType", String.valueOf(objectTypeIndication));
					streamType = -1;
					if (sizeLen > 0) {
						streamType = readUnsignedByte(data, offset); offset++; sizeLen--;
					}
					if ((streamType & 0x2) != 0) {
						branch.setAttribute("upStream", "true");
					}
					streamType >>= 2;
					branch.setAttribute("streamType", String.valueOf(streamType));
					int bufSize = -1;
					if (sizeLen >= 3) {
						bufSize = readUnsignedByte(data, offset); offset++;
						bufSize = (bufSize << 8) + readUnsignedByte(data, offset); offset++;
						bufSize = (bufSize << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 3;
					} // if 
					branch.setAttribute("bufferSize", String.valueOf(bufSize));
					int maxBitrate = -1;
					if (sizeLen >= 4) {
						maxBitrate = readUnsignedByte(data, offset); offset++;
						maxBitrate = (maxBitrate << 8) + readUnsignedByte(data, offset); offset++;
						maxBitrate = (maxBitrate << 8) + readUnsignedByte(data, offset); offset++;
						maxBitrate = (maxBitrate << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 4;
					}
					branch.setAttribute("maxBitrate", String.valueOf(maxBitrate));
					int avgBitrate = -1;
					if (sizeLen >= 4) {
						avgBitrate = readUnsignedByte(data, offset); offset++;
						avgBitrate = (avgBitrate << 8) + readUnsignedByte(data, offset); offset++;
						avgBitrate = (avgBitrate << 8) + readUnsignedByte(data, offset); offset++;
						avgBitrate = (avgBitrate << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 4;
					}
					branch.setAttribute("avgBitrate", String.valueOf(avgBitrate));

					while (sizeLen > 1) {
						tag = readUnsignedByte(data, offset);
						if (tag == MP4SLConfigDescrTag) {
							break;
						} // if 
						offset++;sizeLen--;
						
						int infoSize = 0;
						tagLen = readUnsignedByte(data, offset); offset++; sizeLen--;
						while ((tagLen & 0x80) != 0) {
							infoSize = (infoSize + (tagLen &0x7f)) << 7;
							tagLen = readUnsignedByte(data, offset); offset++; sizeLen--;
						} // while 
						infoSize += tagLen;
						if (infoSize > sizeLen) {
							System.out.println("Invalid decoder specific info, size=" + infoSize);
							infoSize = sizeLen;
							invalidDescr = true;
						} // if 
						
						sizeLen -= infoSize;
						
						if (tag == MP4DecSpecificDescrTag) {
							switch (streamType) {
								case MP4_OBJECT_DESCRIPTOR_STREAM_TYPE:
								case MP4_CLOCK_REFERENCE_STREAM_TYPE:
								case MP4_MPEG7_STREAM_TYPE:
								case MP4_IPMP_STREAM_TYPE:
								case MP4_OCI_STREAM_TYPE: {
									Element child3 = document.createElement("DecoderSpecificInfo");
									branch.appendChild(child3);
									child3.setAttribute("size", String.valueOf(infoSize));
									String dataString = "";
									int iteration = 0;
									while (infoSize > 0) {
										int readInt = readUnsignedByte(data, offset); offset++;
										infoSize--;
										if (iteration != 0) {
											dataString += " ";
										} // if 
										dataString += readInt;
										iteration++;
									} // while 
									child3.setAttribute("data", dataString);
									continue;
								}
								case MP4_SCENE_DESCRIPTION_STREAM_TYPE: {
									Element child3 = document.createElement("BIFS_DecoderConfig");
									branch.appendChild(child3);
									int temp;
									int len1;
									if (objectTypeIndication == 2) {
										len1 = readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										if ((len1 & 0x800000) != 0) {
											child3.setAttribute("use3DMeshCoding", "true");
										}
										if ((len1 & 0x400000) != 0) {
											child3.setAttribute("usePredictiveMFField", "true");
										}
										int protoIdBits = (len1 >> 7) & 0x1F;
										child3.setAttribute("protoIdBits", String.valueOf(protoIdBits));
										temp = (len1 >> 17) & 0x1F;
										child3.setAttribute("nodeIdBits", String.valueOf(temp));
										temp = (len1 >> 12) & 0x1F;
										child3.setAttribute("routeIdBits", String.valueOf(temp));
										temp = (len1 >> 4) & 0x7;
										len1 &= 0xF;
									} // if 
									else {
										len1 = readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										temp = (len1 >> 11) & 0x1F;
										child3.setAttribute("nodeIdBits", String.valueOf(temp));
										temp = (len1 >> 6) & 0x1F;
										child3.setAttribute("routeIdBits", String.valueOf(temp));
										temp = (len1 >> 3) & 0x7;
										len1 &= 0x7;
									} // else
									if ((temp & 0x4) != 0) {
										child3.setAttribute("commandStream", "true");
										if ((temp & 0x2) != 0) {
											child3.setAttribute("pixelMetric", "true");
										} // if 
										else {
											child3.setAttribute("pixelMetric", "false");
										} // else 
										if ((temp & 0x1) != 0) {
											temp = (len1 << 8) + readUnsignedByte(data, offset); offset++;
											temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
											int pixelWidth = 0;
											if (strict) {
												pixelWidth = (temp >> 4) & 0xFFFF;
												temp &= 0xF;
											}
											else {
												pixelWidth = (temp >> 3) & 0xFFFF;
												temp &= 0x7;
											}

											child3.setAttribute("pixelWidth", String.valueOf(pixelWidth));
											temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
											temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
											int pixelHeight = 0;
											if (strict) {
												pixelHeight = (temp >> 4) & 0xFFFF;
											}
											else {
												pixelHeight = (temp >> 3) & 0xFFFF;
											}
											child3.setAttribute("pixelHeight", String.valueOf(pixelHeight));
										} // if 
										continue;
									} // if 
									child3.setAttribute("commandStream", "false");
									System.out.println("    BIFs Anim stream not yet implemented.");
									return 1;
								}
								case MP4_VISUAL_STREAM_TYPE: {
									if (objectTypeIndication == 0x6C) {
										// JPEG
										Element child3 = document.createElement("JPEG_DecoderConfig");
										child3.setAttribute("size", String.valueOf(infoSize));
										int len1 = 0;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										int Xdensity = 0;
										Xdensity = (Xdensity << 8) + readUnsignedByte(data, offset); offset++;
										Xdensity = (Xdensity << 8) + readUnsignedByte(data, offset); offset++;
										int Ydensity = 0;
										Ydensity = (Ydensity << 8) + readUnsignedByte(data, offset); offset++;
										Ydensity = (Ydensity << 8) + readUnsignedByte(data, offset); offset++;
										int num_comp = readUnsignedByte(data, offset); offset++;
										if (num_comp == 1 || num_comp == 3) {
											child3.setAttribute("headerLength", String.valueOf(len1));
											child3.setAttribute("Xdensity", String.valueOf(Xdensity));
											child3.setAttribute("Ydensity", String.valueOf(Ydensity));
											child3.setAttribute("numComponents", String.valueOf(num_comp));
										} // if 
										else {
											byte config [] = new byte [7];
											config[0] = (byte) ((len1 >> 8) & 0xFF);
											config[1] = (byte) (len1 & 0xFF);
											config[2] = (byte) ((Xdensity >> 8) & 0xFF);
											config[3] = (byte) (Xdensity & 0xFF);
											config[4] = (byte) ((Ydensity >> 8) & 0xFF);
											config[5] = (byte) (Ydensity & 0xFF);
											config[6] = (byte) (num_comp & 0xFF);
											child3.setAttribute("config", new String(config));
										} // else 
										branch.appendChild(child3);
										continue;
									} // if 
									if (objectTypeIndication == 0x6D) {
										offset += infoSize;
										continue;
									} // if 
									if (objectTypeIndication == 0x20) {
										// MPEG-4 visual 
										int [] data2 = new int [infoSize];
										int idx2 = 0;
										int offset2 = 0;
										int len1 = 0;
										while (infoSize > 0) {
											data2[idx2] = readUnsignedByte(data, offset); offset++;
											infoSize--; idx2++;
										} // while 
										len1 = idx2;
										Element visualChild = document.createElement("VisualConfig");
										Element objectChild = document.createElement("VisualObject");
										Element videoChild = document.createElement("VideoObject");
										boolean visObjectFound = false;
										String dataString;
										while (offset2 < len1) {
											boolean startCode = offset2 + 3 < len1 && data2[offset2] == 0 && data2[offset2 + 1] == 0 && data2[offset2 + 2] == 1;
											if (startCode && offset2 + 4 < len1 && data2[offset2 + 3] == 0xB0) {
												visObjectFound = true;
												visualChild.setAttribute("size", String.valueOf(len1 - offset2));
												visualChild.setAttribute("profile_and_level_indication", String.valueOf(data2[offset2 + 4]));
												offset2 += 5;
												branch.appendChild(visualChild);
												continue;
											} // if 
											if (startCode && data2[offset2 + 3] == 0xB5) {
												offset2 += 4;
												int endPos = Math.min(offset2 + 3, len1);
												while (endPos < len1) {
													if (data2[endPos - 2] == 0 && data2[endPos - 1] == 0 && data2[endPos] == 1) {
														endPos -= 2;
														break;
													} // if 
													endPos++;
												} // while 
												dataString = "";
												while (offset2 < endPos) {
													dataString += "" + data2[offset2];
													offset2++;
													if (offset2 < endPos) {
														dataString += " ";
													} // if 
												} // while 
												objectChild.setAttribute("data", dataString);
												visualChild.appendChild(objectChild);
												continue;
											} // if 
											if (startCode && data2[offset2 + 3] == 0xB1) {
												offset2 += 4;
												continue;
											} // if 
											if (startCode && (data2[offset2 + 3] & 0xE0) == 0) {
												if (visObjectFound) {
													objectChild.appendChild(videoChild);
												} // if 
												else {
													visualChild.appendChild(videoChild);
													branch.appendChild(visualChild);
												} // else 
												
												offset2 += 4;
												continue;
											} // if 

											if (startCode && data2[offset2 + 3] == 0x20) {
												offset2 += 4;
												int endPos = len1;
												if (visObjectFound) {
													if (data2[endPos - 4] == 0 && data2[endPos - 3] == 0 && data2[endPos - 2] == 1 &&  data2[endPos - 1] == 0xB1) {
														endPos -= 4;
													}
												} // if 
												dataString = "";
												while (offset2 < endPos) {
													dataString += "" + data2[offset2];
													offset2++;
													if (offset2 < endPos) {
														dataString += " ";
													} // if 
												} // while 
												videoChild.setAttribute("data", dataString);
												continue;
											} // if 

											Element child3 = document.createElement("DecoderSpecificInfo");
											child3.setAttribute("size", String.valueOf(len1 - offset2));
											dataString = "";
											while (offset2 < len1) {
												dataString += "" + data2[offset2];
												offset2++;
												if (offset2 < len1) {
													dataString += " ";
												} // if 
											} // while 
											child3.setAttribute("data", dataString);
											branch.appendChild(child3);
										} //while 
										continue;
									} // if 
									Element child3 = document.createElement("DecoderSpecificInfo");
									branch.appendChild(child3);
									child3.setAttribute("size", String.valueOf(infoSize));
									String dataString = "";
									int iteration = 0;
									while (infoSize > 0) {
										int readInt = readUnsignedByte(data, offset); offset++;
										infoSize--;
										if (iteration != 0) {
											dataString += " ";
										} // if 
										dataString += readInt;
										iteration++;
									} // while 
									child3.setAttribute("data", dataString);
									continue;
								}
								case MP4_AUDIO_STREAM_TYPE: {
									if (objectTypeIndication == 0x40) {
										// AAC
										Element aacConfigChild = document.createElement("AudioConfig");
										branch.appendChild(aacConfigChild);
										aacConfigChild.setAttribute("size", String.valueOf(infoSize));
										BitBuffer bs = new BitBuffer(data, offset);
										offset += infoSize;
										audioObjectType = bs.readBits(5);
										aacConfigChild.setAttribute("AudioObjectType", String.valueOf(audioObjectType));

										int samplingFrequency = bs.readBits(4);
										if ((samplingFrequency & 0xF) == 0xF) {
											samplingFrequency = bs.readBits(24);
											aacConfigChild.setAttribute("samplingFrequency", String.valueOf(samplingFrequency));
										} // if 
										else {
											aacConfigChild.setAttribute("samplingFrequencyIndex", String.valueOf(samplingFrequency));
										} // else 

										int channelConfig = bs.readBits(4);
										aacConfigChild.setAttribute("channelConfiguration", String.valueOf(channelConfig));
										
										boolean frame_length_flag = bs.readBit();
										aacConfigChild.setAttribute("frame_length_flag", String.valueOf(frame_length_flag));
										
										boolean depends_on_core_coder = bs.readBit();
										aacConfigChild.setAttribute("depends_on_core_coder", String.valueOf(depends_on_core_coder));
										if (depends_on_core_coder) {
											int delay = bs.readBits(4);
											aacConfigChild.setAttribute("delay", String.valueOf(delay));
										} // if 
										
										boolean extension_flag = bs.readBit();
										aacConfigChild.setAttribute("extension_flag", String.valueOf(extension_flag));
										if (channelConfig == 0 && infoSize > 2) {
											int temp;
											Element child5 = document.createElement("ProgramConfig");
											aacConfigChild.appendChild(child5);
											int instance_tag = bs.readBits(4);
											child5.setAttribute("instance", String.valueOf(instance_tag));
											int object_type = bs.readBits(2);
											child5.setAttribute("profile", String.valueOf(object_type));
											int sampling_index = bs.readBits(4);
											child5.setAttribute("sampling_frequency_index", String.valueOf(sampling_index));
											num_front_channel_elements = bs.readBits(4);
											num_side_channel_elements = bs.readBits(4);
											num_back_channel_elements = bs.readBits(4);
											num_lfe_channel_elements = bs.readBits(2);
											num_assoc_data_elements = bs.readBits(3);
											num_valid_cc_elements = bs.readBits(4);
											mono_mixdown = bs.readBit();
											child5.setAttribute("mono_mixdown", String.valueOf(mono_mixdown));
											if (mono_mixdown) {
												temp = bs.readBits(4);
												child5.setAttribute("mono_mixdown_element", String.valueOf(temp));
											} // if 
											boolean stereo_mixdown = bs.readBit();
											child5.setAttribute("stereo_mixdown", String.valueOf(stereo_mixdown));
											if (stereo_mixdown) {
												temp = bs.readBits(4);
												child5.setAttribute("stereo_mixdown_element", String.valueOf(temp));
											} // if 
											boolean matrix_mixdown = bs.readBit();
											child5.setAttribute("matrix_mixdown", String.valueOf(matrix_mixdown));
											if (matrix_mixdown) {
												temp = bs.readBits(4);
												child5.setAttribute("matrix_mixdown_idx", String.valueOf(temp));
												boolean pseudo_surround_enable = bs.readBit();
												child5.setAttribute("pseudo_surround_enable", String.valueOf(pseudo_surround_enable));
											} // if 
											
											String dataString, dataString2;
											dataString2 = dataString = "";
											if (num_front_channel_elements > 0) {
												child5.setAttribute("num_front_channel_elements", String.valueOf(num_front_channel_elements));
												for (int i = 0; i < num_front_channel_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else 
												} // for 
												child5.setAttribute("front_element_is_cpe", dataString);
												child5.setAttribute("front_element_tags", dataString2);
											} // if 
											dataString2 = dataString = "";
											if (num_side_channel_elements > 0) {
												child5.setAttribute("num_side_channel_elements", String.valueOf(num_side_channel_elements));
												for (int i = 0; i < num_side_channel_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else 
												} // for 
												child5.setAttribute("side_element_is_cpe", dataString);
												child5.setAttribute("side_element_tags", dataString2);
											} // if 
											dataString2 = dataString = "";
											if (num_back_channel_elements > 0) {
												child5.setAttribute("num_back_channel_elements", String.valueOf(num_back_channel_elements));
												for (int i = 0; i < num_back_channel_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("back_element_is_cpe", dataString);
												child5.setAttribute("back_element_tags", dataString2);
											} // if 
											dataString2 = "";
											if (num_lfe_channel_elements > 0) {
												child5.setAttribute("num_lfe_channel_elements", String.valueOf(num_lfe_channel_elements));
												for (int i = 0; i < num_lfe_channel_elements; i++) {
													temp = bs.readBits(4);
													if (i == 0) {
														dataString2 += "" + temp;
													} // if 
													else {
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("lfe_element_tags", dataString2);
											} // if 
											dataString2 = "";
											if (num_assoc_data_elements > 0) {
												child5.setAttribute("num_assoc_data_elements", String.valueOf(num_assoc_data_elements));
												for (int i = 0; i < num_assoc_data_elements; i++) {
													temp = bs.readBits(4);
													if (i == 0) {
														dataString2 += "" + temp;
													} // if 
													else {
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("assoc_data_tags", dataString2);
											} // if 
											
											dataString2 = dataString = "";
											if (num_valid_cc_elements > 0) {
												child5.setAttribute("num_valid_cc_elements", String.valueOf(num_valid_cc_elements));
												for (int i = 0; i < num_valid_cc_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("cc_is_ind_sw", dataString);
												child5.setAttribute("cc_channel_tags", dataString2);
											} // if 
											
											bs.byteAlign();
											temp = bs.readBits(8);
											if (temp > 0) {
												String comment = bs.readString(temp);
												child5.setAttribute("comment", comment);
											} // if 
										} // if (no channel frequency conf)
										continue;
									}
									Element child3 = document.createElement("DecoderSpecificInfo");
									branch.appendChild(child3);
									child3.setAttribute("size", String.valueOf(infoSize));
									String dataString = "";
									int iteration = 0;
									while (infoSize > 0) {
										int readInt = readUnsignedByte(data, offset); offset++;
										infoSize--;
										if (iteration != 0) {
											dataString += " ";
										} // if 
										dataString += readInt;
										iteration++;
									} // while 
									child3.setAttribute("data", dataString);
									continue;
								}
								default:
									return 1;
							} // switch 
						} // if 

						offset += infoSize;
					} // while 
					break;
				case MP4SLConfigDescrTag:
					branch = document.createElement("SLConfigDescriptor");
					int predefined = readUnsignedByte(data, offset); offset++; sizeLen--;
					branch.setAttribute("predefined", String.valueOf(predefined));
					child.appendChild(branch);
					offset += sizeLen;
					break;
				case MP4IPIPtrDescrTag:
					offset += sizeLen;
					continue;
				case MP4IPMPPtrDescrTag:
					return 1;
				case MP4RegistrationDescrTag:
					return 1;
				case 67:
					return 1;
				case 80:
					Element child1 = document.createElement("AdvSyncDescriptor");
					child.appendChild(child1);
					child1.setAttribute("size", String.valueOf(sizeLen));
					int startConnectionId = readUnsignedByte(data, offset); offset++;
					startConnectionId = (startConnectionId << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 2;
					child1.setAttribute("startConnectionId", String.valueOf(startConnectionId));
					int endConnectionId = readUnsignedByte(data, offset); offset++;
					endConnectionId = (endConnectionId << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 2;
					child1.setAttribute("endConnectionId", String.valueOf(endConnectionId));
					int minDuration = readUnsignedByte(data, offset); offset++;
					minDuration = (minDuration << 8) + readUnsignedByte(data, offset); offset++;
					minDuration = (minDuration << 8) + readUnsignedByte(data, offset); offset++;
					minDuration = (minDuration << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 4;
					child1.setAttribute("minDuration", String.valueOf(minDuration));
					int maxDuration = readUnsignedByte(data, offset); offset++;
					maxDuration = (maxDuration << 8) + readUnsignedByte(data, offset); offset++;
					maxDuration = (maxDuration << 8) + readUnsignedByte(data, offset); offset++;
					maxDuration = (maxDuration << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 4;
					child1.setAttribute("maxDuration", String.valueOf(maxDuration));
					int optDuration = readUnsignedByte(data, offset); offset++;
					optDuration = (optDuration << 8) + readUnsignedByte(data, offset); offset++;
					optDuration = (optDuration << 8) + readUnsignedByte(data, offset); offset++;
					optDuration = (optDuration << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 4;
					child1.setAttribute("optDuration", String.valueOf(optDuration));
					int temp = 0;
					if (startConnectionId != 0) {
						temp = readUnsignedByte(data, offset); offset++;
						temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 2;
						child1.setAttribute("numStartConnectionIdConnectors", String.valueOf(temp));
					} // if 
					if (endConnectionId != 0) {
						temp = readUnsignedByte(data, offset); offset++;
						temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 2;
						child1.setAttribute("numEndConnectionIdConnectors", String.valueOf(temp));
						temp = readUnsignedByte(data, offset); offset++;
						temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
						child1.setAttribute("endSyncPriority", String.valueOf(temp));
					} // if 
					break;
				default:
					return 1;
			} //switch 
		} //while 
		return invalidDescr ? 1 : 0;
	}


	private int parseEsDescrUpdate(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element esupel = document.createElement("ES_DescrUpdate");
		el.appendChild(esupel);
		if (tagsize < 1) return tmp;
		int tmpsize = tagsize;
		/*
		 * ES_DescriptorUpdate () {
		 * Bit(10)  ODId;
		 * ES_Descriptors ()[If there is bytes left]
		 * }
		 */
		int datadescr = 0;
		int odheader = 0;
		int odstatus = 0;
		int dataupdatecomcount = 0;
		int datadescrtag = 0;
		int tmpbase = 0;
		int tmpbyte = temp[pos];
		pos++;
		if(tmpbyte<0) tmpbyte+=256;
		tmpbase = tmpbyte;
		tmpbyte = temp[pos];
		pos++;
		if(tmpbyte<0) tmpbyte+=256;
		tmpsize-=2;
		int odid = (tmpbase<<2)+(tmpbyte>>6);
		esupel.setAttribute("OdId", String.valueOf(odid));
		tmp = parseEsDescriptor(temp,tmpsize,pos,esupel);
		return tmp;
	}

	private int parseIpmpDescrRemove(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element remel = document.createElement("IPMP_DescrRemove");
		el.appendChild(remel);
		int tmpsize = tagsize;
		int count = tmpsize;
		int tmpbase = 0;
		String ids = "";
		for (int i = 0; i<count; i++) {
			tmpbase = temp[pos];
			pos++;
			if(tmpbase<0) {
				tmpbase+=256;
			}
			if (i>0) ids+= " ";
			ids+= new Integer(tmpbase).toString();
		}
		remel.setAttribute("IpmpId",ids);
		return tmp;
	}

	private int parseIpmpDescrUpdate(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element updel = document.createElement("IPMP_DescrUpdate");
		el.appendChild(updel);
		int tmpsize = tagsize;
		int descr = 0;
		int descrsize = 0;
		int descrlenth = 0;
		int descrlenthctr = 0;
		while (tmpsize>1) {
			int descrtag = temp[pos];
			if(descrtag<0) {
				descrtag+=256;
			}
			pos++;
			tmpsize--;
			descrsize = 0;
			descrlenth = 1;
			descrlenthctr = 0;
			int sizebyte = temp[pos];
			if(sizebyte<0) {
				sizebyte+=256;
			}
			pos++;
			tmpsize--;
			while((sizebyte & 128) != 0){ //while next byte is for size
				descrsize = descrsize + (sizebyte & 127) << 7;
				descrlenth++;
				sizebyte = temp[pos];
				if(sizebyte<0) {
					sizebyte+=256;
				}
				pos++;
				tmpsize--;
			}
			descrsize+=sizebyte;
			if (descrsize < 0 || descrsize > tmpsize) { // Serious error, try to ignore rest of data
				System.out.println("Invalid IPMP descriptor, size="+descrsize);
				descrsize = tmpsize;
				tmp = 1;
			}

			switch (descrtag) {
				case 0x0B:
					break;
				default :
					System.out.print("Invalid IPMP Descriptor Tag (" + descrtag);
					System.out.println("), Size="+descrsize);
					tmp = 1;
			}
			pos += descrsize;
			tmpsize -= descrsize;
		}
		if (tmpsize > 0) {
			byte abyte = temp[pos];
			pos++;
			tmpsize--;
			tmp = 1;
		}
		return tmp;
	}

	private int parseObjectDescrRemove(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element remel = document.createElement("ObjectDescrRemove");
		el.appendChild(remel);
		int tmpsize = 8*tagsize/10;
		int count = tmpsize;
		if (tmpsize<1) return tmp;
		String ids="";
		int tmpbase = 0;
		int abase = 0;
		int shift = 0;
		int od = 0;
		int tmpbyte = temp[pos];
		pos++;
		if(tmpbyte<0) tmpbyte+=256;
		tmpbase = tmpbyte;
		// ODIds are packed as consecutive 10-bit values
		for(int i=0; i<count; i++){
			shift+=2;

			abase = tmpbase << shift;
			tmpbyte = temp[pos];
			pos++;
			if(tmpbyte<0) tmpbyte+=256;
			int high = tmpbyte >> (8-shift);
			tmpbase = tmpbyte - (high << (8-shift));
			od = abase+high;
			if (i>0) ids+=" ";
			ids+=new Integer(od).toString();
			if (shift >= 8) {
				abase  = tmpbase;
				tmpbyte = temp[pos];
				pos++;
				if(tmpbyte<0) tmpbyte+=256;
				shift = 0;
				tmpbase = tmpbyte;
			}
		}
		remel.setAttribute("OdId",ids);
		return tmp;
	}

	private int parseObjectDescrUpdate(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		int tmpsize = tagsize;
		int descr = 0;
		int descrsize = 0;
		int descrlenth = 0;
		int descrlenthctr = 0;
		Node updel = document.createElement("ObjectDescrUpdate");
		el.appendChild(updel);
		while (tmpsize>1) {
			int descrtag = temp[pos];
			pos++;
			tmpsize--;
			if(descrtag<0) {
				descrtag+=256;
			}
			descrsize = 0;
			descrlenth = 1;
			descrlenthctr = 0;
			int sizebyte = temp[pos];
			if(sizebyte<0) {
				sizebyte+=256;
			}
			pos++;
			tmpsize--;
			while((sizebyte & 128) != 0){ //while next byte is for size
				descrsize = descrsize + (sizebyte & 127) << 7;
				descrlenth++;
				sizebyte = temp[pos];
				if(sizebyte<0) {
					sizebyte+=256;
				}
				pos++;
				tmpsize--;
			}
			descrsize+=sizebyte;
			if (descrsize < 0 || descrsize > tmpsize) { // Serious error, try to ignore rest of data
				System.out.println("Invalid Od Descriptor, size="+descrsize);
				descrsize = tmpsize;
				tmp = 1;
			}
			switch (descrtag) {
				case 0x11:
				case 0x01: {
					Element esel = document.createElement("ObjectDescriptor");
					updel.appendChild(esel);
					if(descrsize>1){
						int od = 0;
						int tmpbyte = temp[pos];
						pos++;
						if(tmpbyte<0) tmpbyte+=256;
						int tmpbase = tmpbyte;
						tmpbyte = temp[pos];
						pos++;
						if(tmpbyte<0) tmpbyte+=256;
						od = (tmpbase<<2)+(tmpbyte>>6);
						tmpsize-=2;
						descrsize-=2;
						esel.setAttribute("OdId", String.valueOf(od));
					}
					if(descrsize>1){
						tmp = parseEsDescriptor(temp,descrsize,pos,esel);
					}
					break;
				}
				default :
					System.out.print("Invalid Od Descriptor Tag (" + descrtag);
					System.out.println("), size="+descrsize);
					tmp = 1;
			}
			pos += descrsize;
			tmpsize -= descrsize;
		}
		if (tmpsize>0) {
			byte abyte = temp[pos];
			pos++;
			tmp = 1;
		}
		return tmp;
	}

	/**
	 * Walks ES descriptors and returns the decoder specific info of the first
	 * scene description stream, or null if there is none.
	 */
	private byte[] extractDecoderSpecificInfo(byte[] tableBytes, int length) {
		int es_id = 0;
		int offset = 0;
		int flagsbyte = 0;
		int object_type = -1;
		int stream_type = -1;
		byte[] returndata = null;
		int tag = 0;
		int descr_size;
		while (offset<length) {
			tag = readUnsignedByte(tableBytes,offset);
			offset++;
			//Compute Object Descriptor size (can be expressed on 4 bytes)
			descr_size = 0;
			int sizebyte = readUnsignedByte(tableBytes,offset);
			offset++;
			while((sizebyte & 128) != 0){ //while next byte is for size
				descr_size = descr_size + (sizebyte & 127) << 7;
				sizebyte = readUnsignedByte(tableBytes,offset);
				offset++;
			}
			descr_size += sizebyte;
			if (descr_size < 0 || descr_size > length - offset) descr_size = length - offset;
			switch (tag) {
				case 0x03: { // ESDescriptor
					if (descr_size>2) {
						long descrpnt = 0;
						descrpnt = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						int esid = ((int)descrpnt << 8) + readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
					}
					if (descr_size>1) {
						flagsbyte = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
					}
					int flags = flagsbyte >> 5;
					int priority = flagsbyte - (flags << 5);
					if ((flags & 4)!=0 && descr_size>2){
						long descrpnt = 0;
						descrpnt = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						int dependsOn = ((int)descrpnt << 8) + readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
					}
					if ((flags & 2)!=0 && descr_size>2){
						es_id = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						if (es_id>0){
							String url = new String(tableBytes,offset,es_id);
							offset+=es_id;
							descr_size-=es_id;
						}
					}
					while (descr_size > 1) { // At least 2 bytes for next descr
						int decodtag = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						int decodsize = 0;
						int decodsizebyte = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						while((decodsizebyte & 128) != 0){ //while next byte is for size
							decodsize = decodsize + (decodsizebyte & 127) << 7;
							decodsizebyte = readUnsignedByte(tableBytes,offset);
							offset++;
							descr_size--;
						}
						decodsize += decodsizebyte;
						if (decodsize > descr_size){ //serious error, try to ignore rest of data
							decodsize = descr_size;
						}
						descr_size-=decodsize;
						switch (decodtag) {
							case 0x04:{ // DecoderConfigDescriptor
								object_type = readUnsignedByte(tableBytes,offset);
								offset++;
								decodsize--;
								stream_type = readUnsignedByte(tableBytes,offset) >> 2;
								offset++;
								decodsize--;
								offset+=3;
								decodsize-=3;
								offset+=4;
								decodsize-=4;
								offset+=4;
								decodsize-=4;
								if (decodsize>1) {
									int infotag = readUnsignedByte(tableBytes,offset);
									offset++;
									decodsize--;
									if (infotag!=0x05){ // not DecoderSpecificInfo
										return returndata;
									}
									int infosize = 0;
									int infosizebyte = readUnsignedByte(tableBytes,offset);
									offset++;
									decodsize--;
									while((infosizebyte & 128) != 0){ //while next byte is for size
										infosize = infosize + (infosizebyte & 127) << 7;
										infosizebyte = readUnsignedByte(tableBytes,offset);
										offset++;
										decodsize--;
									}
									infosize += infosizebyte;
									if (infosize > decodsize) {
										infosize = decodsize;
									}
									if (infosize > Math.min(length, tableBytes.length) - offset) {
										infosize = Math.min(length, tableBytes.length) - offset;
									}
									if (infosize < 0) {
										infosize = 0;
									}
									int remaining = decodsize - infosize;
									switch (stream_type){
										case 0x01:
										case 0x02:
										case 0x04:
										case 0x05:
										case 0x06:
										case 0x07:
										case 0x08:
											return returndata;
										case 0x03:{ // SceneDescriptionStream
											byte[] tmp = new byte[infosize];
											if (object_type == 2) closed = true;
											else closed = false;
											for (int i=0;i<infosize;i++) {
												tmp[i] = (byte)readUnsignedByte(tableBytes,offset);
												offset++;
											}
											return tmp;
										}
										default:
											return returndata;
									}
								}
								break;
							}
							case 0x06:{ // SLConfigDescriptor
								offset++;
								decodsize--;
								break;
							}
							case 0x09:
							case 0x0A:
							case 0x0C:
							case 0x43:
								return returndata;
							case 0x50:{
								int as_id = 0;
								as_id = (as_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								as_id = (as_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								decodsize-=2;
								int score_id = 0;
								score_id = (score_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								score_id = (score_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								decodsize-=2;
								offset+=4;
								decodsize-=4;
								offset+=4;
								decodsize-=4;
								offset+=4;
								decodsize-=4;
								if (as_id!=0) {
									offset+=2;
									decodsize-=2;
								}
								if (score_id!=0) {
									offset+=2;
									decodsize-=2;
									offset+=2;
									decodsize-=2;
								}
								break;
							}
							default:
								return returndata;
						}
					}
					break;
				}
				case 0x0F: { // Dependency Descriptor
					int esDependsOn = readUnsignedByte(tableBytes,offset);
					offset++;
					es_id = readUnsignedByte(tableBytes,offset);
					offset++;
					int dependency = (esDependsOn << 8) + es_id;
					break;
				}
				default:
					System.out.print("Invalid ES Descriptor Tag (" + tag);
					System.out.println("), Size=" + descr_size);
					break;
			}
			offset += descr_size;
		}
		return returndata;
	}
}
