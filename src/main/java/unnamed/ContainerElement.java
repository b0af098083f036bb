package unnamed;

/**
 * The defs element: holds nodes converted once and used by other elements. Its
 * group is the hidden defs group of the scene.
 */
public class ContainerElement extends GroupElement {

    public String getUniqueId(ElasId elasId) {
        for (TreeNode2 parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SceneDescriptionXml) {
                return ((SceneDescriptionXml)parent).getLookupKey3();
            }
        }
        return "";
    }
}
