package unnamed;

/**
 * The defs element: its children are inserted into the hidden defs group of the scene.
 */
public class ContainerElement extends GroupElement {
    /**
     * The ELAS id is not used. The result is the defs lookup key of the nearest
     * SceneDescriptionXml ancestor, or "" when there is none.
     */
    public String getUniqueId(final ElasId elaId) {
        for (TreeNode2 parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SceneDescriptionXml) {
                return ((SceneDescriptionXml)parent).getLookupKey3();
            }
        }
        return "";
    }
}
