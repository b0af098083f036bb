package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
  * Class to write an mp4 file in the form of an XML file.
  */
public class Mp4XmlWriter
{ 
  /**
   * Index 0 to 15 gives the uppercase hex digit of a nibble, e.g. 11 gives "B".
   */
  public static final String[] hexDigits = { "0",  "1",  "2",  "3",
                                             "4",  "5",  "6",  "7",
                                             "8",  "9",  "A",  "B",
                                             "C",  "D",  "E",  "F"
                                           };

  private boolean closed = false;
  private Movie movie;
  private Document document;
  /**
   * Output files are written to this prefix followed directly by their names.
   */
  private String outputDir = null;
  private Document outputDocument;
  /**
   * Prefix of every output file name: ".mdat" plus number, "_" number ".hint", and ".iods".
   */
  private String baseName = null;

  /**
   * Adds a mediaFile element for the hint track, with one chunk child per chunk offset, and copies
   * each chunk's bytes into baseName_aHintNum.hint in outputDir. Returns 1 on the first I/O
   * failure after printing a message, otherwise 0.
   */
  private int 
      appendHintMedia
         ( MediaDataBlock anHintMediaBlock, int aTrackIndex, int aSampleIndex 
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
      
      Track
         currentTrack;
      
      // aTrackIndex must index an existing track that has a track header; both are used right
      // here.
      currentTrack = movie.tracks[aTrackIndex];
      int trackID = currentTrack.trackHeader.trackId;
      
      int[] trackChunkOffsets = 
          currentTrack.media.mediaInformation.sampleTable.chunkOffsets.offsets;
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
               streamIn = new FileInputStream(fileObj);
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
            fileOffsetBase   = anHintMediaBlock.getFileOffset() + 8L;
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
                && currentTrack.media.mediaInformation != null
                && currentTrack.media.mediaInformation.sampleTable != null)
            {
              if (currentTrack.media.mediaInformation.sampleTable.chunkOffsets != null)
                sampleCount = Math.min(currentTrack.media.mediaInformation.sampleTable.chunkOffsets.entryCount,
                                       currentTrack.media.mediaInformation.sampleTable.chunkOffsets.offsets.length);
              if (currentTrack.media.mediaInformation.sampleTable.sampleToChunk != null)
                chunkCount = Math.min(currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entryCount,
                                      currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entries.length);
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
                   currentTrack.media.mediaInformation.sampleTable.chunkOffsets.offsets[i] - aMoovSize;
               int chunkSize   = 0;
   
               // at the first chunk of each sample-to-chunk run, pick up
               // its samples per chunk and find where the next run starts
               if (i == mdatChunkFirstSampleNum)
               {
                  // If the sample-to-chunk table is empty, samplesPerChunk stays 0 and every chunk
                  // gets size 0.
                  if (sampleNum < chunkCount)
                     samplesPerChunk = 
                         currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entries[sampleNum].samplesPerChunk;
         
                  sampleNum++;
                  // firstChunk is 1-based, hence the - 1. With runs starting at chunks 1 and 3,
                  // chunks 0 and 1 take the first run's samplesPerChunk and chunk 2 onward takes
                  // the second's. After the last run the bound becomes sampleCount, so no later
                  // switch happens.
                  if (sampleNum < chunkCount)
                     mdatChunkFirstSampleNum = 
                        currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entries[sampleNum].firstChunk - 1;
                  else
                     mdatChunkFirstSampleNum = sampleCount;
               }
         
               writtenSize = chunkOffset;
               // A sample size below 1 means sizes are listed per sample in entrySizes. Otherwise
               // every sample has this one size.
               sampleSize = currentTrack.media.mediaInformation.sampleTable.sampleSizes.sampleSize;
   
               // sample size might not be constant
               int thisSize;
               if (sampleSize < 1)
               {
                  // sample size is not constant, sum sample
                  // sizes for all samples in the chunk
                  int[] entrySizes = currentTrack.media.mediaInformation.sampleTable.sampleSizes.entrySizes;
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
                  if (anHintMediaBlock.getData() == null)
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
   * Adds an iods element giving the payload size (box size minus the 8-byte header) and the file
   * name baseName.iods, then writes the descriptor bytes to that file in outputDir. If
   * getDescriptorBytes returns null, the element still names the file but none is written. Returns
   * 1 on an open or write failure.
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
                             String.valueOf(anIods.getSize() - 8));
        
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
     ( MediaDataBlock anMdatMediaBlock, int aTrackIndex, int aSampleIndex 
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
     
      Track 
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
                 streamIn = new FileInputStream(fileObj);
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
              fileOffsetBase    = anMdatMediaBlock.getFileOffset() + 8L;
              mdatEnd           = fileOffsetBase + anMdatMediaBlock.getLength();
              samplesRead       = 0;
              
              // chunk offsets are relative to the end of the moov box header
              aMoovSize += 8;
              // These are the same counts as for hint media, but there are no null guards here.
              // The track's media information, sample table, chunk offsets, sample-to-chunk and
              // sample sizes must all be present.
              int 
                 sampleCount = Math.min(currentTrack.media.mediaInformation.sampleTable.chunkOffsets.entryCount,
                                        currentTrack.media.mediaInformation.sampleTable.chunkOffsets.offsets.length),
                 chunkCount  = Math.min(currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entryCount,
                                        currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entries.length),
                 sampleSizeIndex = 0,
                 sampleNum       = 0;
              
              int 
                 mdatChunkFirstSampleNum = 0,
                 samplesPerChunk         = 0; 
              
              for (int i=0; i<sampleCount; i++)
              {
                // Same rebasing as for hint media: an offset of 3000 with aMoovSize 1000, which is
                // 1008 after the +8, starts the chunk at 1992 in the payload.
                int chunkOffset = currentTrack.media.mediaInformation.sampleTable.chunkOffsets.offsets[i] - aMoovSize;
      
                // at the first chunk of each sample-to-chunk run, pick up
                // its samples per chunk and find where the next run starts
                if (i == mdatChunkFirstSampleNum)
                {
                   // With no sample-to-chunk entries, samplesPerChunk stays 0 and every chunk is
                   // sized 0.
                   if (sampleNum < chunkCount)
                      samplesPerChunk = currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entries[sampleNum].samplesPerChunk;
                   sampleNum++;
                   
                   // firstChunk is 1-based. After the last entry the bound is sampleCount, so the
                   // last run covers all remaining chunks.
                   if (sampleNum < chunkCount)
                      mdatChunkFirstSampleNum = currentTrack.media.mediaInformation.sampleTable.sampleToChunk.entries[sampleNum].firstChunk - 1;
                   else
                     mdatChunkFirstSampleNum = sampleCount;
                }
      
                // Reset for each chunk. With a constant size of 1024 and 4 samples per chunk this
                // becomes 4096.
                chunkSize = 0;
                sampleSize = currentTrack.media.mediaInformation.sampleTable.sampleSizes.sampleSize;
      
                // sample size might not be constant
                if (sampleSize < 1)
                {
                  // sample size is not constant, sum sample
                  // sizes for all samples in the chunk
                  int[] entrySizes = currentTrack.media.mediaInformation.sampleTable.sampleSizes.entrySizes;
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
                  if (anMdatMediaBlock.getData() == null)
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
  appendMovieHeader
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
          errorCount = appendBox(aMedia.mediaHeader, mediaEl);
        if (errorCount == 0)
          errorCount = appendBox(aMedia.handlerReference, mediaEl);
        if (errorCount == 0)
          errorCount = appendBox(aMedia.mediaInformation, mediaEl);
        if (errorCount == 0)
          errorCount = appendBox(aMedia.userData, mediaEl);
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
          errorCount = appendBox(aMediaInfo.dataInformation, minfEl);
        if (errorCount == 0)
          errorCount = appendBox(aMediaInfo.sampleTable, minfEl);
          
        if (errorCount == 0)
          errorCount = appendBox(aMediaInfo.videoMediaHeader, minfEl);
        if (errorCount == 0)
          errorCount = appendBox(aMediaInfo.soundMediaHeader, minfEl);
    
        // write the hint track headers only when a hint media header is present
        if (aMediaInfo.hintMediaHeader.getSize() > 8)
        { 
          if (errorCount == 0)
            errorCount = appendBox(aMediaInfo.nullMediaHeader, minfEl);
          if (errorCount == 0)
            errorCount = appendBox(aMediaInfo.hintMediaHeader, minfEl);
        }
        else
        { 
          if (errorCount == 0)
            errorCount = appendBox(aMediaInfo.objectDescriptorMediaHeader, minfEl);
          if (errorCount == 0)
            errorCount = appendBox(aMediaInfo.sceneDescriptionMediaHeader, minfEl);
        }
    }
    
    return (errorCount);
  } 
  
  
}
