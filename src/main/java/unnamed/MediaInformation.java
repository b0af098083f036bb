/*
 * Keeps each child box read inside minf in a field chosen by its class, so a later box of the same
 * kind replaces an earlier one.
 */
package unnamed;

/** minf: data information, sample table and the media header of the track's kind. */
public class MediaInformation extends BoxContainer {
	public DataInformationBox dataInformation;
	public SampleTable sampleTable;
	public VideoMediaHeader videoMediaHeader;
	public SoundMediaHeader soundMediaHeader;
	/**
	 * Starts as an empty header, so it is not null when no such box is read.
	 */
	public HintMediaHeader hintMediaHeader = new HintMediaHeader();
	public NullMediaHeader nullMediaHeader;
	public NullMediaHeader objectDescriptorMediaHeader;
	public NullMediaHeader sceneDescriptionMediaHeader;

	public void onChildRead(BinaryRecord r) {
		String t = r.getName();
		if (r instanceof DataInformationBox) {
			dataInformation = (DataInformationBox) r;
		} else if (r instanceof SampleTable) {
			sampleTable = (SampleTable) r;
		} else if (r instanceof VideoMediaHeader) {
			videoMediaHeader = (VideoMediaHeader) r;
		} else if (r instanceof SoundMediaHeader) {
			soundMediaHeader = (SoundMediaHeader) r;
		} else if (r instanceof HintMediaHeader) {
			hintMediaHeader = (HintMediaHeader) r;
		} else if (t.equals("odhd")) {
			objectDescriptorMediaHeader = (NullMediaHeader) r;
		} else if (t.equals("sdhd")) {
			sceneDescriptionMediaHeader = (NullMediaHeader) r;
		} else if (r instanceof NullMediaHeader) {
			nullMediaHeader = (NullMediaHeader) r;
		}
	}
}
