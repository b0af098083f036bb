package unnamed;

/** hinf (its maxr) and hnti (its rtp or sdp text) of a user data box. */
public class HintInfoBox extends BoxContainer {
	private boolean maxr;
	private int maxr1, maxr2;
	private String hintText;

	public void onChildRead(BinaryRecord r) {
		byte[] b = r.getBytes();
		if (r.getName().equals("maxr") && b != null && b.length >= 8) {
			maxr = true;
			maxr1 = ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
			maxr2 = ((b[4] & 0xFF) << 24) | ((b[5] & 0xFF) << 16) | ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
		} else if (r.getName().equals("rtp ") && b != null && b.length >= 4) {
			hintText = new String(b, 4, b.length - 4);
		} else if (r.getName().equals("sdp ") && b != null) {
			hintText = new String(b);
		}
	}

	/** Takes what another hint box of the same user data read. */
	void add(HintInfoBox h) {
		maxr |= h.maxr;
		if (h.maxr) {
			maxr1 = h.maxr1;
			maxr2 = h.maxr2;
		}
		if (h.hintText != null) {
			hintText = h.hintText;
		}
	}

	public boolean hasMaxr() { return maxr; }
	public int getMaxr1() { return maxr1; }
	public int getMaxr2() { return maxr2; }
	public String getHintText() { return hintText; }
}
