package unnamed;

/**
 * A font of the metafile, as its CreateFontIndirect record gives it.
 */
public class FontInfo {

    private int height;
    private int weight;
    private int italic;
    private int escapement;
    private String faceName;

    /**
     * @param height     the character height in logical units (either sign).
     * @param weight     the weight, 400 normal and 700 bold.
     * @param italic     non-zero for italic.
     * @param escapement the angle of the text line in tenths of a degree.
     * @param faceName   the face name; it ends at its first NUL, and an
     *                   empty name is kept as null.
     */
    public FontInfo(int height, int weight, int italic, int escapement, String faceName) {
        this.height = height;
        this.weight = weight;
        this.italic = italic;
        this.escapement = escapement;
        int end = (faceName == null) ? 0 : faceName.indexOf('\0');
        if (faceName != null && end != -1) {
            faceName = faceName.substring(0, end);
        }
        this.faceName = (faceName == null || faceName.trim().length() == 0) ? null : faceName.trim();
    }

    public int getEscapement() {
        return escapement;
    }

    /**
     * The height in points, one logical unit counting as a pixel at 96 dpi
     * (the renderer turns points back into pixels at 96 dpi and then scales
     * them like any other length).
     */
    public int getSize() {
        return Math.round(Math.abs(height) * 72f / 96f);
    }

    public int getWeight() {
        return weight;
    }

    public int getItalic() {
        return italic;
    }

    /**
     * The font family (16 roman, 48 modern). The record reader does not keep
     * the pitch-and-family byte, so this is always 0 (no family).
     */
    public int getFamily() {
        return 0;
    }

    /**
     * The pitch (1 fixed); 0 (default pitch) for the same reason as
     * {@link #getFamily()}.
     */
    public int getPitch() {
        return 0;
    }

    public String getFaceName() {
        return faceName;
    }
}
