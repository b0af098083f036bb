package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvgenTest
{
    @TempDir
    File dir;

    /** ADTS frames (AAC LC, 44100 Hz, 2 channels, no CRC); each payload is added to payloads. */
    static byte[] adts(int frames, List<byte[]> payloads)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < frames; k++) {
            byte[] payload = new byte[20 + k];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (k * 7 + i);
            }
            int length = 7 + payload.length;
            out.write(0xFF);
            out.write(0xF1);
            out.write((1 << 6) | (4 << 2));
            out.write((2 << 6) | (length >> 11));
            out.write(length >> 3);
            out.write(((length & 7) << 5) | 0x1F);
            out.write(0xFC);
            out.write(payload, 0, payload.length);
            payloads.add(payload);
        }
        return out.toByteArray();
    }

    /** An MPEG-4 video stream: a VO and a VOL header (176 x 144, 25 ticks a second), then an I-VOP and P-VOPs one tick apart. */
    static byte[] mpeg4Video(int vops, List<byte[]> samples, byte[][] config)
    {
        byte[] vol = new byte[18];
        BitBuffer bb = new BitBuffer(vol);
        bb.writeBits(0x100, 32);
        bb.writeBits(0x120, 32);
        bb.writeBits(0, 1);
        bb.writeBits(1, 8);     // simple object type
        bb.writeBits(0, 1);
        bb.writeBits(1, 4);     // square pixels
        bb.writeBits(0, 1);
        bb.writeBits(0, 2);     // rectangular
        bb.writeBits(1, 1);
        bb.writeBits(25, 16);   // time resolution
        bb.writeBits(1, 1);
        bb.writeBits(1, 1);     // fixed rate
        bb.writeBits(1, 5);
        bb.writeBits(1, 1);
        bb.writeBits(176, 13);
        bb.writeBits(1, 1);
        bb.writeBits(144, 13);
        bb.writeBits(1, 1);
        config[0] = vol;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(vol, 0, vol.length);
        for (int k = 0; k < vops; k++) {
            byte[] vop = new byte[12 + k];
            BitBuffer v = new BitBuffer(vop);
            v.writeBits(0x1B6, 32);
            v.writeBits(k == 0 ? 0 : 1, 2);
            v.writeBits(0, 1);  // no whole second passes
            v.writeBits(1, 1);
            v.writeBits(k, 5);  // time increment
            v.writeBits(1, 1);
            for (int i = 6; i < vop.length; i++) {
                vop[i] = (byte) (0x40 + k + i);
            }
            out.write(vop, 0, vop.length);
            samples.add(vop);
        }
        return out.toByteArray();
    }

    static void assertTrack(String path, int streamType, int timescale, long durationMs, List<byte[]> samples) throws Exception
    {
        MediaFile f = MediaFile.open(path);
        assertEquals(streamType, f.getMediaType());
        assertEquals(timescale, f.getTimescale());
        assertEquals(durationMs, f.getDuration());
        for (byte[] expected : samples) {
            assertArrayEquals(expected, f.readSample().data);
        }
        assertEquals(null, f.readSample());
        f.close();
    }

    @Test
    void audioAndVideoBecomeOneMp4InModes0And1() throws Exception
    {
        List<byte[]> audio = new ArrayList<byte[]>();
        List<byte[]> video = new ArrayList<byte[]>();
        File aac = new File(dir, "a.aac");
        File m4v = new File(dir, "v.m4v");
        Files.write(aac.toPath(), adts(10, audio));
        Files.write(m4v.toPath(), mpeg4Video(5, video, new byte[1][]));
        for (String mode : new String[] {"0", "1"}) {
            File mp4 = new File(dir, "out" + mode + ".mp4");
            int[] code = new int[1];
            String printed = CommandLineTest.run(code, "avgen", "-mode", mode, "-buffer", "100", aac.getPath(), m4v.getPath(), mp4.getPath());
            assertEquals(NorleVan.OK, code[0], printed);
            // Mode 0 reports each track as it copies it.
            assertEquals(mode.equals("0"), printed.contains("MPEG-4 Video -- 200ms,  176 x 144"), printed);
            assertTrack(mp4.getPath() + "#3", 5, 44100, 10240 * 1000 / 44100, audio);
            assertTrack(mp4.getPath() + "#4", 4, 25, 200, video);
        }
    }

    @Test
    void anUnsupportedInputIsAnError() throws Exception
    {
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "no media".getBytes());
        int[] code = new int[1];
        CommandLineTest.run(code, "avgen", text.getPath(), new File(dir, "out.mp4").getPath());
        assertEquals(NorleVan.ERROR, code[0]);
    }
}
