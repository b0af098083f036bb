package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Scans an MPEG audio stream byte by byte for Layer III frame headers. The public fields hold the
 * results of the last scanFrames run.
 */
public class Mp3Reader implements AudioScanner {
  
  // MPEG audio tables
  
  private static final short[][] BITRATE_TABLE = {
    {  0,   8,  16,  24,   32,  40,  48,  56,   64,  80,  96, 112,  128, 144, 160, -1 },
    {  0,  32,  40,  48,   56,  64,  80,  96,  112, 128, 160, 192,  224, 256, 320, -1 }
  };
  
  /**
   * Rows are chosen by the header's ID bit: row 0 when it is 0, row 1 when it is 1. Code 3 maps to
   * 0, but the header check rejects that code before any lookup.
   */
  private static final int[][] SAMPLE_RATE_TABLE = {
    { 22050, 24000, 16000, 0 },
    { 44100, 48000, 32000, 0 }
  };

  /**
   * The sample rate of a header whose version bits are the low two of c: MPEG 2.5 (00) takes half
   * the MPEG 2 row's rate.
   */
  private static int headerSampleRate(int c, int sampleRateCode) {
    return SAMPLE_RATE_TABLE[c & 1][sampleRateCode] >> (((c & 3) == 0) ? 1 : 0);
  }
  
  /**
   * Samples per frame, indexed by the same ID bit as the other tables.
   */
  private static final short[] SAMPLES_PER_FRAME_TABLE = {
    576, 1152
  };
  
  public int length = 0;
  public int timeScale = 0;
  public int duration = 0;
  public int sampleRate = 0;
  public int bitrate = 0;
  
  public BoxWriter listener = null;
  
