package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * The options a metafile is rendered with, and the image files its bitmaps
 * become.
 */
public class BaseRenderer {

    /**
     * The drawing's top left corner, not its centre, goes to the origin.
     */
    final boolean notCentered;

    /**
     * The y axis points up.
     */
    final boolean yUp;

    /**
     * The drawing's size: a percentage of the metafile's own size, or its
     * width in XMT units.
     */
    final int size;
    final boolean sizeIsPercent;

    /**
     * The definition name; the image files' names start with it.
     */
    private String defName;

    /**
     * The directory the image files are written to ("" or ending in a
     * separator).
     */
    private String texturePrefix;

    /**
     * The number of image files written so far.
     */
    private int mediaCount = 0;

    public BaseRenderer(boolean notCentered, boolean yUp, int size, boolean sizeIsPercent,
                        String defName, String texturePrefix) {
        this.notCentered = notCentered;
        this.yUp = yUp;
        this.size = size;
        this.sizeIsPercent = sizeIsPercent;
        this.defName = defName;
        this.texturePrefix = texturePrefix;
    }

    /**
     * Writes a part of a device-independent bitmap as a PNG file named
     * <code>defName_N.png</code> in the texture directory.
     *
     * @param x   left of the part in the bitmap.
     * @param y   bottom of the part, counted from the bitmap's last row.
     * @param w   width of the part; 0 or more than the bitmap takes all.
     * @param h   height of the part.
     * @param dib the bitmap: a BITMAPINFO header, its colour table and the
     *            pixels.
     * @param rop the raster operation (the bitmap is written as it is).
     *
     * @return the file name, or null if the bitmap could not be written.
     */
    public String createMediaFile(int x, int y, int w, int h, byte[] dib, int rop) {
        try {
            ByteBuffer header = ByteBuffer.wrap(dib).order(ByteOrder.LITTLE_ENDIAN);
            int headerSize = header.getInt(0);
            int bitCount = header.getShort(14);
            int colors = header.getInt(32);
            if (colors == 0 && bitCount <= 8) {
                colors = 1 << bitCount;
            }
            int masks = (header.getInt(16) == 3 && headerSize == 40) ? 12 : 0;
            // A BMP file is the bitmap behind a 14 byte file header.
            ByteBuffer bmp = ByteBuffer.allocate(14 + dib.length).order(ByteOrder.LITTLE_ENDIAN);
            bmp.put((byte) 'B').put((byte) 'M').putInt(14 + dib.length).putInt(0);
            bmp.putInt(14 + headerSize + masks + 4 * colors).put(dib);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmp.array()));
            if (image == null) {
                return null;
            }
            w = Math.abs(w);
            h = Math.abs(h);
            x = Math.max(0, Math.min(x, image.getWidth() - 1));
            y = Math.max(0, Math.min(y, image.getHeight() - 1));
            w = (w == 0) ? image.getWidth() - x : Math.min(w, image.getWidth() - x);
            h = (h == 0) ? image.getHeight() - y : Math.min(h, image.getHeight() - y);
            image = image.getSubimage(x, image.getHeight() - y - h, w, h);
            String name = defName + "_" + (++mediaCount) + ".png";
            return ImageIO.write(image, "png", new File(texturePrefix + name)) ? name : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
