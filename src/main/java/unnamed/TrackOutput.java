package unnamed;

import java.util.Vector;

/**
 * A track ready to be written: its samples and duration.
 */
public class TrackOutput
{
    Track track;
    Vector samples = new Vector();
    double duration;

    TrackOutput(Track track)
    {
        this.track = track;
    }
}
