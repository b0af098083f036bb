package unnamed;

/**
 * An audio file (G.723, MP3, AAC, ADIF, ADTS): SingleFile reads it unchanged.
 */
public class DefaultMapper extends SingleFile {
}
