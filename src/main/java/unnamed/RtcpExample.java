/*
 * Writes a sender report with one report block, then an APP packet, into one buffer. It prints the
 * bytes as hex and reads both records back in the order they were written. The casts after each
 * readRecord hold only because of that order, with tag 200 first and 204 second.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Writes an RTCP sender report and an APP packet, then reads both back.
 * Usage: RtcpExample [ssrc packetCount octetCount]
 */
public class RtcpExample {
	public static void main(String[] args) throws Exception {
		int ssrc = (args.length > 0) ? Integer.parseInt(args[0]) : 0x1234;
		int packets = (args.length > 1) ? Integer.parseInt(args[1]) : 10;
		int octets = (args.length > 2) ? Integer.parseInt(args[2]) : 1000;
		// One report block about source 0x55: 1/256 lost, 3 in all, highest sequence 400.
		int block[] = {0x55, (1 << 24) | 3, 400, 12, 0, 0};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The code field is block.length / 6 = 1, and the body is 24 + 6 * 4 = 48 bytes, so the
		// length is 12 words and the record takes 52 bytes.
		out.write(new RtcpSenderReport(ssrc, 0x83AA7E8080000000L, 90000, packets, octets, block).toBytes());
		// The body is 8 + 2 * 4 = 16 bytes, or 4 words, so the record takes 20 bytes and the
		// buffer 72.
		out.write(new RtcpAppPacket(ssrc, "NAME", new int[] {7, 8}).toBytes());
		byte b[] = out.toByteArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// A space follows every fourth byte, so each group is one 4-byte word.
			hex.append(String.format("%02x", b[i] & 0xFF)).append((i % 4 == 3) ? " " : "");
		}
		System.out.println("written " + b.length + " bytes: " + hex);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		RtcpSenderReport sr = (RtcpSenderReport) RtcpPacket.readRecord(in);
		System.out.println("SR length " + sr.getLength() + " words, ssrc " + sr.getSsrc() + ", ntp "
				+ Long.toHexString(sr.getNtpTime()) + ", rtp " + sr.getRtpTime() + ", packets " + sr.getPacketCount()
				+ ", octets " + sr.getOctetCount() + ", report blocks " + sr.getCode());
		RtcpAppPacket app = (RtcpAppPacket) RtcpPacket.readRecord(in);
		System.out.println("APP length " + app.getLength() + " words, name " + app.getName() + ", values "
				+ app.getValues().length);
	}
}
