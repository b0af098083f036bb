package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

/**
 * An MP4 file whose tracks are named by track paths, "file.mp4#trackId" (no
 * "#trackId": the first track).
 */
public class Mp4File {
    private File file;

    /** Whether the name is the path of an MP4 file, with or without a track id. */
    public static boolean isTrackPath(String name) {
        return MediaConverter.stripFragment(name).toUpperCase().endsWith(".MP4");
    }

    /** The file path of a track path. */
    public static String toFilePath(String name) throws IOException {
        if (!isTrackPath(name)) {
            throw new IOException("not an MP4 track path: " + name);
        }
        return MediaConverter.stripFragment(name);
    }

    public static Mp4File open(File file) {
        Mp4File mp4File = new Mp4File();
        mp4File.file = file;
        return mp4File;
    }

    /** The id of the track the path names; -1 when there is none. */
    public int getTrackId(String path) throws IOException {
        Mp4Reader reader = new Mp4Reader(file.getPath());
        try {
            return reader.findTrackId(path);
        } finally {
            reader.close();
        }
    }

    public boolean isValidTrack(int trackId) {
        return trackId > 0;
    }

    private MediaFile openTrack(int trackId) throws IOException {
        return MediaFile.open(file.getPath() + "#" + trackId);
    }

    public Dimension getDimension(int trackId) throws IOException {
        MediaFile track = openTrack(trackId);
        track.close();
        return track.getDimension();
    }

    /** The duration in ticks of the track's time scale. */
    public long getLength(int trackId) throws IOException {
        MediaFile track = openTrack(trackId);
        track.close();
        return track.getDuration() * track.getTimescale() / 1000;
    }

    public int getTimeScale(int trackId) throws IOException {
        MediaFile track = openTrack(trackId);
        track.close();
        return track.getTimescale();
    }

    /** The object type indication of the track. */
    public int getObjectTypeIndication(int trackId) throws IOException {
        MediaFile track = openTrack(trackId);
        track.close();
        return track.getCodecId();
    }

    /** The stream type of the track. */
    public int getStreamType(int trackId) throws IOException {
        MediaFile track = openTrack(trackId);
        track.close();
        return track.getMediaType();
    }
}
