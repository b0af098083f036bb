package unnamed;

/**
 * A brush of the metafile: fill style and colour.
 */
public class Brush {

    /**
     * The brush style: 0 solid, 1 hollow, 2 hatched, 3 and 5 pattern.
     */
    private int interiorStyle;

    /**
     * The colour as 0xRRGGBB.
     */
    private int rgb;

    public Brush(int style, int rgb) {
        interiorStyle = style;
        this.rgb = rgb;
    }

    public int getInteriorStyle() {
        return interiorStyle;
    }

    public String getColor() {
        return RenderContext.formatColor(rgb);
    }
}
