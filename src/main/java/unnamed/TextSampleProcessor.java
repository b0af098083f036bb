package unnamed;

/**
 * Hands a stream type 5 track's samples on as they fall due (getCurrent); description is the
 * track's decoder config.
 */
public class TextSampleProcessor extends SampleProcessor {
    private Object description;

    public TextSampleProcessor(MediaFile reader, Object description, SampleContext clock, FrameBuffers frames) {
        super(reader, clock, frames);
        this.description = description;
    }
}
