/*
 * Keeps the width, height and background color of the topLayout element and passes any other
 * attribute to BaseRegion; it also finds the lookup key of the nearest enclosing
 * SceneDescriptionXml.
 */
package unnamed;

/**
 * The topLayout element: the scene's size and background color. Its regions
 * are inserted into the scene's layout group.
 */
public class TopLayoutElement extends BaseRegion {
    private String width;
    private String height;
    private String backColor;

    public boolean setAttribute(String name, String value) {
        if ("width".equals(name)) {
            width = value;
        } else if ("height".equals(name)) {
            height = value;
        } else if ("backgroundColor".equals(name)) {
            // A color ValueParser can read is rewritten through TimeFormat.formatColor, and text
            // it returns null for is kept as written.
            java.awt.Color color = ValueParser.parseColor(value);
            backColor = color == null ? value : TimeFormat.formatColor(color);
        } else {
            return super.setAttribute(name, value);
        }
        return true;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getBackColor() {
        return backColor;
    }

    public String getGeneratedIdB() {
        // Walks up the parents to the nearest SceneDescriptionXml, and returns null when there is
        // none above.
        for (TreeNode2 node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof SceneDescriptionXml) {
                return ((SceneDescriptionXml)node).getLookupKey5();
            }
        }
        return null;
    }
}
