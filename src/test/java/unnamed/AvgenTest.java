/*
 * Builds small ADTS AAC, MPEG-4 video and MP3 streams bit by bit and runs the avgen command on
 * them through CommandLineTest.run. It then reads the resulting MP4 back with MediaFile to check
 * each track's type, timescale, duration, sample bytes and sample placement. The builders adts,
 * vol and vop are static so that MediaFileTest can reuse them. Each test writes its inputs and
 * outputs in the per-test temporary directory.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvgenTest
{
    /**
     * JUnit injects a fresh temporary directory for each test and deletes it afterwards, so file
     * names such as out0.mp4 never clash between tests.
     */
    @TempDir
    File dir;

    /** ADTS frames (AAC LC, 44100 Hz, 2 channels, no CRC); each payload is added to payloads. */
    static byte[] adts(int frames, List<byte[]> payloads)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < frames; k++) {
            // Payloads grow by one byte per frame (20, 21, ...) and each holds its own byte
            // pattern, so a sample that is swapped, merged or cut short fails the comparison in
            // assertTrack.
            byte[] payload = new byte[20 + k];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (k * 7 + i);
            }
            // The ADTS frame length counts the 7-byte header as well as the payload; for k = 0
            // that is 7 + 20 = 27.
            int length = 7 + payload.length;
            // Byte 2 holds profile 1 (LC) and sampling index 4 (44100 Hz). Byte 3 holds channel
            // configuration 2 and the top 2 of the 13 length bits. Bytes 4 and 5 hold the rest of
            // the length, followed by an all-ones buffer fullness. For length 27, byte 4 is 27 >>
            // 3 = 3 and byte 5 is (3 << 5) | 0x1F.
            byte[] header = {(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (4 << 2)), (byte) ((2 << 6) | (length >> 11)),
                             (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
            out.write(header, 0, 7);
            out.write(payload, 0, payload.length);
            payloads.add(payload);
        }
        return out.toByteArray();
    }

    /** A VO and a VOL header: simple object type, 176 x 144, 25 ticks a second, fixed rate of 1 tick or none. */
    static byte[] vol(boolean fixedRate)
    {
        // With a fixed rate the fields come to 134 bits (129 without), which fits in 18 bytes; the
        // unused trailing bits stay zero.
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
        bb.writeBit(fixedRate);
        if (fixedRate) {
            // The fixed increment is 5 bits wide because 5 bits are needed to count 25 ticks; vop
            // writes its time increment with the same width.
            bb.writeBits(1, 5);
        }
        bb.writeBits(1, 1);
        bb.writeBits(176, 13);
        bb.writeBits(1, 1);
        bb.writeBits(144, 13);
        bb.writeBits(1, 1);
        return vol;
    }

    /** A VOP of the given coding type (0 = I) after the given whole seconds, at the given time increment. */
    static byte[] vop(int type, int seconds, int increment, int size)
    {
        // The header takes 42 bits plus one per whole second, so for the values used here it fits
        // inside bytes 0 to 6, before the filler.
        byte[] vop = new byte[size];
        BitBuffer v = new BitBuffer(vop);
        v.writeBits(0x1B6, 32);
        v.writeBits(type, 2);
        for (int i = 0; i < seconds; i++) {
            v.writeBit(true);
        }
        v.writeBits(0, 1);
        v.writeBits(1, 1);
        v.writeBits(increment, 5);
        v.writeBits(1, 1);
        // For the small sizes used here the filler bytes are never zero, so they cannot form a 00
        // 00 01 prefix that would make the reader split the VOP into two samples.
        for (int i = 7; i < size; i++) {
            vop[i] = (byte) (0x40 + size + i);
        }
        return vop;
    }

    /** Reads a track back with the library: stream type, timescale, duration and every sample's bytes; returns the sample offsets. */
    static long[] assertTrack(String path, int streamType, int timescale, long durationMs, List<byte[]> samples) throws Exception
    {
        MediaFile f = MediaFile.open(path);
        assertEquals(streamType, f.getMediaType());
        assertEquals(timescale, f.getTimescale());
        assertEquals(durationMs, f.getDuration());
        long[] offsets = new long[samples.size()];
        for (int i = 0; i < offsets.length; i++) {
            Sample s = f.readSample();
            assertArrayEquals(samples.get(i), s.data);
            offsets[i] = s.offset;
        }
        // A null after the last expected sample shows the file holds no extra sample.
        assertNull(f.readSample());
        f.close();
        return offsets;
    }

    @Test
    void audioAndVideoBecomeOneMp4() throws Exception
    {
        List<byte[]> audio = new ArrayList<byte[]>();
        List<byte[]> video = new ArrayList<byte[]>();
        File aac = new File(dir, "a.aac");
        File m4v = new File(dir, "v.m4v");
        Files.write(aac.toPath(), adts(10, audio));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(vol(true));
        for (int k = 0; k < 5; k++) {
            video.add(vop(k == 0 ? 0 : 1, 0, k, 12 + k));
            stream.write(video.get(k));
        }
        Files.write(m4v.toPath(), stream.toByteArray());
        for (String mode : new String[] {"0", "1"}) {
            File mp4 = new File(dir, "out" + mode + ".mp4");
            int[] code = new int[1];
            // The -buffer option caps chunks at 100 bytes, which matters only for mode 1's
            // interleaving check below.
            String printed = CommandLineTest.run(code, "avgen", "-mode", mode, "-buffer", "100", aac.getPath(), m4v.getPath(), mp4.getPath());
            assertEquals(NorleVan.OK, code[0], printed);
            // Mode 0 reports each track as it copies it.
            assertEquals(!mode.equals("1"), printed.contains("MPEG-4 AAC -- 232ms,  44100 Hz,  2 channels"), printed);
            assertEquals(!mode.equals("1"), printed.contains("MPEG-4 Video -- 200ms,  176 x 144"), printed);
            // Ten ADTS frames of 1024 samples give 10240 ticks at 44100 Hz, so 10240000 / 44100 =
            // 232 ms in integer division, the same figure the tool prints.
            long[] a = assertTrack(mp4.getPath() + "#3", 5, 44100, 10240 * 1000 / 44100, audio);
            // Five VOPs of one tick each at 25 ticks a second give 200 ms.
            long[] v = assertTrack(mp4.getPath() + "#4", 4, 25, 200, video);
            // Mode 1 interleaves chunks of at most 100 bytes by time; the others write track after track.
            assertEquals(mode.equals("1"), v[0] < a[a.length - 1], mode);
        }
        // Mode 3 (ISMA) has no encoder: it is refused and writes nothing.
        File isma = new File(dir, "out3.mp4");
        int[] code = new int[1];
        CommandLineTest.run(code, "avgen", "-mode", "3", aac.getPath(), m4v.getPath(), isma.getPath());
        assertEquals(NorleVan.ERROR, code[0]);
        // The refused mode must not leave even an empty or partial output file behind.
        assertFalse(isma.exists());
    }

    @Test
    void anMpeg25Mp3KeepsItsSampleRate() throws Exception
    {
        // MPEG 2.5 layer III (version bits 00), 64 kbit/s, 11025 Hz: 576 samples in 417 bytes.
        List<byte[]> frames = new ArrayList<byte[]>();
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // Twenty frames of 576 samples make 11520 samples, so 11520 * 1000 / 11025 = 1044 ms after
        // integer division.
        for (int k = 0; k < 20; k++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xE3;
            frame[2] = (byte) 0x80;
            frame[3] = (byte) 0xC0;
            frames.add(frame);
            mp3.write(frame);
        }
        File in = new File(dir, "low.mp3");
        Files.write(in.toPath(), mp3.toByteArray());
        File mp4 = new File(dir, "low.mp4");
        int[] code = new int[1];
        CommandLineTest.run(code, "avgen", in.getPath(), mp4.getPath());
        assertEquals(NorleVan.OK, code[0]);
        assertTrack(mp4.getPath(), 5, 11025, 20 * 576 * 1000 / 11025, frames);
    }

    @Test
    void anUnsupportedInputIsAnError() throws Exception
    {
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "no media".getBytes());
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard error is captured to check the usage message and is restored in finally, so a
        // failing run does not leave later tests writing into the buffer.
        System.setErr(new PrintStream(buffer, true));
        int[] code = new int[1];
        try {
            CommandLineTest.run(code, "avgen", text.getPath(), new File(dir, "out.mp4").getPath());
        } finally {
            System.setErr(err);
        }
        assertEquals(NorleVan.ERROR, code[0]);
        assertTrue(buffer.toString().contains("one or two existing media files"), buffer.toString());
    }
}
