package unnamed;

/**
 * A media element drawn from its own attributes (a graphic or a string), as a
 * Shape with an Appearance.
 */
public abstract class ShapeElement extends FieldNode implements DefsIdProvider {

    public String getIdKey(ElasId elasId) {
        return defId("a", 39, elasId);
    }
}
