package unnamed;

/**
 * A customTest element: a named test with a default state that the user may
 * change when its override is "visible".
 */
public class VisibilityElement extends XmtoNode {
    private boolean defaultState = false;
    private boolean visible = false;
    private String uid;

    public boolean setAttribute(String name, String value) {
        if ("defaultState".equals(name)) {
            defaultState = "true".equals(value);
            return true;
        }
        if ("override".equals(name)) {
            visible = "visible".equals(value);
            return true;
        }
        if ("uid".equals(name)) {
            uid = value;
            return true;
        }
        return super.setAttribute(name, value);
    }

    public boolean isDefaultState() {
        return defaultState;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getUid() {
        return uid;
    }
}
