/*
 * Picks a frame buffer class and a sample handler class for an MPEG-4 sample type and loads both
 * by name. It creates them reflectively, registers the frames for the track, then initializes the
 * handler with them. Lookup and creation failures are swallowed and give null. The static block
 * runs initialize once, before any handler is created.
 */
package unnamed;

import java.io.IOException;

public class Mpeg4HandlerFactory {

    /**
     * Guards initialize so its loaders run once, whether it is reached from the static block or
     * called directly.
     */
    private static boolean initialized = false;

    static {
        initialize();
    }

    /**
     * Creates the sample handler and its frame buffers for the given
     * sample type. Returns null if none is available.
     */
    public static AbstractSampleHandler createHandler(
            int sampleType,
            Track trackInfo,
            MediaFile readContext,
            SampleContext sampleClock,
            HandlerRegistry registry,
            ConfigBase config)
        throws IOException
    {
        FrameBuffers frames = null;
        Class framesClass = null;
        AbstractSampleHandler source = null;
        Class sourceClass = null;

        // Look up the frame buffer class for the sample type
        try {
            // Types 32 and 194 use the double buffered I4w3 and types 108 and 109 use the single
            // buffered I4w4. Any other type leaves framesClass null, so null is returned.
            switch (sampleType) {
                case 32:
                case 194:
                    framesClass = Class.forName("unnamed.I4w3");
                    break;
                case 108:
                case 109:
                    framesClass = Class.forName("unnamed.I4w4");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        if (framesClass != null) {
            try {
                frames = (FrameBuffers) framesClass.newInstance();
            } catch (Exception e) {
            }
        }
        if (frames != null) {

            // Look up a compatible sample handler
            try {
                switch (sampleType) {
                    case 32:
                        if (config != null) {
                            // With a config, only sample entry type 1 selects I4w5. A config that
                            // is not a SampleDescription throws here, the catch absorbs it, and
                            // sourceClass stays null.
                            switch (((SampleDescription) config).getSampleEntry().getType()) {
                                case 1:
                                    sourceClass = Class.forName("unnamed.I4w5");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            sourceClass = Class.forName("unnamed.I4w5");
                        }
                        break;
                    case 108:
                        sourceClass = Class.forName("unnamed.I4w6");
                        break;
                    case 109:
                        sourceClass = Class.forName("unnamed.I4w7");
                        break;
                    default:
                        break;
                }

            } catch (Throwable t) {
            }

            if (sourceClass != null) {
                try {
                    source = (AbstractSampleHandler) sourceClass.newInstance();
                    // The frames are registered under the track id before init. If creation,
                    // registration or init throws, the id is unregistered and null is returned.
                    registry.register(trackInfo.getTrackId(), frames);
                    source.init(trackInfo, readContext, sampleClock, frames);
                } catch (Throwable t) {
                    registry.unregister(trackInfo.getTrackId());
                    source = null;
                }
            }
        }
        // For example, type 194 gets I4w3 frames, but the second switch has no case for it, so
        // null comes back.
        return source;
    }

    /**
     * Initializes the sample processors and frame buffer classes once.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Each loader has its own try, so a failure in one does not stop the rest.
        try {
            SampleEntryProcessor.initialize();
        } catch (Throwable t) {
        }

        // Load classes for double buffered frames (if available)
        try {
            I4w3.loadClasses();
        } catch (Throwable t) {
        }

        try {
            VisualSampleProcessor.initialize();
        } catch (Throwable t) {
        }

        try {
            PngSampleProcessor.initialize();
        } catch (Throwable t) {
        }
    }
}
