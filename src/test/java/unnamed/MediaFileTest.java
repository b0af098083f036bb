package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules by which the media library splits files into samples and reads decoder configs. */
class MediaFileTest
{
    @TempDir
    File dir;

    private File write(String name, byte[] data) throws Exception
    {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    void mpeg4VideoSplitsAtVopsAndTimesThemByTheirHeaders() throws Exception
    {
        byte[] gov = {0, 0, 1, (byte) 0xB3, 0x10, 0x20, 0x30};
        byte[][] vops = {AvgenTest.vop(0, 0, 0, 12), AvgenTest.vop(1, 0, 20, 13), AvgenTest.vop(1, 1, 5, 14)};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(AvgenTest.vol(false));
        out.write(gov);
        for (byte[] vop : vops) {
            out.write(vop);
        }
        MediaFile f = MediaFile.open(write("v.cmp", out.toByteArray()).getPath());
        assertArrayEquals(AvgenTest.vol(false), f.getTrack().decoderConfig);
        assertEquals(176, f.getDimension().width);
        // A GOV header goes with the VOP after it; a modulo_time_base bit adds a second (25 ticks).
        long[] starts = {0, 20, 30};
        for (int k = 0; k < 3; k++) {
            Sample s = f.readSample();
            byte[] expected = (k == 0) ? Arrays.copyOf(gov, gov.length + 12) : vops[k];
            if (k == 0) {
                System.arraycopy(vops[0], 0, expected, gov.length, 12);
            }
            assertArrayEquals(expected, s.data);
            assertEquals(starts[k], s.startTicks);
            assertEquals(k == 0 ? 1 : 0, s.flags);
        }
        // The last VOP lasts the mean spacing of the others.
        assertEquals((30 + 15) * 1000 / 25, f.getDuration());
        f.close();
    }

    @Test
    void audioFramesAreFoundInMp3AndAdtsFiles() throws Exception
    {
        // MPEG-1 layer III, 128 kbit/s, 44100 Hz: 417-byte frames; bytes before the first frame go with it.
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(new byte[10]);
        for (int k = 0; k < 3; k++) {
            byte[] frame = new byte[417];
            Arrays.fill(frame, (byte) (k + 1));
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = 0x40;
            mp3.write(frame);
        }
        MediaFile f = MediaFile.open(write("s.mp3", mp3.toByteArray()).getPath());
        assertEquals(107, f.getCodecId());
        assertEquals(44100, f.getTimescale());
        int[] sizes = {427, 417, 417};
        for (int k = 0; k < 3; k++) {
            Sample s = f.nextSample();
            assertEquals(sizes[k], s.size);
            assertEquals(1152, s.durationTicks);
        }
        f.close();

        // An ADTS header with a CRC is 9 bytes long.
        byte[] frame = {(byte) 0xFF, (byte) 0xF0, (byte) ((1 << 6) | (3 << 2)), (byte) (1 << 6), 12 >> 3, (byte) ((12 & 7) << 5), 0,
                        9, 9, 1, 2, 3};
        f = MediaFile.open(write("a.adts", frame).getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, f.readSample().data);
        assertEquals(48000, f.getTimescale());
        f.close();
    }

    @Test
    void aProgramConfigGivesTheChannelCount() throws Exception
    {
        // AAC LC at 44100 Hz, channel configuration 0: a program config of a pair, a single channel and an LFE.
        byte[] config = new byte[9];
        BitBuffer bb = new BitBuffer(config);
        int[][] fields = {{2, 5}, {4, 4}, {0, 4}, {0, 3}, {0, 4}, {1, 2}, {4, 4}, {2, 4}, {0, 4}, {0, 4}, {1, 2}, {0, 3}, {0, 4},
                          {0, 3}, {0x10, 5}, {0x01, 5}, {0, 4}};
        for (int[] field : fields) {
            bb.writeBits(field[0], field[1]);
        }
        bb.byteAlign();
        bb.writeBits(0, 8);
        AudioSpecificConfig asc = new AudioSpecificConfig(new BitBuffer(config));
        assertEquals(4, asc.getChannelCount());
        assertEquals(config.length, asc.getByteSize());
        byte[] written = new byte[config.length];
        asc.writeConfig(new BitBuffer(written));
        assertArrayEquals(config, written);
    }
}