  /**
   * Counts Layer III headers by hopping from each header to the computed start of the next.
   * Returns at least 1 if the file was read, -1 if it cannot be opened or a read fails, and 1 if
   * closing fails.
   */
  public int countFrames(File file) {
    
    int    result = 0;
    
    FileInputStream in = null;
    
    int b0 = 0;
    int b1 = 0;
    int b2 = 0;
    int b3 = 0;
    
    int c;
    int mpegVersion;
    int layer;
    int b2hi;
    short samplesPerFrame;
    int bitrateCode;
    int sampleRateCode;
    int padding;
    int frameSize;
    int skip;
    int frameCount = 0;
    boolean valid;
    boolean more;
    
    // Attempt to open the input data file
    
    more = true;
    try
    {
      in = new FileInputStream(file);
    }
    catch (IOException e)
    {
      System.out.println("Error [" + e.getMessage() + "] rewinding mp3 audio file.");
      
      return -1;
    }
    
    try {
      // Read the first four bytes
      
      if (more)
      {
        b0 = in.read();
        if (b0 == -1) { more = false; }
      }
      
      if (more)
      {
        b1 = in.read();
        if (b1 == -1) { more = false; }
      }
      
      if (more)
      {
        b2 = in.read();
        if (b2 == -1) { more = false; }
      }

      if (more)
      {
        b3 = in.read();
        if (b3 == -1) { more = false; }
      }
      
      // b0..b3 always hold the four-byte window under test. The loop stops as soon as any read
      // returns -1.
      while (more)
      {
        // Scan the data for the next valid frame header
        // Valid frame header begins with 11 on bits
        
        if ( ((b0 & 0x00FF) == 0x00FF) &&
                 ((b1 & (7 << 5)) == (7 << 5)) &&
                 ((b1 & (3 << 1)) != (0 << 1)) &&
                ((b2 & (0xF << 4)) != (0xF << 4)) &&
                ((b2 & (0x3 << 2)) != (0x3 << 2)))
        {
          // Ensure Layer III (MP3)
          
          layer = (((b1 & 0x00FF) >> 1)) & 0x03;
          // Layer bits 01 mean Layer III. Headers of other layers are passed over one byte at a
          // time, like any non-header bytes.
          if (layer == 1)
          { 
            valid = true; 
          } 
          else 
          { 
            valid = false; 
          }
        }
        else
        {
          valid = false;
        }
        
        if (valid)
        {
          // Process valid frame header
          
          frameCount++;
          
          // Read MPEG ID
          
          c = ((b1 & 0xFF) >> 3);
          // The ID bit selects the row in every table.
          mpegVersion = c & 1;
          
          // Use third header byte to get primary info needed
          
          b2hi = b2 & 0xFF;
          
          bitrateCode = b2hi >> 4;
          sampleRateCode = (b2hi >> 2) & 3;
          padding = (b2hi >> 1) & 1;
          
          samplesPerFrame = SAMPLES_PER_FRAME_TABLE[mpegVersion];
          // Index 0 would read a bitrate of 0 from the table and give a size of 0, so a fixed 48
          // bytes is used instead.
          if (bitrateCode == 0)
          {
            frameSize = 48;
          }
          else
          {
            // This is the size in bits. For example, ID 1 at 128 kbps and 44100 Hz gives
            // 1000*128*1152/44100 = 3343. Masking gives 3336, or 3344 with padding, which is 417
            // or 418 bytes. The largest product, 1000*320*1152, still fits in an int.
            frameSize = (1000 * BITRATE_TABLE[mpegVersion][bitrateCode] * samplesPerFrame) /
                            headerSampleRate(c, sampleRateCode);
                  
            // Ensure frame size is rounded down to multiple of 8 bits
             
            frameSize &= 0xFFFFFFF8;
           
            if (padding == 1)
            {
              // Pad an additional slot
              frameSize += 8;
            }
              
            // Bits to bytes.
            frameSize >>= 3;
          }
          
          // Skip past the rest of the frame
          
          skip = frameSize - 4;
          
          // The four header bytes are already consumed, so frameSize - 4 bytes remain. Nothing is
          // skipped if frameSize is 4 or less.
          while (skip > 0)
          {
            // Skip over the entire frame
            
            if (in.read() == -1)
            {
              // No more data
              
              skip = 0; 
              more = false;
            }
            else
            {
              skip--;
            }
          }
          
          // Read in first byte of next frame
  
          b0 = in.read();
          // The next four bytes form a fresh window. If they are not a header, scanning goes on by
          // sliding one byte at a time.
          if (b0 == -1) { more = false; }
          
          // Read in second byte of next frame
          
          if (more)
          {
            b1 = in.read();
            if (b1 == -1) { more = false; }
          }
          
          // Read in third byte of next frame
          
          if (more)
          {
            b2 = in.read();
            if (b2 == -1) { more = false; }
          }
          
          // Read in fourth byte of next frame
          
          if (more)
          {
            b3 = in.read();
            if (b3 == -1) { more = false; }
          }
        }
        else
        {
          // Current set of four bytes is not a valid frame header
        
          // Move to next set of four bytes
      
          b0 = b1;
          // Sliding by one byte lets a header at any offset be found.
          b1 = b2;
          b2 = b3;
          
          b3 = in.read();
          if (b3 == -1) { more = false; }
        }
      }
    }
    catch (IOException e)
    {
      System.out.println("Error [" + e.getMessage() + "] reading mp3 audio file.");
      try { in.close(); } catch (IOException ce) { }
      
      return -1;
    }
    
    // A file with no recognised header still reports one frame.
    if (result == 0)
    {
      // Successful generation of audio frame information
      // Ensure at least 1 audio frame
      
      if (frameCount == 0) { frameCount = 1; }
    }
    
    // Close input stream
    
    if (in != null)
    {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        System.out.println("Error [" + e.getMessage() + "] closing media data file.");
        
        return 1;
      }
    }
    
    result = frameCount;
    
