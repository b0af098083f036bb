package unnamed;

/**
 * A node whose content is a value (XmtoMapping: the scene has media content).
 */
public interface AttributeHolder {
    String getValue();
}
