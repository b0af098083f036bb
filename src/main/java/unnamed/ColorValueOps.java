/*
 * Supplies the colour-specific steps of an animation's value handling: a Color array factory, a
 * distance between two values and component-wise addition; every constructor argument goes
 * unchanged to ValueOperations.
 */
package unnamed;

import java.awt.Color;

/**
 * Operations on the values of a color animation.
 */
public class ColorValueOps extends ValueOperations {

    public ColorValueOps(Object start, Object add, Object end, Object begin, Object[] values, String method,
                         String additiveType, String accumulateType, Float[] keySplines, Float[] keyTimes,
                         String calcMode, TimeValue repeatDur, TimeValue repCount, Float textLength,
                         boolean alignmentBaseline) {
        super(start, add, end, begin, values, method, additiveType, accumulateType, keySplines, keyTimes,
              calcMode, repeatDur, repCount, textLength, alignmentBaseline);
    }

    public Object[] createArray(int size) {
        return new Color[size];
    }

    /** The distance of the two colors in RGB space. */
    public float difference(Object a, Object b) {
        // Example: red (255,0,0) and black (0,0,0) are 255 apart; alpha plays no part.
        Color c1 = (Color)a;
        Color c2 = (Color)b;
        int r = c1.getRed() - c2.getRed();
        int g = c1.getGreen() - c2.getGreen();
        int bl = c1.getBlue() - c2.getBlue();
        return (float)Math.sqrt(r * r + g * g + bl * bl);
    }

    /** The sum of the components, each at most 255. */
    public Object add(Object node, Object repeat) {
        Color c1 = (Color)node;
        Color c2 = (Color)repeat;
        // Each channel is clamped at 255, so (200,0,0) plus (100,0,0) gives (255,0,0); the
        // three-argument Color constructor makes the result opaque.
        return new Color(Math.min(255, c1.getRed() + c2.getRed()), Math.min(255, c1.getGreen() + c2.getGreen()),
                         Math.min(255, c1.getBlue() + c2.getBlue()));
    }
}