    return result;    
  }
  
  public int getDuration() {
    
    int    result = 0;
    
    result = duration;
    
    return result;
  }
  
  public int getBitrate() {
    
    int    result = 0;
    
    result = bitrate;
    
    return result;
  }
  
  public int getTimeScale() {
    
    int    result = 0;
    
    result = timeScale;
    
    return result;
  }
  
  public int getSampleRate() {
    
    int    result = 0;
    
    result = sampleRate;
    
    return result;
  }
  
  public void setLength(int length) {
    
    this.length = length;
    
  }
  
  /**
   * Walks the same headers as countFrames and records, for each frame, its sample count and byte
   * size. These go into sizeTable and runTable indexed by frame, or to listener when it is set.
   * Without a listener, both arrays need room for every frame. Returns 0, -1 if the file cannot be
   * opened, and 1 on a read or close failure.
   */
  public int scanFrames(File file, int x, int[] sizeTable, int[] runTable, int[] speedTable) {
    
    int    result = 0;
    
    FileInputStream in = null;
    
    int b0 = 0;
    int b1 = 0;
    int b2 = 0;
    int b3 = 0;
    
    int c;
    int mpegVersion;
    int layer;
    int b2hi;
    int stereo;
    short samplesPerFrame = 0;
    int bitrateCode;
    int sampleRateCode;
    int padding;
    int frameSize;
    int skip;
    int frameCount = 0;
    int rate = 0;
    boolean valid;
    boolean more;
    // frameBytes counts one frame's bytes. It is emitted only when the next header is found, so a
    // frame's byte size trails its sample count by one header.
    int frameBytes = 0;
    int total = 0;
    
    // Attempt to open the input data file
    
    more = true;
    try
    {
      in = new FileInputStream(file);
    }
    catch (IOException e)
    {
      System.out.println("Error [" + e.getMessage() + "] rewinding mp3 audio file.");
      
      return -1;
    }
    
    try {
      // Read the first four bytes
      
      if (more)
      {
        b0 = in.read();
        if (b0 == -1) { more = false; }
      }
      
      if (more)
      {
        b1 = in.read();
        if (b1 == -1) { more = false; }
      }
      
      if (more)
      {
        b2 = in.read();
        if (b2 == -1) { more = false; }
      }

      if (more)
      {
        b3 = in.read();
        if (b3 == -1) { more = false; }
      }
      
      while (more)
      {
        // Scan the data for the next valid frame header
        // Valid frame header begins with 11 on bits
        
        if ( ((b0 & 0x00FF) == 0x00FF) &&
                 ((b1 & (7 << 5)) == (7 << 5)) &&
                 ((b1 & (3 << 1)) != (0 << 1)) &&
                ((b2 & (0xF << 4)) != (0xF << 4)) &&
                ((b2 & (0x3 << 2)) != (0x3 << 2)))
        {
          // Ensure Layer III (MP3)
          
          layer = (((b1 & 0x00FF) >> 1)) & 0x03;
          if (layer == 1)
          { 
            valid = true; 
          } 
          else 
          { 
            valid = false; 
          }
        }
        else
        {
          valid = false;
        }
        
        if (valid)
        {
          // Process valid frame header
          
          // Read MPEG ID and stereoMono
          
          c = ((b1 & 0xFF) >> 3);
          
          mpegVersion = c & 1;
          
          stereo = ((b3 >> 6) & 3);
          if (stereo == 3)
          {
            stereo = 0;
          }
          else
          {
            stereo = 1;
          }
          
          // Emit the byte size of the previous frame
          
          if ((frameBytes > 0) && (samplesPerFrame > 0))
          {
            if (listener == null) {
              runTable[frameCount] = frameBytes;
            } else {
              // The listener sees, for each entry, the sample count added at the previous header,
              // then this byte size, then nextEntry.
              listener.addValue(frameBytes);
              listener.nextEntry(1);
            }
            frameBytes = 0;
            frameCount += 1;
          }
          
          // Use third header byte to get primary info needed
          
          b2hi = b2 & 0xFF;
          
          bitrateCode = b2hi >> 4;
          sampleRateCode = (b2hi >> 2) & 3;
          padding = (b2hi >> 1) & 1;
          
          samplesPerFrame = SAMPLES_PER_FRAME_TABLE[mpegVersion];
          if (bitrateCode == 0)
          {
            frameSize = 48;
          }
          else
          {
            rate = headerSampleRate(c, sampleRateCode);
            frameSize = (1000 * BITRATE_TABLE[mpegVersion][bitrateCode] * samplesPerFrame) / rate;
                  
            // Ensure frame size is rounded down to multiple of 8 bits
             
            frameSize &= 0xFFFFFFF8;
           
            if (padding == 1)
            {
              // Pad an additional slot
              frameSize += 8;
            }
              
            frameSize >>= 3;
          }
          
          // Sample count for the frame that starts at this header. Its byte size follows at the
          // next header, or after the loop.
          if (listener == null) {
            sizeTable[frameCount] = samplesPerFrame;
          } else {
            listener.addValue(samplesPerFrame);
          }
          
          total += samplesPerFrame;
          
          // Skip past the rest of the frame
          
          skip = frameSize - 4;
          
          while (skip > 0)
          {
            // Skip over the entire frame
            
            if (in.read() == -1)
            {
              // No more data
              
              skip = 0; 
              more = false;
            }
            else
            {
              skip--;
              
              frameBytes += 1;
            }
          }
          
          // Read in first byte of next frame
  
          b0 = in.read();
          if (b0 == -1) { more = false; }
          
          // Read in second byte of next frame
          
          if (more)
          {
            // A frame's count covers its body after the header plus the next header's four bytes.
            // For contiguous frames this equals frameSize, e.g. 413 skipped + 4 = 417.
            frameBytes += 1;
            b1 = in.read();
            if (b1 == -1) { more = false; }
          }
          
          // Read in third byte of next frame
          
          if (more)
          {
            frameBytes += 1;
            b2 = in.read();
            if (b2 == -1) { more = false; }
          }
          
          // Read in fourth byte of next frame
          
          if (more)
          {
            frameBytes += 1;
            b3 = in.read();
            if (b3 == -1) { more = false; }
          }
          
          if (more)
          {
            // Accounts for b0, which was read without counting.
            frameBytes += 1;
          }
        }
        else
        {
          // Current set of four bytes is not a valid frame header
        
          // Move to next set of four bytes
      
          b0 = b1;
          b1 = b2;
          b2 = b3;
          
          b3 = in.read();
          if (b3 == -1) 
          { 
            more = false;
          }
          else
          {
            // Non-header bytes between frames are added to the current frame's size.
            frameBytes += 1; 
          }
        }
      }
    }
    catch (IOException e)
    {
      System.out.println("Error [" + e.getMessage() + "] reading mp3 audio file.");
      
      try { in.close(); } catch (IOException ce) { }
      return 1;
    }
    
    // Emit the byte size of the last frame
    
    if ((frameBytes > 0) && (samplesPerFrame > 0))
    {
      // No following header was read, so 4 is added in its place to match the sizes emitted inside
      // the loop.
      if (listener == null) {
        runTable[frameCount] = frameBytes + 4;
      } else {
        listener.addValue(frameBytes + 4);
        listener.nextEntry(1);
      }
    }
    
    // This is the sample rate of the last frame with a nonzero bitrate index, or 0 if there was
    // none.
    timeScale = rate;
    duration = total;
    
    // Close input stream
    
    if (in != null)
    {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        System.out.println("Error [" + e.getMessage() + "] closing media data file.");
        
        return 1;
      }
    }
    
    return result;    
  }
  
  /**
   * The listener is stored in the field, so it stays in effect for later scanFrames calls on this
   * object. The tables are passed as null, and the scan's return value is returned.
   */
  public int scanFramesTo(File file, BoxWriter listener) {
    
    int    result = 0;
    
    this.listener = listener;
    
    result = scanFrames(file, 0, null, null, null);
    
    return result;
  }
  
}
