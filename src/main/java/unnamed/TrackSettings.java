package unnamed;

/**
 * Settings a track is written with.
 */
public class TrackSettings
{
    /** Ticks per second of the track's sample times. */
    public int timescale = 1000;
}
