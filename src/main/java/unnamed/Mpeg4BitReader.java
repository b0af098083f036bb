package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads bytes and bit fields from an Mpeg-4 media file.
 * rewind() (re)opens the input stream on the file.
 */
public class Mpeg4BitReader {

    /**
     * Bits of currentByte already consumed, 0 to 7. Zero means the next read starts on a fresh
     * byte.
     */
    private int bitOffset = 0;
    private int currentByte = 0;
    private File mediaFile = null;
    private FileInputStream stream = null;
		
    /**
     * The stream stays null until rewind opens it, so rewind must come before any read.
     */
    public Mpeg4BitReader(
        File file
        ) {
        mediaFile = file;
	stream = null;
	bitOffset = 0;
    }

    public int available() {
        int amount = 0;
	try {
	    amount = stream.available();
	} catch (IOException ie) {
            System.out.println("Mpeg-4 media file error:"+ ie.getMessage());
	}
	return amount;
    }

    /**
     * Close input stream on Mpeg-4 media file.
     */
    public int close() {
        // Closing before rewind or closing twice does nothing and returns 0.
        if (stream == null) {
            return(0);
        }
        int status;
        try {
            stream.close();
            stream = null;
            status = 0;
        } catch (IOException ie) {
            System.out.println("Mpeg-4 media file closing error:"+ ie.getMessage());
            status = 1;
        }
        return status;
    }

    /**
     * Read a byte from the input stream.
     * If a previous readBits call left a partial byte, the remaining
     * bits of that byte are combined with the next byte read.
     */
    public int readByte() {
        int value;
        try {
            if (bitOffset == 0) {
                currentByte = stream.read();
                value = currentByte;
            } else {
                value = (currentByte << bitOffset) & 0xff;
                currentByte = stream.read();
                value = (currentByte < 0) ? -1 : value + (currentByte >> (8 - bitOffset));
            }
        } catch (IOException ie) {
            System.out.println("Mpeg-4 media file read error:"+ ie.getMessage());
            value = -1;
        }
        return value;
    } 
 
    /**
     * Read bits from the input stream.
     * Reads one byte at a time until the number of bits
     * to read is less than the number of unread bits in
     * the current byte.
     */
    public int readBits(
        int nBits
        ) {
        int value = 0;
        // Bits counted from the start of the current byte. For example, offset 3 plus nBits 10
        // gives 13, which needs one more byte.
        int bits = nBits + bitOffset;
        try {
            if (bitOffset == 0) {
                currentByte = stream.read();
                value = (int) (currentByte & 0xff);
            } else {
                // Clears the bitOffset high bits already consumed from the current byte.
                value = (int) (((currentByte << bitOffset) & 0xff) >> bitOffset);
            }
            while (bits > 8) {
                value <<= 8;
                currentByte = stream.read();
                value += (int) (currentByte & 0xff);
                bits -= 8;
            }
            // Shifts out the unread low bits of the last byte. Their count is kept as the new
            // offset, e.g. 13 bits leaves 5 after the loop, shifts by 3 and sets the offset to 5.
            if (bits < 8) {
                value >>= (8 - bits);
                bitOffset = bits;
            } else {
                bitOffset = bits - 8;
            }
        } catch (IOException ie) {
            System.out.println("Mpeg-4 media file read error:"+ ie.getMessage());
            bitOffset = 0;
	    return -1;
        }
        return value;
    }

    public int rewind()
    {
        int status = 0;
        // Position state is cleared first, so the reopened stream is read from its first bit.
        bitOffset = 0;
        currentByte = 0;
        if (mediaFile == null) {
            return 1;
        }
        try {
	    if (stream != null) {
                stream.close();
	    }
	    stream = new FileInputStream(mediaFile);
        } catch (IOException ie) {
            System.out.println("Error ["+ ie.getMessage() +"] rewinding Mpeg-4 media file.");
	    status = 1;
        }
        return status;
    }

}
