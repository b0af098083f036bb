package unnamed;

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

   private Document document;
   private Document outputDocument;
   private int bufferSize = 0x20;
   private final boolean strict = false;
   private boolean closed = false;
   private boolean compact = false;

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

      stts = t.media.information.sampleTable.timeToSample;

      int mediaTimeUnitsPerSecond = t.media.header.timeScale;
      // Converts media time units to seconds. At time scale 600, a timestamp of 1200 becomes 2.0
      // s. A time scale of 0 makes this Infinity rather than throwing, because the division is
      // done in double.
      double seconds = 1.0 / mediaTimeUnitsPerSecond;

      int movieTimeUnitsPerSecond = movie.movieHeader.getTimeScale();

      if (t.edits.getSize() > 0) {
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

      return parseEsDescriptors(b, length, 0, eMP4Descriptor);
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

}
