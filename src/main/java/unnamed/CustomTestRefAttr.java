package unnamed;

/**
 * A node carrying a customTest attribute: the ids of the customTest definitions it depends on.
 */
public interface CustomTestRefAttr {
    String getCustomTest();
}
