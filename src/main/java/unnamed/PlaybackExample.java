package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Plays a track of an MP4 file: Mpeg4HandlerFactory picks the frame buffers and the handler for the
 * track's object type, and the handler's processor takes the samples as a clock steps on; each
 * step prints the frame the buffers then give. A handler class named last (HintSampleHandler,
 * TextSampleHandler) takes the track instead, without frames.
 * Usage: PlaybackExample file.mp4[#trackId] [stepMs [handler]]
 */
public class PlaybackExample {
    public static void main(String[] args) throws Exception {
        MediaFile file = MediaFile.open(args[0]);
        Track track = file.getTrack();
        long step = (args.length > 1) ? Long.parseLong(args[1]) : 200;
        final long[] now = {0};
        SampleContext clock = () -> now[0];
        HandlerRegistry registry = new HandlerRegistry();
        Object config = (track.getEntry() != null) ? track.getEntry().getConfig() : null;
        AbstractSampleHandler handler;
        if (args.length > 2) {
            handler = (AbstractSampleHandler) Class.forName("unnamed." + args[2]).getDeclaredConstructor().newInstance();
            handler.init(track, file, clock, null);
        } else {
            handler = Mpeg4HandlerFactory.createHandler(track.getObjectType(), track, file, clock, registry,
                    (ConfigBase) config);
        }
        if (handler == null) {
            System.out.println("track " + track.getTrackId() + ": no handler for object type " + track.getObjectType());
            System.exit(1);
        }
        FrameBuffers frames = registry.get(track.getTrackId());
        SampleProcessor processor = handler.getProcessor();
        System.out.println("track " + track.getTrackId() + ", object type " + track.getObjectType() + ": "
                + handler.getClass().getSimpleName() + ", " + processor.getClass().getSimpleName() + ", frames "
                + ((frames != null) ? frames.getClass().getSimpleName() : "none"));
        int count;
        while ((count = processor.processDue()) >= 0) {
            if (count > 0) {
                System.out.println(now[0] + " ms: " + count + " sample(s), up to sample " + processor.getCurrent().index
                        + ", " + ((frames != null) ? describe(frames.getImage()) : processor.getCurrent().size + " bytes"));
            }
            now[0] += step;
        }
        file.close();
    }

    private static String describe(Image image) {
        if (image == null) {
            return "no frame";
        }
        ImageIcon icon = new ImageIcon(image);
        BufferedImage b = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(icon.getImage(), 0, 0, null);
        return "frame " + b.getWidth() + " x " + b.getHeight() + ", centre pixel #"
                + String.format("%06x", b.getRGB(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
    }
}
