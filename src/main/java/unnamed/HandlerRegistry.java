package unnamed;

import java.util.Hashtable;

/**
 * The frame buffers of the tracks being played, by track id, where the renderer finds them.
 */
public class HandlerRegistry {
    private Hashtable frames = new Hashtable();

    public void register(int trackId, FrameBuffers buffers) {
        frames.put(Integer.valueOf(trackId), buffers);
    }

    public void unregister(int trackId) {
        frames.remove(Integer.valueOf(trackId));
    }

    public FrameBuffers get(int trackId) {
        return (FrameBuffers) frames.get(Integer.valueOf(trackId));
    }
}
