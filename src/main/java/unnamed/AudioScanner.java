package unnamed;

import java.io.File;

/**
 * Finds the frames of an audio file: their count, and for each its duration in samples and its size in bytes.
 */
public interface AudioScanner {
    int countFrames(File file);

    int scanFrames(File file, int x, int[] sizeTable, int[] runTable, int[] speedTable);

    int getDuration();

    int getBitrate();

    int getTimeScale();

    int getSampleRate();

    void setLength(int length);
}
