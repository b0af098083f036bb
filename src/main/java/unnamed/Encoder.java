package unnamed;

/**
 * The outside encoder that turns the muxed MP4 file into an ISMA or M2T file (loaded by name).
 */
public interface Encoder
{
    void init(double start, double end, double step);

    void setMp4Mode(boolean mp4Mode);

    void setBitrate(int bitrate);

    /** Encodes the input file into the output file; 0 means success. */
    int encode(String inputFile, String outputFile) throws Exception;

    /** The compression ratio of the last encoding. */
    double getResult();
}
