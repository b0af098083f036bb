// Stand-in for the outside ISMA/M2T encoder, which is not part of this program: it copies the
// muxed MP4 file to the output unchanged and reports a compression ratio of 1.0.
package unnamed;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class I4en implements Encoder
{
    public void init(double start, double end, double step)
    {
    }

    public void setMp4Mode(boolean mp4Mode)
    {
    }

    public void setBitrate(int bitrate)
    {
    }

    public int encode(String inputFile, String outputFile) throws Exception
    {
        Files.copy(Paths.get(inputFile), Paths.get(outputFile), StandardCopyOption.REPLACE_EXISTING);
        return 0;
    }

    public double getResult()
    {
        return 1.0;
    }
}
