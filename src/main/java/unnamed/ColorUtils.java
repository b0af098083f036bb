package unnamed;

import java.awt.Color;

/**
 * Formats colors as XMT-A SFColor ("r g b", 0 to 1) and MFColor values.
 */
public class ColorUtils {
    public static String toColorString(Color color) {
        float[] c = color.getRGBColorComponents(null);
        return c[0] + " " + c[1] + " " + c[2];
    }

    public static String toColorString(Color[] colors) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < colors.length; i++) {
            buffer.append(i > 0 ? " " : "").append(toColorString(colors[i]));
        }
        return buffer.toString();
    }
}
