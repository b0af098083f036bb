/*
 * Asks I4q4 for the first decoded frame of a stream, draws it into an RGB image, saves that image
 * as PNG and prints its size and top-left pixel colour.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Decodes the first frame of an MPEG-4 video elementary stream and saves it as a PNG image.
 * Usage: FirstFrameExample video.m4v [frame.png]
 */
public class FirstFrameExample {
    public static void main(String[] args) throws Exception {
        // The result holds the frame size as a Dimension at index 0 and the picture as an
        // ImageIcon at index 1, and a null picture means no frame was decoded.
        Object[] frame = I4q4.decodeFirstFrame(new FileInputStream(args[0]));
        if (frame[1] == null) {
            System.out.println("no frame decoded from " + args[0]);
            System.exit(1);
        }
        Dimension size = (Dimension) frame[0];
        ImageIcon icon = (ImageIcon) frame[1];
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawImage(icon.getImage(), 0, 0, null);
        String out = (args.length > 1) ? args[1] : "frame.png";
        ImageIO.write(image, "png", new File(out));
        // Masking drops the alpha byte, so the colour prints as six hex digits.
        int rgb = image.getRGB(0, 0) & 0xFFFFFF;
        System.out.println("first frame " + size.width + " x " + size.height + ", top left pixel #"
                + String.format("%06x", rgb) + ", saved to " + out);
    }
}
