package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Byte sink of a box being written: a file written at a position that can be moved back, and the
 * rows of a sample table that scanners report with addValue and nextEntry.
 */
public class BoxWriter {
    private RandomAccessFile file;
    private Vector row = new Vector();
    private Vector entries = new Vector();

    public BoxWriter(RandomAccessFile file) {
        this.file = file;
    }

    /** The write position, or -1 when it cannot be had. */
    public long position() {
        try {
            return file.getFilePointer();
        } catch (IOException e) {
            return -1;
        }
    }

    public void seek(long position) {
        try {
            file.seek(position);
        } catch (IOException e) {
            // the next write or position call fails in turn
        }
    }

    /** Writes the low 8 bits of value; 0 when written, 1 on error. */
    public int writeByte(int value) {
        try {
            file.write(value);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Adds a value to the current sample-table row. */
    public void addValue(int value) {
        row.add(Integer.valueOf(value));
    }

    /** Ends the current row; it stands for count samples. */
    public void nextEntry(int count) {
        row.add(0, Integer.valueOf(count));
        entries.add(row);
        row = new Vector();
    }
}
