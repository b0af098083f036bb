/*
 * Treats a file as a run of fixed 24-byte packets. countFrames derives the packet count from the
 * file length alone. scanFramesTo reports each packet to a BoxWriter without reading any bytes.
 * The remaining getters return the public fields as they stand.
 */
package unnamed;

import java.io.File;

public class FixedSizeReader implements AudioScanner {
  
  public int size = 0;
  public int timeScale = 0;
  public int duration = 0;
  public int sampleRate = 0;
  public int bitrate = 0;
  
  public BoxWriter listener = null;
  
  public int countFrames(File file) {
    
    int    result = 0;
    
    // Integer division drops a trailing partial packet: a 100-byte file gives 4.
    result = (int) (file.length() / 24);
    
    return result;
  }
  
  public int scanFrames(File file, int x, int[] sizeTable, int[] runTable, int[] speedTable) {
    
    int    result = 0;
    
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
  
  public void setLength(int size) {
    
    this.size = size;
    
  }
  
  public int scanFramesTo(File file, BoxWriter listener) {
    
    int    result = 0;
    
    // Kept in the field after the call returns.
    this.listener = listener;
    
    long fileSize = file.length();
    
    // Below 2^30 bytes the length fits an int, so the cast cannot overflow. Larger files use a
    // long counter instead.
    if (fileSize < 0x40000000L) { // Less than 1G
      
      int bytesLeft = (int) fileSize;
      int packetSize = 24;
      
      // Counts a trailing partial packet: for 100 bytes, bytesLeft goes 100, 76, 52, 28, 4, which
      // gives five entries. Each entry is the values 1 and 24 followed by nextEntry(1).
      while (bytesLeft > 0)
      {
        listener.addValue(1);
        listener.addValue(packetSize);
        listener.nextEntry(1);
        
        bytesLeft -= packetSize;
      }
    } else {
      long lbytesLeft = fileSize;
      int packetSize = 24;
      long lPacketSize = packetSize;
      
      while (lbytesLeft > 0)
      {
        listener.addValue(1);
        listener.addValue(packetSize);
        listener.nextEntry(1);
        
        lbytesLeft -= lPacketSize;
      }
    }
    
    return result;
  }
  
}
