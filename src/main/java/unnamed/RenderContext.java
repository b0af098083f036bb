package unnamed;

import java.awt.Point;

/**
 * The drawing state while a metafile is played: the selected pen, brush and
 * font, the text settings, the raster mode, the current point and the
 * mapping of the logical window onto the XMT-O scene.
 *
 * The window (origin and extent) spans the whole drawing, whose size in the
 * scene is <code>getWidth()</code> by <code>getHeight()</code> pixels. A
 * centered drawing has its centre at the scene origin, otherwise its top
 * left corner; with y up the y axis is turned over.
 */
public class RenderContext {

    private boolean centered;
    private boolean yUp;

    /**
     * The size of the drawing in the scene, in pixels.
     */
    private int width;
    private int height;

    /**
     * The logical window: origin and extent.
     */
    private float windowX;
    private float windowY;
    private float windowWidth;
    private float windowHeight;

    private Pen pen = new Pen(0, 0, 0x000000);
    private Brush brush = new Brush(0, 0xffffff);
    private FontInfo font = new FontInfo(16, 400, 0, 0, null);
    private int textColor = 0x000000;
    private int textAlign = 0;
    private int colorMode = 13;
    private Point currentPoint = new Point();

    /**
     * Creates the context of a drawing whose window starts as the given
     * bounds.
     *
     * @param r           the renderer, whose options place and size the
     *                    drawing.
     * @param bounds      the drawing's bounds in logical units.
     * @param unitsPerInch logical units per inch; the drawing's own size in
     *                    pixels is taken at 96 dpi.
     */
    public RenderContext(BaseRenderer r, java.awt.Rectangle bounds, int unitsPerInch) {
        centered = !r.notCentered;
        yUp = r.yUp;
        setWindowOrg(bounds.x, bounds.y);
        setWindowExt(bounds.width, bounds.height);
        if (r.sizeIsPercent) {
            float scale = 96f / unitsPerInch * r.size / 100f;
            width = Math.round(bounds.width * scale);
            height = Math.round(bounds.height * scale);
        } else {
            // a size in units is the drawing's width
            width = r.size;
            height = Math.round((float) r.size * bounds.height / bounds.width);
        }
    }

    /**
     * Colour text as XMT-O writes it, e.g. 0xff8000 gives "#ff8000".
     */
    static String formatColor(int rgb) {
        return String.format("#%06x", rgb & 0xffffff);
    }

    public boolean isPixelBased() {
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float scaleWidthFloat(float w) {
        return Math.abs(w * width / windowWidth);
    }

    public float scaleWidth(int w) {
        return scaleWidthFloat(w);
    }

    public float scaleHeight(int h) {
        return Math.abs(h * height / windowHeight);
    }

    public float transformXFloat(float x) {
        return (x - windowX) * width / windowWidth - (centered ? width / 2f : 0f);
    }

    public float transformYFloat(float y) {
        return ((y - windowY) * height / windowHeight - (centered ? height / 2f : 0f)) * (yUp ? -1 : 1);
    }

    public float transformX(int x) {
        return transformXFloat(x);
    }

    public float transformY(int y) {
        return transformYFloat(y);
    }

    /**
     * The horizontal stretch that turns a circle of the height's size into
     * an ellipse of the given width.
     */
    public float getAspectScale(int w, int h) {
        return scaleWidthFloat(w) / scaleHeight(h);
    }

    public String formatLineWidth(int w) {
        return String.valueOf(scaleWidthFloat(w));
    }

    /**
     * The rotation in degrees of text whose escapement is in tenths of a
     * degree, counterclockwise on the page.
     */
    public String formatRotation(int escapement) {
        return String.valueOf((yUp ? escapement : -escapement) / 10f);
    }

    public Pen getPen() {
        return pen;
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public Brush getBrush() {
        return brush;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    public FontInfo getFont() {
        return font;
    }

    public void setFont(FontInfo font) {
        this.font = font;
    }

    public String getTextColor() {
        return formatColor(textColor);
    }

    public void setTextColor(int rgb) {
        textColor = rgb;
    }

    /**
     * The horizontal text alignment: 0 left, 2 right, 6 centre.
     */
    public int getTextAlign() {
        return textAlign & 6;
    }

    /**
     * The vertical text alignment: 0 top, 8 bottom, 24 baseline.
     */
    public int getTextVerticalAlign() {
        return textAlign & 24;
    }

    public void setTextAlign(int align) {
        textAlign = align;
    }

    /**
     * The raster mode of lines (1 black, 4 inverted pen, 11 none, 13 pen,
     * 16 white).
     */
    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public Point getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(int x, int y) {
        currentPoint = new Point(x, y);
    }

    public void setWindowOrg(int x, int y) {
        windowX = x;
        windowY = y;
    }

    public void setWindowExt(int w, int h) {
        windowWidth = w;
        windowHeight = h;
    }
}
