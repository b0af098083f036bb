/*
 * Maps an object type indication to a display name by linear search of two parallel arrays; a
 * matching id wins whatever the stream type, else a generic name is built.
 */
package unnamed;

/**
 * Display names of the codecs, by stream type (4 visual, 5 audio) and MPEG-4 object type indication.
 */
public class CodecNames
{
    private static final int[] CODECS = { 32, 64, 102, 103, 104, 105, 107, 108, 109, 193 };
    private static final String[] NAMES = { "MPEG-4 Visual", "MPEG-4 AAC", "MPEG-2 AAC Main", "MPEG-2 AAC LC",
        "MPEG-2 AAC SSR", "MPEG-2 Audio (MP3)", "MPEG-1 Audio (MP3)", "JPEG", "PNG", "G.723.1" };

    public static String getCodecName(int mediaType, int codecId)
    {
        for (int i = 0; i < CODECS.length; i++)
        {
            if (CODECS[i] == codecId)
                return NAMES[i];
        }
        // Example: stream type 5 with id 99 gives "Audio (object type 99)", and stream type 7
        // gives "Stream type 7 (object type 99)".
        String kind = (mediaType == 4) ? "Visual" : (mediaType == 5) ? "Audio" : ("Stream type " + mediaType);
        return kind + " (object type " + codecId + ")";
    }
}
