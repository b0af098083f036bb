package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * RTCP sender report (packet type 200): the sender's SSRC, NTP and RTP timestamps, packet and octet
 * counts, then one report block of six words per source, as many as the header's count says.
 */
public class RtcpSenderReport extends RtcpPacket {
	// No field initializers: readBody runs inside the superclass constructor.
	private int ssrc;
	private long ntpTime;
	private int rtpTime;
	private int packetCount;
	private int octetCount;
	private int reports[];

	public RtcpSenderReport(int ssrc, long ntpTime, int rtpTime, int packetCount, int octetCount, int reports[]) {
		super(200, reports.length / 6);
		this.ssrc = ssrc;
		this.ntpTime = ntpTime;
		this.rtpTime = rtpTime;
		this.packetCount = packetCount;
		this.octetCount = octetCount;
		this.reports = reports;
	}

	public RtcpSenderReport(int type, int flag, int code, short length, DataInputStream in) throws IOException {
		super(type, flag, code, 200, length, in);
	}

	public void readBody(DataInputStream in) throws IOException {
		ssrc = in.readInt();
		ntpTime = in.readLong();
		rtpTime = in.readInt();
		packetCount = in.readInt();
		octetCount = in.readInt();
		reports = new int[getCode() * 6];
		for (int i = 0; i < reports.length; i++) {
			reports[i] = in.readInt();
		}
	}

	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(ssrc);
		out.writeLong(ntpTime);
		out.writeInt(rtpTime);
		out.writeInt(packetCount);
		out.writeInt(octetCount);
		for (int i = 0; i < reports.length; i++) {
			out.writeInt(reports[i]);
		}
	}

	public int size() {
		return 24 + reports.length * 4;
	}

	public int getSsrc() {
		return ssrc;
	}

	public long getNtpTime() {
		return ntpTime;
	}

	public int getRtpTime() {
		return rtpTime;
	}

	public int getPacketCount() {
		return packetCount;
	}

	public int getOctetCount() {
		return octetCount;
	}

	/** The report blocks, six words each: SSRC, fraction and cumulative lost, highest sequence, jitter, LSR, DLSR. */
	public int[] getReports() {
		return reports;
	}
}
