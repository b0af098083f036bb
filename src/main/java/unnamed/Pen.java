package unnamed;

/**
 * A pen of the metafile: line style, width and colour.
 */
public class Pen {

    /**
     * The pen style: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot,
     * 5 none.
     */
    private int lineType;

    /**
     * The line width in logical units; 0 means one pixel.
     */
    private int lineWidth;

    /**
     * The colour as 0xRRGGBB.
     */
    private int rgb;

    /**
     * Creates a pen from a CreatePenIndirect record.
     *
     * @param style the pen style; the end cap and join bits are dropped.
     * @param width the width in logical units.
     * @param rgb   the colour as 0xRRGGBB.
     */
    public Pen(int style, int width, int rgb) {
        lineType = style & 0x0f;
        lineWidth = width;
        this.rgb = rgb;
    }

    public int getLineType() {
        return lineType;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String getColor() {
        return RenderContext.formatColor(rgb);
    }

    /**
     * The inverse of the pen colour, drawn by the raster mode that inverts
     * the pen.
     */
    public String getAlternateColor() {
        return RenderContext.formatColor(~rgb & 0xffffff);
    }
}
