package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/**
 * The generic frame decoder loaded by name "I4aau": an image over the pixel buffer, updated in
 * place.
 */
public class I4aau implements FrameDecoder {
    private int width;
    private int height;
    private int[] pixels;
    private MemoryImageSource source;

    public void configure(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int[] allocateBuffer() {
        pixels = new int[width * height];
        source = new MemoryImageSource(width, height, pixels, 0, width);
        source.setAnimated(true);
        return pixels;
    }

    public Image createImage() {
        return Toolkit.getDefaultToolkit().createImage(source);
    }

    public void decode() {
        source.newPixels();
    }
}
