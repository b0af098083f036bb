package unnamed;

/**
 * Rules about tracks.
 */
public class TrackUtils
{
    /**
     * The track's id if the track is one an ISMA file carries (MPEG-4 AAC audio or MPEG-4 video)
     * and has an id, else -1.
     */
    public static int getTrackId(Track track)
    {
        boolean isma = (track.getMediaType() == 5 && track.getObjectType() == 64)
                       || (track.getMediaType() == 4 && track.getObjectType() == 32);
        return (isma && track.getTrackId() > 0) ? track.getTrackId() : -1;
    }
}
